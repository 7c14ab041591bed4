// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr.parser;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.sf.saxon.expr.AndExpression;
import net.sf.saxon.expr.ArithmeticExpression;
import net.sf.saxon.expr.AxisExpression;
import net.sf.saxon.expr.Binding;
import net.sf.saxon.expr.ContextItemExpression;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.FilterExpression;
import net.sf.saxon.expr.ForExpression;
import net.sf.saxon.expr.GeneralComparison;
import net.sf.saxon.expr.InstanceOfExpression;
import net.sf.saxon.expr.LetExpression;
import net.sf.saxon.expr.Literal;
import net.sf.saxon.expr.LocalBinding;
import net.sf.saxon.expr.LocalVariableReference;
import net.sf.saxon.expr.QuantifiedExpression;
import net.sf.saxon.expr.SlashExpression;
import net.sf.saxon.expr.StaticContext;
import net.sf.saxon.expr.StaticProperty;
import net.sf.saxon.expr.StringLiteral;
import net.sf.saxon.expr.VariableReference;
import net.sf.saxon.expr.instruct.Block;
import net.sf.saxon.lib.NamespaceConstant;
import net.sf.saxon.om.AxisInfo;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.NamespaceUri;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.pattern.AncestorQualifiedPattern;
import net.sf.saxon.pattern.NameTest;
import net.sf.saxon.pattern.NodeKindTest;
import net.sf.saxon.pattern.NodeTest;
import net.sf.saxon.pattern.NodeTestPattern;
import net.sf.saxon.pattern.Pattern;
import net.sf.saxon.pattern.PatternWithPredicate;
import net.sf.saxon.pattern.SimplePositionalPattern;
import net.sf.saxon.s9api.Location;
import net.sf.saxon.trans.SymbolicName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.type.Type;
import net.sf.saxon.value.DecimalValue;
import net.sf.saxon.value.DoubleValue;
import net.sf.saxon.value.IntegerValue;
import net.sf.saxon.value.SequenceType;

/**
 * Stand-in for the engine's XPath parser, for a part of XPath: literals, variables, parentheses,
 * the comma, for, let, some and every, and, general comparisons, +, -, *, div, "instance of" an
 * atomic type, relative paths of steps
 * on the child, attribute, parent and self axes with name, wildcard and kind tests, predicates,
 * and function calls bound through the static context's library; and patterns of such steps
 * joined by "/", where test[N] is a positional pattern. Anything else is a syntax error, XPST0003.
 */
public class XPathParser {

  private static final BuiltInAtomicType[] ATOMIC_TYPES = {BuiltInAtomicType.STRING, BuiltInAtomicType.UNTYPED_ATOMIC,
      BuiltInAtomicType.ANY_URI, BuiltInAtomicType.DECIMAL, BuiltInAtomicType.INTEGER, BuiltInAtomicType.DOUBLE,
      BuiltInAtomicType.BOOLEAN, BuiltInAtomicType.DATE, BuiltInAtomicType.DATE_TIME, BuiltInAtomicType.QNAME,
      BuiltInAtomicType.ANY_ATOMIC};

  private String text;
  private int pos;
  private int end;
  private StaticContext env;
  private final Deque<LocalBinding> rangeVariables = new ArrayDeque<>();

  /**
   * @param depth The depth of xsl:catch or try/catch the expression is in: the stand-in declares
   *              no error variables of its own, so it is not read.
   */
  public void setCatchDepth(int depth) {
  }

  /**
   * @param injector A hook that adds code to expressions: the stand-in adds none.
   */
  public void setCodeInjector(CodeInjector injector) {
  }

  /**
   * @param expression The text.
   * @param start      Where the expression starts.
   * @param terminator A character that ends it, 0 for the end of the text.
   * @param env        The static context.
   * @return The expression.
   * @throws XPathException A static error.
   */
  public Expression parse(String expression, int start, int terminator, StaticContext env) throws XPathException {
    init(expression, start, terminator, env);
    Expression result = parseExpr();
    expectEnd();
    return result;
  }

  /**
   * @param pattern The text of a pattern.
   * @param env     The static context.
   * @return The pattern.
   * @throws XPathException A static error.
   */
  public Pattern parsePattern(String pattern, StaticContext env) throws XPathException {
    init(pattern, 0, 0, env);
    Pattern result = parseStepPattern();
    // Steps join only with a single "/": a pattern that starts with "/" or uses "//" fails in
    // readName with XPST0003, though XSLT patterns allow both.
    while (accept("/")) {
      result = new AncestorQualifiedPattern(parseStepPattern(), result, AxisInfo.PARENT);
    }
    expectEnd();
    return result;
  }

