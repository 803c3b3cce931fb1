/*
 * Edits a copy of a client adapter's state through a tree of child edit adapters and writes the
 * result back to the client. createAdapterGraph builds child presentation adapters from a
 * definition list and gives each child EditAdapter this adapter's client adapter, edit model,
 * model context and edit definition, then registers it in a list. Edit events funnel into
 * validate, which checks every registered child before any child commits, and editApply then
 * copies the edit state into the client's state and refreshes the client. The client adapter and
 * edit model must be set before the graph is built, because children copy them only at creation
 * time.
 */
package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectFactory;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PropertyContextPool;
import candle.fw.model.PropertySet;
import candle.fw.util.ParserErrorException;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The EditAdapter class is the superclass for edit adapter objects.
 *
 * <p>An EditAdapter edits the state of a client adapter.  It keeps a
 * list of child edit adapters, which are validated and applied together
 * before the edited state is copied back to the client adapter.
 */
public abstract class EditAdapter extends PresentationAdapter implements Editor, EditListener {

  /**
   * Adapter whose state is being edited; updateClientAdapter writes into it and cleanup detaches
   * from it.
   */
  private Adapter clientAdapter ;

  private MutablePBased editDef ;
  private PBasedModel editModel;
  private PropertyContextPool editModelContext ;
  private EditAdapter defaultEditor ;
  /**
   * Created lazily by addEditAdapter, so null means no child editors have been registered; every
   * loop over it checks for null first.
   */
  private Vector editAdapterList ;
  private boolean activeFlag;
  /**
   * While true, validate marks each child as being in a test pass for the duration of its
   * validation and commit.
   */
  private boolean inEditTest = false;

  /**
   * A new editor starts inactive with its popup disabled; activate is what marks it active.
   */
  public EditAdapter() {
    super();
    activeFlag = false;
    setPopupEnabled( false );
    
  }

  /*----------------------------------------------------------------------------
     public methods
  ----------------------------------------------------------------------------*/
    
  static Unit unit = null;
  static {
    // Trace unit shared by every instance; each traced method opens a Function entry on it and
    // closes it with exit or exitFunction.
    unit = new Unit( "EditAdapter", "candle.fw.pres", "1.8" );
  }
  /**
   * updateComponentFromState
   *  Called in createAdapterGraph after Adapter is created;
   *  the componentPanel of an EditAdapter is not expected to split.
   */
  public void updateComponentFromState()
  {
     // Only turns off splitting and reads nothing from the state, so subclasses that must load
     // components have to override this.
     setSplittable(false);		
  }

  protected void createAdapterGraph() {
  }

  public void setClientAdapter(Adapter clientAdapter) {
    // The trace output is produced only at Detail level, while the assignment below always
    // happens.
    Function f = unit.entry(entryOf.Public,
                      "setClientAdapter(Adapter)");
    if (f.isTracing(classOf.Detail))
    {
       if (clientAdapter == null)
       {
          f.print("Setting EditAdapter " + adapterID + " clientAdapter to null");
       }
       else
       {
          f.print("Setting EditAdapter " + adapterID + " clientAdapter to Adapter " + clientAdapter.adapterID );
          if (clientAdapter.getAppContext() == null)
          {
          f.print("ClientAdapter " + clientAdapter.adapterID + " not bound to CNPAppContext");
          }
          else
          {
          f.print("ClientAdapter " + clientAdapter.adapterID + " bound to CNP Applet " +
                                  clientAdapter.getAppContext().getAppletID());
          }
       }
    }
    this.clientAdapter = clientAdapter;
    f.exit();
  }


  public Adapter getClientAdapter() {
    Function f = unit.entry(entryOf.Public,
                      "getClientAdapter()");
    if (f.isTracing(classOf.Detail))
    {
       if (clientAdapter == null)
       {
          f.print("Returning EditAdapter " + adapterID + " clientAdapter (null)");
       }
       else
       {
          f.print("Returning EditAdapter " + adapterID + " clientAdapter to Adapter " + clientAdapter.adapterID );
       }
    }
    return (Adapter)f.exitFunction(clientAdapter);
  }


