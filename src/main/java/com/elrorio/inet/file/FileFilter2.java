/*
 * Filter for listFiles that can judge an entry by its bare name or by its node.
 */
package com.elrorio.inet.file;

public interface FileFilter2 {

    boolean accept(String name);

    boolean accept(FileNode node);

}
