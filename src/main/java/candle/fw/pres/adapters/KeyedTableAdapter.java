/*
 * Binds a table adapter to a KeyedContext that supplies its model, caches that model, and fills in
 * per-row header icons, tooltips and enabled state. createContext or makeContext attach a context
 * through setContext, which accepts only KeyedContext instances; resetModelRequest then builds a
 * request with createModelRequest, hands it to the context and asks for a restore, with the
 * adapter deactivated around that step. When updateComponentFromModel gets no model it asks the
 * context to restore one instead of drawing. Finishing a quick filter or threshold change drops
 * the cached model and takes that same restore path.
 */
package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.pres.ActionAdapterEvent;
import candle.fw.pres.Adapter;
import candle.fw.pres.Context;
import candle.fw.pres.ContextGroup;
import candle.fw.pres.KeyedContext;
import candle.fw.pres.Workspace;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwImageBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JTable;

public class KeyedTableAdapter extends TableAdapter{
  /**
   * Static trace unit shared by every instance; each method opens a Function from it and must
   * close it with exit or exitFunction on every return path.
   */
  static Unit unit = new Unit("KeyedTableAdapter", "candle.fw.pres.adapters", "1.15");
  public KeyedTableAdapter()
  {
    final String here = "KeyedTableAdapter()";
    Function auto = null;
    auto = unit.entry(entryOf.Public, here);
    // Sorting is not persisted, while quick filter and threshold are switched on; their completion
    // hooks appear further down.
    sortCanBePersisted(false);
    setQuickFilterable(true);
    setQuickThresholdable(true);
    auto.exit();
  }

  /**
   * Initialize the adapter with the specified MutablePBased instance.
   * The superclass is only initialized when a target is given.
   */
  public Object initialize(MutablePBased target)
    throws InvalidObjException
  {
    // A null target skips the superclass initialization entirely, but the adapter itself is still
    // returned.
    final String here = "initialize(MutablePBased)";
    Function auto = null;
    auto = unit.entry(entryOf.Public, here);

    if (target != null) {
      super.initialize(target);
    }
    return auto.exitFunction (this);
  }
  
  public void updateComponentFromState ()
  {
     final String here = "updateComponentFromState";
     Function auto = unit.entry (entryOf.Public, here);
     // The cache is dropped only when a context exists, under the same class-level lock that
     // clearCache uses. Unlike clearCache, the table is not cleared first; only the reference is
     // released.
     if ( keyedContext != null ) {
        synchronized (keyedContext.getClass()) { cacheModel = null; }
     }
     super.updateComponentFromState ();
     auto.exit ();
  }

  /**
   * Update the component without a model, which asks the context
   * to restore the model.
   */
  public void updateComponentFromModel()
  {
    final String here = "updateComponentFromModel()";
    Function auto = unit.entry(entryOf.Public, here);
    // Passing null sends the call down the restore branch of the overload below.
    updateComponentFromModel(null);
    auto.exit();
  }
  /**
   * Update the table with a model
   * Override this method in subclass. Make a call to super when done.
   * @param  model  The PBasedModel we want to place into the array table.
   */
  public void updateComponentFromModel(PBasedModel model)
  {
    final String here = "updateComponentFromModel(PBased)";
    Function auto = unit.entry(entryOf.Public, here);
    // A null model means nothing is drawn now; the context is asked to restore, and keyedContext
    // must already be set or this call fails.
    if(model == null){
      if(auto.isTracing(classOf.Detail))
        auto.print("KeyedContext "+ keyedContext.instanceID
                  +" FilterModel is null. Requesting ModelRestore");
      // no model yet, so ask the context to restore it
      keyedContext.restoreModel(1);
      auto.exit();
      return;
    }
    super.updateComponentFromModel(model);
    auto.exit();
  }

  /**
   * This is called by setRowHeaderProperties.  It provides a way to specify
   * the properties associated with a given row of the table.  You should
   * add the following properties to the given row:
   *    ROW_HEADER_ICON
   *    ROW_HEADER_TOOLTIP
   *    ROW_HEADER_ENABLED
   */
  public void setupRowHeaderProperties(PBasedArray row)
  {
    // The body is empty, so rows carry only the properties already set on them; the caller then
    // treats a missing enabled flag as disabled.
    final String here = "setupRowHeaderProperties(PBasedArray)";
    Function auto = unit.entry(entryOf.Public, here);
    auto.exit();
  }


