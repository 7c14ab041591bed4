/*
 * An expression that tests a list of conditions in order and yields the index of the first one
 * whose effective boolean value is true, or an empty result when none is true. Each condition is
 * also wrapped in a ChoiceExpression that carries its index and, once findPreconditions has run,
 * its preconditions and their conjunction. getPreconditionGroups buckets the choices by that
 * conjunction. The two-argument export writes those groups and then each case again, annotating
 * every case with values from the rule at the same index.
 */
package com.welromex.ee.expr;

import com.welromex.ee.bytecode.ExpressionCompiler;
import com.welromex.ee.bytecode.WhichOfCompiler;
import com.welromex.ee.pattern.Adjunct;
import com.welromex.ee.pattern.PatternOptimizationEE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sf.saxon.expr.AndExpression;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.Operand;
import net.sf.saxon.expr.OperandRole;
import net.sf.saxon.expr.StaticProperty;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.parser.ExpressionTool;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.om.Item;
import net.sf.saxon.trace.ExpressionPresenter;
import net.sf.saxon.trans.Rule;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.tree.util.FastStringBuffer;
import net.sf.saxon.type.ItemType;
import net.sf.saxon.value.Int64Value;

public class WhichOf extends Expression {

    /**
     * A ChoiceExpression represents one branch of a whichOf,
     * based on the expression for the case.
     */
    public class ChoiceExpression {
        /**
         * This is the index into conditions and into the rules list passed to export.
         */
        int number;
        Expression expr;
        /**
         * Starts empty; findPreconditions replaces it with whatever getPreconditions returns,
         * which may be null.
         */
        Set<Expression> preconditions;
        /**
         * Stays null when there are no preconditions, and null then serves as the group key for
         * such choices.
         */
        private Expression precondition = null;

        ChoiceExpression(Expression e, int choice) {
            expr = e;
            number = choice;
            preconditions = new HashSet();
        }

        public void findPreconditions(PatternOptimizationEE patternOptimization) {
            preconditions = Adjunct.getExpressionAdjunct(expr).getPreconditions(patternOptimization);
            if (preconditions != null && preconditions.size() > 0) {
                boolean first = true;
                // Builds a left-nested conjunction in the set's iteration order; for p1, p2, p3
                // the result is And(And(p1, p2), p3).
                for (Expression p : preconditions) {
                    if (first) {
                        precondition = p;
                    } else {
                        precondition = new AndExpression(precondition, p);
                    }
                    first = false;
                }
            }
        }

        public Expression getCombinedPrecondition() {
            return precondition;
        }
    }

    private Expression[] conditions;

    public List<ChoiceExpression> choices;

    public WhichOf(Expression[] conditions) {
        this.conditions = conditions;
        // Choices are added in index order, so choices.get(i) wraps conditions[i].
        choices = new ArrayList(conditions.length);
        for (int i=0; i<conditions.length; i++) {
            // Each condition becomes a child of this expression.
            adoptChildExpression(conditions[i]);
            choices.add(new ChoiceExpression(conditions[i], i));
        }
    }
    
    public ItemType getItemType() {
        return null;
    }

    public Expression[] getConditions() {
        return conditions;
    }

    public ExpressionCompiler getExpressionCompiler() {
        return new WhichOfCompiler();
    }

    public void export(ExpressionPresenter out) throws XPathException {
        // no-op
    }

    public void export(ExpressionPresenter out, List<Rule>rules) throws XPathException {
        out.startElement("whichOf", this);
        // The no attribute is the number of conditions.
        out.emitAttribute("no", ""+conditions.length);
        HashMap<Expression, List<ChoiceExpression>> groups = getPreconditionGroups();
        int pi = 0;
        // Numbers every precondition with a running counter. If the same precondition occurs in
        // several choices, later put calls replace its number, so it keeps the last number
        // assigned.
        HashMap<Expression, Integer> preIndices = new HashMap<Expression, Integer>();
        for (List<ChoiceExpression> lc : groups.values()) {
            for (ChoiceExpression ce : lc) {
                for (Expression e : ce.preconditions) {
                    preIndices.put(e, pi++);
                }
            }
        }
        for (Expression e : groups.keySet()) {
            out.startSubsidiaryElement("group");
            out.emitAttribute("size", "" + groups.get(e).size());
            // Tracks the lowest and highest choice number in the group; for a group holding
            // choices 2, 5 and 7, min is 2 and max is 7.
            int min=0, max=0;
            boolean first = true;
            for (ChoiceExpression c : groups.get(e) ) {
                if (first) {
                    min = max = c.number;
                }
                first = false;
                min = Math.min(c.number, min);
                max = Math.max(c.number, max);
            }
            out.emitAttribute("choice.min", "" + min);
            out.emitAttribute("choice.max", "" + max);
            out.startSubsidiaryElement("preCondition");
            // The null key is the group of choices without preconditions, so its preCondition
            // element is written empty.
            if (e != null) {
                e.export(out);
            }
            out.endSubsidiaryElement();
            for (ChoiceExpression c : groups.get(e) ) {
                out.startSubsidiaryElement("case");
                out.emitAttribute("choice", "" + c.number);
                // rules must hold an entry for every choice number, indexed in the same way as
                // conditions.
                Rule r = rules.get(c.number);
                out.emitAttribute("prec", r.getPrecedence()+"");
                out.emitAttribute("pri", r.getPriority()+"");
                out.emitAttribute("seq", r.getSequence()+"");
                if (c.expr != null) {
                    c.expr.export(out);
                }
                out.endSubsidiaryElement();
            }
            out.endSubsidiaryElement();
        }
        // After the groups, every choice is written again. Its preconditions appear as
        // space-separated numbers from preIndices, for example "0 1 ".
        for (ChoiceExpression ce : choices) {
            int i = ce.number;
            out.startSubsidiaryElement("case");
            out.emitAttribute("choice", ""+i);
            Set<Expression> pre = ce.preconditions;
            if (pre != null) {
                String s = "";
                for (Expression e : pre) {
                    s += preIndices.get(e) + " ";
                }
                out.emitAttribute("preConditions", s);
            }
            Rule r = rules.get(i);
            out.emitAttribute("prec", r.getPrecedence()+"");
            out.emitAttribute("pri", r.getPriority()+"");
            out.emitAttribute("seq", r.getSequence()+"");
            if (ce.expr != null) {
                ce.expr.export(out);
            }
            out.endSubsidiaryElement();
        }
        out.endElement();  // </whichOf>
    }

