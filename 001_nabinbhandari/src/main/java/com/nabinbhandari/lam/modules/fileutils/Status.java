/*
 * Transfer states whose text form capitalises only the first letter, e.g. SENDING shows as
 * Sending.
 */
package com.nabinbhandari.lam.modules.fileutils;

enum Status {
    SENDING, RECEIVING, COMPLETED, WAITING, ERROR, REJECTED;

    @Override
    public String toString() {
        char[] array = name().toLowerCase().toCharArray();
        // A lowercase ASCII letter minus 32 is its uppercase form.
        array[0] -= 32;
        return new String(array);
    }
}
