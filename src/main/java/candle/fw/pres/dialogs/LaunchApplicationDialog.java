package candle.fw.pres.dialogs;

import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.UserManager;
import candle.fw.pres.Adapter;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.resources.KfwBundle;
import candle.fw.util.FailedOperationException;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;

import com.objectspace.jgl.Array;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * <P>
 * This is the dialog that is used to edit launch definitions. A launch
 * definition consists of a name, the target, arguments, and other fields.
 * </P>
 * 
 */
public class LaunchApplicationDialog extends DialogAdapter
{
   private static Unit unit;

   /**
    * Resource bundle for the KFW components that I need to get labels for.
    */
   private Bundle bundle = KfwBundle.getBundle();

   /**
    * Resource bundle for message texts.
    */
   private ResourceBundle msgBundle = ResourceBundle.getBundle(
														 "candle.fw.resources.KfwMessageBundle");

   /**
    * This is the handler for the panel.
    */
   private LaunchApplicationPanelHandler handler = null;

   /**
    * These are the data values for the panel.
    */
   private PBasedPanelDataPool panelDataPool;

   /**
    * The panel embedded in this dialog.
    */
   private CPanel panel;

   /**
    * The root component of the panel.
    */
   private JPanel panelRoot;

   /**
    * This is the button used to test the current values on the panel. This
    * button is added to the ButtonPanel when the panel is constructed.
    */
   private JButton buttonEvaluate;

   /**
    * These are the column numbers in the launch definition table.
    */
   private static int indexLAUNCHID= 0;
   private static int indexUSERID= 1;
   private static int indexCREATEDBYID= 2;
   private static int indexTYPEID= 3;
   private static int indexTYPEVALUE= 4;
   private static int indexAFFINITIES= 5;
   private static int indexNODEID= 6;
   private static int indexNAME= 7;
   private static int indexTARGET= 8;
   private static int indexARGUMENTS= 9;
   private static int indexSTARTIN= 10;
   private static int indexEDITBEFOREEXECUTE= 11;
   private static int indexAPPLIESTO= 12;

   /**
    * The scope in which this dialog is being created.
    */
   private int typeId= 0;
   private String typeValue= "";
   private Object affinities= "";
   private String nodeId= "";
   private Object contextId= null;

   /**
    * A reference to the dialog ADAPTER.
    */
   private Adapter adapter= null;

   /**
    * Constant definitions
    */
   public static final int TYPE_QUERY= 0;
   public static final int TYPE_NODE= 1;


   static
   {
	  unit = new Unit("LaunchApplicationDialog", "candle.fw.pres.dialogs", 
	                  "1.17.1.2");
   }


