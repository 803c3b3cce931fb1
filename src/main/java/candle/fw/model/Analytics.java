package candle.fw.model;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Sequence;

import java.util.Date;

/**
 *
 * <p>
 * This class is used to construct Portal Analytics Requests.
 * </p>
 *
 **/
public class Analytics
{   
   public static final String copyright = FW_Globals.IBMCopyright;
   // trace variables
   static Unit unit = new Unit("Analytics", "candle.fw.model", "1.1");
   static Bundle bundle = KfwBundle.getBundle();

   /**
    * <p>
    * Builds and executes a BASELINE analytics request for one node.
    * </p>
    *
    * @param node the node name.
    * @param columns the columns to show in the result; must not be empty.
    * @param sorts sort constraint, or null to limit the result to 100 rows.
    * @param filters filter constraint, or null.
    * @param attributes "-17508A" constraint, or null.
    * @param values "-17048" constraint, or null.
    * @param groupByNode whether to aggregate by node.
    * @return the request result, or null if the request failed.
    * 
    **/
   public final static Object executeRequest (String node,
                                     Sequence columns,
                                     Sequence sorts,
                                     Sequence filters,
                                     Sequence attributes, 
                                     Sequence values,
                                     boolean groupByNode)
   {
      final String vName = "executeRequest(String,Sequence,Sequence,Sequence,Sequence,Sequence,boolean)";
      candle.kjr.trace.Function f = unit.entry(entryOf.Public, vName);
     // Delegates with groups set to null, so only the "-17048" values constraint can be sent from
     // this overload, and executeRequest is true so the result is returned instead of the request.
     return f.exitFunction(request(node, 
				columns, 
				sorts, 
				filters,
				attributes, 
				values,
				null,
				groupByNode,
				true));
   }

   
   /**
    * <p>
    * Builds and executes a BASELINE analytics request for one node,
    * aggregated by node.
    * </p>
    *
    * @param node the node name.
    * @param columns the columns to show in the result; must not be empty.
    * @param sorts sort constraint, or null to limit the result to 100 rows.
    * @param filters filter constraint, or null.
    * @param attributes "-17508A" constraint, or null.
    * @param values "-17048" constraint, or null.
    * @return the request result, or null if the request failed.
    * 
    **/
   public final static Object executeRequest (String node,
                                     Sequence columns,
                                     Sequence sorts,
                                     Sequence filters,
                                     Sequence attributes, 
                                     Sequence values)
   {
      final String vName = "executeRequest(String,Sequence,Sequence,Sequence,Sequence,Sequence)";
      candle.kjr.trace.Function f = unit.entry(entryOf.Public, vName);
     // Same as the seven-argument form with groupByNode fixed to true and no groups.
     return f.exitFunction(request(node, 
				columns, 
				sorts, 
				filters,
				attributes, 
				values,
				null,
				true,
				true));
   }

   
   /**
    * <p>
    * Builds and executes a BASELINE analytics request for one node,
    * aggregated by node.
    * </p>
    *
    * @param node the node name.
    * @param columns the columns to show in the result; must not be empty.
    * @param sorts sort constraint, or null to limit the result to 100 rows.
    * @param filters filter constraint, or null.
    * @param attributes "-17508A" constraint, or null.
    * @param values "-17048" constraint, or null.
    * @param groups "-17048a" constraint, used only when values is null.
    * @return the request result, or null if the request failed.
    * 
    **/
   public final static Object executeRequest (String node,
                                     Sequence columns,
                                     Sequence sorts,
                                     Sequence filters,
                                     Sequence attributes, 
                                     Sequence values, 
				     Sequence groups)
   {
      final String vName = "executeRequest(String,Sequence,Sequence,Sequence,Sequence,Sequence,Sequence)";
      candle.kjr.trace.Function f = unit.entry(entryOf.Public, vName);
     // Passes groups through; request() sends it only when values is null, so a non-null values
     // sequence silently takes precedence.
     return f.exitFunction(request(node, 
				columns, 
				sorts, 
				filters,
				attributes, 
				values,
				groups,
				true,
				true));
   }

   
   
