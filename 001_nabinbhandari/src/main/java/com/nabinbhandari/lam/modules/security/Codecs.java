/*
 * Holds the single process-wide codec used by the security helpers, along with an MD5 text digest
 * and the RSA public key swap done when a connection starts.
 */
package com.nabinbhandari.lam.modules.security;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class Codecs {
    /**
     * This stays null until setCodec is called, so encode and decode throw NullPointerException
     * before then.
     */
    private static Codec codec;

    public static void setCodec(Codec codec) {
        Codecs.codec = codec;
    }

    static String encode(byte[] bytes) {
        return codec.encode(bytes);
    }

    static byte[] decode(String string) {
        return codec.decode(string);
    }

    static String md5(String message) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        // The 16-byte digest goes through the same codec, so its text form depends on which codec
        // was set.
        return encode(messageDigest.digest(message.getBytes("UTF-8")));
    }

    public static PublicKey exchangePublicKey(ObjectOutputStream outputStream,
                                       ObjectInputStream inputStream,
                                       PublicKey publicKey) throws IOException, ClassNotFoundException, NoSuchAlgorithmException, InvalidKeySpecException {
        outputStream.writeObject(publicKey.getEncoded());
        // Each side writes its key and flushes before reading, so two peers calling this at the
        // same time both proceed instead of waiting on each other.
        outputStream.flush();
        // The stream carries the key's bytes, then messages: no other class is read from the peer.
        inputStream.setObjectInputFilter(ObjectInputFilter.Config.createFilter(EncryptedData.class.getName() + ";!*"));
        byte[] encoded = (byte[]) inputStream.readObject();
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(encoded);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        // The received bytes are read as X.509-encoded, matching what getEncoded gives for an RSA
        // public key.
        return keyFactory.generatePublic(keySpec);
    }
}
