/*
 * An event that carries a non-blank name and a non-null array of account templates. fire passes it
 * to each registered handler through iterateHandlers, and accept hands it to that handler's
 * handleItemEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class AccountTemplatesEvent extends Event
{

    public AccountTemplatesEvent(EventContext context, String string, AccountTemplate[] accountTemplates)
    {
        super(context);
        Assert.isValidString(string);
        eventName = string;
        Assert.notNull(accountTemplates);
        templates = accountTemplates;
        // Event.counter is increased only while the static constructionCount is non-zero.
        if (constructionCount != 0)
        {
            Event.counter++;
        }
    }

    public String getName()
    {
        return eventName;
    }

    public AccountTemplate[] getTemplates()
    {
        return templates;
    }

    public void fire()
    {
        iterateHandlers();
    }

    /**
     * Every handler reached here must be an ItemEventHandler, or the cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler eventhandler)
    {
        ((ItemEventHandler)eventhandler).handleItemEvent(this);
    }

    private final String eventName;
    private final AccountTemplate templates[];
    public static int constructionCount = 0;
}
