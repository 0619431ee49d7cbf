package com.elrorio.inet;

public class RequestHandler3 extends AbstractCodecHandler implements DataEventHandler2{

    static /*synthetic*/ Class cachedClass;
    private static final String className = decodeString(decodeChars(""));
    
    private static final BodyCodec[] handlers = {
        new CompoundCodec(),
        new LongBytesMessageCodec(),
        new LongIntMessageCodec(),
    };
    
    public void handle(ContextEvent2 ctxEvent) {
        SessionContext sc = ctxEvent.getClient();
        sc.bind(cachedClass == null ? (cachedClass = classForName(className)) : cachedClass, this);
        registerAll(sc, handlers);
    }
    
    /**
     * Reads the requested range from the stream resolved for the event's data
     * and replies with the bytes read, with an OK status when nothing was read,
     * or with an error status when anything fails.
     */
    public void onData(DataChunkEvent m) {
    	final SessionContext ctx = m.getClient();
        try {
            final byte[] data = ((VirtualFileStream)new ResponseEvent3(ctx, m.getData()).fire().getResponse()).read(m.getOffset(), m.getLength());
            if (data != null) sendDataResponse(ctx, m.getTimestamp(), data);
            else sendOkResponse(ctx, m.getTimestamp());
        }
        catch (Throwable t) {
            sendErrorResponse(ctx, m.getTimestamp());
        } finally {
        	m.setHandled();
        }
    }

    protected void sendDataResponse(SessionContext sc, long msgId, byte[] data) {
        new ByteArrayEvent(sc, msgId, data).send();
    }
    
    protected void sendOkResponse(SessionContext sc, long msgId) {
        new IndexedLongCommand(sc, msgId, 1).send();
    }
    
    /**
     * Sends an error status in reply to the given request id.
     */
    protected void sendErrorResponse(SessionContext sc, long msgId) {
        new IndexedLongCommand(sc, msgId, 4).send();
    }

    static Class classForName(String s) {
       try {
           return Class.forName(s);
       } catch (ClassNotFoundException x) {
           throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(x);
       }
    }

    private static char[] decodeChars(String encoded) {
        char[] value = encoded.toCharArray();
        if (value.length == 1) value[0] = (char)(value[0]^5);
        return value;
    }

    private static String decodeString(char[] data) {
        char[] xor = data;
        for (int i = 0, iMax = data.length; i < iMax; i++) {
            char key = 0;
            switch (i%5) {
                case 0: key = 'P'; break;
                case 1: key = '\f'; break;
                case 2: key = '\u001C'; break;
                case 3: key = 'N'; break;
                default: key = '\u0005';
            }
            xor[i] = (char)(data[i]^key);
        }
        return new String(xor).intern();
    }
}
