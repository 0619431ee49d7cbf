package com.elrorio.util.workflow;

import static org.junit.Assert.*;

import com.elrorio.util.workflow.operators.BooleanAndOperator;
import com.elrorio.util.workflow.operators.NumberGreaterOperator;
import com.elrorio.util.workflow.operators.NumberLessOperator;
import com.elrorio.util.workflow.operators.StringMatchesOperator;
import com.elrorio.util.workflow.statements.CompoundStatement;
import com.elrorio.util.workflow.statements.ConditionalStatement;
import com.elrorio.util.workflow.statements.WhileStatement;
import org.junit.Test;

public class ExpressionsTest {

    private static Context context(long size, String name) {
        Context context = new Context();
        context.addVariable(new Variable("Size", Long.valueOf(size)));
        context.addVariable(new Variable("Name", name));
        return context;
    }

    @Test
    public void triggerConditionIsComputedFromTheEventsVariables() {
        Expression condition = new BinaryExpression(
            new BinaryExpression(new VariableExpression("Size"), new NumberGreaterOperator(), new ConstantExpression(100)),
            new BooleanAndOperator(),
            new BinaryExpression(new VariableExpression("Name"), new StringMatchesOperator(), new ConstantExpression(".*\\.txt")));
        assertEquals(Boolean.TRUE, condition.compute(context(101, "a.txt")));
        assertEquals(Boolean.FALSE, condition.compute(context(100, "a.txt")));
        assertEquals(Boolean.FALSE, condition.compute(context(500, "a.doc")));
        assertEquals("((Size > 100) and (Name matches .*\\.txt))", condition.toString());
    }

    @Test
    public void assignmentStoresTheValueInItsVariable() {
        Variable result = new Variable("r", null);
        Object value = new AssignmentExpression(result, new ConstantExpression("x")).compute(new Context());
        assertEquals("x", value);
        assertEquals("x", result.getValue());
        assertNull(new BinaryExpression().compute(new Context()));
    }

    @Test
    public void statementsBranchAndLoopOnTheirConditions() throws Exception {
        final Context context = context(0, "");
        final StringBuffer trace = new StringBuffer();
        Statement count = new Statement() {
            public void execute(Context ctx) {
                Variable size = ctx.getVariable("Size");
                size.setValue(Long.valueOf(((Long) size.getValue()).longValue() + 1));
                trace.append(size.getValue());
            }
        };
        Expression belowThree = new BinaryExpression(new VariableExpression("Size"), new NumberLessOperator(), new ConstantExpression(3));
        new WhileStatement(belowThree, count).execute(context);
        assertEquals("123", trace.toString());

        Statement mark = new Statement() {
            public void execute(Context ctx) {
                trace.append("-else");
            }
        };
        new CompoundStatement(new Statement[]{
            new ConditionalStatement(belowThree, count, mark),
            new ConditionalStatement(new UnaryExpression(new ConstantExpression(Boolean.TRUE), new UnaryOperator() {
                public Object apply(Object operand) {
                    return Boolean.valueOf(!((Boolean) operand).booleanValue());
                }
            }), mark, count)}).execute(context);
        assertEquals("123-else4", trace.toString());
    }
}
