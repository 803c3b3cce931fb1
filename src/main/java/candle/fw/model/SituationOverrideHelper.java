/*
 * Runs situation override actions (enable, disable, remove, save, restore, and query by node) as
 * "OVERRIDE" requests from RequestFactory, each typed "SITUATION" and narrowed by SITUATION and/or
 * NODE constraints. Each action catches any exception, prints it when Error tracing is on, and
 * reports the failure as false or null instead of throwing. It also decides whether a situation
 * can be overridden: it builds a SituationFormula from the situation's properties and runs ordered
 * checks, and the index of the first failing check selects a message in failure_reasons. Every
 * method opens a trace Function through the shared static unit and returns its result through
 * exitFunction.
 */
package candle.fw.model;

import candle.fw.functions.AbstractFunctor;
import candle.fw.functions.Operator;
import candle.fw.util.SituationFormula;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;

import java.util.Enumeration;

public class SituationOverrideHelper {
	
    /**
     * Shared by every method; the static block creates it once at class load, and each unit.entry
     * call names the trace entry with the string it is given.
     */
    static Unit unit = null;
    static
    {   
        unit = new Unit("SituationOverrideHelper", "candle.fw.model", "1.9");    
    }
    
    public final static int ENABLE = -100;
    public final static int DISABLE = -101;    
    public final static int REMOVE = -102;
    
    public static final String MS_DEFAULT_PRIORITY="100";
    public static final String MSL_DEFAULT_PRIORITY="200";
    
    
    /**
     * Returns true unless building, constraining or executing the request throws; enable and
     * disable differ only in the operation code passed to makeRequest.
     */
    public static boolean enableSituationOverride(String situation)  
    {
    	PBasedRequest request = null;
        Function fun = unit.entry(entryOf.Public, "enableSituationOverride(String)");    
        boolean status = true;
        try {           
            // The second argument selects the override action: enable uses 7, disable 8, remove 2,
            // save 1, and restore and the node query both use 0.
            request = RequestFactory.makeRequest("OVERRIDE", 7, "SITUATION", ""); 
            request.putConstraint("SITUATION", situation);
            request.execute();        
        
        }catch (Exception e){
            if(fun.isTracing(classOf.Error)){
                fun.print("EXCEPTION: Enabling situation overrides for:  >" + situation + "<");
                fun.print("EXCEPTION: " + e.toString());
            }
            // Only a thrown exception yields false, and the trace lines above print only when
            // Error tracing is enabled.
            status = false;
        }
        return fun.exitFunction(status);
    }
    
    
    public static boolean disableSituationOverride(String situation)  
    {
        Function fun = unit.entry(entryOf.Public, "disableSituationOverride(String)");            
        PBasedRequest request = null;
        boolean status = true;
        try {           
            request = RequestFactory.makeRequest("OVERRIDE", 8, "SITUATION", ""); 
            request.putConstraint("SITUATION", situation);
            request.execute();        
        
        }catch (Exception e){
            if(fun.isTracing(classOf.Error)){
                fun.print("EXCEPTION: Disabling situation overrides for:  >" + situation + "<");
                fun.print("EXCEPTION: " + e.toString());
            }
            status = false;
        }
        return fun.exitFunction(status);
    }
    

    /**
     * The node is optional: when it is null no NODE constraint is added, so the request is scoped
     * by the situation alone.
     */
    public static boolean removeSituationOverride(String situation, String node)  
    {
    	PBasedRequest request = null;
        Function fun = unit.entry(entryOf.Public, "removeSituationOverride(String,String)");
        boolean status = true;
        try {           
            
            request = RequestFactory.makeRequest("OVERRIDE", 2, "SITUATION", ""); 
            request.putConstraint("SITUATION", situation);
            if(node != null)
            	request.putConstraint("NODE", node);
            
            request.execute();
            
        }catch (Exception e){
            if(fun.isTracing(classOf.Error)){
                fun.print("EXCEPTION: Removing situation overrides for: >" + situation + "<");
                fun.print("EXCEPTION: " + e.toString());
            }
            status = false;
        }
        
        return fun.exitFunction(status);
    }
    
