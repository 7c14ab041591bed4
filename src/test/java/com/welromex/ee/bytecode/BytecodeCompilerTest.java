/*
 * Exercises the EE bytecode compiler. CompilerService compiles a Saxon expression into a static
 * method that takes the dynamic context and a receiver. The tests call that method reflectively
 * and compare its result, whether returned or pushed, with what the interpreter gives. The cases
 * are contains with collations, WhichOf, local variables, try/catch, user function calls,
 * attribute sets inside computed elements, and computed element name errors, plus the runtime
 * helpers OneToOneMappingIterator and KeyMappingFunction. Each test instance has one
 * EnterpriseConfiguration and one major context, and tests set up its local variable slots,
 * receiver and current component before running.
 */
package com.welromex.ee.bytecode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welromex.config.EnterpriseConfiguration;
import com.welromex.ee.bytecode.iter.OneToOneMappingIterator;
import com.welromex.ee.bytecode.map.KeyMappingFunction;
import com.welromex.ee.bytecode.util.CompilerService;
import com.welromex.ee.expr.WhichOf;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sf.saxon.Controller;
import net.sf.saxon.event.SequenceWriter;
import net.sf.saxon.event.TreeReceiver;
import net.sf.saxon.expr.Component;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.LastPositionFinder;
import net.sf.saxon.expr.Literal;
import net.sf.saxon.expr.LocalVariableReference;
import net.sf.saxon.expr.StringLiteral;
import net.sf.saxon.expr.SystemFunctionCall;
import net.sf.saxon.expr.TryCatch;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.XPathContextMajor;
import net.sf.saxon.expr.flwor.LocalVariableBinding;
import net.sf.saxon.expr.instruct.AttributeSet;
import net.sf.saxon.expr.instruct.Block;
import net.sf.saxon.expr.instruct.ComponentCode;
import net.sf.saxon.expr.instruct.ComputedElement;
import net.sf.saxon.expr.instruct.UseAttributeSet;
import net.sf.saxon.expr.instruct.UserFunction;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.expr.parser.RetainedStaticContext;
import net.sf.saxon.expr.parser.XPathParser;
import net.sf.saxon.expr.sort.SimpleCollation;
import net.sf.saxon.functions.Contains;
import net.sf.saxon.functions.ExecutableFunctionLibrary;
import net.sf.saxon.om.AxisInfo;
import net.sf.saxon.om.FingerprintedQName;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.NamespaceUri;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.pattern.NodeKindTest;
import net.sf.saxon.sxpath.IndependentContext;
import net.sf.saxon.trace.ExpressionPresenter;
import net.sf.saxon.trans.KeyDefinitionSet;
import net.sf.saxon.trans.KeyManager;
import net.sf.saxon.trans.Visibility;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.tree.iter.LookaheadIterator;
import net.sf.saxon.tree.linked.LinkedTreeBuilder;
import net.sf.saxon.value.BooleanValue;
import net.sf.saxon.value.SequenceExtent;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/**
 * Bytecode generation: expressions compiled to JVM code, loaded and run.
 */
class BytecodeCompilerTest {

  /**
   * JUnit creates a new instance for each test by default, so every test starts from a fresh
   * configuration and context.
   */
  private final EnterpriseConfiguration config = new EnterpriseConfiguration();
  private final XPathContextMajor context = new Controller(config).newXPathContext();

  /** Compiles the expression and runs it, with the context's receiver for what it pushes. */
  private Object run(Expression expression, Class<?> resultClass) throws Throwable {
    // resultClass selects which form of code is generated: boolean, int, Item, SequenceIterator,
    // or void for pushing to the receiver.
    Method method = new CompilerService(config).compile(expression, resultClass);
    try {
      // The generated method is static, so the target is null; the receiver is an argument so a
      // caller can direct pushed output somewhere other than the context's own receiver.
      return method.invoke(null, context, context.getReceiver());
    } catch (InvocationTargetException e) {
      // Unwrapping the reflection wrapper lets the tests assert directly on the XPathException the
      // generated code threw.
      throw e.getCause();
    }
  }

