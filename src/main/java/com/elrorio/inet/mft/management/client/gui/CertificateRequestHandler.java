/*
 * Handles certificate-signing-request events for the event context. The constructor binds this
 * handler under a class resolved by name, and destroy unbinds it under that same class. For each
 * event, handle builds a PKCS#10 request from the event's subject and key pair, places the Base64
 * form between fixed text pieces, and writes the text to the event's output path. Failures are
 * stored on the event rather than thrown, so the event's own dispatch reports them.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.Destroyable;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.EventContext;

import java.io.File;
import java.security.KeyPair;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.jce.PKCS10CertificationRequest;

class CertificateRequestHandler implements Destroyable, ServiceHandler {

    /**
     * Signature algorithm passed to the PKCS#10 builder when selectHeader finds that the public
     * key's algorithm matches strings[2]; secondHeader is used for any other key algorithm.
     */
    private static final String firstHeader = decodeString(toXorChars(""));

    private static final String secondHeader = decodeString(toXorChars(""));

    private final EventContext context;

    private static final String[] strings = {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
    };

    /**
     * Binding key shared by the constructor and destroy; it is resolved from strings[0] on first
     * use and reused after that, so unbind removes exactly what bind added.
     */
    static Class handlerClass;

    public CertificateRequestHandler(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        context.bind(handlerClass == null ? (handlerClass = loadClass(strings[0])) : handlerClass, this);
    }

    public void handle(CsrRequestEvent event) {
        try {
            String csrString = buildCsr(event.getSubject(), event.getKeyPair());
            IOTools.writeFile(new File(event.getOutputPath()), csrString, strings[1]);
            event.setHandled();
        } catch (Throwable e) {
            event.setError(e);
        }
    }

    public void destroy() {
        context.unbind(handlerClass == null ? (handlerClass = loadClass(strings[0])) : handlerClass, this);
    }

    private String buildCsr(String subject, KeyPair keyPair) throws Exception {
        byte[] request;
        X500Principal subjectName = new X500Principal(subject);
        // The null argument means the request carries no attributes; the private key signs the
        // request and the public key is embedded in it.
        PKCS10CertificationRequest csr = new PKCS10CertificationRequest(selectHeader(keyPair), subjectName, keyPair.getPublic(), null, keyPair.getPrivate());
        request = csr.getEncoded();
        StringBuffer encodedRequest;
        // The text is built in a fixed order: strings[5], then the Base64 body, then strings[4],
        // then strings[3].
        encodedRequest = new StringBuffer(strings[5]);
        encodedRequest.append(Base64Format.formatData(request)).append(strings[4]);
        encodedRequest.append(strings[3]);
        return encodedRequest.toString();
    }

    private String selectHeader(KeyPair keyPair) {
        return keyPair.getPublic().getAlgorithm().equalsIgnoreCase(strings[2]) ? firstHeader : secondHeader;
    }

    /**
     * A missing class becomes a NoClassDefFoundError, and rethrow lets any Throwable leave this
     * method without being declared.
     */
    static Class loadClass(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Only a one-character input is pre-XORed, with 105; empty and longer strings are returned as
     * plain char arrays.
     */
    private static char[] toXorChars(String string) {
        char[] stringChars = string.toCharArray();
        if (stringChars.length == 1) {
            stringChars[0] ^= 105;
        }
        return stringChars;
    }

    /**
     * XORs each char in place with a key chosen by its position modulo 5, so index 7 uses the case
     * 2 key, 126. The result is interned.
     */
    private static String decodeString(char[] chars) {
        for (int index = 0; chars.length > index; index++) {
            switch (index % 5) {
                case 0:
                    chars[index] ^= 47;
                    break;
                case 1:
                    chars[index] ^= 35;
                    break;
                case 2:
                    chars[index] ^= 126;
                    break;
                case 3:
                    chars[index] ^= 25;
                    break;
                default:
                    chars[index] ^= 105;
                    break;
            }
        }
        return new String(chars).intern();
    }

    /**
     * The unchecked generic cast lets a checked Throwable escape undeclared. The method never
     * returns, and its return type only allows callers to write "throw rethrow(...)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
