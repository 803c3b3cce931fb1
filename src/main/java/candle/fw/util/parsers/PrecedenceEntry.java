/*
 * Holds one operator's precedence data: its binding strength, the operator text, associativity,
 * and an operator type code. toString prints all four values.
 */
package candle.fw.util.parsers;

import candle.fw.FW_Globals;
import candle.kjr.trace.Unit;

public class PrecedenceEntry
{
  public static final String IBMCopyright = FW_Globals.IBMCopyright;
  
  static Unit unit = null;
	
  public int strength;
  public String operator;
  /**
   * toString prints 'l' as Left, and every other character as Right.
   */
  public char assoc;
  public int opType;

  static
  {
    unit = new Unit("PrecedenceEntry","candle.fw.util.parsers","1.2");
  }

	
  public PrecedenceEntry(int strength, String operator, char assoc, int opType)
  {
    this.strength = strength;
    this.operator = operator;
    this.assoc = assoc;
    this.opType = opType;
  }
	
  public String toString()
  {
    StringBuffer sb = new StringBuffer("Precedence Entry: ");

    sb.append(" operator [ ").append(this.operator).append(" ]");
    sb.append(" strength [ ").append(this.strength).append(" ]");
    sb.append(" associativity [ ").append((this.assoc == 'l') ? "Left" : "Right").append(" ]");
    sb.append(" operator type [ ").append(this.opType).append(" ]");

    return sb.toString();
  }
	
}
