package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.CloseHandler;
import com.elrorio.inet.HandlerEvent;
import com.elrorio.inet.ListEventHandler;
import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.ResponseEvent2;
import com.elrorio.inet.ResponseEventHandler5;
import com.elrorio.inet.ResultEvent4;
import com.elrorio.inet.Connector2;
import com.elrorio.inet.ServerShutdown;
import com.elrorio.inet.ServiceTask;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.TargetEvent;
import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.inet.mft.management.DomainListRequest;
import com.elrorio.inet.mft.management.StartDomainRequest;
import com.elrorio.inet.mft.management.StartDomainsRequest;
import com.elrorio.inet.mft.management.StatisticsRequest;
import com.elrorio.inet.mft.management.StopDomainRequest;
import com.elrorio.inet.mft.management.StopDomainsRequest;
import com.elrorio.inet.mft.management.client.ConnectEvent;
import com.elrorio.inet.mft.management.client.SessionEvent;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.messages.QuitMsg;
import com.elrorio.inet.util.connection.ConsoleConnection;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.application.ApplicationDestroyedEvent;
import com.elrorio.util.application.ApplicationDestroyedEvent$Handler;
import com.elrorio.util.application.ApplicationStartedEvent;
import com.elrorio.util.application.ApplicationStartedEvent$Handler;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.resources.StringResource;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ConsoleHandler implements ApplicationStartedEvent$Handler, ApplicationDestroyedEvent$Handler, ResponseEventHandler5,
        CloseHandler, ListEventHandler, ConsoleErrorListener, ConsoleEventHandler, CommandEventHandler,
        CommandEventListener, ArgCommandEventHandler, NoArgCommandHandler, ConsoleEventListener,
        ConsoleMessageListener, ConsoleStatusListener, ConsoleResultListener {
    private static final CommandFactory[] commands;
    private final EventContext context;
    private ServiceTask scheduler;
    private final Logger logger;
    private static final String optionKey;
    private static final String[] strings;

    public ConsoleHandler(EventContext consoleContext) {
        Assert.notNull(consoleContext);
        context = consoleContext;
        logger = Logger.getLogger(strings[20]);
        consoleContext.bind(contextEventClass1 == null ? (contextEventClass1 = loadClass(strings[19])) : contextEventClass1, this);
        consoleContext.bind(contextEventClass2 == null ? (contextEventClass2 = loadClass(strings[18])) : contextEventClass2, this);
    }

    public void handle(ApplicationStartedEvent e) {
        SessionContext session = new ConnectionContext(context, new ConsoleConnection(), true);
        registerOptions(session);
        registerCommands(session);
        bindSessionHandlers(session);
        scheduler = new ServiceTask(session);
        Thread thread = new Thread(scheduler);
        thread.setDaemon(false);
        thread.start();
    }

    public void handle(ApplicationDestroyedEvent e) {
        new ServerShutdown(context).dispatch();

        if (scheduler != null) {
            scheduler.cancel();
            scheduler = null;
        }
    }

    public void onResponse(Connector2 startEvent) {
        SessionContext session = startEvent.getSession();

        try {
            new ConnectEvent(context).dispatch();
            new ArgConsoleCommand(session, new StringResource(context, strings[26]).toString()).execute();
            startEvent.setHandled();
        }
        catch (Throwable thr) {
            new ArgConsoleCommand(session, new StringResource(context, strings[25]).toString()).execute();
        }
    }

    public void handle(ResultEvent4 e) {
        SessionContext session = e.getSession();

        try {
            ConsoleCommandReader reader = (ConsoleCommandReader) session.getOption(optionKey);
            reader.printText((ArgConsoleCommand) e.getResult());
            new RequestEvent(session, e.getResult()).dispatch();
            e.setHandled();
        } catch (Throwable thr) {
            logger.log(Level.WARNING, strings[0], thr);
            session.close();
        }
    }

    public void handle(ResponseEvent2 e) {
        SessionContext session = e.getSession();

        try {
            ConsoleCommandReader reader = (ConsoleCommandReader) session.getOption(optionKey);
            HandlerEvent command = reader.readCommand(session);
            new TargetEvent(session, command).dispatch();
            e.setResponse(command);
        } catch (Throwable thr) {
            logger.log(Level.WARNING, strings[27], thr);
            session.close();
        }
    }

    public void handleUnknownCommand(UnknownConsoleCommand consoleCommand) {
        SessionContext session = consoleCommand.getSession();
        new ArgConsoleCommand(session, new StringResource(context, strings[21]).toString()).execute();
        consoleCommand.setHandled();
    }

    public void onMessage(TextMessage textMessage) {
        SessionContext session = textMessage.getSession();
        new ArgConsoleCommand(session, new StringResource(context, strings[1]).toString()).execute();
        textMessage.setHandled();
    }

    public void handleEmptyMessage(EmptyMessage emptyMessage) {
        SessionContext session = emptyMessage.getSession();
        String message;

        DomainListRequest request = new DomainListRequest(context);
        request.run();
        DomainDescriptor[] descriptors = request.getDomains();

        if ((descriptors != null) && (descriptors.length != 0)) {
            StringBuffer buffer = new StringBuffer();

            for (int i = 0; i < descriptors.length; i++) {
                if (i > 0) {
                    buffer.append(strings[34]);
                }

                DomainDescriptor descriptor = descriptors[i];
                buffer.append(descriptor.getName());
            }

            message = new StringResource(context, strings[35]).toString(new Object[]{buffer.toString()});
        }
        else {
            message = new StringResource(context, strings[36]).toString();
        }

        new ArgConsoleCommand(session, message).execute();
        emptyMessage.setHandled();
    }

    public void handleArgumentCommand(ArgumentCommand argCommand) {
        SessionContext session = argCommand.getSession();
        String message;
        StatisticsRequest request = new StatisticsRequest(context, argCommand.getArgument());
        request.run();
        Statistics statistics = request.getStatistics();

        if (statistics != null) {
            Object[] args = new Object[]{(statistics.getStartDate() != null) ? statistics.getStartDate().toString() : "",
                (statistics.getStopDate() != null) ? statistics.getStopDate().toString() : "",
                new Integer(statistics.getCurrentSessions()), new Integer(statistics.getTotalSessions()),
                StringTools.combine(statistics.getUsers(), strings[16]),
                new Long(statistics.getBytesUploaded()),
                new Long(statistics.getFilesUploaded()),
                new Long(statistics.getBytesDownloaded()),
                new Long(statistics.getFilesDownloaded()),
                new Long(statistics.getFilesDeleted())};
            message = new StringResource(context, strings[15]).toString(args);
        }
        else {
            message = new StringResource(context, strings[17]).toString();
        }

        new ArgConsoleCommand(session, message).execute();
        argCommand.setHandled();
    }

    public void handleNoArgCommand(NoArgCommand noArgCommand) {
        SessionContext session = noArgCommand.getSession();
        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < commands.length; i++) {
            if (i > 0) {
                buffer.append(strings[34]);
            }

            CommandFactory factory = commands[i];
            String description = factory.getDescription();
            buffer.append(description);
        }

        String message = new StringResource(context, strings[37]).toString(buffer.toString());
        new ArgConsoleCommand(session, message).execute();
        noArgCommand.setHandled();
    }

    public void handle(NoArgConsoleCommand noArgConsoleCommand) {

        try {
            SessionEvent sessionEvent = new SessionEvent(context);
            SessionContext ctx = sessionEvent.dispatch().getSession();
            QuitMsg msg = QuitMsg.createOutgoing(ctx);
            msg.send();
            ctx.close();
        }
        catch (HandleException ignored) {
            ;
        }

        SessionContext session = noArgConsoleCommand.getSession();
        new ArgConsoleCommand(session, new StringResource(context, strings[22]).toString()).execute();
        session.close();
        noArgConsoleCommand.setHandled();
        System.exit(0);
    }

    public void handle(NoArgConsoleCommandB startDomainsCommand) {
        SessionContext session = startDomainsCommand.getSession();
        StartDomainsRequest request = new StartDomainsRequest(context);
        request.run();
        String message = request.isSuccessful() ? strings[23] : strings[24];
        new ArgConsoleCommand(session, new StringResource(context, message).toString()).execute();
        startDomainsCommand.setHandled();
    }

    public void handle(NoArgConsoleCommandC stopDomainsCommand) {
        SessionContext session = stopDomainsCommand.getSession();
        StopDomainsRequest request = new StopDomainsRequest(context);
        request.run();
        String message = request.isSuccessful() ? strings[29] : strings[28];
        new ArgConsoleCommand(session, new StringResource(context, message).toString()).execute();
        stopDomainsCommand.setHandled();
    }

    public void handle(ArgConsoleCommandB startDomainCommand) {
        SessionContext session = startDomainCommand.getSession();
        StartDomainRequest request = new StartDomainRequest(context, startDomainCommand.getText());
        request.run();
        String message = request.isSuccessful() ? strings[30] : strings[31];
        new ArgConsoleCommand(session, new StringResource(context, message).toString()).execute();
        startDomainCommand.setHandled();
    }

    public void handle(ArgConsoleCommandC stopDomainCommand) {
        SessionContext session = stopDomainCommand.getSession();
        StopDomainRequest request = new StopDomainRequest(context, stopDomainCommand.getText());
        request.run();
        String message = request.isSuccessful() ? strings[32] : strings[33];
        new ArgConsoleCommand(session, new StringResource(context, message).toString()).execute();
        stopDomainCommand.setHandled();
    }

    private void bindSessionHandlers(SessionContext session) {
        session.bind(sessionEventClass1 == null ? (sessionEventClass1 = ConsoleHandler.loadClass(strings[2])) : sessionEventClass1, this);
        session.bind(sessionEventClass2 == null ? (sessionEventClass2 = ConsoleHandler.loadClass(strings[5])) : sessionEventClass2, this);
        session.bind(sessionEventClass3 == null ? (sessionEventClass3 = ConsoleHandler.loadClass(strings[8])) : sessionEventClass3, this);
        session.bind(sessionEventClass4 == null ? (sessionEventClass4 = ConsoleHandler.loadClass(strings[12])) : sessionEventClass4, this);
        session.bind(sessionEventClass5 == null ? (sessionEventClass5 = ConsoleHandler.loadClass(strings[6])) : sessionEventClass5, this);
        session.bind(sessionEventClass6 == null ? (sessionEventClass6 = ConsoleHandler.loadClass(strings[7])) : sessionEventClass6, this);
        session.bind(sessionEventClass7 == null ? (sessionEventClass7 = ConsoleHandler.loadClass(strings[9])) : sessionEventClass7, this);
        session.bind(sessionEventClass8 == null ? (sessionEventClass8 = ConsoleHandler.loadClass(strings[4])) : sessionEventClass8, this);
        session.bind(sessionEventClass9 == null ? (sessionEventClass9 = ConsoleHandler.loadClass(strings[14])) : sessionEventClass9, this);
        session.bind(sessionEventClass10 == null ? (sessionEventClass10 = ConsoleHandler.loadClass(strings[3])) : sessionEventClass10, this);
        session.bind(sessionEventClass11 == null ? (sessionEventClass11 = ConsoleHandler.loadClass(strings[13])) : sessionEventClass11, this);
        session.bind(sessionEventClass12 == null ? (sessionEventClass12 = ConsoleHandler.loadClass(strings[10])) : sessionEventClass12, this);
        session.bind(sessionEventClass13 == null ? (sessionEventClass13 = ConsoleHandler.loadClass(strings[11])) : sessionEventClass13, this);
    }

    private void registerOptions(SessionContext session) {
        ConsoleCommandReader reader = new ConsoleCommandReader();
        session.setOption(optionKey, reader);
    }

    private void registerCommands(SessionContext session) {

        for (int i = 0; i < commands.length; i++) {
            CommandFactory factory = commands[i];
            session.setOption(factory.getCommandName().toUpperCase(), factory);
        }
    }

    static Class loadClass(String arg) {
        try {
            return Class.forName(arg);
        }
        catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    static {
        optionKey = decode(toKey(""));
        strings = new String[]{decode(toKey("")), decode(toKey("")), decode(toKey("")), decode(toKey("")),
                decode(toKey("")), decode(toKey("")), decode(toKey("")), decode(toKey("")),
                decode(toKey("")), decode(toKey("")), decode(toKey("")), decode(toKey("")),
                decode(toKey("")), decode(toKey("")), decode(toKey("")), decode(toKey("")),
                decode(toKey("")), decode(toKey("")), decode(toKey("")), decode(toKey("")),
                decode(toKey("")), decode(toKey("")), decode(toKey("")), decode(toKey("")),
                decode(toKey("")), decode(toKey("")), decode(toKey("")), decode(toKey("")),
                decode(toKey("")), decode(toKey("")), decode(toKey("")), decode(toKey("")),
                decode(toKey("")), decode(toKey("")), decode(toKey("")), decode(toKey("")),
                decode(toKey("")), decode(toKey(""))};

        commands = new CommandFactory[]{new NoArgCommandFactory(), new ArgCommandFactory(), new NoArgCommandFactoryB(),
                new ConsoleCommandType(), new ConsoleEventType(),
                new ConsoleStatusType(), new ConsoleMessageType(), new ConsoleResultType()};

    }
    
    private static char[] toKey(String key) {
        char[] result = key.toCharArray();
        if (result.length == 1) {
            result[0] ^= 30;
        }
        return result;
    }
    
    private static String decode(final char[] key) {
        int size;
        for (int length = (size = key.length) > 0 ? 0 : 0; length < size; ++length) {
            final char[] array = key;
            final int n = length;
            array[n] ^= ((length % 5 != 0) ? ((length % 5 != 1) ? ((length % 5 == 2) ? '\u000e' : ((length % 5 == 3) ? '\u0012' : '\u001e')) : 'p') : 'P');
        }
        return new String(key).intern();
    }

    static Class contextEventClass1;
    static Class contextEventClass2;
    static Class sessionEventClass1;
    static Class sessionEventClass2;
    static Class sessionEventClass3;
    static Class sessionEventClass4;
    static Class sessionEventClass5;
    static Class sessionEventClass6;
    static Class sessionEventClass7;
    static Class sessionEventClass8;
    static Class sessionEventClass9;
    static Class sessionEventClass10;
    static Class sessionEventClass11;
    static Class sessionEventClass12;
    static Class sessionEventClass13;
}