   /**
    * <p>
    * Builds a BASELINE analytics request for one node without executing it.
    * </p>
    *
    * @param node the node name.
    * @param columns the columns to show in the result; must not be empty.
    * @param sorts sort constraint, or null to limit the result to 100 rows.
    * @param filters filter constraint, or null.
    * @param attributes "-17508A" constraint, or null.
    * @param values "-17048" constraint, or null.
    * @param groupByNode whether to aggregate by node.
    * @return the unexecuted request, or null if it could not be created.
    * 
    **/
   public final static Object makeRequest (String node,
                                     Sequence columns,
                                     Sequence sorts,
                                     Sequence filters,
                                     Sequence attributes, 
                                     Sequence values,
                                     boolean groupByNode)
   {
      final String vName = "makeRequest(String,Sequence,Sequence,Sequence,Sequence,Sequence,boolean)";
      candle.kjr.trace.Function f = unit.entry(entryOf.Public, vName);
     // executeRequest is false, so the built PBasedRequest object itself is returned and the
     // caller must execute it.
     return f.exitFunction(request(node, 
				columns, 
				sorts, 
				filters,
				attributes, 
				values,
				null,
				groupByNode,
				false));
   }

   /**
    * Shared builder for every BASELINE request. Throws on a null node, null columns or empty
    * columns before any request is built; request failures are traced and turned into a null
    * return rather than thrown.
    */
   private final static Object request (String node,
                                     Sequence columns,
                                     Sequence sorts,
                                     Sequence filters,
                                     Sequence attributes, 
                                     Sequence values,
				     Sequence groups,
				     boolean groupByNode,
                                     boolean executeRequest)
   {
      final String vName = "request(String,Sequence,Sequence,Sequence,Sequence,Sequence,boolean,boolean)";
      candle.kjr.trace.Function f = unit.entry(entryOf.Private, vName);

      if (node == null)
	 throw new NullPointerException ("node can't be null ");
      if (columns == null)
	 throw new NullPointerException ("columns can't be null ");
      // An empty column list is rejected here so a request is never sent that could not return any
      // columns.
      if (columns.size() == 0)
	 throw new IllegalArgumentException ("columns can't be empty ");

      Object result = null;
      try {
         // Create the request.
         PBasedRequest request = RequestFactory.makeRequest ("ANALYTICS", 
								0, 
								"BASELINE", 
								"");

	 // add in the node
	 request.putConstraint ("NODE", node);

	 // columns
	 request.putConstraint ("-16003", columns);

	 // aggregate by node
	 request.putConstraint ("-17606", new Boolean(groupByNode));

	 // Max Size : max number of samples a model can handle
	 request.putConstraint ("-17609", MAX_MODELING_SIZE.toString());


	 // Sorting and the row limit are exclusive: with a sort constraint the pull size is left as
	 // is, without one it is capped at 100 rows.
	 if (sorts != null) {
	    request.putConstraint ("-17007", sorts);
	 }
	 else {
	    // max 100 rows
	    request.setPullSize(100);
	 }

         // add in the filter
	 if (filters != null)
	    request.putConstraint ("-17600", filters);

	 // Each optional constraint is added only when non-null, so a null argument leaves that key
	 // out of the request entirely rather than sending a null value.
	 if (attributes != null)
	    request.putConstraint ("-17508A", attributes);

	 // Values win over groups; when both are given, groups is ignored.
	 if (values != null)
	    request.putConstraint ("-17048", values);
	 else if (groups != null)
	    request.putConstraint ("-17048a", groups);


         // When not executing, the request object is returned unexecuted, which is why the return
         // type is Object.
         if (executeRequest) {
	    request.execute();
	    result = request.getResult();
	 }
	 else {
	    result = request;
	 }
      }
      catch (RequestNotSupportedException e)
      {
         // Both failure kinds produce a null result; callers cannot tell a creation failure from
         // an execution failure except through the trace.
         if (f.isTracing(classOf.Error))
            f.print("Error creating ANALYTICS request:"+e);
         if (f.isTracing(classOf.Detail))
            f.print(e, true);
         result = null;
      }
      catch (OperationException e)
      {
         if (f.isTracing(classOf.Error))
            f.print("Error executing ANALYTICS request:"+e);
         if (f.isTracing(classOf.Detail))
            f.print(e, true);
         result = null;
      }
      return f.exitFunction (result);
   }

   
   /**
    * <p>
    * Builds and executes a SITUATION analytics request, either for one node
    * or, when no node is given, for the given situations.
    * </p>
    *
    * @param node the node name, or null.
    * @param columns the columns to show in the result; must not be empty.
    * @param situations the situations, used only when node is null.
    * @return the request result, or null if the request failed.
    * 
    **/
   public final static Object makeRequest (String node,
                                     Sequence columns,
                                     Sequence situations)
   {
      final String vName = "makeRequest(String,Sequence,Sequence)";
      candle.kjr.trace.Function f = unit.entry(entryOf.Public, vName);
      return f.exitFunction(request(node, columns, situations));
   }

