package com.elrorio.util;

import java.util.Collection;
import java.util.Iterator;

/**
 * DestroyableTools destroys groups of <code>Destroyable</code> objects.
 */
public final class DestroyableTools {

    public static void destroy(Destroyable[] objects) {
        for (int i = 0; i < objects.length; i++) {
            objects[i].destroy();
        }
    }

    public static void destroy(Collection objects) {
        for (Iterator it = objects.iterator(); it.hasNext();) {
            ((Destroyable) it.next()).destroy();
        }
    }

    private DestroyableTools() {
    }
}
