/*
 * Defines the ixsl extension functions as Saxon integrated extension functions. Each one is
 * registered both in this library and in the configuration's own integrated library. Seven of the
 * ten (page, window, query-params, event, get, schedule-action, set-attribute) only declare a
 * signature and throw when called. source returns the transformation's global context item. call
 * and eval run JavaScript through one lazily created, static script engine: arguments go through
 * convertToJavaScript, and results come back through convertFromJavaScript.
 */
package com.welromex.ee.extfn;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import net.sf.saxon.Configuration;
import net.sf.saxon.expr.StaticProperty;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.functions.FunctionLibrary;
import net.sf.saxon.functions.IntegratedFunctionLibrary;
import net.sf.saxon.lib.ExtensionFunctionCall;
import net.sf.saxon.lib.ExtensionFunctionDefinition;
import net.sf.saxon.ma.map.MapType;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.om.ZeroOrOne;
import net.sf.saxon.pattern.NodeKindTest;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.AnyItemType;
import net.sf.saxon.value.BooleanValue;
import net.sf.saxon.value.DoubleValue;
import net.sf.saxon.value.EmptySequence;
import net.sf.saxon.value.NumericValue;
import net.sf.saxon.value.SequenceExtent;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;

public class IxslFunctionLibrary extends IntegratedFunctionLibrary {

    public static final String NAMESPACE = "http://welromex.com/ns/interactiveXSLT";

    /**
     * Static, so every library instance and copy shares one engine. It stays null until
     * obtainEngine first succeeds.
     */
    public static ScriptEngine engine = null;

    /**
     * Read by registerFunction, so it has to be set before any function is registered.
     */
    protected Configuration config;

    /**
     * Create the integrated function library.
     *
     * @param config the Saxon configuration
     */

    public IxslFunctionLibrary(Configuration config) {
        this.config = config;
        // This call must follow the assignment above, because init calls registerFunction, which
        // dereferences config.
        init();
    }

    @Override
    public void registerFunction(ExtensionFunctionDefinition function) {
        super.registerFunction(function);
        // Registering a second time in the configuration's integrated library makes the functions
        // resolvable through the configuration as well as through this library.
        config.getIntegratedFunctionLibrary().registerFunction(function);
    }

    protected void init() {
        registerFunction(new Page());
        registerFunction(new Source());
        registerFunction(new Window());
        registerFunction(new QueryParams());
        registerFunction(new Event());
        registerFunction(new Get());
        registerFunction(new Call());
        registerFunction(new Eval());
        registerFunction(new ScheduleAction());
        registerFunction(new SetAttribute());
    }

    @Override
    public FunctionLibrary copy() {
        // The copy re-runs init against the same configuration, so all ten definitions are
        // registered in the configuration's library again.
        return new IxslFunctionLibrary(config);
    }

    public static ScriptEngine obtainEngine() throws XPathException {
        // The engine is created on first use and reused after that. If the lookup fails, the field
        // stays null, so every later call retries the lookup and throws again.
        if (engine == null) {
            engine = new ScriptEngineManager().getEngineByName("nashorn");
            if (engine == null) {
                throw new XPathException("Javascript extensions not available (needs Java 8)");
            }
        }
        return engine;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Implementation of the ixsl:page() function. Outside the browser this
    // function always fails.
    ////////////////////////////////////////////////////////////////////////////////

    private class Page extends ExtensionFunctionDefinition {

        public SequenceType[] getArgumentTypes() {
            return new SequenceType[]{};
        }

        public StructuredQName getFunctionQName() {
            return new StructuredQName("ixsl", "http://welromex.com/ns/interactiveXSLT", "page");
        }

        public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
            return SequenceType.makeSequenceType(NodeKindTest.DOCUMENT, StaticProperty.ALLOWS_ZERO_OR_ONE);
        }

        /**
         * Declaring side effects keeps the optimizer from treating calls as pure, which matters
         * even though the call always throws.
         */
        @Override
        public boolean hasSideEffects() {
            return true;
        }

        public ExtensionFunctionCall makeCallExpression() {
            return new ExtensionFunctionCall() {
                public Sequence call(XPathContext context, Sequence[] arguments) throws XPathException {
                    throw new XPathException("ixsl:page() is available only in the browser");
                }
            };
        }
    }

