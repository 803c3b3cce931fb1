/*
 * Builds and manages the main workspace window. Given a Workspace, it installs the workspace's
 * menu bar and toolbar. It then adds status bar areas: a hub date/time label refreshed by a Swing
 * timer, a server status label with icon and tooltip, and, on request, a toggle button that
 * restores the navigator. Adapters' layout components are placed in the client pane. A static list
 * holds frames passed to addWorkspaceFrame, which make does for each frame it builds, so callers
 * can enumerate frames or find one by application context; cleanup takes the frame out of that
 * list and stops the timer.
 */
package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.PBasedList;
import candle.fw.model.SystemStateMgr;
import candle.fw.pres.ActionListDefinition;
import candle.fw.pres.Adapter;
import candle.fw.pres.MenuBarAdapter;
import candle.fw.pres.MenuDefinition;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.ResImage;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.Workspace;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwImageBundle;
import candle.fw.util.CNPAppContext;
import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.MultiLineToolTipJLabel;
import candle.kjr.swing.StatusBar;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.SingletonManager;

import com.objectspace.jgl.predicates.IdenticalTo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class WorkspaceFrame extends FrameAdapter
{
    // trace
    static Unit unit = null;
    static
    {
        // The trace unit is created once when the class loads; most methods below open a Function
        // from it and close it with exit or exitFunction before returning.
        unit = new Unit("WorkspaceFrame", "candle.fw.pres", "1.20");
    };

    private final static String IBMCopyright = FW_Globals.IBMCopyright;

    // Resource Bundle
    private static final Bundle bundle = KfwBundle.getBundle();
    private static final Bundle imageBundle = KfwImageBundle.getBundle();

    /**
     * The localized message resources.
     */
    private static final ResourceBundle msgBundle = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");

    // instance variables
    private transient MultiLineToolTipJLabel serverstatusArea = null;
    /**
     * Stays null until createDateTimeArea finds a status bar; the null check there means repeated
     * calls build the label only once.
     */
    private transient MultiLineToolTipJLabel dateTimeArea = null;
    /**
     * The three server icons are loaded together in createServerStatusArea and swapped by
     * _setServerStatusArea according to the state and the SSL property.
     */
    private transient ImageIcon serverstatusAreaIconGreen = null;
    private transient ImageIcon serverstatusAreaIconLock = null;
    private transient ImageIcon serverstatusAreaIconRed = null;
    /**
     * Non-null while the restore button exists; removeRestoreButtonArea clears it only after
     * taking it off the status bar, and isRestoreButtonVisible reports on this field alone.
     */
    private transient JToggleButton restoreButtonArea = null;
    private transient ImageIcon restoreButtonAreaIcon = null;

    /**
     * Fires every second at first, then every minute once the hub delta can be read; started in
     * createDateTimeArea and stopped in cleanup.
     */
    private Timer hubTimeTimer = null;
    private TimerActionListener hubTimeListener = null;
    /**
     * Localized prefix read from the bundle once and prepended to each formatted time.
     */
    private String timeLabel = null;
    /**
     * hubCal and hubTime are reused on each refresh instead of being reallocated; the timer
     * listener does no start-up refresh while hubCal is null.
     */
    private Calendar hubCal = null;
    private Date hubTime = null;

    /**
     * Rejects a null workspace before allocating anything. The frame gets the workspace's
     * application context, then initialize installs menus, toolbar and status areas, and only
     * after that is the frame registered in the static list, so a registered frame has already
     * been initialized.
     */
    public static WorkspaceFrame make(Workspace workspace)
    {
        // Tracing
        Function f = unit.entry(entryOf.Public, "make(Workspace)");
        if (workspace == null)
            throw new NullPointerException();
        WorkspaceFrame frame = new WorkspaceFrame(workspace.getAppContext());
        frame.initialize(workspace);
        addWorkspaceFrame(frame);
        return (WorkspaceFrame) f.exitFunction(frame);
    }

    public WorkspaceFrame(CNPAppContext applicationContext)
    {
        super(applicationContext);
        unit.entry(entryOf.Public, "WorkspaceFrame(CNPAppContext)").exit();
    }

    /** Add an Adapter's layout component to the client pane of this FrameAdapter.*/
    public void addComponent(Adapter nextAdapter)
    {
        // Tracing
        Function f = unit.entry(entryOf.Public, "addComponent(Adapter)");

		PresentationAdapter adapter = null;
		// When the client pane has not been built, the call does nothing but trace an error.
		if (this.clientPane != null)
		{
            if (f.isTracing(classOf.Detail))
                f.print("Adding adapter "+nextAdapter.adapterID+" to clientPane");
            // The cast requires a PresentationAdapter; any other Adapter subtype fails with
            // ClassCastException. A null layout component is only traced, and nothing is added.
            adapter = (PresentationAdapter)nextAdapter;
            Component adapterTarget = (Component)adapter.getLayoutComponent();
			  if(adapterTarget == null) {
			    if(f.isTracing(classOf.Error))
			       f.print("Adapter " + nextAdapter.adapterID + " layout component is null. Not added");

			  }
			  else
			    this.clientPane.add(adapterTarget, BorderLayout.CENTER);
		}
		else
		{
			if (f.isTracing(classOf.Error))
		       f.print("WorkspaceFrame clientPane is null");
        }
    	f.exit();
    }

    public void removeComponent(Adapter adapter)
    {
        // Tracing
        Function f = unit.entry(entryOf.Public, "removeComponent(Adapter)");
        // Mirrors addComponent: a null client pane or a null layout component leaves the pane
        // unchanged, the latter traced as an error. No PresentationAdapter cast is needed here.
        if (this.clientPane != null)
		{
            Component adapterTarget = (Component)adapter.getLayoutComponent();
			if(adapterTarget == null) {
				if(f.isTracing(classOf.Error))
			       f.print("Adapter " + adapter.adapterID + " layout component is null");
			}
			else
			  this.clientPane.remove(adapterTarget);
		}
		f.exit();
    }

    //
    // Cleanup
    //
    public void cleanup()
    {
        // Tracing
        Function f = unit.entry(entryOf.Public, "cleanup()");

        // Cleanup the workspace
        Workspace workspace = null;
        // The workspace is cleaned while the frame is still registered. After that the frame
        // leaves the static list and the timer stops, so no further refreshes are scheduled on its
        // label. The superclass cleanup runs last.
        if ((workspace = getWorkspace()) != null)
        {
            workspace.cleanup(true);
        }

        // remove the WorkspaceFrame from Collection
        removeWorkspaceFrame(this);

        // The timer is null when createDateTimeArea never set it up, for example without a status
        // bar or after an earlier exception in initialize.
        if (hubTimeTimer != null)
            hubTimeTimer.stop();

        // Do the routine cleanup
        super.cleanup();
        f.exit();
    }

    //
    //  initialize the window
    //
    private void initialize(Workspace workspace)
    {
        // Tracing
        Function f = unit.entry(entryOf.Public, "initialize(Workspace)");

        // set the Workspace
        setWorkspace(workspace);

        // One try covers the whole sequence, so an exception in any step skips the rest: a failing
        // menu bar, for example, leaves the toolbar and both status areas uncreated. The error is
        // only traced.
        try
        {
            // Get the MenuBar
					boolean hasFrame = true;

					// In a browser client, hasFrame records whether isSameContentPane matches the
					// applet's content pane, and the result is passed to setMenuBar; outside a
					// browser it stays true.
					if(CNPGlobalAppContext.isBrowserClient()) {
					  Container c = ((JApplet)appContext.getApplet()).getContentPane();
					  hasFrame = this.isSameContentPane(c);
					}

                // createMenuBar and createToolBar return null when the workspace defines no menu
                // bar or toolbar definition, and that null is passed on as is.
                setMenuBar(createMenuBar(workspace),hasFrame);

            // Get the ToolBar
                setToolBar(createToolBar(workspace), true);
				createDateTimeArea();
                createServerStatusArea();
        }
        catch (Exception e)
        {
            if (f.isTracing(classOf.Error))
               f.print("EXCEPTION: Invalid Menu or ToolBar for Workspace: "
                                            + workspace.toString());
        }

        // Tracing
        f.exit();
    }

    /**
     * Method creates the MenuBar for this Component
     */
    private MenuBarAdapter createMenuBar(Workspace workspace)
    {
        // Tracing
        Function f = unit.entry(entryOf.Private, "createMenuBar(Workspace)");
        MenuBarAdapter menuBar = null;
        // get the menuBar definition
        MenuDefinition menuBarDefinition = workspace.getMenuBarDefinition();
        if (menuBarDefinition != null)
        {
            menuBar = MenuBarAdapter.make(
                                workspace.getActionDispatcher(),
                                menuBarDefinition);
        }
        return (MenuBarAdapter) f.exitFunction(menuBar);
    }

    /**
     * Method creates the ToolBar for this Component
     */
    private ToolBarAdapter createToolBar(Workspace workspace)
    {
        // Tracing
        Function f = unit.entry(entryOf.Private, "createToolBar(Workspace)");
        ToolBarAdapter toolBar = null;

        // get the toolBar definition
        ActionListDefinition tool = workspace.getToolBarDefinition();
        if (tool != null)
        {
            toolBar = ToolBarAdapter.make(workspace.getActionDispatcher(),
                                          tool, getAppContext());
        }
        return (ToolBarAdapter) f.exitFunction(toolBar);
    }

    //
    // Creates the hub date/time area in the status bar and starts its update timer
    //
    public void createDateTimeArea()
    {
        //Tracing
        Function f = unit.entry(entryOf.Public, "createDateTimeArea");
        // A missing status bar leaves the label, timer and calendar all null, so a later call can
        // still complete the setup.
        if(this.dateTimeArea == null) {
            StatusBar sb = this.statusBar();
            if(sb != null) {
                // Timer setup is guarded on its own: if it throws, the label is still built, but
                // hubTime may stay null, and updateHubTimeDate then shows the bundle's KFWz001800
                // text.
                try {
					hubTimeListener = new TimerActionListener();
					// The delay starts at one second, and TimerActionListener uses this exact
					// value to recognise that it is still in its start-up phase.
					hubTimeTimer = new Timer(1000, hubTimeListener);
					hubTimeTimer.start();
					hubCal = Calendar.getInstance();
					hubTime = new Date();
                } catch(Exception ex) {
                    if (f.isTracing(classOf.Error))
                        f.print("EXCEPTION: Unable to initialize hubtimeListener and timer: " + ex.toString());
                }
                this.dateTimeArea = new MultiLineToolTipJLabel();
                ImageIcon icon = new ImageIcon(ResImage.getImage("900SECS"));

                this.dateTimeArea.setIcon(icon);

                // The label is configured and added only when findComponent does not already find
                // it with index 0; otherwise it keeps its icon but gets no text.
                if(sb.findComponent(this.dateTimeArea, 0) == null) {
                    // Placeholder text, after the label as the real text, that sets the
                    // preferred width before the slot size is fixed.
					timeLabel = bundle.getString("KFWq0009");
                    this.dateTimeArea.setText(timeLabel + "DAY, MM/DD/YYYY HH:MM PM");
					dateTimeArea.setToolTipText(bundle.getString("KFWq0010"));
					this.dateTimeArea.setFont(sb.getFont());
					// The slot is sized from the placeholder's preferred size, not from the first
					// real time string.
					int dtslot = sb.addComponent(dateTimeArea, 0);
					sb.setSlotSize(dtslot, dateTimeArea.getPreferredSize(), 1);
					// The first real value replaces the placeholder at once instead of waiting for
					// the first timer tick.
					updateHubTimeDate();
                }
            }
        }
        f.exit();
    }

	public void updateHubTimeDate()
	{
        Function f = unit.entry(entryOf.Public, "updateHubTimeDate");
        // Any failure, whether reading the hub time, a null hubTime or formatting, lands in the
        // catch and shows the bundle's KFWz001800 text instead. hubTime is changed in place and
        // hubCal is kept in step with it.
        String s = "";
        try {
			long mydefinematel = CNPGlobalAppContext.getFullHubTime();
			if (f.isTracing(classOf.Detail))
			    f.print("Unformatted Hub Time = " + mydefinematel);
			hubTime.setTime(mydefinematel);
			hubCal.setTime(hubTime);
			s = FW_Utility.dFormatDOW.format((Object) hubTime);
			if (f.isTracing(classOf.Detail))
				f.print("Formatted Hub Time = " + s);
		} catch(Exception e) {
			s = bundle.getString("KFWz001800");
		}
		this.dateTimeArea.setText(timeLabel + s);
		// The tooltip repeats the full label text, so the whole string can be read on hover.
		dateTimeArea.setToolTipText(dateTimeArea.getText());
		f.exit();
	}

	// Updates the hub time every second until the hub delta is available, then every minute
	private class TimerActionListener implements ActionListener
	{
        /**
         * actionPerformed finds its phase by comparing the timer's current delay with these
         * values; secDelay must equal the delay given to the Timer in createDateTimeArea.
         */
        private int secDelay = 1000;
        private int minDelay = 60000;
        private long oldSec = 0L;
        private long newSec = 0L;

		public void actionPerformed(ActionEvent e)
		{
		    // Start-up phase: getHUBDelta is called only as a probe, and its result is ignored. If
		    // it throws, the delay stays at one second and the next tick tries again. Either way,
		    // the label is refreshed once.
		    if(hubTimeTimer.getDelay() == secDelay) {
				if(hubCal != null) {
					try {
					        CNPGlobalAppContext.getHUBDelta();
						hubTimeTimer.setDelay(minDelay);
					} catch(Exception ex) {
					}
					updateHubTimeDate();
				}
			}
			// This check runs after the first branch, so on the tick where the delay switches both
			// branches run and the label is refreshed twice. A delay other than the two known
			// values refreshes nothing.
			if(hubTimeTimer.getDelay() == minDelay) {
			    updateHubTimeDate();
			}
		}
	}

    public void createServerStatusArea()
    {
        //Tracing
        Function f = unit.entry(entryOf.Public, "createServerStatusArea");
        // Like createDateTimeArea, this builds the label only once and does nothing when there is
        // no status bar.
        if(this.serverstatusArea == null) {
            StatusBar sb = this.statusBar();
            if(sb != null) {
                this.serverstatusArea = new MultiLineToolTipJLabel();
                this.serverstatusAreaIconGreen = new ImageIcon(ResImage.getImage("SVR_CONNECTED_20x20"));
                this.serverstatusAreaIconLock = new ImageIcon(ResImage.getImage("SSL_CONNECTION_ACTIVE_20x20"));
                this.serverstatusAreaIconRed = new ImageIcon(ResImage.getImage("SVR_NOTRESPONDING_20x20"));
                // Green is shown until setServerStatusArea applies the real state.
                this.serverstatusArea.setIcon(this.serverstatusAreaIconGreen);

                if(sb.findComponent(this.serverstatusArea, 0) == null) {
                    // Set the text to the desired width first
                    this.serverstatusArea.setText("123456789012345678901234567890123456789012345");
                    this.serverstatusArea.setFont(sb.getFont());
                    int ssslot = sb.addComponent(this.serverstatusArea, 0);
                    sb.setSlotSize(ssslot, this.serverstatusArea.getPreferredSize(), 1);

                    // serverstatusArea is already non-null here, so the nested
                    // _setServerStatusArea does not call createServerStatusArea again. Off the
                    // event dispatch thread, the state is applied later on that thread.
                    setServerStatusArea(SystemStateMgr.getServerState());//initial state
                }
            }
        }
        f.exit();
    }


    public boolean isRestoreButtonVisible()
    {
        Function f = unit.entry(entryOf.Public, "removeRestoreButtonArea()");
        // Reports only whether the button object exists, not whether Swing shows it; if
        // removeRestoreButtonArea did not find the button in the bar, this still returns true.
        boolean visible = false;
        if (restoreButtonArea != null)
        {
           visible = true;
        }
        return (boolean)f.exitFunction(visible);
    }

    public void removeRestoreButtonArea()
    {
        //Tracing
        Function f = unit.entry(entryOf.Public, "removeRestoreButtonArea()");
        // The preferred size is read before removal and passed with 0 to setSlotSize for the found
        // slot. The field is cleared only if findComponent found the button, so a later
        // createRestoreButtonArea can build a new one.
        if (restoreButtonArea != null)
        {
           StatusBar sb = this.statusBar();
           if(sb != null) {
                Object bObj = sb.findComponent(restoreButtonArea,1);
                Dimension dim = restoreButtonArea.getPreferredSize();
                if (bObj != null) {
                    sb.removeComponent(restoreButtonArea,1);
                    sb.setSlotSize(bObj,dim,0);
                    restoreButtonArea = null; //destroy the Button.
                }
              }
           }

        f.exit();
    }


    //add a new toolbutton MouseListener:
    private class ToolButtonMouseListener
      extends MouseAdapter{

     public void mouseEntered(MouseEvent evt) {
          JToggleButton aButton = (JToggleButton)evt.getSource();
          // Hover effect for unselected buttons only: the border is shown on enter and hidden on
          // exit. It is repainted only when the border state actually changes.
          if(aButton.isSelected() == false && aButton.isBorderPainted() == false) { //do not overwrite the selected button
              aButton.setBorderPainted(true);
              aButton.repaint();
          }
      }

      public void mouseExited(MouseEvent evt) {
          JToggleButton aButton = (JToggleButton)evt.getSource();
          if(aButton.isSelected() == false && aButton.isBorderPainted() == true) {//UnBorderize only the unselect buttons.
              aButton.setBorderPainted(false);
              aButton.repaint();
          }
      }
      // show the workspace popup on a right click
      public void mousePressed(MouseEvent evt)
      {
          if ((SwingUtilities.isRightMouseButton(evt))
          && (getWorkspace() != null)) {
              // The cast relies on this listener being attached only to a RestoreNavigatorButton,
              // as createRestoreButtonArea does. FW_Utility.getSuitableLocation places the popup
              // from the click point, the popup size and the button.
              RestoreNavigatorButton source = (RestoreNavigatorButton)evt.getSource();
              JPopupMenu pop = getWorkspace().getPopup();
              Point point = FW_Utility.getSuitableLocation(evt.getPoint(), pop.getPreferredSize(), source);
              pop.show(source, point.x, point.y);
          }
      }
    }


    public void createRestoreButtonArea()
    {
        //Tracing
        Function f = unit.entry(entryOf.Public,"createRestoreButtonArea()");
        // Returns at once if the button already exists, so it is not added twice.
        if(this.restoreButtonArea != null)
        {
          f.exit();
          return;
        }

        StatusBar sb = this.statusBar();
        if(sb != null) {
            Bundle bd = KfwBundle.getBundle();

            // The action shows a busy indicator on the frame's component and keeps the border
            // painted. It asks the workspace, if one is set, to restore its navigator, then clears
            // the busy indicator.
            ActionListener listener = new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent actionevent) {
                	UIFeedbackMgr.setForegroundBusy((java.awt.Component)WorkspaceFrame.this.getComponent(),true, true );
                    Workspace workspace = WorkspaceFrame.this.getWorkspace();
                    restoreButtonArea.setBorderPainted(true);
                    if (workspace != null)
                        workspace.restoreNavigator();

                    UIFeedbackMgr.setForegroundBusy((java.awt.Component)WorkspaceFrame.this.getComponent(),false, true );
                }
            };
            this.restoreButtonArea = new RestoreNavigatorButton(new ImageIcon(imageBundle.getImage("NAVIGATOR_ON_STATUSBAR")));
                          // The button text is the value NamedAttributeHelper.getNAME reads from
                          // the navigator's current context; with a null name, the button shows
                          // only its icon.
                          String name = NamedAttributeHelper.getNAME(workspace.getNavigator().getCurrentContext());
            if (name != null) {
                this.restoreButtonArea.setFont(sb.getFont());
                this.restoreButtonArea.setText(name);                
            }
            this.restoreButtonArea.setBorderPainted(false);
            this.restoreButtonArea.addActionListener(listener);
            ToolButtonMouseListener buttonMouselisteners = new ToolButtonMouseListener();
            this.restoreButtonArea.addMouseListener(buttonMouselisteners);
            this.restoreButtonArea.setFocusPainted(false);
            this.restoreButtonArea.setEnabled(true);
            // Height is pinned to 14 pixels in preferred, maximum and minimum size, while the
            // width keeps the natural size of icon plus text; for example, a preferred size of 120
            // by 22 becomes 120 by 14.
            Dimension dim = new Dimension(this.restoreButtonArea.getPreferredSize().width, 14);
            this.restoreButtonArea.setPreferredSize(dim);
            this.restoreButtonArea.setMaximumSize(dim);
            this.restoreButtonArea.setMinimumSize(dim);
            FW_Utility.initializeToolTipDefaults();
            this.restoreButtonArea.setToolTipText(bd.getString("KFWz001601"));

            // Added only if findComponent with index 1 (the index removeRestoreButtonArea also
            // uses) does not find it; the slot is sized from the pinned dimension.
            if(sb.findComponent(this.restoreButtonArea, 1) == null) {
                   int statblcnt = sb.addComponent(this.restoreButtonArea, 1, 1);
                   sb.setSlotSize(statblcnt,this.restoreButtonArea.getPreferredSize(),0);
            }
        }
        f.exit();
    }

    // Toggle button with a fixed tool tip location.
    private class RestoreNavigatorButton extends JToggleButton
    {
      RestoreNavigatorButton()
      {
         super();
      }

      RestoreNavigatorButton(Icon icon)
      {
         super(icon);
      }

      /**
       * The point is in the button's own coordinates, so each tooltip appears 5 pixels left of and
       * 30 pixels above the button's top-left corner, wherever the mouse is.
       */
      public Point getToolTipLocation(MouseEvent me)
      {

         return(new Point(-5, -30));
      }
    }



    public void setServerStatusArea(final int theState){
		Function f = unit.entry(entryOf.Public, "setServerStatusArea");
		// Swing components are changed on the event dispatch thread. Calls from other threads are
		// queued with invokeLater, so the label changes after this method returns; theState is
		// final so the Runnable can capture it.
		if(!SwingUtilities.isEventDispatchThread()) {
		    SwingUtilities.invokeLater(
			new Runnable() {
				public void run() {
					_setServerStatusArea(theState);
				}
			}
		    );
		} else {
			_setServerStatusArea(theState);
		}
		f.exit();
    }

    public void _setServerStatusArea(int theState)
    {
		Function f = unit.entry(entryOf.Public, "_setServerStatusArea");

        // Builds the status area on demand; if there is still no status bar, the method ends
        // without touching the label.
        if (serverstatusArea == null)
        {
            createServerStatusArea();
        }
        StatusBar sb = statusBar();
        if(sb != null)
        {
			Bundle bd = KfwBundle.getBundle();
			// States 0 to 3 each set icon, text and tooltip. Any other value leaves the label as
			// it was but still passes it to addComponent.
			switch(theState) {
				case 0: // available
                                    // A missing cnp.ssl.active property selects the green icon.
                                    // Any value starting with "Y" selects the lock icon.
                                    if(CNPGlobalAppContext.getProperty("cnp.ssl.active") != null && CNPGlobalAppContext.getProperty("cnp.ssl.active").startsWith("Y")){
                                           serverstatusArea.setIcon(this.serverstatusAreaIconLock);
                                           serverstatusArea.setText(bd.getString("KFWp0006") + " ");
                                           serverstatusArea.setToolTipText(msgBundle.getString("TIP_SERVERSTATUS_AVAILABLE_TEXT"));
                                    } else {
	                                        serverstatusArea.setIcon(this.serverstatusAreaIconGreen);
                                           serverstatusArea.setText(bd.getString("KFWp0005") + " ");
                                           serverstatusArea.setToolTipText(msgBundle.getString("TIP_SERVERSTATUS_AVAILABLE_TEXT"));
                            }
                             break;
				case 1: // degraded
                						serverstatusArea.setIcon(this.serverstatusAreaIconRed);
                                        serverstatusArea.setText(bd.getString("KFWp0008") + " ");
                                        serverstatusArea.setToolTipText(msgBundle.getString("TIP_SERVERSTATUS_DEGRADED_TEXT"));
                                        break;
				case 2: // unavailable
                                        serverstatusArea.setIcon(this.serverstatusAreaIconRed);
                                        serverstatusArea.setText(bd.getString("KFWp0007") + " ");
                                        serverstatusArea.setToolTipText(msgBundle.getString("TIP_SERVERSTATUS_UNAVAILABLE_TEXT"));
                                        break;
				case 3: // user authentication failed
                                        serverstatusArea.setIcon(this.serverstatusAreaIconRed);
                                        serverstatusArea.setText(bd.getString("USERID_AUTH_FAILED") + " ");
                                        serverstatusArea.setToolTipText(" ");
                                        break;
			}
            sb.addComponent(serverstatusArea, 0);
        }
		f.exit();
	}

    // internal list maintaining the workspace frames
    private static PBasedList workspaceframeList;

    // Methods
    public static int getWorkspaceFrameListSize()
    {
        Function f = unit.entry(entryOf.Public, "getWorkspaceFrameListSize()");
        int size = 0;
        // The list is created lazily by addWorkspaceFrame, so before any frame is added this
        // returns 0, and the other getters below return null.
        if(workspaceframeList != null){
            size = workspaceframeList.size();
        }
        return (int)f.exitFunction(size);
    }

    public static Enumeration getWorkspaceFrames()
    {
        Function f = unit.entry(entryOf.Public, "getWorkspaceFrames()");
        Enumeration wframes = null;
        if(workspaceframeList != null) {
           wframes = workspaceframeList.elements();
        }
        return (Enumeration)f.exitFunction(wframes);
    }

    public static WorkspaceFrame getFirstWorkspaceFrame()
    {
        Function f = unit.entry(entryOf.Public, "getFirstWorkspaceFrame()");
        WorkspaceFrame wframe = null;
        if(workspaceframeList != null) {
           wframe = (WorkspaceFrame)workspaceframeList.front();
        }
        return (WorkspaceFrame)f.exitFunction(wframe);
    }


    public static WorkspaceFrame getLastWorkspaceFrame()
    {
        Function f = unit.entry(entryOf.Public, "getLastWorkspaceFrame()");
        WorkspaceFrame wframe = null;
        if(workspaceframeList != null) {
           wframe = (WorkspaceFrame)workspaceframeList.back();
        }
        return (WorkspaceFrame)f.exitFunction(wframe);
    }


    public static WorkspaceFrame getWorkspaceFrame(CNPAppContext ctxt)
    {
        Function f = unit.entry(entryOf.Public, "getWorkspaceFrame(CNPAppContext)");
        WorkspaceFrame wframe = null;
        if(workspaceframeList != null) {
           Enumeration wframes = workspaceframeList.elements();
           while (wframes.hasMoreElements()) {
               WorkspaceFrame frame = (WorkspaceFrame)wframes.nextElement();
               // Compares application contexts by identity, not equals, and returns the first
               // matching frame in enumeration order, or null if none matches.
               if(frame.appContext == ctxt) {
                   wframe = frame;
                   break;
               }
           }
        }
        return (WorkspaceFrame)f.exitFunction(wframe);
    }

    public static void addWorkspaceFrame(WorkspaceFrame frame)
    {
        Function f = unit.entry(entryOf.Public, "addWorkspaceFrame");
        if(workspaceframeList == null) {
            workspaceframeList = new PBasedList();
            SingletonManager.add(workspaceframeList);
        }

        // IdenticalTo compares by reference, so adding the same frame twice keeps one entry, while
        // distinct frames are each kept.
        if(!workspaceframeList.contains(frame, new IdenticalTo())) {
           workspaceframeList.add(frame);
        }

        f.exit();
    }


    public static void removeWorkspaceFrame(WorkspaceFrame frame)
    {
        Function f = unit.entry(entryOf.Public, "removeWorkspaceFrame");
        // Before any frame has been added, the list is null and this call does nothing.
        if(workspaceframeList != null) {
            workspaceframeList.remove(frame);
        }
        f.exit();
    }
}
