/*
 * Routes GET, POST, PUT and DELETE to processRequest, which runs the subclass's doService and
 * handles any failure in one place. ServletException and IOException are rethrown unchanged, and
 * every other Throwable is wrapped in a ServletException. Any failure is logged at INFO level in a
 * finally block before it reaches the container. The dispatch methods are final, so subclasses
 * supply behaviour only through doService.
 */
package com.elrorio.inet.mft.transport.web.servlet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Abstract servlet implementation.
 */
public abstract class AbstractServlet extends HttpServlet {

    /**
     * Index 0 is the message of the wrapping ServletException and index 1 is the log message, both
     * built once when the class loads.
     */
    private static final String[] STRINGS = {decode(toChars("")), decode(toChars(""))};

    protected final Logger logger;

    protected AbstractServlet() {
        this(Logger.getLogger(AbstractServlet.class.getName()));
    }

    protected AbstractServlet(Logger logger) {
        // The logger is passed to Assert.notNull before it is stored, so every later log call
        // relies on it being set.
        Assert.notNull(logger);
        this.logger = logger;
    }


    protected abstract void doService(HttpServletRequest inRequest, HttpServletResponse inResponse) throws Exception;


    protected final void doGet(HttpServletRequest inRequest, HttpServletResponse inResponse) throws ServletException, IOException {
        processRequest(inRequest, inResponse);
    }


    protected final void doPost(HttpServletRequest inRequest, HttpServletResponse inResponse) throws ServletException, IOException {
        processRequest(inRequest, inResponse);
    }

    protected final void doPut(HttpServletRequest inRequest, HttpServletResponse inResponse) throws ServletException, IOException {
        processRequest(inRequest, inResponse);
    }

    protected final void doDelete(HttpServletRequest inRequest, HttpServletResponse inResponse) throws ServletException, IOException {
        processRequest(inRequest, inResponse);
    }


    protected final void processRequest(HttpServletRequest inRequest, HttpServletResponse inResponse) throws IOException, ServletException {
        // Each catch branch records its throwable here, so the finally block logs exactly the
        // exception that is about to leave the method.
        Throwable failure = null;
        try {
            doService(inRequest, inResponse);
        } catch (ServletException e) {
            failure = e;
            throw e;
        } catch (IOException e) {
            failure = e;
            throw e;
        } catch (Throwable e) {
            failure = e;
            // Errors and runtime exceptions also land here, because processRequest may only
            // declare ServletException and IOException.
            throw new ServletException(STRINGS[0], e);
        } finally {
            if (failure != null) {
                logger.log(Level.INFO, STRINGS[1], failure);
            }
        }
    }

    // first step of decoding an obfuscated string constant
    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        // Only a one-character input gets this extra XOR; longer inputs pass through unchanged and
        // go straight to decode.
        if (chars.length == 1) {
            chars[0] ^= 0x79;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats every five characters, so index 5 uses the same key as index 0.
            switch (i % 5) {
                case 0:
                    key = 73;
                    break;
                case 1:
                    key = 113;
                    break;
                case 2:
                    key = 90;
                    break;
                case 3:
                    key = 57;
                    break;
                default:
                    key = 121;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }
}
