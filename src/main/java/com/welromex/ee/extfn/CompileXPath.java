/*
 * Compiles an XPath expression or pattern, given as a string, into an exported expression tree,
 * and returns a map holding that tree as a node under "expr" and its static type under "type". The
 * options map drives everything. Namespaces, global variables and slotted local variables are
 * declared on an IndependentContext, and function libraries are assembled from the calling package
 * plus a library of pre-bound user functions. The text is then parsed, type-checked and given slot
 * numbers for its own range variables before it is exported. All declarations must be made on the
 * context before parsing, because the parser resolves names against it.
 */
package com.welromex.ee.extfn;

import com.welromex.config.EnterpriseConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.saxon.Configuration;
import net.sf.saxon.Controller;
import net.sf.saxon.event.Builder;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.ForExpression;
import net.sf.saxon.expr.GlobalVariableReference;
import net.sf.saxon.expr.LetExpression;
import net.sf.saxon.expr.LocalVariableReference;
import net.sf.saxon.expr.Operand;
import net.sf.saxon.expr.QuantifiedExpression;
import net.sf.saxon.expr.StaticContext;
import net.sf.saxon.expr.StaticProperty;
import net.sf.saxon.expr.StringLiteral;
import net.sf.saxon.expr.UserFunctionCall;
import net.sf.saxon.expr.VariableReference;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.flwor.LocalVariableBinding;
import net.sf.saxon.expr.instruct.UserFunction;
import net.sf.saxon.expr.parser.CodeInjector;
import net.sf.saxon.expr.parser.ContextItemStaticInfo;
import net.sf.saxon.expr.parser.ExpressionTool;
import net.sf.saxon.expr.parser.ExpressionVisitor;
import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.expr.parser.XPathParser;
import net.sf.saxon.functions.ExecutableFunctionLibrary;
import net.sf.saxon.functions.FunctionLibrary;
import net.sf.saxon.functions.FunctionLibraryList;
import net.sf.saxon.functions.SystemFunction;
import net.sf.saxon.functions.registry.BuiltInFunctionSet;
import net.sf.saxon.functions.registry.XSLT30FunctionSet;
import net.sf.saxon.lib.NamespaceConstant;
import net.sf.saxon.ma.map.HashTrieMap;
import net.sf.saxon.ma.map.MapItem;
import net.sf.saxon.ma.map.MapType;
import net.sf.saxon.om.AxisInfo;
import net.sf.saxon.om.Function;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.StandardNames;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.pattern.NameTest;
import net.sf.saxon.pattern.Pattern;
import net.sf.saxon.style.PublicStylesheetFunctionLibrary;
import net.sf.saxon.style.StylesheetFunctionLibrary;
import net.sf.saxon.style.StylesheetPackage;
import net.sf.saxon.sxpath.IndependentContext;
import net.sf.saxon.sxpath.XPathVariable;
import net.sf.saxon.trace.ExpressionPresenter;
import net.sf.saxon.trans.SymbolicName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.tree.iter.AtomicIterator;
import net.sf.saxon.type.AnyItemType;
import net.sf.saxon.type.ItemType;
import net.sf.saxon.type.Type;
import net.sf.saxon.value.AtomicValue;
import net.sf.saxon.value.BooleanValue;
import net.sf.saxon.value.DoubleValue;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;

public class CompileXPath extends SystemFunction {

    /**
     * Default namespace for the exported expression tree, and the namespace of the arg child
     * elements sought in global function declarations.
     */
    final static private String exportURI = "http://ns.welromex.com/xslt/export";

