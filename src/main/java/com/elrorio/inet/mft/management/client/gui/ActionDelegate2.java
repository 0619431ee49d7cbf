/*
 * Swing action whose label is looked up from a string resource. When triggered, it has the owning
 * configuration editor repopulate its languages from that editor's default configuration.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ActionDelegate2 extends AbstractAction {

    private final ConfigurationEditorPanel owner;

    public ActionDelegate2(EventContext context, ConfigurationEditorPanel owner) {
        // nameKey is a static field set in the static initializer, so it is ready before any
        // constructor runs.
        super(new StringResource(context, nameKey).toString());

        Assert.notNull(owner);

        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        ConfigurationEditorPanel.populateLanguages(owner, ConfigurationEditorPanel.getDefaultConfiguration(owner));
    }

    private final static String nameKey;

    static {
        nameKey = decode(toChars(""));
    }

    private static char[] toChars(String string) {
        char[] c = string.toCharArray();
        if (c.length == 1)
            c[0] ^= 100;
        return c;
    }

    // Decodes an encoded string constant with a repeating XOR key
    private static String decode(char[] chars) {
        int length = chars.length;
        // Position modulo 5 picks one of five key values, so the key pattern repeats every five
        // characters; intern makes equal results share one instance.
        for (int i = 0; length > i; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 87 : i % 5 == 1 ? 30 : i % 5 == 2 ? 12 : i % 5 == 3 ? 41 : 100));
        }
        return new String(chars).intern();
    }
}
