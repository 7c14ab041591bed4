/*
 * Tests the IXSL extension outside a browser. eval runs script in one engine that persists between
 * calls, source returns the global context item, and browser-only functions fail. call refuses a
 * target that is no script object, the element factory maps instruction names to classes, and two
 * instructions parse their XPath attributes. Every function call binds the name in a library (this
 * one or the configuration's integrated one) and then runs the bound function in one shared XPath
 * context.
 */
package com.welromex.ee.extfn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.welromex.config.EnterpriseConfiguration;
import com.welromex.ee.extfn.js.IXSLScheduleAction;

import java.util.List;
import java.util.Map;

import javax.script.ScriptException;

import net.sf.saxon.Configuration;
import net.sf.saxon.Controller;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.IntegratedFunctionCall;
import net.sf.saxon.expr.Literal;
import net.sf.saxon.expr.XPathContextMajor;
import net.sf.saxon.functions.FunctionLibrary;
import net.sf.saxon.om.BaseXNode;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.sxpath.IndependentContext;
import net.sf.saxon.trans.LicenseException;
import net.sf.saxon.trans.SymbolicName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.tree.iter.ManualIterator;
import net.sf.saxon.value.BooleanValue;
import net.sf.saxon.value.DoubleValue;
import net.sf.saxon.value.EmptySequence;
import net.sf.saxon.value.SequenceExtent;
import net.sf.saxon.value.StringValue;

import org.basex.query.value.item.QNm;
import org.basex.query.value.node.FElem;
import org.junit.jupiter.api.Test;

/**
 * The IXSL extension.
 */
class IxslFunctionLibraryTest {

  private final Configuration config = new EnterpriseConfiguration();
  private final IxslFunctionLibrary library = new IxslFunctionLibrary(config);
  /**
   * Shared by every call, so a global context item set on its controller is seen by later calls in
   * the same test.
   */
  private final XPathContextMajor context = new Controller(config).newXPathContext();

  /** Binds a call of an ixsl: function in the library and runs it. */
  private Sequence call(FunctionLibrary library, String name, Sequence... arguments) throws XPathException {
    Expression[] expressions = new Expression[arguments.length];
    java.util.Arrays.fill(expressions, Literal.makeEmptySequence());
    IntegratedFunctionCall call = (IntegratedFunctionCall) library.bind(new SymbolicName(158,
        new StructuredQName("ixsl", IxslFunctionLibrary.NAMESPACE, name)), expressions, null);
    return call.getFunction().call(context, arguments);
  }

  @Test
  void evalSourceAndBrowserFunctionsThroughTheLibraryAndTheConfiguration() throws Exception {
    // A statement with no value gives an empty result. The variable it declares persists: a call
    // through the configuration's library updates it, the engine reads 42, and eval returns it as
    // a double.
    assertNull(call(library, "eval", new StringValue("var ixslShared = 40")).head());
    call(config.getIntegratedFunctionLibrary(), "eval", new StringValue("ixslShared = ixslShared + 2"));
    assertEquals(42, ((Number) IxslFunctionLibrary.obtainEngine().get("ixslShared")).intValue());
    assertEquals(new DoubleValue(42), call(library, "eval", new StringValue("ixslShared")).head());

    // source gives nothing while no global context item is set, and gives the item once the
    // controller has one.
    assertNull(call(library, "source").head());
    context.getController().setGlobalContextItem(new StringValue("global"));
    assertEquals(new StringValue("global"), call(config.getIntegratedFunctionLibrary(), "source").head());

    // Only page has its message checked; the other browser functions are only expected to throw.
    XPathException page = assertThrows(XPathException.class, () -> call(library, "page"));
    assertEquals("ixsl:page() is available only in the browser", page.getMessage());
    for (String name : List.of("window", "query-params", "event")) {
      assertThrows(XPathException.class, () -> call(library, name));
    }
    assertThrows(XPathException.class, () -> call(library, "get", EmptySequence.getInstance(), new StringValue("p")));
    assertThrows(XPathException.class, () -> call(library, "set-attribute", new StringValue("a"), new StringValue("b")));
  }

