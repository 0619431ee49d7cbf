package com.elrorio.util.sql;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * An interface to be implemented by any criterion that can applied to an SQL construct.
 * It is similar to the <code>java.sql.PreparedStatement</code>, in that a JDBC prepared statement (created out of sql
 * this criterion participates in the assembly of...), can be passed to a Criterion implementation, which uses it to set
 * values it may wish to use in resitions, etc.
 */
public interface Criterion {

    /**
     * Add any values the criterion might need to the provided prepared statement.
     * <p/>
     *
     * @param stmt <code>PreparedStatement</code>.
     * @param pos  <code>int</code>.
     * @return <code>int</code>.
     */
    public int addTo(PreparedStatement stmt, int pos) throws SQLException;

    /**
     * Returns the criterion's SQL fragment.
     *
     * @return <code>String</code>.
     */
    public String toString();
}
