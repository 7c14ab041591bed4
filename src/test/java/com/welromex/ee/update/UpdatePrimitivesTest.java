/*
 * Exercises the XQuery Update delete, rename and replace-node expressions, and copy-modify, on
 * small linked trees that the helpers build afresh for each step. Each update goes through apply,
 * which type-checks it, collects its pending updates and applies them. A test then sees either the
 * changed tree, rendered as a compact string, or an XPathException whose code the code helper cuts
 * down to its local part. Refused updates are also checked to leave the tree as it was.
 */
package com.welromex.ee.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welromex.config.EnterpriseConfiguration;

import java.io.StringReader;
import java.util.Arrays;

import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.Configuration;
import net.sf.saxon.Controller;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.PendingUpdateList;
import net.sf.saxon.expr.parser.RetainedStaticContext;
import net.sf.saxon.expr.Literal;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.parser.ContextItemStaticInfo;
import net.sf.saxon.expr.parser.ExpressionVisitor;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.lib.Validation;
import net.sf.saxon.om.AxisInfo;
import net.sf.saxon.om.FingerprintedQName;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.NamespaceResolver;
import net.sf.saxon.om.NamespaceUri;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.tree.linked.LinkedTreeBuilder;
import net.sf.saxon.type.Type;
import net.sf.saxon.value.SequenceExtent;
import net.sf.saxon.value.StringValue;
import net.sf.saxon.value.UntypedAtomicValue;

import org.junit.jupiter.api.Test;

/**
 * XQuery Update primitives applied to a linked tree.
 */
class UpdatePrimitivesTest {

  /**
   * The same configuration and dynamic context serve every test, and both apply and the
   * copy-modify calls evaluate with this context.
   */
  private final Configuration config = new EnterpriseConfiguration();
  private final XPathContext context = new Controller(config).newXPathContext();

  /** An expression whose value is the given items. */
  private static final class Items extends Expression {
    /**
     * Items are given back unchanged on each evaluation, so a test decides exactly which nodes or
     * values an update sees without any query text.
     */
    private final Item[] items;

    Items(Item... items) {
      this.items = items;
    }

    @Override
    public Expression copy(RebindingMap rebindings) {
      // The varargs call passes the same array, so the copy yields the same node identities, which
      // the update needs in order to find its targets.
      return new Items(items);
    }

    @Override
    public SequenceIterator<? extends Item> iterate(XPathContext context) {
      return new SequenceExtent(Arrays.asList(items)).iterate();
    }
  }

  /** Builds <code>&lt;a>&lt;b x="1"/>&lt;c/>&lt;/a></code> in a document, and gives <code>a</code>. */
  private static NodeInfo a() {
    // Each call builds a new tree, so a fresh call resets the state and two calls never share
    // nodes.
    LinkedTreeBuilder builder = new LinkedTreeBuilder(null);
    builder.startDocument(0);
    builder.startElement(new FingerprintedQName("", "", "a"), null, null, 0);
    builder.startElement(new FingerprintedQName("", "", "b"), null, null, 0);
    builder.attribute(new FingerprintedQName("", "", "x"), null, "1", null, 0);
    builder.endElement();
    builder.startElement(new FingerprintedQName("", "", "c"), null, null, 0);
    builder.endElement();
    builder.endElement();
    builder.endDocument();
    // Child 0 of the document node is a, so callers reach b and c as a's children 0 and 1.
    return child(builder.getCurrentRoot(), AxisInfo.CHILD, 0);
  }

  /** A parentless element, with the attributes of the names and values given. */
  private static NodeInfo element(String name, String... attributes) {
    LinkedTreeBuilder builder = new LinkedTreeBuilder(null);
    // Without startDocument, the element itself is the root and has no parent, which suits it for
    // use as a replacement or a source of attributes.
    builder.startElement(new FingerprintedQName("", "", name), null, null, 0);
    // Attributes come in name, value pairs: element("z", "y", "2") gives z with y="2", and an odd
    // count fails on the missing value.
    for (int i = 0; i < attributes.length; i += 2) {
      builder.attribute(new FingerprintedQName("", "", attributes[i]), null, attributes[i + 1], null, 0);
    }
    builder.endElement();
    return builder.getCurrentRoot();
  }

  private static NodeInfo child(NodeInfo node, int axis, int index) {
    SequenceIterator<NodeInfo> nodes = node.iterateAxis(axis);
    // Skips index nodes and returns the next one, or null when the axis runs out, since the
    // iterator returns null at its end.
    for (int i = 0; i < index; i++) {
      nodes.next();
    }
    return nodes.next();
  }