   public LaunchApplicationDialog (Container c, String title,
									  Hashtable hash)
   {
	  super(c, true, 0, false);
	  Function f = null;


	  f = unit.entry(entryOf.Public,
					 "LaunchApplicationDialog(Container,String,Hashtable)");

	  // Get the Adapter to pass through to the created panel.
	  adapter= (Adapter)hash.get("-4301");

	  // Set the standard dialog buttons (OK, Cancel, Apply, Help) and add the
	  // Evaluate button.
	  EditButtonPanel buttonPanel= getButtonPanel();
	  buttonEvaluate= new JButton(bundle.getString("KFWcl007"));
	  buttonEvaluate.setEnabled(false);
	  buttonEvaluate.setMnemonic(bundle.getMnemonic("KFWcl007m"));
	  // The button layout list mixes Integer codes and the Evaluate button; the position of
	  // buttonEvaluate in the list sets where it appears. Codes 1 and 4 match those used by
	  // enableOK and enableApply.
	  Array a= new com.objectspace.jgl.Array();
	  a.add(new Integer(1));
	  a.add(new Integer(2));
	  a.add(new Integer(4));
	  a.add(buttonEvaluate);
	  a.add(new Integer(8));
	  buttonPanel.setButtonPanel(a);
	  // Apply starts disabled, and Evaluate is disabled above, until the panel reports a change.
	  buttonPanel.setEnabled(4, false);

	  // Embed the panel into the dialog.
	  setTitle(title);
	  setResizable(true);
	  panel= bundle.getPanel("panels/LaunchApplicationPanel.ser", false);
	  if (panel != null)
	  {
		 getClientPane().add(panel, "Center");
		 getWindow().pack();

		 // Center the dialog on the screen.
		 Dimension screenSize= dialog.getToolkit().getScreenSize();
		 dialog.setLocation((screenSize.width - getWindow().getSize().width)/2,
							(screenSize.height - getWindow().getSize().height)/2);

		 // Get the handler for the panel and get the panel's root.
		 handler= (LaunchApplicationPanelHandler)panel.getClassHandler();
		 panelRoot= (JPanel)panel.getComponent("Root");

		 // Register the component listeners.
		 registerComponentListeners();

		 // Pull out of the hashtable passed from the invoker the current scope.
		 typeId= ((Integer)hash.get("LAUNCH_TYPEID")).intValue();
		 typeValue= (String)hash.get("LAUNCH_TYPEVALUE");
		 affinities= hash.get("LAUNCH_AFFINITIES");
		 nodeId= (String)hash.get("LAUNCH_NODEID");
		 contextId= hash.get("SUBSTITUTABLE_CONTEXT_ID");
		 // Scope fields are read only when the panel loaded; without it a FailedOperationException
		 // is thrown.
		 if (f.isTracing(classOf.Detail))
		 {
			f.print("Launch typeId=" + typeId);
			f.print("Launch typeValue=" + typeValue);
			f.print("Launch affinities=" + affinities);
			f.print("Launch nodeId=" + nodeId);
		 }

		 // Load the definition list and initialize the dialog controls.
		 boolean valueSelected= false;
		 // The handler must have its dialog before the list is loaded, since selecting the first
		 // definition can call back into this dialog.
		 if (handler != null)
		 {
			handler.setDialog(this);
			PBasedTable names= requestDefinitionNames();
			if (names != null)
			{
			   handler.setDefinitionList(filterDefinitionNames(names));
			}
			buttonEvaluate.addActionListener(handler);
			valueSelected= handler.selectFirstListDefinition();
		 }
		 // OK is enabled only when a first definition could be selected.
		 enableOK(valueSelected);
	  }
	  else
	  {
		 if (f.isTracing(classOf.Error))
		 {
			f.print("Error: Construction of LaunchApplicationDialog has failed");
		 }
		 throw new FailedOperationException();
	  }

	  // Return to the invoker of this method.
	  f.exit();

	  return;
   }


   public void editOK (EditEvent e)
   {
	  Function f= null;


	  f = unit.entry(entryOf.Public, "editOK(EditEvent)");

	  // Apply and leave the dialog only if the panel is valid.
	  if (handler.isValid())
	  {
		 // Apply runs before Cancel so values are saved before the dialog is ended and closed.
		 editApply(e);
		 if ((panelDataPool == null) || (!panelDataPool.isDirty()))
		 {
			editCancel(e);
		 }
	  }

	  f.exit();

	  return;
   }


   public void editApply (EditEvent e)
   {
	  Function f= null;


	  f= unit.entry(entryOf.Public, "editApply(EditEvent)");

	  // Unless the panel is in an error state, update the model.
	  if (handler.isValid())
	  {
		 // Busy mode brackets the save and list reload so the user sees activity during the
		 // requests.
		 UIFeedbackMgr.setForegroundBusy((java.awt.Component)getComponent(), true);
		 if (updateModelFromClient())
		 {
			// Reload the summary list and its corresponding selections.
			handler.updateDefinitionList();
			handler.syncControlsForList(true);
			handler.syncControlsForDefinition(true);
			handler.syncControlsForDialog(true);
		 }
		 UIFeedbackMgr.setForegroundBusy((java.awt.Component)getComponent(), false);
	  }

	  f.exit();

	  return;
   }


   public void editCancel (EditEvent e)
   {
	  Function f= null;


	  f= unit.entry(entryOf.Public, "editCancel(EditEvent)");

	  // End the dialog.
      end();
   
	  // Close the window
	  close();

	  f.exit();

	  return;
   }


   public void editHelp (EditEvent e)
   {
	  Function f= null;


	  f= unit.entry(entryOf.Public, "editHelp(EditEvent)");

	  // Open the help
	  HelpManager.loadTopic ("kfw.dialog.launch", null);

	  f.exit();

      return;
   }


   //------------------------------------------------------------------------
   //  Call to clean up resources
   //------------------------------------------------------------------------
   public void cleanup()
   {
	  // The parent is cleaned first, then the panel, before references are dropped; later calls to
	  // methods that use panel or handler throw NullPointerException.
	  super.cleanup();

	  if (panel != null)
	  {
		 panel.cleanup();
	  }
	  panel= null;

	  panelDataPool= null;
	  handler= null;
	  panelRoot= null;
	  buttonEvaluate= null;

	  return;
   }


