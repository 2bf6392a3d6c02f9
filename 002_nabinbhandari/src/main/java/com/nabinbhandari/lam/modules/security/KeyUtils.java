/*
 * Creates RSA key pairs and ciphers text with an RSA key. encrypt turns a String into UTF-8 bytes,
 * ciphers them and encodes the result through CodecHelper, and decrypt runs those steps backwards;
 * both go through one private cipher routine.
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

/***
 * Provides RSA keys, and encryption and decryption of Strings with them, as the desktop does.
 */

public class KeyUtils {

    /**
     * Each call makes a fresh 2048-bit pair; with PKCS#1 v1.5 padding such a key ciphers at most
     * 256 - 11 = 245 bytes in one block.
     */
    public static KeyPair generateKeyPair() throws NoSuchAlgorithmException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    static String encrypt(String message, Key key) throws UnsupportedEncodingException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        return CodecHelper.toStr(crypt(Cipher.ENCRYPT_MODE, message.getBytes("UTF-8"), key));
    }

    static String decrypt(String message, Key key) throws UnsupportedEncodingException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        // Reverses encrypt's steps in the opposite order: decode the text with CodecHelper,
        // decipher the bytes, then read the result as UTF-8.
        return new String(crypt(Cipher.DECRYPT_MODE, CodecHelper.toBytes(message), key), "UTF-8");
    }

    private static byte[] crypt(int mode, byte[] data, Key key) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        // A new Cipher on each call keeps no state between calls; doFinal ciphers all the data as
        // one block, so input longer than the key allows throws IllegalBlockSizeException.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, key);
        return cipher.doFinal(data);
    }
}