  /**
   * Sets the row header icon, tooltip and enabled state for the rows
   * from startRow to endRow.
   */
  public boolean setRowHeaderProperties(int startRow, int endRow)
  {
    String here = "setRowHeaderProperties(int, int)";

    Function auto = unit.entry(entryOf.Public, here);

    // "-4064" tells whether the row header is hidden
    if (!((Boolean)getProperty("-4064",
                               Boolean.FALSE)).booleanValue()) {
      // The range is inclusive at both ends: startRow 2 and endRow 4 handle rows 2, 3 and 4. An
      // empty range skips the loop, but the header type is still set and true is returned.
      if (endRow >= startRow) {
        JTable tableComponent = (JTable) getTableComponent();
        if (tableComponent != null) {
          // The JTable's model is assumed to be a TableModelAdapter wrapping a PBasedTable; any
          // other model fails the cast.
          TableModelAdapter tableAdapter =
            (TableModelAdapter) tableComponent.getModel();
          PBasedTable table = (PBasedTable) tableAdapter.getTable();
          for (int i = startRow; i <= endRow; i++) {
            try {
              PBasedArray row = (PBasedArray) table.getRow(i);
              ImageIcon icon = null;
              Boolean enabled_flag = null;
              String tooltip = null;
              boolean enabled = false;

              // The hook runs first so that a subclass can store the three properties on the row
              // before they are read back.
              setupRowHeaderProperties(row);
              icon = (ImageIcon) row.getProperty("ROW_HEADER_ICON");
              tooltip = (String) row.getProperty("ROW_HEADER_TOOLTIP");
              enabled_flag = (Boolean) row.getProperty("ROW_HEADER_ENABLED");
              if (enabled_flag != null) {
                enabled = enabled_flag.booleanValue();
              }

              // The icon is applied even when null, which clears any earlier icon on that row,
              // while the tooltip is set only when non-empty, so an old tooltip remains.
              setRowHeaderIcon(i, icon);
              setRowHeaderEnabled(i, enabled);
              if (tooltip != null && tooltip.length() > 0) {
                setRowHeaderToolTipText(i, tooltip);
              }
            }
            catch (Exception ex) {
              // rows that cannot be read are skipped
            }
          }
        }
      }
    }

    // render the row header as an image
    setRowHeaderType(3);

    // The result is always true whatever the hidden flag or the range.
    return auto.exitFunction(true);
  }
  /**
   * Always display the Row Header
   */
  public boolean isAlwaysShowRowHeaderEnabled()
  {
    // Fixed at true, so the row header is shown whatever else is configured.
    return true;
  }
  public boolean cssSupported()
  {
    // Fixed at false for this adapter.
    return false;
  }
  private Bundle bundle = KfwBundle.getBundle();
  private Bundle imageBundle = KfwImageBundle.getBundle();
  /**
   * Static, so icons are shared by every adapter instance and kept for as long as the class is
   * loaded, one ImageIcon per key.
   */
  private static HashMap imageIcons = new HashMap();
  public ImageIcon getImageIcon(String iconKey) {
    String here = "getImageIcon(String)";

    Function auto = unit.entry(entryOf.Public, here);

    ImageIcon icon = (ImageIcon) imageIcons.get(iconKey);
    // A cache miss loads a new image only while bundle is non-null; after cleanup sets it to null,
    // keys not already cached return null.
    if (icon == null && bundle != null) {
      icon = new ImageIcon(imageBundle.getImage(iconKey));
      imageIcons.put(iconKey, icon);
    }

    return (ImageIcon) auto.exitFunction(icon);
  }

  /**
   * create a model request data 
   */
  public PBasedRequest createModelRequest()
  {
    final String here = "createModelRequest()";
    Function auto = unit.entry(entryOf.Public, here);

    // This method always returns null, which makes resetModelRequest stop before touching the
    // context unless a subclass overrides it.
    PBasedRequest result = null;
    if (auto.isTracing(classOf.Detail)) {
      auto.print("This method not implemented for " + this.getClass().getName());
    }
    return  (PBasedRequest)auto.exitFunction(result);
    
  }

