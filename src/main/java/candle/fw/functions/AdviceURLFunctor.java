package candle.fw.functions;

import candle.fw.resources.KfwBundle;
import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.Functor;
import candle.kjr.resource.Bundle;
import candle.kjr.resource.BundleManager;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Utility;

import com.objectspace.jgl.Pair;

import java.net.MalformedURLException;

/**
 * This utility functor returns the URL for the specified advice file within the current locale.  The single parameter identifies the package from which to pull information and the situation for which it was created.
 * <p>
 * The advice file should have a name of <situation_name>.htm and be stored under the /advice subdirectory of the package where it is to be found.  If not found, the sit_noadvice.htm file of the framework bundle is used in its place.
 *
**/

public class AdviceURLFunctor extends AbstractFunctor {

// ----------------------------------------------------------------------------
// Kernel Variables
// ----------------------------------------------------------------------------
    static Unit unit = null;
// ----------------------------------------------------------------------------
// Initialization / Termination
// ----------------------------------------------------------------------------
    static {
        unit = new Unit("AdviceURLFunctor", "candle.fw.functions", "1.8");
    }
    
	/**
	 * Constructs an uninitialized AdviceURLFunctor.  Initialize with the 
	 * initialize method to supply the required properties.
	 */
	public AdviceURLFunctor() { }

// ----------------------------------------------------------------------------
// Public Internal Classes
// ----------------------------------------------------------------------------

	/**
	 * The Evaluator class is a stateless,immutable class which resolves the advice URL for a package/situation identifier.
	 */
	public static class Evaluator implements Functor.Evaluator {

		/**
		 * Constructs an instance of the Evaluator.
		 */
		public Evaluator() { }

		/**
		 * Executes the functor using the specified arguments.  
		 * Splits the identifier into its two components:
		 * <ul>
		 * <li>the package bundle
		 * <li>the situation name
		 * </ul>
		 *
		 *
		 * @param  arguments an array of Object for the functor
		 * @return a URL pointing to the specified local advice file
		 *
		 * @throws IllegalArgumentException if the input is not an array of exactly one element
		**/

		public Object execute(Object arguments) { 
		    Function function = unit.entry(entryOf.Public,"execute(Object)");
			
		    String filepath = null;
			
		    // test for validity of input
		    if (arguments == null || !arguments.getClass().isArray())
		      throw new IllegalArgumentException();
			
		    // cast the arguments to an array
		    Object[] args = (Object[]) arguments;
		    // Exactly one argument is allowed: the combined package and situation identifier.
		    if (args.length != 1) throw new IllegalArgumentException();
			
		    // expand it
		    Pair package_situation = BundleManager.splitId(args[0].toString(), KfwBundle.getBundle().getId());
			String situation = (String)package_situation.second;
			Bundle fwagent    = (Bundle)package_situation.first;
			String currentLocale = BundleManager.getCurrentLocale().toString();
			
	    	if (situation != null) {
            	try {
					// The URL is built as resource base URL + bundle resource base + "/advice/".
					// Within that folder the file is situation + ".htm".
					String strURLBase = new StringBuffer().append(CNPGlobalAppContext.getResourceBaseURL().toString()).append(fwagent.getResourceBase()).append("/advice/").toString();
					String strAdvice = new StringBuffer().append(situation).append(".htm").toString();
		        	// This returns the localized base URL, or null when no localized copy is
		        	// found. The file name is appended only on success.
		        	filepath = Utility.getLocalizedBaseURL(strURLBase, strAdvice, BundleManager.getCurrentLocale(), true);
		        	if (filepath != null) {
		        		filepath = new StringBuffer().append(filepath).append(strAdvice).toString();
					} else  {
		        		// If there is no advice file for the situation, the framework's
		        		// sit_noadvice.htm is used instead.
		        		strURLBase = new StringBuffer().append(CNPGlobalAppContext.getResourceBaseURL().toString()).append(KfwBundle.getBundle().getResourceBase()).append("/advice/").toString();
		        		filepath = Utility.getLocalizedBaseURL(strURLBase, "sit_noadvice.htm", BundleManager.getCurrentLocale(), true);
		        		if (filepath != null) {
		        			filepath = new StringBuffer().append(filepath).append("sit_noadvice.htm").toString();
						} else  {
		        			if (function.isTracing(classOf.Error)) {
                                function.print("ERROR: No sit_noadvice.htm file found");
                            }
							// When even the fallback is not found locally, the unlocalized
							// fallback path is returned, so the result is not null here.
							filepath = new StringBuffer().append(strURLBase).append("sit_noadvice.htm").toString();
						}
		        	}
				} catch(MalformedURLException mue) {
                    if (function.isTracing(classOf.Error)) {
                        function.print(mue, true);
                    }
				}
            } else
               	if (function.isTracing(classOf.Error)) {
                  	// When the split gives no situation, the method only logs this and returns
                  	// null.
                  	function.print(new StringBuffer().append("ERROR: ADVICE could not be found for package ").append(fwagent.getId()).append(" and situation ").append(situation).append(" in locale ").append(currentLocale).toString());
            	}
		    return (Object)function.exitFunction(filepath);
		}
	}
	
}
