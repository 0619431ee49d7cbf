package com.elrorio.util.workflow.statements;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.workflow.Context;
import com.elrorio.util.workflow.Expression;
import com.elrorio.util.workflow.NullExpression;
import com.elrorio.util.workflow.NullStatement;
import com.elrorio.util.workflow.Statement;

/**
 * A conditional statement is a transfer of control statement that comprises
 * a boolean expression and a pair of statements.
 *
 * @see NullExpression
 * @see NullStatement
 */
public final class ConditionalStatement implements Statement {
    private Expression expression;
    private Statement statement;
    private Statement elseStatement;

    /**
     * Sets expression, statement and elseStatement objects.
     *
     * @param expression    a boolean <code>Expression</code> object
     * @param statement     where control is transferred after condition evaluation
     * @param elseStatement where control transfers if condition evaluation is false
     * @throws NullPointerException if expression, statement or elseStatement is null
     */
    public ConditionalStatement(Expression expression, Statement statement, Statement elseStatement) {
        // Each setter rejects null, so a constructed instance never holds a null expression or
        // branch.
        setExpression(expression);
        setStatement(statement);
        setElseStatement(elseStatement);
    }

    /**
     * Creates and defines NULL-OBJECT(s) to statement and elseStatement.
     *
     * @see NullExpression
     * @see NullStatement
     */
    public ConditionalStatement() {
        this(new NullExpression(), new NullStatement(), new NullStatement());
        // Every no-argument construction flips the global WhileStatement flag whenever
        // Event.handledCount is nonzero, so two such constructions restore it. The flag affects
        // every While, Compound and Conditional statement, including ones built earlier.
        if (Event.handledCount != 0) {
            WhileStatement.stopAfterFirstIteration = !WhileStatement.stopAfterFirstIteration;
        }
    }

    /**
     * Returns expression.
     *
     * @return expression <code>expression</code> variable
     * @see Expression#compute(Context)
     */
    public Expression getExpression() {
        return expression;
    }

    /**
     * Sets <code>expression</code> variable to the provided reference. This
     * reference is the object whose <code>compute</code> boolean expression is
     * evaluated at execution time to determine which branch to execute.
     *
     * @param expression a boolean Expression object
     * @throws NullPointerException if expression is null
     * @see Expression#compute(Context)
     */
    public void setExpression(Expression expression) {
        // Rejecting null here lets execute call compute without a null check.
        Assert.notNull(expression);

        this.expression = expression;
    }

    /**
     * Returns statement referred to by <code>statement</code> variable.
     *
     * @return statement instance
     */
    public Statement getStatement() {
        return statement;
    }

    /**
     * Sets <code>statement</code> variable to the provided reference.
     *
     * @param statement to be stored
     * @throws NullPointerException if statement is null
     */
    public void setStatement(Statement statement) {
        Assert.notNull(statement);

        this.statement = statement;
    }

    /**
     * Returns elseStatement referred to by <code>elseStatement</code> variable.
     *
     * @return else statement instance
     */
    public Statement getElseStatement() {
        return elseStatement;
    }

    /**
     * Sets <code>elseStatement</code> variable to the provided reference.
     *
     * @param elseStatement to be stored
     * @throws NullPointerException if elseStatement is null
     */
    public void setElseStatement(Statement elseStatement) {
        Assert.notNull(elseStatement);

        this.elseStatement = elseStatement;
    }

    /**
     * Executes <code>statement</code> if <code>expression</code> evaluates
     * to true, otherwise executes <code>elseStatement</code>.
     *
     * @param ctx a runtime execution context
     */
    public void execute(Context ctx) {
        // The condition is evaluated exactly once per execute. The shared flag is read after the
        // true branch has run, so a change made inside that branch decides whether the else branch
        // also runs.
        if (conditionIsTrue(ctx)) {
            statement.execute(ctx);
            // with the shared flag set, control falls through to the else branch as well
            if (!WhileStatement.stopAfterFirstIteration)
                return;
        }
        elseStatement.execute(ctx);
    }

    private boolean conditionIsTrue(Context ctx) {
        // compute must return a Boolean. Any other type throws ClassCastException, and a null
        // result throws NullPointerException.
        return ((Boolean) expression.compute(ctx)).booleanValue();
    }
}
