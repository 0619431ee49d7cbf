/*
 * Workflow action that holds a multi-line script, rewrites backslashes to forward slashes on its
 * ordinary lines and passes the resulting bytes to ZipTool.compress. setScript checks the value
 * through Assert.isValidString before storing it. execute runs the text through nicefyPaths, which
 * rejoins the lines with a system property whose name is strings[1]. On a normal return
 * resultMessage becomes strings[3].
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.ant.ZipTool;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.MemoField;

import java.io.BufferedReader;
import java.io.StringReader;

public class FileTransferScriptAction extends AbstractAction {

    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;

    private String script;
    
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        Assert.isValidString(script);
        this.script = script;
    }

    protected void execute() throws Exception {
        // getBytes uses the platform default charset, so non-ASCII script text can produce
        // different bytes on different hosts.
        new ZipTool().compress(nicefyPaths(script).getBytes());
        resultMessage = strings[3];
    }

    // Turns backslashes into forward slashes on every line not starting with one of two markers.
    private static String nicefyPaths(String script) throws Exception {
        // If this property is unset, getProperty returns null and StringBuffer.append writes the
        // text null after every line.
        String separator = System.getProperty(strings[1]);
        String line = null;
        StringBuffer result = new StringBuffer();
        BufferedReader reader = new BufferedReader(new StringReader(script));
        // readLine drops any \n, \r or \r\n ending, so mixed endings are all replaced by one
        // separator, and a trailing newline adds no empty line.
        while ((line = reader.readLine()) != null) {
            // A line such as C:\data\in.txt becomes C:/data/in.txt unless it starts with
            // strings[0] or strings[2], in which case it keeps its backslashes.
            if (!line.startsWith(strings[0]) && !line.startsWith(strings[2])) {
                line = line.replace('\\', '/');
            }
            result.append(line).append(separator);

            // With the shared singleIteration flag set, only the first line reaches the result.
            if (AbstractRemoteAction.singleIteration) {
                break;
            }
        }
        return result.toString();
    }

    // Single-character input gets an extra XOR before decoding.
    private static char[] toXorChars(String s) {
        // Only an input of exactly one char is changed; other lengths pass through.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'A';
        }
        return chars;
    }

    // Reverses the string obfuscation with a rotating five-key XOR.
    private static String decodeString(char[] chars) {
        // The key is chosen by index mod 5, so each char at indexes 0, 5, 10 uses the first key;
        // the input array is overwritten and the result interned.
        char[] __chars = chars;
        int __size = __chars.length;
        for (int __i = 0; __i < __size; __i++) {
            char __c = __chars[__i];
            switch (__i % 5) {
                case 0:
                    __c ^= '\023';
                    break;
                case 1:
                    __c ^= 'c';
                    break;
                case 2:
                    __c ^= 'G';
                    break;
                case 3:
                    __c ^= 'g';
                    break;
                default:
                    __c ^= 'A';
                    break;
            }
            __chars[__i] = __c;
        }
        return new String(__chars).intern();
    }

    static {
        // DESCRIPTION and the single MemoField entry plus LOG_ACTION_DESCRIPTOR are built once at
        // class initialization.
        DESCRIPTION = decodeString(toXorChars(""));
        DESCRIPTORS = (new PropertyDescriptor[] {
            new PropertyDescriptor(decodeString(toXorChars("")), true, new MemoField()), LOG_ACTION_DESCRIPTOR
        });
    }

    private static final String strings[];

    static {
        // Index 0 and index 2 are the line prefixes exempt from rewriting, index 1 is the property
        // name for the separator, and index 3 is the result message.
        strings = (new String[] {
            decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))
        });
    }

}
