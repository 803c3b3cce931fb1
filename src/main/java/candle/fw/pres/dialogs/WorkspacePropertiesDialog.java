package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.ModelEvent;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertyElement;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.Adapter;
import candle.fw.pres.AdapterType;
import candle.fw.pres.AdapterTypeTable;
import candle.fw.pres.EditAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.ResString;
import candle.fw.pres.ResourceGroup;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.Workspace;
import candle.fw.pres.WorkspaceActions;
import candle.fw.pres.adapters.PanelAdapter;
import candle.fw.pres.adapters.TreeAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.PanelDataPool;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.ForwardIterator;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

/**
 *  This class implements the framework Workspace Properties dialog.<p>
 *  @see candle.fw.pres.Adapter
 */
public class WorkspacePropertiesDialog extends BasePropertiesDialog
{
   public static final String IBMCopyright = FW_Globals.IBMCopyright; 

   static Unit unit = null;
   static {
     unit = new Unit("WorkspacePropertiesDialog","candle.fw.pres.dialogs","1.19");
   }

   private Workspace ws;
   private Adapter adapter;
   private Component panel;
   private PBasedModel rootModel;
   private PBasedModel presModel;
   private PBasedModel linksModel;
   private PanelAdapter wsPanelAdapter;
   private CPanel wsPanel;
   private PanelDataPool panelDataPool;
   private WorkspacePropertiesCheckBoxListener checkBoxListener;


   public static WorkspacePropertiesDialog make(Workspace ws)
   {
		Function lv = unit.entry(entryOf.Public,"make(Workspace)");

      	WorkspacePropertiesDialog wpd = new WorkspacePropertiesDialog(ws,null);

      	return (WorkspacePropertiesDialog)lv.exitFunction(wpd);
      
   }

   public static WorkspacePropertiesDialog make(Workspace ws, Adapter adapter)
   {
   	Function lv = unit.entry(entryOf.Public,"make(Workspace,Adapter)");
      
      	WorkspacePropertiesDialog wpd = new WorkspacePropertiesDialog(ws,adapter);
      
      	return (WorkspacePropertiesDialog)lv.exitFunction(wpd);
   }


   /**
    *  Creates the Workspace Properties dialog.
    *  @param ws  The Workspace to which this dialog belongs.
    *  @param adapter  The adapter to select in the navigator, or null.
    */
   public WorkspacePropertiesDialog(Workspace ws,Adapter adapter)
   {
   	// The dialog is parented to the workspace's parent container, so ws must not be null.
   	super((Container)ws.getParentContainer().getComponent(),true,
	    31,true);

	Function lv = unit.entry(entryOf.Public, "WorkspacePropertiesDialog(Workspace,Adapter)");

  	this.ws=ws;
   	this.adapter=adapter;
   	// A missing name is replaced with an empty string so the title shows only the prefix.
   	String name = NamedAttributeHelper.getNAME(ws);

   	if (name==null) {
      	name="";
   	}

  	setTitle(ResString.getString("PROPERTIES_TITLE") + name);
   	setResizable(true);
   	setStatus(" ");

   	//we don't need popup menus...
   	((TreeAdapter)(this.getNavigatorAdapter())).setPopupEnabled(false);

  	//make the please wait panel look good...
   	setPleaseWaitPanel(ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle").getString("PROPERTIES_PANEL_LOADING"),
	                   1);


   	panel = contentPane;
   	// The busy state set here is cleared by the event-thread task started in init().
   	UIFeedbackMgr.setForegroundBusy(panel,true,true,false);

   	lv.exit();
   
   }

