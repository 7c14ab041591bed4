/*
 * Compiles an XPath expression or pattern string at run time and returns a map holding the
 * compiled tree, exported as elements, and its static type as a string. call reads an options map
 * to declare namespaces, global variables, error variables and slot-numbered variables on an
 * IndependentContext. It then builds a function library from the calling package's libraries plus
 * placeholder user functions, and parses through make or Pattern.make. After type checking,
 * setSlots walks the tree to number let, for and quantified bindings after the supplied slots, and
 * to turn references to listed globals into GlobalVariableReference nodes. makeType turns supplied
 * type strings into the required SequenceType of a variable.
 */
package com.welromex.ee.extfn;

import com.welromex.config.EnterpriseConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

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
import net.sf.saxon.ma.map.MapType;
import net.sf.saxon.om.AxisInfo;
import net.sf.saxon.om.Function;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.One;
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
     * Default namespace of the exported tree, also used to match arg children of function
     * declarations.
     */
    private String exportURI = "http://ns.welromex.com/xslt/export";

    /**
     * Expects arguments[0] to hold the expression text and arguments[1] a map of options; each
     * option read below may be absent, except that slotTypes must be present whenever slotMap is,
     * and each value must have the item type it is cast to.
     */
    @Override
    public Sequence call(XPathContext context, Sequence[] arguments) throws XPathException{
        Controller controller = context.getController();
        Configuration configuration = controller.getConfiguration();
        AtomicValue content = (AtomicValue) arguments[0].head();
        HashTrieMap options = (HashTrieMap) arguments[1].head();
        // Only the value "pattern" selects pattern parsing; absent or any other value parses an
        // ordinary expression.
        StringValue type = (StringValue)options.get(new StringValue("type"));

        String exprText = content.getStringValue();
        // Compile-time warnings go to the controller, prefixed with the expression text so the
        // message shows which dynamic expression raised them.
        IndependentContext env = new IndependentContext(configuration) {
            @Override
            public void issueWarning(String s, Location locator) {
                String message = "In dynamic expression {"+exprText+"}: " + s;
                context.getController().warning(message, null, null);
            }
        };

        boolean inCatch = false;
        BooleanValue inCatchVal = (BooleanValue) options.get(new StringValue("inCatch"));
        // A missing inCatch entry means false; when true, make sets the parser's catch depth so
        // the expression is parsed as if inside a catch clause.
        inCatch = inCatchVal == null ? false : inCatchVal.getBooleanValue();

        StringValue contextType = (StringValue) options.get(new StringValue("context-type"));
        // The context item is typed as any item for the type check further down.
        ItemType contextItemType = AnyItemType.getInstance();

        HashTrieMap namespaces = (HashTrieMap) options.get(new StringValue("namespaces"));
        if (namespaces != null) {
            AtomicIterator keys = namespaces.keys();
            AtomicValue key;
            while ((key=keys.next()) != null) {
                String prefix = key.getStringValue();
                String uri = namespaces.get(key).getStringValue();
                // A URI of "~" asks for the conventional URI of the prefix; for example, prefix
                // "xs" yields the XML Schema namespace.
                if (uri.equals("~")) {
                    uri = NamespaceConstant.getUriForConventionalPrefix(prefix);
                }
                // The conventional lookup does not give map and array, so they are filled in here;
                // any other prefix left without a URI is a static error.
                if (uri == null) {
                    switch (prefix) {
                        case "map":
                            uri = NamespaceConstant.MAP_FUNCTIONS;
                            break;
                        case "array":
                            uri = NamespaceConstant.ARRAY_FUNCTIONS;
                            break;
                        default:
                            throw new XPathException("Unknown URI for defaulted prefix "+prefix);
                    }
                }
                env.declareNamespace(prefix, uri);
            }
        }

        // Keys are Clark names, and values are declaration nodes whose type attribute sets the
        // variable's required type; for example, key "v" is stored as "Q{}v".
        HashTrieMap globals = (HashTrieMap) options.get(new StringValue("globals"));
        ArrayList<String> knownGlobals = new ArrayList<>();
        if (globals != null) {
            AtomicIterator keys = globals.keys();
            AtomicValue key;
            while ((key=keys.next()) != null) {
                // The name is kept in the EQName form that isGlobalReference compares.
                StructuredQName globalName = StructuredQName.fromClarkName(key.getStringValue());
                knownGlobals.add("Q{" + globalName.getURI() + "}" + globalName.getLocalPart());
                NodeInfo globalNode = (NodeInfo)globals.get(key);
                // Each declaration needs a type attribute, because makeType calls startsWith on
                // the value it gets.
                String typeName = globalNode.getAttributeValue("", "type");
                XPathVariable variable= env.declareVariable(globalName);
                variable.setRequiredType(makeType(typeName));
            }
        }
        // Declaring the standard error variables lets references to them compile; they get no
        // required type.
        for (StructuredQName errorVariable : StandardNames.errorVariables) {
            env.declareVariable(errorVariable);
        }
        HashTrieMap slotTypes = (HashTrieMap) options.get(new StringValue("slotTypes"));
        HashTrieMap slotMap = (HashTrieMap) options.get(new StringValue("slotMap"));
        // Keys are Clark names, and values are numbers giving the slot each variable is read from
        // at run time; slotTypes supplies the type string for the same key.
        if (slotMap != null) {
            AtomicIterator keys = slotMap.keys();
            AtomicValue key;
            while ((key=keys.next()) != null) {
                String st = ((StringValue)(slotTypes.get(key))).getStringValue();
                // The number comes as a double and is narrowed, so 2.0 becomes slot 2.
                int slot = (int) ((DoubleValue) slotMap.get(key)).longValue();
                XPathVariable variable = env.declareVariable(StructuredQName.fromClarkName(key.getStringValue()));
                variable.setSlotNumber(slot);
                if (st != null) {
                    variable.setRequiredType(makeType(st));
                }
            }
        }


        FunctionLibraryList libraryList = new FunctionLibraryList();
        // Placeholder library: bind stores a UserFunction carrying only the name, under the
        // name-and-arity key, and returns a call with the given arguments; isAvailable and
        // getFunctionItem answer only from what has been bound so far.
        FunctionLibrary userFunctionLibrary = new FunctionLibrary() {
            // Raw map keyed by SymbolicName.F, so the same name with two arities gives two
            // entries.
            HashMap lib = new HashMap();
            @Override
            public boolean isAvailable(SymbolicName.F functionName) {
                return lib.containsKey(functionName);
            }

            @Override
            public Expression bind(SymbolicName.F functionName, Expression[] staticArgs, StaticContext env, List<String> reasons) {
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
                return (Function) lib.get(functionName);
            }
        };
        // Rebuilds the calling package's library list in the same order, which requires that
        // package to be a StylesheetPackage and the configuration an EnterpriseConfiguration. The
        // fn built-in set is replaced by the XSLT 3.0 set followed by the vendor set, and
        // stylesheet or executable libraries are wrapped.
        FunctionLibraryList packageLibraryList = ((StylesheetPackage) getRetainedStaticContext().getPackageData()).getFunctionLibrary();
        for (FunctionLibrary lib : packageLibraryList.getLibraryList()) {
            if (lib instanceof BuiltInFunctionSet && ((BuiltInFunctionSet)lib).getNamespace().equals(NamespaceConstant.FN) ) {
                libraryList.addFunctionLibrary(XSLT30FunctionSet.getInstance());
                libraryList.addFunctionLibrary(new VendorFunctionSetEE((EnterpriseConfiguration)configuration));
            } else if (lib instanceof StylesheetFunctionLibrary || lib instanceof ExecutableFunctionLibrary) {
                libraryList.addFunctionLibrary(new PublicStylesheetFunctionLibrary(lib));
            } else {
                libraryList.addFunctionLibrary(lib);
            }
        }
        // Keys have the form name#arity in Clark notation; for "f#2", lastIndexOf finds '#' at
        // index 1, so the arity is 2 and the name is "f". lastIndexOf keeps a '#' inside a URI
        // from splitting the name.
        HashTrieMap globalFunctions = (HashTrieMap) options.get(new StringValue("globalFunctions"));
        if (globalFunctions != null) {
            NameTest argTest = new NameTest(Type.ELEMENT, exportURI, "arg", configuration.getNamePool());
            AtomicIterator keys = globalFunctions.keys();
            AtomicValue key;
            while ((key=keys.next()) != null) {
                String nameArity = key.getStringValue();
                NodeInfo decl = (NodeInfo) globalFunctions.get(key);
                decl.iterateAxis(AxisInfo.CHILD, argTest);
                int hash = nameArity.lastIndexOf('#');
                int arity = Integer.parseInt(nameArity.substring(hash + 1));
                Expression[] staticArgs = new Expression[arity];
                int i=0;
                // Only the number of arguments matters here, because the symbolic name is built
                // from the arity.
                for (i=0; i<arity; i++) {
                    staticArgs[i] = new StringLiteral("foo");
                }
                // Binding ahead of parsing registers each declared function, so isAvailable
                // reports it to the parser.
                userFunctionLibrary.bind(new SymbolicName.F(StructuredQName.fromClarkName(nameArity.substring(0, hash)), arity), staticArgs, env, new ArrayList());
            }
        }
        // Added last, so the package libraries are searched before the placeholders.
        libraryList.addFunctionLibrary(userFunctionLibrary);
        env.setFunctionLibrary(libraryList);
        Expression expr = null;
        try {
            if (type!=null && "pattern".equals(type.getStringValue())) {
                expr = Pattern.make(exprText, env, null);
            } else {
                expr = make(exprText, env, 0, 0, null, inCatch);
            }
        } catch (XPathException e) {
            // Any static error is rethrown as XTDE3160, with the parser's message and the
            // expression text.
            XPathException err = new XPathException("Static error in XPath expression supplied to saxon:compile-XPath: " + e.getMessage() + ". Expression: {" + exprText + "}");
            err.setErrorCode("XTDE3160");
            throw err;
        }
        ExpressionVisitor visitor = new ExpressionVisitor(configuration);
        visitor.setStaticContext(env);

        // The false flag states that the context item may not be absent during the type check.
        expr = expr.typeCheck(visitor,
                new ContextItemStaticInfo(contextItemType, false));
        HashMap<StructuredQName, LocalVariableBinding> internalSlotMap = new HashMap<StructuredQName, LocalVariableBinding>();
        // New local slots start one past the number of supplied slots; with three slotMap entries,
        // the first let, for or quantified binding gets slot 4.
        expr = setSlots(expr, knownGlobals, internalSlotMap, (slotMap == null ? 0 : slotMap.size()) + 1);
        // The tree is exported into a fresh document, and the first child of its root is the
        // exported element returned under "expr"; the static type goes under "type".
        Builder builder = controller.makeBuilder();
        ExpressionPresenter out = new ExpressionPresenter(configuration, builder);
        out.setDefaultNamespace(exportURI);
        expr.export(out);
        NodeInfo node = builder.getCurrentRoot().iterateAxis(AxisInfo.CHILD).next();
        StringValue st = new StringValue(expr.getStaticType().toExportString());
        HashTrieMap result = new HashTrieMap();
        result.initialPut(new StringValue("expr"), node);
        result.initialPut(new StringValue("type"), st);
        return new One<>(result);
    }

    /**
     * A type string beginning "map(" gives exactly one map of any type, so "map(xs:string,
     * item())" becomes map(*). Any other string gives item()*. A null string throws, because
     * startsWith is called on it.
     */
    private SequenceType makeType(String type) {
        SequenceType result = SequenceType.ANY_SEQUENCE;
        if (type.startsWith("map(")) {
            result = new SequenceType(MapType.ANY_MAP_TYPE, StaticProperty.EXACTLY_ONE);
        }
        return result;
    }

    /**
     * Static factory method to make an expression from an XPath string
     *
     * @param expression the source expression as a Unicode string
     * @param env        the static context for the expression
     * @param start      position of the first significant character in the string. This
     *                   is 0 unless we start parsing in the middle of the string
     * @param terminator terminator  the token returned by the Tokenizer when the end of input is reached,
     *                   typically Token.EOF or Token.RCURLY
     * @param codeInjector used to provide values for pluggable extensions to the compiler
     * @param inCatch    true if the expression is parsed as if within a catch clause
     * @return the resulting expression
     * @throws net.sf.saxon.trans.XPathException
     *          if a static error is detected
     */
    public static Expression make(String expression, StaticContext env,
                                  int start, int terminator, CodeInjector codeInjector, boolean inCatch)
            throws XPathException {

        int languageLevel = env.getXPathVersion();
        // Builds a plain XPath parser at the language level of the static context.
        XPathParser parser = env.getConfiguration().newExpressionParser("XP", false, languageLevel);
        if (inCatch) {
            parser.setCatchDepth(1);
        }
        if (codeInjector != null) {
            parser.setCodeInjector(codeInjector);
        }

        // A terminator of -1 is mapped to 0, the value call passes.
        if(terminator == -1){
            terminator = 0;
        }
        Expression exp = parser.parse(expression, start, terminator, env);
        // Every subexpression receives the retained static context before simplify, which can read
        // it.
        ExpressionTool.setDeepRetainedStaticContext(exp, env.makeRetainedStaticContext());
        exp = exp.simplify();

        return exp;
    }

    /**
     * Returns a replacement node when expr is itself a global reference; otherwise it changes
     * expr's subtree in place and returns it. nextSlot is passed by value, so each child starts
     * from the count after this node's own allocation, and numbers taken inside one child are not
     * seen by its siblings.
     */
    private Expression setSlots(Expression expr, ArrayList<String> globals, HashMap<StructuredQName, LocalVariableBinding> internalSlotMap, int nextSlot) {
        Expression possible = isGlobalReference(expr, globals);
        if (possible != null) {
            return possible;
        }
        // -999 marks a local slot that has not yet been allocated
        if (expr instanceof LetExpression) {
            // The binding is recorded by variable name, so later unallocated references with the
            // same name can be fixed up to it. A later binding with the same name replaces the
            // entry.
            LetExpression le = (LetExpression)expr;
            if (le.getLocalSlotNumber() == -999) {
                StructuredQName name = le.getVariableQName();
                LocalVariableBinding binding = new LocalVariableBinding(name, le.getStaticType());
                binding.setSlotNumber(nextSlot);
                le.setSlotNumber(nextSlot);
                internalSlotMap.put(name, binding);
                nextSlot++;
            }
        }

        // The same allocation is applied to for bindings.
        if (expr instanceof ForExpression) {
            ForExpression f = (ForExpression)expr;
            if (f.getLocalSlotNumber() == -999) {
                StructuredQName name = f.getVariableQName();
                LocalVariableBinding binding = new LocalVariableBinding(name, f.getStaticType());
                binding.setSlotNumber(nextSlot);
                f.setSlotNumber(nextSlot);
                internalSlotMap.put(name, binding);
                nextSlot++;
            }
        }
        // The same allocation is applied to some and every bindings.
        if (expr instanceof QuantifiedExpression) {
            QuantifiedExpression qe = (QuantifiedExpression)expr;
            if (qe.getLocalSlotNumber() == -999) {
                StructuredQName name = qe.getVariableQName();
                LocalVariableBinding binding = new LocalVariableBinding(name, qe.getStaticType());
                binding.setSlotNumber(nextSlot);
                qe.setSlotNumber(nextSlot);
                internalSlotMap.put(name, binding);
                nextSlot++;
            }
        }
        if (expr instanceof LocalVariableReference) {
            LocalVariableReference lvr = (LocalVariableReference)expr;
            if (lvr.getBinding().getLocalSlotNumber() == -999) {
                StructuredQName name = lvr.getVariableName();
                // Looks the binding up by name; a name never recorded in internalSlotMap passes
                // null to fixup.
                lvr.fixup(internalSlotMap.get(name));
            }
        }
        Iterable<Operand> ops = expr.operands();
        for (Operand operand : ops) {
            Expression child = operand.getChildExpression();
            // A child that is a global reference is swapped through its operand, because a node
            // cannot replace itself in its parent.
            possible = isGlobalReference(child, globals);
            if (possible != null) {
                operand.setChildExpression(possible);
            } else {
                setSlots(child, globals, internalSlotMap, nextSlot);
            }
        }
        return expr;
    }

    /**
     * Returns a new GlobalVariableReference when expr is a variable reference whose name appears
     * in globals, or null otherwise. The new reference copies the variable name and retained
     * static context.
     */
    private Expression isGlobalReference(Expression expr, ArrayList<String> globals) {
        if (expr instanceof VariableReference) {
            String name = ((VariableReference) expr).getEQName();
            if (!name.startsWith("Q{")) {
                // No-namespace names are brought to the stored form, so "v" becomes "Q{}v" and
                // matches the entry added from the globals option.
                name = "Q{}" + name;
            }
            if (globals.contains(name)) {
                GlobalVariableReference g = new GlobalVariableReference(((VariableReference) expr).getVariableName());
                g.setRetainedStaticContext(expr.getRetainedStaticContext());
                return g;
            }
        }
        return null;
    }
}