   private PBasedTable requestDefinitionNames ()
   {
	  PBasedTable data= null;
	  PBasedRequest r= null;
	  PropertySet constraints= null;
	  Function f= null;


	  f= unit.entry(entryOf.Private, "requestDefinitionNames()");

	  // Set the mode to know we are processing data.
	  UIFeedbackMgr.setForegroundBusy((Component)getComponent(), true, true);

	  // Get the request and set the returned properties.
	  r= null;
	  constraints= new PropertySet();
	  try
	  {
		 // All visible creators are requested; the list is narrowed afterwards by
		 // filterDefinitionNames.
		 r= RequestFactory.makeRequest(
									   "REPORT", 0,
									   "REPORT", "zkfw.LAUNCH_DEF_NAMES");

		 // Set the properties on the constraints.
		 constraints.putProperty("CREATEDBYID", "*");	// Return all available
		 constraints.putProperty("USERID", getUserId());
		 constraints.putProperty("TYPEID", getTypeId());
		 r.addConstraints(constraints);

		 // Set the pull size to an effectively unlimited value.
		 r.setPullSize(new Integer(Integer.MAX_VALUE-1));

		 // get the data.
		 r.execute();
	  }
	  catch (Exception e)
	  {
		 // On failure busy mode is cleared here and again below; the result stays null when the
		 // request was never built.
		 UIFeedbackMgr.setForegroundBusy((Component)getComponent(), false, true);
		 if (f.isTracing(classOf.Error))
		 {
			f.print("EXCEPTION: Retrieving LAUNCH definition names");
			f.print("EXCEPTION: " + e.toString());
		 }
	  }

	  // Return the results as a table.
	  data= null;
	  Object x= null;
	  // A null is returned when no request exists or the result is not a table, so callers must
	  // accept null.
	  if (r != null)
	  {
		 x= r.getResult();
		 if ((x instanceof PBasedTable))
		 {
			data= (PBasedTable)x;
			if (f.isTracing(classOf.Detail))
			{
			   f.print("Returning launch definitions count="
					   + data.getRowCount());
			}
		 }
	  }

	  // Set the mode to we are done processing.
	  UIFeedbackMgr.setForegroundBusy((Component)getComponent(),
									  false, true);

	  return (PBasedTable)f.exitFunction(data);
   }


   public PBasedTable requestDefinition (String launchid, String name)
   {
	  PBasedTable data= null;
	  PBasedRequest r= null;
	  Function f= null;


	  f= unit.entry(entryOf.Private, 
					"requestDefinition(String,String)");

	  // Set the mode to know we are processing data.
	  UIFeedbackMgr.setForegroundBusy((Component)getComponent(), true, true);

	  // Get the request and set the returned properties.
	  r= null;
	  try
	  {
		 r= RequestFactory.makeRequest("REPORT", 0,
									   "REPORT", "zkfw.LAUNCH_DEF");
		 PropertySet p= new PropertySet();
		 p.putProperty("LAUNCHID", launchid);
		 p.putProperty("NAME", name);
		 r.addConstraints(p);
		 r.execute();
	  }
	  catch (Exception e)
	  {
		 UIFeedbackMgr.setForegroundBusy((Component)getComponent(), false, true);
		 if (f.isTracing(classOf.Error))
		 {
			f.print("EXCEPTION: Retrieving LAUNCH definition");
			f.print("EXCEPTION: " + e.toString());
			e.printStackTrace();
		 }
	  }

	  // Return the results as a table.
	  data= null;
	  Object x= null;
	  if (r != null)
	  {
		 x= r.getResult();
		 if (x instanceof PBasedTable)
		 {
			data= (PBasedTable)x;
			if (f.isTracing(classOf.Detail))
			{
			   f.print("Returning definition=" + data);
			}
		 }
	  }

	  // Set the mode to we are done processing.
	  UIFeedbackMgr.setForegroundBusy((Component)getComponent(), false, true);

	  return (PBasedTable)f.exitFunction(data);
   }


