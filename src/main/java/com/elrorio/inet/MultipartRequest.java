/*
 * Assembles a mail message from a subject, a body and any number of labelled URL or file sources.
 * The setters and addSource only record values. The first toBytes call reads each source into
 * memory, wraps it in a MimeEntity with its content type and label header, and adds these parts to
 * the message. It then adds one multipart entity holding the subject and body parts. Later calls
 * skip that step and only serialize, so changes made after the first toBytes are not picked up.
 */
package com.elrorio.inet;

import com.elrorio.inet.mime.HeaderException;
import com.elrorio.inet.mime.MimeEntity;
import com.elrorio.inet.mime.MimeFile;
import com.elrorio.inet.mime.ParameterizedHeader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.activation.MimetypesFileTypeMap;

/**
 * Represents a multipart request.
 */
public class MultipartRequest extends MailMessage {
    /* list of stream sources */
    private Hashtable sources = new Hashtable();

    /* multi-part subject */
    private String subject = "";

    /* multi-part body */
    private String body = "";

    /* parts are added on the first build only */
    private boolean firstBuild = true;

    /**
     * toBytes picks these entries by index as content types, header names and header values, so
     * reordering them changes what each part gets.
     */
    private static final String[] labels = {
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };
    public MultipartRequest() throws HeaderException {
        super();
    }

    /**
     * Adds new mime part.
     *
     * @param part the mime part.
     * @throws HeaderException on error.
     */
    public void addPart(final MimeFile part) throws HeaderException {
        addPart(part, false);
    }

    /**
     * Sets the subject.
     *
     * @param subject the subject.
     */
    public void setSubject(final String subject) {
        this.subject = subject;
    }

    public void setBody(final String body) {
        this.body = body;
    }

    public void setBodyFromFile(final File file) throws IOException {
        final byte[] body = readFileBytes(file);
        // new String(byte[]) decodes with the platform default charset, so the same file can give
        // different text on machines with different defaults.
        this.body = new String(body);
    }

    public void setSubjectFromFile(final File file) throws IOException {
        final byte[] body = readFileBytes(file);
        subject = new String(body);
    }

    /**
     * Adds new stream source to multi-part request.
     *
     * @param source the source to add.
     * @param label  the src label.
     */
    public void addSource(final URL source, final String label) {
        // Hashtable keys are unique, so a second source under an existing label replaces the
        // first. A null label or source throws NullPointerException.
        sources.put(label, source);
    }

    /**
     * Adds new stream source to multi-part request.
     *
     * @param source   the source to add.
     * @param srclabel the src label.
     */
    public void addSource(final File source, final String srclabel) {
        sources.put(srclabel, source);
    }

    /**
     * @return the request bytes.
     * @throws HeaderException on error.
     */
    public byte[] toBytes() throws HeaderException {
        final int flag = MailMessage.guard;
        // Without this guard, every call would append another copy of all parts to the message.
        if (firstBuild) {
            // create parts and add them to the main structure
            final MimeEntity multipart_entity = new MimeEntity();
            // This entity receives only the subject and body parts; source parts go straight to
            // the message through super.addPart.
            multipart_entity.setContentType(labels[6]);

            try {
                // store subject field
                final MimeEntity subject$ = new MimeEntity();
                subject$.setContentType(labels[1]);
                subject$.addHeader(new ParameterizedHeader(
                        labels[4] , labels[0]) );
                subject$.setText(subject);
                multipart_entity.addPart(subject$);
            } catch(final Exception e) { System.out.println(e); }

            try {
                // store body field
                final MimeEntity body$ = new MimeEntity();
                body$.setContentType(labels[3]);
                body$.addHeader(new ParameterizedHeader(
                        labels[4] , labels[0]) );
                body$.setText(body);
                multipart_entity.addPart(body$);
            } catch(final Exception e) { System.out.println(e); }

            try {
                // sources
                final Enumeration e = sources.keys();
                while (e.hasMoreElements()) {
                    final String label = (String)e.nextElement();
                    InputStream input = null;
                    String ctype = "";
                    final ByteArrayOutputStream out = new ByteArrayOutputStream();
                    int b;

                    // read and store bytes from URL
                    if (sources.get(label) instanceof URL) {
                        final URLConnection u = ((URL)sources.get(label)).openConnection();
                        ctype = u.getContentType();
                        input = u.getInputStream();
                    } else {
                        final File f = (File)sources.get(label);

                        // read and store bytes from File
                        input = new FileInputStream(f);

                        // extract the content type
                        ctype = new MimetypesFileTypeMap().getContentType(f.getName());
                    }

                    while ((b = input.read()) != -1) {
                        out.write(b);
                        if (flag != 0) break;
                    }
                    input.close();
                    final MimeEntity p = new MimeEntity();

                    // URLConnection.getContentType can return null, and then the default in
                    // labels[5] is used.
                    if (ctype == null)
                        ctype = labels[5];

                    // correlate type
                    p.setContentType(ctype);

                    // correlate label
                    p.addHeaderValue(
                            labels[2] ,
                            "" + label + "");

                    p.addHeader(new ParameterizedHeader(labels[4] , labels[0]));

                    // correlate source stream
                    p.setData(out.toByteArray());
                    super.addPart(p);
                    if (flag != 0) break;
                }
            } catch(final Exception e) { e.printStackTrace(); }

            // The multipart entity is added after all source parts.
            super.addPart(multipart_entity);
            // Set even when a section failed, so failed parts are not retried on later calls.
            firstBuild = false;
        }

        // generate the body bytes
        return super.toBytes();
    }

    /**
     * Reads the file byte by byte into an in-memory buffer; the finally block closes the stream
     * whether or not reading succeeds.
     */
    private byte[] readFileBytes(final File file) throws IOException {
        final int flag = MailMessage.guard;
        FileInputStream in = null;
        final byte[] bytes;

        try {
            in = new FileInputStream(file);
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            int b;

            while ((b = in.read()) != -1) {
                out.write(b);
                if (flag != 0) break;
            }
            bytes = out.toByteArray();
        } finally {
            if (in != null) {
                in.close();
            }
        }
        return bytes;
    }
    private static char[] decodeChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1)
            c[0] ^= 125;
        return c;
    }

    private static String decodeString(char[] c) {
        int i = 0, n = c.length;
        while (i < n) {
            // getMask receives i before the post-increment, so character 0 uses mask index 0,
            // character 1 uses index 1, and so on.
            c[i] = (char)(c[i] ^ getMask(i++));
        }
        return new String(c).intern();
    }

    private static int getMask(int i) {
        switch (i % 5) {
        default: return 125;
        case 0: return 32;
        case 1: return 96;
        case 2: return 78;
        case 3: return 5;
        }
    }
}
