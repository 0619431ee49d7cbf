package com.elrorio.inet.connection;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Encodes and decodes messages using per-type message codecs.
 *
 */
public final class MessageCodec {

    private static final int TERMINATOR = 0;

    /**
     * Message codecs indexed by type code
     */
    private Map handlersById;

    /**
     * Message Codecs indexed by the message class they encode/decode
     */
    private Map handlersByClass;

    /**
     * Constructs a new <code>MessageCodec</code> using the specified
     * message type codecs.
     * 
     * @param  handlers
     *           the typed message codecs.
     */
    public MessageCodec(MessageCodec2[] handlers) {
        super();
        Assert.notNull(handlers);

        handlersById = new HashMap();
        handlersByClass = new HashMap();

        for (int i = 0; i < handlers.length; i++) {
            MessageCodec2 handler = handlers[i];
            handlersById.put(new Integer(handler.getTypeCode()), handler);
            handlersByClass.put(handler.getMessageClass(), handler);
        }
    }
    
    public MessageCodec2[] getHandlers() {
        Collection collection = handlersById.values();
        return (MessageCodec2[])collection.toArray(new MessageCodec2[collection.size()]);
    }
    
    /**
     * Encodes an array of messages and signals the end of the array.
     * 
     * @param  msgs
     *           the messages to encode.
     * @return the encoded messages.
     */
    public byte[] encode(final Message[] msgs) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            for (int i = 0; i < msgs.length; i++) {
                Message m = msgs[i];
                MessageCodec2 handler = (MessageCodec2)handlersByClass.get(m.getClass());
                Assert.isTrue(handler != null, assertionMessage);
                handler.writeMessage(m, out);
            }
            out.write(TERMINATOR);
            return out.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }
    
    /**
     * Decodes an array of messages.
     * 
     * @param  buf
     *           the buffer to decode.
     * @return the decoded messages.
     */
    public Message[] decode(final byte buf[]) {
        ByteArrayInputStream in = new ByteArrayInputStream(buf);
        List holder = new ArrayList();
        try {
            int code;
            while ((code = in.read()) != -1) {
                if (code == TERMINATOR) {
                    break;
                }
                MessageCodec2 handler = (MessageCodec2)handlersById.get(new Integer(code));
                Assert.isTrue(handler != null, assertionMessage);
                holder.add(handler.readMessage(in));
            }
            return (Message[])holder.toArray(new Message[holder.size()]);
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    private static final String assertionMessage =
          decodeString(decodeChars(""));

    private static char[] decodeChars( String source ) {
        char rv[] = source.toCharArray();
        if( rv.length == 1 )
            rv[ 0 ] ^= 47;
        return rv;
      }
        
      private static String decodeString( char[] source ) {
        for( int i = 0, len = source.length; i < len; i++ ) {
          switch( i % 5 ) {
            case 0 : source[ i ] ^= 67; break;
            case 1 : source[ i ] ^= 102; break;
            case 2 : source[ i ] ^= 123; break;
            case 3 : source[ i ] ^= 103; break;
            default : source[ i ] ^= 47; break;
          }
        }
        return ( new String( source ) ).intern();
      }    
}