   public boolean updateClientFromModel (boolean override)
   {
	  PBasedTable data= null;
	  PBasedPanelDataPool oldData= null;
	  Function f= null;


	  f= unit.entry(entryOf.Public,
					"updateClientFromModel(boolean)");

	  // If the values are modified, request confirmation to save.
	  if ((panelDataPool != null) && (panelDataPool.isDirty()))
	  {
		 promptForSave();
	  }

	  // Keep the previous values when another definition is to be created.
	  oldData= new PBasedPanelDataPool();
	  if (override)
	  {
		 oldData= panelDataPool;
	  }

	  // Create a new data pool for the page.
	  panelDataPool= new PBasedPanelDataPool();

	  // Request the definition if one has been selected.
	  LaunchApplicationPanelHandler.LaunchDefinition ld= handler.getSelectedDefinition();
	  if (ld != null)
	  {
		 data= requestDefinition(ld.getLaunchID(), ld.getName());
	  }

	  if (data != null)
	  {
		 // Use the definition as retrieved.
		 if (f.isTracing(classOf.Detail))
		 {
			f.print("Already defined definition was selected");
		 }

		 // Fill in what data is available.
		 panelDataPool.setInitialValue("LAUNCHID", (String)data.getCell(0, indexLAUNCHID));
		 panelDataPool.setInitialValue("USERID", (String)data.getCell(0, indexUSERID));
		 panelDataPool.setInitialValue("CREATEDBYID", (String)data.getCell(0, indexCREATEDBYID));
		 // Scope fields come from this dialog, not the stored row, so a loaded definition is
		 // re-scoped to the invoking context when saved.
		 panelDataPool.setInitialValue("TYPEID", new Integer(getTypeId()));
		 panelDataPool.setInitialValue("TYPEVALUE", getTypeValue());
		 panelDataPool.setInitialValue("AFFINITIES", getAffinities());
		 panelDataPool.setInitialValue("NODEID", getNodeId());
		 panelDataPool.setDefaultValue("NAME",
									   (String)data.getCell(0, indexNAME));
		 // The default keeps the raw stored name while the initial value holds its resolved text;
		 // requestDefinitionSave compares these to decide which form to write back.
		 panelDataPool.setInitialValue("NAME", NamedAttributeHelper.resolveText(
												  (String)data.getCell(0, 
																	   indexNAME)));
		 panelDataPool.setInitialValue("TARGET", (String)data.getCell(0, indexTARGET));
		 panelDataPool.setInitialValue("ARGUMENTS", (String)data.getCell(0, indexARGUMENTS));
		 panelDataPool.setInitialValue("STARTIN", (String)data.getCell(0, indexSTARTIN));
		 panelDataPool.setInitialValue("EDITBEFOREEXECUTE", (Integer)data.getCell(0, indexEDITBEFOREEXECUTE));
		 panelDataPool.setInitialValue("APPLIESTO", (Integer)data.getCell(0, indexAPPLIESTO));
	  }
	  else
	  {
		 if (f.isTracing(classOf.Detail))
		 {
			f.print("No definition selected, must be create new or create another.");
		 }

		 // If create another, pull in the values from the previous page.
		 if (override)
		 {
			panelDataPool.setInitialValue("TARGET",
								  oldData.getCurrentValue("TARGET"));
			panelDataPool.setInitialValue("ARGUMENTS", 
								  oldData.getCurrentValue("ARGUMENTS"));
			panelDataPool.setInitialValue("STARTIN", 
								  oldData.getCurrentValue("STARTIN"));
			panelDataPool.setInitialValue("EDITBEFOREEXECUTE", 
								  oldData.getCurrentValue("EDITBEFOREEXECUTE"));
			panelDataPool.setInitialValue("APPLIESTO", 
								  oldData.getCurrentValue("APPLIESTO"));
		 }
		 else
		 {
			// Initialize all the values to zero-length or zero.
			panelDataPool.setDefaultValue("NAME", "");
			panelDataPool.setInitialValue("NAME", "");
			panelDataPool.setInitialValue("TARGET", "");
			panelDataPool.setInitialValue("ARGUMENTS", "");
			panelDataPool.setInitialValue("STARTIN", "");
			panelDataPool.setInitialValue("EDITBEFOREEXECUTE",  new Integer(0));
			panelDataPool.setInitialValue("APPLIESTO",  new Integer(0));
		 }

		 // Initialize the fields from which new values will be generated.
		 panelDataPool.setInitialValue("LAUNCHID", "");
		 panelDataPool.setInitialValue("USERID", getUserId());
		 panelDataPool.setInitialValue("CREATEDBYID", getCreatedById());
		 panelDataPool.setInitialValue("TYPEID", new Integer(getTypeId()));
		 panelDataPool.setInitialValue("TYPEVALUE", getTypeValue());
		 panelDataPool.setInitialValue("AFFINITIES", getAffinities());
		 panelDataPool.setInitialValue("NODEID", getNodeId());
	  }

	  if (f.isTracing(classOf.Detail))
	  {
		 f.print("Setting initial values...");
		 f.print("\tLAUNCHID=" + panelDataPool.getInitialValue("LAUNCHID"));
		 f.print("\tUSERID=" + panelDataPool.getInitialValue("USERID"));
		 f.print("\tCREATEDBYID=" + panelDataPool.getInitialValue("CREATEDBYID"));
		 f.print("\tTYPEID=" + panelDataPool.getInitialValue("TYPEID"));
		 f.print("\tTYPEVALUE=" + panelDataPool.getInitialValue("TYPEVALUE"));
		 f.print("\tAFFINITIES=" + panelDataPool.getInitialValue("AFFINITIES"));
		 f.print("\tNODEID=" + panelDataPool.getInitialValue("NODEID"));
		 f.print("\tNAME (default)=" + panelDataPool.getDefaultValue("NAME"));
		 f.print("\tNAME (initial)=" + panelDataPool.getInitialValue("NAME"));
		 f.print("\tTARGET=" + panelDataPool.getInitialValue("TARGET"));
		 f.print("\tARGUMENTS=" + panelDataPool.getInitialValue("ARGUMENTS"));
		 f.print("\tSTARTIN=" + panelDataPool.getInitialValue("STARTIN"));
		 f.print("\tEDITBEFOREEXECUTE=" + panelDataPool.getInitialValue("EDITBEFOREEXECUTE"));
		 f.print("\tAPPLIESTO=" + panelDataPool.getInitialValue("APPLIESTO"));
	  }

	  // Set the values into the dialog.
	  panel.setData(panelDataPool);

	  return (boolean)f.exitFunction(true);
   }