   public void init()
   {
   	Function lv = unit.entry(entryOf.Public,"init()");

   	Thread t = new Thread() {
      
      	public void run(){
		  unit.entry(entryOf.Public,"init.run()");
      
	  	  // The tree model is built off the event thread so the please-wait panel set up in the
	  	  // constructor can paint first. The tree is given it on the Swing thread.
	  	  Thread.currentThread().yield();

		  final PBasedModel treeModel = WorkspacePropertiesDialog.this.buildPropertiesTreeModel(WorkspacePropertiesDialog.this.ws);

	  	  final Adapter adapterRef = WorkspacePropertiesDialog.this.adapter;

	  	  // The model, selection and expansion touch Swing components and so run on the event
	  	  // thread (the tree laid out off it painted its rows over each other); the busy cursor is
	  	  // always cleared in finally, even when selection fails.
	  	  SwingUtilities.invokeLater(new Runnable() {
	
	  	  	public void run() {
		    	Function lv2 = unit.entry(entryOf.Public,"init.run2()");
		    	//once this is done, then the navigator will be showing
		    	WorkspacePropertiesDialog.this.setNavigatorModel(treeModel);
		    	TreeAdapter navigatorAdapter =(TreeAdapter)WorkspacePropertiesDialog.this.getNavigatorAdapter();
		    	if (lv2.isTracing(classOf.Detail)) {
		         	if (adapterRef==null) { lv2.print("AdapterRef is null"); }
		         	else {
		          	lv2.print("AdapterRef is Adapter " + adapterRef.adapterID);
		         	}
		         	if (navigatorAdapter==null) { 
		            	lv2.print("Navigator adapter is null"); 
		         	} else {
		           	 lv2.print("Navigator adapter is Adapter " + navigatorAdapter.adapterID);
		         	}
		      	}//fi debug
		      	try {
		          	// With no adapter given (or one the tree doesn't list, as the navigator), the whole
		          	// tree is expanded and the workspace root is selected, which shows the workspace panel.
		          	if (adapterRef!=null && ((PBasedTree)treeModel).containsNode(adapterRef)) {
		           		navigatorAdapter.selectObject(adapterRef,true); 
		          	}else{
		            	navigatorAdapter.expandAll();
		            	navigatorAdapter.selectObject((Object)WorkspacePropertiesDialog.this.rootModel,true); 
		          	}  

		      	}
		      	catch (Exception e) {
			 		if (lv2.isTracing(classOf.Error)) {
			    		lv2.print("Exception caught during background load of Properties Panel: "+e);
			 		}
		      	}
	          	finally{
		   			UIFeedbackMgr.setForegroundBusy(WorkspacePropertiesDialog.this.panel,false,true,false);
		       	}
		    	
		 	}//end method run2
	  	});
    
     } //end method run "1" 
 
   };

		t.start();
   		
   		lv.exit();
	}// end method init()

   /**
       *  This method is called internally to create the properties tree model.
       */
	private PBasedModel buildPropertiesTreeModel(Workspace ws)
 	{
 		Function lv = unit.entry(entryOf.Private,
	 	"buildPropertiesTreeModel(Workspace)");

 		PBasedTree treeMdl = new PBasedTree();

 		this.rootModel = ws.getModel();
      	treeMdl.add(rootModel);

   		boolean authorModeEnabled = CNPGlobalAppContext.isAuthorModeEnabled();

		// Without author mode the tree holds only the workspace root, with no Views branch.
		if (authorModeEnabled) {

        	ResourceGroup presRsg = new ResourceGroup("Views");
        	this.presModel = new PBasedModel(ResString.getString("Views"),
             							ResString.getString("Views"),
                                    	ResString.getString("Views"));
        	this.presModel.putProperty("-1031",
			                          (Object)presRsg);

		this.presModel.putProperty("-1033",Boolean.valueOf(false));
         	treeMdl.addEdge(this.rootModel,this.presModel,null);

    		
		Enumeration atypes=AdapterTypeTable.elements();
		if (atypes!=null) {

			while (atypes.hasMoreElements()) {
				AdapterType atypeAdapter=(AdapterType)atypes.nextElement();

	  			String adapterTypeName = atypeAdapter.getAdapterType();
	 			if (lv.isTracing(classOf.Detail)) {
	     			lv.print("Candidate AdapterTypeName from AdapterTypeTable: " + 
		       				adapterTypeName);
	  			}
	  			if (adapterTypeName!=null) {
				Enumeration adaptersPerType = ws.findAdapters(adapterTypeName);
				//we add the AdapterType GROUP node in the model only if
				//it is not empty.
				if ((adaptersPerType!=null) && (adaptersPerType instanceof ForwardIterator) && (( ForwardIterator)adaptersPerType).getContainer().size() > 0) {
				   ResourceGroup rsg=atypeAdapter.getFolderResourceGroup();
				   String rsourceName=rsg.getText();
				   if (lv.isTracing(classOf.Detail)) {
				       lv.print("Workspace-resident AdapterName: " + 
				       rsourceName);
				   }
				   PBasedModel apm = new PBasedModel(rsourceName, 
			             atypeAdapter.getClass().getName(), rsourceName );
		       	   apm.putProperty("-1021A",
		                      "kfw.AdapterTypeGroup" );
		       	   apm.putProperty("-1031",
			                       (Object)rsg);
		       	   apm.putProperty("-1033",Boolean.valueOf(false));
		       	   treeMdl.addEdge(this.presModel,apm, null);
   
		       	   while (adaptersPerType.hasMoreElements()) {
		          	   	PresentationAdapter pa=(PresentationAdapter)adaptersPerType.nextElement();
		          	   	treeMdl.addEdge(apm,pa, null);
		          	    // Each adapter node is flagged by whether it has properties, while the
		          	    // folder nodes above are always flagged false.
		          	    pa.putProperty("-1033",Boolean.valueOf(pa.hasProperties()));
		       	   }//end while
				}//if the apm contains at least one model...
	  			}//end if (adapterTypeName!=null)
	  		}//end while
		}
	
	
         

 	} 

 	return (PBasedModel)lv.exitFunction(treeMdl);
    }

