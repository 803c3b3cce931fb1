package candle.fw.pres.dialogs.workflow;

public class WorkflowEditorAttributeSelectionDialog extends candle.fw.pres.DialogAdapter implements candle.fw.resources.KfwIds {

  /**
   * Attribute groups to be shown in the list.
   */
  public static final String ATTR_GROUPS = "AttrGroups";
  /**
   * Names of selected attributes
   */
  public static final String SELECTED_ATTRS = "SelectedAttrs";
  
  private static candle.kjr.resource.Bundle _bundle =
    candle.fw.resources.KfwBundle.getBundle();
    
  private candle.kjr.panel.CPanel _panel =
    _bundle.getPanel("panels/workflow/WorkflowEditorAttributeSelectionPanel.ser",false);

  private candle.fw.model.PBasedPanelDataPool _pool;
  private WorkflowEditorAttributeSelectionPanelHandler _handler;
  private boolean _okPressed = false;

  /** Constructor.
   * @param pool data pool
   * @exception Exception in case of problems
   */
  public WorkflowEditorAttributeSelectionDialog(java.awt.Container parent,
    javax.swing.JComponent relativeTo, candle.fw.model.PBasedPanelDataPool pool, boolean modal) throws Exception {
    // The third argument is 11 for a modal dialog and 10 otherwise; whatever it selects, the
    // dialog is made modal later regardless of this flag.
    super(parent,true,
          modal?11:10,true);
    Object notnull=null;
    candle.kjr.trace.Function function = unit.entry(candle.kjr.trace.entryOf.Public,
      "WorkflowEditorAttributeSelectionDialog(Container,String,PBasedTable)");
    if (pool == null) {
      throw new InstantiationException("Null pool passed to dialogue constructor");
    }
    _pool = pool;
    // The panel must come with its handler class; without it there is nothing to initialise, so
    // construction fails early.
    if (_panel.getClassHandler() == null) {
      throw new InstantiationException("Class handler not found");
    }
    _handler = (WorkflowEditorAttributeSelectionPanelHandler) _panel.getClassHandler();
    _handler.completePanelInitialization(this, modal);
    java.awt.Toolkit tk = dialog.getToolkit();
    java.awt.Dimension screenSize = tk.getScreenSize();
    // The window is parked off-screen while it is laid out, packed and filled, so no half-built
    // dialog flashes up before setSuitableLocation moves it into place.
    dialog.setLocation(-1000,-1000);
    setTitle(_bundle.getString("KFWwfdt00c"));
    setResizable(true);
    layoutClientPane();
    // Modal is forced on whatever the caller passed, so the flag only reaches the superclass and
    // the panel handler.
    dialog.setModal(true);
    // The parent shows busy only while the panel is filled from the pool; the flag is cleared
    // before the result is checked, so a failed load cannot leave it set.
    candle.fw.pres.UIFeedbackMgr.setForegroundBusy(parent,true,true,false);
    boolean b;
    try {
      b = updateClientFromModel();
    }
    finally {
      candle.fw.pres.UIFeedbackMgr.setForegroundBusy(parent,false,true,false);
    }
    // A failed load ends the dialog, but construction still goes on to pack and place the window.
    if (!b) {
      end();
    }
    // Packing must come after the panel has data, since the loaded content decides the preferred
    // size.
    getWindow().pack();
    _panel.afterDataLoaded();
    java.awt.Point suitableLoc = null;
    if (relativeTo != null) {
      java.awt.Rectangle rel = relativeTo.getBounds();
      int w = rel.width;
      int h = rel.height;
      // With a reference component, the dialog is put just below it, left edges aligned, and is
      // not clamped to the screen.
      suitableLoc = new java.awt.Point(relativeTo.getLocationOnScreen());
      suitableLoc.y += h;
    }
    else {
      java.awt.Dimension size = getWindow().getSize();
      // Without one, the window is capped at 80% of the screen each way and centred; on a
      // 1920x1080 screen a 2000x900 window becomes 1536x900 at (192,90).
      if (size.width > screenSize.width * 0.8)
        size.width = (int) (screenSize.width * 0.8);
      if (size.height > screenSize.height * 0.8)
        size.height = (int) (screenSize.height * 0.8);
      getWindow().setSize(size);
      suitableLoc = new java.awt.Point( (screenSize.width-size.width)/2, (screenSize.height-size.height)/2);
    }
    setSuitableLocation(suitableLoc, null);
    function.exit();
  }

