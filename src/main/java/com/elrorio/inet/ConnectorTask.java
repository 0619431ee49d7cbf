package com.elrorio.inet;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.ConnectionTask;
import com.elrorio.inet.util.connection.Connector;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.task.TaskPerformer;

public class ConnectorTask extends ConnectionTask {

    private final EventContext eventContext;
    private final TaskPerformer taskPerformer;

    public ConnectorTask(Connector connector, EventContext eventContext, TaskPerformer taskPerformer) {
        super(connector);
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        Assert.notNull(taskPerformer);
        this.taskPerformer = taskPerformer;
    }

    public void cancel() {
        super.cancel();
        taskPerformer.stop();
    }

    protected void onConnection(Connection connection) {
        ConnectionContext context = new ConnectionContext(eventContext, connection, true);
        new ContextEvent2(eventContext, context).dispatch();
        taskPerformer.addTask(new ServiceTask(context));
    }
}
