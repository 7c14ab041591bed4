/*
 * Runs the compile-XPath extension function on an XPath string and an options map, then checks the
 * returned map: its expr entry is rendered as nested tags, and its type entry is read as a string.
 * Helpers build options maps from key and value pairs, build the declaration element that globals
 * point to, and render the export tree by listing attributes before children. The cases cover slot
 * numbering for let and for, references to known global variables and functions, the static types
 * of literals, defaulted prefixes, pattern mode, and errors.
 */
package com.welromex.ee.extfn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welromex.config.EnterpriseConfiguration;
import com.welromex.ee.trans.StylesheetPackageEE;

import net.sf.saxon.Controller;
import net.sf.saxon.expr.parser.RetainedStaticContext;
import net.sf.saxon.ma.map.HashTrieMap;
import net.sf.saxon.ma.map.MapItem;
import net.sf.saxon.om.AxisInfo;
import net.sf.saxon.om.GroundedValue;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.tree.linked.LinkedTreeBuilder;
import net.sf.saxon.om.FingerprintedQName;
import net.sf.saxon.value.DoubleValue;
import net.sf.saxon.value.StringValue;

import org.junit.jupiter.api.Test;

/**
 * The compile-XPath extension function.
 */
class CompileXPathTest {

  private final EnterpriseConfiguration config = new EnterpriseConfiguration();

  /**
   * Each compile gets a new retained static context holding a stylesheet package, so no state
   * carries over between calls. The options map is the second argument of the function call.
   */
  private MapItem compile(String xpath, HashTrieMap options) throws XPathException {
    CompileXPath function = new CompileXPath();
    RetainedStaticContext staticContext = new RetainedStaticContext(config);
    staticContext.setPackageData(new StylesheetPackageEE(config));
    function.setRetainedStaticContext(staticContext);
    return function.call(new Controller(config).newXPathContext(), new Sequence[] {new StringValue(xpath), options});
  }