  /** Return initial focus component. */
  protected java.awt.Component getInitialFocusComponent() {
    return _handler.getInitialFocusComponent();
  }
  
  /** Layout client area. */
  private void layoutClientPane() {
    Object notnull=null;
    candle.kjr.trace.Function function = unit.entry(candle.kjr.trace.entryOf.Public,"layoutClientPane");
    if (_panel != null) {
      getClientPane().add(_panel, java.awt.BorderLayout.CENTER);
    }
    function.exit();
  }

  /**
   * Handle pushing help button.
   * Subclasses to overload if they change control buttons.
   * @param event event object
   */
  public void editHelp(candle.fw.pres.EditEvent event) {
    Object notnull=null;
    candle.kjr.trace.Function function = unit.entry(candle.kjr.trace.entryOf.Public, "editHelp(EditEvent)");
    candle.kjr.help.HelpManager.loadTopic("kfw.dialog.workfloweditorselattr",null);
    function.exit();
  }

  /**
   * Handle pushing OK button.
   * If overloaded in subclass, it should call updateModelFromClient()
   * @param event event object
   */
  public void editOK(candle.fw.pres.EditEvent event) {
    Object notnull=null;
    candle.kjr.trace.Function function = unit.entry(candle.kjr.trace.entryOf.Public, "editOK(EditEvent)");
    try {
      updateModelFromClient();
      _okPressed = true;
    }
    catch(IllegalStateException e) {
      // Cannot complete processing OK -- means don't process events any more
      java.awt.Toolkit.getDefaultToolkit().beep();
      function.exit();
      return;
    }
    catch(Exception e) {
      if (function.isTracing(candle.kjr.trace.classOf.Error)) {
        function.print("Exception updating data pool: " + e);
      }
    }
    end();
    function.exit();
  }

  /**
   * Handle pushing Cancel button.
   * @param event event object
   */
  public void editCancel(candle.fw.pres.EditEvent event) {
    Object notnull=null;
    candle.kjr.trace.Function function = unit.entry(candle.kjr.trace.entryOf.Public, "editCancel(EditEvent)" );
    end();
    function.exit();
  }

  /** Update client from model data.
   * @return true if update is successful
   * @exception Exception in case of error
   */
   public boolean updateClientFromModel()
    throws Exception {
    Object notnull=null;
    candle.kjr.trace.Function function = unit.entry(candle.kjr.trace.entryOf.Public, "updateClientFromModel");
    _panel.setData(_pool);
    return function.exitFunction(true);
  }

  /**
   * Retrieve data from panel.
   * Subclasses that overload editOK() method should call this method.
   */
  public void updateModelFromClient() {
    Object notnull=null;
    candle.kjr.trace.Function function=unit.entry(candle.kjr.trace.entryOf.Public,"updateModelFromClient");
    _panel.getData();
    function.exit();
  }

  /**
   * Cleanup resources.
   * Subclasses that overload should call this version last.
   */
  public void cleanup() {
    Object notnull=null;
    candle.kjr.trace.Function  function=unit.entry(candle.kjr.trace.entryOf.Public, "cleanup()");
    super.cleanup();
    setVisible(false);
    close();
    // The pool belongs to the caller, so the reference is dropped rather than cleaned up.
    _pool = null; // not our responsibility
    // The handler is nulled after use, so cleanup must run only once.
    _handler.cleanup();
    _handler = null;
    function.exit();
  }

  /** Return whether OK was pressed. */
  public boolean okPressed() {
    return _okPressed;
  }

  /**
   * Repack window
   */
   public void repack() {
    getWindow().pack();
  }

  /** get OK button */
  public javax.swing.JButton getOKButton() {
    return buttonPanel.getButton(1);
  }

  /** static ref to trace unit */
  static candle.kjr.trace.Unit unit=new candle.kjr.trace.Unit("WorkflowEditorAttributeSelectionDialog",
          "candle.fw.pres.dialogs.workflow","1.3");                            

} // end of class "WorkflowEditorAttributeSelectionDialog"