  private Expression contains(Contains function, Expression... arguments) {
    RetainedStaticContext staticContext = new RetainedStaticContext(config);
    function.setRetainedStaticContext(staticContext);
    staticContext.setStaticBaseUri(URI.create("http://example.com/collations/"));
    return new SystemFunctionCall(function, arguments);
  }

  private static Expression bool(boolean value) {
    return Literal.makeLiteral(BooleanValue.get(value));
  }

  @Test
  void compiledContainsAndWhichOfRun() throws Throwable {
    // "cd" occurs in "abcde", so the result is true; WhichOf returns the 0-based index of the
    // first true condition, here 1.
    assertEquals(true, run(contains(new Contains(), new StringLiteral("abcde"), new StringLiteral("cd")), boolean.class));
    assertEquals(1, run(new WhichOf(new Expression[] {bool(false), bool(true), bool(true)}), int.class));
  }

  @Test
  void containsWithTheCodepointCollation() throws Throwable {
    assertEquals(false, run(contains(new Contains(), new StringLiteral("abcde"), new StringLiteral("x")), boolean.class));
    // An empty search string and an empty sequence as the second argument are both treated as
    // contained.
    assertEquals(true, run(contains(new Contains(), new StringLiteral("abcde"), new StringLiteral("")), boolean.class));
    assertEquals(true, run(contains(new Contains(), new StringLiteral("abcde"), Literal.makeEmptySequence()), boolean.class));
  }

  @Test
  void containsWithACollationFoundWhenItRuns() throws Throwable {
    // Primary strength ignores case, so "cd" can be found in "ABCDE" only through this collation.
    RuleBasedCollator collator = (RuleBasedCollator) Collator.getInstance(Locale.ENGLISH);
    collator.setStrength(Collator.PRIMARY);
    config.registerCollation("http://example.com/collations/en", new SimpleCollation("en", collator));
    Contains function = new Contains();
    // The collation is named by a relative URI, so it is resolved against the base URI set in
    // contains and looked up when the code runs.
    function.setCollation("en", null);
    assertEquals(true, run(contains(function, new StringLiteral("ABCDE"), new StringLiteral("cd")), boolean.class));

    Contains unknown = new Contains();
    // No collation is registered under "none", so the run-time lookup fails with FOCH0004.
    unknown.setCollation("none", null);
    XPathException error = assertThrows(XPathException.class,
        () -> run(contains(unknown, new StringLiteral("a"), new StringLiteral("a")), boolean.class));
    assertEquals("FOCH0004", error.getErrorCodeQName().getLocalPart());
  }

  @Test
  void whichOfWithNoTrueCondition() throws Throwable {
    // When no condition is true, WhichOf gives -1 instead of an index.
    assertEquals(-1, run(new WhichOf(new Expression[] {bool(false), bool(false)}), int.class));
  }

  @Test
  void localVariableAsItemAndAsBoolean() throws Throwable {
    // LocalVariableReference reads the context's local variable at the binding's slot number, so
    // slot 0 is filled to match.
    LocalVariableBinding string = new LocalVariableBinding(new StructuredQName("", "", "s"), SequenceType.SINGLE_STRING);
    string.setSlotNumber(0);
    context.setLocalVariable(0, new StringValue("v"));
    assertEquals("v", ((Item) run(new LocalVariableReference(string), Item.class)).getStringValue());
    // As a boolean, the single non-empty string "v" gives its effective boolean value, true.
    assertEquals(true, run(new LocalVariableReference(string), boolean.class));

    LocalVariableBinding element = new LocalVariableBinding(new StructuredQName("", "", "e"),
        new SequenceType(NodeKindTest.ELEMENT, 24576));
    element.setSlotNumber(1);
    // Slot 1 first holds an element node, whose effective boolean value is true; after it is
    // replaced by an empty sequence the value is false.
    context.setLocalVariable(1, list("a").getRoot());
    assertEquals(true, run(new LocalVariableReference(element), boolean.class));
    context.setLocalVariable(1, new SequenceExtent(List.of()));
    assertEquals(false, run(new LocalVariableReference(element), boolean.class));
  }

