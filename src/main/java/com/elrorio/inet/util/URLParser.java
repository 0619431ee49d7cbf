/*
 * Splits a URL string by hand into protocol, authority, host, port, path, file, query and
 * reference, using indexOf and substring. A port missing from the string is taken from the shared
 * protocols map by lowercased protocol, or else left at -1. parse clears every field first, so one
 * instance can be reused for several strings. Any failure inside parse, including a null argument
 * or a non-numeric port, is turned into a MalformedURLException.
 */
package com.elrorio.inet.util;

import java.net.MalformedURLException;
import java.util.Properties;

/**
 * Fields stay null, or -1 for port, when their part is absent from the string; the getters return
 * them as they are.
 */
public class URLParser {

    // entire parsed string
    String whole=null;
    // server host
    String server=null;
    // server port (-1 default)
    int port=-1;
    // path part of the url
    String path=null;
    // filename part of url
    String file=null;
    /**
     * Text before the last authority separator in the host segment; null when there is none.
     */
    String authority=null;
    // protocol from url
    String protocol=null;

    /**
     * Text after the first '?' in the path part, with the fragment already removed.
     */
    String query=null;
    String reference=null;
    // default port map
    public static Properties protocols = new Properties();

    /**
     * Entries 0 and 2 are exception messages, entry 1 is the protocol separator, and entries 3 to
     * 12 are the labels and frame lines printed by debug.
     */
    private static final String[] encodedStrings = {
            unmaskString(toMaskedChars("")),
            unmaskString(toMaskedChars("")),
            unmaskString(toMaskedChars("")),
            unmaskString(toMaskedChars("")),
            unmaskString(toMaskedChars("")),
            unmaskString(toMaskedChars("")),
            unmaskString(toMaskedChars("")),
            unmaskString(toMaskedChars("")),
            unmaskString(toMaskedChars("")),
            unmaskString(toMaskedChars("")),
            unmaskString(toMaskedChars("")),
            unmaskString(toMaskedChars("")),
            unmaskString(toMaskedChars("")),
    };

    static {
        // set up defaults
        protocols.put(unmaskString(toMaskedChars("")), unmaskString(toMaskedChars("")));
        protocols.put(unmaskString(toMaskedChars("")), unmaskString(toMaskedChars("")));
        protocols.put(unmaskString(toMaskedChars("")), unmaskString(toMaskedChars("")));
        protocols.put(unmaskString(toMaskedChars("")), unmaskString(toMaskedChars("")));
    }

    public URLParser(String sURL)
    throws MalformedURLException
    {
        parse(sURL);
    }