    /**
     * Returns null on any exception; this includes a result that is not a PropertySet, which fails
     * the cast. The trace entry is named "restoreOverrideObject" rather than after this method.
     */
    public static PropertySet restoreSituationOverride(String situation, String node)  
    {
    	PBasedRequest request = null;
        Function fun = unit.entry(entryOf.Public, "restoreOverrideObject(String,String)");        
        PropertySet startSitOver = null;
        
        try {
                                            
            request = RequestFactory.makeRequest("OVERRIDE", 0, "SITUATION", ""); 
            request.putConstraint("SITUATION", situation);
            request.putConstraint("NODE", node); 

            request.execute();
            
            // A null result makes containsProperty throw below, and the catch then returns null.
            startSitOver = (PropertySet)request.getResult();
            
            // When property "-17047" is absent, the returned set is emptied rather than discarded,
            // so the caller gets an empty PropertySet, not null, and falls back to defaults.
            if (!startSitOver.containsProperty("-17047"))
            {
            	startSitOver.removeAllProperties();
                if(fun.isTracing(classOf.Detail)){
                    fun.print("Warning: restore of situation overrides for: >" + situation + "< were not found. Using default.");
                }
            }
            
        }catch (Exception e){
            if(fun.isTracing(classOf.Error)){
                fun.print("EXCEPTION: Restoring situation overrides for: >" + situation + "<");
                fun.print("EXCEPTION: " + e.toString());
            }
        }     
        return (PropertySet)fun.exitFunction(startSitOver);
    }
    
    /**
     * The type string is stored as request property "-2003", and the property set travels as the
     * request object; the method returns false only when one of these steps throws.
     */
    public static boolean saveSituationOverride(String situation, String node, String type, PropertySet set)  
    {
    	PBasedRequest request = null;
        Function fun = unit.entry(entryOf.Public, "saveSituationOverride(String,String,String,PropertySet)");        
        boolean status = true;
        try {
            
            request = RequestFactory.makeRequest("OVERRIDE", 1, "SITUATION", "");            
            request.putConstraint("SITUATION", situation);
            request.putConstraint("NODE", node);
            request.putProperty("-2003", type);
            request.setObject(set);
            request.execute();
        }catch (Exception e){
            if(fun.isTracing(classOf.Error)){
                fun.print("EXCEPTION: Saving situation overrides for:  >" + situation + "<");
                fun.print("EXCEPTION: " + e.toString());
            }
            status = false;
        }
        return fun.exitFunction(status);
    }
    
    
    /**
     * Uses the same operation code as restore but constrains only by NODE, and casts the result to
     * an Array; it returns null on exception or when the result is not an Array.
     */
    public static Array isSituationOverridden(String node)  
    {
        PBasedRequest request = null;
        Function fun = unit.entry(entryOf.Public, "isSituationOverridden(String)");  
        Array array=null;
        try {
            request = RequestFactory.makeRequest("OVERRIDE", 0, "SITUATION", "");
            request.putConstraint("NODE", node);
            request.execute();
            array = (Array)request.getResult();
            
        }catch(Exception e){
            if(fun.isTracing(classOf.Error)){
                fun.print("EXCEPTION: Determining if situations overridden for node: >" + node + "<");
                fun.print("EXCEPTION: " + e.toString());
            }
        }
        return (Array)fun.exitFunction(array);
    }
    
    /**
     * Indexed by the value isOverridable returns, so the order must match its case numbers 0 to 6.
     * A new check needs a matching entry here, or the trace message in isSituationOverridable
     * indexes past the end.
     */
    private final static String failure_reasons[]=
    {
        "does not contain a valid formula",                             //0
        "contains embedded situations",									//1
        "is correlated",                                                //2
        "uses multiple tables",                                         //3
        "uses functions not supported by adaptive monitoring",          //4
        "uses operators not supported by adaptive monitoring",          //5
        "contains repeated attributes"									//6
    };
    
