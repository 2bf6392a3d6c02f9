/*
 * RSA helpers that make 2048-bit key pairs and encrypt or decrypt short strings, giving text
 * through the Codecs codec. Either key of a pair can encrypt while the other decrypts, which
 * EncryptedData uses to make signatures with a private key.
 */
package com.nabinbhandari.lam.modules.security;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaUtils {

    public static KeyPair generateKeyPair() throws NoSuchAlgorithmException {
        final KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
        // A 2048-bit key gives 256-byte ciphertext blocks.
        keyPairGenerator.initialize(2048);
        return keyPairGenerator.generateKeyPair();
    }

    static String encrypt(String data, Key key) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return Codecs.encode(rsaEncrypt(data.getBytes("UTF-8"), key));
    }

    static String decrypt(String encryptedText, Key key) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] decryptedTextBytes = rsaDecrypt(Codecs.decode(encryptedText), key);
        // A wrong key or altered text usually fails the padding check with BadPaddingException.
        return new String(decryptedTextBytes, "UTF-8");
    }

    private static byte[] rsaEncrypt(byte[] data, Key key) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // PKCS#1 v1.5 padding caps the input at the key's byte length minus 11, which is 245 bytes
        // for a 2048-bit key; longer data makes doFinal throw IllegalBlockSizeException.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data); // Encrypted message
    }

    private static byte[] rsaDecrypt(byte[] encrypted, Key key) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(encrypted); // Decrypted message
    }
}
