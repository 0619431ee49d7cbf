package com.elrorio.archive;

import com.elrorio.util.LicenseChecker;
import com.elrorio.util.event.Event;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * <code>ZipArchiver</code> uses native java functionality to
 * compress and decompress files to a Zip format.
 */
public class ZipArchiver implements Archiver {

    public static final int BUFFER_SIZE = 1024;
    /** current entry path inside the zip */
    private String entryPath = "";

    /** vector of ArchiveListeners */
    private final transient Vector listeners = new Vector();
	public static boolean flag;
    private static final String[] strings = {decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars(""))};

    public ZipArchiver() {
        LicenseChecker lc = new LicenseChecker();
        if(!lc.checkLicense()) {
            throw new RuntimeException(lc.getMessage());
        }
    }

    /**
     * Compress a <code>File</code> or <code>Directory</code> to a <code>.zip</code>.
     * The zip <code>File</code> will be placed in the same directory
     * of the <code>File</code> to compress. If the <code>File</code> to compress
     * is a <code>Directory</code>, then the resulting <code>.zip</code> file will use
     * the name of <code>Directory</code> that was compressed.
     *
     * @param file   File or Directory to compress.
     * @throws ArchiveException when trying to compress.
     */
    public void compress(File file) throws ArchiveException {
        boolean b = ZipArchiver.flag;
        try {
            File zip;
			if (file.isDirectory() && !b) {
				zip = new File(file.getAbsolutePath() + File.separator + file.getName() + strings[2]);
            } else {
				zip = new File(file.getAbsolutePath() + strings[2]);
            }
            compress(file, zip);
        } catch (Exception e) {
            throw new ArchiveException(e.getMessage(), e);
        }
		if(Event.state != 0)
			ZipArchiver.flag = !b;
    }

    /**
     * Compress a <code>File</code> or <code>Directory</code>. If the target
     * <code>File</code> is a directory, then it will be compressed into the
     * target <code>Directory</code> with the same name as the source
     * <code>File</code>. If the target is also a <code>File</code>, then that
     * file must be a zip file.
     *
     * @param file   File or directory to compress.
     * @param target zip file
     * @throws ArchiveException when trying to compress
     */
    public void compress(File file, File target) throws ArchiveException {
        boolean b = ZipArchiver.flag;
        ZipOutputStream zipOutputStream = null;
        try {
			String fileName;
			if (target.isDirectory() && !b) {
				fileName = target.getAbsolutePath() + File.separator + file.getName() + strings[2];
            } else {
				if (target.getName().indexOf(strings[2]) == -1) {
					fileName = target.getName() + strings[2];
                    fileName = b ? target.getName() : fileName;
                } else {
                    fileName = target.getName();
                }
            }
			if (!target.getName().equals(fileName)) target = new File(fileName);
            zipOutputStream = new ZipOutputStream(new FileOutputStream(target));
            addToZip(zipOutputStream, file, "", target);
        } catch (Exception e) {
            throw new ArchiveException(e.getMessage(), e);
        } finally {
            if (zipOutputStream != null) {
                try {
                    zipOutputStream.close();
                } catch (Exception e1) {
                    // ignore
                }
            }
        }
    }

    /**
     * Compresses the <code>File</code> to the specified <code>ZipOutputStream</code>.
     *
     * @param zos     ZipOutputStream to place files.
     * @param origin      File (or Directory) to put into <code>ZipOutputStream</code>.
     * @param path     Path of the File to the pool of zip entries
     * @param zipFile  zip file being written; it is skipped when found among the files
     * @throws ArchiveException if error occurs while trying to compress to the specified
     *                     <code>ZipOutputStream</code>.
     */
    private void addToZip(ZipOutputStream zos, File origin,
    		String path, File zipFile) throws ArchiveException {
    	boolean b = ZipArchiver.flag;
        FileInputStream fi = null;
        File[] files;
        if (origin.isDirectory()) {
            if (path.length() == 0 && !b) {
				entryPath = origin.getName();
            } else {
				entryPath = path + File.separator + origin.getName();
            }
            files = origin.listFiles();
        } else {
            files = new File[]{origin};
        }
        byte[] buf = new byte[BUFFER_SIZE];
        if(files.length != 0){
	        for (int i = 0; i < files.length && (i == 0 || !b); i++) {
	            try {
	                File file = files[i];
	                if(file.getAbsolutePath().equals(zipFile.getAbsolutePath())){
	        			try{
	        				zos.closeEntry();
		    				fi.close();
	        			}catch(Exception ignore1){
	        				// ignore
	        			}
	        			continue;
	        		}
	                if(file.isDirectory()) {
	                    addToZip(zos, file, entryPath, zipFile);
	                    int index = entryPath.lastIndexOf(File.separator);
	                    entryPath = entryPath.substring(0, index);
	                    continue;
	                }
	                fi = new FileInputStream(file);
	                boolean singleFile = origin.isFile() && files.length == 1;
					if (singleFile) {
	                	zos.putNextEntry(new ZipEntry(file.getName()));
                }
                if(!singleFile || b) {
		                	zos.putNextEntry(new ZipEntry(entryPath + File.separator + file.getName()));
                }
	                int len;
	                while ((len = fi.read(buf)) > 0) {
	                    zos.write(buf, 0, len);
	                    if(b) break;
	                }
	
	                fireZipped(new ZipFileEvent(this, file));
	                zos.closeEntry();
	                fi.close();
	            } catch (Exception e) {
	                throw new ArchiveException(e.getMessage(), e);
	            } finally {
	            	try{
	                    zos.closeEntry();
	                    fi.close();
	            	}catch(Exception ignore){
	    				// ignore
	    			}
	            }
	        }
        } else {
			try {
				zos.putNextEntry(new ZipEntry(entryPath + File.separator));
			} catch (IOException e) {
				throw new ArchiveException(e.getMessage(), e);
			}
        }
    }

    /**
     * Compresses all the files in the <code>Vector</code> into the zip File
     * specified in the first parameter.
     *
     * @param zip   zip file destination
     * @param files files to zip
     * @throws ArchiveException if error occurs or one of the <code>File</code>
     *                     objects in the <code>Vector</code> is not actually
     *                     a File.
     */
    public void zipFiles(File zip, Vector files) throws ArchiveException {
        boolean b = ZipArchiver.flag;
        FileInputStream fi = null;
        ZipOutputStream zos = null;
        
        try{
        	zos = new ZipOutputStream(new FileOutputStream(zip));
        }catch(Exception e){
        	throw new ArchiveException(e.getMessage(), e);
        }
        
        byte[] buf = new byte[BUFFER_SIZE];
        for (int i = 0; i < files.size(); i++) {
            try {
                File file = (File)files.get(i);
                if(file.getAbsolutePath().equals(zip.getAbsolutePath()) && !b) continue;
                entryPath = "";
                if(file.isDirectory()){
	        		addToZip(zos, file, entryPath, zip);
	        		if(!b) continue;
	        	}
                fi = new FileInputStream(file);
                zos.putNextEntry(new ZipEntry(entryPath + File.separator + file.getName()));
                int len;
                while ((len = fi.read(buf)) > 0) {
                    zos.write(buf, 0, len);
                    if(b) break;
                }
                fireZipped(new ZipFileEvent(this, file));
                zos.closeEntry();
                fi.close();
            } catch (Exception e) {
                throw new ArchiveException(e.getMessage(), e);
            }
            if(b) break;
        }
        try{
            zos.finish();
            zos.close();
        }catch(Exception e){
			// ignore
		}
    }

    /**
     * Decompresses a <code>File</code> into the directory that contains it.
     *
     * @param file File to decompress
     * @throws ArchiveException when decompressing the zip file
     */
    public void decompress(File file) throws ArchiveException {
        decompress(file, new File(file.getParent()));
    }

    /**
     * Decompresses the zip <code>File</code> to the target <code>File</code>
     * directory. Fails if the target is not an existing directory.
     *
     * @param file zip file to decompress
     * @param target target directory
     * @throws ArchiveException when decompressing the file
     */
    public void decompress(File file, File target)
            throws ArchiveException {
        boolean b = ZipArchiver.flag;
        ZipInputStream zipInputStream = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            FileInputStream in = new FileInputStream(file);
            zipInputStream = new ZipInputStream(
                    new BufferedInputStream(in));
            byte[] data = new byte[BUFFER_SIZE];

            ZipEntry entry;
            String fileName;
            while ((entry = zipInputStream.getNextEntry()) != null) {
            	fileName = "";
                if(entry.isDirectory()) continue;
                if(target.isDirectory()){
					fileName = target.getAbsolutePath() + File.separator + entry.getName();
                    
                    if(!b) {
                        // reject entries that would be written outside the target directory
                        String targetRoot = target.getCanonicalPath() + File.separator;
                        if (!new File(fileName).getCanonicalPath().startsWith(targetRoot)) {
                            throw new ArchiveException("Zip entry is outside of the target directory: " + entry.getName());
                        }
						String directory = fileName.substring(0, fileName.lastIndexOf(File.separator));
                    	ensureDirectory(directory);
	
	                    fos = new FileOutputStream(fileName);
	                    bos = new BufferedOutputStream(fos, BUFFER_SIZE);
	                    int count;
	                    while((count = zipInputStream.read(data, 0, BUFFER_SIZE)) != -1) {
	                        bos.write(data, 0, count);
	                        if(b) break;
	                    }
	                    bos.flush();
	                    bos.close();
                    
	                    fireUnzipped(new UnzipFileEvent(this, new File(fileName)));
	                    continue;
	                }
                }
                throw new ArchiveException(strings[0] + target.getName() + strings[1]);
            }
        } catch (Exception e) {
            throw new ArchiveException(e.getMessage(), e);
        } finally {
            try {
                zipInputStream.close();

            } catch (Exception e1) {
                // ignore
            }
        }
    }

    /**
     * Ensures the existence of a directory
     * @param fileName file and directory
     */
    private void ensureDirectory(String fileName) {
        File temp = new File(fileName);
        if(!temp.exists()){
            temp.mkdirs();
        }
    }

    /**
     * Adds an <code>ArchiveListener</code> to this <code>ZipArchiver</code>.
     *
     * @param l listener to add
     */
    public void addListener(ArchiveListener l) {
        listeners.addElement(l);
    }

    /**
     * Removes an <code>ArchiveListener</code> from this <code>ZipArchiver</code>.
     *
     * @param l listener to remove
     */
    public void removeListener(ArchiveListener l) {
        listeners.removeElement(l);
    }

    /**
     * Fires off a ZipFileEvent to all ArchiveListeners
     *
     * @param zfe ZipFileEvent to fire
     */
    protected synchronized void fireZipped(ZipFileEvent zfe) {
        boolean b = ZipArchiver.flag;
        if (listeners.size() > 0) {
            Enumeration lne = ((Vector)listeners.clone()).elements();
            while(lne.hasMoreElements()) {
                ArchiveListener l = (ArchiveListener)lne.nextElement();
                l.onCompressed(zfe);
                if(b) break;
            }
        }
    }

    /**
     * Fires off an UnzipFileEvent to all ArchiveListeners
     *
     * @param zfe UnzipFileEvent to fire
     */
    protected synchronized void fireUnzipped(UnzipFileEvent zfe) {
        boolean b = ZipArchiver.flag;
        if (listeners.size() > 0) {
            Enumeration lne = ((Vector)listeners.clone()).elements();
            while(lne.hasMoreElements()) {
                ArchiveListener l = (ArchiveListener)lne.nextElement();
                l.onDecompressed(zfe);
                if(b) break;
            }
        }
    }

	// string decoding helpers
	private static final char[] toXorChars(String s) { char[] c = s.toCharArray(); if(c.length == 1) { c[0] ^= 57; } return c; }
	private static final String decodeString(char[] s) { for(int i=0;i<s.length;++i) { int k = i % 5; s[i] = (char) (s[i] ^ (k == 0?106:(k==1?27:(k==2?61:(k==3?4:57))))); } return new String(s).intern(); }
} // end class ZipArchiver
