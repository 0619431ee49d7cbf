/*
 * Defines one factory call that builds a javax.sql.DataSource, and the checked exception that
 * reports a failure to build it; the pooled factory wraps any underlying error in this exception.
 */
package com.elrorio.util.db;

import javax.sql.DataSource;

public interface DataSourceFactory {
	DataSource create() throws CreationException;

    ////////////////////////////////////////////////////////////////////////////

    public static class CreationException extends Exception {

        public CreationException() {
            super();
        }

        ////////////////////////////////////////////////////////////////////////

        public CreationException(String reason) {
            super(reason);
        }

        ////////////////////////////////////////////////////////////////////////

        public CreationException(Throwable source) {
            // Wraps a lower-level failure so that callers need to catch only one checked type.
            super(source);
        }

        ////////////////////////////////////////////////////////////////////////

        public CreationException(String reason, Throwable source) {
            super(reason, source);
        }
    }
}
