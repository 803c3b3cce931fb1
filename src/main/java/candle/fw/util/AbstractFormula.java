package candle.fw.util;

import candle.fw.FW_Globals;
import candle.fw.model.Attribute;
import candle.fw.model.ExpressionGraphNode;
import candle.fw.model.PBasedGraph;
import candle.kjr.util.Affinity;
import candle.kjr.util.Threshold;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.BinaryPredicate;

import java.util.Enumeration;

/**
 * Base contract for situation formulas: the text form, the node graph, the RPN logic array,
 * embedded situations and UNTIL clauses. Subclasses supply all parsing and conversion.
 */
public abstract class AbstractFormula {

	public static final String copyright = FW_Globals.IBMCopyright;

    /**
     * Upper bound on the width of a predicate table; getPctFull reports how much of it a formula
     * uses.
     */
    public static final int MAX_PDT_WIDTH = 1020;
	
    protected String formulaName;

    //------------------------------------------------------------------
    // Return the name of the situation formula, only useful for PureSIt,
    // AutoSit, PureHist, AutoHist, and Java formula types
    //------------------------------------------------------------------
    public String getFormulaName() { return formulaName; }


    //------------------------------------------------------------------
    // Set the name of the situation formula, only useful for PureSIt, 
    // AutoSit, PureHist, AutoHist, and Java formula types
    //------------------------------------------------------------------
    public void setFormulaName(String newFormulaName) { formulaName = newFormulaName; }

    
    //------------------------------------------------------------------
    // Return the embedded situation names as an Array
    //------------------------------------------------------------------
    public abstract Array getEmbeddedSitNames();


    //------------------------------------------------------------------
    // Resolve any embedded situations in an inheritable way.
    //------------------------------------------------------------------
    public abstract void updateEmbeddedSitNames(Array predicateArray);


    //------------------------------------------------------------------
    // Return the embedded PdtGroup names, if any, as an Array.  The
    // PdtGrups returned are sorted in order based off of PdtGroup_Index.
    //------------------------------------------------------------------
    public abstract Array getPredicateGroupNames();


    //------------------------------------------------------------------
    // Return the embedded PdtGroup names, if any, as an Array.  The
    // PdtGrups returned are sorted either in order based off of PdtGroup_Index
    // or in the same order they appear in the situation formula.  
    //------------------------------------------------------------------
    public abstract Array getPredicateGroupNames(boolean sort);


    //------------------------------------------------------------------
    // Get the affinity of this predicate
    //------------------------------------------------------------------
    public abstract Affinity getAffinity();

    
    //------------------------------------------------------------------
    // Return total count of predicates in the node graph
    //------------------------------------------------------------------
    public abstract int uniquePredicateCount();

    
    //------------------------------------------------------------------
    // Attempt to parse a situation formula
    //------------------------------------------------------------------
    public abstract boolean checkFormula();


    //------------------------------------------------------------------
    // Return true if this node graph has a UNTIL SIT field, false otherwise
    //------------------------------------------------------------------
    public abstract boolean hasUNTIL();


    //------------------------------------------------------------------
    // Determine whether or not this formula contains embedded situations
    //------------------------------------------------------------------
    public abstract boolean isCorrelated ();


    //------------------------------------------------------------------
    // Determine whether or not this formula contains at least one situation
    //------------------------------------------------------------------
    public abstract boolean hasSituation();

    
    //------------------------------------------------------------------
    // Return true if the there's a MISSING attribute
    //------------------------------------------------------------------
    public abstract boolean hasMissing();


    //------------------------------------------------------------------
    // Return the missing attribute
    //------------------------------------------------------------------
    public abstract Attribute getMissingAttribute();


    //------------------------------------------------------------------
    // Return true if this formula or any of its subformulas contains a
    // pure situation.
    //------------------------------------------------------------------
    public abstract boolean hasPure();


    //------------------------------------------------------------------
    // Return the until situation name, if it isn't valid return empty
    // string, returns "" if no until sit
    //------------------------------------------------------------------
    public abstract String untilSIT();


    //------------------------------------------------------------------
    // Return the until situation time range, if it isn't valid return
    // empty string, returns "" if no until sit
    //------------------------------------------------------------------
    public abstract String untilTTL();


    //------------------------------------------------------------------
    // Set the over node to have a UNTIL sit field
    //------------------------------------------------------------------                                                                                                                                  
    public abstract void setHasUNTIL(boolean newHasUNTIL);


    //------------------------------------------------------------------
    // set the until situation field to the specified String after
    // stripping whitespace out, WARNING, it is TOTALLY ASSUMED that the 
    // sit is valid!
    //------------------------------------------------------------------                                                                                                                                  
    public abstract void setUntilSIT(String sit);


    //------------------------------------------------------------------
    // set the until situation field to the specified String after
    // stripping whitespace out, WARNING, it is TOTALLY ASSUMED that the 
    // ttl is valid!
    //------------------------------------------------------------------                                                                                                                                  
    public abstract void setUntilTTL(String ttl);

    
    //------------------------------------------------------------------
    // Method which will attempt to parse a PdtFormula and convert it
    // into a RPN expression which is then attached to the overLHSGroup
    // return value of false means there was an error
    //------------------------------------------------------------------
    public abstract boolean compileFormula();