  /** An expression that raises the error of the code given. */
  private static Expression failing(String code) {
    // Both evaluation paths throw, so whichever one the compiled code uses reaches the catch
    // clauses; copy returns the same object because it holds only the code.
    return new Expression() {
      @Override
      public Item evaluateItem(XPathContext context) throws XPathException {
        throw new XPathException("failed", code);
      }

      @Override
      public SequenceIterator<? extends Item> iterate(XPathContext context) throws XPathException {
        throw new XPathException("failed", code);
      }

      @Override
      public Expression copy(RebindingMap rebindings) {
        return this;
      }
    };
  }

  @Test
  void tryCatchGivesTheFirstMatchingClauseOrRethrows() throws Throwable {
    // Clauses are tried in order: FOER0000 misses the first clause and matches the second, so the
    // catch-all "any" is never used even though it would also match.
    TryCatch tryCatch = new TryCatch(failing("FOER0000"));
    tryCatch.addCatchExpression(code -> code.getLocalPart().equals("XPTY0004"), new StringLiteral("type"));
    tryCatch.addCatchExpression(code -> code.getLocalPart().equals("FOER0000"), new StringLiteral("first"));
    tryCatch.addCatchExpression(code -> true, new StringLiteral("any"));
    assertEquals("first", ((Item) run(tryCatch, Item.class)).getStringValue());
    // The SequenceIterator form catches in the same way and yields the same single string.
    assertEquals("first", ((SequenceIterator<?>) run(tryCatch, SequenceIterator.class)).next().getStringValue());

    TryCatch none = new TryCatch(failing("FOER0000"));
    // With no clause matching, the original error passes through with its code unchanged.
    none.addCatchExpression(code -> false, new StringLiteral("never"));
    XPathException error = assertThrows(XPathException.class, () -> run(none, Item.class));
    assertEquals("FOER0000", error.getErrorCodeQName().getLocalPart());

    // When the body raises no error, its value is the result, and no clauses are needed.
    assertEquals("fine", ((Item) run(new TryCatch(new StringLiteral("fine")), Item.class)).getStringValue());
  }

  @Test
  void nestedTryCatchCompiledToEachFormAndInterpreted() throws Throwable {
    List<Item> pushed = new ArrayList<>();
    // Pushed items are collected in a list rather than serialized, so the void form's output can
    // be checked.
    context.setReceiver(new SequenceWriter(context.getController().makePipelineConfiguration()) {
      @Override
      public void write(Item item) {
        pushed.add(item);
      }
    });
    for (String caught : new String[] {"FOAR0001", "XPTY0004"}) {
      // Integer division by zero raises FOAR0001.
      TryCatch inner = new TryCatch(new XPathParser().parse("1 div 0", 0, 0, new IndependentContext(config)));
      inner.addCatchExpression(code -> code.getLocalPart().equals(caught), new StringLiteral("inner"));
      TryCatch outer = new TryCatch(inner);
      outer.addCatchExpression(code -> true, new StringLiteral("outer"));
      // When the inner clause catches FOAR0001 it handles the error; when it catches XPTY0004 it
      // misses, and the outer catch-all gives "outer".
      String expected = caught.equals("FOAR0001") ? "inner" : "outer";
      assertEquals(expected, ((Item) run(outer, Item.class)).getStringValue());
      assertEquals(expected, ((SequenceIterator<?>) run(outer, SequenceIterator.class)).next().getStringValue());
      // The boolean form gives the effective boolean value of a non-empty string, which is true in
      // both rounds.
      assertEquals(true, run(outer, boolean.class));
      // The list is cleared so that the first pushed item comes from this run.
      pushed.clear();
      run(outer, void.class);
      assertEquals(expected, pushed.get(0).getStringValue());
      // The interpreter's iterate must agree with all the compiled forms.
      assertEquals(expected, outer.iterate(context).next().getStringValue());
    }
  }

