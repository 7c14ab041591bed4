// Stand-in for the project's streaming run-time, which this repository does not hold: the xsl:stream instruction.
package com.welromex.ee.stream;

import com.welromex.ee.stream.adjunct.StreamInstrAdjunct;
import com.welromex.ee.stream.adjunct.StreamingAdjunct;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.parser.RebindingMap;

/**
 * Streams the document its href names through its body.
 */
public class StreamInstr extends Expression {

  private final Expression href;

  public StreamInstr(Expression href) {
    this.href = href;
  }

  public Expression getHref() {
    return href;
  }

  @Override
  public Expression copy(RebindingMap rebindings) {
    return new StreamInstr(href.copy(rebindings));
  }

  @Override
  protected StreamingAdjunct getStreamingAdjunct() {
    return new StreamInstrAdjunct();
  }
}
