/*
 * Stack of parser productions, where each element pairs a production type code with the lexical
 * token it came from. Entries are created through makeEntry because Entry is an inner class and
 * needs an enclosing stack. productionImages turns a production code into a readable name, and
 * toString uses it to print the stack one entry per line.
 */
package candle.fw.util.parsers;

import com.objectspace.jgl.Stack;

import java.util.Enumeration;

public class ParserStack extends Stack
{
  /**
   * The codes run from 0 to 12 with no gaps, so each one can be used directly as an index into
   * productionImages.
   */
  public interface PTypes
  {
    // Symbolic names for the various production types:
    public static final int EOS           = 0;
    public static final int VARIABLE      = 1;
    public static final int UNARY_OPERATOR= 2;
    public static final int OPERATOR      = 3;
    public static final int NUMBER        = 4;
    public static final int NOT           = 5;
    public static final int STRING        = 6;
    public static final int FUNCTION      = 7;
    public static final int FNAME         = 8;
    public static final int TRUE_OR_FALSE = 9;
    public static final int COMMA_SEP     = 10;
    public static final int NONE          = 11;
    public static final int NULL          = 12;
  }

  /**
   * The order must match PTypes exactly, because the name for a code is found by array position:
   * NUMBER (4) gives "number", and NONE (11) gives an empty name.
   */
  private static final String [] productionImages = {"endOfStatement",
                                                     "variable",
                                                     "unaryOperator",
                                                     "operator",
                                                     "number",
                                                     "not",
                                                     "string",
                                                     "function",
                                                     "fname",
                                                     "trueOrFalse",
                                                     ",",
                                                     "",
                                                     "null"};

  /**
   * Not static, so an instance can only be created with an enclosing ParserStack, which is what
   * makeEntry provides.
   */
  public class Entry
  {
    public ParserToken lexToken;
    public int productionType;

    public Entry(int pt, ParserToken t)
    {
      lexToken = t;
      productionType = pt;
    }

    public String toString()
    {
      StringBuffer sb = new StringBuffer();

      // Assumes productionType is one of the PTypes codes and lexToken is non-null. For example,
      // NUMBER with image "42" prints "number[ 42 ]".
      sb.append(productionImages[productionType]).append("[ ").append(lexToken.image).append(" ]");

      return sb.toString();
    }

  }

  public ParserStack()
  {
    super();
  }

  /**
   * This constructor builds a copy of an existing stack.
   *
   * @param st   the stack to copy into this stack.
   */
  public ParserStack(ParserStack st)
  {
    // The copy is built by the superclass copy constructor.
    super(st);
  }

  public Entry makeEntry(int pt, ParserToken t)
  {
    Entry e = new Entry(pt,t);
    return e;
  }

  /**
   * Each element is printed using its own toString, indented three spaces and ended with a
   * newline, so Entry elements appear as "name[ image ]".
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    Enumeration e = elements();

    while (e.hasMoreElements())
    {
      Object o = e.nextElement();
      sb.append("   ").append(o.toString()).append("\n");
    }
    return sb.toString();

  }	
}
