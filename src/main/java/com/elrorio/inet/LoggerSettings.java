package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.Logger;

import java.io.PrintStream;

/**
 * Represents settings for {@link com.elrorio.inet.ProtocolLogger}.
 *
 * @see com.elrorio.inet.ProtocolLogger
 */
public class LoggerSettings {
    private volatile Logger.Level level;
    private volatile PrintStream stream;

    /**
     * Creates settings for {@link com.elrorio.inet.ProtocolLogger} with {@link com.elrorio.util.Logger.Level#OFF} and
     * {@link System#out} to receive log output.
     */
    public LoggerSettings() {
        level = Logger.Level.OFF;
        stream = System.out;
    }

    /**
     * Returns logging level.
     *
     * @return logging level.
     */
    public Logger.Level getLevel() {
        return level;
    }

    /**
     * Sets logging level.
     *
     * @param level logging level.
     */
    public void setLevel(Logger.Level level) {
        Assert.notNull(level);
        this.level = level;
    }

    /**
     * Returns stream to receive log output into.
     *
     * @return stream to receive log output into.
     */
    public PrintStream getStream() {
        return stream;
    }

    /**
     * Sets stream to receive log output into.
     *
     * @param stream stream to receive log output into.
     */
    public void setStream(PrintStream stream) {
        Assert.notNull(stream);
        this.stream = stream;
    }

    /**
     * Creates {@link com.elrorio.inet.ProtocolLogger} with current settings.
     *
     * @return {@link com.elrorio.inet.ProtocolLogger} with current settings.
     */
    public ProtocolLogger createLogger() {
        return new ProtocolLogger(level, stream);
    }
}