   /**
    * SITUATION request builder. Unlike the BASELINE builder, node may be null as long as
    * situations is given; it is always executed.
    */
   private final static Object request (String node,
                                     Sequence columns,
                                     Sequence situations)
   {
      final String vName = "request(String,Sequence,Sequence)";
      candle.kjr.trace.Function f = unit.entry(entryOf.Private, vName);

      if (columns == null)
	 throw new NullPointerException ("columns can't be null ");
      if (columns.size() == 0)
	 throw new IllegalArgumentException ("columns can't be empty ");
      // At least one of node or situations is required, because exactly one of them becomes the
      // request's selector below.
      if (node == null && situations == null)
	 throw new NullPointerException ("both node and situations can't be null ");

      Object result = null;
      try {
         // Create the request.
         PBasedRequest request = RequestFactory.makeRequest ("ANALYTICS", 
								0, 
								"SITUATION", 
								"");

	 // columns
	 request.putConstraint ("-16003", columns);

	 // add in the node
	 if (node != null)
	    request.putConstraint ("NODE", node);
	 else // no node, add in the situations
	    request.putConstraint ("SITUATIONS", situations);


	 request.execute();
	 result = request.getResult();
      }
      catch (RequestNotSupportedException e)
      {
         if (f.isTracing(classOf.Error))
            f.print("Error creating ANALYTICS request:"+e);
         if (f.isTracing(classOf.Detail))
            f.print(e, true);
         result = null;
      }
      catch (OperationException e)
      {
         if (f.isTracing(classOf.Error))
            f.print("Error executing ANALYTICS request:"+e);
         if (f.isTracing(classOf.Detail))
            f.print(e, true);
         result = null;
      }
      return f.exitFunction (result);
   }

   
   /**
    * <p>
    * Builds and executes a "-17046" analytics request for one node and its
    * situations over all time periods, between the given dates.
    * </p>
    *
    * @param node the node name.
    * @param columns the columns to show in the result; must not be empty.
    * @param situations the situations.
    * @param begin start date, or null for the current time.
    * @param end end date, or null for the current time.
    * @return the request result, or null if the request failed.
    * 
    **/
   public final static Object makeRequest (String node,
                                     Sequence columns,
                                     Sequence situations,
				     Date begin,
				     Date end)
   {
      final String vName = "makeRequest(String,Sequence,Sequence,Date,Date)";
      candle.kjr.trace.Function f = unit.entry(entryOf.Public, vName);
      // get all situations, return columns requested, between dates
      return f.exitFunction(request(node, columns, situations, null, true, begin, end));
   }

   
   /**
    * <p>
    * Builds and executes a "-17046" analytics request for one node and its
    * situations over the given time periods, between the given dates.
    * </p>
    *
    * @param node the node name.
    * @param columns the columns to show in the result; must not be empty.
    * @param situations the situations.
    * @param timePeriods the time periods, or null.
    * @param begin start date, or null for the current time.
    * @param end end date, or null for the current time.
    * @return the request result, or null if the request failed.
    * 
    **/
   public final static Object makeRequest (String node,
                                     Sequence columns,
                                     Sequence situations,
				     Sequence timePeriods,
				     Date begin,
				     Date end)
   {
      final String vName = "makeRequest(String,Sequence,Sequence,Sequence,Date,Date)";
      candle.kjr.trace.Function f = unit.entry(entryOf.Public, vName);
      // get situations for specified periods, return columns requested, between dates
      return f.exitFunction(request(node, columns, situations, timePeriods, false, begin, end));
   }

