package com.nabinbhandari.lam.modules.security;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/***
 * Provides facility to encode or decode keys and send or receive public key.
 */

public class CodecHelper {

    private static Codec codec;

    public static void setCodec(Codec codec) {
        CodecHelper.codec = codec;
    }

    static String toStr(byte[] bytes) {
        return codec.fromBytes(bytes);
    }

    static byte[] toBytes(String str) {
        return codec.toBytes(str);
    }

    static String hash(String string) throws UnsupportedEncodingException,
            NoSuchAlgorithmException {

        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] digest = md.digest(string.getBytes("UTF-8"));
        return toStr(digest);
    }


    /**
     * @param in                 ObjectInputStream of client or server.
     * @param out                ObjectOutputStream of client or server.
     * @param publicKey          Public Key of this machine.
     * @return PublicKey         Public Key of other machine.
     * @throws IOException              Stream related exception.
     * @throws ClassNotFoundException   Object reading exception.
     * @throws NoSuchAlgorithmException This exception isn't expected to occur in here.
     * @throws InvalidKeySpecException  This exception isn't expected to occur in here.
     */
    public static PublicKey exchangePublicKey(ObjectOutputStream out,
                                              ObjectInputStream in, PublicKey publicKey)
            throws IOException, ClassNotFoundException, NoSuchAlgorithmException,
            InvalidKeySpecException {

        // Client's public key received by server or vice versa.
        out.writeObject(publicKey.getEncoded());
        out.flush();
        byte[] encodedKey = (byte[]) in.readObject();

        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(encodedKey);
        KeyFactory keyFact = KeyFactory.getInstance("RSA");
        return keyFact.generatePublic(x509KeySpec);
    }
}
