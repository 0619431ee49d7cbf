/*
 * Maps a file path to a CSS class name by guessing the file's MIME type with MimetypesFileTypeMap
 * and matching it against MIME patterns loaded from the FILE_NAME properties resource. A single
 * lazily created instance owns the loaded table, and the static getCssClass delegates to it. A
 * pattern with a specific subtype wins over one whose subtype is GENERAL_SUB_TYPE.
 * DEFAULT_CSS_CLASS is returned when nothing matches or the type cannot be parsed. Constant
 * strings are rebuilt at class load by decodeString.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.activation.MimetypesFileTypeMap;

public class MimeType2Css {

	private static final String[] strings;
	private static final String FILE_NAME;
	private static final String DEFAULT_CSS_CLASS;
	private static final String GENERAL_SUB_TYPE = "";
	
	private static MimeType2Css INSTANCE = null;

	static {
		String[] encStr = new String[2];
		FILE_NAME = decodeString(toCharArrayKeyed(""));
		DEFAULT_CSS_CLASS = decodeString(toCharArrayKeyed(""));
		encStr[0] = decodeString(toCharArrayKeyed(""));
		encStr[1] = decodeString(toCharArrayKeyed(""));
		strings = encStr;
	}
	
	/**
	 * Created on the first call and reused afterwards; the constructor throws
	 * IllegalStateException if the resource is missing or cannot be read.
	 */
	public static MimeType2Css getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new MimeType2Css();			
		}
		return INSTANCE;
	}
	
	public static String getCssClass(String filePath) {
		return getInstance().convert(filePath);
	}
	
	private MimetypesFileTypeMap mimeTypes = new MimetypesFileTypeMap();

	// CSS class names (keys) mapped to MIME types (values), loaded from the FILE_NAME resource
	private Properties cssClasses = new Properties();	
	
	/**
	 * The loop repeats while WebMsg.controlFlag, read once on entry, is false. A match with a
	 * specific subtype returns at once, while a general match is only remembered and the scan goes
	 * on, so a specific match wins over a general one whatever the order. Among several specific
	 * matches, the first one in the Properties hash order wins.
	 */
	private String convert(String filePath) {
		boolean controlFlag = WebMsg.controlFlag;
		String generalCssClass = null;
		String contentType = mimeTypes.getContentType(filePath);
		try {
			MimeType source = new MimeType(contentType);
			Iterator itr = cssClasses.entrySet().iterator();
			do {
				if (!itr.hasNext()) {
					break;
				}
				Map.Entry entry = (Map.Entry)itr.next();
				MimeType target = new MimeType((String)entry.getValue());
				if (source.match(target)) {
					if (isGeneralType(target)) {
						generalCssClass = (String)entry.getKey();
						if (!controlFlag) {
							continue;
						}
					}
					return (String)entry.getKey();
				}
			} while (!controlFlag);
		} catch(MimeTypeParseException e) {
			// do nothing here, just return default
			// if contentType could not be correctly parsed
		}
		return generalCssClass != null ? generalCssClass : DEFAULT_CSS_CLASS;
	}
	
	private boolean isGeneralType(MimeType target) {
		return GENERAL_SUB_TYPE.equals(target.getSubType());
	}
	
	private MimeType2Css() {
		// Tries the class's own loader first and the thread context loader second, so the resource
		// is found when only one of them can see it.
		InputStream in = this.getClass().getResourceAsStream(FILE_NAME);
		if (in == null) {
			ClassLoader cloader = Thread.currentThread().getContextClassLoader();			
			in = cloader.getResourceAsStream(FILE_NAME);
		}
		if (in == null) {
			throw new IllegalStateException(strings[1]);
		}
		try {
			cssClasses.load(in);
		} catch(IOException ex) {
			throw new IllegalStateException(strings[0] + ex.getMessage());
		} finally {
			IOTools.close(in);
		}
	}
	
	private static char[] toCharArrayKeyed(String str) {
		int magic = 98;
		char[] result = str.toCharArray();
		if (result.length == 1) {
			result[0] = (char)(result[0] ^ magic);
		}
		return result;
	}

	private static String decodeString(char[] encryptedString) {
		int encMask = 0;
		char[] arrayOfChar;
		arrayOfChar = encryptedString;
		int k = encryptedString.length;
		for (int str = 0; str < k; str += 1) {
			char symbol = arrayOfChar[str];
			switch (str % 5) {
			case 0:  encMask = 90;  break;
			case 1:  encMask = 17;  break;
			case 2:  encMask = 31;  break;
			case 3:  encMask = 54;  break;
			default:  encMask = 98; }
			int decryptedSymbol = symbol ^ encMask;
			arrayOfChar[str] = (char)decryptedSymbol;
		}
		return new String(encryptedString).intern();
	}
}