    /**
     * Invoked when the Navigator has made a model selection.
     * @param ev event created internally to the FW when the user chooses a non-directory
     *           object in the navigator panel.
     */
    public void modelSelected(ModelEvent ev) 
	{
 	   Function lv = unit.entry(entryOf.Public,"modelSelected(ModelEvent)");
 	   boolean showWorkspacePanel = true;
 	  
       	UIFeedbackMgr.setForegroundBusy((Component)getComponent(),true);
       	PBasedModel mdl=(PBasedModel)ev.getModel();

       	if (mdl!=null) {

		    String t = (String)mdl.getProperty("-1021");
		    String nm = NamedAttributeHelper.getNAME(mdl);

	     	if (lv.isTracing(classOf.Detail)) {
	         	lv.print("SelectedModel Class Name: " + mdl.getClass().getName());
	         	lv.print("SelectedModel Type: " + t);
	         	lv.print("SelectedModel Name: " + nm);
	        }

	        // A null type or an AdapterType folder node leaves the right-hand panel unchanged.
	        if ((t!=null) && (!t.equals("candle.fw.pres.AdapterType"))) {
	 
	         	if (mdl instanceof PresentationAdapter) {
	          		if (lv.isTracing(classOf.Detail)) {
	              		lv.print("Selected model is instance of PresentationAdapter");
	          		}

	          		showWorkspacePanel=false; 
	          		PresentationAdapter pa=(PresentationAdapter)mdl;
	          		if (pa.hasProperties()) {
	             		EditAdapter pea=(EditAdapter)((Adapter) pa).getEditAdapter(appContext);
	             		EditAdapter cea=(EditAdapter)this.getEditAdapter(appContext);
	             		// The edit adapter is swapped only when the selected adapter supplies one
	             		// that differs from the current one; reselecting the same adapter does no
	             		// work.
	             		if ((pea!=null) && (pea!=cea)) {
		
		   				//if getModel() => null, fall back to the adapter's
		   				//context model, then to the adapter's own model
		  				PBasedModel afterModel = this.getModel();
		  				// The edit model falls back in order: the dialog's model, then the
		  				// adapter's context model, then the adapter's own model.
		  				if (afterModel==null){
		     				afterModel = ((Adapter)pa).getContext().getModel();
		     				if (afterModel==null) {
		        				afterModel=((Adapter)pa).getModel();
		     				}
		  				}
		  
		  				pea.setEditModel(afterModel);
		  				pea.setEditModelContext(this.ws.getModelContext());
		
		  				pea.activate();
		
		  				//replace the dialog's edit adapter...
		  				this.removeEditAdapter();
		  				this.setEditAdapter(pea);
		  				this.layout(true);

	             			}
	          		}
	     		} //end if pa is instance of....

	     		if (showWorkspacePanel) {
	          		if (lv.isTracing(classOf.Detail)) {
	              		lv.print("ShowWorkspacePanel is true");
	          		}
	          
	          			// The workspace panel is loaded once and reused on later selections. If it
	          			// fails to load, a help panel takes its place; wsPanel then stays null and
	          			// another load is tried on the next selection.
	          			if (this.wsPanel==null) {
	             		this.wsPanel = loadWorkspacePanel();
	             
	             		if (this.wsPanel!=null) {
					this.wsPanelAdapter = new PanelAdapter(this.wsPanel);
					this.wsPanelAdapter.setSplittable(false);
	             	    }else{
				 	if (lv.isTracing(classOf.Error)) {
		     	    	lv.print("Error: Construction of Workspace panel has failed");
			     		lv.print("Error: Failing over to displaying Help Panel");
					}
					this.wsPanelAdapter=createHelperPanel(ResString.getString("PROPSHELPER"),
					HelpManager.idToURL("kfw.dialog.properties"));


	         	       		}
	              		}
	            
		  if (lv.isTracing(classOf.Detail)) {
		     lv.print("wsPanelAdapter is Adapter " + this.wsPanelAdapter.adapterID);
		  }
	          	// The old slot-1 adapter is removed only when it differs, so reselecting the
	          	// workspace does not tear down the panel that is about to be shown again.
	          	if (this.getPresentationAdapter(1)!=this.wsPanelAdapter) {
		     this.removePresentationAdapter(this.getPresentationAdapter(1));
	          	}
		  this.setPresentationAdapter(this.wsPanelAdapter,1);
		  this.layout(true);
	     	} //end if (showWorkspacePanel)

	  	} //end if (!t.equals("AdapterType")) 


       	}//end if (mdl!=null)
	
       	UIFeedbackMgr.setForegroundBusy((Component)getComponent(),false); 

       	lv.exit();
    }

