/*
 * Runs a script from the command line. The private constructor turns the arguments into named
 * settings, reads the script file named by one of them and passes its bytes to compress. compress
 * parses the bytes with Token2, pushes the collected settings into the shared ScriptExecutor, and
 * then walks the tree so that the executor visits every node in pre-order. The executor also
 * serves as the log, and the constructor closes it before returning.
 */
package com.elrorio.ant;

import com.elrorio.ArgumentParser;
import com.elrorio.ClientException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class ZipTool {

    /**
     * Maps alternate option names to canonical ones; it is filled once by initAliases from the
     * public constructor.
     */
    private Hashtable aliases = new Hashtable();

    /**
     * Maps each canonical option name to its unquoted value; applySettings and the script-file
     * lookup read it.
     */
    private Hashtable values = new Hashtable();

    /**
     * Receives each option as a property, the settings from applySettings, every node visit made
     * by walk, and all log lines.
     */
    private ScriptExecutor reporter = new ScriptExecutor();

    private byte[] scriptBytes = null;

    public ZipTool() {
        initAliases();
    }

    private ZipTool(String[] args) throws ClientException {
        this();
        boolean e = Node.flowFlag;
        ArgumentParser parser = new ArgumentParser(args);
        Hashtable parsed = parser.parse();


        for (Enumeration e1 = parsed.keys(); e1.hasMoreElements(); ) {
            String key = (String) e1.nextElement();
            String value = ScriptExecutor.stripQuotes((String) parsed.get(key));
            if (!key.startsWith("")) {
                throw new ClientException(key);
            }
            // An alias is replaced by its canonical name exactly as stored; any other key only
            // loses its first character, so it needs one leading character in front of the name.
            if (aliases.get(key) != null) {
                key = (String) aliases.get(key);
                if (e) key = key.substring(1);
            } else {
                key = key.substring(1);
            }
            // The value is stored twice: in the executor as a property, and in values for the
            // lookups that follow.
            reporter.setProperty(key, value);
            values.put(key, value);
            if (e) break;
        }

        String filename = (String) values.get(strings[15]);
        // Without a script name the constructor logs, closes the log and returns without running
        // anything.
        if (filename == null) {
            reporter.logLine(strings[33]);
            if (!e) {
                reporter.closeLog();
                return;
            }
        }
        File f = new File(filename);
        if (!f.exists()) {
            reporter.logLine(strings[34] + f.getAbsolutePath() + strings[32]);
            if (!e) {
                reporter.closeLog();
                return;
            }
        }

        // Any Throwable from reading, parsing or running is caught here and logged by its message,
        // so none of them reaches the caller.
        try {
            compress(readFile(new File(filename)));
        } catch (ParserException e2) {
            reporter.logLine(e2.getMessage());
        } catch (IOException e3) {
            reporter.logLine(e3.getMessage());
        } catch (Exception e4) {
            reporter.logLine(e4.getMessage());
        } catch (Throwable t) {
            reporter.logLine(t.getMessage());
        }

        reporter.closeLog();
    }

    /**
     * Runs a script file directly, leaving the executor's settings as they already are; a read
     * error becomes a ParserException that keeps the IOException as its cause.
     */
    public void load(File f) throws ParserException {
        try {
            compress(readFile(f));
        } catch (IOException ioe) {
            throw new ParserException(ioe.getMessage(), ioe);
        }
    }

    /**
     * Settings are applied only after parsing succeeds and before the first visit, so a malformed
     * script changes no executor settings. Any Exception, a ParserException included, is printed
     * and rethrown wrapped in a new ParserException.
     */
    public void compress(byte[] bytes) throws ParserException {
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);

            Token2 parser = new Token2(bais);

            Node rootNode = parser.parse();
            applySettings();
            walk(rootNode, reporter);
        } catch (Exception pe) {
            pe.printStackTrace();
            throw new ParserException(pe.getMessage(), pe);
        }
    }

    /**
     * Reads one byte per call until read returns -1, then returns the whole file as an array.
     */
    private byte[] readFile(File f) throws IOException {
        boolean e = Node.flowFlag;
        FileInputStream input = new FileInputStream(f);
        ByteArrayOutputStream tempOutput = new ByteArrayOutputStream();
        int data = 0;
        data = -1;

        while ((data = input.read()) != -1) {
            tempOutput.write(data);
            if (e) break;
        }
        return tempOutput.toByteArray();
    }

    public void setOutput(PrintStream output) {
        reporter.setLogStream(output);
    }

    /**
     * Pre-order traversal that visits a node before its children, left to right: a root R with
     * children A (which has child B) and C gives R, A, B, C. Each child must be a Node, or the
     * cast fails.
     */
    private void walk(Node currentNode, NodeVisitor descender) throws ParserException {
        boolean e = Node.flowFlag;
        currentNode.accept(descender, null);

        TreeNode[] c = currentNode.children;
        if (c != null) {
            for (int i = 0; i < c.length; i++) {
                walk((Node) c[i], descender);
                if (e) return;
            }
        }

    }

    /**
     * Only options present in values reach the executor. Boolean options are true only for the
     * text "true", ignoring case. A non-numeric timeout or port makes Integer.parseInt throw
     * NumberFormatException, which compress turns into a ParserException.
     */
    private void applySettings() throws ParserException {
        if (values.get(strings[16]) != null) {
            reporter.setHost(((String) values.get(strings[16])));
        }

        if (values.get(strings[23]) != null) {
            reporter.setUser(((String) values.get(strings[23])));
        }

        if (values.get(strings[21]) != null) {
            reporter.setPassword(((String) values.get(strings[21])));
        }

        if (values.get(strings[27]) != null) {
            reporter.setSecure((Boolean.valueOf(((String) values.get(strings[27]))).booleanValue()));
        }

        if (values.get(strings[22]) != null) {
            reporter.setLogging((Boolean.valueOf(((String) values.get(strings[22]))).booleanValue()));
        }

        if (values.get(strings[14]) != null) {
            reporter.setKeyFile(((String) values.get(strings[14])));
        }

        if (values.get(strings[20]) != null) {
            reporter.setTimeout((Integer.parseInt(((String) values.get(strings[20])))));
        }

        if (values.get(strings[31]) != null) {
            reporter.setPort((Integer.parseInt((String) values.get(strings[31]))));
        }
    }

    /**
     * Each entry maps an alternate name to a canonical one read elsewhere: strings[29] maps to
     * strings[31], the name applySettings passes to setPort, and strings[30] maps to strings[15],
     * the script-file name.
     */
    private void initAliases() {
        aliases.put(strings[30], strings[15]);
        aliases.put(strings[17], strings[16]);
        aliases.put(strings[29], strings[31]);
        aliases.put(strings[18], strings[23]);
        aliases.put(strings[28], strings[21]);
        aliases.put(strings[24], strings[27]);
        aliases.put(strings[19], strings[14]);
        aliases.put(strings[26], strings[22]);
        aliases.put(strings[25], strings[20]);
    }

    /**
     * All the work happens inside the constructor, and the instance is then discarded.
     */
    public static void run(String[] args) throws ClientException {
        new ZipTool(args);
    }

    public static void main(String[] args) {
        // With no arguments, it prints usage and returns while Node.flowFlag is false.
        if (args.length < 1) {
            printUsage();
            if (!Node.flowFlag) return;
        }
        try {
            new ZipTool(args);
        } catch (ClientException ce) {
            System.out.println(ce.getMessage());
        }

    }

    /**
     * Displays help
     */
    private static void printUsage() {
        // Prints entries of strings in a fixed order that is not sequential, with blank lines
        // between most of them.
        System.out.println(strings[5]);
        System.out.println();
        System.out.println(strings[9]);
        System.out.println(strings[1]);
        System.out.println(strings[10]);
        System.out.println();
        System.out.println(strings[3]);
        System.out.println();
        System.out.println(strings[6]);
        System.out.println();
        System.out.println(strings[13]);
        System.out.println();
        System.out.println(strings[0]);
        System.out.println();
        System.out.println(strings[4]);
        System.out.println();
        System.out.println(strings[12]);
        System.out.println();
        System.out.println(strings[11]);
        System.out.println();
        System.out.println(strings[8]);
        System.out.println();
        System.out.println(strings[2]);
        System.out.println(strings[7]);
        System.out.println();
    }

    // Decodes the encoded string constants.
    private static char[] xorChars(String s) {
        char[] bytes = s.toCharArray();
        // Only one-character strings change here, XORed with 0x3c before decode applies its own
        // keys.
        if (bytes.length == 1) bytes[0] ^= 0x3c;

        return bytes;
    }

    /**
     * XORs each char with 74, 27, 50, 117 or 60, chosen by its position modulo 5, and then interns
     * the result.
     */
    private static String decode(char[] bytes) {
        for (int i = 0; i < bytes.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 27;
                    break;
                case 2:
                    key = 50;
                    break;
                case 3:
                    key = 117;
                    break;
                default:
                    key = 60;
                    break;
            }
            bytes[i] = (char) (bytes[i] ^ key);
        }
        return new String(bytes).intern();
    }

    private static final String[] strings = {decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")), decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")), decode(xorChars("")), decode(xorChars("")),
            decode(xorChars("")), decode(xorChars("")), decode(xorChars("")), decode(xorChars("")),
            decode(xorChars("")), decode(xorChars("")),
            decode(xorChars("")), decode(xorChars("")), decode(xorChars("")), decode(xorChars("")),
            decode(xorChars("")), decode(xorChars("")), decode(xorChars("")),
            decode(xorChars("")), decode(xorChars("")), decode(xorChars("")), decode(xorChars("")),
            decode(xorChars("")), decode(xorChars(""))};

}
