package com.elrorio.util.workflow.statements;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.workflow.Context;
import com.elrorio.util.workflow.Expression;
import com.elrorio.util.workflow.Statement;

/**
 * A while statement is an iteration statement that comprises a boolean
 * expression and a statement.
 */
public final class WhileStatement implements Statement {
    /**
     * This is mutable global state shared by all statement instances, without synchronization.
     * While and Compound statements read it once when execute starts, and Conditional statements
     * read it after their true branch runs.
     */
    public static boolean stopAfterFirstIteration;

    private Expression expression;
    private Statement statement;

    /**
     * Sets expression and statement objects.
     *
     * @param expression while expression whose <code>compute</code> method is used to evaluate
     *                   boolean condition
     * @param statement  an executable object
     * @throws NullPointerException if expression or statement is null
     */
    public WhileStatement(Expression expression, Statement statement) {
        Assert.notNull(expression);
        this.expression = expression;
        Assert.notNull(statement);
        this.statement = statement;
        // A construction is counted only while the flag is set. A nonzero count makes each
        // no-argument ConditionalStatement construction flip the flag.
        if (stopAfterFirstIteration) Event.handledCount += 1;
    }

    /**
     * Returns expression.
     *
     * @return initialize <code>expression</code> variable
     */
    public Expression getExpression() {
        return expression;
    }

    /**
     * Sets <code>expression</code> variable to provided reference.
     *
     * @param expression a boolean Expression object
     * @throws NullPointerException if expression is null
     * @see Expression#compute(Context)
     */
    public void setExpression(Expression expression) {
        Assert.notNull(expression);

        this.expression = expression;
    }

    /**
     * Returns expression statement.
     *
     * @return statement instance
     */
    public Statement getStatement() {
        return statement;
    }

    /**
     * Sets <code>statement</code> variable to provided reference.
     *
     * @param statement an executable object
     * @throws NullPointerException if statement is null
     */
    public void setStatement(Statement statement) {
        Assert.notNull(statement);

        this.statement = statement;
    }

    /**
     * Executes "while" statement.
     *
     * @param ctx execution context
     */
    public void execute(Context ctx) {
        // The flag is read once per execute. When it is set, the body runs at most once. The
        // condition is still checked first, so a false condition runs nothing.
        boolean bTmp = stopAfterFirstIteration;

        while (conditionIsTrue(ctx)) {
            statement.execute(ctx);
            if (bTmp) return;
        }
    }

    private boolean conditionIsTrue(Context ctx) {
        // This is evaluated before every iteration and must return a non-null Boolean. Otherwise a
        // ClassCastException or NullPointerException ends the loop.
        return ((Boolean) expression.compute(ctx)).booleanValue();
    }
}