  /**
   * Edit definition is shared with every child created by createAdapterGraph, so a later
   * setEditDef here does not reach children already built.
   */
  public MutablePBased getEditDef() {
    return editDef;
  }

  public void setEditDef(MutablePBased editDef) {
    this.editDef = editDef;
  }

  /**
   * The edit state is a nested object held inside the edit definition; without a definition this
   * returns null and updateClientAdapter skips its state copy.
   */
  public MutablePBased getEditState() {
    MutablePBased editState = null;
    if (editDef != null) {
	  editState = (MutablePBased)editDef.getProperty("-1029");
    }
   return editState;
  }

  public void activate() {
    Function f = unit.entry(entryOf.Public,
                      "activate()");
    // Loads from the edit state before the edit model, and sets the active flag only afterwards,
    // so isActive is still false while both updates run.
    updateFromEditState();
    updateFromEditModel();
    activeFlag = true;
    f.exit();
  }
  
  public boolean isActive() {
    return activeFlag;
  }

  public void setActive(boolean active) {
    this.activeFlag = active;
  }

  /**
   * Reads the flag from this adapter's own state; a missing state or missing property yields
   * false, and a non-Boolean value would fail the cast with ClassCastException.
   */
  public boolean isDefault() {
    boolean isDefault = false;
    MutablePBased state = getState();
    if (state != null) {
      Boolean value = (Boolean)state.getProperty("-3006");
      if ( value != null )
      {
        isDefault = value.booleanValue();
      }
    }
    return isDefault;
  }


  public boolean shouldUpdateState() {
    return updateState;
  }

  public boolean shouldUpdateModel() {
    return updateModel;
  }

  public EditAdapter getDefaultEditor() {
    return defaultEditor;
  }

  public void setDefaultEditor(EditAdapter defaultEditor) {
    this.defaultEditor = defaultEditor;
  }
  
  /*----------------------------------------------------------------------------
     protected methods
  ----------------------------------------------------------------------------*/

  /**
   * createAdapterGraph
   *
   * Creates the child adapters described by adapterDef, recursively,
   * and adds them to componentAdapter.  Child EditAdapters share this
   * adapter's client adapter, edit model and edit definition and are
   * registered in the list of edit adapters.
   *
   */

  protected void createAdapterGraph(PresentationAdapter componentAdapter,
                                                        MutablePBased adapterDef) {
  
      // The recursive call below runs on this adapter, not on the child, so edit adapters nested
      // at any depth are all registered in this adapter's list and share its client, model and
      // definition.
      Function f = unit.entry( entryOf.Public, "createAdapterGraph(PresentationAdapter,MutablePBased)" ) ;

    if (adapterDef != null && adapterDef instanceof PBasedList) {
      Enumeration e = ((PBasedList)adapterDef).elements();
      if (e != null) {
        while (e.hasMoreElements()) {
          MutablePBased child = (MutablePBased)e.nextElement();
          try {
            // A child whose flag property is true is skipped entirely; the Boolean.FALSE default
            // means a missing property creates the child.
            if (! ((Boolean)child.getProperty("-4015", Boolean.FALSE)).booleanValue()) {

              // Initialize frame title of  Window
              setCNPWindowName(child);
              
              // Create Adapter object from adapter definition
              PresentationAdapter childAdapter = (PresentationAdapter)ObjectFactory.make(child) ;

              // Update panel from Adapter state
              childAdapter.updateComponentFromState() ;

              // Listeners are registered only after the component has been loaded from state.
              childAdapter.registerComponentListeners() ;               
              
              // The component panel of a child adapter is not splittable.
              childAdapter.setSplittable(false);

              if (childAdapter instanceof EditAdapter) {
                EditAdapter editAdapter = (EditAdapter) childAdapter;
                // The first EditAdapter found becomes the default editor; the isDefault check
                // below then lets a later child replace it, so the last child reporting default
                // wins.
                if (defaultEditor == null) {
                  setDefaultEditor(editAdapter);
                }
                // Children receive the client adapter current at this moment; setting a different
                // one on this adapter later does not update them.
                editAdapter.setClientAdapter(clientAdapter) ;

                editAdapter.setEditModel(getEditModel()) ;
                editAdapter.setEditModelContext(getEditModelContext()) ;
                
                // add def to editAdapter
                editAdapter.setEditDef(getEditDef());
                
                // Checked only after setEditDef, since the edit definition has just been assigned
                // to the child.
                if ( editAdapter.isDefault() ) {
                  setDefaultEditor(editAdapter);
                }
                
                // Register the child EditAdapter with this adapter
                addEditAdapter(editAdapter);
              }

              // Recursively create the adapter hierarchy
              createAdapterGraph(childAdapter, child);

              // Add adapter to its parent adapter
              componentAdapter.addAdapter(childAdapter);

            }
          } catch(Exception except) {
            // A failure on one child is traced and swallowed, and the loop continues with the next
            // definition.
            if (f.isTracing(classOf.Error)) {
               f.print("EXCEPTION: UnknownException --> Error creating Adapter Graph Exception: " + except.toString());
               f.print("EXCEPTION: Def to evaluate: " + child.toString());
            }
          }
        }
      }
    }
    f.exit() ;
  }