  /**
   * Set by setContext and createContext, and read by the cache and restore paths; most of those
   * paths need it to be non-null.
   */
  protected KeyedContext keyedContext = null;
  /**
   * Holds the latest request built by resetModelRequest, the one most recently handed to the
   * context.
   */
  private PBasedRequest rqst = null;

  /**
   * Reuse the current KeyedContext or create a new one in the context group.
   */
  public void createContext()
  {
    final String here = "createContext()";
    Function auto = unit.entry(entryOf.Public, here);

    Workspace workspace = null;
    ContextGroup ctxGrp = null;
    // Without a current context the group comes from the workspace. With one, the group comes from
    // that context, which is also reused directly when it is already a KeyedContext.
    if(ctx == null){
      workspace = getWorkspace();
      if(workspace == null){
        if(auto.isTracing(classOf.Detail))
          auto.print("KeyedTableAdapter " + adapterID + " Workspace not defined ");
      } else {
        ctxGrp = workspace.getContextGroup();
      }
    } else {
      ctxGrp = ctx.getContextGroup();
      if(ctx instanceof KeyedContext){
        if(auto.isTracing(classOf.Detail))
          auto.print("KeyedTableAdapter " + adapterID + " reusing current context: "
                      +ctx.getClass().getName());
        keyedContext = (KeyedContext)ctx;
      }
    }

    // This is reached when neither the current context nor an earlier call supplied a
    // KeyedContext; with no group, nothing is created and the adapter stays without a context.
    if(keyedContext == null){
      if(auto.isTracing(classOf.Detail))
        auto.print("KeyedTableAdapter " + adapterID + " creating new KeyedContext");
      if(ctxGrp == null){
        if(auto.isTracing(classOf.Detail))
          auto.print("KeyedTableAdapter " + adapterID + " ContextGroup not defined. Exiting");
        auto.exit();
        return;
      }
      keyedContext = new KeyedContext(ctxGrp, this);
      setContext(keyedContext);

      // Only a newly created context gets an initial model request; a reused context goes straight
      // to setContext.
      if (!requestIsAuthorized()) {
        if(auto.isTracing(classOf.Detail))
          auto.print("KeyedTableAdapter " + adapterID +
                     " Request execution not authorized. Skipping");
      }
      else {
        resetModelRequest();
      }
    } else setContext(keyedContext);

    auto.exit();
  }
  
  public void setContext (Context obj)
  {
     String here = "setContext";
     Function auto = unit.entry (entryOf.Public, here);
     if (obj == null) {
        if (auto.isTracing (classOf.Detail))
           auto.print ("KeyedTableAdapter " + adapterID + " input Context is null. Context not set");
     } else {
        // Any other Context type is ignored after a trace, so both this field and the superclass
        // context keep their earlier values.
        if (obj instanceof KeyedContext) {
           keyedContext = (KeyedContext)obj;
           super.setContext (obj);
        } else {
           if (auto.isTracing (classOf.Detail))
              auto.print ("KeyedTableAdapter " + adapterID + " Invalid input Context: " +
                          obj.getClass ().getName () + ". Context not set");
        }
     }
     auto.exit ();
  }

  public boolean requestIsAuthorized()
  {
    String here = "requestIsAuthorized()";

    Function auto = unit.entry(entryOf.Public, here);

    // As shown, the result is always true, so the not-authorized branches in callers run only when
    // an override returns false.
    boolean isAuthorized = true;
    if (auto.isTracing(classOf.Detail)) {
      if (isAuthorized) {
        auto.print("KeyedTableAdapter " + adapterID + " Request is authorized");
      }
      else {
        auto.print("KeyedTableAdapter " + adapterID +
                   " Request is not authorized");
      }
    }

    return auto.exitFunction(isAuthorized);
  }


