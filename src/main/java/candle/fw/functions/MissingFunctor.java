/*
 * Supplies a MISSING condition that tests a column against a list given in parentheses. The static
 * block loads the edit table adapter class and its getModel method by reflection, and
 * isSupportedInContext uses both to narrow the base class answer to attributes whose type keys
 * match the model's. The Mapper strips or adds one pair of outer parentheses between stored and
 * edited forms and builds MISSING("id","list") == 1. The Editor builds its text component by class
 * name and wraps the typed text in parentheses.
 */
package candle.fw.functions;

import candle.fw.FW_Globals;
import candle.fw.model.Attribute;
import candle.fw.model.PBased;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.lang.reflect.Method;
import java.util.Hashtable;

import javax.swing.text.JTextComponent;

public class MissingFunctor extends AbstractSituationFunctor implements FunctorEditor
{
	public Array getSupportedOperators()
	{
        Function f = unit.entry(entryOf.Public,"getSupportedOperators()");
        Array a = new Array();
        // A new Operator copied from OP_EQ is added, not the shared constant.
        a.add(new Operator(Operator.OP_EQ));
        return ((Array) f.exitFunction(a));
	}

	/**
	 * The result starts from the base class answer and is only narrowed when that answer is true
	 * and context is a Hashtable.
	 */
	public boolean isSupportedInContext( Object context)
    {
    	Function f = unit.entry(entryOf.Public,"isSupportedInContext(Object)");
		boolean result = super.isSupportedInContext(context);
		try
		{
			if ( result && context != null && context instanceof Hashtable )
			{
				Hashtable contextHashtable = (Hashtable) context;
				
				// Get the Edit/Create panel that is stored in the 
				// context hashtable
				Object c = contextHashtable.get("CONTEXT");
				
				// When the adapter class or its getModel method failed to load in the static
				// block, methodGetModel is null and the base answer stands.
				if ( c != null && methodGetModel != null )
				{
        			Class cType = c.getClass();
        			boolean okToCast = false;
        			// This walks the superclasses of the stored panel's class, starting with the
        			// direct superclass and stopping before java.lang.Object, and looks for the
        			// adapter class. The panel's own runtime class is not compared.
        			while ( !cType.getSuperclass().getName().equals("java.lang.Object") )
        			{
        				cType = cType.getSuperclass();
        				if ( cType.equals(classBasicEditTableAdapter))
        				{
        					okToCast = true;
        					break;
        				}
        			}
        			
    				if ( okToCast )
    				{
    					Attribute attr = (Attribute) contextHashtable.get( "ATTRIBUTE_TYPE" );
    					String attrMetaClassKey = null;
    					String attrTypeKey = null;
    					if (attr != null)
    	                {
    					    // An empty key is set to null, so a blank key and an absent key count
    					    // the same in the checks below.
    					    attrMetaClassKey = (String) attr.getProperty("-1022");
    	                    if ( attrMetaClassKey != null && attrMetaClassKey.length() == 0 )
    	                        attrMetaClassKey = null;
    	                    attrTypeKey = (String) attr.getProperty("-16000");
    	                    if ( attrTypeKey != null && attrTypeKey.length() == 0 )
    	                        attrTypeKey = null;
    	                }
    	            
    					// getModel is called by reflection because the adapter class is only known
    					// at run time.
    					PBased model = (PBased)methodGetModel.invoke(c, (Object[])null);
    					if ( model != null )
    					{
    					    PBased info = (PBased)model.getProperty("-1001");
    					    if ( info != null && attrMetaClassKey != null && attrTypeKey != null )
    					    {
    					        String nodeTypeKey = (String)info.getProperty("-17028");
    					        if ( nodeTypeKey != null && nodeTypeKey.length() == 0 )
    					            nodeTypeKey = null;
    					        
    					        String objTypeKey = (String)info.getProperty("-17027");
    					        if ( objTypeKey != null && objTypeKey.length() == 0 )
    					            objTypeKey = null;
    						        
    					        // The answer is replaced only when both model keys are present. It
    					        // is then true only when the node type key equals the attribute
    					        // type key and the object type key equals the meta-class key,
    					        // otherwise the base answer is kept.
    					        if ( nodeTypeKey != null &&	objTypeKey != null )
    					        {
    					        	result = (nodeTypeKey.equals(attrTypeKey) && objTypeKey.equals(attrMetaClassKey));
    					        }							        
    					    }
    					}
    				}
				}
			}
		}
		catch( Exception e)
		{
			// On any exception, such as a failed cast or invoke, the message is printed and result
			// keeps the value it had when the exception was thrown.
			f.print("EXCEPTION: Failed to determine if functor is valid in the current context: "+e.toString());
		}
		return( f.exitFunction(result) );
    }
	
