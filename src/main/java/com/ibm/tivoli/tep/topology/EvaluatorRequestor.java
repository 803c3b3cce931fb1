/*
 * Builds property-set request definitions, runs them synchronously as PBasedRequest objects made
 * by ObjectFactory, and turns the results into a provider list, a UI model and a view model for
 * topology views. getTopologyEvaluators lists the fetched evaluators and then adds a fixed
 * relational entry. For non-relational evaluators, getUiModelFromEvaluator fetches a UI model,
 * stores a view request definition in the context under "-2000", extends it through
 * updateRequestDef and restores the model; getViewModel then reads that model back.
 * handleNewRequest edits a clone of the stored definition. error_ is the only instance state and
 * reflects only the most recent executeRequest.
 */
package com.ibm.tivoli.tep.topology;

import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectFactory;
import candle.fw.model.OperationException;
import candle.fw.model.PBased;
import candle.fw.model.PBasedGraph;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PropertySet;
import candle.fw.pres.Adapter;
import candle.fw.pres.Context;
import candle.fw.pres.adapters.TopologyAdapter;
import candle.fw.pres.adapters.topo.ITopologyMultipleProviders;
import candle.fw.pres.adapters.topo.TopologyBasedProduct;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.resource.BundleManager;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.ibm.tivoli.tep.topology.table.TableViewGenerator;
import com.objectspace.jgl.Array;

import java.util.BitSet;
import java.util.Enumeration;
import java.util.List;

/**
 * This class provides a facade to request data from the model manager
 * for topology visualization.  It presents a single request interface
 * to the requestor.
 */
public class EvaluatorRequestor
{
	/**
	 * Evaluator ID representing the relational (table) view.
	 */
	public static final String RELATIONAL_TOPOLOGY = "RELATIONAL";
	
	private static final Unit unit = new Unit(EvaluatorRequestor.class, "1.21");
	
	// navigation node properties copied into the evaluator list request
	private static final String[] evaluatorRequestProperties = 
	{
		"-1020",
		"-1020A",
		"-1021",
		"-1021A",
		"-1032",
		"-1022"
	};

	/**
	 * Reset to null at the start of every executeRequest and set to the exception message when the
	 * request fails, so null also follows a request that returned nothing without raising either
	 * caught exception.
	 */
	private String error_ = null; 

	/**
	 * Sends one request whose "-2006" properties are the navigation node's values for the keys it
	 * actually has plus "-5003" = "CTM". Operation 0 means buildRequestDef adds no "-2031". The
	 * result must be an Array or null. The relational provider is appended last, so the list is
	 * never empty, even when the request fails.
	 */
	public ITopologyMultipleProviders.ProviderList getTopologyEvaluators(PBasedModel navNode,
											  TopologyBasedProduct product)
	{
		Object ret = null;
		Function function = unit.entry(entryOf.Public,
									   "getTopologyEvaluators(Context, PBasedModel, TopologyBasedProduct)");
		if (function.isTracing(classOf.Input))
		{
			function.print("navNode = "+navNode);
			function.print("product = "+product);
		}
		
		ITopologyMultipleProviders.ProviderList result = new ITopologyMultipleProviders.ProviderList();
		
		// Keys the navigation node lacks are left out entirely rather than stored as null.
		PropertySet models = new PropertySet();
		for (int i=0; i < evaluatorRequestProperties.length; ++i)
		{
			if (navNode.containsProperty(evaluatorRequestProperties[i]) == true)
			{
				models.putProperty(evaluatorRequestProperties[i], 
				 			  	   navNode.getProperty(evaluatorRequestProperties[i]));
			}
		}
			// we only support the CTM topology (Candle Topology Model).
		models.putProperty("-5003", "CTM");	 		
		
		// executeRequest returns null on failure, which skips the loop and leaves only the
		// relational entry.
		Object requestResult = executeRequest(buildRequestDef("TOPOLOGY", "",
												  			  "-1023", null,
												  			  models, 0));
		Array evaluators = (Array) requestResult;
		if (evaluators != null) 
		{
			if (evaluators.size() > 0)
			{
				for (int i = 0; i < evaluators.size(); ++i)
				{
					PBased evaluatorModel = (PBased) evaluators.at(i);
					if (function.isTracing(classOf.Detail))
					{
						function.print("Topology evaluator = "+evaluatorModel);
					}
					String evaluatorId = (String) evaluatorModel.getProperty("-1020");
					String evaluatorName = (String) evaluatorModel.getProperty("-1022");
					String evaluatorDescription = 
						(String) evaluatorModel.getProperty("-1023", "");
					// Evaluators lacking an id or a name are skipped without notice; a missing
					// description defaults to the empty string.
					if (evaluatorName != null && evaluatorId != null)
	            	{     
						ITopologyMultipleProviders.Provider provider = new ITopologyMultipleProviders.Provider(product, 
														 evaluatorId, 
	           							 				 NamedAttributeHelper.resolveText(evaluatorName),
	           							 				 NamedAttributeHelper.resolveText(evaluatorDescription));
	           			result.add(provider);
	           		}
				}
			}
		}
		result.add(new ITopologyMultipleProviders.Provider(product, 
								RELATIONAL_TOPOLOGY,
								BundleManager.getString("KFWtvC71"),
								BundleManager.getString("KFWtvC73")));
		
		function.exitFunction(result);
		return result;
	}
	