   public boolean updateModelFromClient ()
   {
	  Function f= null;
	  boolean valid= false;


	  f= unit.entry(entryOf.Public, "updateModelFromClient()");

	  // Get the data from the panel.
	  panel.getData();

	  // Process the data. Update the values from the dialog now.
	  valid= false;
	  // Nothing is saved when the pool is clean, and the method then returns false, so editApply
	  // does not reload the list.
	  if ((panelDataPool != null) && (panelDataPool.isDirty()))
	  {
		 // Save the definition.
		 valid= requestDefinitionSave(createDefinition());
	  }

	  // If the definition was saved, update the initial values.
	  if (valid)
	  {
		 // After a successful save the current values become the initial ones, clearing the dirty
		 // state.
		 panelDataPool.setInitialValuesFromCurrent();
	  }

	  return (boolean)f.exitFunction(valid);
   }


   private String generateLaunchID ()
   {
	  Object x= null;
	  String id= null;
	  Long y= null;
	  Function f= null;


	  f= unit.entry(entryOf.Public, "generateLaunchID()");

	  // Generate a new identifier from the current time.
	  x= new java.util.Date();
	  // The id is the current time in milliseconds as decimal text, for example 1000000000000. Two
	  // ids made within the same millisecond are equal.
	  y= new Long(((java.util.Date)x).getTime());
	  id= y.toString();
	  if (f.isTracing(classOf.Detail))
	  {
		 f.print("Launch id generated=" + id);
	  }

	  return (String)f.exitFunction(id);
   }