  private void init(String expression, int start, int terminator, StaticContext env) {
    this.text = expression;
    this.pos = start;
    // The expression ends at the first occurrence of the terminator character after start, even
    // inside a quoted string; the engine instead takes a token code and ends at that token as it
    // tokenizes.
    int stop = terminator == 0 ? -1 : expression.indexOf(terminator, start);
    this.end = stop < 0 ? expression.length() : stop;
    this.env = env;
  }

  private XPathException error(String message) {
    return new XPathException(message, "XPST0003");
  }

  private void expectEnd() throws XPathException {
    skipSpace();
    if (pos < end) {
      throw error("Unexpected \"" + text.substring(pos, end) + "\"");
    }
  }

  /**
   * Only whitespace is skipped. XPath comments such as (: note :) are not skipped, so they raise
   * XPST0003, whereas XPath treats them as whitespace.
   */
  private void skipSpace() {
    while (pos < end && Character.isWhitespace(text.charAt(pos))) {
      pos++;
    }
  }

  private boolean atEnd() {
    skipSpace();
    return pos >= end;
  }

  private boolean lookingAt(String token) {
    skipSpace();
    return text.startsWith(token, pos) && pos + token.length() <= end;
  }

  private boolean accept(String token) {
    if (lookingAt(token)) {
      pos += token.length();
      return true;
    }
    return false;
  }

  private void expect(String token) throws XPathException {
    if (!accept(token)) {
      throw error(atEnd() ? "Unexpected end of expression, expected \"" + token + "\"" : "Expected \"" + token
          + "\" at \"" + text.substring(pos, end) + "\"");
    }
  }

  private static boolean nameStart(char c) {
    return Character.isLetter(c) || c == '_';
  }

  private static boolean nameChar(char c) {
    return Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.';
  }

  /**
   * @return The keyword or name at the position, not read, or <code>null</code>.
   */
  private String peekWord() {
    skipSpace();
    int i = pos;
    while (i < end && nameChar(text.charAt(i))) {
      i++;
    }
    return i > pos && nameStart(text.charAt(pos)) ? text.substring(pos, i) : null;
  }

  private boolean acceptKeyword(String keyword) {
    if (keyword.equals(peekWord())) {
      pos += keyword.length();
      return true;
    }
    return false;
  }

  /**
   * @return Whether the keyword is followed by a variable, as in "for $x".
   */
  private boolean keywordBeforeVariable(String keyword) {
    if (!keyword.equals(peekWord())) {
      return false;
    }
    int save = pos;
    pos += keyword.length();
    boolean variable = lookingAt("$");
    pos = save;
    return variable;
  }

  /**
   * @return A lexical QName or EQName.
   */
  private String readName() throws XPathException {
    skipSpace();
    int start = pos;
    if (text.startsWith("Q{", pos)) {
      int close = text.indexOf('}', pos);
      if (close < 0 || close >= end) {
        throw error("Unclosed EQName");
      }
      pos = close + 1;
    } else if (pos < end && nameStart(text.charAt(pos))) {
      while (pos < end && nameChar(text.charAt(pos))) {
        pos++;
      }
      if (pos + 1 < end && text.charAt(pos) == ':' && nameStart(text.charAt(pos + 1))) {
        pos++;
      } else {
        return text.substring(start, pos);
      }
    } else {
      throw error(pos >= end ? "Unexpected end of expression" : "Unexpected \"" + text.substring(pos, end) + "\"");
    }
    while (pos < end && nameChar(text.charAt(pos))) {
      pos++;
    }
    return text.substring(start, pos);
  }

  /**
   * @param name       A lexical QName or EQName.
   * @param defaultUri The namespace of an unprefixed name.
   * @return The name.
   */
  private StructuredQName resolve(String name, String defaultUri) throws XPathException {
    if (name.startsWith("Q{")) {
      return StructuredQName.fromEQName(name);
    }
    int colon = name.indexOf(':');
    if (colon < 0) {
      return new StructuredQName("", defaultUri, name);
    }
    String prefix = name.substring(0, colon);
    NamespaceUri uri = env.getNamespaceResolver().getURIForPrefix(prefix, false);
    if (uri == null) {
      throw new XPathException("Namespace prefix '" + prefix + "' has not been declared", "XPST0081");
    }
    return new StructuredQName(prefix, uri.toString(), name.substring(colon + 1));
  }

  private String defaultElementNamespace() {
    NamespaceUri uri = env.getNamespaceResolver().getURIForPrefix("", true);
    return uri == null ? "" : uri.toString();
  }