  @Test
  void aScriptErrorIsAFailureOfEval() {
    // The wrapped error keeps the ScriptException as its cause and adds only a fixed prefix with
    // nothing after it.
    XPathException e = assertThrows(XPathException.class, () -> call(library, "eval", new StringValue("this is ( no script")));
    assertEquals("Failure in ixsl:eval(): ", e.getMessage());
    assertEquals(ScriptException.class, e.getCause().getClass());
  }

  @Test
  void callConvertsItsArgumentsAndTheEngineRefusesATargetThatIsNoScriptObject() {
    // The arguments mix a string, a double, a boolean, a sequence of several items, an empty
    // sequence and a node. Whether the target is a node or a string, the engine throws
    // IllegalArgumentException.
    BaseXNode node = new BaseXNode(FElem.build(new QNm("target")).finish());
    Sequence several = new SequenceExtent(List.<Item>of(new StringValue("a"), new DoubleValue(2)));
    assertThrows(IllegalArgumentException.class, () -> call(library, "call", node, new StringValue("f"),
        new DoubleValue(1.5), BooleanValue.TRUE, several, EmptySequence.getInstance(), node));
    assertThrows(IllegalArgumentException.class, () -> call(library, "call", new StringValue("s"), new StringValue("f")));
  }

  @Test
  void theFactoryMapsInstructionNamesToClasses() {
    IXSLElementFactory factory = new IXSLElementFactory();
    // Names are local names without a prefix; an unknown name gives null, not an error.
    assertSame(IXSLScheduleAction.class, factory.getExtensionClass("schedule-action"));
    assertSame(IXSLSetAttribute.class, factory.getExtensionClass("set-attribute"));
    assertNull(factory.getExtensionClass("other"));
  }

  @Test
  void instructionsParseTheirXPathAttributesAndStopAtTheLicenceCheckOrTheBrowser() throws Exception {
    // The instructions parse their attributes in this context, so ixsl: functions resolve against
    // the library under test.
    IndependentContext env = new IndependentContext(config);
    env.setFunctionLibrary(library);
    IXSLScheduleAction action = new IXSLScheduleAction();
    // initialise is called again with new attributes on the same instance. A missing wait gives
    // XTSE0010, a bad expression gives XPST0003, and 250 parses.
    action.initialise(env, Map.of());
    XPathException absent = assertThrows(XPathException.class, action::prepareAttributes);
    assertEquals("XTSE0010", absent.getErrorCodeQName().getEQName().replaceAll(".*}", ""));
    action.initialise(env, Map.of("wait", "1 +"));
    XPathException syntax = assertThrows(XPathException.class, action::prepareAttributes);
    assertEquals("XPST0003", syntax.getErrorCodeQName().getEQName().replaceAll(".*}", ""));
    action.initialise(env, Map.of("wait", "250"));
    action.prepareAttributes();
    // After parsing succeeds, validate stops at the licence check because the configuration holds
    // no licence.
    LicenseException licence = assertThrows(LicenseException.class, () -> action.validate(null));
    assertEquals("The feature saxon:validate needs a licence, and the configuration holds none", licence.getMessage());

    IXSLSetAttribute set = new IXSLSetAttribute();
    // set-attribute gets through validate and compile with no licence error. It fails only when
    // evaluated, with an element as the current item.
    set.initialise(env, Map.of("name", "class", "select", "'on'"));
    set.prepareAttributes();
    set.validate(null);
    Expression call = set.compile(null, null);
    context.setCurrentIterator(new ManualIterator(new BaseXNode(FElem.build(new QNm("e")).finish())));
    XPathException browser = assertThrows(XPathException.class, () -> call.iterate(context));
    assertEquals("ixsl:set-attribute() is available only in the browser", browser.getMessage());
  }
}