	/**
	 * Returns the message from this instance's most recent executeRequest, or null if that request
	 * raised neither caught exception.
	 */
	public String getLastError ()
	{
		return error_;
	}
	
	/**
	 * The relational id builds a table UI model and touches neither the request machinery nor the
	 * context. Any other id is fetched with object type "CTM" and operation 13, which
	 * buildRequestDef writes as "-2031" into a new "-2006" set. A null result falls back to
	 * createDefaultUiModel. The adapter must be a TopologyAdapter when it has a context, and
	 * evaluatorId must not be null.
	 */
	public PropertySet getUiModelFromEvaluator (Adapter adapter, String evaluatorId)
	{
		Object ret = null;
		Function function = unit.entry(entryOf.Public, "getUiModelFromEvaluator(String)");
		if (function.isTracing(classOf.Input))
		{
			function.print("adapter = "+adapter);
			function.print("evaluator = "+evaluatorId);
		}

		PropertySet uiModel = null;
		
		// if the requested evaluator is the relational view, then build a table UI model
		if (evaluatorId.equals(RELATIONAL_TOPOLOGY) == true)
		{
			TableViewGenerator generator = new TableViewGenerator(adapter);
			uiModel = generator.buildUiModel();
		}
		else
		{
			String evaluatorType = "TOPOLOGY";
			uiModel = 
				(PropertySet) executeRequest(buildRequestDef(evaluatorType,
															 evaluatorId, 
															 "CTM", 
															 null, 
															 null, 
															 13));
			if (uiModel == null)
			{
				uiModel = createDefaultUiModel();
			}
			
			if (adapter.getContext() != null)
			{     
				// Must come before updateRequestDef, which reads the UI model back through
				// MetaDataFactory.getUIModel and does nothing if none is stored.
				MetaDataFactory.putUIModel((TopologyAdapter) adapter, uiModel);
				PBased requestDefinition = 
					createViewModelRequestDef(adapter.getContext(), 
											  evaluatorType,
											  evaluatorId, 
											  uiModel,
											  "CTM");
				// Works only after createViewModelRequestDef has stored the definition under
				// "-2000". It edits the nested "-2006" set and "-1027" array of that stored
				// object, which is the same object passed to restoreModel below.
				updateRequestDef((TopologyAdapter) adapter);
				if (function.isTracing(classOf.Detail))
				{
					function.print("reqDef = "+requestDefinition);
				}
				adapter.getContext().restoreModel(requestDefinition, 
						   						  adapter.getWorkspace().getModelContext(),
						   						  0);
			}
		}
		
		function.exitFunction(uiModel);
		return uiModel;
	}
	