  /**
   * Arguments alternate key and value. String values become string items, and any other value must
   * already be a grounded value or the cast fails. An odd count runs past the end of the array.
   */
  private static HashTrieMap map(Object... keysAndValues) {
    HashTrieMap map = new HashTrieMap();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      Object value = keysAndValues[i + 1];
      map.initialPut(new StringValue((String) keysAndValues[i]),
          value instanceof String ? new StringValue((String) value) : (GroundedValue<? extends Item>) value);
    }
    return map;
  }

  /** The element of a global declaration with its type. */
  private static NodeInfo global(String type) {
    LinkedTreeBuilder builder = new LinkedTreeBuilder(null);
    builder.startElement(new FingerprintedQName("", "", "global"), null, null, 0);
    builder.attribute(new FingerprintedQName("", "", "type"), null, type, null, 0);
    builder.endElement();
    return builder.getCurrentRoot();
  }

  /**
   * Asserts that every node in the tree is in the export namespace. Attributes are written in axis
   * order, then the children recursively, so the expected strings depend on that order.
   */
  private static String render(NodeInfo node) {
    assertEquals("http://ns.welromex.com/xslt/export", node.getNamespaceUri().toString());
    StringBuilder out = new StringBuilder("<" + node.getLocalPart());
    SequenceIterator<NodeInfo> attributes = node.iterateAxis(AxisInfo.ATTRIBUTE);
    for (NodeInfo att; (att = attributes.next()) != null;) {
      out.append(' ').append(att.getLocalPart()).append("=\"").append(att.getStringValue()).append('"');
    }
    out.append('>');
    SequenceIterator<NodeInfo> children = node.iterateAxis(AxisInfo.CHILD);
    for (NodeInfo child; (child = children.next()) != null;) {
      out.append(render(child));
    }
    return out.append("</").append(node.getLocalPart()).append('>').toString();
  }

  private static String expr(MapItem result) {
    return render((NodeInfo) result.get(new StringValue("expr")));
  }

  private static String type(MapItem result) {
    return result.get(new StringValue("type")).getStringValue();
  }

  @Test
  void aLetTakesTheFirstFreeSlotAndAKnownGlobalIsAGlobalReference() throws Exception {
    // $a takes slot 1. $g has an entry under globals, so it compiles to a global reference with no
    // slot.
    MapItem result = compile("let $a := 1 return $a + $g", map("globals", map("Q{}g", global("xs:integer"))));
    assertEquals("<let var=\"a\" slot=\"1\"><literal type=\"xs:integer\" value=\"1\"></literal>"
        + "<arith op=\"+\"><varRef name=\"a\" slot=\"1\"></varRef><gVarRef name=\"g\"></gVarRef></arith></let>", expr(result));

    // Functions are keyed by name and arity (#2), which matches the two-argument call, giving a
    // user-function call.
    MapItem call = compile("Q{u#v}f(1, 'x')", map("globalFunctions", map("Q{u#v}f#2", global("item()"))));
    assertTrue(expr(call).startsWith("<ufCall name=\"Q{u#v}f\"><literal type=\"xs:integer\" value=\"1\">"), expr(call));
  }

  @Test
  void slotsCountOnFromTheSlotMapAndTheTypeIsTheStaticType() throws Exception {
    // The slot map gives s slot 1, so the for variable $i takes the next slot, 2.
    MapItem result = compile("for $i in (1, 2) return $i * $s",
        map("slotMap", map("s", new DoubleValue(1)), "slotTypes", map("s", "xs:integer")));
    assertEquals("<for var=\"i\" slot=\"2\"><sequence><literal type=\"xs:integer\" value=\"1\"></literal>"
        + "<literal type=\"xs:integer\" value=\"2\"></literal></sequence><arith op=\"*\"><varRef name=\"i\" slot=\"2\">"
        + "</varRef><varRef name=\"s\" slot=\"1\"></varRef></arith></for>", expr(result));

    // The type entry is the static type of each literal: 1.5 is decimal, 2 is integer, 1e0 is
    // double and 'a' is string.
    for (String[] literal : new String[][] {{"1.5", "xs:decimal"}, {"2", "xs:integer"}, {"1e0", "xs:double"}, {"'a'", "xs:string"}}) {
      assertEquals(literal[1], type(compile(literal[0], map())));
    }
    // A variable declared as map(xs:string, item()) is reported with the general type map(*).
    MapItem map = compile("$m", map("slotMap", map("m", new DoubleValue(1)), "slotTypes", map("m", "map(xs:string, item())")));
    assertEquals("map(*)", type(map));
  }

  @Test
  void defaultedPrefixesPatternsAndErrors() throws Exception {
    // Mapping a prefix to ~ defaults it. The map prefix gets the map-functions namespace, but foo
    // has no known URI, which is an error with no error code.
    assertEquals("<axis name=\"child\" nodeTest=\"element(Q{http://www.w3.org/2005/xpath-functions/map}entry)\"></axis>",
        expr(compile("map:entry", map("namespaces", map("map", "~")))));
    XPathException unknown = assertThrows(XPathException.class, () -> compile("foo:x", map("namespaces", map("foo", "~"))));
    assertEquals("Unknown URI for defaulted prefix foo", unknown.getMessage());
    assertNull(unknown.getErrorCodeQName());

    // The same text compiles to a predicate pattern in pattern mode and to a filter expression by
    // default.
    assertEquals("<p.withPredicate><p.nodeTest test=\"element(Q{}para)\"></p.nodeTest>"
        + "<axis name=\"attribute\" nodeTest=\"attribute(Q{}x)\"></axis></p.withPredicate>",
        expr(compile("para[@x]", map("type", "pattern"))));
    assertEquals("<filter><axis name=\"child\" nodeTest=\"element(Q{}para)\"></axis>"
        + "<axis name=\"attribute\" nodeTest=\"attribute(Q{}x)\"></axis></filter>", expr(compile("para[@x]", map())));

    XPathException syntax = assertThrows(XPathException.class, () -> compile("1 +", map()));
    // Only the local part of the error code is compared. The message must end with the source text
    // in braces.
    assertEquals("XTDE3160", syntax.getErrorCodeQName().getEQName().replaceAll(".*}", ""));
    assertTrue(syntax.getMessage().endsWith("Expression: {1 +}"), syntax.getMessage());
  }
}