    /** isSituationOverridable
     *  Takes a situation object and decides wether or not it can be overridden.
     *  
     *  @param situation
     *      the situation object
     *  @return true/false
     */
    public static boolean isSituationOverridable(PBased situation)
    {
        // A null situation returns false. Otherwise the name comes from "-1020" and the formula
        // from "-17007a", both defaulting to "", and the "-17005" array is passed along with the
        // formula.
        Function fun = unit.entry(entryOf.Public, "isSituationOverridable(PBased)");    
        boolean ret = false; //assume not overridable if situation doesn't exist
        
        if(situation!=null){
        	String sitName = (String)situation.getProperty("-1020", "");
                  
            //situation's formula string
            String formulaString = (String)situation.getProperty("-17007a", "");
            
            //Use formula to create a situation Formula to break down the situationFormula object
            SituationFormula formula = new SituationFormula(sitName, formulaString);
            
            //From situationFormula we can now tell if we can override it.
            int isOverriddenPass = SituationOverrideHelper.isOverridable(formula, (Array) situation.getProperty("-17005"));
            
            if(fun.isTracing(classOf.Detail)){
                fun.print("Using Formula String >" + formulaString + "<");
                // isOverridable returns -1 only when every check passed; any other value indexes
                // failure_reasons.
                if(isOverriddenPass == -1){                	
                    fun.print("Situation >" + sitName + "< is eligible to be overridden");
                }
                else{
                    fun.print("Situation >" + sitName + "< is NOT eligible to be overridden because it " + failure_reasons[isOverriddenPass]);
                }
            } 
            // The result is computed whether or not tracing is on; the trace block only reports
            // it.
            ret = isOverriddenPass == -1;
        }
        return fun.exitFunction(ret);
    }
    
    /*
     *  Takes a formula model and decides wether or not it can be overridden
     * 
     *  @param formulaModel situation formula model
     *  
     *  @return: -1 if overridable, index of failure reason otherwise 
     */
    private static int isOverridable(SituationFormula formulaModel, Array pproperties)
    {
        // Runs the checks in a fixed order and stops at the first one that fails. Check 0 must run
        // first: it rejects a null or uncompilable formula, and the later cases call methods on
        // formulaModel. Example: the formula compiles and has no nested situation, but it is
        // correlated; case 2 sets the flag, the loop ends with test still 2, and the caller
        // reports "is correlated".
        Function fun = unit.entry(entryOf.Public, "isOverridable(PBasedModel)");
        boolean failureConditionMet = false;
        
        int test = 0;
        while(!failureConditionMet)
        {
            switch(test)
            {
            case 0: //situiation has formula string, needed for subsequent failureConditions
                failureConditionMet = (formulaModel == null || !formulaModel.compileFormula());    
                break;
            case 1: //Situation doesn't contain nested situations
                failureConditionMet = formulaModel.hasSituation();
                break;
            case 2: //is situation Correlated                
                failureConditionMet = formulaModel.isCorrelated();     	
                break;
            case 3: //situation uses only one table
                failureConditionMet = !hasSingleTable(formulaModel);
                break;
            case 4: //situation only uses functions supported by adaptive monitoring
                failureConditionMet = !functionsSupportAdaptive(formulaModel);
                break;
            case 5: //even if functions support adaptive, check if operators support adaptive
                failureConditionMet = !operatorsSupportAdaptive(formulaModel);
                break;
            case 6:
            	failureConditionMet = !formulaModel.isAttributeExpressionUnique(); 
            	break;
            // Reached only after all seven checks pass (test is 7). Setting the flag here just
            // ends the loop, and test becomes -1 to signal success.
            default: //if none of the tests failed, it's overrideable
                failureConditionMet = true;
                test = -1;
                break;
            }
            // The counter advances only on a pass, so when a check fails, test stays at that
            // check's index.
            if(!failureConditionMet)
                test++;
        }
        return fun.exitFunction(test);
    }
    
    private static boolean hasSingleTable(SituationFormula situationFormula)
    {
        // Exactly one predicate group passes; zero groups fail just as several do.
        return situationFormula.getPredicateGroupNames().size() == 1;    
    }
 
    /**
     * Stops at the first functor that is not supported; a formula with no functors counts as
     * supported.
     */
    private static boolean functionsSupportAdaptive(SituationFormula formula)
    {
        boolean supported = true;
        Enumeration f = formula.getFunctors().elements();
        
        while(supported && f.hasMoreElements())
        {
        	AbstractFunctor functor = (AbstractFunctor)f.nextElement();
            supported = functor.isSupportedByAdaptiveSituations();
        }
        
        return supported;
    }
    
    private static boolean operatorsSupportAdaptive(SituationFormula formula)
    {
        boolean supported = true;
        Enumeration o = formula.getOperators().elements();
        while(supported && o.hasMoreElements())
        {
            // Any operator equal to Operator.getOperator(6) makes the formula unsupported. An
            // empty operator list returns true.
            supported = !((Operator)o.nextElement()).equals(Operator.getOperator(6));
        }
        return supported;
    }

}
