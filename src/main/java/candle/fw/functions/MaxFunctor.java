/*
 * Supplies a MAX aggregate condition for the situation editor. getSupportedOperators offers only
 * the equality operator, and the Editor builds a text component by class name and returns its
 * trimmed text as the expression. The Mapper turns an operand into SQL that compares MAX of the
 * column with a fixed literal. The static trace unit must exist before any traced method runs, and
 * the static initializer sets it up.
 */
package candle.fw.functions;

import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import javax.swing.text.JTextComponent;

public class MaxFunctor extends AbstractSituationFunctor implements FunctorEditor
{
	public Array getSupportedOperators()
	{
			// The list goes back through the trace exit call, and its result is cast back to
			// Array.
			Function f = unit.entry(entryOf.Public, "getSupportedOperators()") ;
			Array a = new Array();
			a.add(Operator.OP_EQ);
			return ((Array) f.exitFunction(a)) ;
	}
	public static class Mapper implements PredicateMapper
	{	    
	    public String mapPredicateValueToArgument( AbstractFunctor f,String cannedPred)
    	{
    	    String nestedPred = cannedPred.trim();
            return nestedPred;
    	}
   	    public String mapFunctionArgumentToPredicate(AbstractFunctor f,String argument )
    	{
	        String nestedArgument = argument.trim();
            return( nestedArgument );
    	}
		public String mapPredicateToSQL( AbstractFunctor f,String id, String operator, String operand)
		{
			mapPredicateValueToArgument(f,operand);
			StringBuffer s = new StringBuffer();
			// An empty operand yields an empty string. Otherwise the first MIN_LENGTH characters
			// are skipped: id SEV, operator ==, operand "*TRUE x" gives MAX(SEV) == '*TRUE'  x.
			// Math.min keeps substring in range for short operands: "ab" gives substring(2), which
			// is empty.
			if ( operand.length() > 0 )
				s.append("MAX(").append(id).append(") ").append(operator).append(" '").append(TRUE_VALUE).append("' ").append( operand.substring(Math.min(MIN_LENGTH, operand.length())) );
			return s.toString();
		}
	}

    public static class Editor implements FunctorEditor.Editor
    {        
    	private PredicateMapper mapper;
	    
        public String toExpressionString(JTextComponent editorComponent)
        {
        	String expressionString = null;
            // A new Mapper is made on each call, so the result is the component text with leading
            // and trailing whitespace trimmed.
            mapper = new Mapper();
            if (mapper != null)
                expressionString = (mapper.mapFunctionArgumentToPredicate(null, editorComponent.getText()));
            else
               	expressionString = editorComponent.getText();    	
            return expressionString;
        } 
        
		public JTextComponent getEditorComponent( Sequence functorArguments)
		{
			Function f = unit.entry(entryOf.Public, "getEditorComponent( Sequence )");
			JTextComponent etc = null;
			try
			{
				// The component is loaded by name at run time. On any failure etc stays null and
				// null is returned, and the error is printed only when error tracing is on.
				etc = (JTextComponent) Class.forName("candle.fw.pres.dialogs.TrueTextComponent").newInstance();
			}
			catch( Exception e)
			{
				if ( f.isTracing(classOf.Error) )
					f.print("EXCEPTION: Unable to create TrueTextComponent : "+e.toString());
			}
			return( ((JTextComponent) f.exitFunction(etc)));
		}
			                
        public void finalize()
        {
        	mapper = null;
        }
    }        

    static Unit unit = null;
	static
	{
		unit = new Unit("MaxFunctor", "candle.fw.functions", "1.3");
	};
    
    private static final String TRUE_VALUE = "*TRUE";
    /**
     * Five, the length of TRUE_VALUE: the number of leading operand characters dropped before the
     * rest is appended to the SQL.
     */
    private static final int MIN_LENGTH = TRUE_VALUE.length();    
}
