/*
 * Shows one shared modal dialog that reports the server connection state with a green or red icon
 * and a message. Callers use setServerStatus from any thread. It moves the work onto the Swing
 * event thread and runs _setServerStatus, which builds the dialog through makeServerStatusDialog
 * when none exists, skips a state equal to the last one applied, sets the icon and text, enforces
 * a 400x120 minimum size, centers the dialog and shows it. The icons, label, text area and dialog
 * instance are static, so later dialogs reuse the components built by the first. Closing clears
 * the shared instance, so the next status change builds a new dialog.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PBased;
import candle.fw.model.SystemStateMgr;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.ResImage;
import candle.fw.pres.adapters.WorkspaceFrame;
import candle.fw.resources.KfwBundle;
import candle.fw.util.CNPGlobalAppContext;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Colors;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class ServerStatusDialog extends DialogAdapter implements KeyListener {
    
    
    private static final String IBMCopyright = FW_Globals.IBMCopyright ;

    /*@ The method invocation unit.*/
    static Unit unit  =  null ;
    private static Bundle bundle;
    private static ResourceBundle msgBundle ;

    /**
     * The last state applied. _setServerStatus returns early when the incoming state equals it,
     * and it is not reset when the dialog closes.
     */
    private static int prevServerState = -1;
    /**
     * Minimum dialog size, applied after pack both in the constructor and in _setServerStatus.
     */
    private static final int SERVERSTATUSWIDTH = 400;
    private static final int SERVERSTATUSHEIGHT = 120;
    
	/**
	 * Built by the first constructor call and reused by every later dialog, so each new dialog
	 * adds these same component objects to its own panel.
	 */
	private static JLabel serverStatusIconLabel=null;
    private static JTextArea serverStatusText=null;
    
    private static ImageIcon serverstatusAreaIconGreen=null;
    private static ImageIcon serverstatusAreaIconRed=null;
    
    /**
     * The single shared dialog; null means none is open. It is set by the constructor and cleared
     * by cleanup and editOK.
     */
    private static ServerStatusDialog  serverstatusdialog = null;
    /**
     * Stays -1 until _setServerStatus reads the mnemonic from button 1; keyReleased compares Alt
     * key codes against it, so no Alt combination closes the dialog before then.
     */
    private static int okButtonMnemonic = -1;

    /**
     * Both bundles load once per class. bundle supplies the title key and msgBundle every status
     * message key.
     */
    static
    {
        unit  = new Unit ("ServerStatusDialog" , "candle.fw.pres" , "1.12") ;
        bundle = KfwBundle.getBundle();
        msgBundle = java.util.ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");
    }

    
    /**
     * Does nothing when a dialog already exists. The owner is the workspace frame's client pane,
     * or null when no workspace frame exists. On an exception the error is traced and the instance
     * stays null, so _setServerStatus shows nothing for that update.
     */
    public static void makeServerStatusDialog()
    {
    	Function fc = null; // trace function context
		fc = unit.entry(entryOf.Public, "makeServerStatusDialog");

    	if(serverstatusdialog==null){
			try	
			{
				if (fc.isTracing(classOf.Detail))
				{
                    StringBuffer sb = new StringBuffer();
                    sb.append("Creating ServerStatusDialog");
					fc.print(sb.toString() );
                }
				String dialogTitle;

				boolean dialogModal;
				int dialogStyle;
				boolean dialogResizable;
				dialogTitle = bundle.getString("KFWp0004");
				dialogStyle = 1;
				dialogModal=true;
				dialogResizable=false;
                JPanel wFrame = getWorkspaceFrameClientPane();
				// The constructor already stores this instance in serverstatusdialog, so this
				// assignment refers to the same object.
				serverstatusdialog = new ServerStatusDialog(wFrame,dialogTitle,dialogModal,dialogStyle,dialogResizable);
                if (wFrame == null) {
                    // no owner frame: keep the dialog on top
                    serverstatusdialog.getWindow().setAlwaysOnTop(true);
                }

			}
			catch(Exception e){
                if (fc.isTracing(classOf.Error))
				{
                    StringBuffer sb = new StringBuffer();
                    sb.append("Exception creating ServerStatusDialog");
					fc.print(sb.toString() );
                }
                fc.exit();
			}
		}
        fc.exit();
    }
    
    /**
     * Constructor for ServerStatusDialog
     * @param parent the parent object (parent frame or panel)
     * @param title
     * @param modal
     * @param style
     * @param resizable
     */
    public ServerStatusDialog(Container parent,String title,boolean modal, int style, boolean resizable)
	{
        super(parent,title, modal, style, resizable);

        Function c = null; // trace function context
		c = unit.entry(entryOf.Public, "ServerStatusDialog");

        // Screen size read now for centering at the end of construction.
        java.awt.Toolkit tk = dialog.getToolkit ();
        Dimension smallDim = tk.getScreenSize ();

        // Parked off-screen while components are added and packed, so the dialog is not seen at a
        // default place before it is centered.
        dialog.setLocation(-1000,-1000);
        dialog.addKeyListener(this);
        
        //
        // Icons for the server status.
        //
        if(serverstatusAreaIconGreen == null)
        	serverstatusAreaIconGreen = new ImageIcon(ResImage.getImage("SVR_CONNECTED_32x32"));//$NON-NLS-1$

        if(serverstatusAreaIconRed == null)
        	serverstatusAreaIconRed = new ImageIcon(ResImage.getImage("SVR_NOTRESPONDING_32x32"));//$NON-NLS-1$

        // Only the first construction creates the label and text area. The font and read-only
        // state set here persist for every later dialog.
        if (serverStatusIconLabel==null)
        {
            Font fixed_font = new Font("SansSerif", Font.PLAIN, 12);
        	serverStatusIconLabel = new JLabel("  ", serverstatusAreaIconGreen, JLabel.RIGHT);
            serverStatusText = new JTextArea();
            serverStatusText.setBackground( candle.kjr.util.Colors.dialogBackground() );
            serverStatusText.setFont(fixed_font);
            serverStatusText.setEditable(false);
        }
         
        //
        // Set gap in icon.
        //
        serverStatusIconLabel.setIconTextGap(16);

        // Add panel with label to client area of dialog.
        //
        JPanel pclient = getClientPane();
        
        JPanel alertDialogIconPanel = new JPanel(new BorderLayout());
        alertDialogIconPanel.add(serverStatusIconLabel, BorderLayout.WEST);
        alertDialogIconPanel.add(serverStatusText, BorderLayout.CENTER);

        pclient.add(alertDialogIconPanel);


        //
        // Size and center the dialog.
        //
        getWindow().pack();
        // Kept hidden after pack; only _setServerStatus makes it visible once the text is set.
        setVisible(false);
        Dimension ddim = dialog.getPreferredSize();
		// Clamps the packed size up to the minimum. For example, a preferred 350x90 becomes
		// 400x120, and 450x200 stays as is.
		if(ddim.width<SERVERSTATUSWIDTH)ddim.width=SERVERSTATUSWIDTH;
		if(ddim.height<SERVERSTATUSHEIGHT)ddim.height=SERVERSTATUSHEIGHT;
        dialog.setSize(ddim);
        setResizable(false);

        // Centers on the screen. On a 1920x1080 screen with a 400x120 dialog: x = (1920-400)/2 =
        // 760 and y = (1080-120)/2 = 480.
        dialog.setLocation((smallDim.width - getWindow().getSize().width)/2,
                (smallDim.height - getWindow().getSize().height)/2);
        getWindow().toFront();
      	
        serverstatusdialog = this;
        c.exit();
    
    }

    /*
     * keyReleased
     * Handles all keyboard events 
     */
    public void keyReleased(KeyEvent arg0)
    {
        // With Alt held, only the OK mnemonic closes the dialog; without Alt, only Enter does.
        // Other keys are ignored.
        if (arg0.isAltDown()) {
            // Check for mnemonics - close dialog if mnemonic equals Ok button mnemonic.
            if (arg0.getKeyCode() == okButtonMnemonic)
                shutdownServerStatusDialog();
        } else {
            // Check for enter key & close dialog.
            if (arg0.getKeyCode() == KeyEvent.VK_ENTER)
                shutdownServerStatusDialog();
        }
    }
    
    /*
     * keyTyped
     * Not used.
    */
    public void keyTyped(KeyEvent arg0)
    {
    }
    
    /*
     * keyPressed
     * Not used.
     */
    public void keyPressed(KeyEvent arg0)
    {
    }

    
    /**
     *  cleanup.
     *
     *  Closes the dialog and clears the shared instance.
     */
    @Override
    public void cleanup(){
        // Closes the shared instance, which may be a different object from the one this is called
        // on, then clears it so the next update builds a new dialog.
        Function c = null; // trace function context
		c = unit.entry(entryOf.Public, "cleanup");
        if(serverstatusdialog!=null){
    		serverstatusdialog.close();
    		serverstatusdialog=null;
        }
        c.exit();
    }

    /**
     * Closes the status dialog if it is open.
     *
     */
    public static void shutdownServerStatusDialog ()
    {
        // Static entry point for closing from outside; does nothing when no dialog is open.
        Function c = null; // trace function context
        c = unit.entry(entryOf.Public, "shutdownServerStatusDialog()");
        if(serverstatusdialog!=null){
        	serverstatusdialog.cleanup();
        }

        c.exit();
    }

    /**
     * Action method called when OK is pressed.
     */
    @Override
    public void editOK(EditEvent ee) {

        // Clears the shared reference before closing this dialog, so the next status update
        // creates a new one rather than reusing a closed window.
        Function c = null; // trace function context
		c = unit.entry(entryOf.Public, "editOK");
    	if(serverstatusdialog!=null){
    		serverstatusdialog=null;
    		close();
    	}
        c.exit();
    }
    
    
    /**
     * Synchronized on the class. Off the event thread it queues the update with invokeLater and
     * returns before the update runs; queued updates run in call order.
     */
    public static synchronized void setServerStatus (final int iServerState, 
            final PBased fServerProps)
    {
        // Object context for function trace.
        Function c = null;
        c = unit.entry(entryOf.Public, "setServerStatus");

        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable(){
                public void run(){
                    _setServerStatus(iServerState, fServerProps);
                }
            });
        } else {
            _setServerStatus(iServerState, fServerProps);
        }
        c.exit();
    }
    
    /**
     * Touches Swing components, so it must run on the event dispatch thread. It is public, so
     * direct callers bypass the thread hop in setServerStatus.
     */
    public static void _setServerStatus (int iServerState, PBased fServerProps)
    {
        
        // Object context for function trace.
        Function c = null;
        c = unit.entry(entryOf.Public, "_setServerStatus");
        
        if(serverstatusdialog == null)
            makeServerStatusDialog();

        if(serverstatusdialog!=null){
            if (c.isTracing(classOf.Detail))
            {
                StringBuffer sb = new StringBuffer();
                sb.append("New Server State: ").append(prevServerState).append(", new State: ").append(iServerState);
                c.print(sb.toString() );
            }				
            // A repeated state returns without refreshing or re-showing the dialog. This also
            // skips c.exit on this path.
            if (iServerState == prevServerState)
                return;
            
            // Recorded before the text is known. If the degraded or invalid-login branch returns
            // early, the same state will not be retried.
            prevServerState = iServerState;
                
            // Set server status icon and text based on state.
            switch (iServerState) {
                case SystemStateMgr.SERVER_AVAILABLE:
                    serverStatusIconLabel.setIcon(serverstatusAreaIconGreen);
                    serverStatusText.setText(msgBundle.getString("MSG_SERVERSTATUS_AVAILABLE_TEXT"));
                    break;
                // Both states share the red icon. The text comes from a message key stored in the
                // property bag under "-2105".
                case SystemStateMgr.SERVER_DEGRADED:
                case SystemStateMgr.INVALID_LOGIN:
                        serverStatusIconLabel.setIcon(serverstatusAreaIconRed);

                        StringBuffer statusMsg ;
                        //
                        // Set text based on error in property bag.
                        //
                        if (fServerProps != null) {
                            // A missing or empty key returns before the dialog is shown, leaving
                            // the previous text in place.
                            String strError = (String)fServerProps.getProperty("-2105");
                            //
                            // No error code - don't display message.
                            //
                            if (strError == null || strError.length() == 0)
                                return;
                            //
                            // Otherwise look up the message text.
                            //
                            statusMsg = new StringBuffer(msgBundle.getString(strError));
                            // If the looked-up message is empty, the authentication-failed text is
                            // used instead.
                            if (statusMsg.toString().length() == 0)
                                statusMsg.append(msgBundle.getString("USERID_AUTH_FAILED_TEXT"));
                        } else {
                            // With no property bag, the ERROR_ID_LOST_CMS_SHORT message is shown.
                            statusMsg = new StringBuffer(msgBundle.getString("ERROR_ID_LOST_CMS_SHORT"));
                        }
                        serverStatusText.setText(statusMsg.toString());
                        break;
                case SystemStateMgr.SERVER_UNAVAILABLE:
                    serverStatusIconLabel.setIcon(serverstatusAreaIconRed);
                    // Browser clients get a second paragraph after a blank line.
                    if (!CNPGlobalAppContext.isBrowserClient()) {
                        serverStatusText.setText(msgBundle.getString("MSG_SERVERSTATUS_UNAVAILABLE_TEXT"));
                    } else {
                        serverStatusText.setText(
                            msgBundle.getString("MSG_SERVERSTATUS_UNAVAILABLE_TEXT") + "\n\n" +
                            msgBundle.getString("MSG_BROWSER_SUSPEND_INTERACTION"));
                    }
                    break;
            }
            //
            // Add blank line at beginning of server status message text.
            //
            StringBuffer sb = new StringBuffer("\n");
            sb.append(serverStatusText.getText());
            serverStatusText.setText(sb.toString());
            
            // Tracing only; the default branch names states that the switch above left unchanged.
            if (c.isTracing(classOf.Detail)) {
                StringBuffer trace;
                switch (iServerState) {
                    case SystemStateMgr.SERVER_AVAILABLE:
                        c.print("Server Status set to - now Available" );	
                        break;
                    case SystemStateMgr.SERVER_DEGRADED:
                        c.print("Server Status set to -  now Degraded" );	
                        break;
                    case SystemStateMgr.SERVER_UNAVAILABLE:
                        c.print("Server Status set to -  now Unavailable" );	
                        break;
                    case SystemStateMgr.INVALID_LOGIN:
                        c.print("Server Status set to -  Authorization Failed" );	
                        break;
                    default:
                        trace = new StringBuffer();
                        trace.append("Server Status - Invalid State detected: ").append(iServerState);
                        c.print(trace.toString() );				
                        break;
                }
                trace = new StringBuffer();
                trace.append("Server Status text set to: " ).append(sb.toString());
                c.print(trace.toString() );				
            }
            
            //
            // Resize the dialog based on the text size and display.
            //
            java.awt.Toolkit tk = serverstatusdialog.dialog.getToolkit();
            java.awt.Dimension smallDim = tk.getScreenSize();
            serverstatusdialog.getWindow().pack();
            Dimension ddim = serverstatusdialog.dialog.getPreferredSize();
            boolean bResized = false;
            if(ddim.width<SERVERSTATUSWIDTH){
                ddim.width=SERVERSTATUSWIDTH;
                bResized = true;
            }
            if(ddim.height<SERVERSTATUSHEIGHT){
                ddim.height=SERVERSTATUSHEIGHT;
                bResized = true;
            }
            if (bResized)
                serverstatusdialog.dialog.setSize(ddim);
            // Centered on the screen again: the window system may still report the place the
            // constructor parked the dialog at.
            serverstatusdialog.dialog.setLocation((smallDim.width - serverstatusdialog.dialog.getWidth())/2,
                    (smallDim.height - serverstatusdialog.dialog.getHeight())/2);
            //
            // Set the 'ok' button mnemonic char for easy close using alt+mnemonic keys.
            //
            try {
                // Button 1 is taken as OK. Any failure is swallowed, leaving okButtonMnemonic at
                // its previous value.
                okButtonMnemonic = serverstatusdialog.getButtonPanel().getButton(1).getMnemonic();        
            } catch (java.lang.Exception ex) {}

            //
            // Show dialog.
            //
            serverstatusdialog.setVisible(true);
        }
        c.exit();
    }
    
    
    /*
     *  This method returns the component for the WorkspaceFrame client pane, or null.
     */
     private static JPanel getWorkspaceFrameClientPane() {
        // Object context for function trace.
            Function c = null;
            c = unit.entry(entryOf.Public, "getWorkspaceFrameClientPane");
        
        JPanel clientPanel = null;
        
        // Uses the first workspace frame's container component, cast to JPanel. With no frame this
        // returns null, and makeServerStatusDialog then keeps the dialog always on top.
        WorkspaceFrame wk = WorkspaceFrame.getFirstWorkspaceFrame();
        if (wk != null) {
            clientPanel = (JPanel)wk.getContainerComponent();
        }
        
        return clientPanel;
    }

}