    //------------------------------------------------------------------
    // Creates a ordered Array of all embedded situations (and iteratively
    // embedded situations) and then returns that Array.
    //------------------------------------------------------------------
    public abstract Array gatherEmbeds(String cat);
    
    
    //------------------------------------------------------------------
    // Return the formula in string format
    //------------------------------------------------------------------
    public abstract String formula();
    /**
     * Same as formula() with a flag to format the text for display in the GUI.
     */
    public abstract String formula(boolean forTheGUI);
    
    
    //------------------------------------------------------------------
    // Will scan the RPN expression and calculate what percentage of the
    // PDT is full.
    //------------------------------------------------------------------
    public abstract int getPctFull();


    //------------------------------------------------------------------
    // return top node (could be a temporary OverLHS,RHS,etc node) of a graph
    //------------------------------------------------------------------
    public abstract PBasedGraph formulaGraph();


    //------------------------------------------------------------------
    // Allow formula to be set directly, internally attempts to convert
    // to overLHSGroup
    //------------------------------------------------------------------
    public abstract void setFormula(String formulaString);


    //------------------------------------------------------------------
    // Set a node graph as the formula.
    // Does everything else necessary to ensure formula correctness (i.e.
    // strip out whitespace, call compileFormula, make sure endNode is
    // set.)
    //------------------------------------------------------------------
    public abstract void setFormula(PBasedGraph formulaGraph);


    //------------------------------------------------------------------
    // Find the OverLHSGroup that is the endNode of the structure
    // looks at heirarchy and ensures that a valid OverLHSGroup is
    // in the end node
    //------------------------------------------------------------------
    public abstract void setEndNode(Threshold overLHSGroup);

    
    //------------------------------------------------------------------
    // Method to return the "top" of a formula as a RPN  logicArray
    //------------------------------------------------------------------
    public abstract Array formLogicArray();


    //------------------------------------------------------------------
    // Form a node graph corresponding to a logicArray, and return it
    //------------------------------------------------------------------
    public abstract PBasedGraph formGraphFromLogicArray(Array logicArray);


    //------------------------------------------------------------------
    // Clean up the formula.
    //------------------------------------------------------------------
    public abstract void cleanup ();
    
    
	//------------------------------------------------------------------
	// returns last parser error
	//------------------------------------------------------------------
	public abstract String lastParserError();

    
    //------------------------------------------------------------------
    // This BinaryPredicate knows how to 'compare' two logic array's by
    // comparing their string forms.
    //------------------------------------------------------------------
    public class LogicArrayLess implements BinaryPredicate {
        
        /**
         * Returns true when a's string form sorts strictly before b's, so equal forms give false
         * both ways. This is the strict ordering a jgl sort predicate needs. Both arguments must
         * be jgl Arrays or a ClassCastException is thrown.
         */
        public boolean execute(Object a, Object b) {

            StringBuffer aBuffer = new StringBuffer ();
            StringBuffer bBuffer = new StringBuffer ();
            // Five blanks stand in for an element whose string is empty after trimming, so it
            // still takes space in the key. With this, [x, " ", y] gives "x     y" rather than
            // "xy" and does not collide with [x, y].
            String internalAdjust = "     ";


            /*
               Each logic array is turned into a string: expression nodes of type 1
               contribute the string of their target, other expression nodes their own
               toString(), and any other element its trimmed string, or a run of blanks
               if that is empty.  The two strings are then compared lexically.
            */

            Enumeration aLogicArrayElements = ((Array)a).elements();
            while (aLogicArrayElements.hasMoreElements()) {
                Object element = aLogicArrayElements.nextElement();
                if (!(element instanceof ExpressionGraphNode)) {
                    String asString = element.toString().trim();
                    if (asString.length() > 0) {
                        aBuffer.append (asString);
                    } else {
                        aBuffer.append (internalAdjust);
                    }
                } else {
                    ExpressionGraphNode leaf = (ExpressionGraphNode)element;
                    // Nodes of type 1 are keyed by the string of their target instead of their own
                    // toString(); the b loop applies the same rule, which keeps the two keys
                    // comparable.
                    if (leaf.type() == 1) {
                        aBuffer.append (leaf.target().toString());
                    } else {
                        aBuffer.append (leaf.toString());
                    }
                }
            }

            Enumeration bLogicArrayElements = ((Array)b).elements();
            while (bLogicArrayElements.hasMoreElements()) {
                Object element = bLogicArrayElements.nextElement();
                if (!(element instanceof ExpressionGraphNode)) {
                    String asString = element.toString().trim();
                    if (asString.length() > 0) {
                        bBuffer.append (asString);
                    } else {
                        bBuffer.append (internalAdjust);
                    }
                } else {
                    ExpressionGraphNode leaf = (ExpressionGraphNode)element;
                    if (element instanceof ExpressionGraphNode) {
                        ExpressionGraphNode leaf_1 = (ExpressionGraphNode)element;
                        if (leaf_1.type() == 1) {
                            bBuffer.append (leaf_1.target().toString());
                        } else {
                            bBuffer.append (leaf_1.toString());
                        }
                    }
                }
            }

            // now see who comes first
            return (aBuffer.toString().compareTo(bBuffer.toString()) < 0);
        }
    }
}
