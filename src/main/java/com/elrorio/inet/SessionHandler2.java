/*
 * Sets up sessions of one configured type and then carries their messages. On a matching
 * SessionEvent it stores a RequestResolver, the shared codec, two Sequence counters and five class
 * bindings as context options, then dispatches setup events. Outgoing results are written, and
 * incoming messages read, through the stored resolver; any Throwable is logged at INFO and closes
 * the context. One counter numbers replies. The other gives each response source a long id, stored
 * as an option keyed by that id and sent as an 8-byte big-endian body; onEvent(ResponseEvent3)
 * reads the id back to find the source.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.BigEndianBits;
import com.elrorio.util.Sequence;
import com.elrorio.util.event.CommonEventContext;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SessionHandler2 extends CommonEventContext
    implements ResourceEventHandler,
               CloseHandler,
               ListEventHandler,
               ReplyHandler,
               StatusEventHandler4,
               StateChangeListener {

    /**
     * Indexes 0 and 7 are log messages, index 1 is the logger name, and indexes 2 to 6 are class
     * names loaded by bindClasses.
     */
    private static final String[] strings;

    static {
        String[] list = new String[8];

        list[0] = xorDecode(toXorChars(""));
        list[1] = xorDecode(toXorChars(""));
        list[2] = xorDecode(toXorChars(""));
        list[3] = xorDecode(toXorChars(""));
        list[4] = xorDecode(toXorChars(""));
        list[5] = xorDecode(toXorChars(""));
        list[6] = xorDecode(toXorChars(""));
        list[7] = xorDecode(toXorChars(""));
        strings=list;
    }

    /**
     * Keys under which the resolver and the two counters are stored in each session context.
     */
    protected static final String
        COUNTER_OPTION      = xorDecode(toXorChars("")),
        SEQUENCE_OPTION     = xorDecode(toXorChars("")),
        AUTH_OPTION         = xorDecode(toXorChars(""));

    /**
     * One static codec instance, registered on every session that this class sets up.
     */
    private static final SessionSerializer registry = new SessionSerializer();

    protected final Logger logger;
    protected final int sessionType;
    /**
     * Kept per handler rather than per session, and passed whole to each MapParamEvent.
     */
    protected final Map sessions;

    public SessionHandler2(
        int sessionType
    ) {
        this.sessionType = sessionType;
        sessions = new HashMap();
        logger = Logger.getLogger(strings[1]);
    }

    public String getValue(
        String id
    ) {
        return (String)sessions.get(id);
    }

    public void storeValue(
        String id,
        byte[] session
    ) {
        Assert.notNull(id);
        Assert.notNull(session);
        sessions.put(id, session);
    }

    public void removeValue(
        String id
    ) {
        sessions.remove(id);
    }

    public void onEvent(
        SessionEvent e
    ) {
        SessionContext context = e.getSession();
        int sessionType = e.getCode();
        // Only events whose code equals sessionType are set up and marked handled; all others are
        // left for other handlers.
        if( isSessionType(sessionType) ) {
            // The resolver is stored first because the handle methods bound later read it back
            // under AUTH_OPTION.
            initOptions(context);
            registerOption(context, registry);

            // handleReply draws reply numbers from this Sequence, and onStateChange draws response
            // ids from the one built on the next line.
            context.setOption(SEQUENCE_OPTION, new Sequence(1L, Integer.MAX_VALUE));
            context.setOption(COUNTER_OPTION, new Sequence(0L, Long.MAX_VALUE));

            bindClasses(context);

            ContextEvent2 contextEvent = new ContextEvent2(this, context);
            contextEvent.dispatch();

            MapParamEvent sessionEvent = new MapParamEvent(context, this.sessionType, sessions);
            sessionEvent.getChildren();

            // The event is marked handled only after the whole setup above has run without
            // throwing.
            e.setHandled();
        }
    }

    public void handle(
        ResultEvent4 e
    ) {
        SessionContext context = e.getSession();
        try {
            // The resolver comes from initOptions; if the option is missing or has another type,
            // the failure lands in the catch below.
            RequestResolver resolver = (RequestResolver)context.getOption(AUTH_OPTION);
            resolver.writeMessage((TimedMessage)e.getResult());

            RequestEvent requestEvent = new RequestEvent(context, e.getResult());
            requestEvent.dispatch();

            e.setHandled();
        } catch( Throwable t ) {
            // Catching Throwable means errors also end the session here instead of propagating;
            // the event is then left unhandled.
            logger.log(Level.INFO, strings[0], t);


            context.close();
        }
    }

    public void handle(
        ResponseEvent2 e
    ) {
        SessionContext context = e.getSession();
        try {
            RequestResolver resolver = (RequestResolver)context.getOption(AUTH_OPTION);
            TimedMessage message = resolver.readMessage(context);

            TargetEvent outEvent = new TargetEvent(context, message);
            outEvent.dispatch();

            // The response is set only after TargetEvent has been dispatched, so a failure during
            // dispatch leaves it unset.
            e.setResponse(message);
        } catch( Throwable t ) {
            logger.log(Level.INFO, strings[7], t);


            context.close();
        }
    }

    public void handleReply(
        ValueEvent4 e
    ) {
        SessionContext context = e.getSession();
        Sequence sequence = (Sequence)context.getOption(SEQUENCE_OPTION);
        // Each call takes the next value, so every reply in the session gets its own number.
        long sequenceValue = sequence.nextValue();

        e.setValue(sequenceValue);
    }

    public void onEvent(
        ResponseEvent3 e
    ) {
        SessionContext context = e.getSession();
        byte[] body = e.getData();
        // The first 8 bytes hold the id that onStateChange wrote. For example, bytes 00 00 00 00
        // 00 00 00 05 give 5, and the lookup key is Long(5).
        long sequence = BigEndianBits.getLong(body, 0);

        AbstractBoundHandler handler = (AbstractBoundHandler)context.getOption(new Long(sequence));
        // When no source was stored under that id, the response is left unset; this method never
        // removes the entry.
        if( handler != null ) {
            e.setResponse(handler);
        }
    }

    public void onStateChange(
        ResponseEvent4 e
    ) {
        SessionContext context = e.getSession();
        Sequence sequence = (Sequence)context.getOption(COUNTER_OPTION);
        long sequenceValue = sequence.nextValue();
        // Long compares by value, so the new Long built in onEvent(ResponseEvent3) finds this
        // entry. For example, a counter value of 3 is stored under Long(3) and sent as 00 00 00 00
        // 00 00 00 03.
        context.setOption(new Long(sequenceValue), e.getSource());

        byte[] body = new byte[8];
        BigEndianBits.putLong(sequenceValue, body, 0);
        e.setBody(body);
    }

    /**
     * Overridable test used by onEvent(SessionEvent) to decide which events start a session.
     */
    protected boolean isSessionType(
        int sessionCode
    ) {
        return sessionCode == sessionType;
    }

    protected void initOptions(
        SessionContext context
    ) {
        RequestResolver resolver = new RequestResolver();
        context.setOption(AUTH_OPTION, resolver);
    }

    // classes this handler is bound to, loaded lazily by name
    static Class __staff;
    /**
     * Class objects cached after their first load by bindClasses; they are shared by all
     * instances.
     */
    static Class __success;
    static Class __persevere;
    static Class __abandon;
    static Class __recovered;
    protected void bindClasses(
        SessionContext context
    ) {
        // Each class is loaded by name once and then reused from its static field; a name that
        // cannot be loaded raises NoClassDefFoundError from loadClass.
        context.bind(__staff==null?__staff=loadClass(strings[4]):__staff, this);
        context.bind(__success==null?__success=loadClass(strings[5]):__success, this);
        context.bind(__persevere==null?__persevere=loadClass(strings[6]):__persevere, this);
        context.bind(__abandon==null?__abandon=loadClass(strings[3]):__abandon, this);
        context.bind(__recovered==null?__recovered=loadClass(strings[2]):__recovered, this);
    }

    protected void registerOption(
        SessionContext context,
        BodyCodec codec
    ) {
        // The codec is stored under its Integer type id and also under each payload class, so a
        // lookup by either key finds the same codec.
        context.setOption(new Integer(codec.getTypeId()), codec);

        Class[] classes = codec.getPayloadClasses();
        for( int i = 0; i < classes.length; i = i + 1 ) {
            context.setOption(classes[i], codec);
        }
    }

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError with the cause kept, so callers need no
     * throws clause.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch( ClassNotFoundException e ) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toXorChars(String val) {
        
        char[] ori = val.toCharArray();
        if(ori.length==1){
        // A one-char input is XORed with 21; other lengths are left unchanged.
        ori[0] = (char)(ori[0] ^ (char) 21);
        }
        return ori;
    }
    
    // XOR-decodes an obfuscated string literal with a five-char rolling key
    private static String xorDecode(char[] briciolina){
        
        final char [] key = {
            (char) 45,
            (char) 72,
            (char) 57,
            (char) 31,
            (char) 21};
        
        char[] buff = briciolina;
        for(int i=0, l=buff.length;i<l;i++){
            // Char i is XORed with key[i % 5], overwriting the passed array.
            buff[i] = (char)(buff[i] ^ key[i%key.length]);
        }
      
        return new String(buff).intern();
    }

}
