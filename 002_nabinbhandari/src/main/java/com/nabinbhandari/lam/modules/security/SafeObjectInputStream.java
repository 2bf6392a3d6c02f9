package com.nabinbhandari.lam.modules.security;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.HashSet;
import java.util.Set;

/***
 * Reads a peer's objects, resolving only the classes it is given: any other class in the stream
 * is refused before an object of it is made.
 */

public class SafeObjectInputStream extends ObjectInputStream {

    private final Set<String> allowed = new HashSet<>();

    public SafeObjectInputStream(InputStream in, Class<?>... classes) throws IOException {
        super(in);
        for (Class<?> type : classes)
            allowed.add(type.getName());
    }

    @Override
    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException,
            ClassNotFoundException {
        if (!allowed.contains(desc.getName()))
            throw new InvalidClassException(desc.getName(), "Unexpected class from the peer");
        return super.resolveClass(desc);
    }
}