    /**
     * Invoked when the FW actually produces an instance of a model.
     * @param ev event created internally to the FW.
     */
    public void modelOpened(ModelEvent ev) 
    {
    }

    /**
     * Invoked when 'OK' has been pressed in an <b>Edit</b> dialog.
     * Typically, a listener would commit all edits made to a temporary model.
     * @param ev the edit event.
     */
    public void editOK(EditEvent ev) 
    {
    	Function lv = unit.entry(entryOf.Public,"editOK(EditEvent)");

	   	// OK applies first, which also runs the test step, before committing through the edit
	   	// adapter.
	   	editApply(ev);
	   	EditAdapter ea=(EditAdapter)this.getEditAdapter(this.getAppContext());
	   	boolean editOK=true;

    	if ((ea!=null) || (this.wsPanel!=null)) {
	   		UIFeedbackMgr.setForegroundBusy((Component)getComponent(),true); 
			try {
	     	   if (ea!=null) {
	        	   	ea.editOK(ev);
	     	   }
			}
			catch(Exception e){
				editOK=false;
				Toolkit.getDefaultToolkit().beep();
			}
			finally {
	   			UIFeedbackMgr.setForegroundBusy((Component)getComponent(),false); 
			}
    	} //end if (ea!=null) || this.wsPanel!=null)

    	// The dialog closes only when the edit adapter's editOK did not throw; after a failure it
    	// stays open with a beep.
    	if (editOK) {
   			//end and close the properties dialog
   			this.end();
   			this.close();
    	}

    	lv.exit();
    }

