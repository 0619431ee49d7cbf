/*
 * Repeatedly asks a Connector for the next connection and hands each one to the subclass's
 * onConnection until the task is canceled. Any Throwable from opening or handling goes to onError,
 * and the loop then continues. cancel sets the base flag before closing the connector, so a
 * failure caused by that close is seen after cancel and is not logged.
 */
package com.elrorio.inet.util.connection;

import com.elrorio.util.Assert;
import com.elrorio.util.task.AbstractTask;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class ConnectionTask extends AbstractTask
{

    public ConnectionTask(Connector connector)
    {
        Assert.notNull(connector);
        this.connector = connector;
        // The logger name is taken from the stored messages.
        logger = Logger.getLogger(messages[1]);
    }

    public Connector getConnector()
    {
        return connector;
    }

    public void cancel()
    {
        super.cancel();
        connector.close();
    }

    protected void execute()
        throws Exception
    {
        // The canceled flag from AbstractTask is checked before each open, so a cancel takes
        // effect at the next iteration.
        while(canceled.isFalse())
        {
            try
            {
                // onConnection runs on this thread, and the next connection is not opened until it
                // returns; the loop never closes the connection itself.
                onConnection(connector.openConnection());
            }
            catch(Throwable throwable)
            {
                // Catching Throwable keeps the loop running after any failure, including one
                // thrown by onConnection.
                onError(throwable);
            }
        }
    }

    protected void onError(Throwable throwable)
    {
        // Once canceled, errors are dropped without logging.
        if(canceled.isFalse())
            logger.log(Level.WARNING, messages[0], throwable);
    }

    protected abstract void onConnection(Connection connection);

    protected void onDone()
    {
        super.onDone();
        connector.close();
    }

    private Connector connector;
    private Logger logger;
    private static final String messages[];

    private static char[] toChars(String str)
    {
        char value[] = str.toCharArray();
        if(value.length == 1)
            value[0] ^= '#';
        return value;
    }

    private static String decode(char variable[])
    {
        int max_chars = variable.length;
        for(int pos = 0; pos < max_chars; pos++)
        {
            byte k1;
            switch(pos % 5)
            {
            case 0: // '\0'
                k1 = 95;
                break;

            case 1: // '\001'
                k1 = 6;
                break;

            case 2: // '\002'
                k1 = 53;
                break;

            case 3: // '\003'
                k1 = 56;
                break;

            default:
                k1 = 35;
                break;
            }
            variable[pos] ^= k1;
        }

        return (new String(variable)).intern();
    }

    static
    {
        messages = (new String[] {
            decode(toChars("")), decode(toChars(""))
        });
    }
}
