package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectFactory;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.SituationHelper;
import candle.fw.model.UserManager;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ActionAdapterEvent;
import candle.fw.pres.ActionDispatcher;
import candle.fw.pres.AdapterInputEvent;
import candle.fw.pres.AdapterType;
import candle.fw.pres.Context;
import candle.fw.pres.ContextGroup;
import candle.fw.pres.MenuDefinition;
import candle.fw.pres.SitEventContext;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwImageBundle;
import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.DList;

import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * Class HotLogAdapter displays a log of the most recent Situation events.
 */

public class HotLogAdapter extends TableAdapter
{

public final static String IBMCopyright = FW_Globals.IBMCopyright;

   static
   {
      unit = new Unit("HotLogAdapter","candle.fw.pres.adapters","1.31");
   }

   static Unit unit;

public HotLogAdapter()
{
   Function ftn = unit.entry(entryOf.Public,"HotLogAdapter()");
   sortCanBePersisted(false);
   setReorderingAllowed(false);
   setColumnLockingSupported(false);
   setQuickFilterable(true);
   setQuickThresholdable(true);
   setMultipleRowSelectionAllowed(false);
   getTableComponent().getSelectionModel().setSelectionMode(
      ListSelectionModel.SINGLE_INTERVAL_SELECTION);

   // Get property for whether all events are to be logged.
   msgLogAllowAll = CNPGlobalAppContext.getProperty("-1085");
   ftn.exit();
}

static Bundle resBundle = KfwBundle.getBundle();
static ResourceBundle msgBundle =
   ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");
static Bundle imageBundle = KfwImageBundle.getBundle();

public Object initialize(MutablePBased aDefaultState) throws InvalidObjException
{
   Function ftn = unit.entry(entryOf.Public,"initialize(MutablePBased)");
   Object result = null;
   if (aDefaultState != null)
   {
      // With no default state, the superclass initialization is skipped, but the properties below
      // are still applied to the existing state.
      super.initialize(aDefaultState);
   }
   // Set the default properties needed for this adapter.
   putProperty("-2103b",Boolean.FALSE);
   // Get state property if set
   try
   {
      MutablePBased st = getState();
      // Disable the Allow All property in the state.
      st.putProperty("-4059F",Boolean.FALSE);
      Integer val = (Integer) st.getProperty("-20001");
      // A stored row limit of zero or a missing value keeps the current limit, which defaults to
      // 50.
      if ((val != null) && ((val).intValue() != 0))
         _maxRows = val;
   }
   catch(Exception e)
   {
   }
   result = ftn.exitFunction(this);
   return(result);
}

public Context makeContext(ContextGroup aContextGroup)
{
   Function ftn = unit.entry(entryOf.Public,"makeContext");
   // Only build the context when authorized to view events
   if ( UserManager.getCurrentUser().isPermitted("KFW/EVENT/*/VIEW") )
   {
      // ctx is the context this adapter already holds. It is reused when it is already an event
      // context.
      if (ctx instanceof SitEventContext)
         _ctx2 = (SitEventContext) ctx;
      else
      {
         _ctx2 = new SitEventContext(aContextGroup,this);
         try
         {
            // The request is built once per adapter. Later context rebuilds reuse it and only
            // restore the model.
            if (_rqst == null )
            {
               // Make sure to use the proper situation request based on whether situation long
               // names are enabled.
               _rqst = RequestFactory.makeRequest("REPORT",0,"REPORT",
                       SituationHelper.isSituationLongNameEnabled? "zkfw.ISITSTSH:621"
                              : "zkfw.ISITSTSH");
               // Limit the request to the max rows and pull all of the data at once
               _rqst.putConstraint("MAXROWS",Integer.toString(_maxRows));
               // The pull size is the largest practical value, so the whole result is fetched in
               // one pass. MAXROWS bounds the row count instead.
               _rqst.setPullSize( Integer.MAX_VALUE - 1);
               _ctx2.setModelRequest(_rqst);
               setContext(_ctx2);
            }
            _ctx2.restoreModel(0);
         }
         catch (Exception e)
         {
            if (ftn.isTracing(classOf.Error))
            {
               ftn.print("EXCEPTION: --> "+e.toString());
            }
         }
      }
   }
   // This returns null when the user lacks event view permission and no context was built before.
   return((Context) ftn.exitFunction(_ctx2));
}

public void updateComponentFromState()
{
   Function ftn = unit.entry(entryOf.Public,"updateComponentFromState");
   // Set the filtered and threshold cache model to null so that it is rebuilt.
   _filteredCacheModel = null;
   // Pushes the current row limit to the context before the superclass redraws from state.
   if ( (ctx != null) && ctx instanceof SitEventContext)
   {
      ((SitEventContext) ctx).setMaxRows(_maxRows);
   }

   // If logging of all messages is enabled, point the table node at the all events view.
   if (ctx != null && msgLogAllowAll != null && Boolean.valueOf(msgLogAllowAll).booleanValue())
   {
      Object obj = ctx.getProperty("-2000");
      PropertySet pset = null;
      // The view name is replaced only when the node is a PropertySet, and it is stored back on
      // the context.
      if (obj instanceof PropertySet)
      {
         pset = (PropertySet) obj;
         pset.putProperty("-2003","zkfw.ISITSTSH_ALL");
         ctx.putProperty("-2000",pset);
      }
   }
   // Runs after the cache is dropped and the limit is set, so the superclass sees the updated
   // context.
   super.updateComponentFromState();
   ftn.exit();
}


public void updateComponentFromModel()
{
   Function ftn = unit.entry(entryOf.Public,"updateComponentFromModel()");
   updateComponentFromModel((PBasedModel) null);
   ftn.exit();
}

public void updateComponentFromModel(final PBasedModel aModel)
{
   Function ftn = unit.entry(entryOf.Public,"updateComponentFromModel(PBased)");
   // The final copy lets the anonymous Runnable capture the model.
   final PBasedModel ordModel = aModel;
   // Swing components must be touched only on the event dispatch thread. Calls from other threads
   // are queued with invokeLater instead.
   if (SwingUtilities.isEventDispatchThread())
   {
      runUpdateComponentFromModel(ordModel);
   }
   else
   {
      SwingUtilities.invokeLater(new Runnable()
      {
         public void run() { runUpdateComponentFromModel(ordModel); }
      });
   }
   ftn.exit();
}


private void runUpdateComponentFromModel(PBasedModel aModel)
{
   Function ftn = unit.entry(entryOf.Public,"runUpdateComponentFromModel(PBasedModel)");
   // True only when the very same model object arrives twice in a row. Only then can incoming rows
   // repeat rows already pushed, so the duplicate check below is limited to that case.
   boolean eventsSame = (aModel != null && aModel == _lastModelProcessed ) ? true : false;
   // Recorded before the permission check, so the next call compares against this model even if
   // nothing is shown now.
   _lastModelProcessed = aModel;
   // Only show events when authorized to view them
   if ( UserManager.getCurrentUser().isPermitted("KFW/EVENT/*/VIEW") )
   {
      Context ctx = getContext();
      SitEventContext sCtx = (ctx instanceof SitEventContext) ? (SitEventContext) ctx : null;
      PBasedTable cacheModel = null;

      if (sCtx != null )
      {
         // Use the SitEventContext lock in case multiple Adapters are being used and processed
         // at the same time.
         synchronized(sCtx.getCacheLock())
         {
            // The context's cache model is shared and never modified here; the first time through,
            // this adapter builds its own filtered copy of it.
            cacheModel = ((SitEventContext) getContext()).getCacheModel();
            // A null filtered model means "rebuild from the shared cache". When it is rebuilt, the
            // incoming aModel is not merged separately, because the cache model already holds its
            // rows.
            if (_filteredCacheModel == null)
            {
               if (cacheModel != null)
               {
                  // The new table takes its name, type and columns from the cache but starts with
                  // an empty row list. The copy below fills it.
                  _filteredCacheModel = new PBasedTable(cacheModel.getProperty("-1020"),
                                                        (String) cacheModel.getProperty("-1021"),
                                                        cacheModel.getColumns(),new DList());
                  // Make a deep copy of the filtered model but deal with the column headers correctly
                  // such that reordering is maintained.
                  _filteredCacheModel.copy((PBasedTable) reorderModelColumns((PBasedTable) filterModel(cacheModel)),true,true);

                  // Cull model so that it shows the proper number of rows:
                  while (_filteredCacheModel.getRowCount() > _maxRows)
                  {
                     _filteredCacheModel.popBack();
                  }
               }
            }
            else if (aModel != null)
            {
               // Add the new rows to the front of the filtered model
               PBasedTable table = (PBasedTable) aModel;
               int rowCount = table.getRowCount();
               boolean dupFound = false;
               try
               {
                  for (int i=0;i < rowCount; i++)
                  {
                     // Once the max rows is reached, drop the oldest row.
                     if (_filteredCacheModel.getRowCount() >= _maxRows)
                     {
                        _filteredCacheModel.popBack();
                     }
                     // Compare against the newest row already in the model.
                     PBasedArray row = (PBasedArray) table.getRow(i);
                     PBasedArray firstRow = null;
                     if (_filteredCacheModel.size() > 0)
                     {
                        // front() is the newest row, so only the most recent entry is checked for
                        // a repeat, not the whole log.
                        firstRow = (PBasedArray) _filteredCacheModel.front();
                     }
                     // Ignore any row which may have already been recorded if not allowing all events
                     if ( msgLogAllowAll != null && !Boolean.valueOf(msgLogAllowAll).booleanValue()
                          && eventsSame && (firstRow != null) && row.equals(firstRow))
                     {
                        dupFound = true;
                        if (ftn.isTracing(classOf.Detail))
                        {
                           ftn.print("Duplicate row ignored "+row.toString());
                        }
                     }
                     else
                     {
                        // Each row is pushed to the front in turn, so the last row of the incoming
                        // table ends up on top. Incoming rows A then B leave B first.
                        _filteredCacheModel.pushFront(row);
                     }

                  } // end for loop
               }
               catch(Exception e)
               {
                  if (ftn.isTracing(classOf.Error))
                  {
                     ftn.print("EXCEPTION: Problem encountered processing filtered model; processing incomplete, events may have been skipped");
                     ftn.print("EXCEPTION: " + e.toString());
                  }
               }
               
               if (dupFound && ftn.isTracing(classOf.Detail))
               {
                  aModel.dumpModel("Filtered Model with duplicated rows");
               }

               // Re-filter the model after adding the new rows
               _filteredCacheModel = (PBasedTable) filterModel(_filteredCacheModel);

               // Since the model has been modified, recalc the width for the first rowcount number of rows
               setWidthCalcForFirst(rowCount);
            }

            if (_filteredCacheModel != null)
            {
               // Set the component model to the filtered model and resize the columns
               super.updateComponentFromModel(_filteredCacheModel);
               resizeColumns(0,-1,0,-1);
            }
         }
         // Resets the partial width calculation so that later updates measure normally unless they
         // set it again.
         setWidthCalcForFirst(0);
      }
   }
   else
   {
      //Show a table with no rows and a not authorized message first
      PBasedList ls = new PBasedList();
      PBasedModel node = new PBasedModel();
      String tmpStr = msgBundle.getString("HOTLOG_REQUIRED_AUTH");
      node.putProperty("-16009",tmpStr);
      node.putProperty("-1020",tmpStr);
      ls.add(node);
      // A one-column table whose header and single row both carry the authorization messages
      // stands in for the event log.
      PBasedTable tbl = new PBasedTable(ls);
      tbl.putProperty("-2103",Boolean.TRUE);
      PBasedArray rows = new PBasedArray();
      // Show the no access message as the table row
      tmpStr = msgBundle.getString("HOTLOG_MISSING_REQUIRED_AUTH");
      rows.add(tmpStr);
      tbl.addRow(rows);
      super.updateComponentFromModel(tbl);
      JComponent comp = (JComponent) getComponent();
      // Lay out and repaint the component again
      comp.invalidate();
      comp.validate();
      comp.repaint();
      // Showing the placeholder must not mark the workspace as modified.
      getWorkspace().setWorkspaceChanged(false);
   }
   ftn.exit();
}

/**
 * The state is not updated from the component. This is a viewer only adapter.
 */
public void updateStateFromComponent() {}


// The model is not updated from the component.
public void updateModelFromComponent() {}

public boolean buildQuickPopup(MenuDefinition aPopup, ActionDispatcher aDispatcher, AdapterInputEvent e)
{
   Function ftn = unit.entry(entryOf.Public,"buildQuickPopup");
   boolean result = false;
   // Row-limit choices appear only in author mode. The entry matching the current limit is shown
   // selected.
   if (CNPGlobalAppContext.isAuthorModeEnabled())
   {
      aPopup.addSeparator();
      MenuDefinition maxRowsMenu = aPopup.addMenu("EC_MAXROWS");
      ActionAdapter act = new ActionAdapter(aDispatcher,MAX_ROWS_50,resBundle.getString("KFWn0003"));
      if ( _maxRows == 50 )
         act.setSelected(true);
      maxRowsMenu.addSelectableAction(MAX_ROWS_50);
      aDispatcher.addAction(act);

      act = new ActionAdapter(aDispatcher,MAX_ROWS_100,resBundle.getString("KFWn0004"));
      if ( _maxRows == 100 )
         act.setSelected(true);
      maxRowsMenu.addSelectableAction(MAX_ROWS_100);
      aDispatcher.addAction(act);

      act = new ActionAdapter(aDispatcher,MAX_ROWS_500,resBundle.getString("KFWn0005"));
      if ( _maxRows == 500 )
         act.setSelected(true);
      maxRowsMenu.addSelectableAction(MAX_ROWS_500);
      aDispatcher.addAction(act);
      result = true;
   }
   // The non-short-circuit | always builds the superclass menu items, even when the row-limit menu
   // was added.
   return(ftn.exitFunction(result | super.buildQuickPopup(aPopup,aDispatcher,e)));
}

public void actionPerformed(ActionAdapterEvent e)
{
   Function ftn = unit.entry(entryOf.Public,"actionPerformed");
   int action = e.getAction();
   MutablePBased state = getState();
   candle.fw.pres.Workspace workspace = getWorkspace();
   switch (action)
   {
   case HotLogAdapter.MAX_ROWS_50:
         _maxRows = 50;
         // The shown rows are trimmed first. The new limit is then saved in the state and the
         // workspace is flagged as changed so it is saved.
         _adjustRowLimit(_maxRows);
         state.putProperty("-20001",new Integer(50));
         setState(state);
         if (workspace != null)
         {
            workspace.setWorkspaceChanged(true);
         }
         break;
   case HotLogAdapter.MAX_ROWS_100:
         _maxRows = 100;
         _adjustRowLimit(_maxRows);
         state.putProperty("-20001",new Integer(100));
         setState(state);
         if (workspace != null)
         {
            workspace.setWorkspaceChanged(true);
         }
         break;
   case HotLogAdapter.MAX_ROWS_500:
         _maxRows = 500;
         _adjustRowLimit(_maxRows);
         state.putProperty("-20001",new Integer(500));
         setState(state);
         if (workspace != null)
         {
            workspace.setWorkspaceChanged(true);
         }
         break;
   default:
      super.actionPerformed(e);
      break;
   }
   ftn.exit();
}

private void _adjustRowLimit(int rowLimit)
{
   int rowCount = 0;
   ((SitEventContext) ctx).setMaxRows(rowLimit);
   // If there is a cache model, reduce the rows to the rowLimit.
   if (_filteredCacheModel != null)
   {
      rowCount = _filteredCacheModel.getRowCount();
   }
   // If the existing rows already fit within the row limit, return.
   if (rowCount <= rowLimit && rowCount != 0)
   {
      return;
   }
   // Remove any rows from the back of the model so that only rowLimit number of rows is shown
   while (rowCount-- > rowLimit)
   {
      _filteredCacheModel.popBack();
   }
   // Fire off a repaint to reflect the change in model
   repaintTable();
}


/**
 * Clear the filteredCacheModel so that it is reformed based on the Filter being changed.
 * @param ev the quickPopup Action event initially responding to.
 */
protected void quickFilterChangeComplete(ActionAdapterEvent ev)
{
   Function ftn = unit.entry(entryOf.Public,"quickFilterChangeComplete(ActionAdapterEvent)");
   // Dropping the filtered model makes the next model update rebuild it from the cache under the
   // new filter.
   if (_filteredCacheModel != null)
      _filteredCacheModel.clear();
   _filteredCacheModel = null;
   super.quickFilterChangeComplete(ev);
   ftn.exit();
}

/**
 * Clear the filteredCacheModel so that it is reformed based on the threshold being changed.
 * @param ev the quickPopup Action event initially responding to.
 */
protected void quickThresholdChangeComplete(ActionAdapterEvent ev)
{
   Function ftn = unit.entry(entryOf.Public,"quickThresholdChangeComplete(ActionAdapterEvent)");
   // Dropping the filtered model makes the next model update rebuild it from the cache under the
   // new threshold.
   if (_filteredCacheModel != null)
      _filteredCacheModel.clear();
   _filteredCacheModel = null;
   super.quickThresholdChangeComplete(ev);
   ftn.exit();
}

/**
 * Return the context's cache model when the context is a SitEventContext.
 * @return SitEventContext cache model
 */
public PBasedModel getModel()
{
   Context ctx = getContext();
   // The adapter's own model is used only when the context is not an event context.
   PBasedModel result = model;
   if ( (ctx != null) && ( ctx instanceof SitEventContext) )
   {
      result = ((SitEventContext) ctx).getCacheModel();
   }
   return(result);
}

/**
 * The Event Viewer Adapter is only compatible with SitEventContext objects.
 * @param anotherAdapter Adapter to check if compatible with current context
 */
public boolean isCompatibleWithContext(candle.fw.pres.Adapter anotherAdapter)
{
   Function ftn = unit.entry(entryOf.Public,"isCompatibleWithContext");
   boolean result = false;
   if (anotherAdapter != null)
   {
      // Only the other adapter's context is checked. Any SitEventContext qualifies.
      if (anotherAdapter.getContext() instanceof SitEventContext)
         result = true;
   }
   return(ftn.exitFunction(result));
}

/**
 * Link anchors are not supported by the hotlog.
 * @return false
 */
public boolean isLinkAnchorSupported() { return(false); }

public boolean cssSupported() { return(false); }

public boolean getAttributesOnFirstDrop() { return(false); }

public void cleanup()
{
   Function ftn = unit.entry(entryOf.Public,"cleanup()");
   if (_filteredCacheModel != null)
   {
      _filteredCacheModel.clear();
      _filteredCacheModel = null;
   }
   super.cleanup();
   ftn.exit();
}


public static void registerAdapterType()
{
   Function ftn = unit.entry(entryOf.Public,"registerAdapterType()");
   final String intlId = "LAVACONSOLE";
   PBasedModel adapterTypeModel = new PBasedModel(intlId,AdapterType.class.getName(),intlId);
   adapterTypeModel.putProperty("-4000", "candle.fw.pres.adapters.HotLogAdapter");
   adapterTypeModel.putProperty("-1021A", "kfw.HotLogAdapter");

   adapterTypeModel.putProperty("-1657",false);

   adapterTypeModel.putProperty("-1010","PropertySet");
   Array ctxAuths = new Array();
   // Adapters of this type require event view permission on their context.
   ctxAuths.add(new String("KFW/EVENT/*/VIEW"));
   adapterTypeModel.putProperty("-2012",ctxAuths);
   PropertySet descProps = new PropertySet();
   descProps.putProperty("-1020","LAVACONSOLE");
   descProps.putProperty("-1028","FW");
   adapterTypeModel.putProperty("-1031",descProps);
   adapterTypeModel.putProperty("-4010",
   new String[]
   {"candle.fw.pres.dialogs.FilterPanel",
    "candle.fw.pres.dialogs.ThresholdPanel",
    "candle.fw.pres.dialogs.StylePanel"} );

   // Add the Hot Log headers and footers
   PropertySet setHeaderFooter = new PropertySet();
   setHeaderFooter.putProperty("Header","ChartTitlePanel");
   setHeaderFooter.putProperty("Footer","ChartTitlePanel");
   adapterTypeModel.putProperty("-4245",setHeaderFooter);
   adapterTypeModel.putProperty("-4244","HotLogImageMapPanel");
   adapterTypeModel.putProperty("-4246","Header");

   PBasedModel setVals = new PBasedModel("candle.fw.pres.adapters.HotLogAdapter");
   setVals.putProperty("-1022",NamedAttributeHelper.resolveText("kfw:LAVACONSOLE_TEXT"));
   setVals.putProperty("-1021A","kfw.HotLogAdapter");

   setVals.putProperty("-4067",SitEventContext.class.getName());
   setVals.putProperty("-2103",true);
   setVals.putProperty("-2103a",true);

   PBasedModel hotLogStyles = new PBasedModel();
   hotLogStyles.putProperty("-4201",7);
   hotLogStyles.putProperty("-4203a",false);
   hotLogStyles.putProperty("-4204",false);

   hotLogStyles.putProperty("-4206","Serif");
   hotLogStyles.putProperty("-4208",1);
   hotLogStyles.putProperty("-4207",16);
   hotLogStyles.putProperty("-4209",false);

   hotLogStyles.putProperty("-4211","Serif");
   hotLogStyles.putProperty("-4213",0);
   hotLogStyles.putProperty("-4212",14);

   // This uses the same large value as the request pull size.
   hotLogStyles.putProperty("-2508",Integer.MAX_VALUE - 1);

   setVals.putProperty("-1029",hotLogStyles);

   adapterTypeModel.putProperty("-4060",setVals);
   try
   {
      // If registration fails, the failure is only traced, and the adapter type is then
      // unavailable.
      AdapterType aType= (AdapterType) ObjectFactory.make(adapterTypeModel);
      candle.fw.pres.AdapterTypeTable.addAdapterType(aType);
   }
   catch(Exception e)
   {
      if (ftn.isTracing(classOf.Error))
      {
         ftn.print("EXCEPTION: HotLogAdapter could not be registered");
         ftn.print(e,false);
      }
   }
   ftn.exit();
}

//-------- Private Members ----------------------
private SitEventContext _ctx2 = null; // context
private PBasedRequest _rqst = null;
private PBasedTable _filteredCacheModel = null;

private int _maxRows = 50; // default max rows unless overridden by the state property
// Action ids of the max rows menu items
private static final int MAX_ROWS_100 = 107;
private static final int MAX_ROWS_500 = 108;
private static final int MAX_ROWS_50 = 109;

// Keep a handle to the last model processed so events can be properly de-duped.
private PBasedModel _lastModelProcessed = null;

private String msgLogAllowAll = null;
}