   private boolean requestDefinitionSave (boolean insert)
   {
	  PBasedRequest r= null;
	  PropertySet database= null;
	  boolean valid= false;
	  Function f= null;


	  f= unit.entry(entryOf.Public, "requestDefinitionSave(boolean)");

	  // Get the request of the appropriate type.
	  try
	  {
		 r= null;
		 if (insert)
		 {
			// Insert the new launch definition.
			r= RequestFactory.makeRequest("REPORT", 1, "REPORT",
										  "zkfw.LAUNCH_DEF_CREATE");
		 }
		 else
		 {
			// Update the existing launch definition.
			r= RequestFactory.makeRequest("REPORT", 1, 
										  "REPORT", "zkfw.LAUNCH_DEF_UPDATE");
		 }

		 // Prepare the properties on this request.
		 database= new PropertySet();
		 database.putProperty("LAUNCHID", panelDataPool.getCurrentValue("LAUNCHID"));
		 database.putProperty("USERID", panelDataPool.getCurrentValue("USERID"));   
		 database.putProperty("CREATEDBYID", panelDataPool.getCurrentValue("CREATEDBYID"));    
		 database.putProperty("TYPEID", panelDataPool.getCurrentValue("TYPEID"));
		 database.putProperty("TYPEVALUE", panelDataPool.getCurrentValue("TYPEVALUE"));    
		 // APPLIESTO must hold an Integer or the cast fails and the save reports failure. Scopes 0
		 // and 2 are saved with empty affinities; every other scope keeps the current affinities.
		 int scopeId= ((Integer)panelDataPool.getCurrentValue("APPLIESTO")).intValue();
		 if ((scopeId == 0) || (scopeId == 2))
		 {
			database.putProperty("AFFINITIES", "");    
		 }
		 else
		 {
			database.putProperty("AFFINITIES", panelDataPool.getCurrentValue("AFFINITIES"));    
		 }
		 database.putProperty("NODEID", panelDataPool.getCurrentValue("NODEID"));   
		 String curName= (String)panelDataPool.getCurrentValue("NAME");
		 String initName= (String)panelDataPool.getInitialValue("NAME");
		 String defName= (String)panelDataPool.getDefaultValue("NAME");
		 if (f.isTracing(classOf.Detail))
		 {
			f.print("curName = '" + curName + "'");
			f.print("initName = '" + initName + "'");
			f.print("defName = '" + defName + "'");
		 }
		 // The stored default NAME is sent in place of the displayed text only while the user has
		 // left the resolved name unchanged and a non-empty default exists, so an unedited name
		 // keeps its original form. A null current NAME throws here and the save reports failure.
		 if ((curName.equals(initName)) &&
			 (defName != null) && (defName.length() > 0))
		 {
			database.putProperty("NAME", panelDataPool.getDefaultValue("NAME"));    
		 }
		 else
		 {
			database.putProperty("NAME", curName);    
		 }
		 database.putProperty("TARGET", panelDataPool.getCurrentValue("TARGET"));   
		 String arg= (String)panelDataPool.getCurrentValue("ARGUMENTS");
		 database.putProperty("ARGUMENTS", addQuotes(arg));    
		 database.putProperty("STARTIN", panelDataPool.getCurrentValue("STARTIN"));   
		 database.putProperty("EDITBEFOREEXECUTE", panelDataPool.getCurrentValue("EDITBEFOREEXECUTE"));    
		 database.putProperty("APPLIESTO", panelDataPool.getCurrentValue("APPLIESTO"));    

		 // Dump the values being added.
		 if (f.isTracing(classOf.Detail))
		 {
			f.print("Saving definition with values...");
			f.print("\tLAUNCHID=" + panelDataPool.getCurrentValue("LAUNCHID"));
			f.print("\tUSERID=" + panelDataPool.getCurrentValue("USERID"));
			f.print("\tCREATEDBYID=" + panelDataPool.getCurrentValue("CREATEDBYID"));
			f.print("\tTYPEID=" + panelDataPool.getCurrentValue("TYPEID"));
			f.print("\tTYPEVALUE=" + panelDataPool.getCurrentValue("TYPEVALUE"));
			f.print("\tAFFINITIES=" + panelDataPool.getCurrentValue("AFFINITIES"));
			f.print("\tNODEID=" + panelDataPool.getCurrentValue("NODEID"));
			if (panelDataPool.getCurrentValue("NAME").equals(panelDataPool.getInitialValue("NAME")))
			{
			   f.print("\tNAME (current)=" + panelDataPool.getCurrentValue("NAME"));
			}
			else
			{
			   f.print("\tNAME (default)=" + panelDataPool.getDefaultValue("NAME"));
			}
			f.print("\tTARGET=" + panelDataPool.getCurrentValue("TARGET"));
			f.print("\tARGUMENTS=" + panelDataPool.getCurrentValue("ARGUMENTS"));
			f.print("\tSTARTIN=" + panelDataPool.getCurrentValue("STARTIN"));
			f.print("\tEDITBEFOREEXECUTE=" + panelDataPool.getCurrentValue("EDITBEFOREEXECUTE"));
			f.print("\tAPPLIESTO=" + panelDataPool.getCurrentValue("APPLIESTO"));
		 }

		 // Add the constraints to the request and execute it.
		 r.addConstraints(database);
		 r.execute();

		 // Everything processed OK, set the valid flag.
		 valid= true;
	  }
	  catch (Exception e)
	  {
		 valid= false;
		 if (f.isTracing(classOf.Error))
		 {
			f.print("Exception from launch save: " + e);
			f.print("The request: " + r);
		 }
	  }

	  return (boolean)f.exitFunction(valid);
   }