  private static String render(NodeInfo node) {
    // The prefix is shown but not the namespace, so a test that cares about the URI checks it
    // separately.
    String name = (node.getPrefix().isEmpty() ? "" : node.getPrefix() + ":") + node.getLocalPart();
    StringBuilder out = new StringBuilder("<" + name);
    SequenceIterator<NodeInfo> attributes = node.iterateAxis(AxisInfo.ATTRIBUTE);
    for (NodeInfo att; (att = attributes.next()) != null;) {
      out.append(' ').append(att.getLocalPart()).append("=\"").append(att.getStringValue()).append('"');
    }
    SequenceIterator<NodeInfo> children = node.iterateAxis(AxisInfo.CHILD);
    NodeInfo child = children.next();
    // An element with no children renders as <c/>; otherwise the children are rendered recursively
    // between start and end tags.
    if (child == null) {
      return out.append("/>").toString();
    }
    out.append('>');
    for (; child != null; child = children.next()) {
      out.append(render(child));
    }
    return out.append("</").append(name).append('>').toString();
  }

  /** Type-checks the update and applies it, as the engine does. */
  private PendingUpdateList apply(Expression update) throws XPathException {
    update.setRetainedStaticContext(new RetainedStaticContext(config));
    // The type check may hand back a different expression, so it is the result, not update, that
    // gets evaluated.
    Expression checked = update.typeCheck(new ExpressionVisitor(config), ContextItemStaticInfo.ABSENT);
    PendingUpdateList pul = config.newPendingUpdateList();
    // Evaluation only records pending updates, and the tree changes when the list is applied. The
    // list is returned so a caller can look at, for example, its affected trees.
    checked.evaluatePendingUpdates(context, pul);
    pul.apply(context, Validation.PRESERVE);
    return pul;
  }

  private static String code(XPathException e) {
    return e.getErrorCodeQName().getEQName().replaceAll(".*}", "");
  }

  @Test
  void eachPrimitiveChangesTheTree() throws Exception {
    NodeInfo a = a();
    apply(new DeleteExpression(new Items(child(a, AxisInfo.CHILD, 0))));
    assertEquals("<a><c/></a>", render(a));

    a = a();
    // The resolver binds only prefix p, so the new name p:d gets the namespace urn:p.
    apply(new RenameExpression(new Items(child(a, AxisInfo.CHILD, 1)), new Items(new StringValue("p:d")),
        (prefix, useDefault) -> prefix.equals("p") ? NamespaceUri.of("urn:p") : null, null, true));
    assertEquals("<a><b x=\"1\"/><p:d/></a>", render(a));
    assertEquals("urn:p", child(a, AxisInfo.CHILD, 1).getNamespaceUri().toString());

    a = a();
    apply(new ReplaceNodeExpression(new Items(child(a, AxisInfo.CHILD, 0)), new Items(element("e")), Validation.PRESERVE, true));
    assertEquals("<a><e/><c/></a>", render(a));

    a = a();
    NodeInfo x = child(child(a, AxisInfo.CHILD, 0), AxisInfo.ATTRIBUTE, 0);
    NodeInfo y = child(element("z", "y", "2"), AxisInfo.ATTRIBUTE, 0);
    // An attribute taken from another element replaces x on b and keeps its own value.
    apply(new ReplaceNodeExpression(new Items(x), new Items(y), Validation.PRESERVE, true));
    assertEquals("<a><b y=\"2\"/><c/></a>", render(a));
  }

  @Test
  void theChecksOfDeleteRenameAndReplace() throws Exception {
    // Deleting a parentless node is not an error and changes nothing, so no tree is listed as
    // affected.
    PendingUpdateList none = apply(new DeleteExpression(new Items(element("lone"))));
    assertTrue(none.getAffectedTrees().isEmpty());

    // A tree the configuration builds from parsed text, rather than one built with
    // LinkedTreeBuilder, is refused with SXUP0081.
    NodeInfo parsed = config.buildDocumentTree(new StreamSource(new StringReader("<a><b/></a>"))).getRootNode();
    XPathException notUpdatable = assertThrows(XPathException.class,
        () -> apply(new DeleteExpression(new Items(child(child(parsed, AxisInfo.CHILD, 0), AxisInfo.CHILD, 0)))));
    assertEquals("SXUP0081", code(notUpdatable));
    assertEquals("Node to be deleted is not an updateable node", notUpdatable.getMessage());

    // The resolver binds no prefix, so the name q:d fails with XQDY0074 naming q.
    XPathException unbound = assertThrows(XPathException.class, () -> apply(new RenameExpression(
        new Items(child(a(), AxisInfo.CHILD, 1)), new Items(new StringValue("q:d")), (prefix, useDefault) -> null, null, true)));
    assertEquals("XQDY0074", code(unbound));
    assertEquals("Undeclared prefix in new node name: q", unbound.getMessage());

    NodeInfo attribute = child(element("z", "y", "2"), AxisInfo.ATTRIBUTE, 0);
    // Replacing an element with an attribute gives XUTY0010.
    assertEquals("XUTY0010", code(assertThrows(XPathException.class, () -> apply(new ReplaceNodeExpression(
        new Items(child(a(), AxisInfo.CHILD, 0)), new Items(attribute), Validation.PRESERVE, true)))));
    // a's parent is its document node, which cannot be a replace target, so this gives XUTY0008.
    assertEquals("XUTY0008", code(assertThrows(XPathException.class, () -> apply(new ReplaceNodeExpression(
        new Items(a().getParent()), new Items(element("e")), Validation.PRESERVE, true)))));
  }