   ////////////////////////////////////////////////////////////////////////////////
   // Implementation of the ixsl:source extension. This returns the global
   // context item of the transformation.
   ////////////////////////////////////////////////////////////////////////////////

    private class Source extends ExtensionFunctionDefinition {

        public SequenceType[] getArgumentTypes() {
            return new SequenceType[]{};
        }

        public StructuredQName getFunctionQName() {
            return new StructuredQName("ixsl", "http://welromex.com/ns/interactiveXSLT", "source");
        }

        public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
            return SequenceType.makeSequenceType(AnyItemType.getInstance(), StaticProperty.ALLOWS_ZERO_OR_ONE);
        }

        public ExtensionFunctionCall makeCallExpression() {
            return new ExtensionFunctionCall() {
                public Sequence call(XPathContext context, Sequence[] arguments) throws XPathException {
                    // When the transformation has no global context item, source is null and the
                    // result is the empty sequence, which the declared zero-or-one result type
                    // allows.
                    Item source = context.getController().getGlobalContextItem();
                    return new ZeroOrOne<Item>(source);
                }
            };
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Implementation of the ixsl:window() function. Outside the browser this
    // function always fails.
    ////////////////////////////////////////////////////////////////////////////////

    private class Window extends ExtensionFunctionDefinition {

        public SequenceType[] getArgumentTypes() {
            return new SequenceType[]{};
        }

        public StructuredQName getFunctionQName() {
            return new StructuredQName("ixsl", "http://welromex.com/ns/interactiveXSLT", "window");
        }

        public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
            return SequenceType.makeSequenceType(AnyItemType.getInstance(), StaticProperty.ALLOWS_ZERO_OR_ONE);
        }

        public ExtensionFunctionCall makeCallExpression() {
            return new ExtensionFunctionCall() {
                public Sequence call(XPathContext context, Sequence[] arguments) throws XPathException {
                    throw new XPathException("ixsl:window() is available only in the browser");
                }
            };
        }
    }

    /////////////////////////////////////////////////////////////////////////////////
    // Implementation of the ixsl:query-params function. Outside the browser this
    // function always fails.
    ////////////////////////////////////////////////////////////////////////////////

    private class QueryParams extends ExtensionFunctionDefinition {

        public SequenceType[] getArgumentTypes() {
            return new SequenceType[]{};
        }

        public StructuredQName getFunctionQName() {
            return new StructuredQName("ixsl", "http://welromex.com/ns/interactiveXSLT", "query-params");
        }

        public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
            // The signature promises exactly one map, but no map is ever produced here, because
            // the call always throws.
            return SequenceType.makeSequenceType(MapType.ANY_MAP_TYPE, StaticProperty.EXACTLY_ONE);
        }