	/**
	 * Reads the evaluator id from adapter state "-5606", which must be set. The relational view is
	 * generated on demand; any other evaluator returns the graph already held by the context,
	 * which restoreModel loaded in getUiModelFromEvaluator.
	 */
	public PBasedGraph getViewModel (Adapter adapter)
	{
		Object ret = null;
		Function function = unit.entry(entryOf.Public, "requestGraph()");
		if (function.isTracing(classOf.Input))
		{
			function.print("adapter = "+adapter);
		}
		PBasedGraph viewModel = null;
		String evaluatorId = 
			(String) adapter.getState().getProperty("-5606");
		if (function.isTracing(classOf.Detail))
		{
			function.print("evaluatorId = "+evaluatorId);
			function.print("request = "+adapter.getContext().getModelRequest());
			function.print("model = "+adapter.getModel());
		}
		if (evaluatorId.equals(RELATIONAL_TOPOLOGY) == true)
		{
			TableViewGenerator generator = new TableViewGenerator(adapter);
			viewModel = generator.buildViewModel();
		}
		else
		{
			viewModel = (PBasedGraph) adapter.getContext().getModel();
		}
		
		function.exitFunction(viewModel);
		return viewModel;
	}
	
	/**
	 * Takes the UI model's "-1027" parameter array, or a new empty one, and appends "NODE" and
	 * "THRUNODE". It marks "-1055" as TRUE and builds the definition with operation 0. The result
	 * is stored under "-2000", where updateRequestDef and handleNewRequest later look for it.
	 */
	private PBased createViewModelRequestDef (Context context, 
									          String evaluatorType,
									          String requestObjectId, 
									          PBased uiModel,
									          String topologyType)
	{
		Object ret = null;
		Function function = unit.entry(entryOf.Public, "createViewModelRequestDef()");
		if (function.isTracing(classOf.Input))
		{
			function.print("context = "+context);
			function.print("evaluatorId = "+evaluatorType);
			function.print("requestObjectId = "+requestObjectId);
			function.print("uiModel = "+uiModel);
			function.print("topologyType = "+topologyType);
		}
		Array requestParameters = 
			(Array) uiModel.getProperty("-1027");
		if (requestParameters == null)
		{
			requestParameters = new Array();
		}
		requestParameters.add("NODE");
		requestParameters.add("THRUNODE");
		PropertySet requestProperties = new PropertySet();
		requestProperties.putProperty("-1055", Boolean.TRUE);
		MutablePBased requestDefinition = buildRequestDef(evaluatorType,
						 								  requestObjectId,
						 								  topologyType, 
						 								  requestParameters,
						 								  requestProperties, 
						 								  0);
		context.putProperty("-2000", requestDefinition);
		function.exitFunction(requestDefinition);
		return requestDefinition;
	}
	
	/**
	 * Execute the request synchronously
	 */
	protected Object executeRequest(MutablePBased reqDef)
	{
		// Clears error_ first so a failure from an earlier call is never reported for this one.
		Object ret = null;
		Function function = unit.entry(entryOf.Restricted, "executeRequest(Context,MutablePBased)");
		if (function.isTracing(classOf.Input))
		{
			function.print("requestDef = "+reqDef);
		}
		Object result = null;
		PBasedRequest request = null;
		error_ = null;
		
		try
		{
			// ObjectFactory builds the request from the class names that buildRequestDef writes
			// under "-1021" and "-1021A".
			request = (PBasedRequest) ObjectFactory.make(reqDef);
			request.execute();
			result = request.getResult();
		}
		catch (InvalidObjException e)
		{
			// Either caught exception leaves result null, so callers see null and must check
			// getLastError for the reason.
			error_ = e.getMessage();
		}
		catch (OperationException e)
		{
			error_ = e.getMessage();
		}
		finally
		{
			// Cleanup runs whenever a request was made, including when execute or getResult
			// throws.
			if (request != null)
			{
				request.cleanup();
			}
		}
		function.exitFunction(result);
		return result;
	}

