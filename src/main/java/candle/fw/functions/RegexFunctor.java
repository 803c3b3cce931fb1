/*
 * Provides a regular expression test for situations. The Mapper writes the functor id as a call on
 * the # prefixed column, the operand and the bare column name, compared with 1. The Evaluator
 * turns its two arguments into display strings and tests that the whole left string matches the
 * right one as a java.util.regex pattern.
 */
package candle.fw.functions;

import candle.fw.FW_Globals;
import candle.fw.model.ExpressionHelper;
import candle.fw.util.Functor;
import candle.kjr.trace.Unit;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexFunctor extends AbstractSituationFunctor
{
    public static class Mapper extends AbstractFunctor.Mapper
    {        
        public String mapPredicateValueToArgument(AbstractFunctor f, String cannedPred)
        {
            return( super.mapPredicateValueToArgument(f,cannedPred) );
        }
	    
        public String mapFunctionArgumentToPredicate( AbstractFunctor f, String argument )
        {
            return( super.mapFunctionArgumentToPredicate(f,argument) );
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
			{
			    fieldVar = fieldVar.substring(1,fieldVar.length()-1);
			}
			
			String operatorID = (String) f.getId();
			StringBuffer sStmt = new StringBuffer(operatorID);
			// An empty operand gives just the functor id. An operand starting with ' or # is not
			// quoted again: with operator ==, "abc.*" on NAME gives ID(#NAME, 'abc.*', 'NAME') ==
			// 1, and "#X" gives ID(#NAME, #X, 'NAME') == 1, where ID is f.getId().
			if ( recvedOperand.length() > 0 )
			{
			    String parm2 = null;
			    String parm3 = null;
			    if ( recvedOperand.startsWith("'") || recvedOperand.startsWith("#") )
					parm2 = ", ";
				else
					parm2 = ", '";
			    if ( recvedOperand.endsWith("'") || recvedOperand.startsWith("#") )
			        parm3 = ", '";
			    else
			        parm3 = "', '";
				sStmt.append("(").append(id).append(parm2).append(recvedOperand).append(parm3).append(fieldVar).append("') ").append(operator).append(" ").append(1);
			}
			return sStmt.toString();
		}
    }
    
	public static class Evaluator implements Functor.Evaluator
	{
		public Object execute( Object args )
		{
			Object result = null;
			int limit = 0;
			// At least two arguments are needed. A third, if present, is the context string passed
			// to the display conversion.
			if ( args != null && args.getClass().isArray() && (((Object[]) args).length>=2) )
			{
				String lhs = null;
				String rhs = null;
				String context = null;
				
				Object[] oList = (Object[]) args;
				limit = oList.length;
				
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
				{
					result = Boolean.TRUE;
				}
				else if ( lhsLen > 0 && rhsLen > 0 )
				{
					try
					{
						// matches() requires the whole lhs to fit the pattern: "abc" matches "a.c"
						// but not "b". An invalid pattern gives IllegalArgumentException.
						Pattern p = Pattern.compile(rhs);
						Matcher m = p.matcher(lhs);
						result = ((m.matches()) ? Boolean.TRUE : Boolean.FALSE);
					}
					catch( Exception e)
					{
						throw new IllegalArgumentException();
					}
				}
				else
				{
					result = Boolean.FALSE;
				}
			}
			else
				throw new IllegalArgumentException();
			
			return result;
		}
	}
    
    static Unit unit = null;
    static 
    {
        unit = new Unit("RegexFunctor", "candle.fw.functions", "1.2");
    }

    public static final String IBMCopyright = FW_Globals.IBMCopyright;

}
