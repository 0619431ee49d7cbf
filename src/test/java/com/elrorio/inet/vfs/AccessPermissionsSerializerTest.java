package com.elrorio.inet.vfs;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import static org.junit.Assert.*;

/** Stored permissions come back as they were written, each flag in its place. */
public class AccessPermissionsSerializerTest {

    @Test
    public void eachFlagSurvivesARoundTrip() throws Exception {
        AccessPermissionsSerializer serializer = new AccessPermissionsSerializer();
        Field[] fields = AccessPermissions.class.getDeclaredFields();
        int flags = 0;
        for (int f = 0; f < fields.length; f++) {
            if (Modifier.isStatic(fields[f].getModifiers()) || fields[f].getType() != boolean.class) {
                continue;
            }
            flags++;
            AccessPermissions permissions = new AccessPermissions();
            fields[f].setAccessible(true);
            fields[f].setBoolean(permissions, false);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            serializer.serialize(permissions, out);
            AccessPermissions read = (AccessPermissions) serializer.deserialize(new ByteArrayInputStream(out.toByteArray()));
            for (int i = 0; i < fields.length; i++) {
                if (fields[i].getType() == boolean.class) {
                    fields[i].setAccessible(true);
                    assertEquals(fields[i].getName() + " with " + fields[f].getName() + " cleared",
                            i != f, fields[i].getBoolean(read));
                }
            }
        }
        assertEquals(9, flags);
    }
}