  private Expression parseExpr() throws XPathException {
    List<Expression> items = new ArrayList<>();
    do {
      items.add(parseExprSingle());
    } while (accept(","));
    return items.size() == 1 ? items.get(0) : new Block(items.toArray(new Expression[0]));
  }

  private Expression parseExprSingle() throws XPathException {
    if (keywordBeforeVariable("let")) {
      acceptKeyword("let");
      return parseLet();
    }
    if (keywordBeforeVariable("for")) {
      acceptKeyword("for");
      return parseFor();
    }
    for (String quantifier : new String[] {"some", "every"}) {
      if (keywordBeforeVariable(quantifier)) {
        acceptKeyword(quantifier);
        return parseQuantified(quantifier.equals("every"));
      }
    }
    return parseAnd();
  }

  private Expression parseAnd() throws XPathException {
    Expression result = parseComparison();
    while (acceptKeyword("and")) {
      result = new AndExpression(result, parseComparison());
    }
    return result;
  }

  private StructuredQName readVariableName() throws XPathException {
    expect("$");
    return resolve(readName(), "");
  }

  private Expression parseLet() throws XPathException {
    LetExpression let = new LetExpression();
    let.setVariableQName(readVariableName());
    expect(":=");
    let.setSequence(parseExprSingle());
    rangeVariables.push(let);
    try {
      if (accept(",")) {
        let.setAction(parseLet());
      } else {
        if (!acceptKeyword("return")) {
          throw error("Expected \"return\"");
        }
        let.setAction(parseExprSingle());
      }
    } finally {
      rangeVariables.pop();
    }
    return let;
  }

  private Expression parseFor() throws XPathException {
    StructuredQName name = readVariableName();
    if (!acceptKeyword("in")) {
      throw error("Expected \"in\"");
    }
    ForExpression forExpression = new ForExpression(name, parseExprSingle(), Literal.makeEmptySequence());
    rangeVariables.push(forExpression);
    try {
      if (accept(",")) {
        forExpression.setAction(parseFor());
      } else {
        if (!acceptKeyword("return")) {
          throw error("Expected \"return\"");
        }
        forExpression.setAction(parseExprSingle());
      }
    } finally {
      rangeVariables.pop();
    }
    return forExpression;
  }

  private Expression parseQuantified(boolean every) throws XPathException {
    StructuredQName name = readVariableName();
    if (!acceptKeyword("in")) {
      throw error("Expected \"in\"");
    }
    QuantifiedExpression quantified = new QuantifiedExpression(every, name, parseExprSingle(), Literal.makeEmptySequence());
    rangeVariables.push(quantified);
    try {
      // Only one binding is read before "satisfies", so "some $x in A, $y in B satisfies ..." is a
      // syntax error here, unlike XPath.
      if (!acceptKeyword("satisfies")) {
        throw error("Expected \"satisfies\"");
      }
      quantified.setAction(parseExprSingle());
    } finally {
      rangeVariables.pop();
    }
    return quantified;
  }

  private Expression parseComparison() throws XPathException {
    Expression lhs = parseAdditive();
    // The value comparisons eq, ne, lt, le, gt and ge are not tried, though Token numbers them, so
    // "a eq b" leaves "eq b" unread and expectEnd fails with XPST0003.
    String[] operators = {"!=", "<=", ">=", "=", "<", ">"};
    int[] tokens = {Token.NE, Token.LE, Token.GE, Token.EQUALS, Token.LT, Token.GT};
    for (int i = 0; i < operators.length; i++) {
      if (accept(operators[i])) {
        return new GeneralComparison(lhs, tokens[i], parseAdditive());
      }
    }
    return lhs;
  }

  private Expression parseAdditive() throws XPathException {
    Expression result = parseMultiplicative();
    while (true) {
      if (accept("+")) {
        result = new ArithmeticExpression(result, "+", parseMultiplicative());
      } else if (accept("-")) {
        result = new ArithmeticExpression(result, "-", parseMultiplicative());
      } else {
        return result;
      }
    }
  }

  private Expression parseMultiplicative() throws XPathException {
    Expression result = parseInstanceOf();
    while (true) {
      if (accept("*")) {
        result = new ArithmeticExpression(result, "*", parseInstanceOf());
      } else if (acceptKeyword("div")) {
        result = new ArithmeticExpression(result, "div", parseInstanceOf());
      } else {
        return result;
      }
    }
  }