	public boolean needsQuotedG11Parm()
	{
		return false;
	}

	public static class Mapper implements PredicateMapper
	{	    
	    /**
	     * The text is trimmed and one outer pair of parentheses is removed: "( a, b )" gives "a,
	     * b". Text like "(a" is only trimmed.
	     */
	    public String mapPredicateValueToArgument( AbstractFunctor f,String cannedPred)
    	{
            String nestedPred = new String( cannedPred.trim() );
            int len = nestedPred.length();
            if ( len > 0 )
            {
                if ( nestedPred.startsWith("(") && nestedPred.endsWith(")") )
                {
                    nestedPred = nestedPred.substring(1,len-1);
                }
            }
            return ( nestedPred.trim() );
    	}
   	    /**
   	     * A parenthesis is added only on the side that lacks one: "x" gives "( x )" and "(x" gives
   	     * "(x )". Blank input is returned unchanged, untrimmed.
   	     */
   	    public String mapFunctionArgumentToPredicate(AbstractFunctor f,String argument )
    	{
            Function f2 = unit.entry(entryOf.Public,"mapFunctionArgumentToPredicate(AbstractFunctor,String)");
    	    StringBuffer predicate = new StringBuffer();
            String nestedArgument = argument.trim();
            int len = nestedArgument.length();
            if ( len > 0 )
            {
                if ( !nestedArgument.startsWith("(") )
                    predicate.append("( ");
                
                predicate.append(nestedArgument);
                
                if ( !nestedArgument.endsWith(")") )
                    predicate.append(" )");
            }
            else
                predicate.append(argument);
    	
            return( (String)f2.exitFunction(predicate.toString()) );
    	}
		/**
		 * For id TASK and operand "(a b)" the result is MISSING("TASK","a b") == 1. The operator
		 * argument is not used.
		 */
		public String mapPredicateToSQL( AbstractFunctor f,String id, String operator, String operand)
		{
            String argument = mapPredicateValueToArgument(f,operand);
			StringBuffer s = new StringBuffer();
			s.append('\"');
            s.append( argument.trim() );
            s.append('\"');
			StringBuffer result = new StringBuffer("MISSING(");
			result.append('\"').append(id).append('\"').append(",").append(s.toString()).append(") == 1");
			return result.toString();
		}
	}

    public static class Editor implements FunctorEditor.Editor
    {        
    	private PredicateMapper mapper;
	    
        public String toExpressionString(JTextComponent editorComponent)
        {
        	String expressionString = null;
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
				// The component is loaded by name at run time. On any failure null is returned,
				// and the error is printed only when error tracing is on.
				etc = (JTextComponent) Class.forName("candle.fw.pres.dialogs.MissingTaskTextComponent").newInstance();
			}
			catch( Exception e)
			{
				if ( f.isTracing(classOf.Error) )
					f.print("EXCEPTION: Unable to create MissingTaskTextComponent : "+e.toString());
			}
			return( ((JTextComponent) f.exitFunction(etc)));
		}

        public void finalize()
        {
        	mapper = null;
        }
	}            

    /**
     * Both fields are set only by the static block. Either one stays null if loading fails.
     */
    public static Class classBasicEditTableAdapter = null;
    public static Method methodGetModel = null;

    static Unit unit = null;
    static 
    {
        unit = new Unit("MissingFunctor", "candle.fw.functions", "1.1");        
        
        // Throwable is caught, so a missing class or a linkage error while loading only prints a
        // message, and the class still initializes.
        Function f = unit.entry(entryOf.Public, "static block");
        try 
        {
			// This class and any references to it are intended to be dynamically loaded
			// at run-time.
			classBasicEditTableAdapter = Class.forName( "candle.fw.pres.adapters.BasicEditTableAdapter" );
			if ( classBasicEditTableAdapter != null )
			{
			    methodGetModel = classBasicEditTableAdapter.getMethod("getModel",(Class [])null);
			}
        }
        catch (Throwable t)
        {
            f.print("EXCEPTION: Dynamic class load attempt has failed: "+t.toString());
        }
        f.exit();
    }

    public static final String IBMCopyright = FW_Globals.IBMCopyright;
}