  public void setEditModel(PBasedModel editModel) {
    this.editModel = editModel;
  }


  public PBasedModel getEditModel() {
    return editModel;
  }


  public void setEditModelContext(PropertyContextPool editModelContext) {
    this.editModelContext = editModelContext;
  }


  public PropertyContextPool getEditModelContext() {
    return editModelContext;
  }
  
 public void updateFromEditState() {
 }

 public void updateFromEditModel() {
 }

 public void updateStateFromComponent() {
 }

 public void updateComponentFromModel(PBasedModel componentModel)
 {
 }

 public void updateModelFromComponent() {
 }

 /**
 * addEditAdapter
 *
 * <p>Adds an edit adapter to the list, creating the list on first use.
 * The list is a vector as elements() is used to walk it.
 *
 */
 public void addEditAdapter(EditAdapter editAdapter) {
    Function f = unit.entry(entryOf.Public,
                      "addEditAdapter(EdtAdapter)");
    // Lazy creation keeps adapters without child editors at a null list, which every other method
    // treats as empty.
    if (editAdapterList == null) {
      editAdapterList = new Vector();
    }
    editAdapterList.addElement(editAdapter);
    f.exit();
  }
  
/*----------------------------------------------------------------------------
   Edit method stubs
----------------------------------------------------------------------------*/
  public void editOK(EditEvent event) {
     // editClose calls editOK, which calls editApply, so closing and OK both validate and write
     // back to the client.
     editApply(event);
  }
  
  public void editClose(EditEvent event) {
     editOK(event);
  }
  
  public void editApply(EditEvent event) {
    Function f = unit.entry(entryOf.Public,
                      "editApply(EditEvent)");
    try
    {
      // Validation runs first and commits the children, so updateClientAdapter sees the state
      // copied from the components; if validation throws, the client is left untouched.
      validate();
      updateClientAdapter();
    } catch (Exception e) {
      if (e instanceof IllegalStateException)
      {
        throw (IllegalStateException)e;
      }
      else if (e instanceof ParserErrorException)
      {
        // ParserErrorException is rethrown without wrapping, so it must be unchecked, since
        // editApply declares no checked exceptions.
        throw (ParserErrorException)e;
      }
      else
      {
        // Any other failure, including a checked InvalidObjException thrown by validate(), is
        // rethrown as IllegalStateException with the same message, as editTest does.
        throw new IllegalStateException( e.getMessage() );
      }
    }
    f.exit();
  }
  
  public void editGroup(EditEvent event) {
    Function f = unit.entry(entryOf.Public,
                      "editGroup(EditEvent)");
    f.exit();
  }
  
  public boolean inEditTest()
  {
      return inEditTest;
  }
  
  public void setInEditTest( boolean test ) 
  {
      inEditTest = test;
  }
  