  private Expression parseInstanceOf() throws XPathException {
    Expression result = parseUnary();
    if (acceptKeyword("instance")) {
      if (!acceptKeyword("of")) {
        throw error("Expected \"of\"");
      }
      StructuredQName name = resolve(readName(), NamespaceConstant.SCHEMA);
      for (BuiltInAtomicType type : ATOMIC_TYPES) {
        if (name.getURI().equals(NamespaceConstant.SCHEMA) && type.getDescription().equals("xs:" + name.getLocalPart())) {
          // No occurrence indicator is read. In "$x instance of xs:string*" the star is left for
          // parseMultiplicative, which treats it as multiplication, whereas XPath reads it as zero
          // or more.
          return new InstanceOfExpression(result, SequenceType.makeSequenceType(type, StaticProperty.EXACTLY_ONE));
        }
      }
      throw new XPathException("Unknown atomic type " + name.getEQName(), "XPST0051");
    }
    return result;
  }

  private Expression parseUnary() throws XPathException {
    // Unary minus becomes integer 0 minus the operand rather than a negation, so -0e0 yields
    // positive zero here, where XPath negation gives negative zero.
    if (accept("-")) {
      return new ArithmeticExpression(Literal.makeLiteral(new IntegerValue(BigInteger.ZERO)), "-", parseUnary());
    }
    accept("+");
    return parsePath();
  }

  private Expression parsePath() throws XPathException {
    if (lookingAt("/")) {
      throw error("The stand-in parses relative paths only");
    }
    Expression result = parseStep();
    // A "//" ends the path unread, so "a//b" fails in expectEnd with XPST0003, where XPath accepts
    // it.
    while (!lookingAt("//") && accept("/")) {
      result = new SlashExpression(result, parseStep());
    }
    return result;
  }

  private Expression parseStep() throws XPathException {
    Expression step = parsePrimaryOrAxisStep();
    while (accept("[")) {
      step = new FilterExpression(step, parseExpr());
      expect("]");
    }
    return step;
  }

  private Expression parsePrimaryOrAxisStep() throws XPathException {
    skipSpace();
    if (pos >= end) {
      throw error("Unexpected end of expression");
    }
    char c = text.charAt(pos);
    if (c == '"' || c == '\'') {
      return new StringLiteral(readString(c));
    }
    if (Character.isDigit(c) || c == '.' && pos + 1 < end && Character.isDigit(text.charAt(pos + 1))) {
      return readNumber();
    }
    if (accept("$")) {
      pos--;
      return variableReference(readVariableName());
    }
    if (accept("(")) {
      if (accept(")")) {
        return Literal.makeEmptySequence();
      }
      Expression inner = parseExpr();
      expect(")");
      return inner;
    }
    if (accept("..")) {
      return new AxisExpression(AxisInfo.PARENT, null);
    }
    if (accept(".")) {
      return new ContextItemExpression();
    }
    if (accept("@")) {
      return new AxisExpression(AxisInfo.ATTRIBUTE, nodeTest(Type.ATTRIBUTE));
    }
    String word = peekWord();
    if (word != null) {
      int save = pos;
      pos += word.length();
      if (accept("::")) {
        int axis = List.of(AxisExpression.AXIS_NAMES).indexOf(word);
        if (axis != AxisInfo.CHILD && axis != AxisInfo.ATTRIBUTE && axis != AxisInfo.PARENT && axis != AxisExpression.SELF) {
          throw error("The stand-in parses the child, attribute, parent and self axes, not " + word);
        }
        return new AxisExpression(axis, nodeTest(axis == AxisInfo.ATTRIBUTE ? Type.ATTRIBUTE : Type.ELEMENT));
      }
      pos = save;
    }
    if (!lookingAt("*")) {
      int save = pos;
      String name = readName();
      if (lookingAt("(") && !isKindTest(name)) {
        return functionCall(name);
      }
      pos = save;
    }
    return new AxisExpression(AxisInfo.CHILD, nodeTest(Type.ELEMENT));
  }

  private static boolean isKindTest(String name) {
    return List.of("node", "text", "element", "attribute").contains(name);
  }

  /**
   * @param principal The kind of node of a name test on the axis.
   * @return The test, or <code>null</code> for node().
   */
  private NodeTest nodeTest(int principal) throws XPathException {
    // Only a bare "*" is a wildcard. "*:name" and "prefix:*" are not parsed as wildcards, since
    // the text left after "*" or after the prefix ends in XPST0003.
    if (accept("*")) {
      return principal == Type.ATTRIBUTE ? NodeKindTest.ATTRIBUTE : NodeKindTest.ELEMENT;
    }
    String name = readName();
    if (isKindTest(name) && accept("(")) {
      expect(")");
      return name.equals("node") ? null : name.equals("text") ? NodeKindTest.TEXT
          : name.equals("element") ? NodeKindTest.ELEMENT : NodeKindTest.ATTRIBUTE;
    }
    StructuredQName qname = resolve(name, principal == Type.ATTRIBUTE ? "" : defaultElementNamespace());
    return new NameTest(principal, qname.getURI(), qname.getLocalPart(), env.getConfiguration().getNamePool());
  }