    /**
     * Invoked when 'CANCEL' has been pressed in an <b>Edit</b> dialog.
     * Typically, a listener would 'undo' changes made to a temporary model.
     * @param ev the edit event.
     */
    public void editCancel(EditEvent ev) 
    {
    	Function lv = unit.entry(entryOf.Public,"editCancel(EditEvent)");
   		EditAdapter ea=(EditAdapter)this.getEditAdapter(this.getAppContext());
   		if (ea!=null) {
        	ea.editCancel(ev);
   		}
   
   		this.end();
   		this.close();
   
   		lv.exit();
    }

    /**
     * Invoked when 'APPLY' has been pressed in an <b>Edit</b> dialog.
     * Typically, a listener would apply all edits made to a temporary model.
     * @param ev the edit event.
     */
    public void editApply(EditEvent ev) 
    {
    	Function lv = unit.entry(entryOf.Public,"editApply(EditEvent)");
    
    	this.editTest(ev);
    	EditAdapter ea=(EditAdapter)this.getEditAdapter(this.getAppContext());
    	
    	// Workspace properties are written only once the workspace panel has been loaded, meaning
    	// the user has visited it.
    	if ((ea!=null) || this.wsPanel!=null) {
	   		UIFeedbackMgr.setForegroundBusy((Component)getComponent(),true); 
			try {
	   			if (ea!=null) {
	        		ea.editApply(ev);
	   			}
	   			if (this.wsPanel!=null) {
	  				this.updateWorkspaceProperties();
	   			}
			}
			catch(Exception e){
				Toolkit.getDefaultToolkit().beep();
			}
			finally {
	   			UIFeedbackMgr.setForegroundBusy((Component)getComponent(),false); 
			}
    	} //end if (ea!=null)

    	lv.exit();
    }

    /**
     * Invoked when 'TEST' has been pressed in an <b>Edit</b> dialog.
     * Typically, a listener would test the edits made to a temporary model.
     * @param ev the edit event.
     */
    public void editTest(EditEvent ev) 
    {
    	Function lv = unit.entry(entryOf.Public,"editTest(EditEvent)");
   		EditAdapter ea=(EditAdapter)this.getEditAdapter(this.getAppContext());
    
   		if (ea!=null) {
        	// The in-test flag is always cleared in finally, and exceptions from the test are
        	// ignored.
        	ea.setInEditTest(true);
	   		UIFeedbackMgr.setForegroundBusy((Component)getComponent(),true);
			try {
        		ea.editTest(ev);
			}
			catch (Exception e) {
				;
			}
			finally {
	   			UIFeedbackMgr.setForegroundBusy((Component)getComponent(),false); 
        		ea.setInEditTest(false);
			}
    	} //end if (ea!=null)

    	lv.exit();
    }

    /**
     * Invoked when 'HELP' has been pressed in an <b>Edit</b> dialog.
     * Typically, a listener would do a context-sensitive help action.
     * @param ev the edit event.
     */
    public void editHelp(EditEvent ev) 
    {
    	Function lv = unit.entry(entryOf.Public, "editHelp(EditEvent)");
   		// The framework help topic is loaded first, and then the active edit adapter may add its
   		// own help.
   		HelpManager.loadTopic("kfw.dialog.properties",null);
   		EditAdapter ea=(EditAdapter)this.getEditAdapter(this.getAppContext());
   		if (ea!=null) {
        	ea.editHelp(ev);
   		}

   		lv.exit();
    }

    /**
     * Does nulling out of references.
     */
    public void cleanup()
    {
   	Function lv = unit.entry(entryOf.Public, "cleanup()");

   	// Nested panels are cleaned up before the fields are nulled, since the fields are needed to
   	// reach them.
   	super.cleanup();
   	if ( checkBoxListener != null ) checkBoxListener.cleanup();
   	if ( wsPanel != null ) wsPanel.cleanup();
   	if ( wsPanelAdapter != null ) wsPanelAdapter.cleanup();

   	ws = null;
   	adapter = null;
   	rootModel = null;
   	presModel = null;
   	linksModel = null;
   	wsPanelAdapter = null;
   	wsPanel  = null;
   	panelDataPool = null;
   	panel = null;
   	checkBoxListener = null;
   
   	lv.exit();
    }
	