  public void editTest(EditEvent event) {
    Function f = unit.entry(entryOf.Public,
                      "editTest(EditEvent)");
    try {
      // validate also commits each child and copies component values into its state, so a test
      // pass changes the edit state even though the client adapter is not updated.
      validate() ;
    } catch (IllegalStateException e) {
      throw e;
    } catch (Exception e) {
      if (f.isTracing(classOf.Error)) {
         f.print("EXCEPTION: Unknownexception --> Exception: " + e.toString()) ;
         f.print("           Will be re-thrown as IllegalStateException to indicate formula error.") ;
      }
      // Any checked failure such as InvalidObjException becomes an IllegalStateException carrying
      // only the message, so callers catch one type either way.
      throw new IllegalStateException( e.getMessage() ) ;
    }
    f.exit();
  }

  public void editCancel(EditEvent event) {
    Function f = unit.entry(entryOf.Public,
                      "editCancel(EditEvent)");
    f.exit();
  }

  public void editHelp(EditEvent event) {
    Function f = unit.entry(entryOf.Public,
                      "editHelp(EditEvent)");
    f.exit();
  }
  
  public void editReset(EditEvent event) {
    Function f = unit.entry(entryOf.Public,
                      "editReset(EditEvent)");
    f.exit();
  }

  public void editDefault(EditEvent event) {
    Function f = unit.entry(entryOf.Public,
                      "editDefault(EditEvent)");
    f.exit();
  }

  public void editAction(EditEvent event) {
  }
  
  public void commitChanges() {
  }
  
  /**
   * validate
   *
   * This will be called from editTest() or editApply().
   * Note: editAdapterList is a vector of EditAdapters.
   *       each EditAdapter will be validated.
   *
   */

  public void validate() throws InvalidObjException {
    Function f = unit.entry(entryOf.Public,
                            "validate()");
    // Two passes: every child is validated before any child commits, so one invalid child stops
    // the loop before any changes are committed.
    if (editAdapterList != null) {
      for ( Enumeration e = editAdapterList.elements(); e.hasMoreElements() ; ) {
        EditAdapter editAdapter = (EditAdapter)e.nextElement();
        // The test flag is pushed to the child before its validate call so the child can tell a
        // test from an apply.
        if ( inEditTest ) editAdapter.setInEditTest( true );
        editAdapter.validate();
      }
      for ( Enumeration e = editAdapterList.elements(); e.hasMoreElements() ; ) {
        EditAdapter editAdapter = (EditAdapter)e.nextElement();
        editAdapter.commitChanges();
        // Commit precedes the state copy, so the state is filled from the committed component
        // values.
        editAdapter.updateStateFromComponent();

        // The child's test flag is cleared only here, after its commit.
        if ( inEditTest ) editAdapter.setInEditTest( false );
      }
    }
    f.exit();
  }

  protected void updateClientAdapter() {
    Function f = unit.entry(entryOf.Private,
                      "updateClientAdapter()");
    // Without a client adapter nothing is written and nothing is repainted.
    if (clientAdapter != null) {

      // If a child EditAdapter wants its state updated, ...
      if (shouldUpdateClientState())
      clientAdapter.putProperty("-1022",
                               getEditDef().getProperty("-1022"));


      MutablePBased editState = getEditState();
      MutablePBased clientState = clientAdapter.getState();

      // Both states must exist for the copy; when either is missing, the client is still repainted
      // below.
      if (editState != null && clientState != null)
      {

        // Mark the current workspace as changed when checkPBased reports it
        if ( FW_Utility.checkPBased( editState, clientState ) )
        {
           // The workspace is marked before the copy, while the edit and client states can still
           // differ.
           getNavigator().getCurrentWorkspace().setWorkspaceChanged(true);
        }

        // Update ClientAdapter state with edits from EditAdapter
        clientState.setProperties((PropertySet)editState.getProperties());

        // For example, with children reporting update-state false, true, false,
        // shouldUpdateClientState returns true, so the client reloads its component from the new
        // state.
        if (shouldUpdateClientState()) {
          clientAdapter.updateComponentFromState();
        }

        // If a child EditAdapter wants its model updated, ...
        if (shouldUpdateClientModel()) {
          clientAdapter.updateComponentFromModel();
        }
      }

      // If the client adapter is a PresentationAdapter, then repaint its component
      if (clientAdapter instanceof PresentationAdapter) {
        // Repainting happens whether or not the state was copied, so any PresentationAdapter
        // client is redrawn after every apply.
        PresentationAdapter presentationAdapter = (PresentationAdapter)clientAdapter;
        presentationAdapter.repaintComponent();
      }
    }
    f.exit();
  }
  
