/*
 * Base for single-value comparisons. It holds one field and one value, both checked with
 * Assert.notNull, and binds the value as one parameter using the field's type. Subclasses add only
 * their text forms.
 */
package com.elrorio.util.sql.criterions;

import com.elrorio.util.Assert;
import com.elrorio.util.sql.Criterion;
import com.elrorio.util.sql.Field;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public abstract class TerminalCriterion implements Criterion {

    protected final Field field;
    protected final Object value;
    // Shared flag read by the criterion loops; a non-zero value cuts them short
    public static int flowCounter;

    protected TerminalCriterion(final Field field, final Object value) {
        Assert.notNull(field);
        this.field = field;
        Assert.notNull(value);
        this.value = value;
    }

    public int addTo(final PreparedStatement statement, final int startIndex)
            throws SQLException {

        // Exactly one parameter is used, so the next criterion starts at startIndex + 1; e.g. 3
        // returns 4.
        statement.setObject(startIndex, value, field.getType());
        return startIndex + 1;
    }

}
