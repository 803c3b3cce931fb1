/*
 * Decides whether a situation formula or model expression can be baselined by compiling it into a
 * SituationFormula and running a chain of checks, each run only if all earlier ones passed. It
 * also matches managed properties and attributes against a name held under property "-1020",
 * derives display names, builds column attributes for a table, and parses numeric strings. Public
 * constants supply defaults for the baseline dialog components, and a nested key listener limits
 * what can be typed into a time span field. Every method with a trace entry opens it on the shared
 * unit and returns its result through exitFunction.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.Attribute;
import candle.fw.model.ExpressionGraphNode;
import candle.fw.model.ExpressionHelper;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.pres.adapters.ChartConstants;
import candle.fw.resources.KfwBundle;
import candle.fw.util.ExpressionPredicate;
import candle.fw.util.SituationFormula;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Colors;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.awt.Color;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.JTextField;

/**
 *  Helper class for the establish baseline dialog.
 */
public class EstablishBaselineHelper
{
    /**
     * Trace unit shared by every method here; each method opens a Function from it and hands its
     * return value to that Function's exitFunction, so the trace records the result.
     */
    private static Unit unit = new Unit(
    "EstablishBaselineHelper", "candle.fw.pres.dialogs", "1.11");

    public static final String copyright = FW_Globals.IBMCopyright;

    private static Bundle bundle = KfwBundle.getBundle();

    /**
     * Formulas are rejected when they contain "*OR" before any compiling happens; model
     * expressions go straight to the compiled checks.
     */
    public static boolean isFormulaEligible(String formula)
    {
        Function f = unit.entry(entryOf.Public, 
                "isFormulaEligible(String)");

        return f.exitFunction(isEligible(formula, true));
    }

    /**
     * Runs the same checks as isFormulaEligible except the "*OR" scan, so an OR here is only
     * caught if the compiled checks catch it.
     */
    public static boolean isModelExpressionEligible(String modelExpression)
    {
        Function f = unit.entry(entryOf.Public, 
                "isModelExpressionEligible(String)");

        return f.exitFunction(isEligible(modelExpression, false));
    }   

    /**
     * Returns false for a null expression; otherwise bEligible starts false and every check after
     * the first is guarded by it, so the first failing check decides the result.
     */
    private static boolean isEligible(String expr, boolean isFormula)
    {
        Function f = unit.entry(entryOf.Public, "isEligible(String)");

        boolean bEligible = false; //not eligible for baselining by default
        
        //check to see if we may baseline this object
     
        if (expr != null)
        {
        	//first, check for an OR expression as this is not supported for
        	//baselining.
            SituationFormula formula = null;
            if (isFormula)
            {
            	// For example "A *OR B" gives an index of 2 or more, so bEligible is false,
            	// formula stays null and nothing is compiled or cleaned up.
            	bEligible = expr.indexOf("*OR") < 0;
            	if (bEligible)
            	    formula = new SituationFormula("", expr);
            }
            else
            {
                formula = new SituationFormula("", expr);
            }

            if (formula != null)
            {
	            // The formula must be compiled before any of the queries below are asked of it.
	            formula.compileFormula();
	            
	            // A correlated formula, or one that references a situation, is never eligible.
	            bEligible = !formula.isCorrelated();
	            if (bEligible)
	            	bEligible = !formula.hasSituation();
	            
	            // The attribute names are read even when eligibility has already failed, but count
	            // is only used while bEligible is still true.
	            Array attrs = formula.getAttributeNames();
	            int count = (attrs != null) ? attrs.size() : 0;
	            // The count must be between 1 and MAX_NUM_ATTR_SELECTABLE: 0 attributes fails, 10
	            // passes, 11 fails.
	            if (bEligible)
	                bEligible = 0 < count && 
	                	count <= EstablishBaselineHelper.MAX_NUM_ATTR_SELECTABLE;
	            
	            // At least one attribute has to be numeric, since only numeric values can be
	            // baselined.
	            if (bEligible)
	                bEligible = formula.hasNumericAttribute();
	            
				/*
				 * if not all of the predicate attributes are unique, then this
				 * is a "complex" formula and is not eligible
				 */
					
	            if (bEligible)
	                bEligible = count == formula.uniquePredicateCount();
	            
	        	/*
				 * One last check: an attribute that uses an atomize only
				 * passes if its predicate uses the VALUE function and an
				 * operator other than IN.
				 */
	            if (bEligible)
	            {
	            	// Only the first level of the logic array is inspected, and each element of
	            	// that level is cast to ExpressionGraphNode.
	            	Array arrLogic = formula.formLogicArray();
	            	
	            	/* we will use the first level of the logic array */
	            	Array arrLevel = (arrLogic != null) && 
	            		(arrLogic.size() > 0) && 
	            		(arrLogic.at(0) instanceof Array) ?
	        		(Array)arrLogic.at(0) : null;
	            	
	            	int level = (arrLevel != null) ? arrLevel.size() : 0;
	            	// The loop ends at the first predicate that fails, leaving bEligible false.
	            	for (int ii = 0; ii < level && bEligible; ii++)
	            	{
	            		ExpressionGraphNode node =
	            			(ExpressionGraphNode)arrLevel.at(ii);
	            		if (node.isPredicateNode() && 
	            				node.target() instanceof ExpressionPredicate)
	            		{
	            			ExpressionPredicate pred = 
	            				(ExpressionPredicate)node.target();
	            			Attribute attr =  ExpressionHelper.getAttribute( 
	            					pred.attribute() );
	            			// An atomized attribute with function VALUE and operator EQ passes;
	            			// with operator IN, or with any other function, the formula is
	            			// rejected.
	            			if (attr.hasAtomize())
	            			{
	            				/* we found an atomize, fail this check 
	            				 * unless the predicate uses VALUE without an IN operator */
	            				bEligible = "VALUE".equals( 
	            						pred.function() );
	            				if (bEligible)
	            					bEligible = !"IN".equals( 
	            							pred.visualOperator() );
	            			}
	            		}
	            	}
	            }
	            
	            
	            /* cleanup the formula as we are not going to use it anymore */
	            formula.cleanup(); formula = null;
            }
        }
        
        return f.exitFunction(bEligible);
    }   
    
