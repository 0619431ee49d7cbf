package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.Event;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TaggedPropertiesStore implements ServerConfigStore {

    private final String key;
    private final String owner;
    private final String type;
    private final String filePath;
    private final String directory;
    private final String filePrefix;
    private final Logger logger;
    public static boolean debugFlag;
    private static final String[] logMessages = new String[3];

    static {
	logMessages[0] = decodeString(decodeChars(""));
	logMessages[1] = decodeString(decodeChars(""));
	logMessages[2] = decodeString(decodeChars(""));
    }

    public TaggedPropertiesStore(String key, String owner, String type, String filePath, String directory,
	    String filePrefix) {
	boolean flag = debugFlag;
	Assert.isValidString(key);
	this.key = key;
	Assert.isValidString(owner);
	this.owner = owner;
	Assert.isValidString(type);
	this.type = type;
	Assert.isValidString(filePath);
	this.filePath = filePath;
	Assert.isValidString(directory);
	this.directory = directory;
	Assert.isValidString(filePrefix);
	this.filePrefix = filePrefix;
	this.logger = Logger.getLogger(logMessages[0]);
	if (Event.handledCount != 0) {
	    debugFlag = flag ? false : true;
	}
    }

    public String getName() {
	return this.key;
    }

    public String getDescription() {
	return this.owner;
    }

    public String getPath() {
	return this.type;
    }

    public byte[] getData() throws IOException {
	FileInputStream in = new FileInputStream(this.filePath);
	ByteArrayOutputStream out = new ByteArrayOutputStream();

	byte[] data;
	try {
	    IOTools.copy(in, out);
	    data = out.toByteArray();
	} finally {
	    IOTools.close(in);
	}

	return data;
    }

    public void setData(byte[] data) throws IOException {
	OutputStream fileOutputStream = null;

	try {
	    fileOutputStream = new FileOutputStream(this.filePath);
	    fileOutputStream.write(data);
	} finally {
	    IOTools.close(fileOutputStream);
	}

    }

    public TaggedProperties[] getProperties() {
	boolean flag = debugFlag;
	ArrayList tagged = new ArrayList();
	File[] files = (new File(this.directory)).listFiles(
		new PrefixSuffixFilenameFilter2(this.filePrefix, logMessages[2]));
	int i = 0;

	while (i < files.length) {
	    this.loadInto(files[i], tagged);
	    ++i;
	    if (flag) {
		break;
	    }
	}

	return (TaggedProperties[]) ((TaggedProperties[]) tagged.toArray(new TaggedProperties[tagged.size()]));
    }

    public void setProperties(TaggedProperties[] properties) throws IOException {
	boolean flag = debugFlag;
	this.deleteAll();
	int i = 0;

	while (i < properties.length) {
	    this.saveOne(properties[i]);
	    ++i;
	    if (flag) {
		break;
	    }
	}

    }

    private void saveOne(TaggedProperties properties) throws IOException {
	String fileName = this.buildFileName(properties);
	FileOutputStream out = new FileOutputStream((new File(this.directory, fileName)).getAbsolutePath());

	try {
	    properties.store(out, "");
	} finally {
	    IOTools.close(out);
	}

    }

    private void deleteAll() {
	boolean flag = debugFlag;
	File dir = new File(this.directory);
	File[] files = dir.listFiles(new PrefixSuffixFilenameFilter2(this.filePrefix, logMessages[2]));
	int i = 0;

	while (i < files.length) {
	    FileTools.delete(files[i], false);
	    ++i;
	    if (flag) {
		break;
	    }
	}

    }

    private void loadInto(File file, List toList) {
	try {
	    TaggedProperties ex = this.loadFile(file);
	    toList.add(ex);
	} catch (Throwable error) {
	    this.logger.log(Level.WARNING, logMessages[1], error);
	}

    }

    private TaggedProperties loadFile(File file) throws IOException {
	String tag = this.extractTag(file.getName());
	FileInputStream in = new FileInputStream(file);

	TaggedProperties result;
	try {
	    TaggedProperties properties = new TaggedProperties();
	    properties.load(in);
	    properties.setTag(tag);
	    result = properties;
	} finally {
	    IOTools.close(in);
	}

	return result;
    }

    private String extractTag(String fileName) {
	String tag = fileName.substring(this.filePrefix.length(), fileName.indexOf(logMessages[2]));
	return tag.startsWith("") ? tag.substring("".length()) : tag;
    }

    private String buildFileName(TaggedProperties properties) {
	String tag = properties.getTag();
	StringBuffer buffer = new StringBuffer();
	buffer.append(this.filePrefix);
	if (tag != null && tag.length() != 0) {
	    buffer.append("").append(tag);
	}

	buffer.append(logMessages[2]);
	return buffer.toString();
    }

      private static char[] decodeChars(String s) {
            char[] ac = s.toCharArray();
            if (ac.length == 1) {
                ac[0] = (char)(ac[0] ^ 'M');
            }
            return ac;
        }

        private static String decodeString(char[] c) {
            c = c;
            for (int i = 0; i < (c = c).length; i++) {
                c[i] = (char)(c[i] ^ ",r\nIM".charAt(i % ",r\nIM".length()));
            }
            return new String(c).intern();
        }
}