	/**
	 * Every definition gets the same fixed class names, "-2030" = 0, the evaluator type and the
	 * object type, and the object id under both "-2003" and "-1020". Parameters are added only
	 * when non-null.
	 */
	protected MutablePBased buildRequestDef(String evaluatorType,
										 	String requestObjectId, 
										 	String requestObjectType,
										 	Array requestParameters,
										 	PropertySet requestProperties,
										 	int operationType)
	{
		Object ret = null;
		Function function = unit.entry(entryOf.Restricted, "buildRequestDef(String,Array,PropertySet,int)");
		if (function.isTracing(classOf.Input))
		{
			function.print("evaluatorId = "+evaluatorType);
			function.print("requestObjectId = "+requestObjectId);
			function.print("requestObjectType = "+requestObjectType);
			function.print("reqParms = "+requestParameters);
			function.print("constraints = "+requestProperties);
			function.print("subOperation = "+operationType);
		}
		PropertySet requestDefinition = new PropertySet();

		requestDefinition.putProperty("-1021", "candle.fw.model.PBasedRequest");
		requestDefinition.putProperty("-1021A", "kfw.PBasedRequest");
		requestDefinition.putProperty("-2030", 0);
		requestDefinition.putProperty("-2001", evaluatorType);    
		requestDefinition.putProperty("-2002", requestObjectType);    
		requestDefinition.putProperty("-2003", requestObjectId);    
		requestDefinition.putProperty("-1020", requestObjectId);
		
		if (requestParameters != null)
		{
			requestDefinition.putProperty("-1027", requestParameters);    	   		
		}
		
		// A nonzero operation is written into the caller's own property set when one is given, so
		// that set gains "-2031". For example, null and 13 yield "-2006" = {"-2031": 13}, while
		// models and 0 leave models unchanged under "-2006".
		if (operationType != 0)
		{
			if (requestProperties == null)
			{
				requestProperties = new PropertySet();
			}
			requestProperties.putProperty("-2031", operationType);
		}
			
		if (requestProperties != null)
		{
			requestDefinition.putProperty("-2006", requestProperties);
		}
		
		function.exitFunction(requestDefinition);
		return requestDefinition;    	
	}
	
	/**
	 * Fallback when the evaluator returns no UI model: view settings under "-22027" hold a
	 * one-entry button array under "-22028" and a seven-entry array under "-22029", with
	 * separators between the groups.
	 */
	private final PropertySet createDefaultUiModel ()
	{
		PropertySet uiModel = new PropertySet();
		PropertySet viewSettings = new PropertySet();
		Array graphViewButtons = new Array();
		graphViewButtons.add("switchToGraph");
		Array tableViewButtons = new Array();
		tableViewButtons.add("zoomSlider");
		tableViewButtons.add("fitToView");
		tableViewButtons.add("overview");
		tableViewButtons.add("separator");
		tableViewButtons.add("switchToTable");
		tableViewButtons.add("separator");
		tableViewButtons.add("quickFind");
		viewSettings.putProperty("-22028", graphViewButtons);
		viewSettings.putProperty("-22029", tableViewButtons);
		uiModel.putProperty("-22027", viewSettings);
		return uiModel;
	}
	
	/**
	 * Adds any new parameters (and their values if they are not unbound
	 * parameters) to the request definition.
	 */
	public void updateRequestDef (TopologyAdapter adapter)
	{
		// If no UI model is stored for the adapter, nothing changes. Otherwise the definition
		// under "-2000" must exist, and missing "-2006" or "-1027" entries are created and
		// attached to it, so later edits land in the stored definition.
		Function function = unit.entry(entryOf.Public, "updateRequestDef(TopologyAdapter)");
		if (function.isTracing(classOf.Input))
		{
			function.print("adapter = "+adapter);
		}
		
		PropertySet uiModel = MetaDataFactory.getUIModel(adapter);
		if (uiModel != null)
		{
			MutablePBased requestDefinition = 
				(MutablePBased) adapter.getContext().getProperty("-2000");
			PropertySet requestProperties = 
				(PropertySet) requestDefinition.getProperty("-2006");
			if (requestProperties == null)
			{
				requestProperties = new PropertySet();
				requestDefinition.putProperty("-2006", requestProperties); 
			}
			Array requestParameters = 
				(Array) requestDefinition.getProperty("-1027");
			if (requestParameters == null)
			{
				requestParameters = new Array();
				requestDefinition.putProperty("-1027", requestParameters);
			}
			// loop through the new properties and add them to the request
			PropertySet newProperties 
				= TopologyPropertiesHelper.getRequestProperties(adapter);
			// The enumeration is null-checked because newProperties may have no names to
			// enumerate.
			for (Enumeration e = newProperties.propertyNames();
				 e != null && e.hasMoreElements(); )
			{
				String name = (String) e.nextElement();
				Object value = newProperties.getProperty(name);
				if (value instanceof String)
				{
					// A value wrapped in dollar signs is stored without them and also added once
					// as a request parameter; for example "$X$" stores "X" and adds parameter "X"
					// if it is absent.
					if (((String)value).startsWith("$") && ((String)value).endsWith("$"))
					{
						value = ((String)value).substring(1, ((String)value).length()-1);
						if (requestParameters.contains(value) == false)
						{
							requestParameters.add(value);
						}
					}
				}
				requestProperties.putProperty(name, value);
				// Every property added here gets attribute 6 set, the same one handleNewRequest
				// sets on changed properties.
				requestProperties.getPropertyElement(name).setAttribute(6);
			}
			
			// Parameter names from the UI model are merged after the new properties, skipping any
			// already present, so no name is listed twice.
			Array paramNames = (Array) uiModel.getProperty("-1027");
			if (paramNames != null)
			{
				int paramCount = paramNames.size();
				for (int i = 0; i < paramCount; ++i)
				{
					String paramName = (String) paramNames.at(i);
					if (requestParameters.contains(paramName) == false)
					{
						requestParameters.add(paramName);
					}
				}
			}
		}
		function.exit();
	}
    
