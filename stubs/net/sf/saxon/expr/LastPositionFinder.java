// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

import net.sf.saxon.trans.XPathException;

public interface LastPositionFinder {

  int getLength() throws XPathException;
}
