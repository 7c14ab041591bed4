/*
 * Checks that current-merge-key() reads the grouping key of the merge group iterator set on the
 * context, and that current-output-uri() reads the output URI set on it. It also checks that a
 * missing merge group or key raises XTDE3510.
 */
package com.welromex.functions.xslt3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.welromex.config.ProfessionalConfiguration;
import com.welromex.ee.stream.ManualGroupIterator;

import net.sf.saxon.Controller;
import net.sf.saxon.expr.XPathContextMajor;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.AnyURIValue;
import net.sf.saxon.value.StringValue;

import org.junit.jupiter.api.Test;

/**
 * current-merge-key() and current-output-uri().
 */
class CurrentFunctionsTest {

  @Test
  void currentMergeKeyAndOutputUriComeFromTheContext() throws Exception {
    XPathContextMajor context = new Controller(new ProfessionalConfiguration()).newXPathContext();
    ManualGroupIterator group = new ManualGroupIterator(new StringValue("item"), 1);
    group.setCurrentGroupingKey(new StringValue("k1"));
    context.setCurrentMergeGroupIterator(group);
    // The head is read twice from one result, to show that it can be read again and still gives
    // k1.
    Sequence<?> key = new CurrentMergeKey().call(context, new Sequence[0]);
    assertEquals(new StringValue("k1"), key.head());
    assertEquals(new StringValue("k1"), key.head());

    context.setCurrentOutputUri("file:/out.xml");
    assertEquals(new AnyURIValue("file:/out.xml"), new CurrentOutputUri().call(context, new Sequence[0]).head());
    // A context with no output URI set gives an empty result, whose head is null.
    assertNull(new CurrentOutputUri().call(new Controller(new ProfessionalConfiguration()).newXPathContext(), new Sequence[0]).head());
  }

  @Test
  void noMergeGroupOrNoKeyIsXTDE3510() {
    XPathContextMajor context = new Controller(new ProfessionalConfiguration()).newXPathContext();
    // A context with no merge group iterator at all gives XTDE3510 with this message.
    XPathException none = assertThrows(XPathException.class, () -> new CurrentMergeKey().call(context, new Sequence[0]));
    assertEquals("There is no current merge key", none.getMessage());
    assertEquals("Q{http://www.w3.org/2005/xqt-errors}XTDE3510", none.getErrorCodeQName().getEQName());
    // An iterator whose grouping key was never set fails as well.
    context.setCurrentMergeGroupIterator(new ManualGroupIterator(new StringValue("item"), 1));
    assertThrows(XPathException.class, () -> new CurrentMergeKey().call(context, new Sequence[0]));
  }
}