  @Test
  void theTargetsCardinalityAndTheNewNamesType() throws Exception {
    NamespaceResolver none = (prefix, useDefault) -> null;
    assertEquals("XUDY0027", code(assertThrows(XPathException.class, () -> apply(new RenameExpression(
        Literal.makeEmptySequence(), new Items(new StringValue("x")), none, null, true)))));
    NodeInfo a = a();
    // Two nodes where one is needed: rename reports XUTY0012 and replace-node reports XUTY0008.
    Items both = new Items(child(a, AxisInfo.CHILD, 0), child(a, AxisInfo.CHILD, 1));
    assertEquals("XUTY0012", code(assertThrows(XPathException.class, () -> apply(new RenameExpression(
        both, new Items(new StringValue("x")), none, null, true)))));
    assertEquals("XUTY0008", code(assertThrows(XPathException.class, () -> apply(new ReplaceNodeExpression(
        both, new Items(element("e")), Validation.PRESERVE, true)))));
    assertEquals("<a><b x=\"1\"/><c/></a>", render(a));

    // An untyped atomic value is accepted as a new name, just as a string is.
    apply(new RenameExpression(new Items(child(a, AxisInfo.CHILD, 1)), new Items(new UntypedAtomicValue("memo")), none, null, true));
    assertEquals("<a><b x=\"1\"/><memo/></a>", render(a));
  }

  @Test
  void twoAttributesOfOneNameAreRefused() throws Exception {
    NodeInfo b = element("b", "id", "1", "lang", "en");
    // id is b's first attribute, so renaming it to lang would leave b with two attributes named
    // lang.
    NodeInfo id = child(b, AxisInfo.ATTRIBUTE, 0);
    assertEquals("XUDY0021", code(assertThrows(XPathException.class, () -> apply(new RenameExpression(
        new Items(id), new Items(new StringValue("lang")), (prefix, useDefault) -> null, null, true)))));
    NodeInfo lang = child(element("z", "lang", "de"), AxisInfo.ATTRIBUTE, 0);
    // Putting a lang attribute taken from another element in place of id clashes in the same way.
    assertEquals("XUDY0021", code(assertThrows(XPathException.class, () -> apply(new ReplaceNodeExpression(
        new Items(id), new Items(lang), Validation.PRESERVE, true)))));
    assertEquals("<b id=\"1\" lang=\"en\"/>", render(b));
  }

  @Test
  void copyModifyUpdatesOnlyTheCopy() throws Exception {
    NodeInfo original = a();
    // original and copy come from separate calls, so they are distinct trees, and copy is the
    // document node above a.
    NodeInfo copy = a().getParent();
    // The first argument is the update, which deletes b in copy's tree. The result is a document
    // node whose child 0 is a.
    NodeInfo result = (NodeInfo) new CopyModifyExpression(new DeleteExpression(
        new Items(child(child(copy, AxisInfo.CHILD, 0), AxisInfo.CHILD, 0))), new Items(copy), Validation.PRESERVE)
        .iterate(context).next();
    assertEquals("<a><c/></a>", render(child(result, AxisInfo.CHILD, 0)));
    assertEquals("<a><b x=\"1\"/><c/></a>", render(original));

    // An update whose target lies outside the tree given as the source fails with XUDY0014, and
    // original stays unchanged.
    XPathException notCopied = assertThrows(XPathException.class, () -> new CopyModifyExpression(new DeleteExpression(
        new Items(child(original, AxisInfo.CHILD, 0))), new Items(copy), Validation.PRESERVE).iterate(context));
    assertEquals("XUDY0014", code(notCopied));
    assertEquals("<a><b x=\"1\"/><c/></a>", render(original));

    // These calls run only the static check: a non-updating first argument gives XUST0002, and an
    // updating second argument gives XUST0001.
    assertEquals("XUST0002", code(assertThrows(XPathException.class, () -> new CopyModifyExpression(
        new Items(copy), new Items(copy), Validation.PRESERVE).checkForUpdatingSubexpressions())));
    assertEquals("XUST0001", code(assertThrows(XPathException.class, () -> new CopyModifyExpression(
        new DeleteExpression(new Items(copy)), new DeleteExpression(new Items(copy)), Validation.PRESERVE).checkForUpdatingSubexpressions())));
  }
}
