/*
 * Serves as the base for long GUI tasks that wrap a ManagerTask. execute runs the task and copies
 * its recorded error into the inherited error field. onDone then fires a localized completion
 * status only when that field is null. Both constructors reject a null context or task, and the
 * three-argument one always passes true for the modal dialog flag.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.ManagerTask;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StatusEvent;
import com.elrorio.util.gui.tools.LongTask;
import com.elrorio.util.resources.StringResource;

public abstract class LongTaskBase extends LongTask
{
    private static final String completionMessage;
    public static int runCount;
    static
    {
       completionMessage = xorDecode(toXorChars(""));
    }

    protected final EventContext context;
    protected final ManagerTask task;

    protected LongTaskBase(EventContext contextA, String titleA, boolean displayModalDialogA, ManagerTask taskA)
    {
        super(titleA, displayModalDialogA);

        {
            Assert.notNull(contextA);
            context = contextA;
        }

        {
            Assert.notNull(taskA);
            task = taskA;
        }
    }


    protected LongTaskBase(EventContext contextA, String titleA, ManagerTask taskA)
    {
        super(titleA, true);

        {
            Assert.notNull(contextA);
            context = contextA;
        }

        {
            Assert.notNull(taskA);
            task = taskA;
        }
    }


    public void cancel()
    {
        super.cancel();
    }

    //
    // LongTask
    //


    protected void execute() throws Exception
    {
        task.run();
        // Stores the task's recorded error so that onDone can tell success from failure; if run
        // throws, this line is skipped.
        error = task.getError();
    }


    protected void onDone()
    {
        // The superclass step runs first, and the status message follows only when no error was
        // recorded.
        super.onDone();

        if (error == null)
            new StatusEvent(context, new StringResource(context, completionMessage).toString()).fire();
    }

    //
    // Implementation
    //


    protected EventContext getContext()
    {
        // Reads the context from the task, not from the context field.
        return task.getContext();
    }

    private static char[] toXorChars(String value)
    {
        char[] chars = value.toCharArray();

        if (chars.length == 1)
        chars[0] = (char) (38 ^ chars[0]);

        return chars;
    }

    private static String xorDecode(char[] chars)
    {
        for (int i = 0, length = chars.length; i < length; i++)
        chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 116 : i % 5 == 1 ? 118 : i % 5 == 2 ? 10 : i % 5 == 3 ? 123 : 38));

        return new String(chars).intern();
    }
}