  protected void resetEditAdapters() {
    Function f = unit.entry(entryOf.Private,
                      "resetEditAdapters()");
    // Each child gets the current edit model, reloads from the edit state, goes back to inactive
    // and has both update flags turned on again.
    if (editAdapterList != null) {
      for ( Enumeration e = editAdapterList.elements(); e.hasMoreElements() ; ) {
        EditAdapter editAdapter = (EditAdapter)e.nextElement();
        editAdapter.setEditModel(getEditModel());
        editAdapter.updateFromEditState();
        editAdapter.activeFlag = false;
        editAdapter.updateState = true;
        editAdapter.updateModel = true;
      }
    }
    f.exit();
  }
  
  protected boolean shouldUpdateClientState() {
    Function f = unit.entry(entryOf.Private,
                      "shouldUpdateClientState()");
    boolean shouldUpdateClientState = false;
    if (editAdapterList != null) {
      // The loop stops at the first child that wants its state updated; an empty or null list
      // gives false.
      for ( Enumeration e = editAdapterList.elements(); !shouldUpdateClientState && e.hasMoreElements() ; ) {
        EditAdapter editAdapter = (EditAdapter)e.nextElement();
        shouldUpdateClientState = editAdapter.shouldUpdateState();
      }
    }
    return f.exitFunction(shouldUpdateClientState);
  }
  
  protected boolean shouldUpdateClientModel() {
    Function f = unit.entry(entryOf.Private,
                      "shouldUpdateClientModel()");
    boolean shouldUpdateClientModel = false;
    if (editAdapterList != null) {
      // Same short-circuit scan as shouldUpdateClientState, applied to the model flags; any single
      // true makes the result true.
      for ( Enumeration e = editAdapterList.elements(); !shouldUpdateClientModel && e.hasMoreElements() ; ) {
        EditAdapter editAdapter = (EditAdapter)e.nextElement();
        shouldUpdateClientModel = editAdapter.shouldUpdateModel();
      }
    }
    return f.exitFunction(shouldUpdateClientModel);
  }

/*----------------------------------------------------------------------------
   public cleanup
----------------------------------------------------------------------------*/

  /**
   * cleanup.
   *
   * Detaches this EditAdapter from its client adapter and nullifies the
   * references that this EditAdapter contains.
   *
   */
  public void cleanup() {
    Function f = unit.entry(entryOf.Public,
                      "cleanup()");
    
    // The superclass cleans up first, then the client is told to drop its edit adapter.
    super.cleanup() ;

    // remove edit adapter from client adapter
    Adapter clientAdapter = getClientAdapter() ;
    if (clientAdapter != null) {
      clientAdapter.removeEditAdapter() ;
    }

    // nullify objects
    Object  o = null ;
    editDef = null ;
    editModel = null ;
    editModelContext = null ;
    defaultEditor = null ;
    // With the list nulled, later calls to validate, resetEditAdapters or the shouldUpdate checks
    // treat this adapter as having no children.
    editAdapterList = null ;

    f.exit();
  }
  
/*----------------------------------------------------------------------------
   private variables
----------------------------------------------------------------------------*/
  private boolean updateState = true ;
  /**
   * Both flags start true and are read by the parent's shouldUpdateClientState and
   * shouldUpdateClientModel; resetEditAdapters sets them true again.
   */
  private boolean updateModel = true ;
 
  private static final String IBMCopyright =
    FW_Globals.IBMCopyright;

}