  @Test
  void aUserFunctionCallCompiledAndInterpreted() throws Throwable {
    IndependentContext env = new IndependentContext(config);
    // a and b are declared before the body is parsed, so "$a + $b" can refer to them.
    env.declareNamespace("local", "http://www.w3.org/2005/xquery-local-functions");
    env.declareVariable(new StructuredQName("", "", "a"));
    env.declareVariable(new StructuredQName("", "", "b"));
    UserFunction add = new UserFunction();
    add.setFunctionName(new StructuredQName("local", "http://www.w3.org/2005/xquery-local-functions", "add"));
    add.setParameterSlots(0, 1);
    add.setBody(new XPathParser().parse("$a + $b", 0, 0, env));
    ExecutableFunctionLibrary library = new ExecutableFunctionLibrary();
    library.addFunction(add);
    env.setFunctionLibrary(library);
    // The call is parsed after the library is set, so the parser finds local:add; 3 * 10 + 5 gives
    // 35.
    Expression call = new XPathParser().parse("local:add(3 * 10, 5)", 0, 0, env);
    assertEquals("35", ((Item) run(call, Item.class)).getStringValue());
    assertEquals("35", call.iterate(context).next().getStringValue());
    // There is no add function of arity 1, so parsing the call fails with XPST0017 before anything
    // runs.
    XPathException arity = assertThrows(XPathException.class, () -> new XPathParser().parse("local:add(1)", 0, 0, env));
    assertEquals("XPST0017", arity.getErrorCodeQName().getLocalPart());
  }

  private static Component component(ComponentCode code, Visibility visibility) {
    // export has an empty body; these components only need to carry their code and visibility.
    return new Component(code, visibility) {
      @Override
      public void export(ExpressionPresenter presenter, Map<Component, Integer> componentIdMap) {
      }
    };
  }

  /** An attribute set whose body writes the attributes given, bound to the current component's next slot. */
  private UseAttributeSet attributeSet(Visibility visibility, String... namesAndValues) {
    // Arguments come as name and value pairs, so n strings make n / 2 attributes: 4 strings give
    // 2, and an odd last string is ignored.
    Expression[] attributes = new Expression[namesAndValues.length / 2];
    for (int i = 0; i < attributes.length; i++) {
      // Each attribute node is made by building an element e that carries it and then taking that
      // element's first attribute as a literal.
      LinkedTreeBuilder builder = new LinkedTreeBuilder(null);
      builder.startElement(new FingerprintedQName("", "", "e"), null, null, 0);
      builder.attribute(new FingerprintedQName("", "", namesAndValues[2 * i]), null, namesAndValues[2 * i + 1], null, 0);
      builder.endElement();
      attributes[i] = Literal.makeLiteral(builder.getCurrentRoot().iterateAxis(AxisInfo.ATTRIBUTE).next());
    }
    // The current component is created only once per context, so later calls add to the same
    // binding list.
    if (context.getCurrentComponent() == null) {
      context.setCurrentComponent(component(null, Visibility.PUBLIC));
    }
    List<Component> bindings = context.getCurrentComponent().getComponentBindings();
    bindings.add(component(new AttributeSet(new Block(attributes), null), visibility));
    // The UseAttributeSet refers to its set by index in the bindings, which is the entry just
    // added: 0 on the first call, 1 on the second.
    return new UseAttributeSet(bindings.size() - 1, new StructuredQName("", "", "s"), false);
  }

  private static ComputedElement item(Expression... content) {
    // The namespace resolver maps only the empty prefix, to no namespace, which is all that the
    // unprefixed name "item" needs.
    return new ComputedElement(new StringLiteral("item"), null, new Block(content),
        (prefix, useDefault) -> prefix.isEmpty() ? NamespaceUri.NULL : null, false, false);
  }

  private static String attributes(NodeInfo element) {
    StringBuilder attributes = new StringBuilder();
    SequenceIterator<? extends NodeInfo> all = element.iterateAxis(AxisInfo.ATTRIBUTE);
    // next returns null at the end of the attributes, which ends the loop.
    for (NodeInfo attribute; (attribute = all.next()) != null;) {
      // Each attribute adds "name=value " with a trailing space, so expected strings end in a
      // space.
      attributes.append(attribute.getLocalPart()).append('=').append(attribute.getStringValue()).append(' ');
    }
    return attributes.toString();
  }

