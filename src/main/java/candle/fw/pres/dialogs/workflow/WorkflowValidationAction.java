/*
 * Checks the active workflow document's model and reports the first fault it finds.
 * actionPerformed unwraps the undo manager's model to the WorkflowPolicyModel beneath it and runs
 * validate. It then records on the document whether it may close unvalidated, and either shows the
 * error or sets a success status. validate makes two passes over the model's objects. The first
 * refreshes predecessor specs, checks definitions and link conditions, and collects provided
 * groups; the second checks each required group against them.
 */
package candle.fw.pres.dialogs.workflow;

import candle.fw.FW_Globals;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;
import candle.kjr.util.FixMessageFormat;

import com.objectspace.jgl.Array;

import ilog.views.sdm.gui.IlvSDMDocumentController;
import ilog.views.sdm.gui.action.IlvSDMNotifiedAction;
import ilog.views.sdm.swing.IlvSDMUndoManager;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Validates the workflow of the active workflow document: it has an activity, each activity a
 * definition the monitoring server supports, each link a condition its source activity knows, and
 * each attribute group an activity needs comes from an activity of the workflow (the one it names,
 * if any). A valid workflow's document may close without further validation.
 */
public class WorkflowValidationAction extends IlvSDMNotifiedAction
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;
	static Unit unit = new Unit("WorkflowValidationAction", "candle.fw.pres.dialogs.workflow", "1.0");

	private final Bundle _bundle;

	public WorkflowValidationAction(IlvSDMDocumentController controller, Bundle bundle, Bundle imageBundle)
	{
		super(controller, "Validate");
		_bundle = bundle;
		putValue(SHORT_DESCRIPTION, bundle.getString("KFWwfb007_TEXT"));
	}

	public void actionPerformed(ActionEvent e)
	{
		Function f = unit.entry(entryOf.Public, "actionPerformed(ActionEvent)");
		WorkflowDocument document = (WorkflowDocument)getDocument();
		// The engine's model is the undo manager's wrapper; validation needs the filtered policy
		// model inside it.
		String error = validate((WorkflowPolicyModel)((IlvSDMUndoManager.UndoSDMModel)document.getEngine().getModel()).getFilteredModel());
		// Set on every run, so a later failed validation withdraws the permission an earlier
		// success gave.
		document.setOKToCloseUnvalidated(error == null);
		if (error != null)
			JOptionPane.showMessageDialog(null, error, _bundle.getString("KFWwfdt00o"), JOptionPane.ERROR_MESSAGE);
		else
			((WorkflowEditorDialog)getDocumentController().getApplication()).setStatus(_bundle.getString("KFWwfb007_S_TEXT") + ": " + _bundle.getString("KFWwfmsg00c"));
		f.exit();
	}

	/** What is wrong with the workflow, or null when it is valid. */
	public static String validate(WorkflowPolicyModel model)
	{
		List objects = Collections.list(model.getObjects());
		// Predecessor specs are rebuilt from the current links first, since the definitions
		// checked below are built from them.
		model.setPredSpecs(objects);
		Array provided = new Array();
		int activities = 0;
		for (Object o : objects)
			if (o instanceof ActivityNodeBase)
			{
				ActivityNodeBase a = (ActivityNodeBase)o;
				activities++;
				if (a.getDefFromProperties() == null)
					return WorkflowPolicyModel.bundle.getString("KFWwfdt00r") + ": " + a.getProperty("name");
				Array groups = a.getProvidedAttrGroups(null);
				for (int i = 0; groups != null && i < groups.size(); i++)
				{
					// Each provided group is stored twice, once with no activity and once with
					// this activity's ID. A requirement naming no activity can then match the
					// first pair, and one naming an activity only the second. For example,
					// activity A1 providing G adds (null, G) and (A1, G).
					provided.add(new RequiredGroup(null, (String)groups.at(i)));
					provided.add(new RequiredGroup(a.getID(), (String)groups.at(i)));
				}
			}
			else if (model.isLink(o) && ((ActivityNodeBase)model.getFrom(o)).translateConditionToDef((String)model.getObjectProperty(o, "condition")) == null)
				return WorkflowPolicyModel.bundle.getString("KFWwfdt00p") + ": " + model.getID(model.getFrom(o)) + " -> " + model.getID(model.getTo(o));
		// Only activity nodes are counted, so a model with no activity node is reported as empty.
		if (activities == 0)
			return WorkflowPolicyModel.msgBundle.getString("WF_MSG_VALIDATE_EMPTY_WF_TEXT");
		for (Object o : objects)
		{
			Array needed = o instanceof ActivityNodeBase ? ((ActivityNodeBase)o).getRequiredAttrGroups() : null;
			for (int i = 0; needed != null && i < needed.size(); i++)
			{
				RequiredGroup g = (RequiredGroup)needed.at(i);
				// A null group or "*" asks for no particular group and always passes. The first
				// unmet requirement ends validation, naming the activity and the requirement.
				if (g.group() != null && !g.group().equals("*") && !provided.contains(new RequiredGroup(g.activity(), g.group())))
					return FixMessageFormat.format(WorkflowPolicyModel.msgBundle.getString("WORKFLOW_EMITTER_REQUIRES"),
						new String[] {String.valueOf(((ActivityNodeBase)o).getProperty("name"))}) + " (" + g + ")";
			}
		}
		return null;
	}
}
