/*
 * Ant task that turns its attributes into an argument array for ZipTool.run. Each attribute that
 * is set adds a pair made of a flag string from the strings table and its value, and recursive
 * adds two constant entries. execute needs sourcePath to be set and to exist, and it also stops
 * when Node.flowFlag is true. Any failure from ZipTool comes back out as a RuntimeException.
 */
package com.elrorio.ant;

import java.io.File;
import java.util.Vector;

import org.apache.tools.ant.Task;

public class ZipAntTask extends Task {

    private String sourcePath;
    private String includes;
    private String excludes;
    private String destination;
    private boolean recursive;
    private String comment;
    private String format;
    private boolean failOnError = true;
    private static final String[] strings = {decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars(""))};

    /**
     * Pairs are appended in a fixed order: source, includes, excludes, destination, recursive,
     * comment, format.
     */
    public void execute() {
        // The flag is read once, so a change made during the call has no effect on this run.
        boolean b = Node.flowFlag;
        Vector vector = new Vector();
        if(sourcePath == null) {
            throw new RuntimeException(strings[0]);
        } else {
            if(new File(sourcePath).exists()) {
                vector.add(strings[6]);
                vector.add(sourcePath);
            } else {
                throw new RuntimeException(strings[5] + sourcePath + strings[8]);
            }
            // This check runs only after the source path has passed, so a missing path is reported
            // first.
            if(b) {
                throw new RuntimeException(strings[0]);
            }
        }
        if(includes != null) {
            vector.add(strings[7]);
            vector.add(includes);
        }
        if(excludes != null) {
            vector.add(strings[2]);
            vector.add(excludes);
        }
        if(destination != null) {
            vector.add(strings[10]);
            vector.add(destination);
        }
        if(recursive) {
            vector.add(strings[4]);
            vector.add(strings[9]);
        }
        if(comment != null) {
            vector.add(strings[3]);
            vector.add(comment);
        }
        if(format != null) {
            vector.add(strings[1]);
            vector.add(format);
        }

        // With sourcePath "src" and includes "*.java" the array holds four entries: strings[6],
        // "src", strings[7], "*.java".
        String[] as = new String[vector.size()];
        for(int j = 0; j < as.length; j++) {
            as[j] = (String)vector.get(j);

            if(b) {
                break;
            }
        }

        try {
            ZipTool.run(as);
        } catch(Exception e) {
            // Only the message is kept, so the original exception type and stack trace are lost to
            // the build log.
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Ant calls these setters from the task's build-file attributes before it calls execute.
     */
    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public boolean isFailOnError() {
        return failOnError;
    }

    public String getIncludes() {
        return includes;
    }

    public String getComment() {
        return comment;
    }

    public String getFormat() {
        return format;
    }

    public String getDestination() {
        return destination;
    }

    public boolean isRecursive() {
        return recursive;
    }

    public String getExcludes() {
        return excludes;
    }

    public void setFailOnError(boolean failOnError) {
        this.failOnError = failOnError;
    }

    public void setIncludes(String includes) {
        this.includes = includes;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }

    public void setExcludes(String excludes) {
        this.excludes = excludes;
    }

	// string decoding helpers
	private static final char[] toXorChars(String s) { char[] c = s.toCharArray(); if(c.length == 1) { c[0] ^= 18; } return c; }
	/**
	 * Each character is XORed with a key that cycles through five values by index mod 5 and is
	 * then interned; single-character inputs are first XORed by toXorChars.
	 */
	private static final String decodeString(char[] s) { for(int i=0;i<s.length;++i) { int k = i % 5; s[i] = (char) (s[i] ^ (k == 0?25:(k==1?57:(k==2?122:(k==3?48:18))))); } return new String(s).intern(); }

	/**
	 * Runs the task outside Ant with only sourcePath set from strings[11], so every other argument
	 * pair is left out.
	 */
	public static void main(String [] args) {
		ZipAntTask task = new ZipAntTask();
		task.setSourcePath(strings[11]);
		task.execute();
	}
}
