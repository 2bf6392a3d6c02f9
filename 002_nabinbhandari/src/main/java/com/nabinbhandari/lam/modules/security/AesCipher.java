/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using a short text key.
 * The string methods turn the message and key into UTF-8 bytes and run the private byte methods.
 * Ciphertext passes through CodecHelper's codec, so CodecHelper.setCodec must have been called
 * first. randomKey makes keys that these methods accept.
 */
package com.nabinbhandari.lam.modules.security;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/***
 * Provides encryption and decryption service for Strings.
 */

class AesCipher {

    /**
     * There are 64 characters, so nextInt picks an index from 0 to 63, and each character is
     * ASCII, which is one UTF-8 byte.
     */
    private static final String KEY_CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
    private static final int KEY_LENGTH = 16;
    private static final SecureRandom RANDOM = new SecureRandom();

    private static byte[] encrypt(byte[] dataBytes, byte[] raw) throws
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The IV is a new array sized to the block size, which is 16 bytes for AES, and decrypt
        // builds its IV the same way, so no IV has to travel with the ciphertext.
        byte[] ivBytes = new byte[cipher.getBlockSize()];

        IvParameterSpec ivParams = new IvParameterSpec(ivBytes);
        SecretKeySpec secretKeySpec = new SecretKeySpec(raw, "AES");
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParams);

        // PKCS5 always adds 1 to 16 bytes of padding, so a 20-byte input and a 16-byte input both
        // give 32 bytes.
        return cipher.doFinal(dataBytes);
    }

    private static byte[] decrypt(byte[] encrypted, byte[] keyBytes) throws
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] ivBytes = new byte[cipher.getBlockSize()];

        IvParameterSpec ivParams = new IvParameterSpec(ivBytes);
        SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "AES");
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParams);

        return cipher.doFinal(encrypted);
    }

    static String randomKey() throws UnsupportedEncodingException {
        // 16 single-byte characters give the 16 bytes needed for the AES key
        StringBuilder key = new StringBuilder(KEY_LENGTH);
        for (int i = 0; i < KEY_LENGTH; i++) {
            key.append(KEY_CHARS.charAt(RANDOM.nextInt(KEY_CHARS.length())));
        }
        return key.toString();
    }

    static String encrypt(String message, String key) throws
            UnsupportedEncodingException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {

        // The key's UTF-8 bytes are the raw AES key, so init rejects keys whose encoding is not
        // 16, 24 or 32 bytes.
        byte[] encrypted = encrypt(message.getBytes("UTF-8"), key.getBytes("UTF-8"));
        return CodecHelper.toStr(encrypted);
    }

    static String decrypt(String message, String key) throws
            UnsupportedEncodingException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {

        // The input must be text made by the same codec that encrypt used.
        byte[] decrypted = decrypt(CodecHelper.toBytes(message), key.getBytes("UTF-8"));
        return new String(decrypted, "UTF-8");
    }
}
