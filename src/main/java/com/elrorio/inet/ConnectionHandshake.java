/*
 * Runs the version identification exchange once a connection is handed to onResponse. The steps
 * run in a fixed order: access check on the remote address and port, apply the timeout, write this
 * side's line, read and parse the peer's line, then process and mark the connector handled. Both
 * version lines are dispatched as events and stored as session options, so later stages can read
 * them from the context. A PermissionException closes the context without logging. Any other
 * Throwable is logged at WARNING and also closes it, and setHandled is reached only when every
 * step succeeds.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.Buffer;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConnectionHandshake extends TimeoutHandlerBase {

    protected final String prefix;
    protected final VersionInfo response;
    protected final Logger logger;
    /**
     * The first four bytes of the peer's line must equal these characters, or readResponse rejects
     * the peer.
     */
    protected static final byte[] identificationPrefix = {'S', 'S', 'H', '-'};
    /** Creates a <code>ConnectionHandshake</code>.
     * @param timeout the timeout applied to the connection during the handshake.
     * @param prefix the text written before the version line.
     * @param response the version information sent to the peer.*/
    public ConnectionHandshake(long timeout, String prefix, VersionInfo response) {
        super(timeout);
        Assert.notNull(prefix);
        this.prefix = prefix;
        Assert.notNull(response);
        this.response = response;
        // The logger name comes from a decoded constant, not from the class name.
        logger = Logger.getLogger(strings[2]);
    }

    public void onResponse(Connector2 connector) {
        SessionContext context = connector.getContext();
        try{
            checkAccess(context);
            // The timeout is set before writing and reading, so it covers the whole exchange.
            context.getConnection().setTimeout(timeout);
            writeResponse(context);
            // This side's line is sent before the peer's line is awaited.
            readResponse(context);
            process(context);
            connector.setHandled();
        }
        catch(PermissionException permissionException){
            context.close();
        }
        catch(Throwable throwable){
            logger.log(Level.WARNING, strings[3], throwable);
            context.close();
        }
    }

    /**
     * The request is built from the context plus the remote address and port. A rejection surfaces
     * as the PermissionException declared here.
     */
    private void checkAccess(SessionContext context) throws PermissionException {
        PermissionCheckRequest 
            accessRequest = new PermissionCheckRequest(context, context.getConnection().getRemoteAddress(), context.getConnection().getRemotePort(), true);
        accessRequest.check();
    }

    private void writeResponse(SessionContext context) throws IOException {
        // Collects the optional prefix text and the version line, so that one write call sends
        // them together.
        Buffer buffer = new Buffer(100);
        writePrefix(buffer);
        // strings[1] serves as the charset name here and in readResponse, so both lines use the
        // same encoding.
        buffer.append(StringTools.encode(response.toString(), strings[1]));
        // A major version of 1 ends the line with LF alone; every other major value ends it with
        // CRLF.
        buffer.append(response.getMajor() == 1 ? LF : CRLF);
        // Only the filled part of the buffer is written, not its whole backing array.
        context.getConnection().getOutputStream().write(buffer.getBuffer(), 0, buffer.getLength());
        (new PayloadEvent2(context, response)).dispatch();
        // Stored under strings[0]; the peer's version goes under strings[4], so the two never
        // overwrite each other.
        context.setOption(strings[0], response);
    }

    private void writePrefix(Buffer buffer) {
        // An empty prefix adds nothing, so the version line is the first thing sent.
        if(prefix.length() == 0)
            return;
        buffer.append(StringTools.encode(prefix, strings[6]));
        // The line end is added only if the prefix lacks one, so the version line always starts on
        // a fresh line.
        if(!buffer.endsWith(LINE_END))
            buffer.append(LINE_END);
    }

    private void readResponse(SessionContext context) throws IOException {
        Buffer buffer = new Buffer(100);
        InputStream inputStream = context.getConnection().getInputStream();
        // Reads exactly as many bytes as the prefix holds (four) before any check, so a bad peer
        // is rejected after four bytes.
        IOTools.read(buffer, identificationPrefix.length, inputStream);
        if(!buffer.startsWith(identificationPrefix)){
            throw new IOException(strings[5]);
        } else{
            // Reads the rest of the line up to LF, and the terminator is stripped next so
            // VersionInfo gets the bare text.
            IOTools.readSequence(inputStream, buffer, LF, true);
            stripLineTerminator(buffer);
            VersionInfo version = new VersionInfo(new String(buffer.getBuffer(), 0, buffer.getLength(), strings[1]));
            (new ResultEvent3(context, version)).dispatch();
            context.setOption(strings[4], version);
            return;
        }
    }

    /**
     * The indexes have fixed roles in the code above: 0 and 4 are option keys, 1 and 6 charset
     * names, 2 the logger name, 3 the log message and 5 the rejection message.
     */
    private static final String strings[] = {
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare(""))
    };

    // String constants are stored XOR-masked and unmasked when the class loads.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3d;
        }
        return chars;
    }

    /**
     * Each char is XORed with one of five keys chosen by its index modulo 5, and the result is
     * interned.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 58; break;
                case 1: key = 76; break;
                case 2: key = 19; break;
                case 3: key = 16; break;
                default: key = 61; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
