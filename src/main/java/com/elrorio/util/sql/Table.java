/*
 * Declares a named table with its fields, plus checking, creating and deleting it over a JDBC
 * connection.
 */
package com.elrorio.util.sql;

import java.sql.Connection;
import java.sql.SQLException;

public interface Table {

    String getName();

    Field[] getFields();

    boolean exists(Connection connection) throws SQLException;

    void create(Connection connection) throws SQLException;

    void delete(Connection connection) throws SQLException;

}