    /**
     * Helper routine to check for an Atomize in the passed in object.
     * 
     * @param obj Object to check for an Atomize
     * @return Attribute containing an Atomize, otherwise null 
     */
    public static Attribute hasAtomize(Object obj)
    {
    	// Accepts a List or a jgl Sequence; a List takes precedence, and any other object,
    	// including null, gives size 0 and a null result.
    	Function f = unit.entry(entryOf.Public, 
    			"hasAtomize(Object)");
    	
    	/* assume the object to be a list */
    	List list = (obj instanceof List) ? (List)obj : null;
    	Sequence seq = null;
    	
    	/* if the list is null, check to see if the object is a sequence */
    	if (list == null && obj instanceof 	Sequence)
    	{
    		seq = (Sequence)obj;
    	}
    	
    	int size = (list != null) ? list.size() : ((seq != null) ? seq.size() : 0);
    	
    	Attribute atmz = null;
    	for (int ii = 0; ii < size; ii++)
    	{
    		Object item = 	(list != null) ? list.get(ii) : 
    			((seq != null) ? seq.at(ii) : null);
    		
    		if ((item instanceof Attribute) && ((Attribute)item).hasAtomize())
    		{
    			atmz = (Attribute)item;
    			
    			// Reports the first match only, by its "-1020" property, and the loop stops there.
    			if ( f.isTracing(classOf.Detail) )
    			{
    				f.print("atomize exists for attribute: " + 
    						atmz.getProperty("-1020"));
    			}
    			break;
    		}
    	}
    	
    	return (Attribute)f.exitFunction( atmz );
    }
   
    
    //find the selected expression item
    public static int find(String visualName,Sequence managedProperties)
    {
        // Returns the index of the first element whose "-1020" property equals visualName, or -1
        // when there is no match or either argument is null; every element is cast to PBased.
        Function f = unit.entry(entryOf.Private, 
            "find(String,Sequence)");

        int index = -1;
        
        int nNumMgdProp = (visualName != null) && (managedProperties != null) ? 
            managedProperties.size():0;

        for (int nIndex = 0; nIndex < nNumMgdProp && index < 0 ; nIndex++)
        {
            PBased mgdPobj = (PBased)managedProperties.at(nIndex);
            String s = (String)mgdPobj.getProperty("-1020");
            
            if (visualName.equals(s))
                index = nIndex;
        }

        return f.exitFunction(index);
    }
    
