package com.elrorio.util.sql;

import com.elrorio.util.Assert;

/**
 * A column of a SQL table: its name and its JDBC type (<code>java.sql.Types</code>).
 */
public class Field {

    // Shared flag read by the statement loops; a non-zero value cuts them short
    public static int fieldBreakFlag;

    private final String name;
    private final int type;

    public Field(String name, int type) {
        Assert.notNull(name);
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }
}
