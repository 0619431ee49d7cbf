package com.elrorio.util.workflow.statements;

import com.elrorio.util.workflow.Context;
import com.elrorio.util.workflow.Statement;

/**
 * A compound or block statement has many properties of a unary statement.
 * <p/>
 * Typically a compound statement encapsulates a list of child statements.
 *
 * @see Context
 * @see ConditionalStatement
 * @see WhileStatement
 */
public final class CompoundStatement implements Statement {
    /**
     * Never null once constructed, because setStatements either stores a copy or throws.
     */
    private Statement[] statements;

    /**
     * Sets statements to provided <code>statements</code> reference.
     *
     * @param statements list of statements.
     * @throws CloneNotSupportedException if any of statements fail to be cloned
     */
    public CompoundStatement(Statement[] statements) throws CloneNotSupportedException {
        setStatements(statements);
    }

    /**
     * Creates and stores an empty list of <code>Statement</code>.
     *
     * @throws CloneNotSupportedException if any of statements fail to be cloned
     */
    public CompoundStatement() throws CloneNotSupportedException {
        this(new Statement[]{});
    }

    /**
     * Returns a copy of the <code>Statement</code> list.
     *
     * @return list of statements
     * @throws CloneNotSupportedException if any of statements fail to be cloned
     */
    public Statement[] getStatements() throws CloneNotSupportedException {
        // Only the array is copied, so callers can reorder or replace entries in their copy
        // without affecting this block. The Statement objects themselves are shared.
        return (Statement[]) statements.clone();
    }

    /**
     * Stores a copy of the <code>Statement</code> list.
     *
     * @param statements list of statements.
     * @throws CloneNotSupportedException if any of statements fail to be cloned
     */
    public void setStatements(Statement[] statements) throws CloneNotSupportedException {
        // Keeping a copy means later changes to the caller's array do not change this block. A
        // null array throws NullPointerException here.
        this.statements = (Statement[]) statements.clone();
    }

    /**
     * Executes all <code>statements</code>.
     *
     * @param ctx the execution context
     */
    public void execute(Context ctx) {
        // The shared flag is read once, before any child runs, so a change made by a child does
        // not affect this pass. When it is set, only the first child executes. An empty array
        // executes nothing.
        boolean flag = WhileStatement.stopAfterFirstIteration;
        for (int i = 0; i < statements.length; i++) {
            statements[i].execute(ctx);
            if (flag) {
                return;
            }
        }
    }
}