  /**
   * @return A step pattern; a test with an integer for its first predicate is a positional pattern.
   */
  private Pattern parseStepPattern() throws XPathException {
    NodeTest test = accept("@") ? nodeTest(Type.ATTRIBUTE) : nodeTest(Type.ELEMENT);
    Pattern pattern = new NodeTestPattern(test);
    while (accept("[")) {
      Expression predicate = parseExpr();
      Item position = predicate instanceof Literal && ((Literal) predicate).getValue().getLength() == 1
          ? ((Literal) predicate).getValue().head() : null;
      pattern = pattern instanceof NodeTestPattern && test != null && position instanceof IntegerValue
          ? new SimplePositionalPattern(test, (int) ((IntegerValue) position).getDoubleValue())
          : new PatternWithPredicate(pattern, predicate);
      expect("]");
    }
    return pattern;
  }

  private String readString(char quote) throws XPathException {
    StringBuilder value = new StringBuilder();
    pos++;
    while (true) {
      if (pos >= end) {
        throw error("Unclosed string literal");
      }
      char c = text.charAt(pos++);
      if (c == quote) {
        if (pos < end && text.charAt(pos) == quote) {
          pos++;
        } else {
          return value.toString();
        }
      }
      value.append(c);
    }
  }

  private Expression readNumber() {
    int start = pos;
    while (pos < end && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
      pos++;
    }
    if (pos < end && (text.charAt(pos) == 'e' || text.charAt(pos) == 'E')) {
      pos++;
      if (pos < end && (text.charAt(pos) == '+' || text.charAt(pos) == '-')) {
        pos++;
      }
      while (pos < end && Character.isDigit(text.charAt(pos))) {
        pos++;
      }
      return Literal.makeLiteral(new DoubleValue(Double.parseDouble(text.substring(start, pos))));
    }
    String number = text.substring(start, pos);
    return Literal.makeLiteral(number.contains(".") ? new DecimalValue(new BigDecimal(number))
        : new IntegerValue(new BigInteger(number)));
  }

  private Expression variableReference(StructuredQName name) throws XPathException {
    for (LocalBinding binding : rangeVariables) {
      if (binding.getVariableQName().equals(name)) {
        return new LocalVariableReference(binding);
      }
    }
    Binding binding = env.bindVariable(name);
    if (binding == null) {
      throw new XPathException("Variable $" + name.getDisplayName() + " has not been declared", "XPST0008");
    }
    return binding instanceof LocalBinding ? new LocalVariableReference((LocalBinding) binding)
        : new VariableReference(binding);
  }

  private Expression functionCall(String name) throws XPathException {
    StructuredQName qname = resolve(name, NamespaceConstant.FN);
    expect("(");
    List<Expression> arguments = new ArrayList<>();
    if (!accept(")")) {
      do {
        arguments.add(parseExprSingle());
      } while (accept(","));
      expect(")");
    }
    Expression[] args = arguments.toArray(new Expression[0]);
    Expression call = env.getFunctionLibrary().bind(new SymbolicName.F(qname, args.length), args, env, new ArrayList<>());
    if (call == null) {
      throw new XPathException("Cannot find a " + args.length + "-argument function named " + qname.getEQName() + "()",
          "XPST0017");
    }
    return call;
  }

  /**
   * The location of an expression within a containing location.
   */
  public static class NestedLocation implements Location {

    private final Location containingLocation;
    private final int localLineNumber;
    private final int columnNumber;

    /**
     * @param containingLocation The containing location.
     * @param localLineNumber    The line within the expression, or -1 when unknown.
     * @param columnNumber       The column within the expression.
     */
    public NestedLocation(Location containingLocation, int localLineNumber, int columnNumber) {
      this.containingLocation = containingLocation;
      this.localLineNumber = localLineNumber;
      this.columnNumber = columnNumber;
    }

    /**
     * @return The containing location.
     */
    public Location getContainingLocation() {
      return containingLocation;
    }

    /**
     * @return The line within the expression.
     */
    public int getLocalLineNumber() {
      return localLineNumber;
    }

    @Override
    public String getSystemId() {
      return containingLocation == null ? null : containingLocation.getSystemId();
    }

    @Override
    public String getPublicId() {
      return null;
    }

    @Override
    public int getLineNumber() {
      return localLineNumber;
    }

    @Override
    public int getColumnNumber() {
      return columnNumber;
    }
  }
}