    /**
     * Steps run in a fixed order: protocol, host segment, authority, host and port, then fragment,
     * query and path/file. Each step cuts its part off the remaining string.
     */
    public void parse(String sURL)
    throws MalformedURLException
    {
        // Resetting first keeps an earlier parse from leaking values when the same instance is
        // reused.
        whole=null;
        server=null;
        port=-1;
        path=null;
        file=null;
        authority=null;
        protocol=null;
        query=null;
        reference=null;

        // A null sURL throws at the first line inside this try and ends up as a
        // MalformedURLException.
        try
        {
            // make backup first
            whole=new String(sURL);
            String myString=new String(sURL), tmp=null;
            int pos=myString.indexOf(encodedStrings[1]);
            if (pos==-1) {
                throw new MalformedURLException(encodedStrings[0]);
            }
            // get the protocol part
            protocol=myString.substring(0, pos).toLowerCase();
            // move up
            myString=myString.substring(pos+1);
            while(myString.startsWith("")) {
                myString=myString.substring(1);
            }
            boolean doFile=false;
            pos=myString.indexOf("");
            // make a copy
            tmp=new String(myString);
            // The host segment ends where the path separator starts; myString keeps the separator
            // and everything after it as the path part.
            if (pos>0) {
                tmp=myString.substring(0, pos);
                myString=myString.substring(pos);
            } else {
                doFile=true;
            }
            // get authority
            pos=tmp.lastIndexOf("");
            // Only pos>0 counts, so a separator at the very start of the segment is left in the
            // host.
            if (pos>0) {
                authority=tmp.substring(0, pos);
                tmp=tmp.substring(pos+1);
            }
            // get server
            pos=tmp.indexOf(':');
            // The first ':' splits host from port. For "host:8080" this gives server "host" and
            // port 8080, and "host:x" fails in parseInt.
            if (pos>-1) {
                // there is a port
                server=tmp.substring(0, pos);
                port=Integer.parseInt(tmp.substring(pos+1));
            } else {
                // no port
                server=tmp;
                // The key is the lowercased protocol, so only lowercase keys in the map can match.
                // Map values must be numeric strings or parseInt fails.
                Object obj=protocols.get(protocol);
                if (obj!=null) {
                    port=Integer.parseInt((String)obj);
                }
                else {
                    port=-1;
                }
            }
            // no path part
            if (doFile) {
                // With no path part, path is set to empty while file, query and reference stay
                // null.
                path=new String("");
                return;
            }
            // beak remaining into path and filename
            // check for bookmark. should be last
            pos=myString.indexOf('#');
            // The fragment is cut before the query, so in "a?b#c?d" the reference is "c?d" and the
            // query is "b".
            if (pos>-1) {
                reference=myString.substring(pos+1);
                myString=myString.substring(0, pos);
            }
            // check for query. should be after file
            pos=myString.indexOf('?');
            if (pos>-1) {
                query=myString.substring(pos+1);
                myString=myString.substring(0, pos);
            }
            // For "/a/b.txt?x=1#top", the earlier steps leave "/a/b.txt", and lastIndexOf gives 2.
            pos=myString.lastIndexOf('/');
            // A single leading '/' such as "/index.html" gives path "/index.html" and file
            // "index.html". "/" alone leaves file null.
            if (pos==0)
            {
                path=new String(myString);
                tmp=myString.substring(pos+1);
                if (tmp.length()>0) {
                    file=new String(tmp);
                }
            }
            else
            if (pos!=-1)
            {
                // path keeps the full string including the file name. For "/a/b.txt" the path is
                // "/a/b.txt" and the file is "b.txt".
                path=new String(myString);
                tmp=myString.substring(pos+1);
                // check for file part???
                if (tmp.length()>0) {
                    file=new String(tmp);
                }
            }
            else
            {
                // Without any '/', the whole remainder becomes the path and file stays null.
                path=new String(myString);
            }
        }
        catch (Exception e)
        {
            // Every exception from the steps above, such as a NumberFormatException from a port,
            // is reported with the single message in entry 2.
            throw new MalformedURLException(encodedStrings[2]);
        }
    }

    /**
     * Prints each parsed field after its label, between two copies of the frame line in entry 7.
     */
    private static void debug(URLParser url)
    {
        System.out.println(encodedStrings[7]);
        System.out.println(encodedStrings[3]+url.getURLString());
        System.out.println(encodedStrings[11]+url.getProtocol());
        System.out.println(encodedStrings[6]+url.getHost());
        System.out.println(encodedStrings[8]+url.getPort());
        System.out.println(encodedStrings[4]+url.getAuthority());
        System.out.println(encodedStrings[9]+url.getPath());
        System.out.println(encodedStrings[12]+url.getFile());
        System.out.println(encodedStrings[5]+url.getQuery());
        System.out.println(encodedStrings[10]+url.getReference());
        System.out.println(encodedStrings[7]);
    }

    public String getHost()
    {
        return server;
    }


    public int getPort()
    {
        return port;
    }


    public String getPath()
    {
        return path;
    }


    public String getFile()
    {
        return file;
    }


    public String getAuthority()
    {
        return authority;
    }

    public String getProtocol()
    {
        return protocol;
    }

    public String getQuery()
    {
        return query;
    }

    public String getReference()
    {
        return reference;
    }


    public String getURLString()
    {
        return whole;
    }

    /**
     * XORs a one-character input with 110; input of any other length passes through unchanged.
     */
    private static char[] toMaskedChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length==1) {
            chars[0]^=110;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by i%5: 91, 11, 6, 61, 110. For example, i=3 uses
     * key 61.
     */
    private static String unmaskString(char[] chars) {
        for (int i=0, cl=chars.length; cl>i; ++i) {
            chars[i]^=((i%5==0)?91:((i%5==1)?11:((i%5==2)?6:((i%5==3)?61:110))));
        }
        return new String(chars).intern();
    }
}
