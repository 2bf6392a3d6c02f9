/*
 * Holds a discovered user's name and IP address. Equality needs both to match, but ordering
 * compares names only, so the same name at two addresses sorts as a tie while staying unequal.
 */
package com.nabinbhandari.lam.modules;

public class User implements Comparable<User> {
    final String name;
    public final String ipAddress;

    public User(String name, String ipAddress) {
        this.name = name;
        this.ipAddress = ipAddress;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof User) {
            User that = (User) object;
            return this.ipAddress.equals(that.ipAddress)
                    && this.name.equals(that.name);
        } else
            return false;
    }

    public int compareName(User other) {
        return this.name.compareTo(other.name);
    }

    @Override
    public int compareTo(User o) {
        return compareName(o);
    }
}
