// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr.parser;

/**
 * Stand-in for the engine's numbers of operators.
 */
public final class Token {

  /** A predicate, E[P]. */
  public static final int FILTER = 0;
  /** The path operator, /. */
  public static final int SLASH = 2;
  /** and. */
  public static final int AND = 10;
  /** or. */
  public static final int OR = 9;
  /** The union operator. */
  public static final int UNION = 1;
  /** =, a general comparison. */
  public static final int EQUALS = 6;
  /** &gt;. */
  public static final int GT = 11;
  /** &lt;. */
  public static final int LT = 12;
  /** &gt;=. */
  public static final int GE = 13;
  /** &lt;=. */
  public static final int LE = 14;
  /** !=. */
  public static final int NE = 22;
  /** The intersect operator. */
  public static final int INTERSECT = 23;
  /** The except operator. */
  public static final int EXCEPT = 24;
  /** eq, the comparison of single values. */
  public static final int FEQ = 50;
  /** ne. */
  public static final int FNE = 51;
  /** gt. */
  public static final int FGT = 52;
  /** lt. */
  public static final int FLT = 53;
  /** ge. */
  public static final int FGE = 54;
  /** le. */
  public static final int FLE = 55;

  /** The operators as written, by number. */
  public static final String[] tokens = new String[FLE + 1];

  static {
    String[] written = {"[", "|", "/", "=", "and", "or", ">", "<", ">=", "<=", "!=", "intersect", "except",
        "eq", "ne", "gt", "lt", "ge", "le"};
    int[] numbers = {FILTER, UNION, SLASH, EQUALS, AND, OR, GT, LT, GE, LE, NE, INTERSECT, EXCEPT,
        FEQ, FNE, FGT, FLT, FGE, FLE};
    for (int i = 0; i < numbers.length; i++) {
      tokens[numbers[i]] = written[i];
    }
  }

  private Token() {
  }
}