  @Test
  void attributeSetsAmongOtherContentExpandInEachForm() throws Throwable {
    // The element is produced three ways, pushed to a tree builder, returned as an Item, and
    // iterated by the interpreter, and each must carry the set's attribute and the text "kiwi".
    ComputedElement item = item(attributeSet(Visibility.PUBLIC, "id", "x"), new StringLiteral("kiwi"));
    LinkedTreeBuilder builder = new LinkedTreeBuilder(null);
    context.setReceiver(new TreeReceiver(builder));
    run(item, void.class);
    for (NodeInfo element : new NodeInfo[] {builder.getCurrentRoot(), (NodeInfo) run(item, Item.class),
        (NodeInfo) item.iterate(context).next()}) {
      assertEquals("item id=x kiwi", element.getLocalPart() + " " + attributes(element) + element.getStringValue());
    }
    // The two sets expand in order, the second adding two attributes after the first one's id.
    ComputedElement two = item(attributeSet(Visibility.PUBLIC, "id", "x"), attributeSet(Visibility.PUBLIC, "class", "c", "lang", "en"));
    assertEquals("id=x class=c lang=en ", attributes((NodeInfo) run(two, Item.class)));
    // Asking for an Item result from a bare UseAttributeSet fails with an XPathException.
    XPathException pulled = assertThrows(XPathException.class, () -> run(attributeSet(Visibility.PUBLIC, "id", "x"), Item.class));
    assertEquals("UseAttributeSet has no evaluation in the stand-in", pulled.getMessage());
  }

  @Test
  void pushedCodeAndTheInterpreterWriteToTheReceiverGivenAsTheArgument() throws Throwable {
    ComputedElement item = item(attributeSet(Visibility.PUBLIC, "id", "x"));
    LinkedTreeBuilder builder = new LinkedTreeBuilder(null);
    // The element goes to the receiver passed as the second argument, not to the context's own
    // receiver.
    new CompilerService(config).compile(item, void.class).invoke(null, context, new TreeReceiver(builder));
    assertEquals("item id=x ", builder.getCurrentRoot().getLocalPart() + " " + attributes(builder.getCurrentRoot()));
  }

  @Test
  void anAttributeSetOfVisibilityAbsentIsRefusedInEveryForm() throws Throwable {
    // A binding with visibility ABSENT is rejected with XTDE3052 whether compiled alone, compiled
    // inside an element, or interpreted through process.
    UseAttributeSet absent = attributeSet(Visibility.ABSENT, "id", "x");
    context.setReceiver(new TreeReceiver(new LinkedTreeBuilder(null)));
    for (Executable form : new Executable[] {() -> run(absent, void.class), () -> run(item(absent), void.class),
        () -> absent.process(context)}) {
      assertEquals("XTDE3052", assertThrows(XPathException.class, form).getErrorCodeQName().getLocalPart());
    }
  }

  @Test
  void computedElementNameErrors() {
    // "a:b:c" has two colons, so it is not a valid element name: the error is XQDY0074 for XQuery
    // and XTDE0820 when the flag marks XSLT.
    XPathException invalid = assertThrows(XPathException.class,
        () -> run(element(new StringLiteral("a:b:c"), false), void.class));
    assertEquals("XQDY0074", invalid.getErrorCodeQName().getLocalPart());
    assertEquals("Invalid element name: <a:b:c>", invalid.getMessage());
    XPathException xslt = assertThrows(XPathException.class,
        () -> run(element(new StringLiteral("a:b:c"), true), void.class));
    assertEquals("XTDE0820", xslt.getErrorCodeQName().getLocalPart());
    // An empty sequence as the name is a type error, XPTY0004.
    XPathException empty = assertThrows(XPathException.class,
        () -> run(element(Literal.makeEmptySequence(), false), void.class));
    assertEquals("XPTY0004", empty.getErrorCodeQName().getLocalPart());
  }

