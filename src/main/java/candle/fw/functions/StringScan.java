/*
 * Provides a string scan test for situations. The Mapper writes the functor id as a call on the #
 * prefixed column, the operand and the bare column name, compared with 1. The Evaluator turns both
 * arguments into display strings and wildcard-matches the left one against the right one with *
 * added at both ends.
 */
package candle.fw.functions;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.ExpressionHelper;
import candle.fw.util.Functor;
import candle.kjr.trace.Unit;

public class StringScan extends AbstractSituationFunctor
{
	public static class Mapper extends AbstractFunctor.Mapper
	{	    
	    public String mapPredicateValueToArgument( AbstractFunctor f, String cannedPred)
		{
			return super.mapPredicateValueToArgument(f,cannedPred);
		}
		
	    public String mapFunctionArgumentToPredicate( AbstractFunctor f, String argument )
		{
			return super.mapFunctionArgumentToPredicate(f,argument);
		}
		
		public String mapPredicateToSQL( AbstractFunctor f,String id, String operator, String operand)
		{
			String recvedOperand = mapPredicateValueToArgument(f,operand);
			String fieldVar = null;
			// id gets exactly one # prefix, and fieldVar keeps the name without it. One pair of
			// single quotes around fieldVar is then removed.
			if ( id.startsWith("#") )
			{
				int len = id.length();
				fieldVar = id.substring(1,len);
			}
			else
			{
				fieldVar = id;
				id = "#"+id;
			}
			
			if ( fieldVar.startsWith("'") && fieldVar.endsWith("'") )
				fieldVar = fieldVar.substring(1,fieldVar.length()-1);
				
			String operatorID = (String) f.getId();
			StringBuffer sStmt = new StringBuffer(operatorID);
			// An empty operand gives just the functor id. Operands starting with ' or # are not
			// quoted again: operand "err" on MSG with == gives ID(#MSG, 'err', 'MSG') == 1, where
			// ID is f.getId().
			if ( recvedOperand.length() > 0 )
				sStmt.append("(").append(id).append(((recvedOperand.startsWith("'") || recvedOperand.startsWith("#")) ? ", " : ", '")).append(recvedOperand).append(((recvedOperand.endsWith("'") || recvedOperand.startsWith("#")) ? ", '" : "', '")).append(fieldVar).append("') ").append(operator).append(" ").append(1);
			
			return sStmt.toString();
		}
	}
	
	public static class Evaluator implements Functor.Evaluator
	{
		public Object execute( Object args)
		{
	        Object result = null;
			// At least two arguments are needed. A third, if present, is the context string passed
			// to the display conversion.
			if ( args != null && args.getClass().isArray() && (((Object[]) args).length>=2) )
			{
				String lhs = null;
				String rhs = null;
				String context = null;
				
				Object[] oList = (Object[]) args;
				int limit = oList.length;
				
				if ( limit == 3)
					context = (String) oList[2];
				
				lhs = ExpressionHelper.convertValueToDisplayString(context,oList[0]);
				rhs = ExpressionHelper.convertValueToDisplayString(context,oList[1]);
				
				if ( lhs == null || rhs == null )
					throw new IllegalArgumentException();
				
				int lhsLen = lhs.length();
				int rhsLen = rhs.length();
				
				// Two empty strings match, and exactly one empty string does not.
				if ( lhsLen == 0 && rhsLen == 0 )
					result = Boolean.TRUE;
				else if ( lhsLen > 0 && rhsLen > 0 )
				{
					// A * is added only on the ends that lack one: "err" becomes "*err*" and
					// "*err" becomes "*err*".
					StringBuffer wildChars = new StringBuffer();
					if ( rhs.charAt(0) != '*' )
						wildChars.append("*");
					wildChars.append(rhs);
					if ( !rhs.endsWith("*") )
						wildChars.append("*");
					result = FW_Utility.matchWildCard(lhs,wildChars.toString());
				}
				else
					result = Boolean.FALSE;
			}
			else
				throw new IllegalArgumentException();
				
			return result;
		}			
	}        
    static Unit unit = null;
    static 
    {
        unit = new Unit("StringScan", "candle.fw.functions", "1.6");
    }
    public static final String IBMCopyright = FW_Globals.IBMCopyright;
}
