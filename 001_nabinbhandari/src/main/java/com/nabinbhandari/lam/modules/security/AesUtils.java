/*
 * Symmetric AES-CBC helpers that make random text keys and turn strings into encoded ciphertext
 * and back. The key string's UTF-8 bytes are used directly as the AES key. Ciphertext travels as
 * text through the codec set on Codecs, so that codec must be set before any call.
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

class AesUtils {
    static String randomKey() throws UnsupportedEncodingException {
        // 16 random printable ASCII characters, giving a 16 byte AES key
        SecureRandom random = new SecureRandom();
        char[] key = new char[16];
        for (int i = 0; i < key.length; i++) {
            // '!' is 33 and nextInt(94) gives 0 to 93, so each character falls in 33..126 and
            // takes one UTF-8 byte.
            key[i] = (char) ('!' + random.nextInt(94));
        }
        return new String(key);
    }

    static String encrypt(String data, String password) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The password's UTF-8 bytes must number 16, 24 or 32 to form an AES key; any other length
        // makes init throw InvalidKeyException.
        return Codecs.encode(aesEncrypt(data.getBytes("UTF-8"), password.getBytes("UTF-8")));
    }

    static String decrypt(String encryptedText, String password) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] decryptedTextBytes = aesDecrypt(Codecs.decode(encryptedText), password.getBytes("UTF-8"));
        return new String(decryptedTextBytes, "UTF-8");
    }

    private static byte[] aesEncrypt(byte[] data, byte[] password) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The IV length equals the cipher block size, 16 bytes for AES, and decryption builds its
        // IV the same way, so both sides agree on it.
        byte[] iv = new byte[cipher.getBlockSize()];
        IvParameterSpec ivParams = new IvParameterSpec(iv);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(password, "AES"), ivParams);
        // PKCS5 padding rounds the output up to whole 16-byte blocks, e.g. 20 input bytes give 32,
        // and exactly 16 also give 32.
        return cipher.doFinal(data);
    }

    private static byte[] aesDecrypt(byte[] data, byte[] password) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] iv = new byte[cipher.getBlockSize()];
        IvParameterSpec ivParams = new IvParameterSpec(iv);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(password, "AES"), ivParams);
        return cipher.doFinal(data);
    }
}
