package com.elrorio.util.serialization;

import java.util.logging.Logger;

import org.apache.commons.transaction.util.Jdk14Logger;

/**
 * The logger of a <code>FileResourceManager</code>, writing to the named JDK logger.
 */
public class JdkLoggerFacade extends Jdk14Logger {

    public JdkLoggerFacade(String name) {
        super(Logger.getLogger(name));
    }
}
