/*
 * Builds a signed, encrypted message that can be serialized, and opens and checks it on the other
 * side. The hash is encrypted with the sender's private key, put before the message, and the
 * result is AES-encrypted under a new key that is itself encrypted with the recipient's public
 * key. getDecryptedMessage undoes these steps in reverse.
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

    /**
     * The signature's character count, used to split the decrypted text back into signature and
     * message.
     */
    private final int signatureLength;
    private final String encryptedMessage;
    private final String encryptedKey;

    @SuppressWarnings("unused")
    public EncryptedData(String message, PrivateKey privateKey, PublicKey publicKey) throws
            UnsupportedEncodingException,
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        String hashedMessage = CodecHelper.hash(message);
        // hash ensures integrity of message
        String encryptedHashMessage = KeyUtils.encrypt(hashedMessage, privateKey);
        // signature helps in verification  using public key

        signatureLength = encryptedHashMessage.length();
        message = encryptedHashMessage + message;

        String key = AesCipher.randomKey();

        encryptedMessage = AesCipher.encrypt(message, key);
        // Only the encrypted AES key is kept, so reading the message needs the private key that
        // matches publicKey.
        encryptedKey = KeyUtils.encrypt(key, publicKey);
    }

    @SuppressWarnings("unused")
    public String getDecryptedMessage(PublicKey publicKey, PrivateKey privateKey) throws
            Exception {
        String key = KeyUtils.decrypt(encryptedKey, privateKey);
        String encryptedMessageString = AesCipher.decrypt(encryptedMessage, key);
        String signature = encryptedMessageString.substring(0, signatureLength);

        String message = encryptedMessageString.substring(signatureLength,
                encryptedMessageString.length());

        // Both hashes are trimmed, so whitespace around either one does not cause a mismatch.
        String actualHashedMessage = CodecHelper.hash(message).trim();
        String expectedHashedMessage = KeyUtils.decrypt(signature, publicKey).trim();

        if (!expectedHashedMessage.equals(actualHashedMessage)) {
            // On a mismatch, no message is returned.
            throw new Exception(message + " (Integrity check failed!)");
        }

        return message;
    }
}