        public ExtensionFunctionCall makeCallExpression() {
            return new ExtensionFunctionCall() {
                public Sequence call(XPathContext context, Sequence[] arguments) throws XPathException {
                    throw new XPathException("ixsl:query-params() is available only in the browser");
                }
            };
        }
    }

    /////////////////////////////////////////////////////////////////////////////////
    // Implementation of the ixsl:event function. Outside the browser this
    // function always fails.
    ////////////////////////////////////////////////////////////////////////////////

    private class Event extends ExtensionFunctionDefinition {

        public SequenceType[] getArgumentTypes() {
            return new SequenceType[]{};
        }

        public StructuredQName getFunctionQName() {
            return new StructuredQName("ixsl", "http://welromex.com/ns/interactiveXSLT", "event");
        }

        public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
            return SequenceType.makeSequenceType(AnyItemType.getInstance(), StaticProperty.ALLOWS_ZERO_OR_ONE);
        }

        public ExtensionFunctionCall makeCallExpression() {
            return new ExtensionFunctionCall() {
                public Sequence call(XPathContext context, Sequence[] arguments) throws XPathException {
                    throw new XPathException("ixsl:event() is available only in the browser");
                }
            };
        }
    }

    //////////////////////////////////////////////////////////////////////////////
    // Implementation of the ixsl:get function.
    //////////////////////////////////////////////////////////////////////////////

    private class Get extends ExtensionFunctionDefinition {

        public SequenceType[] getArgumentTypes() {
            // The first argument may be empty and the second must be one string; the call still
            // throws whatever is supplied.
            return new SequenceType[]{SequenceType.OPTIONAL_ITEM, SequenceType.SINGLE_STRING};
        }

        public StructuredQName getFunctionQName() {
            return new StructuredQName("ixsl", "http://welromex.com/ns/interactiveXSLT", "get");
        }

        public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
            return SequenceType.makeSequenceType(AnyItemType.getInstance(), 57344);
        }

        public ExtensionFunctionCall makeCallExpression() {
            return new ExtensionFunctionCall() {
                public Sequence call(XPathContext context, Sequence[] arguments) throws XPathException {
                    throw new XPathException("Cannot call Javascript extensions in this environment");
                }
            };
        }
    }

    //////////////////////////////////////////////////////////////////////////////
    // Implementation of the ixsl:call function.
    //////////////////////////////////////////////////////////////////////////////

    private class Call extends ExtensionFunctionDefinition {

        @Override
        public int getMinimumNumberOfArguments() {
            return 2;
        }

        @Override
        public int getMaximumNumberOfArguments() {
            return Integer.MAX_VALUE;
        }

        public SequenceType[] getArgumentTypes() {
            return new SequenceType[]{SequenceType.SINGLE_ITEM, SequenceType.SINGLE_STRING, SequenceType.ANY_SEQUENCE};
        }

        public StructuredQName getFunctionQName() {
            return new StructuredQName("ixsl", "http://welromex.com/ns/interactiveXSLT", "call");
        }

        public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
            return SequenceType.makeSequenceType(AnyItemType.getInstance(), 57344);
        }

        public ExtensionFunctionCall makeCallExpression() {
            return new ExtensionFunctionCall() {
                public Sequence call(XPathContext context, Sequence[] arguments) throws XPathException {
                    ScriptEngine engine = obtainEngine();
                    // The target goes through the same conversion as the other arguments, so a
                    // node target reaches the engine as its string value.
                    Object target = convertToJavaScript(arguments[0]);
                    String method = convertToJavaScript(arguments[1]).toString();
                    // Trailing arguments are shifted down by two. For example, ixsl:call($o, 'f',
                    // 1, 'x') produces args [1.0, "x"], and a call with just two arguments gives
                    // an empty array.
                    Object[] args = new Object[arguments.length - 2];
                    for (int i = 2; i < arguments.length; i++) {
                        args[i - 2] = convertToJavaScript(arguments[i]);
                    }

                    try {
                        // The engine invokes the named method on the target object, and its return
                        // value is converted back into an XDM sequence.
                        Object result = ((Invocable) engine).invokeMethod(target, method, args);
                        return convertFromJavaScript(result);
                    } catch (ScriptException e) {
                        throw new XPathException("Failure in ixsl:eval(): ", e);
                    } catch (NoSuchMethodException e) {
                        // This exception is raised when the target has no method with the given
                        // name; the name is included in the message.
                        throw new XPathException("Failure in ixsl:call(): method " + method + " is not defined", e);
                    }
                }
            };
        }
    }

    //////////////////////////////////////////////////////////////////////////////
    // Implementation of the ixsl:eval function.
    //////////////////////////////////////////////////////////////////////////////

    private class Eval extends ExtensionFunctionDefinition {

        public SequenceType[] getArgumentTypes() {
            return new SequenceType[]{SequenceType.SINGLE_STRING};
        }

        public StructuredQName getFunctionQName() {
            return new StructuredQName("ixsl", "http://welromex.com/ns/interactiveXSLT", "eval");
        }

        public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
            return SequenceType.makeSequenceType(AnyItemType.getInstance(), 57344);
        }

        public ExtensionFunctionCall makeCallExpression() {
            return new ExtensionFunctionCall() {
                public Sequence call(XPathContext context, Sequence[] arguments) throws XPathException {
                    ScriptEngine engine = obtainEngine();
                    try {
                        // Only the first item's string value is evaluated. The script's result is
                        // converted as a call's result is.
                        return convertFromJavaScript(engine.eval(arguments[0].head().getStringValue()));
                    } catch (ScriptException e) {
                        throw new XPathException("Failure in ixsl:eval(): ", e);
                    }
                }
            };
        }
    }

    /**
     * String becomes xs:string, any Number becomes xs:double, and Boolean becomes xs:boolean. A
     * Collection is flattened in iteration order.
     */
    private static Sequence convertFromJavaScript(Object result) throws XPathException {
        if (result instanceof String) {
            return new StringValue((String) result);
        } else if (result instanceof Number) {
            return new DoubleValue(((Number) result).doubleValue());
        } else if (result instanceof Boolean) {
            return BooleanValue.get((Boolean) result);
        } else if (result instanceof Collection) {
            // Nested collections are flattened recursively. For example, a list ["a", 2, [true]]
            // becomes the sequence ("a", 2.0e0, true()), and a null element contributes nothing.
            List<Item> items = new ArrayList<Item>();
            for (Object val : (Collection) result) {
                SequenceIterator converted = convertFromJavaScript(val).iterate();
                Item next;
                // A null from next() ends the iteration; each converted item is appended in order.
                while ((next = converted.next()) != null) {
                    items.add(next);
                }
            }
            return new SequenceExtent(items);
        }
        // Anything else becomes the empty sequence. That includes null.
        return EmptySequence.getInstance();
    }

    /**
     * This definition is public and static, unlike most of the others. Its integer and
     * any-sequence arguments match the wait and action expressions that the schedule-action
     * instruction passes when it compiles. Outside the browser it only throws.
     */
    public static class ScheduleAction extends ExtensionFunctionDefinition {

        public SequenceType[] getArgumentTypes() {
            return new SequenceType[]{SequenceType.SINGLE_INTEGER, SequenceType.ANY_SEQUENCE};
        }

        public StructuredQName getFunctionQName() {
            return new StructuredQName("ixsl", "http://welromex.com/ns/interactiveXSLT", "schedule-action");
        }

        public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
            return SequenceType.ANY_SEQUENCE;
        }

        public ExtensionFunctionCall makeCallExpression() {
            return new ExtensionFunctionCall() {
                public Sequence call(XPathContext context, Sequence[] arguments) throws XPathException {
                    throw new XPathException("ixsl:schedule-action() is available only in the browser");
                }
            };
        }
    }

    //////////////////////////////////////////////////////////////////////////////
    // Implementation of the set-attribute function.
    //////////////////////////////////////////////////////////////////////////////

    public static class SetAttribute extends ExtensionFunctionDefinition {

        public SequenceType[] getArgumentTypes() {
            return new SequenceType[]{SequenceType.SINGLE_STRING, SequenceType.SINGLE_STRING};
        }

        public StructuredQName getFunctionQName() {
            return new StructuredQName("ixsl", "http://welromex.com/ns/interactiveXSLT", "set-attribute");
        }

        public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
            return SequenceType.ANY_SEQUENCE;
        }

        @Override
        public boolean dependsOnFocus() {
            return true;
        }

        public ExtensionFunctionCall makeCallExpression() {
            return new ExtensionFunctionCall() {
                public Sequence call(XPathContext context, Sequence[] arguments) throws XPathException {
                    throw new XPathException("ixsl:set-attribute() is available only in the browser");
                }
            };
        }
    }

    /**
     * An item is itself a Sequence, so it is handled directly. A numeric value becomes a
     * double (xs:integer 3 gives 3.0), a boolean becomes a Boolean, and any other item, a node
     * too, becomes its string value.
     */
    private static Object convertToJavaScript(Sequence supplied) throws XPathException {
        // The numeric and boolean checks must come before the general Item check. Otherwise every
        // atomic value, including numbers and booleans, would be sent as a string.
        if (supplied instanceof NumericValue) {
            return ((NumericValue) supplied).getDoubleValue();
        } else if (supplied instanceof BooleanValue) {
            return ((BooleanValue) supplied).getBooleanValue();
        } else if (supplied instanceof Item) {
            return ((Item) supplied).getStringValue();
        }
        // A sequence that is not itself an item is converted item by item. For example, () gives
        // null, a one-item sequence (5) gives 5.0 rather than a list, and (1, 'a') gives the List
        // [1.0, "a"].
        List<Object> list = new ArrayList<Object>();
        SequenceIterator iter = supplied.iterate();
        Item next;
        while ((next = iter.next()) != null) {
            list.add(convertToJavaScript(next));
        }
        if (list.size() == 0) {
            return null;
        } else if (list.size() > 1) {
            return list;
        } else {
            return list.get(0);
        }
    }

}