    @Override
    public MapItem call(XPathContext context, Sequence[] arguments) throws XPathException {
        Controller controller = context.getController();
        Configuration configuration = controller.getConfiguration();
        // The first argument supplies the expression text, and the second is the options map; keys
        // absent from that map yield null, which later steps check for.
        AtomicValue content = (AtomicValue) arguments[0].head();
        HashTrieMap options = (HashTrieMap) arguments[1].head();
        StringValue type = (StringValue)options.get(new StringValue("type"));
        String exprText = content.getStringValue();
        // The anonymous context captures exprText so that each warning names the expression that
        // caused it.
        IndependentContext env = new IndependentContext(configuration) {
            // Report static warnings through the controller, citing the dynamic expression
            @Override
            public void issueWarning(String s, Location locator) {
                String message = "In dynamic expression {" +  exprText +"}: " + s;
                context.getController().warning(message, null, null);
            }
        };

        // Stays false unless the options map holds an "inCatch" boolean; when true, make sets the
        // parser's catch depth to 1.
        boolean inCatch = false;
        BooleanValue inCatchVal = (BooleanValue)options.get(new StringValue("inCatch"));
        if (inCatchVal != null) {
            inCatch = inCatchVal.getBooleanValue();
        }

        StringValue contextType = (StringValue) options.get(new StringValue("context-type"));
        // Type checking below is always given this any-item type as the context item type.
        ItemType contextItemType = AnyItemType.getInstance();

        // Each entry maps a prefix to a URI. The value "~" asks for the conventional URI of that
        // prefix; for example, {"xs":"~"} declares xs with its conventional URI.
        HashTrieMap namespaces = (HashTrieMap)options.get(new StringValue("namespaces"));
        if (namespaces != null) {
            AtomicIterator keys = namespaces.keys();
            AtomicValue key;
            while ((key = keys.next()) != null) {
                String prefix = key.getStringValue();
                String uri = namespaces.get(key).getStringValue();
                if (uri.equals("~")) {
                    uri = NamespaceConstant.getUriForConventionalPrefix(prefix);
                }
                // Prefixes with no conventional URI fall back to the map or array function
                // namespaces only for "map" and "array"; any other such prefix is a static error.
                if (uri == null) {
                    if (prefix.equals("map")) {
                        uri = NamespaceConstant.MAP_FUNCTIONS;
                    } else if (prefix.equals("array")) {
                        uri = NamespaceConstant.ARRAY_FUNCTIONS;
                    } else {
                        throw new XPathException("Unknown URI for defaulted prefix " + prefix);
                    }
                }
                env.declareNamespace(prefix, uri);
            }
        }

        // Keys are EQNames, and values are nodes whose "type" attribute gives the declared type.
        // For example, key "x" becomes "Q{}x" in knownGlobals, the same form isGlobalReference
        // builds for comparison.
        HashTrieMap globals = (HashTrieMap)options.get(new StringValue("globals"));
        ArrayList<String> knownGlobals = new ArrayList<>();
        if (globals != null) {
            AtomicIterator keys = globals.keys();
            AtomicValue key;
            while ((key = keys.next()) != null) {
                StructuredQName name = StructuredQName.fromEQName(key.getStringValue());
                knownGlobals.add("Q{" + name.getURI() + "}" + name.getLocalPart());
                NodeInfo n = (NodeInfo)globals.get(key);
                String t = n.getAttributeValue("", "type");
                XPathVariable v = env.declareVariable(name);
                v.setRequiredType(makeType(t));
            }
        }

        // The error variables are declared whatever the inCatch setting, so that references to
        // them parse.
        for (StructuredQName errorVariable :StandardNames.errorVariables) {
            env.declareVariable(errorVariable);
        }

        HashTrieMap slotTypes = (HashTrieMap)options.get(new StringValue("slotTypes"));

        // slotMap maps variable EQNames to slot numbers stored as doubles, and slotTypes is looked
        // up with the same keys for each variable's type string.
        HashTrieMap slotMap = (HashTrieMap)options.get(new StringValue("slotMap"));
        if (slotMap != null) {
            AtomicIterator keys = slotMap.keys();
            AtomicValue key;
            while ((key = keys.next()) != null) {
                String st = ((StringValue)slotTypes.get(key)).getStringValue();
                // The double is narrowed through longValue and then cast to int; for example, 3.0
                // becomes slot 3.
                int slot = (int)((DoubleValue)slotMap.get(key)).longValue();
                XPathVariable v = env.declareVariable(StructuredQName.fromEQName(key.getStringValue()));
                v.setSlotNumber(slot);
                if (st != null)
                v.setRequiredType(makeType(st));
            }
        }

        // Libraries are added in package order, and the user function library is added last.
        FunctionLibraryList libraryList =  new FunctionLibraryList();

        // bind records a fresh UserFunction under the symbolic name and returns a call carrying
        // the supplied arguments; isAvailable and getFunctionItem only see names already bound
        // this way.
        FunctionLibrary userFunctionLibrary = new FunctionLibrary() {

            Map<SymbolicName.F, UserFunction> lib = new HashMap<>();

            @Override
            public boolean isAvailable(SymbolicName.F functionName) {
                return lib.containsKey(functionName);
            }

            @Override
            public Expression  bind(SymbolicName.F functionName, Expression[] staticArgs, StaticContext env, List<String> reasons) {
                UserFunction fn = new UserFunction();
                fn.setFunctionName(functionName.getComponentName());
                lib.put(functionName, fn);
                UserFunctionCall call = new UserFunctionCall();
                call.setArguments(staticArgs);
                call.setFunctionName(functionName.getComponentName());
                return call;
            }

            @Override
            public FunctionLibrary copy() {
                return null;
            }

            @Override
            public Function getFunctionItem(SymbolicName.F functionName, StaticContext staticContext) throws XPathException {
                return lib.get(functionName);
            }
        };

        // The package's fn built-in set is replaced by the XSLT 3.0 set plus the vendor EE set;
        // stylesheet and executable libraries are wrapped as PublicStylesheetFunctionLibrary;
        // every other library is added unchanged.
        FunctionLibraryList packageLibraryList = ((StylesheetPackage)getRetainedStaticContext().getPackageData()).getFunctionLibrary();
        for (FunctionLibrary lib : packageLibraryList.getLibraryList()) {
            if (lib instanceof BuiltInFunctionSet && ((BuiltInFunctionSet)lib).getNamespace().equals(NamespaceConstant.FN)) {
                libraryList.addFunctionLibrary(XSLT30FunctionSet.getInstance());
                libraryList.addFunctionLibrary(new VendorFunctionSetEE((EnterpriseConfiguration) configuration));
            } else if (lib instanceof StylesheetFunctionLibrary || lib instanceof ExecutableFunctionLibrary) {
                libraryList.addFunctionLibrary(new PublicStylesheetFunctionLibrary(lib));
            } else {
                libraryList.addFunctionLibrary(lib);
            }
        }

        // Keys have the form name#arity, split at the last '#'. For example, "Q{u}f#2" yields name
        // Q{u}f with arity 2, bound with two placeholder string literal arguments so that the
        // function is reported as available when parsing. A non-numeric arity makes
        // Integer.parseInt throw.
        HashTrieMap globalFunctions = (HashTrieMap)options.get(new StringValue("globalFunctions"));
        if (globalFunctions != null) {
            NameTest argTest = new NameTest(Type.ELEMENT, CompileXPath.exportURI, "arg", configuration.getNamePool());
            AtomicIterator keys = globalFunctions.keys();
            AtomicValue key;
            while ((key = keys.next()) != null) {
                String nameArity = key.getStringValue();
                NodeInfo decl = (NodeInfo) globalFunctions.get(key);
                decl.iterateAxis(AxisInfo.CHILD, argTest);
                int hash = nameArity.lastIndexOf('#');
                int arity = Integer.parseInt(nameArity.substring(hash + 1));
                Expression[] staticArgs = new Expression[arity];
                int i = 0;
                for (i = 0; i < arity; i++) {
                    staticArgs[i] = new StringLiteral("foo");
                }
                userFunctionLibrary.bind(new SymbolicName.F(StructuredQName.fromEQName(nameArity.substring(0, hash)), arity), staticArgs, env, new ArrayList<>());
            }
        }

        libraryList.addFunctionLibrary(userFunctionLibrary);

        env.setFunctionLibrary(libraryList);

        Expression expr = null;
        // The text is parsed as a pattern only when the type option equals "pattern"; otherwise it
        // is parsed as an expression from offset 0. Static errors on either path are rethrown with
        // code XTDE3160 and the expression text appended.
        if (type != null && "pattern".equals(type.getStringValue())) {
            try {
                expr = Pattern.make(exprText, env, null);
            } catch (XPathException e) {
                XPathException err = new XPathException(
                        "Static error in XPath expression supplied to saxon:compile-XPath: " +
                                e.getMessage() + ". Expression: {" + exprText + "}");
                err.setErrorCode("XTDE3160");
                throw err;
            }
        } else {
            try {
                expr = make(exprText, env, 0, 0, null, inCatch);
            } catch (XPathException e) {
                XPathException err = new XPathException(
                        "Static error in XPath expression supplied to saxon:compile-XPath: " +
                                e.getMessage() + ". Expression: {" + exprText + "}");
                err.setErrorCode("XTDE3160");
                throw err;
            }
        }

        ExpressionVisitor visitor = new ExpressionVisitor(configuration);
        visitor.setStaticContext(env);
        // Type checking runs against the fully declared context before any slots are assigned.
        expr = expr.typeCheck(visitor, new ContextItemStaticInfo(contextItemType, false));

        HashMap<StructuredQName, LocalVariableBinding> internalSlotMap = new HashMap<>();
        // Internal slot numbering starts one past the count of slotMap entries; for example, three
        // entries make the first internal binding slot 4.
        expr = setSlots(expr, knownGlobals, internalSlotMap, (slotMap == null ? 0 : slotMap.size()) + 1);

        // The tree is exported into a document built by the controller's builder, and the first
        // child of its root is taken as the exported expression element.
        Builder b = controller.makeBuilder();
        ExpressionPresenter out = new ExpressionPresenter(configuration, b);
        out.setDefaultNamespace(exportURI);
        expr.export(out);

        NodeInfo node = b.getCurrentRoot().iterateAxis(AxisInfo.CHILD).next();

        // The static type is computed after slot assignment and serialized in export form.
        StringValue st = new StringValue(expr.getStaticType().toExportString());

        HashTrieMap result = new HashTrieMap();
        result.initialPut(new StringValue("expr"), node);
        result.initialPut(new StringValue("type"), st);
        return result;
    }