   public boolean requestDefinitionDelete (String id)
   {
	  PBasedRequest r= null;
	  PropertySet database= null;
	  boolean valid= false;
	  Function f= null;


	  f= unit.entry(entryOf.Public, "requestDefinitionDelete(String)");

	  // delete an existing launch definition.
	  try
	  {
		 // The second argument differs from the save and read requests, using 2 for delete.
		 r= RequestFactory.makeRequest("REPORT", 2,
									   "REPORT", "zkfw.LAUNCH_DEF_DELETE");

		 // Prepare the properties on this request.
		 database= new PropertySet();
		 database.putProperty("LAUNCHID", id);
		 if (f.isTracing(classOf.Detail))
		 {
			f.print("Deleting definition with launchid=" + id);
		 }

		 // Add the constraints to the request and execute it.
		 r.addConstraints(database);
		 r.execute();

		 // Everything processed OK, set the valid flag.
		 valid= true;
	  }
	  catch (Exception e)
	  {
		 valid= false;

		 if (f.isTracing(classOf.Error))
		 {
			f.print("Exception from launch delete: " + e);
			f.print("The request: " + r);
		 }
	  }

	  return (boolean)f.exitFunction(valid);
   }


   public String getUserId ()
   {
	  return UserManager.getCurrentUser().getUserId();
   }


   public String getCreatedById ()
   {
	  // Users with admin mode see private, group and public definitions; others only private and
	  // group.
	  if (UserManager.getCurrentUser().isPermitted("KFW/WORKSPACE/*/ADMINMODE"))
	  {
		 // Gives access to private, group, and public.
		 return "*";
	  }
	  else
	  {
		 // Gives access to private and group.
		 return UserManager.getCurrentUser().getUserId();
	  }
   }


   public int getTypeId ()
   {
	  return this.typeId;
   }


   public String getTypeValue ()
   {
	  return this.typeValue;
   }


   public Object getAffinities ()
   {
	  return this.affinities;
   }


   public String getNodeId ()
   {
	  return this.nodeId;
   }


   public Object getContextId ()
   {
	  return this.contextId;
   }


   public void promptForSave ()
   {
	  boolean valid= false;
	  Function f= null;


	  f= unit.entry(entryOf.Public, "promptForSave()");

	  // Prompt the user to save the content of the current page.
	  // Only a yes response causes the values to be saved.
	  valid= false;
	  // The prompt is shown only when the panel is valid; an invalid panel is discarded without
	  // asking.
	  if (handler.isValid())
	  {
		 String warning= msgBundle.getString(
											 "LAUNCH_SAVE_TEXT");
		 String title= bundle.getString("KFWcl029");
		 int response= JOptionPane.showConfirmDialog(getWindow(), warning, title,
													 JOptionPane.YES_NO_OPTION);
		 if (response == JOptionPane.YES_OPTION)
		 {
			valid= requestDefinitionSave(createDefinition());
		 }
	  }

	  // If the definition was saved, update the definition list and the
	  // data pool.
	  if (valid)
	  {
		 handler.updateDefinitionList();
		 handler.updateDataPool();
	  }

	  f.exit();

	  return;
   }


   public boolean createDefinition ()
   {
	  Function f= null;
	  boolean isInserting= false;
	  String lid= null;


	  f= unit.entry(entryOf.Public, "createDefinition()");

	  // Give the definition a launch id, unless one already exists.
	  isInserting= false;
	  lid= (String)panelDataPool.getCurrentValue("LAUNCHID");
	  // A null or empty LAUNCHID marks a new definition: an id is generated and true is returned
	  // so the save inserts; otherwise the save updates.
	  if ((lid == null) || (lid.length() <= 0))
	  {
		 isInserting= true;
		 panelDataPool.setCurrentValue("LAUNCHID", generateLaunchID());
	  }

	  return (boolean)f.exitFunction(isInserting);
   }