   /**
    * "-17046" request builder. Node, situations and non-empty columns are all required;
    * ignoreTimePeriods true makes timePeriods irrelevant.
    */
   private final static Object request (String node,
                                     Sequence columns,
                                     Sequence situations,
				     Sequence timePeriods,
				     boolean ignoreTimePeriods,
				     Date begin,
				     Date end)
   {
      final String vName = "request(String,Sequence,Sequence, Sequence, Date, Date)";
      candle.kjr.trace.Function f = unit.entry(entryOf.Private, vName);

      if (columns == null)
	 throw new NullPointerException ("columns can't be null ");
      if (columns.size() == 0)
	 throw new IllegalArgumentException ("columns can't be empty ");
      if (node == null)
	 throw new NullPointerException ("node can't be null ");
      if (situations == null)
	 throw new NullPointerException ("situations can't be null ");

      Object result = null;
      try {
         // Create the request.
         PBasedRequest request = RequestFactory.makeRequest ("ANALYTICS", 
								0, 
								"-17046", 
								"");

	 // columns
	 request.putConstraint ("-16003", columns);

	 // add in the node
	 request.putConstraint ("NODE", node);

	 // add in the situations
	 request.putConstraint ("SITUATIONS", situations);

	 // With both dates given they are sent unchanged; otherwise any missing end is replaced by the
	 // same current time, so for example a null end with a begin of yesterday spans yesterday to
	 // now.
	 if (begin != null && end != null) {
	    request.putConstraint ("-17046a", FW_Utility.ctTimeStampFromDate(begin, false));
	    request.putConstraint ("-17046b", FW_Utility.ctTimeStampFromDate(end, false));
	 }
	 else {
	    // a missing date defaults to the current time
	    if (begin == null && end == null)
	       request.putConstraint ("-17600b", Boolean.TRUE);
	    // One Date is shared so that, when both dates are missing, begin and end are the identical
	    // instant.
	    Date now = new Date();
	    request.putConstraint ("-17046a", FW_Utility.ctTimeStampFromDate(begin == null ? now : begin, false));
	    request.putConstraint ("-17046b", FW_Utility.ctTimeStampFromDate(end == null ? now : end, false));
	 }

	 // The "-17600a" flag and a timePeriods constraint are never both sent; the flag wins when
	 // ignoreTimePeriods is true.
	 if (ignoreTimePeriods)
	    request.putConstraint ("-17600a", Boolean.TRUE);
	 else if (timePeriods != null)
	    request.putConstraint ("-17600", timePeriods);

	 request.execute();
	 result = request.getResult();
      }
      catch (RequestNotSupportedException e)
      {
         if (f.isTracing(classOf.Error))
            f.print("Error creating ANALYTICS request:"+e);
         if (f.isTracing(classOf.Detail))
            f.print(e, true);
         result = null;
      }
      catch (OperationException e)
      {
         if (f.isTracing(classOf.Error))
            f.print("Error executing ANALYTICS request:"+e);
         if (f.isTracing(classOf.Detail))
            f.print(e, true);
         result = null;
      }
      return f.exitFunction (result);
   }

