/*
 * Presents a database log service descriptor through the LogTaskInfo and LogSink interfaces by
 * mapping their properties onto the descriptor's fields. Writing info stores into the URL that
 * getName returns. A warning is stored as the username returned by getSource. An error is stored
 * as the password returned by getDestination. The enabled flag is read from the log
 * configuration's verbose setting, and both setters do nothing. A task performer is built fresh on
 * each request, on its own thread or on the caller's thread depending on the async flag.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.audit.logging.LogSink;
import com.elrorio.inet.mft.audit.logging.LogTaskInfo;
import com.elrorio.inet.mft.management.descriptors.DBLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.task.SameThreadPerformer;
import com.elrorio.util.task.SingleThreadedPerformer;
import com.elrorio.util.task.TaskPerformer;

final class DBLogServiceAdapter implements LogTaskInfo, LogSink {

    private final LogConfiguration configuration;
    private final DBLogServiceDescriptor descriptor;
    private final boolean async;

    /**
     * Requires both a configuration and a descriptor, unlike createDefault.
     */
    public static DBLogServiceAdapter create(LogConfiguration configuration, DBLogServiceDescriptor descriptor, boolean async) {
        Assert.notNull(configuration);
        Assert.notNull(descriptor);
        return new DBLogServiceAdapter(configuration, descriptor, async);
    }

    /**
     * Builds an adapter with no configuration, an empty descriptor and synchronous performing.
     */
    public static DBLogServiceAdapter createDefault() {
        return new DBLogServiceAdapter(null, new DBLogServiceDescriptor(), false);
    }

    private DBLogServiceAdapter(LogConfiguration logConfiguration, DBLogServiceDescriptor descriptor, boolean async) {
        this.configuration = logConfiguration;
        this.descriptor = descriptor;
        this.async = async;
    }

    public DBLogServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public String getName() {
        return descriptor.getUrl();
    }

    public void writeInfo(String message) {
        descriptor.setUrl(message);
    }

    public String getSource() {
        return descriptor.getUsername();
    }

    public void writeWarning(String warning) {
        descriptor.setUsername(warning);
    }

    public String getDestination() {
        return descriptor.getPassword();
    }

    public void writeError(String failure) {
        descriptor.setPassword(failure);
    }

    /**
     * Reads the configuration on every call, so a change to its verbose flag shows up immediately.
     */
    public boolean isEnabled() {
        return configuration.getVerbose();
    }

    /**
     * Intentionally empty: the enabled state comes only from the configuration.
     */
    public void setEnabled(boolean enabled) {
    }

    /**
     * Returns a new performer on each call, so callers that need one shared performer must keep
     * the returned object.
     */
    public TaskPerformer getTaskPerformer() {
        return async ? new SingleThreadedPerformer(true) : new SameThreadPerformer();
    }

    public void setTaskPerformer(TaskPerformer taskPerformer) {
    }
}