    /**
     * Add tool button to workspace actions.
     */
    public static void addTool()
    {
   	Function lv = unit.entry(entryOf.Public, "addTool()");

   	ActionAdapter action = new ActionAdapter(null,
	                                        200,
	                                        new ResourceGroup("PROPERTIES"));
	action.setEnabled(true);
   	action.putValue("-19007", new Boolean(true));
   	action.putValue("-19006",new Boolean(true));
   	action.putValue("-19008", new Boolean(true));
	action.putValue("-11030",new Integer(KfwBundle.getBundle().getMnemonic("KFWs0002")));
   	action.putValue("-11040",KfwBundle.getBundle().getString("KFWx0007"));
	WorkspaceActions.addAction(action);

   	lv.exit();
    }

    private CPanel loadWorkspacePanel()
    {
  	   Function lv = unit.entry(entryOf.Public, "loadWorkspacePanel()");

  	   Bundle pbundle = KfwBundle.getBundle();
  	   CPanel panel = pbundle.getPanel("panels/workspacepanel.ser",false);

  	   if (panel==null) {
    		if (lv.isTracing(classOf.Error)) {
				lv.print("PANEL_WORKSPACE_LAYOUT panel load failed");
    		}
  	   } else {
    		
      		this.panelDataPool=new PBasedPanelDataPool();

      		this.panelDataPool.setInitialValue("-1022",NamedAttributeHelper.getNAME(this.ws));
      		this.panelDataPool.setInitialValue("-1023",NamedAttributeHelper.getDESCRIPTION(this.ws,""));
      		// The "-10101" and "-10107" defaults come from the navigator's current workspace
      		// definition; the home default from isHomeWorkspace(), the mark the workplace keeps.
      		this.panelDataPool.setInitialValue("-10101",this.ws.getNavigator().getCurrentWorkspaceDef().getProperty("-10101",new Boolean(false)));
      		this.panelDataPool.setInitialValue("-10106",new Boolean(this.ws.isHomeWorkspace()));
      		this.panelDataPool.setInitialValue("-10107",this.ws.getNavigator().getCurrentWorkspaceDef().getProperty("-10107",new Boolean(false)));
      		this.panelDataPool.setInitialValue("-1012",this.ws.getProperty("-1012",new Boolean(false)));
      		this.panelDataPool.setInitialValue("-2069a",this.ws.getProperty("-2069a",new Boolean(false)));

      		// For an "EVENT" workspace definition the home option is hidden, although its initial
      		// value is still loaded into the pool above.
      		if (this.ws.getNavigator().getCurrentWorkspaceDef().getProperty("-1021","").equals("EVENT")) {
         		panel.getComponent("WS_HOME_OPTION").setVisible(false);

         	}

      		Boolean roProperty = (Boolean)this.ws.getProperty("-1036");
      		// The checkbox shows the inverse of the stored "-1036" flag: a stored false appears
      		// checked, while a stored true or a missing value appears unchecked.
      		// updateWorkspaceProperties keeps this mapping, writing false when checked and
      		// removing the property when unchecked.
      		if ((roProperty!=null) && (roProperty==false)) { 
	 			this.panelDataPool.setInitialValue("-1036",new Boolean(true));
	 		}
      		else {
	 			this.panelDataPool.setInitialValue("-1036",new Boolean(false));

      		}

       		// The listener is created before setData so it is attached when the panel receives its
       		// values; it is kept for cleanup().
       		this.checkBoxListener = new WorkspacePropertiesCheckBoxListener(panel);
      		panel.setData(this.panelDataPool);

  	   }

  	   return (CPanel)lv.exitFunction(panel);
    }

