/*
 * Writes objects as XML through one XMLEncoder per instance, backed by a process-wide synchronized
 * map from classes to DelegateEntry objects. The static initializer creates the map and registers
 * ByteArrayShell$Delegate. Each serializer copies the delegates into its encoder when it is
 * constructed, so later registrations or removals affect only serializers created afterwards.
 */
package com.elrorio.util.serialization.xml;

import com.elrorio.util.serialization.SerializationException;
import com.elrorio.util.serialization.Serializer;

import java.beans.XMLEncoder;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class XMLSerializer implements Serializer {

    private static final Map delegates;
    private final XMLEncoder encoder;

    public static void registerDelegate(DelegateEntry delegate) {
        delegates.put(delegate.getSupportedClass(), delegate);
    }

    public void unregisterDelegate(Class type) {
        delegates.remove(type);
    }

    public XMLSerializer(OutputStream out) {
        encoder = new XMLEncoder(out);
        setupDelegates();
    }

    public Serializer serialize(Object o) throws SerializationException {
        encoder.writeObject(o);
        // Flushing after each object pushes its XML to the stream at once, not only at close.
        encoder.flush();
        return this;
    }

    public void close() {
        encoder.close();
    }

    private void setupDelegates() {
        boolean loopBreakFlag = ByteArrayShell.loopBreakFlag;
        for (Iterator i = delegates.values().iterator(); i.hasNext(); ) {
            DelegateEntry delegateEntry = (DelegateEntry) i.next();
            encoder.setPersistenceDelegate(delegateEntry.getSupportedClass(), delegateEntry.getDelegate());
            // With the shared flag set, only the first delegate from the map's unordered iteration
            // is installed.
            if (loopBreakFlag) break;
        }
    }

    static {
        delegates = Collections.synchronizedMap(new HashMap());
        registerDelegate(new ByteArrayShell$Delegate());
    }

}
