/*
 * Resolves placeholder tokens in a workflow event's name against the event's variable context,
 * then hands the substituted text to a subclass, which parses it into a typed result. The
 * constructor binds the instance to its event context under a class that is resolved by name.
 * onTriggerEvent first filters events through acceptsType. It then collects the distinct pattern
 * matches with findMatches, replaces each one with the value from resolveVariable, and stores the
 * output of parseValue as the event result. Subclasses supply only acceptsType and parseValue. The
 * match pattern, the logger name and the other string constants are built once in the static
 * initializer.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.workflow.Context;
import com.elrorio.util.workflow.Variable;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AbstractVariableSubstitutor
    implements WorkflowEventHandler
{

    protected static final String variablePattern;
    protected final EventContext eventContext;
    protected final Logger logger;

    protected AbstractVariableSubstitutor(EventContext context)
    {
        boolean flag = enabled;
        eventContext = context;
        logger = Logger.getLogger(messages[0]);
        // The bound class is looked up on first use and cached in the static boundType, so later
        // instances skip the reflective lookup.
        eventContext.bind((boundType != null ? boundType : (boundType = classForName(messages[1]))), this);
        if (flag)
            Event.flowCounter++;
    }

    public void onTriggerEvent(WorkflowEvent event)
    {
        boolean flag = enabled;
        // Events whose class the subclass rejects are returned untouched and get no result.
        if (!acceptsType(event.getEventClass()))
            return;
        String value = event.getName();
        try
        {
            // The pattern is compiled again for every event, and the matcher scans the event name.
            Matcher matcher = Pattern.compile(variablePattern).matcher(value);
            String matches[] = findMatches(matcher);
            for (int index = 0; index < matches.length; index++)
            {
                String variableName = matches[index];
                // The variable context comes from the event itself, so the same placeholder can
                // resolve differently from one event to the next.
                Context source = event.getContext3();
                // The match loses one character at each end before lookup, so the delimiters are
                // not part of the variable name; a five-character match such as a bracketed
                // three-letter name resolves its middle three characters.
                String variableValue = (resolveVariable(variableName.substring(1, variableName.length() - 1), source)).replaceAll(messages[4], messages[2]);
                value = value.replaceAll(variableName, variableValue);
                if (flag)
                    break;
            }

            // parseValue receives the text only after every collected placeholder has been
            // replaced.
            event.setResult(parseValue(value));
        }
        catch (Throwable x)
        {
            // Any failure in matching, resolving or parsing is logged at WARNING with its cause,
            // and setResult is not reached, so the event keeps no new result.
            logger.log(Level.WARNING, messages[3], x);
        }
    }

    protected String[] findMatches(Matcher matcher)
    {
        boolean flag = enabled;
        // Matches are kept in order of first occurrence, and duplicates are dropped so each
        // placeholder is resolved only once.
        List matches = new ArrayList();
        while (matcher.find()) 
        {
            String match = matcher.group();
            if (!matches.contains(match))
                matches.add(match);
            if (flag)
                break;
        }
        String result[] = (String[])matches.toArray(new String[matches.size()]);
        if (Event.flowCounter != 0)
            enabled = !flag;
        return result;
    }

    /**
     * A name with no variable in the context comes back as itself, without its delimiters, and a
     * variable holding null yields the empty string. Otherwise the value's toString is returned.
     */
    protected String resolveVariable(String variableName, Context source)
    {
        Variable var = source.getVariable(variableName);
        if (var == null)
        {
            return variableName;
        } else
        {
            Object value = var.getValue();
            String variableValue = value == null ? "" : value.toString();
            return variableValue;
        }
    }

    protected abstract boolean acceptsType(Class type);

    protected abstract Object parseValue(String s);

    static Class classForName(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException x)
        {
            // Turns a missing class into an unchecked NoClassDefFoundError and keeps the original
            // exception as its cause.
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(x);
        }
    }

    static Class boundType;
    public static boolean enabled;
    private static final String messages[];

    private static int keys[] = {
        0x42, 0x1a, 0x1c, 0x39, 0xe
    };

    static 
    {
        String result[] = new String[5];
        variablePattern = decodeChars(prepareChars(""));
        result[0] = decodeChars(prepareChars(""));
        result[1] = decodeChars(prepareChars(""));
        result[2] = decodeChars(prepareChars(""));
        result[3] = decodeChars(prepareChars(""));
        result[4] = decodeChars(prepareChars(""));
        messages = result;
    }

    /**
     * Input that is exactly one character long gets an extra XOR before the keyed decode. Longer
     * input passes through unchanged.
     */
    private static char[] prepareChars(String s)
    {
        char chars[] = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0xe;
        return chars;
    }

    // XOR-decodes an encoded string constant
    private static String decodeChars(char raw[])
    {
        // Each character is XORed with the key at its index modulo 5, cycling through the five
        // keys, and the decoded string is interned.
        for (int index = 0; index < raw.length; index++)
            raw[index] ^= keys[index % 5];

        return (new String(raw)).intern();
    }

}
