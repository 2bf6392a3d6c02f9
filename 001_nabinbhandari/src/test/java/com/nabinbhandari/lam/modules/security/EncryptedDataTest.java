/*
 * Checks the signed and encrypted message type with RSA keys and the codec that Main provides,
 * covering a round trip, a wrong signer and line-wrapped text to decode.
 */
package com.nabinbhandari.lam.modules.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.nabinbhandari.lam.Main;

import java.security.KeyPair;
import java.security.interfaces.RSAPublicKey;

import org.junit.BeforeClass;
import org.junit.Test;

public class EncryptedDataTest {

    static KeyPair sender, receiver;

    /**
     * Two key pairs are made once per class, since RSA key generation is slow; each test reuses
     * them.
     */
    @BeforeClass
    public static void keys() throws Exception {
        Codecs.setCodec(new Main());
        sender = RsaUtils.generateKeyPair();
        receiver = RsaUtils.generateKeyPair();
    }

    @Test
    public void roundTripSignedAndEncrypted() throws Exception {
        // Text outside ASCII checks that the characters survive encryption and decryption.
        EncryptedData data = new EncryptedData("héllo, wörld", sender.getPrivate(), receiver.getPublic());
        assertEquals("héllo, wörld", data.getDecryptedMessage(sender.getPublic(), receiver.getPrivate()));
        // The generated keys are expected to have a 2048-bit modulus.
        assertEquals(2048, ((RSAPublicKey) sender.getPublic()).getModulus().bitLength());
    }

    @Test
    public void wrongSignerFailsTheIntegrityCheck() throws Exception {
        EncryptedData data = new EncryptedData("hi", sender.getPrivate(), receiver.getPublic());
        try {
            // A fresh key pair's public key stands for the wrong signer, and any exception counts
            // as a pass.
            data.getDecryptedMessage(RsaUtils.generateKeyPair().getPublic(), receiver.getPrivate());
            fail("accepted a message signed by another key");
        } catch (Exception expected) {
        }
    }

    @Test
    public void decoderSkipsTheLineBreaksOfTheAndroidEncoder() {
        byte[] bytes = new byte[100];
        // 100 bytes with the values 0 to 99 encode to 136 characters, so the break after character
        // 76 falls inside the text and a second break is added at its end.
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) i;
        String encoded = new Main().encode(bytes);
        String wrapped = encoded.substring(0, 76) + "\n" + encoded.substring(76) + "\n";
        assertArrayEquals(bytes, new Main().decode(wrapped));
    }
}