    /**
     * Requires "-2000" to hold a definition with a "-2006" set, which both buildRequestDef callers
     * here provide. Because only a clone is edited and restored, each call starts again from the
     * stored definition and not from an earlier call's changes.
     */
    public void handleNewRequest (TopologyAdapter adapter, 
								  PropertySet changeProperties,
								  List removedProperties,
								  boolean includeRelatives)
    {
		// The stored definition is cloned so that edits here do not alter the one kept under
		// "-2000".
		PropertySet requestDefinition = 
			clonePropertySet((PropertySet) adapter.getContext().getProperty("-2000"));
		adapter.getTopologyViewContext().putProperty("-22051", 
											  new Boolean(includeRelatives));
    	
    	PropertySet properties = 
			(PropertySet) requestDefinition.getProperty("-2006");
		// Removals run before changes, so a name that is both removed and changed ends up set to
		// the changed value.
		if (removedProperties != null)
		{
			for (int i=0; i < removedProperties.size(); ++i)
			{
				String name = (String) removedProperties.get(i);
				if (properties.containsProperty(name) == true)
				{
					properties.removeProperty(name);
				}
			}
		}
		if (changeProperties != null)
		{           
			for (Enumeration names = changeProperties.propertyNames(); names.hasMoreElements(); ) 
			{
				String name  = (String) names.nextElement();
				properties.putProperty(name, changeProperties.getProperty(name));    
				properties.getPropertyElement(name).setAttribute(6);
			}
		}
		adapter.getContext().restoreModel(requestDefinition, 
													adapter.getWorkspace().getModelContext(),
													0);
	}

	/**
	 * Copies every value and the attributes of each property; Array and PropertySet values are
	 * copied in turn, other values are shared.
	 */
	public static PropertySet clonePropertySet(PropertySet propertySet)
	{
		PropertySet clone = new PropertySet();
		// Nested PropertySets are cloned recursively, but an Array's elements are shared, so
		// copying goes only one level into arrays.
		for(Enumeration names = propertySet.propertyNames(); names.hasMoreElements(); )
		{
			String key = (String)names.nextElement();
			Object object = propertySet.getProperty(key);
			// The three type checks are mutually exclusive, so exactly one put runs for each key.
			if(!(object instanceof Array) && !(object instanceof PropertySet))
			{
				clone.putProperty(key, object);
			}
			
			if(object instanceof Array)
			{
				Array newArray = new Array();
				Array oldArray = (Array)object;
				for(int i=0; i<oldArray.size(); i++)
				{
					newArray.add(oldArray.at(i));
				}
				clone.putProperty(key, newArray);
			}
			
			if(object instanceof PropertySet)
			{
				clone.putProperty(key, clonePropertySet((PropertySet)object));
			}
			// Attribute bits are cloned, so setting attribute 6 on the copy in handleNewRequest
			// leaves the stored definition's attributes unchanged; a null BitSet sets no
			// attributes.
			BitSet attributes = propertySet.getPropertyElement(key).getAttributes();
			if(attributes != null)
			{
				clone.setPropertyAttributes(key, (BitSet)attributes.clone());
			}
		}
		
		return clone;
	}
}