    /**
     * Elements that are not Attributes are skipped; the first Attribute whose "-1020" property
     * equals displayName is returned, otherwise null.
     */
    public static Attribute getAttribute(Vector managedProperties,String displayName)
    {
        Function f = unit.entry(entryOf.Public, 
            "getAttribute(Vector,String)");
        
        Attribute candidate = null;
        
        int nNumMgdProp = (displayName != null) && (managedProperties != null) ?
          managedProperties.size():0;
        
        for (int nIndex = 0; nIndex < nNumMgdProp; nIndex++)
        {
            if (managedProperties.elementAt(nIndex) instanceof Attribute)
    	    {
    	      Attribute attr = (Attribute)managedProperties.elementAt(nIndex);
    	      
    	     if (displayName.equals((String)attr.getProperty("-1020")))
    		    {
    	        candidate = attr;
    	        break;
    	      }
    	    }
        }
        
        return (Attribute)f.exitFunction(candidate);
    }
    
    /**
     * attrName is matched against the "-1020" property through getAttribute, and the display name
     * is then derived from the matching attribute.
     */
    public static String getDisplayName(Vector managedProperties,String attrName)
    {
        Function f = unit.entry(entryOf.Public, 
            "getDisplayName(Vector,String)");
    
        String displayName = null;
    
        if (attrName != null && managedProperties != null) {
            Attribute attr = getAttribute(managedProperties, attrName);
    
            if (attr != null) {
                displayName = getDisplayName(attr);
            }
        }
    
        return (String)f.exitFunction(displayName);
    }

    /**
     * Picks "-16009" first, then "-1022", then "-1020", based on whether the property is present;
     * a present property holding null yields a null name rather than falling back. The chosen
     * value is trimmed and control characters are removed.
     */
    public static String getDisplayName(Attribute attr)
    {
        Function f = unit.entry(entryOf.Public, 
            "getDisplayName(Attribute)");

        String name = null;
        
        if (attr != null) 
        {
          Object displayBaseName = null;
          if (attr.containsProperty("-16009")) {
            displayBaseName = attr.getProperty("-16009");
          } else if (attr.containsProperty("-1022")) {
              displayBaseName = attr.getProperty("-1022");
          } else {
            displayBaseName = attr.getProperty("-1020");
          }
          
          if ( displayBaseName != null )
          {
            name = FW_Utility.removeControlCharacters(((String)displayBaseName).trim());
          }
        }

        return(String)f.exitFunction(name);
    }
        
    /**
     * Builds one Attribute per column name, in array order, so the sequence lines up with the
     * columns argument; null tableName or columns gives null, and an empty array gives an empty
     * Array.
     */
    public static Sequence createTableColumnModel(String tableName,String columns[])
    {
    	Function f = unit.entry(entryOf.Public, 
        "createTableColumnModel(String,String[])");
    	
    	Sequence seq = null;
    	
    	if ((tableName != null) && (columns != null))
    	{
	    	seq = new Array();
	    	try
			{
				for (int ii = 0; ii < columns.length; ii++)
				{
					// The column name is passed as both the first and third constructor arguments.
					PBasedModel pbasedModel = 
						new PBasedModel(columns[ii], "", columns[ii]);
					
					// Each column records the fixed Long 4 under "-16005", the table name under
					// "-16002" and its own name under "-16003".
					pbasedModel.putProperty(
							"-16005", 
							new Long(4));
					pbasedModel.putProperty( 
							"-16002",
							tableName);
					pbasedModel.putProperty( 
							"-16003",
							columns[ii]);
					Attribute curColumn = new Attribute(pbasedModel);
					seq.add(curColumn);
				}
			}
			catch (Exception e)
			{
				if (f.isTracing(classOf.Error))
				{
					f.print("Error: Construction of " + tableName + 
							" has failed, error:" + e);
				}
				// Any exception discards every column built so far, so callers get either the
				// whole model or null.
				seq = null;
			}
    	}
    	
    	return (Sequence)f.exitFunction(seq);
    }
    