  public boolean isRowHidden(PBased eventData)
  {
    String here = "isRowHidden()";

    Function auto = unit.entry(entryOf.Public, here);

    boolean answer = false;
    // A null row is reported as not hidden.
    if (eventData == null) {
      if (auto.isTracing(classOf.Detail)) {
        auto.print("Error: KeyedTableAdapter " + adapterID +
                   " input row is null");
      }
    }
    else {
      // "-13028" holds the list of adapters hiding this row
      PBasedList
          hadpters = (PBasedList) eventData.getProperty("-13028");
      if (hadpters != null) {
        // Entries are compared by identity, so only this exact adapter instance counts; a
        // different adapter of the same class does not hide the row.
        Enumeration enumeration = hadpters.elements();
        while (enumeration.hasMoreElements()) {
          Adapter adapter = (Adapter) enumeration.nextElement();
          if (adapter == this) {
            answer = true;
            break;
          }
        }
      }
      else {
        if (auto.isTracing(classOf.Detail)) {
          auto.print("No HidingAdapters exist");
        }
      }
    }

    if (auto.isTracing(classOf.Detail)) {
      if (answer) {
        auto.print("Row hidden by this KeyedTableAdapter " + adapterID);
      }
      else {
        auto.print("Row not hidden by this KeyedTableAdapter " + adapterID);
      }
    }

    return auto.exitFunction(answer);
  }

  public void resetModelRequest()
  {
     String here = "resetModelRequest()";

     Function auto = unit.entry (entryOf.Public, here);

     if (!requestIsAuthorized ()) {
        if (auto.isTracing (classOf.Detail))
           auto.print ("KeyedTableAdapter " + adapterID + " Request execution not authorized. Skipping");
        auto.exit ();
        return;
     }

     try {
        rqst = createModelRequest ();
        // A null request ends the method here, so the context keeps its previous request and no
        // restore is done.
        if (rqst == null) {
           if (auto.isTracing (classOf.Error)) {
              auto.print ("KeyedTableAdapter " + adapterID + " Request not created");
              auto.print ("KeyedTableAdapter " + adapterID +
                          " Skipping model restore");
           }
           auto.exit ();
           return;
        }

        // The adapter is deactivated while the request is swapped and the restore is started, then
        // reactivated. If any of these steps throws, the catch only traces it, and activate is not
        // reached once deactivate has run.
        deactivate ();
        keyedContext.setModelRequest (rqst);
        keyedContext.restoreModel (0);
        activate ();
     }
     catch (Exception ex) {
        if (auto.isTracing (classOf.Error)) {
           auto.print ("EXCEPTION: " + ex.toString ());
        }
     }
     auto.exit ();
  }
  
  public Context makeContext () {
    String here = "makeContext";
    Function auto = unit.entry (entryOf.Public, here);

    if (auto.isTracing (classOf.Detail))
       auto.print ("KeyedTableAdapter " + adapterID + " making new KeyedContext");
    Context result = null;
    try {
      // "-4067" names the context class to instantiate
      result = (Context)Class.forName ((String)getProperty ("-4067")).newInstance ();
       if (auto.isTracing (classOf.Detail)) auto.print ("KeyedContext made using CONTEXT_TYPE");
    }
    catch (Exception ex) {
      result = new KeyedContext ();
       if (auto.isTracing (classOf.Detail)) auto.print ("KeyedContext made using default constructor");
    }
    // Binding to the window happens only when an application context is present; without one, the
    // new context is still created and returned.
    if (appContext == null) {
        if (auto.isTracing (classOf.Error)) auto.print ("Warning: Adapter has null CNPAppContext. Context CNP Window binding not done");
     } else {
      String instance = appContext.getWindowName ();
        if (auto.isTracing (classOf.Detail)) auto.print ("Binding Context " + result.instanceID + " to CNP Window " + instance);
        appContext.bindObject (result);
     }
    // A configured class that is a Context but not a KeyedContext is returned here, but setContext
    // rejects it, so the adapter does not keep it.
    setContext (result);
    return (Context)auto.exitFunction (result);
  }


  protected void quickFilterChangeComplete(ActionAdapterEvent actionAdapterEvent)
  {
    String here = "quickFilterChangeComplete(ActionAdapterEvent)";
    Function auto = unit.entry(entryOf.Public, here);
    // Clearing the cache and then calling the no-argument update leads into the restore branch, so
    // the context reloads the model under the new filter.
    eventFlowRows = false;
    clearCache ();
    updateComponentFromModel();
    auto.exit();
  }


  protected void quickThresholdChangeComplete(ActionAdapterEvent actionAdapterEvent)
  {
     String here = "quickThresholdChangeComplete(ActionAdapterEvent)";
     Function auto = unit.entry(entryOf.Public, here);
     // Same sequence as the filter hook: reset the flag, drop the cache, then ask the context for
     // a fresh model.
     eventFlowRows = false;
     clearCache ();
     updateComponentFromModel();
     auto.exit();
  }