    /**
     * Only type strings beginning with "map(" are narrowed, to exactly one map of any type; every
     * other string gives any sequence.
     */
    private SequenceType makeType(String type) {
        SequenceType result = SequenceType.ANY_SEQUENCE;
        if (type.startsWith("map(")) {
            result = new SequenceType(MapType.ANY_MAP_TYPE, StaticProperty.EXACTLY_ONE);
        }
        return result;
    }

    /**
     * Builds an XPath parser at the context's XPath version. A terminator of -1 is treated as 0.
     * The retained static context is attached to the whole tree before simplify runs.
     */
    public static Expression make(String expression, StaticContext env, int start, int terminator, CodeInjector codeInjector, boolean inCatch)
            throws XPathException {
        int languageLevel = env.getXPathVersion();
        XPathParser parser = env.getConfiguration().newExpressionParser("XP", false, languageLevel);
        if (inCatch) {
            parser.setCatchDepth(1);
        }
        if (codeInjector != null) {
            parser.setCodeInjector(codeInjector);
        }
        if (terminator == -1) {
            terminator = 0;
        }
        Expression exp = parser.parse(expression, start, terminator, env);
        ExpressionTool.setDeepRetainedStaticContext(exp, env.makeRetainedStaticContext());
        exp = exp.simplify();
        return exp;
    }