	/**
	 * Tries Integer, Long, Float and then Double, and keeps the first that parses: "42" becomes an
	 * Integer, "3000000000" overflows Integer and becomes a Long, and "1.5" fails both integer
	 * parses and becomes a Float. Null input, or text none of them accept, returns null.
	 */
	public static Number valueOf(String numberStr) {
		Function f = unit.entry(entryOf.Public, "valueOf(String)");

		Number number = null;

		if ( numberStr != null )
		{
			try
			{
				number = Integer.valueOf(numberStr);
			}
			catch (Exception e)
			{
				number = null;
			}
			if ( number == null )
			{
				try
				{
					number = Long.valueOf(numberStr);
				}
				catch (Exception e)
				{
					number = null;
				}
			}
			if ( number == null )
			{
				try
				{
					number = Float.valueOf(numberStr);
				}
				catch (Exception e)
				{
					number = null;
				}
			}
			if ( number == null )
			{
				try
				{
					number = Double.valueOf(numberStr);
				}
				catch (Exception e)
				{
					number = null;
				}
			}
		}
		return (Number) f.exitFunction(number);
	}
	
	public static final String[] NUMERIC_TYPES = new String[] { "java.lang.Number" };
	
	//Maximum number of attributes an eligible formula may use
	public static final int		MAX_NUM_ATTR_SELECTABLE	= 10; 
    
  //Default colors for the components
  public static final Color DEFAULT_TITLE_COLOR = new Color( 160 - 7, 0, 0 );
  public static final Color DEFAULT_THRESHOLD_COLOR = Color.black; 
  /**
   * String form of DEFAULT_THRESHOLD_COLOR, built with Colors.buildColorString so it matches the
   * format used for colors held as strings.
   */
  public static final String DEFAULT_THRESHOLD_COLOR_STR = Colors.buildColorString(DEFAULT_THRESHOLD_COLOR); 
  public static final int DEFAULT_LINE_PATTERN = 0; 
  public static final int DEFAULT_LINE_WIDTH = ChartConstants.DEFAULT_LINE_WIDTH; 
  public static final int DEFAULT_THRESHOLD_FILL = 1;
  public static final String DEFAULT_FUNCTION = "VALUE";
  public static final String DEFAULT_NUMERIC_OPERATOR = "GT";
  public static final String DEFAULT_NON_NUMERIC_OPERATOR = "EQ";
  public static final String DEFAULT_NUMERIC_VALUE = "0";
  public static final String DEFAULT_NON_NUMERIC_VALUE = "";
  
  //this Key Adapter will not allow illegal String keys to be typed in the TimeSpanTextField
  public static class TimeSpanKeyListener extends KeyAdapter
  {
  	/**
  	 * Listens only to keyTyped and assumes its source is a JTextField; a rejected key beeps and is
  	 * consumed so it never reaches the field.
  	 */
  	public void keyTyped(KeyEvent e)
  	{
  		char chr = e.getKeyChar();
  		int keyCode = e.getKeyCode();
  		
  		JTextField comp = (JTextField)e.getComponent();
  		
  		//some visual operator assume these keys to be valid.
  		//DELETE	BACKSPACE		INSERT		HOME		Left Arrow	Right Arrow	CLEAR
  		boolean allowed = 
  			(keyCode == KeyEvent.VK_DELETE) ||
  			(keyCode == KeyEvent.VK_BACK_SPACE) ||
  			(keyCode == KeyEvent.VK_INSERT) ||
  			(keyCode == KeyEvent.VK_HOME) ||
  			(keyCode == KeyEvent.VK_LEFT) ||
  			(keyCode == KeyEvent.VK_RIGHT) ||
  			(keyCode == KeyEvent.VK_CLEAR);
  		
  		
  		// Any control character, such as backspace, counts as allowed even when no listed key code
  		// matched.
  		if (!allowed)
  			allowed = (Character.getType(chr) == Character.CONTROL);
  		
  		switch (chr)
  		{
  			// Digits are accepted until the field already holds exactly 5 characters; typing '6'
  			// into "12345" beeps and is dropped.
  			case '0':
  			case '1':
  			case '2':
  			case '3':
  			case '4':
  			case '5':
  			case '6':
  			case '7':
  			case '8':
  			case '9':
  				//no more digits once the field holds 5 characters
  				if (comp.getText().length() == 5)
  				{
  					((JTextField) e.getSource()).getToolkit().beep();
  					e.consume();
  				}
  				break;
  			// Every character that is not a digit is rejected unless it was allowed above.
  			default:
  				if (!allowed)
  				{
  					((JTextField) e.getSource()).getToolkit().beep();
  					e.consume();
  				}
  		} //end keystroke 
  	} //end keyTyped
  
  } //end TimeSpanKeyListener
}