  /**
   * Get the model data of this adapter.
   *
   * @return The model that is associated with the adapter
   */
  public PBasedModel getModel()
  {
     final String here = "getModel()";
     Function auto = unit.entry (entryOf.Public, here);
     // Returns the cached model, which is null after clearCache, cleanup or
     // updateComponentFromState has run.
     return (PBasedModel)auto.exitFunction (cacheModel);
  }

  protected PBasedModel cacheModel = null;
  protected boolean eventFlowRows = true;
  protected Vector expandedEvents  = new Vector();

  public void cleanup()
  {
    final String here = "cleanup()";
    Function auto = unit.entry(entryOf.Public, here);
    // Superclass cleanup runs first. The cached table is then cleared without the class-level lock
    // that clearCache takes, and bundle is nulled, which also stops getImageIcon from loading new
    // icons.
    super.cleanup();
    if (cacheModel != null) {
      ((PBasedTable)cacheModel).clear();
      cacheModel = null;
    }
    bundle = null;
    auto.exit();
  }

  public void dumpTable(String methodName, PBasedTable table)
  {
    final String here = "dumpTable()";
    Function auto = unit.entry(entryOf.Public, here);

    if ((methodName != null) && (methodName.length() > 0)) {
      if (auto.isTracing(classOf.Detail))
        auto.print("Table Dump -- " + methodName);
    }

    if (table == null) {
      if (auto.isTracing(classOf.Detail))
        auto.print("Input table is null. Dump not done");
    } else {
      int nRows = table.getRowCount();
      int nColumns = table.getColumnCount();
      int i, j;

      // The loop runs whether or not tracing is on; only the printing depends on the Detail level.
      for (i = 0; i < nRows; i++) {
        PBasedArray row = (PBasedArray)table.getRow(i);
        // "-13022" holds the row key
        String key = (String)row.getProperty ("-13022");
        if (key == null) {
          if (auto.isTracing(classOf.Detail))
            auto.print("Row index " + i + " Key not defined");
        } else {
          if (auto.isTracing(classOf.Detail))
            auto.print("Row index " + i + " Key: " + key);
        }

        // dump column values
        for (j = 0; j < nColumns; j++) {
          Object o = table.getCell(i, j);
          if (auto.isTracing(classOf.Detail))
            auto.print("     Column " + j + ": " + o.toString());
        }
      }

    }
    auto.exit();
  }

  public void removeRowAtIndex(int indexToRemove)
  {
    String here = "removeRowAtIndex()";
    Function auto = unit.entry(entryOf.Public, here);

    // The cached table loses the row only when the index is below its row count; the superclass
    // removal always runs, so the cache and the displayed rows are kept in step.
    if (cacheModel != null && indexToRemove < ((PBasedTable)cacheModel).getRowCount()) {
      ((PBasedTable)cacheModel).remove(indexToRemove, indexToRemove, ((PBasedTable)cacheModel).getRow(indexToRemove));
    }
    super.removeRowAtIndex(indexToRemove);
    auto.exit();
  }

  public boolean getAttributesOnFirstDrop()
  {
    // Fixed at false for this adapter.
    return false;
  }

 /**
  * Get cache event count
  * @return int - number of cached events
  */
  public int getCacheEventCount ()
  {
    String here = "getCacheEventCount()";
    Function auto = unit.entry (entryOf.Public, here);
    int count = 0;
    // The count is the cached table's row count, or 0 when nothing is cached.
    if (cacheModel != null) {
      count = ((PBasedTable)cacheModel).getRowCount ();
    }
    return auto.exitFunction (count);
  }


 /**
  * Clear the cached model
  */
  public void clearCache ()
  {
    String here = "clearCache()";
    Function auto = unit.entry (entryOf.Public, here);
    if (keyedContext !=null) {
     // The lock is on the context's class object, not on the instance, so every adapter whose
     // context has the same class shares this lock. Without a context the cache is left untouched.
     synchronized(keyedContext.getClass ()) {
      if (cacheModel != null) {
        ((PBasedTable)cacheModel).clear ();
        cacheModel = null;
      }
     }
    }
    auto.exit ();
  }

      public static final String IBMCopyright = FW_Globals.IBMCopyright;
}
