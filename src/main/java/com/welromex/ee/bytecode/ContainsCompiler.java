package com.welromex.ee.bytecode;

import com.welromex.ee.bytecode.util.CannotCompileException;
import com.welromex.ee.bytecode.util.CompilerService;
import com.welromex.ee.bytecode.util.GeneratedMethodInfo;
import com.welromex.ee.bytecode.util.Generator;
import com.welromex.ee.bytecode.util.LabelInfo;
import com.welromex.ee.bytecode.util.OnEmpty;

import java.net.URI;
import java.text.RuleBasedCollator;
import java.util.Comparator;

import net.sf.saxon.Configuration;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.SystemFunctionCall;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.sort.CodepointCollator;
import net.sf.saxon.expr.sort.RuleBasedSubstringMatcher;
import net.sf.saxon.expr.sort.SimpleCollation;
import net.sf.saxon.functions.CollatingFunctionFixed;
import net.sf.saxon.functions.Contains;
import net.sf.saxon.lib.StringCollator;
import net.sf.saxon.lib.SubstringMatcher;
import net.sf.saxon.value.Cardinality;

/**
 * Bytecode compiler for function fn:contains
 */
public class ContainsCompiler extends ToBooleanCompiler {

    /**
     * Construct ContainsCompiler
     */
    public ContainsCompiler() {
    }

    /**
     * Compile an expression to code that will cause it to return its effective Boolean value
     *
     * @param compiler     the compiler service
     * @param expression   the expression to compile
     * @throws CannotCompileException if unable to generate bytecode
     */
    @Override
    public void compileToBoolean(CompilerService compiler, Expression expression) throws CannotCompileException {

        SystemFunctionCall fnc = (SystemFunctionCall)expression;
        Contains fn = (Contains)fnc.getTargetFunction();
        Expression arg0 = fnc.getArg(0);
        Expression arg1 = fnc.getArg(1);

        // A null collation is not a CodepointCollator, so it takes the dynamic path and is looked
        // up at run time.
        StringCollator coll = fn.getStringCollator();

        Generator ga = compiler.getCurrentGenerator();
        GeneratedMethodInfo methodInfo = compiler.getCurrentMethod();

        visitAnnotation(compiler, "ContainsCompiler");
        visitLineNumber(compiler, ga, expression);

        LabelInfo end = methodInfo.newLabel("endContains");
        LabelInfo returnTrue = methodInfo.newLabel("returnTrue");
        LabelInfo returnFalse = methodInfo.newLabel("returnFalse");

        if (!(coll instanceof CodepointCollator)) {
            // The SubstringMatcher must be pushed before the two strings so it sits beneath them
            // as the receiver of contains.
            useDynamicCollation(compiler, fn, coll);
        }

        // An empty sequence becomes "" for either argument, so contains("abc", ()) is true.
        compiler.compileToPrimitive(arg0, String.class, OnEmpty.RETURN_EMPTY_STRING);
        compiler.compileToPrimitive(arg1, String.class, OnEmpty.RETURN_EMPTY_STRING);

        if (coll instanceof CodepointCollator) {
            ga.push(0);
            ga.invokeInstanceMethod(String.class, "indexOf", String.class, int.class);
            // indexOf(arg1, 0) >= 0 means found; -1 falls through to returnFalse. An empty search
            // string gives 0, hence true.
            ga.ifZCmp(156, returnTrue.label()); // IFGE
        } else {
            ga.invokeInstanceMethod(SubstringMatcher.class, "contains", String.class, String.class);
            // contains has already left a boolean, so the constant pushes are skipped.
            ga.goTo(end);
        }

        methodInfo.placeLabel(returnFalse);
        ga.push(false);
        ga.goTo(end);

        methodInfo.placeLabel(returnTrue);
        ga.push(true);

        methodInfo.placeLabel(end);

    }

    /**
     * Insert the code for when we know that an arg may be an empty sequence.
     * The arg is normally the top item on the stack at the start of this block.
     * If the arg is null or an empty string, the top item is popped popsNeeded times, and a jump
     * is made to returnLabel.
     *
     * @param arg the expression whose evaluation gives rise to the argument. The only information
     *            required is whether the expression is statically known to return a non-empty argument
     * @param returnLabel the position in the code that we should jump to if the expression
     *            returns null or an empty string
     * @param popsNeeded the number of items to pop from the stack if we return early, because
     *            other items are also on the stack.
     * @param compiler the compiler service
     */

