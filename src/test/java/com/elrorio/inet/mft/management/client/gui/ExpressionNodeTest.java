package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.workflow.BinaryExpression;
import com.elrorio.util.workflow.BinaryOperator;
import com.elrorio.util.workflow.ConstantExpression;
import com.elrorio.util.workflow.Expression;
import com.elrorio.util.workflow.VariableExpression;
import com.elrorio.util.workflow.operators.BooleanAndOperator;
import com.elrorio.util.workflow.operators.NumberGreaterOperator;
import com.elrorio.util.workflow.operators.StringEqualsOperator;
import org.junit.Test;

import static org.junit.Assert.*;

/** The tree of a trigger's condition: joined conditions split into nodes, and edits join back. */
public class ExpressionNodeTest {

    private static BinaryExpression compare(String variable, BinaryOperator operator, Object value) {
        return new BinaryExpression(new VariableExpression(variable), operator, new ConstantExpression(value));
    }

    @Test
    public void joinedConditionsSplitAndAnEditedLeafJoinsBack() {
        BooleanAndOperator and = new BooleanAndOperator();
        BinaryExpression condition = new BinaryExpression(compare("user", new StringEqualsOperator(), "ann"), and, compare("size", new NumberGreaterOperator(), new Long(10)));
        ExpressionNode root = new ExpressionNode(condition);

        assertNull(root.getExpression());
        assertSame(and, root.getOperator());
        assertNull(root.getLeft().getOperator());

        BinaryExpression other = compare("user", new StringEqualsOperator(), "bob");
        root.getLeft().setExpression(other);
        BinaryExpression rebuilt = (BinaryExpression) root.toExpression();
        assertSame(and, rebuilt.getOperator());
        assertSame(other, rebuilt.getLeftExpression());
        assertSame(condition.getRightExpression(), rebuilt.getRightExpression());
    }

    @Test
    public void aSingleComparisonStaysOneLeaf() {
        Expression comparison = compare("user", new StringEqualsOperator(), "ann");
        ExpressionNode root = new ExpressionNode(comparison);

        assertNull(root.getLeft());
        assertNull(root.getOperator());
        assertSame(comparison, root.toExpression());
    }
}
