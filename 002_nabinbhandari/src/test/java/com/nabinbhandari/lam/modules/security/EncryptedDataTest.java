/*
 * Checks that EncryptedData round-trips a message between two RSA key pairs and rejects one whose
 * signer key does not match. Before the tests, CodecHelper is given a Codec that converts between
 * bytes and MIME Base64 text, and two key pairs from KeyUtils are shared by both tests.
 */
package com.nabinbhandari.lam.modules.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.security.KeyPair;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;

import org.junit.BeforeClass;
import org.junit.Test;

public class EncryptedDataTest {

    static KeyPair sender, receiver;

    @BeforeClass
    public static void setUp() throws Exception {
        // toBytes decodes Base64 and fromBytes encodes it, so text produced by the codec always
        // turns back into the same bytes.
        CodecHelper.setCodec(new Codec() {
            public byte[] toBytes(String s) { return Base64.getMimeDecoder().decode(s); }
            public String fromBytes(byte[] bytes) { return Base64.getMimeEncoder().encodeToString(bytes); }
        });
        sender = KeyUtils.generateKeyPair();
        receiver = KeyUtils.generateKeyPair();
    }

    @Test
    public void roundTripThroughKeyUtilsAndCodecHelper() throws Exception {
        // Non-Latin characters check that multi-byte text survives. The sender's private key and
        // the receiver's public key build the message; the matching halves read it back.
        EncryptedData data = new EncryptedData("नमस्ते, hello", sender.getPrivate(), receiver.getPublic());
        assertEquals("नमस्ते, hello", data.getDecryptedMessage(sender.getPublic(), receiver.getPrivate()));
        assertEquals(2048, ((RSAPublicKey) sender.getPublic()).getModulus().bitLength());
    }

    @Test
    public void anotherSignerFailsTheIntegrityCheck() throws Exception {
        EncryptedData data = new EncryptedData("hi", sender.getPrivate(), receiver.getPublic());
        try {
            // The signer key comes from a fresh pair, not from sender, and any exception counts as
            // a pass.
            data.getDecryptedMessage(KeyUtils.generateKeyPair().getPublic(), receiver.getPrivate());
            fail("accepted a message signed by another key");
        } catch (Exception expected) {
        }
    }
}