    protected static void returnIfEmpty(CompilerService compiler, Expression arg, LabelInfo returnLabel, int popsNeeded) {
        Generator ga = compiler.getCurrentGenerator();
        GeneratedMethodInfo methodInfo = compiler.getCurrentMethod();
        // The null test is generated only when the static cardinality allows an empty sequence.
        if (Cardinality.allowsZero(arg.getCardinality())) {
            // jump to returnLabel if the argument is null
            LabelInfo stringArgNonNull = methodInfo.newLabel("stringArgNonNull");
            // ifNonNull consumes the value under test, so it works on a copy.
            ga.dup();
            ga.ifNonNull(stringArgNonNull.label());

            // argument was null
            for (int i=0; i<popsNeeded; i++) {
                ga.pop();
            }
           ga.goTo(returnLabel);
            methodInfo.placeLabel(stringArgNonNull);
        }

        // jump to returnLabel if the argument is an empty string
        ga.checkClass(CharSequence.class);
        ga.dup();
        // length is taken from a copy, so a non-empty argument stays on the stack.
        ga.invokeInstanceMethod(CharSequence.class, "length");
        LabelInfo stringArgNonEmpty = methodInfo.newLabel("stringArgNonEmpty");
        ga.ifZCmp(154, stringArgNonEmpty.label()); // IFNE

        // argument was empty
        for (int i=0; i<popsNeeded; i++) {
            ga.pop();
        }
        ga.goTo(returnLabel);

        methodInfo.placeLabel(stringArgNonEmpty);

    }

    /**
     * Code to support dynamic choice of collation
     * @param compiler the compiler service
     * @param function the function call (fn:contains or fn:starts-with)
     * @param coll  the collation named in the static call of the function. May be null, in which case the
     * collation is obtained at run time from the configuration
     * @throws CannotCompileException  if unable to generate bytecode
     */
    public static void useDynamicCollation(CompilerService compiler, CollatingFunctionFixed function,
                                      StringCollator coll) throws CannotCompileException {
        Generator ga = compiler.getCurrentGenerator();
        GeneratedMethodInfo methodInfo = compiler.getCurrentMethod();
        // collA holds the collator and may be replaced by a substring matcher; collB holds the
        // collation URI.
        int collA = methodInfo.allocateLocal(StringCollator.class);
        int collB = methodInfo.allocateLocal(String.class);
        if (coll != null) {
            allocateStatic(compiler, coll);
            ga.storeLocal(collA);
            allocateStatic(compiler, coll.getCollationURI());
            ga.storeLocal(collB);
        } else {
            // With no static collation, the URI is expanded against the static base URI and the
            // collator is fetched from the run-time Configuration.
            allocateStatic(compiler, function.getCollationName());
            allocateStatic(compiler, function.getRetainedStaticContext().getStaticBaseUri());
            ga.invokeStaticMethod(CollatingFunctionFixed.class, "expandCollationURI", String.class, URI.class);
            ga.storeLocal(collB);
            compiler.generateGetContext();
            ga.invokeInstanceMethod(XPathContext.class, "getConfiguration");
            ga.loadLocal(collB);
            ga.invokeInstanceMethod(Configuration.class, "getCollation", String.class);
            ga.storeLocal(collA);
        }

        // check whether we can use a rule-based substring matcher.
        LabelInfo notRuleBased = methodInfo.newLabel("notRuleBased");
        ga.loadLocal(collA);
        ga.ifNotInstance(SimpleCollation.class, notRuleBased);
        ga.loadLocal(collA);
        ga.checkClass(SimpleCollation.class);
        ga.invokeInstanceMethod(SimpleCollation.class, "getComparator");
        int rbcVar = methodInfo.allocateLocal(Comparator.class);
        // The comparator is kept in rbcVar because the instanceof test consumes the copy on the
        // stack.
        ga.dup();
        ga.storeLocal(rbcVar);
        ga.ifNotInstance(RuleBasedCollator.class, notRuleBased);
            // A java.text.RuleBasedCollator is wrapped in a RuleBasedSubstringMatcher, which
            // replaces the collator in collA so the SubstringMatcher test below succeeds.
            ga.newInstance(RuleBasedSubstringMatcher.class);
            ga.dup();
            ga.loadLocal(collB);
            ga.loadLocal(rbcVar);
            ga.checkClass(RuleBasedCollator.class);
            ga.invokeConstructor(RuleBasedSubstringMatcher.class, String.class, RuleBasedCollator.class);
            ga.storeLocal(collA);
        methodInfo.placeLabel(notRuleBased);
        LabelInfo isSubstrMatcher = methodInfo.newLabel("isSubstrMatcher");
        ga.loadLocal(collA);
        // Any other collator must itself implement SubstringMatcher, else FOCH0004 is raised.
        ga.ifInstance(SubstringMatcher.class, isSubstrMatcher);
        compiler.generateDynamicError("The collation requested for " + function.getFunctionName().getDisplayName() +
                " does not support substring matching", "FOCH0004", null, false);
        methodInfo.placeLabel(isSubstrMatcher);
        // The matcher is left on the stack for the caller; releasing the slots afterwards does not
        // touch that value.
        ga.loadLocal(collA);

        methodInfo.releaseLocal(collA);
        methodInfo.releaseLocal(rbcVar);
    }

}
