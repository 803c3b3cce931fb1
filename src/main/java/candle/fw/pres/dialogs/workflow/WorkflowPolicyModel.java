package candle.fw.pres.dialogs.workflow;

import candle.fw.FW_Globals;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.FixMessageFormat;

import com.objectspace.jgl.Array;

import ilog.views.sdm.IlvSDMEngine;
import ilog.views.sdm.gui.IlvSDMDocument;
import ilog.views.sdm.model.IlvDefaultSDMLink;
import ilog.views.sdm.model.IlvDefaultSDMModel;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The model of a policy's workflow, shown by a workflow document: its activity nodes and the links
 * between them, whose "condition" says when the next activity runs. Changes made on the user's
 * behalf go through the document's undo manager, those of one request joined into one undo step.
 * Recording the model turns it into the policy's activity definitions (each with its predecessor
 * spec) and its XML.
 */
public class WorkflowPolicyModel extends IlvDefaultSDMModel implements KfwIds
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("WorkflowPolicyModel", "candle.fw.pres.dialogs.workflow", "1.0");

	public static final Bundle bundle = KfwBundle.getBundle();
	public static final ResourceBundle msgBundle = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");

	/** Keys of a recorded policy: its activity definitions and the XML of its workflow. */
	public static final String ACTIVITIES = "16947", XML = "16948";

	/** Operations in progress: paste (objects added as they are) and drop (a new activity's parameters are asked first). */
	static final int PASTE = 1, DROP = 2;

	private final IlvSDMDocument _document;
	private final Array _policyList;
	/**
	 * Zero means neither PASTE nor DROP until setOperationInProgress is called.
	 */
	private int _operation;
	private PropertySet _recorded;

	/** The model of the document's workflow; policyList names the policies an activity may start or stop. */
	public WorkflowPolicyModel(IlvSDMDocument document, Array policyList)
	{
		_document = document;
		_policyList = policyList;
	}

	/** A new activity node of the class (its name without "ActivityNode"), from a server definition or else blank. */
	public static Object makeNewObjectForClass(String className, PropertySet def, PropertyElement rules) throws Exception
	{
		try
		{
			// The class must be "<className>ActivityNode" in this package with a (String,
			// PropertySet, PropertyElement) constructor; for example "Emitter" gives
			// EmitterActivityNode.
			return Class.forName(WorkflowPolicyModel.class.getPackage().getName() + "." + className + "ActivityNode")
				.getConstructor(String.class, PropertySet.class, PropertyElement.class).newInstance(className, def, rules);
		}
		catch (InvocationTargetException e)
		{
			// Unwraps the constructor's own exception for the caller; a cause that is not an
			// Exception stays wrapped.
			throw e.getCause() instanceof Exception ? (Exception)e.getCause() : e;
		}
	}

	public static String _getUnsupportedFeatureMsg(String version)
	{
		return FixMessageFormat.format(msgBundle.getString("WF_TOOLTIP_UNSUPPORTEDFEATURE_TEXT"), new String[] {version});
	}

	/** The node of a read tag: "Class.rules" names the class and its rules, a bare class the rules that make that class. */
	public Object createNode(String tag)
	{
		int dot = tag.indexOf('.');
		// Only a dot after the first character splits the tag: "Emitter.x" gives class "Emitter"
		// with rules "x", but ".x" is taken whole as the class name.
		String className = dot > 0 ? tag.substring(0, dot) : tag;
		PropertyElement rules = dot > 0 ? WorkflowEditorDialog.getRulesForActivity(tag.substring(dot + 1)) : null;
		// Runs only while no rules are found, and takes the first rule set whose class property
		// equals the class name; none leaves rules null.
		for (Enumeration e = WorkflowEditorDialog.getRulesEnumeration(); rules == null && e.hasMoreElements();)
		{
			PropertyElement pe = (PropertyElement)e.nextElement();
			if (pe.getValue() instanceof PropertySet && className.equals(((PropertySet)pe.getValue()).getProperty("16970")))
				rules = pe;
		}
		try
		{
			return makeNewObjectForClass(className, null, rules);
		}
		catch (Exception e)
		{
			// Rethrown unchecked because this override declares no checked exceptions.
			throw new IllegalArgumentException("No activity for tag " + tag, e);
		}
	}

	/** A link dropped without a condition first gets the one its source activity asks for; none, and it is not added. */
	public void addObject(Object object, Object parent, Object before)
	{
		// Only a dropped link without a condition is prompted for; pasted links and links with a
		// condition are added as they are.
		if (_operation == DROP && isLink(object) && getObjectProperty(object, "condition") == null)
		{
			String condition = null;
			try
			{
				if (getFrom(object) instanceof ActivityNodeBase && getTo(object) instanceof ActivityNodeBase)
					condition = ((ActivityNodeBase)getFrom(object)).promptForLinkType(null, isEditable());
			}
			catch (Exception e)
			{
				Function f = unit.entry(entryOf.Public, "addObject(Object,Object,Object)");
				f.print("EXCEPTION: no condition for the link: " + e);
				f.exit();
			}
			// A cancelled prompt, a failure, or a link not between two activities leaves the link
			// out of the model.
			if (condition == null)
				return;
			setObjectProperty(object, "condition", condition);
		}
		super.addObject(object, parent, before);
	}

	public boolean isEditable()
	{
		return _document.isEditable();
	}

	public int getOperationInProgress()
	{
		return _operation;
	}

	public void setOperationInProgress(int operation)
	{
		_operation = operation;
	}

	/** Sets the property so that it can be undone, as part of the undo step open until adjusting ends. */
	public void setUndoableObjectProperty(Object object, String property, Object value)
	{
		_document.getUndoManager().setAdjusting(true);
		// Set through the engine's model, the undo wrapper, not through this model, so the undo
		// manager records the change.
		_document.getEngine().getModel().setObjectProperty(object, property, value);
	}

	public void setUndoModelAdjusting(boolean adjusting)
	{
		_document.getUndoManager().setAdjusting(adjusting);
	}

	/**
	 * Closes the open undo step and records the engine's workflow: the activities' definitions, each
	 * with the links into it as predecessor spec, and the workflow's XML. False when an activity has
	 * no definition or the XML can't be written.
	 */
	public boolean recordModelChanges(IlvSDMEngine engine)
	{
		Function f = unit.entry(entryOf.Public, "recordModelChanges(IlvSDMEngine)");
		setUndoModelAdjusting(false);
		Array defs = new Array();
		try
		{
			// Snapshot, so the predecessor specs and the definitions are built from the same
			// objects.
			Vector objects = new Vector(Collections.list(engine.getAllObjects()));
			setPredSpecs(objects);
			for (Object o : objects)
				if (o instanceof ActivityNodeBase)
				{
					PropertySet def = ((ActivityNodeBase)o).getDefFromProperties();
					// The first activity without a definition aborts; any earlier recording is
					// left in place.
					if (def == null)
						return f.exitFunction(false);
					defs.add(def);
				}
			ByteArrayOutputStream xml = new ByteArrayOutputStream();
			engine.getXMLConnector().writeXML(engine.getModel(), xml);
			_recorded = new PropertySet();
			_recorded.putProperty(ACTIVITIES, defs);
			_recorded.putProperty(XML, xml.toString("UTF-8"));
			return f.exitFunction(true);
		}
		catch (Exception e)
		{
			if (f.isTracing(classOf.Error))
				f.print("EXCEPTION: the workflow can't be recorded: " + e);
			return f.exitFunction(false);
		}
	}

	/** Sets each activity's predecessor spec from the links into it, as the objects are drawn. */
	void setPredSpecs(List objects)
	{
		// Specs are reset on every activity first, so a removed link leaves nothing behind; the
		// second pass then adds one entry per link.
		for (Object o : objects)
			if (o instanceof ActivityNodeBase)
				((ActivityNodeBase)o).initPredSpecs();
		for (Object o : objects)
			if (isLink(o))
			{
				// Both ends of every link must be activity nodes, or these casts fail.
				ActivityNodeBase from = (ActivityNodeBase)getFrom(o);
				((ActivityNodeBase)getTo(o)).setPredSpec(from.getID() + " " + from.translateConditionToDef((String)getObjectProperty(o, "condition")));
			}
	}

	/** The workflow last recorded and not yet taken (ACTIVITIES and XML), or null. */
	public PropertySet takeRecordedChanges()
	{
		// Handed out once; a second call returns null until the next recording.
		PropertySet recorded = _recorded;
		_recorded = null;
		return recorded;
	}

	/** Builds the workflow from the activity definitions of a policy, linking each activity to those its predecessor spec names. */
	public void loadDefinition(Array defs) throws Exception
	{
		for (Enumeration e = defs.elements(); e.hasMoreElements();)
		{
			PropertySet def = (PropertySet)e.nextElement();
			PropertyElement rules = WorkflowEditorDialog.getRulesForActivity((String)def.getProperty("16956"));
			// Added through super, so no condition prompt is shown while loading.
			super.addObject(makeNewObjectForClass((String)((PropertySet)rules.getValue()).getProperty("16970"), def, rules), null, null);
		}
		// All nodes are added before any links, so a predecessor is found whatever order the
		// definitions come in. The snapshot is taken before links are added, so every object cast
		// here is an activity node.
		for (Object o : Collections.list(getObjects()))
		{
			StringTokenizer spec = new StringTokenizer(((ActivityNodeBase)o).getPredSpec());
			// A trailing odd token is ignored.
			while (spec.countTokens() >= 2)
			{
				String id = spec.nextToken(), code = spec.nextToken();
				// A link is made to every object with that ID.
				for (Object from : Collections.list(getObjects()))
					if (id.equals(getID(from)))
					{
						IlvDefaultSDMLink link = new IlvDefaultSDMLink("connector");
						link.setFrom((ActivityNodeBase)from);
						link.setTo((ActivityNodeBase)o);
						link.setProperty("condition", ((ActivityNodeBase)from).translateConditionFromDef(code));
						super.addObject(link, null, null);
					}
			}
		}
	}

	/** The attribute groups the activities of the workflow provide, each once. */
	public Array getAttrGroupsFromModel()
	{
		Array groups = new Array();
		for (Object o : Collections.list(getObjects()))
		{
			Array provided = o instanceof ActivityNodeBase ? ((ActivityNodeBase)o).getProvidedAttrGroups(null) : null;
			// Duplicates are dropped; groups keep the order they were first found in.
			for (int i = 0; provided != null && i < provided.size(); i++)
				if (!groups.contains(provided.at(i)))
					groups.add(provided.at(i));
		}
		return groups;
	}

	/** The activities of the workflow that provide data to later ones. */
	public Vector getProviderList()
	{
		Vector providers = new Vector();
		for (Object o : Collections.list(getObjects()))
			if (o instanceof ActivityNodeBase && ((ActivityNodeBase)o).getProvidedAttrGroups(null) != null)
				providers.add(new DataProvider((ActivityNodeBase)o));
		return providers;
	}

	/** The names of the policies an activity may start or stop. */
	public Array getPolicyList()
	{
		// The array passed to the constructor, returned as it is.
		return _policyList;
	}
}