   public void enableEvaluate (boolean b)
   {
	  this.buttonEvaluate.setEnabled(b);

	  return;
   }


   public void enableOK (boolean b)
   {
	  // Button code 1 is the one made available as OK in the layout built by the constructor.
	  this.buttonPanel.setEnabled(1, b);

	  return;
   }


   public void enableApply (boolean b)
   {
	  // Button code 4 is the Apply button disabled at construction.
	  this.buttonPanel.setEnabled(4, b);

	  return;
   }


   public PBasedTable filterDefinitionNames (PBasedTable data)
   {
	  int i= 0;
	  PBasedArray row= null;
	  Function f= null;


	  f= unit.entry(entryOf.Private, "filterDefinitionNames()");

	  // Filter the summary list associated with this panel.
	  if (f.isTracing(classOf.Detail))
	  {
		 f.print("Going to filter definition names, have row count=" + data.getRowCount());
	  }

	  PBasedTable newData= null;
	  // The table passed in is filtered in place and returned; no copy is made. A null table
	  // throws at the first getRowCount call.
	  newData= data;

	  if (getTypeId() == TYPE_QUERY)
	  {
		 // Remove any of the entries that are not for the current environment.
		 String scopeValue= null;
		 scopeValue= getTypeValue();
		 // Rows are walked from last to first so removing row i does not shift the rows still to
		 // be checked.
		 for (i= (newData.getRowCount()-1); i >= 0; i--)
		 {
			row= (PBasedArray)newData.getRow(i);
			// Column 2 of the names table holds the scope value; a null cell throws
			// NullPointerException.
			if (!((String)newData.getCell(i, 2)).equals(scopeValue))
			{
			   newData.remove(i, i, row);
			}
		 }
	  }
	  else if (getTypeId() == TYPE_NODE)
	  {
		 String scopeValue= getTypeValue();
		 Object affinities= getAffinities();
		 String nodeid= getNodeId();
		 Integer t= null;
		 String existingValue= null;
		 Object oa= null;
		 String onode= null;
		 Affinity a1= null;
		 Affinity a2= null;

		 // Remove any of the entries that are not for the current environment.
		 for (i= (newData.getRowCount()-1); i >= 0; i--)
		 {
			a1= a2= null;
			row= (PBasedArray)newData.getRow(i);
			t= (Integer)newData.getCell(i, 4);
			existingValue= (String)newData.getCell(i, 2);
			oa= newData.getCell(i, 3);
			onode= (String)newData.getCell(i, 5);

			// Affinity parse failures are swallowed, leaving a1 or a2 null, which skips the
			// affinity test for that row but still applies the scope value test.
			try
			{
			   if (affinities instanceof String)
			   {
				  a1= new Affinity((String)affinities);
			   }
			   if (affinities instanceof Array)
			   {
				  a1= new Affinity((Array)affinities);
			   }
			   if (oa instanceof String)
			   {
				  a2= new Affinity((String)oa);
			   }
			   if (oa instanceof Array)
			   {
				  a2= new Affinity((Array)oa);
			   }
			}
			catch (Exception ee)
			{}

			// Column 4 holds the definition's type. Type 1 rows are dropped when both affinities
			// are known and share no systems, or when their scope value differs; type 2 rows are
			// dropped when their node differs. Rows of any other type are kept.
			switch (t.intValue())
			{
			   case 1:
				  if (((a1 != null) && (a2 != null) &&
					   !a1.systems().intersectsWith(a2.systems())) ||
					  !getTypeValue().equals(existingValue))
				  {
					 newData.remove(i, i, row); 
				  }
				  break;
			   case 2:
				  if (!getNodeId().equals(onode))
				  {
					 newData.remove(i, i, row); 
				  }
			}
		 }
	  }

	  if (f.isTracing(classOf.Detail))
	  {
		 f.print("Filtered definition names, returning row count="
				 + newData.getRowCount());
	  }

	  return (PBasedTable)f.exitFunction(newData);
   }


   public Adapter getAdapter ()
   {
	  return adapter;
   }


   public JButton getEvaluateButton ()
   {
	  return this.buttonEvaluate;
   }


   /**
    * Doubles every single quote so the value survives inside a quoted string, for example it's
    * becomes it''s. Throws NullPointerException when in is null.
    */
   public String addQuotes (String in)
   {
	  String out= null;


	  out= in.replaceAll("\'", "\'\'").toString();

	  return out;
   }
}
