/*
 * Lets a pattern made of a bare node test narrow, by name or kind, to a narrower test, become an
 * axis step, and unify with a definition's pattern. Each method defers to the adjunct of the test,
 * kept with the test itself.
 */
package com.welromex.ee.pattern;

import com.welromex.ee.optim.RewriteContext;

import java.util.HashSet;
import java.util.Set;

import net.sf.saxon.expr.AxisExpression;
import net.sf.saxon.pattern.NodeTest;
import net.sf.saxon.pattern.NodeTestPattern;
import net.sf.saxon.pattern.Pattern;

/**
 * The adjunct of a pattern that is a node test: it specialises as its test does.
 */
public class NodeTestPatternADJ extends PatternADJ {

    NodeTest nodeTest;
    NodeTestADJ nodeTestADJ;

    public NodeTestPatternADJ(Pattern p) {
        super(p);
        nodeTest = ((NodeTestPattern) p).getNodeTest();
        nodeTestADJ = getNodeTestAdjunct(nodeTest);
    }

    /**
     * Null means no node matches; another NodeTest is wrapped in a new pattern with this pattern's
     * location; the same test, or any other object, leaves the pattern unchanged.
     */
    private Pattern reduce(Object o) {
        if (o == null) {
            return null;
        }
        return o instanceof NodeTest && o != nodeTest ? copyLocationInfo(new NodeTestPattern((NodeTest) o)) : pattern;
    }

    @Override
    public Pattern optimizeForName(int fingerprint) {
        return reduce(nodeTestADJ.optimizeForName(fingerprint));
    }

    @Override
    public Pattern optimizeForType(int type) {
        return reduce(nodeTestADJ.optimizeForType(type));
    }

    @Override
    public Pattern applyAxis(byte axis) {
        return booleanPattern(new AxisExpression(axis, nodeTest));
    }

    @Override
    public Pattern unify(PatternADJ source, RewriteContext rc) {
        // Only an equal node test unifies, and no variable is bound.
        return source instanceof NodeTestPatternADJ && ((NodeTestPatternADJ) source).nodeTest.equals(nodeTest) ? pattern : null;
    }

    @Override
    public Set<RewriteContext> unifyingBindings(PatternADJ source, RewriteContext rc) {
        if (unify(source, rc) == null) {
            return null;
        }
        // The only binding set is the unchanged context.
        Set<RewriteContext> result = new HashSet<RewriteContext>();
        result.add(rc);
        return result;
    }
}
