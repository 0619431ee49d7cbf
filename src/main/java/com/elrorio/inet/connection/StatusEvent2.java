package com.elrorio.inet.connection;

import java.util.EventObject;

/**
 * A status event carrying a name and a count.
 *
 */
public class StatusEvent2 extends EventObject {

    private String name;
    private int count;

    /**
     * Constructs a new status event.
     *
     * @param  source
     *           the object that issued the event.
     * @param  name
     *           the name carried by the event.
     * @param  count
     *           the count carried by the event.
     */
    public StatusEvent2(Object source, String name, int count) {
        super(source);
        this.name = name;
        this.count = count;
    }

    /**
     * Fetches the name carried by the event.
     *
     * @return the name.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the count carried by the event.
     *
     * @return the count.
     */
    public int getCount() {
        return count;
    }

    /**
     * Provides a string representation of this event.
     *
     * @return the string representation.
     */
    public String toString() {
        return parts[1] + name + parts[0] + count;
    }

    private static final String parts[] = {
      decodeString( decodeChars( "" ) ),
      decodeString( decodeChars( "" ) ),
    };

    private static char[] decodeChars( String source ) {
        char rv[] = source.toCharArray();
        if( rv.length == 1 )
            rv[ 0 ] ^= 99;
        return rv;
      }
        
      private static String decodeString( char[] source ) {
        for( int i = 0, len = source.length; i < len; i++ ) {
          switch( i % 5 ) {
            case 0 : source[ i ] ^= 20; break;
            case 1 : source[ i ] ^= 60; break;
            case 2 : source[ i ] ^= 19; break;
            case 3 : source[ i ] ^= 98; break;
            default : source[ i ] ^= 99; break;
          }
        }
        return ( new String( source ) ).intern();
      }    
}