  private static ComputedElement element(Expression name, boolean xslt) {
    return new ComputedElement(name, null, Literal.makeEmptySequence(), (prefix, useDefault) -> null, xslt, false);
  }

  /** An iterator over strings that can say what comes next, how many there are, and start again. */
  private static class Strings implements LookaheadIterator<Item>, LastPositionFinder {
    /**
     * position counts the values already returned and is also the index of the next one.
     */
    private final String[] values;
    private int position;

    Strings(String... values) {
      this.values = values;
    }

    @Override
    public Item next() {
      // Once every value has been used, next returns null, the end signal of SequenceIterator.
      return position < values.length ? new StringValue(values[position++]) : null;
    }

    @Override
    public boolean hasNext() {
      return position < values.length;
    }

    @Override
    public int getLength() {
      return values.length;
    }

    @Override
    public SequenceIterator<Item> getAnother() {
      // getAnother returns a fresh iterator over the same array that starts again from the first
      // value.
      return new Strings(values);
    }

    @Override
    public int getProperties() {
      return LOOKAHEAD | LAST_POSITION_FINDER | 1;
    }
  }

  /** A mapping generated code would define: to upper case. */
  public static class UpperCase extends OneToOneMappingIterator {
    @Override
    protected Item map(Item item) {
      // map turns each input item into exactly one output item, here the upper-case form of its
      // string value.
      return new StringValue(item.getStringValue().toUpperCase());
    }
  }

  @Test
  void oneToOneMappingIterator() throws XPathException {
    UpperCase mapped = new UpperCase();
    // setSequence gives the iterator its input and context, and must come before any call to next.
    mapped.setSequence(new Strings("a", "b", "c"), context);
    // One-to-one mapping keeps the count, so the length is the input's 3.
    assertEquals(3, mapped.getLength());
    assertEquals(SequenceIterator.LOOKAHEAD | SequenceIterator.LAST_POSITION_FINDER, mapped.getProperties());
    assertEquals("A", mapped.next().getStringValue());
    assertEquals("B", mapped.next().getStringValue());
    assertTrue(mapped.hasNext());
    assertEquals("C", mapped.next().getStringValue());
    assertNull(mapped.next());
    // getAnother starts again from the first input item, even though this iterator is used up.
    assertEquals("A", mapped.getAnother().next().getStringValue());
  }

  /**
   * Builds a list element with one item child per id, in the given order, and returns the list
   * element.
   */
  private static NodeInfo list(String... ids) {
    LinkedTreeBuilder builder = new LinkedTreeBuilder(null);
    builder.startElement(new FingerprintedQName("", "", "list"), null, null, 0);
    for (String id : ids) {
      builder.startElement(new FingerprintedQName("", "", "item"), null, null, 0);
      builder.attribute(new FingerprintedQName("", "", "id"), null, id, null, 0);
      builder.endElement();
    }
    builder.endElement();
    return builder.getCurrentRoot();
  }

  @Test
  void keyMappingFunctionSelectsByKey() throws XPathException {
    NodeInfo list = list("x", "y", "x");
    // The key's use expression @id is evaluated on each element to give its key value.
    Expression use = new XPathParser().parse("@id", 0, 0, new IndependentContext(config));
    KeyMappingFunction function = new KeyMappingFunction(context, list.getTreeInfo(), new KeyManager(),
        new KeyDefinitionSet(NodeKindTest.ELEMENT, use));
    // "x" is the id of the first and third items, so two nodes come back and then null, while the
    // "y" item is skipped.
    SequenceIterator<? extends NodeInfo> found = function.map(new StringValue("x"));
    NodeInfo first = found.next();
    assertEquals("x", first.getAttributeValue("", "id"));
    assertEquals("x", found.next().getAttributeValue("", "id"));
    assertNull(found.next());
    // The found nodes are the list's own children, not copies, because they share the same parent
    // object.
    assertSame(first.getParent(), list.iterateAxis(AxisInfo.CHILD).next().getParent());
  }
}
