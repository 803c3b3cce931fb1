/*
 * Lexical token that carries an integer type code, the matched text, and its start and end line
 * and column. It is printed for tracing, and tokens are compared by type code alone. tTypes lists
 * the token type codes.
 */
package candle.fw.util.parsers;

import candle.fw.FW_Globals;

public class ParserToken
{

  public static final String IBMCopyright = FW_Globals.IBMCopyright;

  /**
   * Integer token kind; equals compares only this field.
   */
  public int type;
  public String image;
  /**
   * Start and end positions of the token in the source text, used only by toString.
   */
  public int beginLine;
  public int beginColumn;
  public int endLine;
  public int endColumn;

  public ParserToken(int type, String image, int beginLine, int beginColumn, int endLine, int endColumn)
  {
    this.type = type;
    this.image = image;
    this.beginLine = beginLine;
    this.beginColumn = beginColumn;
    this.endLine = endLine;
    this.endColumn = endColumn;
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer("Token id: ");

    sb.append(type);
    sb.append(", image [").append(image).append("]");
    sb.append(" begin line/column [").append(beginLine).append("/").append(beginColumn).append("]");
    sb.append(" end line/column [").append(endLine).append("/").append(endColumn).append("]");

    return sb.toString();
  }

  /**
   * Only the type is compared, so two tokens with the same type but images "3" and "7" are equal.
   * Any object that is not a ParserToken, including null, gives false.
   */
  public boolean equals(Object o)
  {
    boolean eq = false;

    if (o instanceof ParserToken)
    {
      eq = this.type == ((ParserToken)o).type;
    }

    return eq;
  }


  /**
   * Class ParserToken::tTypes
   */
  public interface tTypes
  {
    // Type identifiers:
    public static final int NUMBER		= 0;
    public static final int DECIMAL		= 1;
    public static final int HEX			    = 2;

    // Operator types:
    public static final int ADD			    = 3;
    public static final int SUBTRACT		= 4;
    public static final int MULTIPLY		= 5;
    public static final int DIVIDE		  = 6;
    public static final int BIT_OR		  = 7;
    public static final int BIT_AND		  = 8;
    public static final int BIT_XOR		  = 9;
    public static final int LEFT_SHIFT	= 10;
    public static final int RIGHT_SHIFT	= 11;
    public static final int MOD			    = 12;
    public static final int POWER		    = 13;
    public static final int BNOT			  = 14;
    public static final int IN			    = 15;
    public static final int EQ			    = 16;
    public static final int NE			    = 17;
    public static final int LT			    = 18;
    public static final int LE			    = 19;
    public static final int GT			    = 20;
    public static final int GE			    = 21;
    public static final int NLT			  = 22;
    public static final int NGT			  = 23;
    public static final int LOG_OR		  = 24;
    public static final int LOG_AND		  = 25;
    public static final int LOG_XOR		  = 26;
    public static final int ASSIGN		  = 27;
    public static final int COLON			  = 28;
    public static final int CONDITIONAL	= 29;
    public static final int COMMA_SEP	  = 30;
    public static final int TERMINATOR	= 31;
  }


}