   /**
    * Private so that the only instance is the one get() creates to own the inner function objects.
    */
   private Analytics()
   {
   }

   public final static Integer getMaxModelingSize()
   {
     return MAX_MODELING_SIZE;
   }

   /**
    * Returns the cached Function for one of the AVG..RANGE constants, creating it on first use;
    * any other index throws IllegalArgumentException. The lazy initialisation is not synchronised.
    */
   public static Function get(int type)
   {
     Function function = null;
     // The inner function classes are non-static, so an enclosing Analytics instance must exist
     // before any of them can be created.
     if (singleton == null)
       singleton = new Analytics();
     switch (type)
     {
     case AVG:
       if (avgFunction == null)
         avgFunction = singleton.new AVG();
       function = avgFunction;
       break;
     case MIN:
       if (minFunction == null)
         minFunction = singleton.new MIN();
       function = minFunction;
       break;
     case MAX:
       if (maxFunction == null)
         maxFunction = singleton.new MAX();
       function = maxFunction;
       break;
     case PERCENTILE:
       if (percentileFunction == null)
         percentileFunction = singleton.new PERCENTILE();
       function = percentileFunction;
       break;
     case MODE:
       if (modeFunction == null)
         modeFunction = singleton.new MODE();
       function = modeFunction;
       break;
     case RANGE:
       if (rangeFunction == null)
         rangeFunction = singleton.new RANGE();
       function = rangeFunction;
       break;
     default:
       throw new IllegalArgumentException(
         "illegal function index:" + type);
     }
     return function;
   }

   public interface Function
   {
     String getName();
     String getServerName();
     Argument getArgument();
   }

   /**
    * Base for the analytic functions: name and serverName must be non-null, while the argument may
    * be null for functions that take none.
    */
   abstract class AbstractFunction implements Function
   {
     private String name;
     private String serverName;
     private Argument arg;


     public AbstractFunction(String name, String serverName, Argument arg)
     {
       if (name == null)
         throw new NullPointerException("name can't be null");
       if (serverName == null)
         throw new NullPointerException("serverName can't be null");
       this.name = name;
       this.serverName = serverName;
       this.arg = arg;
     }

     public String getName()
     {
       return name;
     }
     public String getServerName()
     {
       return serverName;
     }
     public Argument getArgument()
     {
       return arg;
     }
     public String toString()
     {
       return name;
     }
   }

   /**
    * Describes the single numeric argument of a function: a default, a minimum and maximum,
    * optional operators and units. The display strings are built once in the constructor, so the
    * fields should not be changed afterwards.
    */
   public class Argument
   {
     String[] operators;
     String operatorString;
     String symbol;
     String toString;
     final String separator = "/";
     String units;

     int defaultValue = 0;
     int minValue = 0;
     int maxValue = 0;

     public Argument(int defaultValue,
                      int minValue,
                      int maxValue,
                      String[] operators,
                      String units)
     {
        // With no separate symbol the units string doubles as the symbol.
        this(defaultValue, minValue, maxValue, operators, units, units);
     }

     public Argument(int defaultValue,
                      int minValue,
                      int maxValue,
                      String[] operators,
                      String units,
                      String symbol)
     {
       this.operators = operators;
       this.units = units;
       this.symbol = symbol;

       this.defaultValue = defaultValue;
       this.minValue = minValue;
       this.maxValue = maxValue;

       StringBuffer sb = new StringBuffer();
       // A null operators array is treated as empty, giving an empty operator string.
       int operatorCount = operators != null ? operators.length : 0;
       for (int i=0; i<operatorCount; i++) {
         if (sb.length() > 0) {
           sb.append(separator);
         }
         sb.append(operators[i]);
       }
       this.operatorString = sb.toString();

       // create the string representation of this argument
       sb.delete(0,sb.length());
       // For example operators {"+","-"}, default 0 and units "%" give "+/- 0 %". Null units are
       // appended as the text "null".
       sb.append(operatorString)
         .append(" ")
         .append(defaultValue)
         .append(" ")
         .append(units);

       this.toString = sb.toString();
     }

