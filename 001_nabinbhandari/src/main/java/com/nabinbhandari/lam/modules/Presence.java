/*
 * Lists the user's presence states, printed with only the first letter capitalized, so ONLINE
 * prints as "Online".
 */
package com.nabinbhandari.lam.modules;

public enum Presence {
    ONLINE, INVISIBLE, OFFLINE;

    @Override
    public String toString() {
        char c[] = name().toLowerCase().toCharArray();
        c[0] -= 32;
        return new String(c);
    }
}
