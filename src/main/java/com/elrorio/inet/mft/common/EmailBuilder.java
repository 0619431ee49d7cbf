/*
 * Assembles message parts whose host, port, subject and body can be overridden by configuration.
 * Each of these values is looked up by key through an ApplicationXmlStore event on the stored
 * context, and the caller's value is used when no handler supplies a valid one. Sender and
 * recipient are plain fields. Placeholders registered with addReplacement are substituted only
 * when getLabel or getDetail is read, so replacements may be added after setSubject and setBody.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

public class EmailBuilder {
    /**
     * Configuration keys for host and port that buildUri uses, each built once when the class
     * loads.
     */
    private static final String hostKey = decode(toXorChars(""));
    private static final String portKey = decode(toXorChars(""));
    private EventContext context;
    private String sender;
    private String recipient;
    private String subject;
    private String body;
    private Map variables;

    public EmailBuilder(EventContext context) {
        variables = new HashMap();
        Assert.notNull(context);
        this.context = context;
    }

    public URI buildUri(String scheme, String host, int port, String path, String query) throws URISyntaxException {
        String _host = resolveProperty(hostKey, host);
        // A configured port must parse as an int, or parseInt throws NumberFormatException. With
        // no override and port 21, the value goes through as "21" and comes back as 21.
        int _port = Integer.parseInt(resolveProperty(portKey, String.valueOf(port)));
        // User info and fragment are null; this multi-argument URI constructor quotes illegal
        // characters in path and query.
        return new URI(scheme, (String)null, _host, _port, path, query, (String)null);
    }

    public void setSubject(String subjectKey, String subject) {
        this.subject = resolveProperty(subjectKey, subject);
    }

    public void setBody(String bodyKey, String body) {
        this.body = resolveProperty(bodyKey, body);
    }

    public EventContext getContext() {
        return context;
    }

    public String getKey() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getValue() {
        return recipient;
    }

    /**
     * Keeps only the last recipient passed; getValue returns it.
     */
    public void addRecipient(String recipient) {
        this.recipient = recipient;
    }

    /**
     * A null key or value is rejected, and a repeated key replaces the earlier value.
     */
    public void addReplacement(String key, Object value) {
        Assert.notNull(key);
        Assert.notNull(value);
        variables.put(key, value);
    }

    public String getLabel() {
        return applyReplacements(subject);
    }

    public String getDetail() {
        return applyReplacements(body);
    }

    protected String resolveProperty(String name, String value) {
        return (new ApplicationXmlStore(context, name)).fire().getValueOrDefault(value);
    }

    /**
     * Each key is a regular expression for String.replaceAll, so a key with characters such as .
     * matches more than itself. Each value is quoted with Matcher.quoteReplacement, so a $ or \ in
     * it is copied literally: key "%name%" with value "A$1" turns "Hi %name%" into "Hi A$1". An
     * unset subject or body gives null when there are no replacements and NullPointerException
     * when there are some.
     */
    private String applyReplacements(String value) {
        int flag = AbstractDomainEvent.branchFlag;
        for (Map.Entry entry : (Set<Map.Entry>) variables.entrySet()) {
            value = value.replaceAll((String)entry.getKey(), Matcher.quoteReplacement(entry.getValue().toString()));
            if (flag != 0) {
                break;
            }
        }

        return value;
    }

    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 6);
        }

        return chars;
    }

    // Decodes an entry of the XOR-obfuscated string table
    private static String decode(char[] s) {
        // Works in place on the array, XORing each character with one of five keys chosen by index
        // modulo 5, then interns the result.
        char[] chars = s;
        int length = s.length;

        for(int index = 0; length > index; ++index) {
            char current = chars[index];
            byte key;
            switch(index % 5) {
                case 0:
                    key = 65;
                    break;
                case 1:
                    key = 110;
                    break;
                case 2:
                    key = 9;
                    break;
                case 3:
                    key = 31;
                    break;
                default:
                    key = 6;
            }

            chars[index] = (char)(current ^ key);
        }

        return (new String(chars)).intern();
    }
}
