// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

import com.welromex.ee.bytecode.ExpressionCompiler;
import com.welromex.ee.bytecode.VariableReferenceCompiler;
import com.welromex.ee.stream.adjunct.StreamingAdjunct;
import com.welromex.ee.stream.adjunct.VariableReferenceAdjunct;

import net.sf.saxon.expr.elab.Elaborator;
import net.sf.saxon.expr.elab.PullElaborator;
import net.sf.saxon.expr.elab.PullEvaluator;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trace.ExpressionPresenter;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.AnyItemType;
import net.sf.saxon.type.ItemType;

/**
 * Stand-in for the engine's reference to a variable: its name and, once bound, its binding.
 */
public class VariableReference extends Expression {

  private final StructuredQName name;
  private Binding binding;

  /**
   * @param binding The binding referred to.
   */
  public VariableReference(Binding binding) {
    this.name = binding.getVariableQName();
    this.binding = binding;
  }

  /**
   * @param name The name of the variable, not bound yet.
   */
  protected VariableReference(StructuredQName name) {
    this.name = name;
  }

  /**
   * @return The binding referred to, or <code>null</code>.
   */
  public Binding getBinding() {
    return binding;
  }

  /**
   * @param binding The binding referred to.
   */
  protected void setBinding(Binding binding) {
    this.binding = binding;
  }

  /**
   * @return The name of the variable.
   */
  public StructuredQName getVariableName() {
    return name;
  }

  /**
   * @return The name of the variable as an EQName, or its local part if it is in no namespace.
   */
  public String getEQName() {
    return name.getEQName();
  }

  @Override
  public ItemType getItemType() {
    return binding == null ? AnyItemType.getInstance() : binding.getRequiredType().getPrimaryType();
  }

  @Override
  public int computeCardinality() {
    return binding == null ? super.computeCardinality() : binding.getRequiredType().getCardinality();
  }

  @Override
  public Expression copy(RebindingMap rebindings) {
    return new VariableReference(binding);
  }

  @Override
  public void export(ExpressionPresenter out) throws XPathException {
    out.startElement("varRef");
    out.emitAttribute("name", name);
    out.endElement();
  }

  @Override
  public Elaborator getElaborator() {
    return new PullElaborator() {
      @Override
      public PullEvaluator elaborateForPull() {
        return context -> binding.evaluateVariable(context).iterate();
      }
    };
  }

  @Override
  public ExpressionCompiler getExpressionCompiler() {
    return new VariableReferenceCompiler();
  }

  @Override
  protected StreamingAdjunct getStreamingAdjunct() {
    return new VariableReferenceAdjunct();
  }
}
