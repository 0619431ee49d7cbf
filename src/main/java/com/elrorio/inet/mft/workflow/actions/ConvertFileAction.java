/*
 * Rewrites a text file from one line-ending convention to another by delegating to
 * LineEndingConverter, and can optionally delete the source afterwards. Settings are held in
 * fields set through the setters; execute() resolves both terminator names, runs the conversion,
 * deletes the source if asked, and sets resultMessage.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.LineEndingConverter;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

public class ConvertFileAction extends AbstractAction {

    /**
     * Declared before DESCRIPTORS, which lists them as choice values; static fields initialize in
     * textual order.
     */
    private static final String MSDOS = decode(prepare(""));
    private static final String UNIX = decode(prepare(""));
    private static final String MAC = decode(prepare(""));

    private static final String DESCRIPTION = decode(prepare(""));
    /**
     * The two terminator choices share one option list, so any pairing of conventions can be
     * selected, including the same one twice.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[] {
            new PropertyDescriptor(decode(prepare("")), true, new FileField()),
            new PropertyDescriptor(decode(prepare("")), true, new DirectoryField()),
            new PropertyDescriptor(decode(prepare("")), false),
            new PropertyDescriptor(decode(prepare("")), true, new ChoiceField(new String[] {MSDOS, UNIX, MAC})),
            new PropertyDescriptor(decode(prepare("")), true, new ChoiceField(new String[] {MSDOS, UNIX, MAC})),
            new PropertyDescriptor(decode(prepare("")), false, new BooleanField(false)),
            LOG_ACTION_DESCRIPTOR
    };
    private static final String[] STRINGS = {
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))
    };

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    public boolean getDeleteSource() {
        return deleteSource;
    }

    public void setDeleteSource(boolean deleteSource) {
        this.deleteSource = deleteSource;
    }

    /**
     * Every setter except setEncoding and setDeleteSource runs its argument through
     * Assert.isValidString before storing it.
     */
    private String file;
    private String destination;
    private String encoding;
    private String sourceEol;
    private String destinationEol;
    private boolean deleteSource;

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        Assert.isValidString(file);
        this.file = file;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        Assert.isValidString(destination);
        this.destination = destination;
    }

    public String getSourceEol() {
        return sourceEol;
    }

    public void setSourceEol(String sourceEol) {
        Assert.isValidString(sourceEol);
        this.sourceEol = sourceEol;
    }

    public String getDestinationEol() {
        return destinationEol;
    }

    public void setDestinationEol(String destinationEol) {
        Assert.isValidString(destinationEol);
        this.destinationEol = destinationEol;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    /**
     * Both getLineTerminator calls are argument expressions, so an unknown name throws before
     * convertLineEndings is invoked and before any output is produced.
     */
    @Override
    protected void execute() throws Exception {
        File inputFile = new File(file);
        File outputFile = new File(destination);

        LineEndingConverter converter = new LineEndingConverter();
        // The converter's encoding is set only when one was configured; otherwise it keeps
        // whatever it had on construction.
        if (encoding != null) {
            converter.setName(encoding);
        }
        converter.convertLineEndings(inputFile, getLineTerminator(sourceEol), outputFile, getLineTerminator(destinationEol));

        // Reached only after the conversion returned normally, so a failed conversion never
        // deletes the input.
        if (deleteSource) {
            inputFile.delete();
        }
        resultMessage = STRINGS[3] + inputFile.getAbsolutePath() + STRINGS[2];
    }

    /**
     * The name is lower-cased before matching, so it only matches a constant whose text is already
     * lower case. A null name fails on toLowerCase before any comparison.
     */
    private String getLineTerminator(String name) {
        name = name.toLowerCase();
        if (name.equals(MSDOS)) {
            return STRINGS[1];
        }
        if (name.equals(MAC)) {
            return "\r";
        }
        if (name.equals(UNIX)) {
            return "\n";
        }
        // Any name other than the three choices is rejected rather than passed through as a
        // terminator.
        throw new IllegalArgumentException(STRINGS[0]);
    }

    /**
     * Only one-character strings get this extra XOR before decode() runs.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 12);
        }
        return chars;
    }

    // Decodes an obfuscated string constant
    private static String decode(char[] chars) {
        // Each character is XORed in place with a key picked by its position modulo five, then the
        // text is interned.
        for (int i = 0, length = chars.length; i < length; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 97;
                    break;
                case 1:
                    key = 67;
                    break;
                case 2:
                    key = 57;
                    break;
                case 3:
                    key = 125;
                    break;
                default:
                    key = 12;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
