/*
 * Turns bytes into text and back, so ciphertext can travel as strings.
 */
package com.nabinbhandari.lam.modules.security;

public interface Codec {
    String encode(byte[] bytes);
    byte[] decode(String string);
}
