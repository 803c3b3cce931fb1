/*
 * Defines the comparison operators used in functor predicates. Each one has an id used as a
 * resource key prefix, a symbol and a short text. Seven shared instances are kept in a fixed array
 * that getOperator(String) searches, and getOperator(int) maps the int ids to the same instances.
 * Equality compares ids between operators, and symbol or short text when given a String.
 */
package candle.fw.functions;

import candle.fw.FW_Globals;
import candle.fw.resources.KfwBundle;

public class Operator
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

	// Operator ID constants
    public static final int EQ = 0;	
    public static final int NE = 1;
    public static final int GT = 2;
    public static final int GE = 3;
    public static final int LT = 4;
    public static final int LE = 5;
    public static final int IN = 6;
		
	/**
	 * The first argument with _TEXT appended is the resource key read by getName, for example
	 * OPER_EQ_TEXT.
	 */
	static final Operator OP_EQ = new Operator("OPER_EQ","==","EQ");
	static final Operator OP_NE = new Operator("OPER_NE","!=","NE");
	static final Operator OP_GT = new Operator("OPER_GT",">","GT");
	static final Operator OP_GE = new Operator("OPER_GE",">=","GE");
	static final Operator OP_LT = new Operator("OPER_LT","<","LT");
	static final Operator OP_LE = new Operator("OPER_LE","<=","LE");
	static final Operator OP_IN = new Operator("OPER_IN","*IN","IN");
    /**
     * The array is searched in this order by getOperator(String), and the first match wins.
     */
    static final Operator[] validOps = { OP_EQ,
    				                     OP_NE,
    				                     OP_GT,
    				                     OP_GE,
    				                     OP_LT,
    				                     OP_LE,
    				                     OP_IN
    				                   };
    private String operID = null;
    private String symbol = null;
    private String symbolText = null;
    public Operator( String op, String sym, String symTxt )
    {
        operID = new String(op);
        symbol = new String(sym);
        symbolText = new String(symTxt);
    }
    /**
     * Copies the three strings of an existing operator, so the copy equals the original.
     */
    public Operator(Operator origOp)
    {
        this(origOp.operID,origOp.symbol,origOp.symbolText);
    }
    /**
     * Only the id is set. Symbol and text are empty, so such an operator matches another one only
     * through its id.
     */
    public Operator( String val )
    {
        this( val, "", "" );
    }
	public String toString()
	{
		return getName();
	}
    /**
     * Matches val against each shared operator's symbol or text through equals, so "==" and "EQ"
     * both give OP_EQ. An unmatched string gives null.
     */
    public static Operator getOperator( String val )
    {
        Operator op = null;
        for (int i=0 ; i<validOps.length ; i++ )
        {
            if (validOps[i].equals(val) )
            {
                op = validOps[i];
                break;
            }
        }
        return op;
    }
    public static Operator getOperator(  int id )
    {
        Operator op = null;
        switch ( id )
        {
        	case EQ : op = OP_EQ; break;
        	case NE : op = OP_NE; break;
        	case GT : op = OP_GT; break;
        	case GE : op = OP_GE; break;
        	case LT : op = OP_LT; break;
        	case LE : op = OP_LE; break;
        	case IN : op = OP_IN; break;
        }
        return op;
    }
    public String getName()
    {
        // The display name is read from the bundle on each call, not stored.
        return KfwBundle.getBundle().getString(operID+"_TEXT");
    }
    public String symbol()
    {
        return symbol;
    }
    public String symbolText()
    {
        return symbolText;
    }
    public String operID()
    {
        return operID;
    }
    /**
     * Two operators are equal when their ids match. A String is equal when it matches the symbol
     * or the short text exactly. Any other type, null included, is unequal.
     */
    public boolean equals( Object o)
    {
        if ( o == this )
            return true;
        else if (o instanceof Operator)
        {
            return ((Operator) o).operID().equals(operID());
        }
        else if (o instanceof String)
            return (((String) o).equals(symbol()) || ((String) o).equals(symbolText()));
        else
            return false;
    }
}
