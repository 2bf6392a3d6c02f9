/*
 * Builds a signed and encrypted message for one recipient and opens it again. A fresh AES key
 * encrypts the signature followed by the message, and that key is RSA-encrypted with the
 * recipient's public key. The signature is the sender's private-key RSA encryption of the
 * message's MD5 text.
 */
package com.nabinbhandari.lam.modules.security;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class EncryptedData implements Serializable {
    private final String encryptedKey;
    private final String encryptedMessage;
    /**
     * This is the character count of the encoded signature, used to split the signature off the
     * front of the decrypted text.
     */
    private final int signatureLength;

    public EncryptedData(String message, PrivateKey signatureKey, PublicKey publicKey) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String signature = RsaUtils.encrypt(Codecs.md5(message), signatureKey);
        signatureLength = signature.length();
        message = signature + message;
        String key = AesUtils.randomKey();
        encryptedMessage = AesUtils.encrypt(message, key);
        encryptedKey = RsaUtils.encrypt(key, publicKey);
    }


    public String getDecryptedMessage(PublicKey signatureVerificationKey, PrivateKey privateKey) {
        try {
            String key = RsaUtils.decrypt(encryptedKey, privateKey);
            String data = AesUtils.decrypt(encryptedMessage, key);
            String signature = data.substring(0, signatureLength);
            String message = data.substring(signatureLength, data.length());
            String decryptedMd5 = RsaUtils.decrypt(signature, signatureVerificationKey);
            String messageMd5 = Codecs.md5(message).trim();
            // Both hashes are trimmed before comparing; only matching digests return the message,
            // and any mismatch throws.
            if (decryptedMd5.trim().equals(messageMd5)) {
                // Yes, integrity is intact
                return message;
            } else {
                throw new Exception(message + " (Integrity check failed!)");
            }
        } catch (Throwable throwable) {
            // Rethrows the original exception unwrapped, checked ones included, even though the
            // method declares none.
            throw sneakyThrow(throwable);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // The cast to T is erased at runtime, so the throwable itself is thrown and the return is
        // never reached.
        throw (T) t;
    }
}
