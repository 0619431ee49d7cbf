package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.MemoField;
import com.judoscript.JudoEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class JudoScriptAction extends AbstractAction {

    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;
    private static final String[] strings;

    static {
        DESCRIPTION = decodeString (toXorChars (""));
        strings = new String[] {
                decodeString (toXorChars ("")), decodeString (toXorChars ("")), decodeString (toXorChars (""))
        };
        DESCRIPTORS = new PropertyDescriptor[] {
                new PropertyDescriptor (decodeString (toXorChars ("")), true, new MemoField ()),
                LOG_ACTION_DESCRIPTOR
        };
    }


    private String script;

    public PropertyDescriptor[] getPropertyDescriptors () {
        return DESCRIPTORS;
    }

    public String getDescription () {
        return DESCRIPTION;
    }


    public String getScript () {
        return script;
    }

    public void setScript (String s) {
        Assert.isValidString (s);
        script = s;
    }

    public void execute () throws Exception {
        File scriptFile = createScriptFile();

        try {
            new JudoEngine().runScript(scriptFile.getAbsolutePath(), null, null);
            resultMessage = strings[2];
        } finally {
            scriptFile.delete();
        }

    }

    private File createScriptFile () throws IOException {
        File scriptFile =
                File.createTempFile(strings[1], strings[0]);

        try {
            FileOutputStream os = new FileOutputStream(scriptFile);
            os.write(script.getBytes());
            os.close();
        } catch (IOException e) {
            scriptFile.delete();
            throw e;
        }

        return scriptFile;
    }

    private static char[] toXorChars(String sourceString) {
        char[] sourceChars = sourceString.toCharArray();
        if (sourceChars.length == 1) sourceChars[0] ^= '\u000b';
        return sourceChars;
    }

    private static String decodeString(char[] chars) {
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            int keyChar = 0;
            char currentChar = chars[i];
            switch(i % 5) {
                case 0: keyChar = 56; break;
                case 1: keyChar = 55; break;
                case 2: keyChar = 111; break;
                case 3: keyChar = 97; break;
                default: keyChar = 11; break;
            }
            chars[i] = (char) (currentChar ^ keyChar);
        }
        return new String(chars).intern();
    }

}
