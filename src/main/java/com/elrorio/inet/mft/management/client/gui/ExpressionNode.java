/*
 * Holds an Expression as a binary tree: an inner node keeps only a BinaryOperator and two child
 * nodes, while a leaf keeps only the Expression. setExpression chooses the form and builds
 * children recursively. toExpression rebuilds an equivalent Expression by combining the children's
 * results with the operator. toString shows the leaf's expression text or the inner node's
 * operator.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.workflow.BinaryExpression;
import com.elrorio.util.workflow.BinaryOperator;
import com.elrorio.util.workflow.ConstantExpression;
import com.elrorio.util.workflow.Expression;

class ExpressionNode {

    /**
     * After setExpression, exactly one of operator and expression is non-null, and left and right
     * are set only together with operator.
     */
    private BinaryOperator operator;
    private Expression expression;
    private ExpressionNode left;
    private ExpressionNode right;

    public ExpressionNode(Expression expression) {
        setExpression(expression);
    }

    public BinaryOperator getOperator() {
        return operator;
    }

    public Expression getExpression() {
        return expression;
    }

    public ExpressionNode getLeft() {
        return left;
    }

    public ExpressionNode getRight() {
        return right;
    }

    /**
     * A leaf returns its stored expression as is; an inner node builds a new BinaryExpression from
     * the recursively rebuilt children on every call.
     */
    public Expression toExpression() {
        if (expression != null) {
            return expression;
        }
        return new BinaryExpression(
                left.toExpression(),
                operator,
                right.toExpression());
    }

    public void setExpression(Expression expression) {
        Assert.notNull(expression);
        // Example: (a OR b) AND true becomes an AND node whose right child is a leaf holding the
        // constant and whose left child is split again only if a and b qualify; with false in
        // place of true the whole expression stays one leaf.
        if (isBooleanTree(expression)) {
            BinaryExpression binaryExpression = (BinaryExpression)expression;
            operator = binaryExpression.getOperator();
            this.expression = null;
            left = new ExpressionNode(binaryExpression.getLeftExpression());
            right = new ExpressionNode(binaryExpression.getRightExpression());
            if (PropertyPanel.counter == 0) 
                return;
        }
        // Leaf form: the operator and children are cleared so toString and toExpression use only
        // the stored expression.
        operator = null;
        this.expression = expression;
        left = null;
        right = null;
    }

    public String toString() {
        return (expression != null) ? expression.toString() : operator.toString();
    }

    /**
     * True only for a binary expression whose two operands are each binary or a constant holding
     * Boolean true.
     */
    private boolean isBooleanTree(Expression expression) {
        if (isBinary(expression)) {
            BinaryExpression binaryExpression = (BinaryExpression)expression;
            Expression left = binaryExpression.getLeftExpression();
            Expression right = binaryExpression.getRightExpression();
            return (isBinary(left) || isBooleanConstant(left))
                    && (isBinary(right) || isBooleanConstant(right));
        }
        return false;
    }

    private boolean isBinary(Expression expression) {
        return expression instanceof BinaryExpression;
    }

    /**
     * Returns the Boolean's own value, so a constant false, like any non-Boolean constant, keeps
     * its parent from splitting.
     */
    private boolean isBooleanConstant(Expression expression) {
        if (!(expression instanceof ConstantExpression)) {
            return false;
        }
        ConstantExpression constantExpression = (ConstantExpression)expression;
        if (!(constantExpression.getValue() instanceof Boolean)) {
            return false;
        }
        return (Boolean)constantExpression.getValue();
    }
}
