package candle.fw.pres.dialogs;

import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PropertySet;
import candle.fw.model.UserManager;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.resources.KfwBundle;
import candle.fw.util.FailedOperationException;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.PanelDataPool;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

/**
 *
 *  Advanced Query Options dialog.
 *
 */
public class AdvancedQueryOptionsDialog extends DialogAdapter
{
   private static Unit unit = null;
   static { unit = new Unit ("AdvancedQueryOptionsDialog","candle.fw.pres.dialogs","1.6"); }

   private final static String YES    = "YES";
   private final static String NO     = "NO";

   private CPanel _correlationOptionsPanel = null;
   private CPanel otherOptionsPanel        = null;
   private PanelDataPool panelDataPool     = null;


   //the query node model
   private PBasedModel queryModel = null;

  /**
   *  AdvancedQueryOptionsDialog bound constructor.
   *  @param viewContainer Container the parent container associated with this dialog
   *  @param model PBasedModel the model associated with this dialog
   *  @param title String the dialog title
   */
   public AdvancedQueryOptionsDialog(Container viewContainer, PBasedModel model,
                                  String title)
   {
      super (viewContainer, true, 11, true);
      Function func = unit.entry(entryOf.Public,
               "AdvancedQueryOptionsDialog(Container,PBased, String)");
      //store the parameters
      queryModel = model;

      //set up the dialog
      setTitle (title);
      // The status line always shows this message, whatever the data source.
      setStatus(ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle").getString("QUERY_INVALID_FOR_HISTORY_MSG"));
      setResizable(true);

      boolean isUserAdmin = UserManager.getCurrentUser().isPermitted("KFW/WORKSPACE/*/ADMINMODE");

      //setup the panel data pool
      panelDataPool = new PBasedPanelDataPool();
      //now, create the content panel(s) and add them to the dialog
      boolean isDefaultDataSource = QuerySelectionDialog.isDefaultDataSource(queryModel);
      // The flag goes into the pool before the correlation panel is loaded, so the panel sees it
      // when setData runs.
      panelDataPool.setCurrentValue("ENABLE_FIRST_LAST_FUNCTION", new Boolean(isDefaultDataSource));
      loadCorrelationOptionsPanel(isDefaultDataSource);

      // The second tab is offered only when the query uses the default data source and the current
      // user holds the admin-mode permission.
      if (QuerySelectionDialog.isDefaultDataSource(queryModel) && isUserAdmin)
      {
         loadOtherOptionsPanel();
      }

      // Without the correlation panel the dialog has no content, so construction ends by throwing
      // instead of showing an empty dialog.
      if (_correlationOptionsPanel != null)
      {

         //		now create the Tabbed pane to hold the panel(s)
         JTabbedPane tabs = new JTabbedPane();
         tabs.addTab(KfwBundle.getBundle().getString("KFWc0098ab"),
            _correlationOptionsPanel);

         if (otherOptionsPanel != null)
            tabs.addTab(KfwBundle.getBundle().getString("KFWc0098j"),otherOptionsPanel
               );
         getClientPane().add(tabs, BorderLayout.CENTER);

         //register component listeners
         registerComponentListeners();

         //set the screen location
         Dimension dim = dialog.getToolkit().getScreenSize();
         // Pack first, so the size used for centring is the final one. For example, a 1280x1024
         // screen and a 600x400 window give the location (340, 312).
         getWindow().pack();
         dialog.setLocation((dim.width - getWindow().getSize().width) / 2,
         (dim.height - getWindow().getSize().height) / 2);
         func.exit();
      }
      else
      {
         if (func.isTracing(classOf.Error))
         {
            func.print("Error: Construction of Advanced Query Options dialog has failed");
         }
         throw new FailedOperationException();
      }
   }


  /**
   *  Register component listeners.
   */
   public void registerComponentListeners ()
   {
      Function func = unit.entry(entryOf.Public, "registerComponentListeners()");
      func.exit();
   }


  /**
   * Deregister component listeners.
   */
   public void deregisterComponentListeners ()
   {
      Function func = unit.entry(entryOf.Public, "deregisterComponentListeners()");
      func.exit();
   }


  /**
   *  Implement OK button action listener.
   */
   public void editOK(EditEvent editEvent)
   {
      Function func = unit.entry(entryOf.Public, "editOK(EditEvent)");
      //get data back from panels
      UIFeedbackMgr.setForegroundBusy((Component)getComponent(),true);

      // The panels copy their widget values into the shared pool here; every pool read below
      // depends on this running first.
      if (_correlationOptionsPanel != null)
         _correlationOptionsPanel.getData();

      if (otherOptionsPanel != null)
            otherOptionsPanel.getData();

      // Get correlation options, other options
      MutablePBased queryOptions = (MutablePBased)queryModel.getProperty ("-1039");

      if(queryOptions != null)
      {
          //get the constraint array from other options page
         Array list = OtherQueryOptionsHandler.getConstraintsList();
         // The constraint list is written only when the handler returns one; a null leaves any
         // existing value in place.
         if (list != null)
            queryOptions.putProperty("-17025", list );


         //this value maybe null or any string
	 java.lang.String valString = (java.lang.String)panelDataPool.getCurrentValue("-17032");
         // A count string from the panel replaces the stored one; no value removes the stored
         // entry, so clearing the field clears the option.
         if (valString != null)
		      //value may be null or a string representing a number

		   queryOptions.putProperty("-17032", valString);
	 else if(queryOptions.containsProperty("-17032"))
		      //Remove from Propertyset if already exist
		   queryOptions.removeProperty("-17032");


         // Get sorting propertyset from panel
	 PropertySet sort = null;
	 Boolean sortBoolean = null;
	 java.lang.String sortby = (java.lang.String)panelDataPool.getCurrentValue("SortByComboBox");
	 sortBoolean = (Boolean)panelDataPool.getCurrentValue("SortAscendingRadioButton");
	 java.lang.String sortNameString   = CorrelationOptionsPanelHandler.getSortingColumn( sortby );
         // A sort entry is built only when a non-empty column name and a direction are both known.
         // The direction is stored as the YES or NO constant.
         if (   (sortNameString != null) && (sortBoolean != null) && (!sortNameString.equals(""))   ) {
			sort = new PropertySet();
     		sort.putProperty ("-16003", sortNameString );
			if (sortBoolean.booleanValue())
            			sort.putProperty("-2551", YES );
        		else
            			sort.putProperty("-2551", NO );
		  }


	  // The sort clause is always a one-element array; no sort removes the clause from the
	  // options.
	  Array sortList = new Array();
   	  if (sort != null)
   	  {
    		sortList.add (sort);
    		queryOptions.putProperty ("-2550", sortList);
   	  }
	  else
	  {
    		//Need to clear clause as the used has removed it
           queryOptions.removeProperty ("-2550");
   	  }


         // retrieve GroupBy from panel
	 java.lang.String groupby = (java.lang.String)panelDataPool.getCurrentValue("GroupByComboBox");
	 java.lang.String groupbyNameString = CorrelationOptionsPanelHandler.getGroupingColumn( groupby );
	 Array groupbyList = new Array();
    	 // Grouping follows the same rule: a one-element array for a non-empty column, otherwise
    	 // the clause is removed.
    	 if (  (groupbyNameString != null)  && (!groupbyNameString.equals("")) )
    	 {
		groupbyList.add (groupbyNameString);
    		queryOptions.putProperty ("-2552", groupbyList);
    	 }
	 else
	  {
    		//Need to clear clause as the used has removed it
            queryOptions.removeProperty ("-2552");
   	  }


      }

      // Save the results to the model
      queryModel.putProperty ("-1039", queryOptions);

      // The busy state is cleared before any message box, so the user is not left with a busy
      // cursor while the box is open.
      UIFeedbackMgr.setForegroundBusy((Component)getComponent(),false);

      //sorting and grouping must not both be set, otherwise show a message;
      //also check the first/last count value.
      if ( (QuerySelectionDialog.isDefaultDataSource(queryModel)) &&
	   (queryOptions.getProperty("-2550")!=null) &&
	   (queryOptions.getProperty("-2552")!=null) 
	 )
	 { 
	    // The options are already stored in the model at this point; an error message only keeps
	    // the dialog open. Sort and group together are rejected only for the default data source.
	    javax.swing.JOptionPane.showMessageDialog(null,
	    ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle").getString("QUERY_INVALID_CLAUSE_TEXT"),
	    KfwBundle.getBundle().getString("KFWc0098s"),
	    javax.swing.JOptionPane.ERROR_MESSAGE  );  
				  
	 }
	 else if ( (queryOptions.containsProperty("-17032") )
	           && (!isFunctionStringValid( (String)queryOptions.getProperty("-17032"))) )
	 {
	    // The count check runs only when no sort/group conflict was reported, and only if a count
	    // string is stored.
	    javax.swing.JOptionPane.showMessageDialog(null,
	    ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle").getString("QUERY_INVALID_COUNT_TEXT"),
	    KfwBundle.getBundle().getString("KFWc0098s"),
	    javax.swing.JOptionPane.ERROR_MESSAGE  ); 
	 }
      else
	 //everything is alright then call editCancel which will close the dialog
	 editCancel (editEvent);
      
      func.exit();
   }



  /**
   * Implement Cancel button action listener.
   */
   public void editCancel(EditEvent editEvent)
   {
      Function func = unit.entry(entryOf.Public, "editCancel(EditEvent)");
      // end() runs before close(); OK reaches this same path when validation passes.
      end();
      close();
      func.exit();
   }


  /**
   *  Implement Help button action listener.
   */
   public void editHelp(EditEvent editEvent)
   {
      Function func = unit.entry(entryOf.Public, "editHelp(EditEvent)");
      HelpManager.loadTopic ("kfw.dialog.advancedquery", null);
      func.exit();
   }


  /**
   * Clean up when closing dialog.
   */
   public void cleanup()
   {
      // The base class cleans up first, then each panel that was loaded, and then the references
      // are dropped.
      super.cleanup();
	 if (_correlationOptionsPanel != null)
         _correlationOptionsPanel.cleanup();

	 if (otherOptionsPanel != null)
	   otherOptionsPanel.cleanup();
	 _correlationOptionsPanel = null;
	 otherOptionsPanel = null;
      panelDataPool = null;
   }


   private CPanel loadOtherOptionsPanel()
   {
      Function func = (Function)unit.entry(entryOf.Private, "loadOtherOptionsPanel()");
      otherOptionsPanel = KfwBundle.getBundle().getPanel("panels/otherQueryOptions.ser", false);
      //Set data panel with Constraint List
      if (otherOptionsPanel != null)
      {
	 Array list = getCurrentConstraintList(queryModel);
	 panelDataPool.setCurrentValue("-17025", list );
	 otherOptionsPanel.setData (panelDataPool);
      }
      // The panel is stored in the field and also returned; null means the serialized panel could
      // not be loaded.
      return (CPanel)func.exitFunction(otherOptionsPanel);
   }

   /**
    * Load the correlation options panel.
    * if the query datasource is Primary_Default then get the Filter from 
    * the queryOptions property set
    * @param isDefaultDataSource true if dataSource is Primary_Default
    */
   private void loadCorrelationOptionsPanel(boolean isDefaultDataSource)
   {
      Function func = (Function)unit.entry(entryOf.Private, "loadCorrelationOptionsPanel()");
      _correlationOptionsPanel = KfwBundle.getBundle().getPanel("panels/CorrelationOptions.ser", false);


	 if (_correlationOptionsPanel != null) {

		//pass in the name of the table
		panelDataPool.setCurrentValue("-16002",      getQueryTableName(queryModel));
		panelDataPool.setCurrentValue("-1028",    (String)queryModel.getProperty("-1028"));
		panelDataPool.setCurrentValue("-2550",	getSortFilters(queryModel));

		java.lang.String affinity = (java.lang.String)queryModel.getProperty("-1032");
		if(affinity != null)
			panelDataPool.setCurrentValue("-1032", affinity);


		//pass in the name of the table
		panelDataPool.setCurrentValue("-16002",      getQueryTableName(queryModel));
		panelDataPool.setCurrentValue("-1028",    (String)queryModel.getProperty("-1028"));
		panelDataPool.setCurrentValue("-2552",	getGroupFilters(queryModel));

		if (isDefaultDataSource)
		{
			MutablePBased queryOptions = (MutablePBased)queryModel.getProperty ("-1039");
			if ( queryOptions != null)
			{
				 // The count is set as the initial value, not the current one, and only for the
				 // default data source.
				 panelDataPool.setInitialValue("-17032", (String)queryOptions.getProperty("-17032"));

			}


		}

		_correlationOptionsPanel.setData (panelDataPool);

	 }

      func.exit();
   }

    /**
    * get the table name from the query mode.
    * @param model the query model object
    * @return String the name of the table
    */
    private String getQueryTableName(PBasedModel model)
    {
      Function func = (Function)unit.entry(entryOf.Private," getQueryTableName  (PBasedModel)");

      //get the query table names from the query options
      MutablePBased queryOptions = (MutablePBased)model.getProperty ("-1039");
      Array tables = new Array();
      if (queryOptions != null)
      {
          tables = (Array)queryOptions.getProperty ("-16002");
      }
      // This expects the options to hold a non-empty table array; otherwise nextElement() throws
      // instead of returning null.
      return (String)func.exitFunction((String)tables.elements().nextElement());
    }


    private Array getSortFilters(PBasedModel queryModel )
	{
      Function func = (Function)unit.entry(entryOf.Private," getSortFilters (PBasedModel)");
      MutablePBased queryOptions = (MutablePBased)queryModel.getProperty ("-1039");
      Array filters    = new Array();
	  if (queryOptions != null)  {
	  	filters = (Array)queryOptions.getProperty ("-2550");

       }
	   // This returns an empty Array when the query has no options, but null when the options
	   // exist without a sort clause.
	   return (Array)func.exitFunction(filters);
	}

	private Array getGroupFilters(PBasedModel queryModel )
	{
      Function func = (Function)unit.entry(entryOf.Private," getGroupFilters (PBasedModel)");
      MutablePBased queryOptions = (MutablePBased)queryModel.getProperty ("-1039");
      Array filters    = new Array();
	  if (queryOptions != null)  {
	  	filters = (Array)queryOptions.getProperty ("-2552");

       }
	   return (Array)func.exitFunction(filters);
	}

	private Array getCurrentConstraintList(PBasedModel queryModel )
	{
	  Function func = (Function)unit.entry(entryOf.Private," getCurrentConstraintList (PBasedModel)");
      MutablePBased queryOptions = (MutablePBased)queryModel.getProperty ("-1039");
      // This returns null, not an empty Array, when the query has no options.
      Array filters    = null;
	  if (queryOptions != null)  {
	  	filters = (Array)queryOptions.getProperty ("-17025");
       }
	   return (Array)func.exitFunction(filters);
	}


	private boolean isFunctionStringValid(String functionString)
	{
	  Function func = (Function)unit.entry(entryOf.Private," isFunctionStringValid (String)");
	  boolean returnVal = true;

	  //get the count value qualifying the first/last function , ex: first(3) etc
	  String countString = functionString.substring( functionString.indexOf("(")+1, functionString.indexOf(")")).
		     toString().trim();

	  try
	  {
		  // Non-numeric text fails the check, and so does any value of zero or less. For example,
		  // "last(0)" and "first(x)" are both invalid, while "first(5)" is valid.
		  java.lang.Integer testvalue = new java.lang.Integer(countString);
		  //if number is <=0 then its not valid
		  if (testvalue.intValue() <= 0)
		     returnVal = false;
	  }
	  catch(Exception e)
	  {
		  returnVal = false;
	  }

	  return (boolean)func.exitFunction(returnVal);
	}

}
