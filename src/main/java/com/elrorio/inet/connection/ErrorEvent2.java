package com.elrorio.inet.connection;

import java.util.EventObject;

/**
 * An error event carrying a name and an error code.
 */
public class ErrorEvent2 extends EventObject {

    private String name;
    private int code;

    /**
     * Constructs a new error event.
     *
     * @param  source
     *           the object that delivered the error.
     * @param  name
     *           the name carried by the event.
     * @param  error
     *           the <code>int</code> representation of the error.
     */
    public ErrorEvent2(Object source, String name, int error) {
        super(source);
        this.name = name;
        this.code = error;
    }

    /**
     * Returns the name carried by the event.
     *
     * @return the name.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the error's <code>int</code> representation.
     *
     * @return the error representation.
     */
    public int getCode() {
        return code;
    }

    /**
     * Provides a string representation of this event.
     *
     * @return the string representation.
     */
    public String toString() {
        return parts[0] + name + parts[1] + code;
    }

    private static final String parts[] = {
      decodeString( decodeChars( "" ) ),
      decodeString( decodeChars( "" ) ),
    };

    private static char[] decodeChars( String source ) {
        char rv[] = source.toCharArray();
        if( rv.length == 1 )
            rv[ 0 ] ^= 43;
        return rv;
      }
        
      private static String decodeString( char[] source ) {
        for( int i = 0, len = source.length; i < len; i++ ) {
          switch( i % 5 ) {
            case 0 : source[ i ] ^= 112; break;
            case 1 : source[ i ] ^= 72; break;
            case 2 : source[ i ] ^= 2; break;
            case 3 : source[ i ] ^= 123; break;
            default : source[ i ] ^= 43; break;
          }
        }
        return ( new String( source ) ).intern();
      }    
}