    private void updateWorkspaceProperties()
    {
  	   Function lv = unit.entry(entryOf.Public,  "updateWorkspaceProperties()");

   		this.wsPanel.getData();
   		Boolean homePropertyValue = (Boolean)this.panelDataPool.getCurrentValue("-10106");
   		boolean homePropertyModified = this.panelDataPool.isModified("-10106");
   		// The home flag is read and its modified state captured, then reset to its initial value
   		// so it does not count toward isDirty(); only homePropertyModified brings it back into the
   		// test below. Without the reset, toggling home alone would also mark the pool dirty and
   		// change the argument passed to saveWorkspaceProperties.
   		this.panelDataPool.setCurrentValue("-10106",this.panelDataPool.getInitialValue("-10106"));
   
   		//home bit gets handled later...
   
   		if (this.panelDataPool.isDirty() || homePropertyModified) {
    	  
    	//
    	//update workspace and ws.navigator current workspace properties....
    	//
    	String s = ((String)this.panelDataPool.getCurrentValue("-1022")).trim();
    	// A blank name is never stored, so clearing the name field leaves the workspace name
    	// unchanged; the description, by contrast, is stored even when empty.
    	if (s.length() > 0){
       		this.ws.putProperty("-1022",s);
    	}
    	s = ((String)this.panelDataPool.getCurrentValue("-1023")).trim();
    	this.ws.putProperty("-1023",s);
    	Boolean b = (Boolean)this.panelDataPool.getCurrentValue("-10101");
    	if ((b!=null) && ((boolean)b)==true) {
       		((MutablePBased)this.ws.getNavigator().getCurrentWorkspaceDef()).putProperty("-10101",true);
       		this.ws.putProperty("-10101",true);
    	}
    	else {
       		((MutablePBased)this.ws.getNavigator().getCurrentWorkspaceDef()).removeProperty("-10101");
       		this.ws.removeProperty("-10101");
    	}
    	if ((homePropertyValue!=null) && ((boolean)homePropertyValue)==true) {
       		this.ws.putProperty("-10106",true);
    	}else{
       		this.ws.putProperty("-10106",false);
    	}
    	b = (Boolean)this.panelDataPool.getCurrentValue("-1036");
    	if ((b!=null) && ((boolean)b)==true) {
       		Boolean roProperty = (Boolean)this.ws.getProperty("-1036");
       		// The element is written only when the stored value is missing or true, so an existing
       		// false entry and its attribute are left as they are.
       		if ((roProperty==null) || (((boolean)roProperty)==true)) {
	  			PropertyElement pel = new PropertyElement("-1036",new Boolean(false));
	  			pel.setAttribute(7);
	  			this.ws.putPropertyElement(pel);
       		}
    	}else{
       		this.ws.removeProperty("-1036");
    	}
    	b = (Boolean)this.panelDataPool.getCurrentValue("-10107");
    	if ((b!=null) && ((boolean)b)==true) {
       		((MutablePBased)this.ws.getNavigator().getCurrentWorkspaceDef()).putProperty("-10107",true);
       		this.ws.putProperty("-10107",true);
    	} else {
       		((MutablePBased)this.ws.getNavigator().getCurrentWorkspaceDef()).removeProperty("-10107");
       		this.ws.removeProperty("-10107");
    	}	

    	b= (Boolean)this.panelDataPool.getCurrentValue("-1012");
    	if ((b!=null) && (((boolean)b)==true)) {
	 		this.ws.putProperty("-1012",true);
    	} else {
	 		this.ws.removeProperty("-1012");
    	}	

    	b= (Boolean)this.panelDataPool.getCurrentValue("-2069a");
    	if ((b!=null) && (((boolean)b)==true)) {
	 		this.ws.putProperty("-2069a",true);
    	} else {
	 		this.ws.removeProperty("-2069a");
    	}	
    	boolean changed=this.ws.hasWorkspaceChanged();
    	if (!changed) {
       		// Workspace properties are saved only when hasWorkspaceChanged() reports false; the
       		// flag passed is true when the home flag was the only edit, since the pool is not
       		// dirty in that case.
       		this.ws.saveWorkspaceProperties(!this.panelDataPool.isDirty());
    	}
    	// Only now is the pool's home entry moved to the new value, both initial and current, so a
    	// later Apply compares against what was just written.
    	this.panelDataPool.setInitialValue("-10106",homePropertyValue);
    	this.panelDataPool.setCurrentValue("-10106",homePropertyValue);

    	this.ws.decorateFrame();

      }

  	  lv.exit();
   }
}
