/*
 * Exception raised for an Exchange, whose message puts two fixed text pieces around the session's
 * timeout value; the session is kept for getSession but is transient, so it is not serialized with
 * the exception.
 */
package com.elrorio.inet.connection;

public class SessionException extends TransferException {

    private transient Exchange session;

    /**
     * Built once when the class loads; messages[0] goes before the timeout and messages[1] after
     * it.
     */
    private static final String messages[] = {
      decodeString( decodeChars( "" ) ),
      decodeString( decodeChars( "" ) ),
    };

    public SessionException(Exchange session) {
    	// The call to super must come first, so a null session throws a NullPointerException here,
    	// before any field is set.
    	super(messages[0] + session.getTimeout() + messages[1]);
        this.session = session;
    }

    public Exchange getSession() {
        return session;
    }

    private static char[] decodeChars( String source ) {
        char rv[] = source.toCharArray();
        if( rv.length == 1 )
            rv[ 0 ] ^= 75;
        return rv;
      }
        
      private static String decodeString( char[] source ) {
        for( int i = 0, len = source.length; i < len; i++ ) {
          switch( i % 5 ) {
            case 0 : source[ i ] ^= 106; break;
            case 1 : source[ i ] ^= 41; break;
            case 2 : source[ i ] ^= 13; break;
            case 3 : source[ i ] ^= 106; break;
            default : source[ i ] ^= 75; break;
          }
        }
        return ( new String( source ) ).intern();
      }    
}