     public int getDefaultValue()
     {
       return defaultValue;
     }
     public int getMinValue()
     {
       return minValue;
     }
     public int getMaxValue()
     {
       return maxValue;
     }
     public String getUnits()
     {
       return units;
     }
     public String getSymbol()
     {
       return symbol;
     }
     public String getOperatorString()
     {
       return operatorString;
     }
     public String[] getOperators()
     {
       return operators;
     }
     public String toString()
     {
       return toString;
     }
   }

   /**
    * Average with an argument from -6 to 6, default 0, using either operator.
    */
   public class AVG extends AbstractFunction
   {
     private AVG() 
     {
       super(bundle.getString("KFWc2050"), 
		"-17603",
		new Argument(0, -6, 6, new String[] {"+", "-"}, bundle.getString("KFWc2009"),bundle.getString("KFWc2061")));
     }
   }

   /**
    * Minimum and maximum take a percentage offset from -100 to 100, default 0.
    */
   public class MIN extends AbstractFunction
   {
     private MIN() 
     {
       super(bundle.getString("KFWc2051"), 
		"-17601",
		new Argument(0, -100, 100, new String[] {"+", "-"}, bundle.getString("KFWc2010"),"%"));
     }
   }

   public class MAX extends AbstractFunction
   {
     private MAX()
     {
       super(bundle.getString("KFWc2052"), 
		"-17602",
		new Argument(0, -100, 100, new String[] {"+", "-"}, bundle.getString("KFWc2010"),"%"));
     }
   }

   /**
    * Percentile takes a value from 1 to 100, default 50, with no operators or units.
    */
   public class PERCENTILE extends AbstractFunction
   {
     private PERCENTILE()
     {
       super(bundle.getString("KFWc2054"), 
		"-17605",
		new Argument(50, 1, 100, null, null, null));
     }
   }

   /**
    * Mode and range take no argument, so getArgument() returns null for them.
    */
   public class MODE extends AbstractFunction
   {
     private MODE()
     {
       super(bundle.getString("KFWc2053"), 
		"-17604",
		null);
     }
   }
   public class RANGE extends AbstractFunction
   {
     private RANGE()
     {
       super(bundle.getString("KFWc2216"), 
		"-17608",
		null);
     }
   }

   private static AVG        avgFunction        = null;
   private static MIN        minFunction        = null;
   private static MAX        maxFunction        = null;
   private static PERCENTILE percentileFunction = null;
   private static MODE       modeFunction       = null;
   private static RANGE      rangeFunction      = null;

   /**
    * These indices are the values accepted by get(); they share names with the inner classes but
    * are separate int constants.
    */
   public final static int AVG        = 0;
   public final static int MIN        = 1;
   public final static int MAX        = 2;
   public final static int PERCENTILE = 3;
   public final static int MODE       = 4;
   public final static int RANGE      = 5;

   private static Analytics singleton = null;

   private static final String MAX_MODELING_SIZE_PROPERTY = "cnp.modeling.maxsize";
   /**
    * Default of 5000 samples, sent as the "-17609" constraint; it can be overridden at class load
    * by the cnp.modeling.maxsize system property.
    */
   private static Integer MAX_MODELING_SIZE = new Integer(5000);
   
   static {
      String value = System.getProperty(MAX_MODELING_SIZE_PROPERTY);
      if (value != null)
      {
         Integer temp = null;

         try {
            temp = Integer.valueOf(value);
         }
         catch (NumberFormatException e)
         {
            temp = null;
         }

         // A value that does not parse, or is negative, is ignored and the default stays; zero is
         // accepted.
         if (temp != null && temp.intValue() >= 0)
         {
            MAX_MODELING_SIZE = temp;
         }
      }
   }

}