    /**
     * Walks the tree recursively. A let, for or quantified binding whose slot is still -999 gets
     * nextSlot, and its LocalVariableBinding is recorded by variable name; references whose
     * binding still has -999 are fixed up from that record. Bindings are recorded before operands
     * are visited, so references in the body find them. Because nextSlot is passed by value,
     * sibling subtrees start from the same number, and the record keeps only the last binding of
     * each name.
     */
    private Expression setSlots(Expression expr, ArrayList<String> globals, HashMap<StructuredQName, LocalVariableBinding> internalSlotMap, int nextSlot) {
        Expression possible;

        possible = isGlobalReference(expr, globals);
        if (possible != null) {
            return possible;
        }

        if (expr instanceof LetExpression) {
            LetExpression le = (LetExpression)expr;
            if (le.getLocalSlotNumber() == -999) {
                StructuredQName name = le.getVariableQName();
                LocalVariableBinding b = new LocalVariableBinding(name, le.getStaticType());
                b.setSlotNumber(nextSlot);
                le.setSlotNumber(nextSlot);
                internalSlotMap.put(name, b);
                nextSlot++;
            }
        }
        if (expr instanceof ForExpression) {
            ForExpression f = (ForExpression)expr;
            if (f.getLocalSlotNumber() == -999) {
                StructuredQName name = f.getVariableQName();
                LocalVariableBinding b = new LocalVariableBinding(name, f.getStaticType());
                b.setSlotNumber(nextSlot);
                f.setSlotNumber(nextSlot);
                internalSlotMap.put(name, b);
                nextSlot++;
            }
        }
        if (expr instanceof QuantifiedExpression) {
            QuantifiedExpression qe = (QuantifiedExpression)expr;
            if (qe.getLocalSlotNumber() == -999) {
                StructuredQName name = qe.getVariableQName();
                LocalVariableBinding b = new LocalVariableBinding(name, qe.getStaticType());
                b.setSlotNumber(nextSlot);
                qe.setSlotNumber(nextSlot);
                internalSlotMap.put(name, b);
                nextSlot++;
            }
        }

        if (expr instanceof LocalVariableReference) {
            LocalVariableReference lvr = (LocalVariableReference)expr;
            if (lvr.getBinding().getLocalSlotNumber() == -999) {
                StructuredQName name = lvr.getVariableName();
                lvr.fixup(internalSlotMap.get(name));
            }
        }

        // A child that is a global reference is replaced in its operand; any other child is walked
        // in place, and the return value of that walk is discarded.
        Iterable<Operand> ops = expr.operands();
        for (Operand o : ops) {
            Expression e = o.getChildExpression();
            possible = isGlobalReference(e, globals);
            if (possible != null) {
                o.setChildExpression(possible);
            } else {
                setSlots(e, globals, internalSlotMap, nextSlot);
            }
        }
        return expr;
    }

    /**
     * Returns a GlobalVariableReference that keeps the original retained static context when the
     * variable's EQName is in the globals list, and null for any other expression.
     */
    private Expression isGlobalReference(Expression expr, ArrayList<String> globals) {
        if (expr instanceof VariableReference) {
            String n = ((VariableReference)expr).getEQName();
            // Names without a namespace are given the "Q{}" prefix to match the form stored for
            // known globals.
            if (!n.startsWith("Q{")) {
                n = "Q{}" + n;
            }
            if (globals.contains(n)) {
                GlobalVariableReference g = new GlobalVariableReference(((VariableReference) expr).getVariableName());
                g.setRetainedStaticContext(expr.getRetainedStaticContext());
                return g;
            }
            return null;
        }
        return null;
    }
}
