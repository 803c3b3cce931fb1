/*
 * Decides whether a single argument is a Null instance. It also offers only the EQ and NE
 * operators to an editor. Its Mapper passes predicate text through trimmed and renders the
 * predicate as an ISNULL SQL comparison with 1.
 */
package candle.fw.functions;

import candle.fw.FW_Globals;
import candle.fw.model.Attribute;
import candle.fw.util.Functor;
import candle.fw.util.Null;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;

/**
 * The <code>IsNullFunctor</code> class represents an Evaluator for
 * 	the 'isNull' function.
 *
 */
public class IsNullFunctor extends AbstractFunctor
	implements FunctorEditor
{
	/**
	 * Trace unit, used here only by getSupportedOperators.
	 */
	static Unit unit = null;

	static 
	{
		unit = new Unit("IsNullFunctor",
						"candle.fw.functions",
						"1.2");
		
	}
		
	public static class Evaluator implements Functor.Evaluator
	{
		public Object execute (Object params)
		{
			Object result = null;
			Object[] args = null;
				
			if( (params != null) && params.getClass().isArray() )
			{
				args = (Object[]) params;
				// Any other argument count, or a non-array parameter, returns null instead of
				// throwing.
				if (args.length == 1)
				{
					// Only a Null argument counts as null.
					if (args[0] instanceof Null)
						result = Boolean.TRUE;
					else
						result = Boolean.FALSE;
				}
			}

			return result;
		}
	}	
	
	/**
	 * Builds a fresh list holding only the EQ and NE operators on each call.
	 */
	public Array getSupportedOperators ()
	{
		Function tracer = unit.entry(entryOf.Public,"getSupportedOperators()");
						
		Array operators = new Array();

		operators.add(new Operator(Operator.OP_EQ));

		operators.add(new Operator(Operator.OP_NE));

		return (Array) tracer.exitFunction(operators);
	}
	
	public final static String IBMCopyright =
		FW_Globals.IBMCopyright;
	 
	public static class Mapper 
		implements FunctorEditor.AttributePredicateMapper
	{
		/**
		 * The two-argument forms delegate with a null Attribute, which the three-argument forms
		 * ignore.
		 */
		public String mapPredicateValueToArgument 	( AbstractFunctor functor, String predicate )
		{
			return mapPredicateValueToArgument(functor, predicate, (Attribute) null);
		}
						
		public String mapFunctionArgumentToPredicate	( AbstractFunctor functor, String argument )
		{
			return mapFunctionArgumentToPredicate(functor, argument, (Attribute) null);
		}

		public String mapPredicateValueToArgument( AbstractFunctor functor, String rhs, Attribute attribute )
		{
			// Only trims whitespace; a null rhs throws NullPointerException.
			return rhs.trim();
		}	

		public String mapFunctionArgumentToPredicate( AbstractFunctor functor, String arg, Attribute attribute )
		{
			return arg.trim();
		}

		public String mapPredicateToSQL	( AbstractFunctor functor, 
																			String attrName, 
																			String operator, 
																			String value 	) 
		{
			// For example, attrName "A" with operator "EQ" yields "ISNULL(A) == 1". Any operator
			// other than "EQ" yields "!=", and value is never used.
			StringBuffer sqlExpression = new StringBuffer("ISNULL(");
			sqlExpression.append(attrName).append(") ");
			if (operator.equals("EQ"))
				sqlExpression.append("==");
			else
				sqlExpression.append("!=");
		
			sqlExpression.append(" 1");
		
			return sqlExpression.toString();
		}
	}
}
