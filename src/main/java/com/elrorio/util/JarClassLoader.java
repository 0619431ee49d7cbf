package com.elrorio.util;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.zip.ZipEntry;

/**
 * The <code>JarClassLoader</code> class is a specialized <code>URLClassLoader</code> that is able to iterate through
 * and load classes inside a Jar archive.
 */
public final class JarClassLoader extends URLClassLoader {
    // protocols
    protected static final String EXTENSION = decode(prepare(""));
    protected static final char PATH_SEPARATOR = '/';
    protected static final char PACKAGE_SEPARATOR = '.';
    protected static final String FILE_PROTOCOL = decode(prepare(""));
    protected static final String JAR_PROTOCOL = decode(prepare(""));
    protected static final String JAR_SUFFIX = decode(prepare(""));

    /**
     * Returns the class name of the given <code>String</code> entry.
     *
     * @param className The full path of the class as a <code>String</code> value.
     * @return The translated class name.
     */
    protected static String getClassName(String className) {
        className = className.replace(PATH_SEPARATOR, PACKAGE_SEPARATOR);
        return className.substring(0, className.lastIndexOf(EXTENSION));
    }

    // members

    /**
     * The <code>URL</code> for this class loader.
     */
    protected final URL url;

    /**
     * The <code>Logger</code> for this class loader.
     */
    protected final java.util.logging.Logger logger;

    // loading data from classes

    /**
     * Statically loads classes from all .jars found in a given directory if the classes match a given class filter.
     *
     * @param directory The directory where Jar files should be searched.
     * @param filter    The filter through which the classes are filtered.
     * @return An array of <code>Class</code> objects that are contained in the .jar files found and match the given
     * filter.
     */
    public static Class[] loadClasses(File directory, ClassFilter filter) {
        Assert.notNull(directory);
        Assert.notNull(filter);
        File[] files = directory.listFiles(new FileFilter() {
            private final String suffix = decode(prepare(""));

            public boolean accept(File pathname) {
                return pathname.isFile() && pathname.getName().endsWith(suffix);
            }

            private char[] prepare(String s) {
                char[] chars = s.toCharArray();
                if (chars.length == 1) {
                    chars[0] ^= 1;
                }
                return chars;
            }

            private String decode(char[] chars) {
                for (int i = 0, length = chars.length; i < length; i++) {
                    chars[i] ^= (char) (i % 5 == 0 ? 54 : i % 5 == 1 ? 67 : i % 5 == 2 ? 56 : i % 5 == 3 ? 63 : 1);
                }
                return new String(chars).intern();
            }
        });
        if (files == null) {
            return new Class[0];
        }
        List all = new ArrayList();
        for (int i = 0; i < files.length; i++) {
            try {
                JarClassLoader loader = new JarClassLoader(files[i]);
                List classes = Arrays.asList(loader.loadClasses(filter));
                all.addAll(classes);
            } catch (Exception e) {
                java.util.logging.Logger.getLogger(messages[1]).log(Level.WARNING, messages[0], e);
            }
        }
        return (Class[]) all.toArray(new Class[all.size()]);
    }

    /**
     * Creates a new object for this class loader.
     *
     * @param url The url of the jar file that will be loaded by the created instance.
     */
    public JarClassLoader(URL url) {
        super(new URL[]{url});
        this.url = url;
        logger = java.util.logging.Logger.getLogger(messages[1]);
    }

    /**
     * Creates a new object for this class loader.
     *
     * @param file The jar file that will be loaded by the created instance.
     * @throws java.io.IOException If a URL cannot be built for the given file.
     */
    public JarClassLoader(File file) throws IOException {
        this(new URL(FILE_PROTOCOL, "", file.getPath()));
    }

    /**
     * Loads all classes from the jar archive pointed to by this class loader, if they match the given <code>filter</code>.
     * If any errors occur while loading a class, the class is ignored.
     *
     * @param filter The filter through which the objects are filtered.
     * @return An array of <code>Class</code> objects loaded from the .jar file that match the given filter.
     * @throws java.io.IOException If any I/O error occurs while reading the contents of the .jar file.
     */
    public Class[] loadClasses(ClassFilter filter) throws IOException {
        Assert.notNull(filter);
        // building URLs
        URL url = new URL(JAR_PROTOCOL, "", this.url + JAR_SUFFIX);
        JarURLConnection connection = (JarURLConnection) url.openConnection();
        JarFile jar = connection.getJarFile();
        // going through the entries
        List classes = new ArrayList();
        for (Enumeration e = jar.entries(); e.hasMoreElements(); ) {
            ZipEntry entry = (ZipEntry) e.nextElement();
            String name = entry.getName();
            if (!entry.isDirectory() && name.endsWith(EXTENSION)) {
                try {
                    Class clazz = loadClass(getClassName(name));
                    if (filter.accept(clazz)) {
                        classes.add(clazz);
                    }
                } catch (Exception ex) {
                    logger.log(Level.WARNING, messages[2], ex);
                }
            }
        }
        return (Class[]) classes.toArray(new Class[classes.size()]);
    }

    // messages

    private static final String[] messages = {
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))
    };

    // string decoding

    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 23;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] ^= (char) (i % 5 == 0 ? '|' : i % 5 == 1 ? '5' : i % 5 == 2 ? '|' : i % 5 == 3 ? 63 : 23);
        }
        return new String(chars).intern();
    }
}