    public HashMap<Expression, List<ChoiceExpression>> getPreconditionGroups() {
        // HashMap allows a null key, and grouping relies on the equals and hashCode methods of the
        // precondition expressions.
        HashMap<Expression, List<ChoiceExpression>> groups = new HashMap<Expression, List<ChoiceExpression>>();  // key = precondition expression
        for (ChoiceExpression c : choices) {
            Expression pre = c.getCombinedPrecondition();
            if (groups.get(pre) == null) {
                groups.put(pre, new ArrayList());
            }
            groups.get(pre).add(c);
        }
        return groups;
    }

    protected int computeCardinality() {
        // The combined flags mean zero or one item, which matches evaluateItem returning nothing
        // when no condition holds.
        return StaticProperty.EXACTLY_ONE | StaticProperty.ALLOWS_ZERO_OR_ONE;
    }

    /**
     * Each condition is copied with the shared rebindings. The new WhichOf builds new choices with
     * empty preconditions, so findPreconditions must run again on the copy.
     */
    public Expression copy(RebindingMap rebindings) {
        Expression[] c2 = new Expression[conditions.length];
        for (int c=0; c<conditions.length; c++) {
            c2[c] = conditions[c].copy(rebindings);
        }
        WhichOf w2 = new WhichOf(c2);
        ExpressionTool.copyLocationInfo(this, w2);
        return w2;
    }

    public String toString() {
        FastStringBuffer sb = new FastStringBuffer(1024);
        sb.append("whichOf(");
        for (int i=0; i<conditions.length; i++) {
            // A null condition leaves an empty slot between commas.
            if (conditions[i] != null ) {
                sb.append(conditions[i].toString());
            }
            if (i != conditions.length -1) {
                sb.append(",");
            }
        }
        sb.append(")");
        return sb.toString();
    }

    public Expression simplify() throws XPathException {
        for (int i=0; i<conditions.length; i++) {
            conditions[i] = conditions[i].simplify();
        }
        return this;
    }
    
    @Override
    public Iterable<Operand> operands() {
        List<Operand> list = new ArrayList(conditions.length);
        for (Expression c : conditions) {
            // Each condition is reported as an INSPECT operand.
            list.add(new Operand(this, c, OperandRole.INSPECT));
        }
        return list;
    }

    public Item evaluateItem(XPathContext context) throws XPathException {
        int i =  which(context );
        // The index -1 becomes null, an empty result; any other index is returned as an integer
        // value.
        return i < 0 ? null : new Int64Value(i);
    }

    public int getImplementationMethod() {
        return Expression.EVALUATE_METHOD;
    }

    public int which(XPathContext context) throws XPathException {
        return which(0, context);
    }

    public int which(int start, XPathContext context) throws XPathException {
        return which(start, conditions.length, context);
    }

    public int which(int start, int end, XPathContext context) throws XPathException {
        // end is inclusive and is capped at the array length. which(2, 4, ctx) on ten conditions
        // tests 2, 3 and 4; the two-argument form passes the length as end, so the range runs to
        // the last condition.
        for (int i = start, last = Math.min(conditions.length, end+1); i < last; i++) {
            boolean b = false;
            try {
                b = conditions[i].effectiveBooleanValue(context);
            } catch (XPathException e) {
                // Attaches this condition's location to the error if none is set, then rethrows
                // it.
                e.maybeSetLocation(conditions[i].getLocation());
                throw e;
            }
            if (b) {
                return i;
            }
        }
        return -1;
    }

}
