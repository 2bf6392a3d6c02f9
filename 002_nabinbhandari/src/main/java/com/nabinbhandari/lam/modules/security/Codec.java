package com.nabinbhandari.lam.modules.security;

/**
 * Provides way for encoding and decoding byte array.
 */

public interface Codec {
    byte[] toBytes(String s);

    String fromBytes(byte[] bytes);

}
