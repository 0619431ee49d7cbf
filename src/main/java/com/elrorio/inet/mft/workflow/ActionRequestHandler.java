/*
 * Builds and configures action objects for ActionEvent2 events. The constructor binds the handler
 * to an EventContext. handleAction creates the action class named by the event's ActionContext and
 * fills each listed parameter by dispatching a WorkflowEvent through that same context, passing
 * the result to a one-argument method on the action. It then attaches the action to the event. Any
 * failure along the way ends in one logged warning.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.MethodFinder;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ActionRequestHandler
implements ActionEventHandler {

    private final EventContext eventContext;
    private final Logger logger;
    static Class boundEventClass;
    /**
     * Built once at class load; entries serve as log and exception messages, the method-name
     * prefix, the logger name and the bound event class name.
     */
    private static final String[] strings = {
            decodeString(xorKeyChars("")),
            decodeString(xorKeyChars("")),
            decodeString(xorKeyChars("")),
            decodeString(xorKeyChars("")),
            decodeString(xorKeyChars("")),
            decodeString(xorKeyChars(""))
    };

    public ActionRequestHandler(EventContext context) {
        Assert.notNull(context);
        eventContext = context;
        logger = Logger.getLogger(strings[3]);
        // The event class is looked up on first construction and cached in the static field for
        // later instances.
        context.bind(boundEventClass == null ? (boundEventClass = loadClass(strings[4])) : boundEventClass, this);
    }

    public void handleAction(ActionEvent2 actionEvent) {
        boolean stop = AbstractTrigger.breakFlag;
        ActionContext actionContext = actionEvent.getActionContext();
        Class type = actionContext.getActionClass();
        try {
            // Requires an accessible no-argument constructor; a failure skips all remaining steps.
            AbstractAction action = (AbstractAction)type.newInstance();
            Iterator iterator = Arrays.asList(actionContext.getParameters()).iterator();
            do {
                if (!iterator.hasNext()) break;
                String parameter = (String)iterator.next();
                MethodFinder finder = new MethodFinder();
                finder.setObjectClass(type);
                // The target method name is strings[2] followed by the parameter name.
                finder.setNamePattern(strings[2] + parameter);
                Method method = findSingleMethod(finder);
                Class[] classes = method.getParameterTypes();
                // A matched method with zero or several arguments aborts the whole action.
                if (classes.length != 1) {
                    throw new Exception(strings[1]);
                }
                // The value is produced by dispatching a request typed by the method's single
                // argument class through the shared context.
                WorkflowEvent request = new WorkflowEvent(eventContext, classes[0], actionContext.getParameter(parameter), actionEvent.getContext2());
                method.invoke(action, new Object[]{request.dispatch().getResult()});
            } while (!stop);
            // Reached only when every parameter was set; an empty parameter list sets none and
            // still attaches the action.
            action.setDomain(actionEvent.getTarget());
            actionEvent.setAction(action);
        }
        catch (Exception e) {
            // The exception is logged, not rethrown, so setAction is never called for a failed
            // event.
            logger.log(Level.WARNING, strings[0], e);
        }
    }

    /**
     * Zero or several matches both throw, which handleAction turns into a warning.
     */
    private Method findSingleMethod(MethodFinder finder) throws Exception {
        Method[] methods = finder.execute();
        if (methods.length != 1) {
            throw new Exception(strings[5]);
        }
        return methods[0];
    }

    /**
     * Converts the checked ClassNotFoundException into an unchecked NoClassDefFoundError with the
     * original as cause, so it fits inside field initializers and expressions.
     */
    static Class loadClass(String class_name) {
        try {
            return Class.forName(class_name);
        }
        catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Each char is XORed in place with a mask picked by index modulo 5; for example, index 7 gives
     * 7 % 5 = 2 and mask 36. The result is interned.
     */
    private static String decodeString(char[] chars) {
        int length;
        int mask;
        for (int i = 0; i < (length = chars.length); ++i) {
            switch (i % 5) {
                case 0: {
                    mask = 117;
                    break;
                }
                case 1: {
                    mask = 102;
                    break;
                }
                case 2: {
                    mask = 36;
                    break;
                }
                case 3: {
                    mask = 44;
                    break;
                }
                default: {
                    mask = 59;
                }
            }
            chars[i] = (char)(chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Only a one-char input is changed, XORed with 0x3B before decodeString runs.
     */
    private static char[] xorKeyChars(String keyString) {
        char[] chars = keyString.toCharArray();
        if (chars.length == 1) {
            int n = 0;
            chars[n] = (char)(chars[n] ^ 0x3B);
        }
        return chars;
    }
}
