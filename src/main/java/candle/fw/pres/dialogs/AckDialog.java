package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.FW_i18n;
import candle.fw.model.PBased;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedRequest;
import candle.fw.model.RequestFactory;
import candle.fw.model.UserManager;
import candle.fw.pres.CNPClientMgr;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.Workspace;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.fw.util.CNPGlobalAppContext;
import candle.kjr.JR_Utility;
import candle.kjr.help.HelpManager;
import candle.kjr.panel.CPanel;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.FixMessageFormat;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Queue;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * <p>
 * <DL>
 * <DD><b>Title:</b> The Ack Operator dialog</DD>
 * <DD><b>Description:</b> Non-modal dialog used to acknowledge events, to
 * show and add event notes, and to close events with notes.
 * The event data is retrieved on a separate thread and displayed; the user
 * can enter notes, attachments, a reference ID and an expiration.</DD>
 * </DL>
 * </p>
 */
public class AckDialog extends DialogAdapter implements KfwIds
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;
    public static final String CLASSNAME = AckDialog.class.getName();

    static Unit unit = new Unit(CLASSNAME, "candle.fw.pres.dialogs", "1.34");

    // An expiration this close to the current time gets a warning.
    private static final long TOO_CLOSE_TO_EXPIRE_TIME = 5; //in minutes

    //
    // Event delta status values
    //
    public static final char ACK_ACKNOWLEGED = 'A';
    public static final char ACK_RESURFACED  = 'E';
    public static final char ACK_EXPIRED     = 'F';
    public static final char ACK_CLOSE       = 'N';

    //ACK = Acknowledged
    public static final String S_ACK_ACKNOWLEGE = "A";
    public static final String S_ACK_RESURFACE  = "E";
    public static final String S_ACK_EXPIRE     = "F";
    public static final String S_ACK_CLOSE      = "N";

    private static final Bundle bundle = KfwBundle.getBundle();

    private static final String[] OPTION_BTNS = new String[] {
        bundle.getString("YES"), bundle.getString("NO") };

    private static final String[] MULT_OPTION_BTNS = new String[] {
        bundle.getString("YES"), bundle.getString("NO"),
        bundle.getString("YESTOALL"), bundle.getString("NOTOALL") };

    private static final int YES_OPTION = 0;
    private static final int NO_OPTION  = 1;
    private static final int YES_TO_ALL_OPTION   = 2;
    private static final int NO_TO_ALL_OPTION   = 3;

    private String dialogType_ = null;
    private boolean fEventNotes_ = false;

    private String initialDeltaStat_ = "A";

    // attachment chunk and overall attachment limits ...
    private int attachLimit_ = 0;
    private int chunkLimit_ = 0;


    /**
     * Constructor to set up the initial ack panel for an event.
     *
     * @param p The parent that is the launching panel.
     * @param actionAllowed Whether the user may change the events.
     * @param o The targets (PBasedModels) that will be affected by
     *          this acknowledgement.
     * @param eventType The dialog type: ACK, EVENTNOTES or CLOSE.
     */
    public AckDialog(Container p, boolean actionAllowed, Object[] o, String eventType)
    {
        super(p, false, 0, true);

        Function f = unit.entry(entryOf.Public, "AckDialog(Container,String,PBasedTable)");

        actionAllowed_ = actionAllowed;
        dialogType_ = eventType;

        ebp = getButtonPanel();

        msgBundle = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");
        panel = bundle.getPanel("panels/ackpanel.ser", false);

        // Buttons: 1 = OK, 2 = Cancel, 4 = Apply, 8 = Help
        buttonPanel = new Array();
        buttonPanel.add(new Integer(1));
        buttonPanel.add(new Integer(2));
        buttonPanel.add(new Integer(4));
        buttonPanel.add(new Integer(8));
        ebp.setButtonPanel(buttonPanel);

        setResizable(true);

        setAttachSizes();

        setTargetInDialog(o);

        f.exit();
    }

    public AckDialog(Container p, boolean actionAllowed, Object[] o)
    {
        this(p, actionAllowed, o, "");
    }

    public AckDialog(Container p, boolean actionAllowed, PBasedModel o, String eventType)
    {
        this(p, actionAllowed, new Object[] {o}, eventType);
    }

    /**
     * Reads the per-chunk and total attachment limits, in bytes, from the application context. It
     * runs once from the constructor, before any attachment is sent.
     */
    private void setAttachSizes ()
    {
        Function f = unit.entry(entryOf.Public, "setAttachSizes()");

        String instanceVarChunkSize = CNPGlobalAppContext.getProperty("cnp.attachment.segment.maxsize");
        String instanceVarAttachSize = CNPGlobalAppContext.getProperty("cnp.attachment.total.maxsize");

        String kfwEnvChunkSize = CNPGlobalAppContext.getProperty("ATTACH_SEGMENT_MAX");
        String kfwEnvAttachSize = CNPGlobalAppContext.getProperty("ATTACH_TOTAL_MAX");

        if (f.isTracing(classOf.Detail))
        {
            f.print("The instance var chunk size ===> " + instanceVarChunkSize);
            f.print("The instance var attach size ===> " + instanceVarAttachSize);
            f.print("The KFWENV chunk size ===> " + kfwEnvChunkSize);
            f.print("The KFWENV attach size ===> " + kfwEnvAttachSize);
        }

        // first get chunk size ...
        if (instanceVarChunkSize == null)
        {
            if (kfwEnvChunkSize == null)
            {
                chunkLimit_ = 1000000;   // Default = 1,000,000 bytes
            }
            else
            {
                try
                {
                    chunkLimit_ = (new Integer(kfwEnvChunkSize)).intValue();
                }
                catch (NumberFormatException e)
                {
                    chunkLimit_ = 1000000;   // Default = 1,000,000 bytes
                }
            }
        }
        else
        {
            try
            {
                chunkLimit_ = (new Integer(instanceVarChunkSize)).intValue();
            }
            catch (NumberFormatException e)
            {
                chunkLimit_ = 1000000;   // Default = 1,000,000 bytes
            }
        }

        // now get attach size ...
        if (instanceVarAttachSize == null)
        {
            if (kfwEnvAttachSize == null)
            {
                attachLimit_ = 10000000;   // Default = 10,000,000 bytes
            }
            else
            {
                try
                {
                    attachLimit_ = (new Integer(kfwEnvAttachSize)).intValue();

                    // Attach size can't be smaller than the chunk size ...
                    if (attachLimit_ < chunkLimit_)
                    {
                        attachLimit_ = 1000000;   // 1,000,000 bytes
                    }
                }
                catch (NumberFormatException e)
                {
                    attachLimit_ = 10000000;   // Default = 10,000,000 bytes
                }
            }
        }
        else
        {
            try
            {
                attachLimit_ = (new Integer(instanceVarAttachSize)).intValue();

                // Attach size can't be smaller than the chunk size ...
                if (attachLimit_ < chunkLimit_)
                {
                    attachLimit_ = 1000000;   // 1,000,000 bytes
                }
            }
            catch (NumberFormatException e)
            {
                attachLimit_ = 10000000;   // Default = 10,000,000 bytes
            }
        }

        if (f.isTracing(classOf.Detail))
        {
            f.print("The chunk size to use ===> " + chunkLimit_);
            f.print("The attach size to use===> " + attachLimit_);
        }

        f.exit();
    }

    private static final String RASsetAttachSizes = "setAttachSizes()";
    private static final String RASupdateClientFromModel = "updateClientFromModel(PBasedModel,boolean)";

    /**
     * Loads the targets into the work queue and sets the title from the first target's delta
     * status. It then shows the please-wait panel and fetches the first event on a background
     * thread. This method is called again after Apply to reload every target.
     */
    private void setTargetInDialog(Object[] o)
    {
        // The queue holds every target. The first one stays at the front until posting starts,
        // because it is read with front() and not popped.
        multiTargets = (o.length > 1);
        workQueue = new Queue();

        //
        // Add all the targets to the queue.  Then operations to ack multiple events
        //   become easier to manage.
        //
        for (int i = 0; i < o.length; i++)
        {
            workQueue.add(o[i]);
        }
        targets = o;
        //
        // Always set up a pool.
        //
        if (thePool == null)
        {
            thePool = new PBasedPanelDataPool();

        }
        //
        // The delta status of the first target selects the dialog title.
        //
        String dStat = (String)((PBasedModel)o[0]).getProperty("ISITSTSH.DELTASTAT", " ");
        // A missing delta status defaults to " ", so charAt(0) always has a character and the
        // switch falls to its default title.
        char deltaStat = dStat.toUpperCase().charAt(0);
        initialDeltaStat_ = dStat;

        // With several targets the acknowledged title is used regardless of the first target's
        // status.
        if (multiTargets && dialogType_.equals("ACK"))
        {
            deltaStat = ACK_ACKNOWLEGED;
        }

        String title = "";
        // This null check comes after dialogType_.equals has already been called above, so a null
        // type fails before reaching it.
        if (dialogType_ == null)
        {
            dialogType_ = "";
        }

        if (dialogType_.equals("ACK"))
        {
            switch (deltaStat)
            {
                case ACK_ACKNOWLEGED:
                    title = bundle.getString( "KFW002");
                    break;
                case ACK_RESURFACED:
                    title = bundle.getString( "KFW0023");
                    break;
                case ACK_EXPIRED:
                    title = bundle.getString( "KFW0024");
                    break;
                default:
                    title = bundle.getString( "KFW0022");
                    break;
            }
        }
        else if (dialogType_.equals("EVENTNOTES"))
        {
            fEventNotes_ = true;
            title = bundle.getString( "KFW0048");
            // Hide certain Ack listing fields irrelevant for event notes.
            ((JPanel)panel.getComponent("ACK_EXPIRATION_PANEL")).setVisible(false);

            // For a closed event ("N") notes can only be read, so the new-notes, attachment and
            // reference panels are hidden.
            if (initialDeltaStat_.equals("N"))
            {
                // Hide these panels for a closed event.
                //
                ((JPanel)panel.getComponent("ACK_NEW_NOTES_PANEL")).setVisible(false);
                ((JPanel)panel.getComponent("ACK_NEW_ATTACH_PANEL")).setVisible(false);
                ((JPanel)panel.getComponent("ACK_REFERENCE_PANEL")).setVisible(false);
            }
        }
        else if (dialogType_.equals("CLOSE"))
        {
            fEventNotes_ = true;
            title = bundle.getString( "KFW0048a");
            // Hide certain Ack listing fields irrelevant for closing of event notes.
            ((JPanel)panel.getComponent("ACK_EXPIRATION_PANEL")).setVisible(false);
        }
        else
        {
            title = bundle.getString( "KFW0022");
        }

        setTitle(title);

        // Start with empty new notes, attachment list and reference ID.
        thePool.setInitialValue("-16565", "");
        thePool.setInitialValue("-16566", new DefaultComboBoxModel());
        thePool.setInitialValue("-16569", "");

        final JDialog myDialog = dialog;
        final JPanel myClient = clientPane;
        final EditButtonPanel theButtonPanel = ebp;
        final Window dlgWindow = getWindow();
        // The screen size is captured as a final value so the background thread can center the
        // dialog after the real panel replaces the please-wait panel.
        final Dimension screen = dialog.getToolkit().getScreenSize();
        final boolean modifyable = actionAllowed_;

        // After Apply the dialog is already laid out with the real panel, so the please-wait panel
        // and re-centering are skipped.
        if (!applyPressed)
        {
            setPleaseWaitPanel();
            getWindow().pack();
            dialog.setLocation((screen.width - getWindow().getSize().width)/2,
                               (screen.height - getWindow().getSize().height)/2);
        }

        // Create the thread to retrieve the first targeted object (at the front of the workQueue);
        //   retrieve the initial result object and update the client.  Note that the call
        //   to updateClientFromModel() sets the values for the pool, so we don't have
        //   to do anything more here.
        Thread th = new Thread()
        {
            public void run()
            {
                // Retrieve the first object in the queue, leaving it in place.
                initialResult = updateClientFromModel((PBasedModel)workQueue.front(), true);

                // These calls run off the dispatch thread. The enable state is set again on the
                // dispatch thread below.
                if (!modifyable)
                {
                    theButtonPanel.setEnabled(1, false);
                    theButtonPanel.setEnabled(4, false);
                }

                // Then set the data ...
                //
                // Turn off the please wait panel on the swing dispatch thread.
                //
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        panel.setData(thePool);

                        // OK and Apply start enabled only when creating a new acknowledgement that
                        // the user may modify, and only on the first load. Otherwise they wait for
                        // the pool listener to see a change.
                        theButtonPanel.setEnabled(1, false |
                                                    (isCreate && modifyable  &&
                                                    !applyPressed ) );

                        theButtonPanel.setEnabled(4, false |
                                                    (isCreate && modifyable  &&
                                                    !applyPressed ) );

                        theButtonPanel.setEnabled(2, true);

                        // A closed event keeps OK and Apply disabled no matter what was enabled
                        // above.
                        if (initialDeltaStat_.equals("N"))
                        {
                            // If we're looking at a closed event then OK and
                            //   Apply are not active.
                            theButtonPanel.setEnabled(1, false);
                            theButtonPanel.setEnabled(4, false);
                        }

                        if (!applyPressed)
                        {
                            layoutClientPane();
                            dlgWindow.pack();
                            myDialog.setLocation((screen.width - dlgWindow.getSize().width)/2,
                                                 (screen.height - dlgWindow.getSize().height)/2);
                        }

                        if (!modifyable)
                        {
                            JR_Utility.setEnabled(myClient, false);
                        }

                        // This clears the busy cursor that the invokeLater below sets. Both run on
                        // the dispatch thread, and the busy call is queued first.
                        UIFeedbackMgr.setForegroundBusy(dlgWindow, false, true, false);
                    }
                });
            }
        };

        // Create a thread so that the following activity (busy cursor)happens on the
        //   swing dispatch thread.
        //
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                UIFeedbackMgr.setForegroundBusy(getWindow(), true, true, false);
            }
        });

        // Start the thread through.
        //
        th.start();

        return;
    }

    /**
     * Method used to put this panel in a state that is not ready to be used yet.  It
     *   essentially puts up a message informing the user that data is being retrieved.
     *   This is necessary due to the fact that the dialog appears prior to the data being
     *   returned and derived.
     */
    private void setPleaseWaitPanel()
    {
        plsWaitPanel = new JPanel();
        JLabel pleaseWait = new JLabel(msgBundle.getString(("PANEL_ACK_WAIT_TEXT")));
        final JPanel clientPane = getClientPane();

        plsWaitPanel.setLayout(new BoxLayout(plsWaitPanel, BoxLayout.X_AXIS));

        plsWaitPanel.add(Box.createHorizontalGlue());
        plsWaitPanel.add(pleaseWait);
        plsWaitPanel.add(Box.createHorizontalGlue());

        clientPane.add(plsWaitPanel, BorderLayout.CENTER);

        Dimension pSize = plsWaitPanel.getPreferredSize();
        // The label's preferred height is multiplied by five so the wait panel gives the dialog a
        // reasonable initial size.
        pSize.height *= 5;
        plsWaitPanel.setPreferredSize(pSize);

        // Disable buttons until the data is ready
        ebp.setEnabled(1, false);
        ebp.setEnabled(4, false);
        ebp.setEnabled(2, false);

        setStatus(" ");
    }

    /**
     * Method to replace the please wait panel with the ack panel.
     */
    private void layoutClientPane()
    {
        final JPanel clientPane = getClientPane();

        // Adds the real panel before removing the wait panel, so the center area is never left
        // empty.
        if (panel != null && clientPane != null)
        {
            clientPane.add(panel, BorderLayout.CENTER);
            clientPane.remove(plsWaitPanel);
        }
    }

    //
    // Completion of editing.  Here we do the actual "action".
    //
    public void editOK(EditEvent event)
    {
        Function f = unit.entry(entryOf.Public, "editOK(EditEvent)");

        // okPressed_ makes the posting thread end the dialog on success. With Apply alone, the
        // targets are reloaded instead.
        okPressed_ = true;
        editApply(event);

        f.exit();
    }

    //
    //
    public void editApply(EditEvent event)
    {
        Function f = unit.entry(entryOf.Public, "editApply(EditEvent)");
        String title = "";
        String deltaStat;

        // Set the delta status according to the dialog type
        //
        if (dialogType_.equals("ACK") )
        {
            deltaStat = S_ACK_ACKNOWLEGE;
        }
        else if (dialogType_.equals("CLOSE") )
        {
            deltaStat = S_ACK_CLOSE;
        }
        else
        {
            deltaStat = initialDeltaStat_;
        }

        applyPressed = true;

        // boolean value not currently used ...
        updateModelFromClient(deltaStat, true);

        f.exit();
    }

    //
    //
    public void editCancel(EditEvent event)
    {
        Function f = unit.entry(entryOf.Public, "editCancel(EditEvent)");

        // While several targets are being posted, Cancel only stops the loop after the current
        // target. Otherwise it closes the dialog at once.
        if (multiTargets && working)
        {
            cancelPressed = true;
        }
        else
        {
            end();
        }

        f.exit();
    }

    //
    // Complex event for help and buttons with action... (right now)
    //
    public void editAction(EditEvent event)
    {
        Function f = unit.entry(entryOf.Public, "editAction(EditEvent)");

        if (event.getContext() instanceof JButton)
        {
            // TODO for buttons.
        }

        f.exit();
    }

    //
    // Help requested...
    //
    public void editHelp(EditEvent event)
    {
        Function f = unit.entry(entryOf.Public, "editHelp(EditEvent)");

        // help topic per dialog type
        if(dialogType_.equals("ACK"))
            HelpManager.loadTopic("kfw.dialog.acknowledge", null);
        else if(dialogType_.equals("EVENTNOTES"))
            HelpManager.loadTopic("kfw.dialog.eventnotes", null);
        else if(dialogType_.equals("CLOSE"))
            HelpManager.loadTopic("kfw.dialog.closewithnotes", null);

        // then pass the event on to the edit adapter, if any
        //
        EditAdapter sp = (EditAdapter)getEditAdapter(appContext);

        if(sp != null)
        {
            sp.editHelp(event);
        }

        f.exit();
    }

   /* ==========================================================
    * Interface methods for getting data on the dialog and
    *    updating stuff
    * ==========================================================*/

    /**
     * This method is for populating the data on the panel.  It retrieves the event information
     *   based on the targets that were set during instantiation of this dialog.
     */
    public PBased updateClientFromModel(PBasedModel model, boolean initial)
    {
        Function f = unit.entry(entryOf.Public, "updateClientFromModel");

        PBasedRequest rslt = null;

        // Based on whether or not the displayed event is closed,
        // set the action code and constraint keyword(s).
        //
        try
        {
            // A closed event opened for notes is looked up by its UUID (the "N" result). Every
            // other case is looked up by the full set of situation-status columns.
            if (initialDeltaStat_.equals("N") && dialogType_.equals("EVENTNOTES"))
            {
                final String UPDATE_ATR_ARGS = "EVENTRESULTN";

                // for a closed event we key off its EA UUID
                rslt = RequestFactory.makeRequest(UPDATE_ATR_ARGS, 0, "ACKRESULT", (String)model.getProperty("-2003", ""));
                rslt.putConstraint("KFWTSIT.EA_UUID", model.getProperty("-16564", ""));
            }
            else
            {
                final String UPDATE_ATR_ARGS = "EVENTRESULTI";

                rslt = RequestFactory.makeRequest(UPDATE_ATR_ARGS, 0, "ACKRESULT", (String)model.getProperty("-2003", ""));

                rslt.putConstraint("ISITSTSH.SITNAME", model.getProperty("ISITSTSH.SITNAME", ""));
                rslt.putConstraint("ISITSTSH.GBLTMSTMP", model.getProperty("ISITSTSH.GBLTMSTMP", ""));
                rslt.putConstraint("ISITSTSH.LCLTMSTMP", model.getProperty("ISITSTSH.LCLTMSTMP", ""));
                rslt.putConstraint("ISITSTSH.ORIGINNODE", model.getProperty("ISITSTSH.ORIGINNODE", ""));
                rslt.putConstraint("ISITSTSH.ATOMIZE", model.getProperty("ISITSTSH.ATOMIZE", ""));
                rslt.putConstraint("ISITSTSH.NODE", model.getProperty("ISITSTSH.NODE", ""));
                rslt.putConstraint("ISITSTSH.DELTASTAT", model.getProperty("ISITSTSH.DELTASTAT", ""));
                rslt.putConstraint("ISITSTSH.TYPE", model.getProperty("ISITSTSH.TYPE", new Integer(0)));
            }

            // A failed request is traced, and no result is read from it.
            rslt.execute();
        }
        catch (Exception e)
        {
            if(f.isTracing(classOf.Error))
            {
                f.print("updateClientFromModel(PBasedModel,boolean): " + e);
            }
            rslt = null;
        }

        PBased result = null;

        // For a closed event only the notes come from the result. The model itself becomes the
        // result, so its own properties supply everything else.
        if (rslt == null)
        {
            result = null;
        }
        else if (initialDeltaStat_.equals("N") && dialogType_.equals("EVENTNOTES"))
        {
            // For a closed event only the notes of the result are used; they
            // are copied into the model, which then serves as the result.
            //
            result = model;
            model.putProperty("-16550", ((PBased)rslt.getResult()).getProperty("-16550", ""));
        }
        else
        {
            result = (PBased)rslt.getResult();
        }

        if (result != null)
        {
            // When not initializing, the current values become the initial ones.
            //
            if (!initial)
            {
                thePool.setInitialValuesFromCurrent();
            }

            // Use the situation name, or the display name if the model has one.
            //
            String parentSitname = (String)model.getProperty("ISITSTSH.SITNAME");

            // The "-1022" property, when present, replaces the situation name in the event text.
            if (model.containsProperty("-1022"))
            {
                parentSitname = (String)model.getProperty("-1022");
            }

            StringBuffer atomString = new StringBuffer(parentSitname);

            // Append the atomize value, if there is one.
            String atomize = (String)model.getProperty("ISITSTSH.ATOMIZE");
            if (atomize != null && atomize.length() > 0)
            {
                atomString.append(" - ").append(atomize);
            }

            // Example event text: "SitA - atomval - node1", or "SitA - node1" when there is no
            // atomize value.
            atomString.append(" - ").append(
                ((String)model.getProperty("ISITSTSH.ORIGINNODE"))
                );

            thePool.setInitialValue("EVENT_TEXT", atomString.toString());

            // Set the time.
            //   Need to check if the result has a value in it for the event
            //   time.  If so then use it, otherwise, get the event time from the source
            //   event via the ISITSTSH.GBLTMSTMP property.
            //
            boolean rsltTimeExists = true;
            // The result's time is preferred. Otherwise the model's global timestamp is used,
            // defaulting to a string of zeros.
            String stringTime = (String)result.getProperty("-16561");
            if (stringTime == null)
            {
                stringTime = (String)model.getProperty("ISITSTSH.GBLTMSTMP", "0000000000000000");
                rsltTimeExists = false;
            }

            String formattedTime = FW_Utility.dateStringFromCTTime(stringTime, 0);

            thePool.setInitialValue("EVENT_TIME", new String(formattedTime));

            thePool.setInitialValue("-16564", result.getProperty("-16564") );

            thePool.setInitialValue("-16507", result.getProperty("-16507", "") );

            // keep the initial reference ID for later comparison
            //
            thePool.setInitialValue("REF_ID", result.getProperty("-16507", "") );

            if (f.isTracing(classOf.Input))
            {
                f.print("Acknowledgement data retrieved: ");
                f.print("--> Event                = " + atomString.toString());
                f.print("--> Event Time           = " + formattedTime + (rsltTimeExists ? "" : " (From GLBLTIME)") );
                f.print("---------------------------");
                f.print("--> DeltaStat            = " + (String)model.getProperty("ISITSTSH.DELTASTAT"));
                f.print("--> Sitname              = " + (String)model.getProperty("ISITSTSH.SITNAME"));
                f.print("--> Atomize              = " + atomize);
                f.print("--> Origin Node          = " + (String)model.getProperty("ISITSTSH.ORIGINNODE"));
                f.print("--> Global time          = " + (String)model.getProperty("ISITSTSH.GBLTMSTMP"));
                f.print("--> Local time           = " + (String)model.getProperty("ISITSTSH.LCLTMSTMP"));
                f.print("--> Node                 = " + (String)model.getProperty("ISITSTSH.NODE"));
                f.print("--> Event Type           = " + (Number)model.getProperty("ISITSTSH.TYPE"));
                f.print("--> Ack Event Time       = " + (String)result.getProperty("-16561"));
                f.print("--> Ack Event Local Time = " + (String)result.getProperty("-16563"));
                f.print("--> Owner                = " + (String)result.getProperty("-16554"));
                f.print("--> Event UUID           = " + (String)result.getProperty("-16564"));
                f.print("--> Event Ref ID         = " + (String)result.getProperty("-16507"));
                f.print("--> Create User          = " + (String)result.getProperty("-16553"));
                f.print("--> Create Time          = " + (String)result.getProperty("-16551"));
                f.print("--> Last Time            = " + (String)result.getProperty("-16552"));
                f.print("--> Expire Delta         = " + result.getProperty("-16555"));
                f.print("--> Expire Time          = " + (String)result.getProperty("-16556"));
                f.print("--> Prefer Expire Time   = " + result.getProperty("-16560"));
                f.print("--> Use HUB time         = " + result.getProperty("-16557"));
                f.print("--> Ack Text             = <" + (String)result.getProperty("-16550") + ">");
            }

            // An existing acknowledgement, or a closed event, shows the creator, the first and
            // last times, and the owner. Otherwise this is a new acknowledgement (isCreate).
            if(result.containsProperty("-16551") || initialDeltaStat_.equals("N"))
            {
                // If there is already an ACK the system information is then
                //  displayed to the user.  Three things about the event, the
                //  create user id, the first date that it was created, and
                //  the last time in which it was acknowledged.
                //
                thePool.setInitialValue("-16553", result.getProperty("-16553") );

                formattedTime = FW_Utility.dateStringFromCTTime((String)result.getProperty("-16551"), 0);
                thePool.setInitialValue("ACK_FIRST_TIME", new String(formattedTime));

                Object value = result.getProperty("-16554");

                // Owner is set as both the initial and current value. That keeps the pool clean,
                // and an empty string replaces null so later equals calls work.
                if (value == null)
                {
                    thePool.setInitialValue("-16554", "");
                    thePool.setCurrentValue("-16554", "");
                }
                else
                {
                    thePool.setInitialValue("-16554", value);
                    thePool.setCurrentValue("-16554", value);
                }

                formattedTime = FW_Utility.dateStringFromCTTime((String)result.getProperty("-16552"), 0);
                thePool.setInitialValue("ACK_LAST_TIME", new String(formattedTime));

                // The expiration and notes are seeded only on the first load. Later targets keep
                // what the user entered, so the same values apply to each one.
                if (initial)
                {
                    // always reset these fields if initializing to show the editor...
                    //
                    thePool.setInitialValue("EXP_INTVL_VALUE", new Integer(0));
                    thePool.setInitialValue("EXP_TIME_RADIO_STATE", new Boolean(false));
                    thePool.setInitialValue("EXP_INTVL_RADIO_STATE", new Boolean(false));

                    // Set the expiration values.
                    //
                    int expireDelta = (((Number)result.getProperty("-16555", new Integer(0))).intValue());
                    int expireIndex = 0;
                    boolean found = false;

                    // find the corresponding index for this expire delta
                    for (int i = 0; i < AckEventNotesUtility.EXP_ARRAY.length && !found; i++)
                    {
                        if (expireDelta == AckEventNotesUtility.EXP_ARRAY[i])
                        {
                            expireIndex = i;
                            found = true;
                        }
                    }

                    if (!found)
                    {
                        // show the expire interval as "others" when the expire delta is not included in the array
                        expireIndex = 5;
                    }

                    thePool.setInitialValue("EXP_INTVL_VALUE", new Integer(expireIndex));
                    thePool.setInitialValue("EXP_DURATION", new Integer(expireDelta*60));

                    boolean usePreferExpire = false;
                    Boolean preferExpire = (Boolean) result.getProperty("-16560");
                    if (preferExpire != null)
                    {
                        usePreferExpire = preferExpire.booleanValue();
                    }

                    String expStamp = (String)result.getProperty("-16556");
                    Calendar expCal = null;

                    if (expStamp != null)
                    {
                        // a zero timestamp means no expiration time
                        if(!expStamp.substring(0,5).equals("00000"))
                        {
                            expCal = FW_Utility.calendarFromCTTimeStamp(expStamp, false);
                        }
                        else
                        {
                            usePreferExpire = false;
                        }
                    }

                    if (usePreferExpire)
                    {
                        thePool.setInitialValue("EXP_TIME_RADIO_STATE", new Boolean(true));
                    }
                    else
                    {
                        thePool.setInitialValue("EXP_INTVL_RADIO_STATE", new Boolean(true));
                    }

                    thePool.setInitialValue("EXP_CALENDAR", expCal);
                    thePool.setInitialValue("-16557", result.getProperty("-16557", (new Boolean(false))));

                    // The ack text is only reset when initializing, so that
                    //   text entered by the user is not lost.
                    //
                    Object ackEventText = result.getProperty("-16550");
                    if (ackEventText == null)
                    {
                        thePool.setInitialValue("-16550", "");
                    }
                    else
                    {
                        thePool.setInitialValue("-16550", ackEventText);
                    }
                } // only set if initial values for the editor
            }
            else
            {
                // A new acknowledgement starts with the interval radio selected, no expiration,
                // and empty notes, owner and attachment list.
                if (initial)
                {
                    isCreate = true;

                    FW_Utility.dFormatDOW.format(new Date());
                    thePool.setInitialValue("EXP_DURATION", new Integer(0) );
                    thePool.setInitialValue("EXP_INTVL_VALUE", new Integer(0) );
                    thePool.setInitialValue("EXP_CALENDAR", null );
                    thePool.setInitialValue("EXP_INTVL_RADIO_STATE", new Boolean(true) );

                    thePool.setInitialValue("-16550", "" );
                    thePool.setInitialValue("-16565", "" );
                    thePool.setInitialValue("-16554", "" );
                    thePool.setInitialValue("-16566", new DefaultComboBoxModel() );
                }
            }
        } // end if (result != null)

        if (initial)
        {
            // only add the pool listener once
            //
            if (thePoolListener == null)
            {
                thePoolListener = new PoolDataListener();
                thePool.addPBasedListener(thePoolListener);
            }

            setStatusFont(new Font("Monospaced", Font.PLAIN, 12));
        }

        // Start the HUB timer once.
        //
        if (hubTimeListener == null)
        {
            try
            {
                // Set the timestamp consistent with the HUB's clock.
                //
                hubTimeListener = new TimerActionListener((String)result.getProperty("-16558"));
                hubTimeTimer = new Timer(1000, hubTimeListener);
                hubTimeTimer.start();
            }
            catch (Exception ex)
            {
                hubTimeListener = null;
            }
        }

        return (PBased)f.exitFunction(result);
    }

    /**
     * This method is for posting the ack changes to the model in the database.  It takes the
     *   values from the client and, on a separate thread, iterates through the list of targets
     *   and posts it accordingly.
     *
     * @param val The delta status to post.
     * @param bool Whether the expiration time is to be validated.
     * @return Always false; the posting happens on a separate thread.
     **/
    public boolean updateModelFromClient(String val, boolean bool)
    {
        Function f = unit.entry(entryOf.Public, "updateModelFromClient");

        boolean success = false;

        // Get the data from the panel.
        //
        panel.getData();

        final String fDeltaStat = val;
        final boolean fValidateExpiry = bool;
        // Dirtiness is captured before the loop, because updateClientFromModel resets the initial
        // values for each subsequent target.
        final boolean poolIsDirty = thePool.isDirty();

        final Workspace ws = CNPClientMgr.getWorkspace(appContext);

        // Disable the buttons until the data is posted
        ebp.setEnabled(1, false);
        ebp.setEnabled(4, false);

        // Set the action being performed.
        //
        working = true;
        msgIssued = false;
        cancelPressed = false;

        // Update the targets with the data on the screen.
        //
        Thread th = new Thread()
        {
            public void run()
            {
                // The first model pairs with initialResult from the initial load. Each later model
                // is refreshed before it is posted.
                PBased curResult = initialResult;
                boolean work = true;
                PBasedModel curModel = (PBasedModel)workQueue.pop();

                // Keep the new notes entered by the user as the initial value,
                //   so that they are applied to every target.
                //
                String currentNewInfo = (String)thePool.getCurrentValue("-16565");

                if(currentNewInfo != null)
                {
                    // The user's new notes are copied into the initial value so that they survive
                    // the reset done when the next target loads.
                    thePool.setInitialValue("-16565", currentNewInfo);
                }

                boolean ok = true;

                // Work the model values and update the client.  Work will be returned set
                //   to false when all of the objects have been worked.  If the cancel button
                //   is pressed, or an update fails, the remaining targets are not worked.
                //
                while (work && !cancelPressed && ok)
                {
                    ok = updateModelFromClient(curResult, curModel, fDeltaStat, fValidateExpiry, poolIsDirty);

                    if (ok && !workQueue.isEmpty())
                    {
                        curModel = (PBasedModel)workQueue.pop();
                        // Each target is reloaded before posting so that its current notes and
                        // timestamps are used. The panel is updated synchronously so the pool
                        // matches.
                        curResult = updateClientFromModel(curModel, false);

                        try
                        {
                            SwingUtilities.invokeAndWait(new Runnable()
                            {
                                public void run()
                                {
                                    panel.setData(thePool);
                                }
                            });
                        }
                        catch (Exception ex)
                        {
                            // No action needed at the moment.
                        }
                    }
                    else
                    {
                        work = false;
                    }
                }

                final boolean fOK = ok;

                // Finish up on the swing dispatch thread.
                //
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        UIFeedbackMgr.setForegroundBusy(getWindow(), false, true, false);
                        if (fOK)
                        {
                            if (okPressed_)
                            {
                                end();
                            }
                            else
                            {
                                // After Apply the dialog reloads all the targets. Because
                                // applyPressed is set, OK and Apply stay disabled until the next
                                // change.
                                setTargetInDialog(targets);
                            }

                            try
                            {
                                ws.refreshModels(1);
                            }
                            catch (Exception ex)
                            {
                                // No action needed.
                            }
                        }
                        else
                        {
                            // Reset all of the targets in the list
                            workQueue.clear();
                            for (int i = 0; i < targets.length; i++)
                            {
                                workQueue.add(targets[i]);
                            }
                        }

                        // working is cleared last, on the dispatch thread, so a Cancel during
                        // posting only sets cancelPressed.
                        working = false;
                    }
                });
            }
        };

        // Create a thread so that the following activity (busy cursor)happens on the
        //   swing dispatch thread.
        //
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                UIFeedbackMgr.setForegroundBusy(getWindow(), true, true, false);
            }
        });

        // Start the thread through.
        //
        th.start();

        return f.exitFunction(success);
    }

    /**
     * This method posts the ack changes for one target.
     *
     * @param curResult The PBased containing the specific info for this target.
     * @param curModel The PBasedModel containing the specific info for this target.
     * @param val Acknowledgement delta status value.
     * @param validateExpiry Value to indicate whether validation of expiry time and user response is required or not.
     * @param isDirty Value to indicate whether the calling pool is dirty or not.
    **/
    public boolean updateModelFromClient(PBased curResult, PBasedModel curModel, String val, boolean validateExpiry, boolean isDirty)
    {
        Function f = unit.entry(entryOf.Public, "updateModelFromClient");

        boolean okToPost = true;
        boolean success = false;

        String ackOwner = "";
        String systemAckText = "";

        if (curResult != null)
        {
            success = true;

            //-----
            // Set the expiration.
            //-----
            // If using interval type, the current calendar is not updated.
            boolean poolExpIntervalRadioState = ((Boolean) thePool.getCurrentValue("EXP_INTVL_RADIO_STATE")).booleanValue();
            // In interval mode the calendar is copied from current to initial, so it does not
            // count as a change here.
            if (poolExpIntervalRadioState)
            {
                thePool.setInitialValue("EXP_CALENDAR", thePool.getCurrentValue("EXP_CALENDAR"));
            }

            if (isDirty || val.equals("E"))
            {
                PBasedModel newModel = new PBasedModel();

                String uuid = (String)curResult.getProperty("-16564", "");
                newModel.putProperty("-16564", uuid);

                // compare the reference ID against its initial value
                //
                String currentRefId = (String)thePool.getCurrentValue("-16569");
                // REF_ID holds the reference ID loaded with the event. Any difference adds a line
                // to the notes.
                boolean refIdChanged = !currentRefId.equals((String) thePool.getInitialValue("REF_ID"));

                newModel.putProperty("-16507", currentRefId);

                if (!isCreate)
                {
                    newModel.putProperty("-16561", curResult.getProperty("-16561", ""));
                    newModel.putProperty("-16563", curResult.getProperty("-16563", ""));
                }

                // The HUB delta, in seconds, is used to offset times to the HUB time.
                //
                Calendar expCal = null;
                // hubTimeListener is assumed to be set. This is the offset in seconds that shifts
                // local times to hub times.
                int hubDelta = (int)hubTimeListener.getHUBdelta();

                // Set the time at which the change to this event occurred.
                //
                newModel.putProperty("-16559", FW_Utility.ctTimeStampFromCalendar(Calendar.getInstance()));

                // obtain the existing ack text...
                //
                systemAckText = (String)curResult.getProperty("-16550");
                if (systemAckText == null)
                {
                    systemAckText = "";
                }

                String extraMsg = "";
                String messageTitle = "";

                // Remove notes from previous notes attachment addition error, if any
                //
                systemAckText = AckEventNotesUtility.removeEndTag(systemAckText);

                // Get new notes and any attachment information.
                //
                String newNotes = (String)thePool.getCurrentValue("-16565");

                // The attachment list is taken from the initial value and written back as current,
                // so it stays the same across targets.
                DefaultComboBoxModel fileNames = (DefaultComboBoxModel) thePool.getInitialValue("-16566");

                thePool.setCurrentValue("-16566", fileNames);

                // files vector will hold instances of class FileToSend ...
                Vector files = new Vector();
                FileToSend ftSend = null;

                if (fileNames != null && fileNames.getSize() > 0)
                {
                    String addNotes = "";

                    // A file that is missing, too big or empty is reported and skipped. Only files
                    // that were sent get a hyperlink in the notes.
                    for (int i = 0; i < fileNames.getSize(); i++)
                    {
                        // Validate file existence first ...
                        if (!((File) fileNames.getElementAt(i)).exists())
                        {
                            messageTitle = bundle.getString("KFW002");

                            extraMsg = msgBundle.getString("ATTACHMENT_DOESNT_EXIST");

                            String[] pars = new String[1];
                            pars[0] = ((File) fileNames.getElementAt(i)).getName();

                            extraMsg = FixMessageFormat.format(extraMsg, pars);

                            JOptionPane.showMessageDialog(getWindow(), extraMsg, messageTitle, JOptionPane.ERROR_MESSAGE);
                        }
                        else
                        {
                            // File exists ... check its size vs total attachment size limit ...
                            int fileSize = AckEventNotesUtility.getFileSize(((File)fileNames.getElementAt(i)));

                            if ( fileSize > attachLimit_)
                            {
                                messageTitle = bundle.getString("KFW002");

                                extraMsg = msgBundle.getString("ATTACHMENT_TOO_BIG");

                                String[] pars = new String[1];
                                pars[0] = ((File) fileNames.getElementAt(i)).getName();

                                extraMsg = FixMessageFormat.format(extraMsg, pars);

                                JOptionPane.showMessageDialog(getWindow(), extraMsg, messageTitle, JOptionPane.ERROR_MESSAGE);
                            }
                            else if ( fileSize == 0)
                            {
                                messageTitle = bundle.getString("KFW002");

                                extraMsg = msgBundle.getString("ATTACHMENT_ZERO_SIZE");

                                String[] pars = new String[1];
                                pars[0] = ((File) fileNames.getElementAt(i)).getName();

                                extraMsg = FixMessageFormat.format(extraMsg, pars);

                                JOptionPane.showMessageDialog(getWindow(), extraMsg, messageTitle, JOptionPane.ERROR_MESSAGE);
                            }
                            else
                            {
                                // Generate the relative and absolute urls,
                                // then send the file to the TEPS.
                                String osRelUrl = AckEventNotesUtility.generateRelativeUrl(uuid, ((File)fileNames.getElementAt(i)).getName());
                                String samplerRevAbsUrl = AckEventNotesUtility.generateAbsoluteUrlFromRel(osRelUrl);

                                ftSend = new FileToSend(osRelUrl, samplerRevAbsUrl, (File)fileNames.getElementAt(i));

                                if (!sendFileRequest(curResult, curModel, newModel, ftSend))
                                {
                                    messageTitle = bundle.getString("KFW002");

                                    extraMsg = msgBundle.getString("ATTACHMENT_NOT_SENT");

                                    String[] pars = new String[1];
                                    pars[0] = ftSend.getFile().getName();

                                    extraMsg = FixMessageFormat.format(extraMsg, pars);

                                    JOptionPane.showMessageDialog(getWindow(), extraMsg, messageTitle, JOptionPane.ERROR_MESSAGE);
                                }
                                else
                                {
                                    // File has been successfully sent to the TEPS;
                                    // add a hyperlink to it to the notes.
                                    files.addElement(ftSend);

                                    if (!addNotes.equals(""))
                                    {
                                        addNotes = addNotes + "<br>";
                                    }

                                    addNotes = addNotes + bundle.getString("KFWea0007") + AckEventNotesUtility.generateHyperlink(ftSend.getAbsUrl(), ftSend.getFile().getName(), false);
                                }
                            }
                        }
                    }

                    // Hyperlinks follow the notes after a <br>. With no notes, the links alone
                    // become the new notes.
                    if (newNotes != null && !newNotes.trim().equals(""))
                    {
                        newNotes = newNotes + "<br>" + addNotes;
                    }
                    else
                    {
                        newNotes = addNotes;
                    }
                } // end if (fileNames != null)

                // Now preserve the original text.  Some "change log" phrasing depends on whether
                //   acknowledging, resurfacing or closing...
                //
                ackOwner = (String)thePool.getInitialValue("-16554");
                String currOwner = UserManager.getCurrentUser().getUserId();

                // A resurface clears the owner. Notes dialogs keep the owner, except that closing
                // an unowned event gives it to the current user. A plain ack makes the current
                // user the owner.
                if (val.equals(S_ACK_RESURFACE))
                {
                    ackOwner = "";

                    if (fEventNotes_)
                    {
                        systemAckText = systemAckText + AckEventNotesUtility.getNoteHeader() + newNotes;
                    }
                    else
                    {
                        systemAckText = systemAckText + AckEventNotesUtility.getNoteHeader() + bundle.getString("KFWea0003") + " " + newNotes;
                    }
                }
                else if (fEventNotes_)
                {
                    ackOwner = (String)thePool.getInitialValue("-16554");

                    if(newNotes == null)
                    {
                        newNotes = "";
                    }

                    // closing an event without an owner makes the current user the owner
                    if((ackOwner == null || ackOwner.equals("")) && val.equals(S_ACK_CLOSE))
                    {
                        ackOwner = currOwner;
                        systemAckText = systemAckText + AckEventNotesUtility.getNoteHeader() + bundle.getString("KFWea0006") + " " + newNotes;
                    }
                    else
                    {
                        systemAckText = systemAckText + AckEventNotesUtility.getNoteHeader() + newNotes;
                    }
                }
                else
                {
                    ackOwner = currOwner;

                    // newNotes can only be null when no attachments were given. In that case the
                    // ack line is added only if the owner changes.
                    if (newNotes != null || !currOwner.equals((String)thePool.getInitialValue("-16554")))
                    {
                        systemAckText = systemAckText + AckEventNotesUtility.getNoteHeader() + bundle.getString("KFWea0001") + " " + newNotes;
                    }
                }

                // now add any change in associated reference ID as well...

                if(refIdChanged)
                {
                    if(currentRefId.equals(""))
                    {
                        systemAckText = systemAckText + "<br>" + bundle.getString("KFWea0009");
                    }
                    else
                    {
                        systemAckText = systemAckText + "<br>" + bundle.getString("KFWea0008") + currentRefId;
                    }
                }

                systemAckText = AckEventNotesUtility.prepareText(systemAckText);

                // Modify the model objects accordingly with the current data ...

                newModel.putProperty("-16550", systemAckText);
                newModel.putProperty("-16554", ackOwner);

                int expDelta = 0;

                if (!fEventNotes_)
                {
                    //-----
                    // Set the expiration.
                    //-----
                    // If using interval type...
                    //
                    poolExpIntervalRadioState = ((Boolean) thePool.getCurrentValue("EXP_INTVL_RADIO_STATE")).booleanValue();

                    if (poolExpIntervalRadioState)
                    {
                        newModel.putProperty("-16560", new Boolean(false));

                        // get the current value of this ack
                        //
                        Object o1 = thePool.getCurrentValue("EXP_INTVL_VALUE");

                        int intv = 0;
                        if (o1 != null)
                        {
                            if (o1 instanceof String)
                            {
                                intv = AckEventNotesUtility.getAckExpireList().getIndexOf((String)o1);
                            }
                            else   // should be an integer ...
                            {
                                intv = ((Integer)o1).intValue();
                            }
                        }

                        // If the expire interval is "other" then take the duration,
                        //   converted from seconds to minutes.
                        //
                        if (intv == 5)
                        {
                            o1 = thePool.getCurrentValue("EXP_DURATION");

                            if (o1 != null)
                            {
                                expDelta = ((Number)o1).intValue();
                                expDelta = expDelta / 60;
                            }
                        }
                        else
                        {
                            expDelta = AckEventNotesUtility.EXP_ARRAY[intv];
                        }

                        //
                        // Set the expires in minutes.
                        //
                        newModel.putProperty("-16555", expDelta);

                        // An interval of zero means no expiration, so expCal stays null and the
                        // time checks below are skipped.
                        if (expDelta > 0)
                        {
                            // get the current time, add the delta, and post.
                            expCal = Calendar.getInstance();
                            expCal.add(Calendar.MINUTE, expDelta);

                            // Shifts the local expiration to hub time. Example: hub 120 s ahead
                            // moves the expiration 120 s later.
                            expCal.add(Calendar.SECOND, hubDelta);
                        }
                    }
                    else
                    {
                        newModel.putProperty("-16560", new Boolean(true));
                        expCal = (Calendar)thePool.getCurrentValue("EXP_CALENDAR");
                        Boolean hubTimeSelected = (Boolean)thePool.getCurrentValue("-16557");
                        newModel.putProperty("-16556", FW_Utility.ctTimeStampFromCalendar(expCal));
                        newModel.putProperty("-16557", hubTimeSelected.booleanValue());

                        // Normalize the time to the HUB time if it is in local mode
                        if (!hubTimeSelected.booleanValue())
                        {
                            expCal.add(Calendar.SECOND, hubDelta);
                        }
                    }
                }

                // The expiration time set previously, if an expiration time was preferred.
                //
                String expireStamp = null;

                // The earlier expiration is compared only when the result preferred a fixed time.
                if ((Boolean) curResult.getProperty("-16560", Boolean.FALSE))
                {
                    expireStamp = (String)curResult.getProperty("-16556");
                }

                Calendar curExpCal = null;

                if(expireStamp != null)
                {
                    try
                    {
                        curExpCal = FW_Utility.calendarFromCTTimeStamp(expireStamp, false);
                    }
                    catch (Exception e)
                    {
                        // An unparseable earlier timestamp is replaced by the new expiration, so
                        // the expired warning reflects the new time.
                        curExpCal = expCal;
                    }
                }

                if (expCal != null)
                {
                    Calendar currentCal = Calendar.getInstance();
                    currentCal.add(Calendar.SECOND, hubDelta);

                    // Compare the requested expiration against the current time.
                    //
                    long currentTime = currentCal.getTime().getTime();
                    long expTime = expCal.getTime().getTime();

                    // An expiration at or before hub now stops posting and returns false, which
                    // stops the multi-target loop. The message is shown only once per post.
                    if ((expTime - currentTime) <= 0)
                    {
                        // return to the interface and make the user put
                        //  in valid data.
                        //
                        showInvalidExpiration();
                        working = false;
                        return f.exitFunction(false);
                    }

                    if (curExpCal != null)
                    {
                        long curExpTime = curExpCal.getTime().getTime();

                        if ((curExpTime - currentTime) < 0)
                        {
                            if (validateExpiry)
                            {
                                okToPost = showExpiredWarning();
                            }
                        }
                    }

                    // Warn if the expiration is only minutes away.
                    long minutesLeft = (expTime - currentTime) / 60000L;
                    if (okToPost && validateExpiry && minutesLeft <= TOO_CLOSE_TO_EXPIRE_TIME)
                    {
                        okToPost = showExpiringWarning(minutesLeft < 1 ? 1 : minutesLeft);
                    }
                }

                if (okToPost)
                {
                    // Notes keep the event's status, and CLOSE sets "N". This overrides the status
                    // chosen in editApply.
                    if (fEventNotes_)
                    {
                        // notes keep the existing status, except that closing
                        // the event sets it to closed.
                        //
                        val = initialDeltaStat_;

                        if (dialogType_.equals("EVENTNOTES"))
                        {
                            val = initialDeltaStat_;
                        }
                        else if (dialogType_.equals("CLOSE"))
                        {
                            val = S_ACK_CLOSE;
                        }
                    }

                }

                // now issue the actual "deed"...
                //
                if (okToPost)
                {
                    success = sendRequest(curResult, curModel, newModel, val);

                    ftSend = null;
                    files = null;
                }
            }
        } // explicit result(s) in hand
        else if (!multiTargets)
        {
            // Inform the user that the event can no longer be acknowledged.
            showEventReset();
        }

        return f.exitFunction(success);
    }

    //
    // Inform the user that the event can no longer be acknowledged.
    //
    private void showEventReset()
    {
        String extraMsg = msgBundle.getString("PANEL_ACK_EVENT_RESET_ERROR_TEXT");
        String messageTitle = bundle.getString("KFW002");

        JOptionPane.showMessageDialog(getWindow(), extraMsg, messageTitle, JOptionPane.ERROR_MESSAGE);
    }

    //
    // Inform the user that the expiration time is not in the future.
    //
    private void showInvalidExpiration()
    {
        // Only issue the message once ...
        if (!msgIssued)
        {
            String extraMsg = msgBundle.getString("PANEL_ACK_EXPIRE_TIME_ERROR_TEXT");
            String messageTitle = bundle.getString("KFW002");

            JOptionPane.showMessageDialog(getWindow(), extraMsg, messageTitle, JOptionPane.ERROR_MESSAGE);

            msgIssued = true;
        }
    }

    //
    // Warn the user that the previous expiration time has passed.
    //
    private boolean showExpiredWarning()
    {
        // Only show the dialog if prompting for the first time or if we're
        //   not to apply to all.
        //
        if (!expAllPressed)
        {
            String extraMsg = msgBundle.getString("PANEL_ACK_EXPIRED_WARNING_TEXT");
            String messageTitle = bundle.getString("KFW002");

            int choice = JOptionPane.showOptionDialog(getWindow(), extraMsg, messageTitle,
                        JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
                        null, multiTargets ? MULT_OPTION_BTNS : OPTION_BTNS, OPTION_BTNS[0]);

            switch(choice)
            {
                case YES_OPTION:
                    expYesPressed = true;
                    expAllPressed = false;
                    break;
                case YES_TO_ALL_OPTION:
                    expYesPressed = true;
                    expAllPressed = true;
                    break;
                case NO_OPTION:
                    expYesPressed = false;
                    expAllPressed = false;
                    break;
                case NO_TO_ALL_OPTION:
                    expYesPressed = false;
                    expAllPressed = true;
                    break;
            }
        }

        return expYesPressed;
    }

    //
    // Show the number of minutes before the expiration.  Allow
    //   the user to continue or not make changes.
    //
    private boolean showExpiringWarning(long minutesLeft)
    {
        // Only show the dialog if prompting for the first time or if we're
        //   not to apply to all.
        //
        if (!expingAllPressed)
        {
            String extraMsg = msgBundle.getString("PANEL_ACK_EXPIRING_WARNING_TEXT");
            String messageTitle = bundle.getString("KFW002");

            String[] vals = new String[1];
            vals[0] = String.valueOf(minutesLeft);

            extraMsg = FixMessageFormat.format(extraMsg, vals);

            int choice = JOptionPane.showOptionDialog(getWindow(), extraMsg, messageTitle,
                        JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
                        null, multiTargets ? MULT_OPTION_BTNS : OPTION_BTNS, OPTION_BTNS[0]);

            switch(choice)
            {
                case YES_OPTION:
                    expingYesPressed = true;
                    expingAllPressed = false;
                    break;
                case YES_TO_ALL_OPTION:
                    expingYesPressed = true;
                    expingAllPressed = true;
                    break;
                case NO_OPTION:
                    expingYesPressed = false;
                    expingAllPressed = false;
                    break;
                case NO_TO_ALL_OPTION:
                    expingYesPressed = false;
                    expingAllPressed = true;
                    break;
            }
        }

        return expingYesPressed;
    }

    /**
     * This method posts an ack or closure of the specified event;  the operation is
     * determined for us back in updateModelFromClient().
     *
     * @param curRslt The PBased containing the specific info for this target.
     * @param curModel The PBasedModel containing the specific info for this target.
     * @param savedModel The PBasedModel holding the values to post.
     * @param delta Acknowledgement delta status value.
    **/
    private boolean sendRequest(PBased curRslt, PBasedModel curModel,
                                PBasedModel savedModel, String delta)
    {
        Function f = unit.entry(entryOf.Public, "sendRequest(PBasedModel,String)");

        PBasedRequest rslt = null;
        boolean success = true;
        // the object that has all of the basic event columns
        //
        PBasedModel workModel = curModel;

        // Update the current model with the values specified ...
        try
        {
            final String UPDATE_ATR_ARGS = "EVENTRESULTI";

            // The update request always uses the "I" result type keyed by situation columns, even
            // for a closed event.
            rslt = RequestFactory.makeRequest(UPDATE_ATR_ARGS, 1, "", (String)curRslt.getProperty("-2003", ""));

            savedModel.putProperty("ISITSTSH.SITNAME", workModel.getProperty("ISITSTSH.SITNAME", ""));
            savedModel.putProperty("ISITSTSH.GBLTMSTMP", workModel.getProperty("ISITSTSH.GBLTMSTMP", ""));
            savedModel.putProperty("ISITSTSH.LCLTMSTMP", workModel.getProperty("ISITSTSH.LCLTMSTMP", ""));
            savedModel.putProperty("ISITSTSH.ORIGINNODE", workModel.getProperty("ISITSTSH.ORIGINNODE", ""));
            savedModel.putProperty("ISITSTSH.ATOMIZE", workModel.getProperty("ISITSTSH.ATOMIZE", ""));
            savedModel.putProperty("ISITSTSH.NODE", workModel.getProperty("ISITSTSH.NODE", ""));
            savedModel.putProperty("ISITSTSH.TYPE", workModel.getProperty("ISITSTSH.TYPE", new Integer(0)));
            // The delta status posted is the one chosen by the caller.
            savedModel.putProperty("ISITSTSH.DELTASTAT", new String(delta));

            savedModel.putProperty("-16564", curRslt.getProperty("-16564", ""));

            if (f.isTracing(classOf.Detail))
            {
                String id =  ((String)curRslt.getProperty("-16564"));

                f.print("The UUID in result on the Ack send is ==> " + id);
            }

            rslt.setObject((PBased)savedModel);
            rslt.execute();
        }
        catch (Exception e)
        {
            success = false;
            if(f.isTracing(classOf.Error))
            {
                f.print("Exception from Ack put: " + e);
                f.print("The rqst: " + rslt);
            }
        }

        if(success && f.isTracing(classOf.Detail))
        {
            f.print("Acknowledgement data sent: ");
            f.print("--> DeltaStat            = " + (String)savedModel.getProperty("ISITSTSH.DELTASTAT"));
            f.print("--> Sitname              = " + (String)savedModel.getProperty("ISITSTSH.SITNAME"));
            f.print("--> Atomize              = " + (String)savedModel.getProperty("ISITSTSH.ATOMIZE"));
            f.print("--> Origin Node          = " + (String)savedModel.getProperty("ISITSTSH.ORIGINNODE"));
            f.print("--> Global time          = " + (String)savedModel.getProperty("ISITSTSH.GBLTMSTMP"));
            f.print("--> Local time           = " + (String)savedModel.getProperty("ISITSTSH.LCLTMSTMP"));
            f.print("--> Node                 = " + (String)savedModel.getProperty("ISITSTSH.NODE"));
            f.print("--> Event Type           = " + (Number)savedModel.getProperty("ISITSTSH.TYPE"));
            f.print("--> Ack Event Time       = " + (String)savedModel.getProperty("-16561"));
            f.print("--> Ack Event Local Time = " + (String)savedModel.getProperty("-16563"));
            f.print("--> Create User          = " + (String)savedModel.getProperty("-16553"));
            f.print("--> Create Time          = " + (String)savedModel.getProperty("-16551"));
            f.print("--> Owner                = " + (String)savedModel.getProperty("-16554"));
            f.print("--> Last Time            = " + (String)savedModel.getProperty("-16552"));
            f.print("--> Event UUID           = " + (String)savedModel.getProperty("-16564"));
            f.print("--> Event Ref ID         = " + (String)savedModel.getProperty("-16507"));
            f.print("--> Expire Delta         = " + savedModel.getProperty("-16555"));
            f.print("--> Expire Time          = " + (String)savedModel.getProperty("-16556"));
            f.print("--> Prefer Expire Time   = " + savedModel.getProperty("-16560"));
            f.print("--> Use HUB time         = " + savedModel.getProperty("-16557"));
            f.print("--> Ack Text             = <" + (String)savedModel.getProperty("-16550") + ">");
        }

        return f.exitFunction(success);
    }


    /**
     * This method sends an attachment file of the specified event to the TEPS,
     * in chunks.
     *
     * @param curResult The PBased containing the specific info for this target.
     * @param curModel The PBasedModel containing the specific info for this target.
     * @param savedModel The PBasedModel holding the values to post.
     * @param ftSend FileToSend object that contains the file required to be sent to the TEPS.
    **/
    private boolean sendFileRequest(PBased curResult, PBasedModel curModel,
                                PBasedModel savedModel, FileToSend ftSend)
    {
        Function f = unit.entry(entryOf.Public, "sendFileRequest(PBased,PBasedModel,PBasedModel,File)");

        PBasedRequest rslt = null;
        boolean success = true;

        // Get just the file ...
        File theFile = ftSend.getFile();
        String osRelUrl = ftSend.getRelUrl();
        String uuid = (String)savedModel.getProperty("-16564");

        try
        {
            final String UPDATE_ATR_ARGS = "FILE";

            rslt = RequestFactory.makeRequest(UPDATE_ATR_ARGS, 1, "FILE", (String)curResult.getProperty("-2003", ""));

            String theFileName = FW_i18n.convertUsingDefFileEncoding(theFile.getName());

            final FileInputStream theFileInputStream = new FileInputStream(theFile);

            int theFileSize = AckEventNotesUtility.getFileSize(theFile);

            // We need to ensure that the attachment size does not exceed the limit.
            if (theFileSize > attachLimit_)
            {
                success = false;

                f.print("Do not attach file: " + theFileName + " because it is " + theFileSize + " bytes.");
            }
            else
            {
                // The buffer is sized from getFileSize, and the chunks are cut from that size. The
                // count returned by read is only traced, not checked against the buffer size.
                final byte[] theFileData = new byte[theFileSize];

                int n = theFileInputStream.read(theFileData);
                theFileInputStream.close();

                // Number of chunks (rounded up) and the size of the last one.
                BigDecimal numBytes = BigDecimal.valueOf(theFileSize);
                BigDecimal bdChunkLimit = BigDecimal.valueOf(chunkLimit_);

                // Chunk count rounds up, so a partial tail still gets its own chunk. Example:
                // 2,500,000 bytes with a 1,000,000 chunk limit gives 3 chunks, and the remainder
                // of 500,000 is the last chunk's size.
                int numChunkToSend = numBytes.divide(bdChunkLimit, BigDecimal.ROUND_UP).intValue();
                int modulus = (numBytes.toBigInteger()).remainder(bdChunkLimit.toBigInteger()).intValue();

                if (f.isTracing(classOf.Detail))
                {
                    f.print(theFileName + ": Num of chunks ==> " + numChunkToSend);
                    f.print(theFileName + ": Last chunk size ==> " + modulus);
                }

                String saveOperation = "CREATE";
                Boolean isLastChunk = Boolean.FALSE;
                int sizeoOfCurrChunk = 0;

                // The first chunk is sent as CREATE and every later one as APPEND. The same
                // request and savedModel are reused, so each chunk overwrites the previous chunk's
                // properties before it executes.
                for (int i = 0; i < numChunkToSend; i++)
                {
                    // Set the save operation ...
                    if (i == 0)
                    {
                        saveOperation = "CREATE";
                    }
                    else
                    {
                        saveOperation = "APPEND";
                    }

                    // Set the size of the chunk ...
                    // - Also set the last chunk flag ...
                    if (i == (numChunkToSend - 1))
                    {
                        // a zero remainder means the last chunk is a full one
                        sizeoOfCurrChunk = (modulus == 0) ? chunkLimit_ : modulus;

                        // On the last chunk set the isLastChunk flag to true
                        isLastChunk = Boolean.TRUE;
                    }
                    else
                    {
                        sizeoOfCurrChunk = chunkLimit_;
                    }

                    // Allocate the chunk byte array ...
                    byte[] chunkData = new byte[sizeoOfCurrChunk];
                    // Chunk i starts at i * chunkLimit_ in the file buffer. Example: chunk 2 with
                    // a 1,000,000 limit starts at byte 2,000,000.
                    int offset = i * chunkLimit_;
                    int k = 0;

                    // Assign to the i'th chunk from the original file byte array ...
                    for (int j = 0; j < sizeoOfCurrChunk; j++)
                    {
                        k = offset + j;

                        chunkData[j] = theFileData[k];
                    }

                    if (f.isTracing(classOf.Detail))
                    {
                        f.print("Sending a chunk:");
                        f.print("    Chunk num ==>  " + i);
                        f.print("    Chunk size ==> " + sizeoOfCurrChunk);
                        f.print("    Operation ==>  " + saveOperation);
                        f.print("    Last chunk? ==>  " + isLastChunk);
                    }

                    savedModel.putProperty("-10509", theFileName);
                    savedModel.putProperty("-10514", osRelUrl);
                    savedModel.putProperty("-10510", uuid);
                    savedModel.putProperty("-10511", sizeoOfCurrChunk);
                    savedModel.putProperty("-10512", chunkData);
                    savedModel.putProperty("-10513", saveOperation);
                    savedModel.putProperty("-10515", isLastChunk);

                    rslt.setObject((PBased)savedModel);
                    rslt.execute();
                }

                if (f.isTracing(classOf.Detail))
                {
                    f.print("For UUID ==> " + uuid);
                    f.print("  FileName : " + theFileName);
                    f.print("  FileRelativeURL : " + osRelUrl);
                    f.print("  FileLen : " + n);
                    f.print("  FileData Size : " + theFileData.length);
                }
            }

        }
        catch (Exception e)
        {
            success = false;
            if(f.isTracing(classOf.Error))
            {
                f.print("Exception from Ack put,sending a file to the TEPS: " + e);
                f.print("File: " + theFile.getPath());
                f.print("The rqst: " + rslt);
            }
        }

        if(success && f.isTracing(classOf.Detail))
        {
            f.print("Local file sent: " + theFile.getPath());
        }

        return f.exitFunction(success);
    }

    //cleanup
    public void cleanup()
    {
        Function f = unit.entry(entryOf.Public, "cleanup()");

        setVisible(false);
        close();

        if (hubTimeTimer != null)
        {
            hubTimeTimer.stop();
            hubTimeTimer = null;
        }

        panel.cleanup();
        panel = null;

        if (thePoolListener != null)
        {
            thePool.removePBasedListener(thePoolListener);
            thePoolListener = null;
        }

        thePool = null;
        msgBundle = null;
        buttonPanel.clear();
        buttonPanel = null;

        plsWaitPanel = null;

        if (workQueue != null)
        {
           workQueue.clear();
        }
        workQueue = null;
        targets = null;
        ebp = null;

        super.cleanup();

        f.exit();
    }

    /**
     * Private inner class to listen for changes to the panel data pool.
     */
    private class PoolDataListener implements PBasedModel.Listener
    {
        private boolean isDirty = false;

        public PoolDataListener()
        {
        }

        public void propertyAdded(PBasedEvent event)
        {
            setDirty(event);
        }

        public void propertyRemoved(PBasedEvent event)
        {
            setDirty(event);
        }

        public void propertyChanged(PBasedEvent event)
        {
            setDirty(event);
        }

        public boolean isDirty()
        {
            return isDirty;
        }

        public void setDirty(boolean dirty)
        {
            isDirty = dirty;
        }

        // The panel becomes dirty only on a panel change or a change of
        //   the expiration calendar.
        private void setDirty(PBasedEvent event)
        {
            // Only panel edits and calendar changes mark the pool dirty. Setting initial values
            // programmatically fires other names.
            String name = (String)event.getProperty("-15030");

            if(name.equals("PANEL_DIRTY") || name.equals("EXP_CALENDAR"))
            {
                isDirty = true;

                // Once the user makes a change, OK and Apply are enabled
                //   if actions are allowed and the event isn't closed.
                //
                if (!initialDeltaStat_.equals("N"))
                {
                    // Changes never enable OK or Apply for a closed event, and they do so only
                    // when actions are allowed.
                    getButtonPanel().setEnabled(1, (true & actionAllowed_) );
                    getButtonPanel().setEnabled(4, (true & actionAllowed_) );
                }
            }
        }
    }

    /**
     * This class is for listening for the timer that takes care of
     *   the 1s refresh of the time stamp on the status bar of the dialog.
     */
    private class TimerActionListener implements ActionListener
    {
        private Calendar hubDate = null;
        private String timeLabel = "";
        private boolean altTick = true;
        private char blinker;
        private int colon = -1;
        private long hubDelta = 0;

        /**
         * A timer to determine the real HUB time.
         *
         * @param hubDateTimeString The string representation of the HUB time.
         */
        public TimerActionListener(String hubDateTimeString)
        {
            // Set the HUB date if it was given.  Otherwise just
            //   use the system time.
            //
            try
            {
                if (hubDateTimeString != null)
                {
                    hubDate = FW_Utility.calendarFromCTTimeStamp(hubDateTimeString, false);
                }
            }
            catch (Exception ex)
            {
            }

            if (hubDate == null)
            {
                hubDate = Calendar.getInstance();
            }

            // The difference in seconds between the HUB time and the local time.
            //
            Date currentDate = new Date();
            // The hub offset in seconds is fixed when the listener is created. Example: hub 90 s
            // ahead gives 90.
            hubDelta = (hubDate.getTime().getTime() - currentDate.getTime()) / 1000;

            timeLabel = bundle.getString("KFW0041");

            try
            {
                String timeText = FW_Utility.dFormatDOW.format(hubDate.getTime());

                //
                // Put the date up right off the bat.
                //
                setStatus(timeLabel + timeText);

                // Set the place in the string for the colon at the same time.
                //
                colon = timeText.lastIndexOf(":");
                // A colon at index 0 counts as none found, so the last "." is used as the time
                // separator instead.
                if (colon < 1)
                {
                    // Some locales may use the "." as the separator for time.
                    //
                    colon = timeText.lastIndexOf(".");
                    blinker = '.';
                }
                else
                {
                    blinker = ':';
                }
            }
            catch (Exception ex)
            {
                // No action needed.
                //
            }
        }

        /**
         * This method is for getting the current HUB time.
         *
         * @return hubDate The Calendar representing the current HUB time.
         */
        public Calendar getCurrentHubTime()
        {
            return hubDate;
        }

        /**
         * This method is for getting the difference in seconds between
         *   the HUB time and the local time when the timer was created.
         *
         * @return hubDelta The HUB time delta in seconds.
         */
        public long getHUBdelta()
        {
            return hubDelta;
        }

        /**
         * The actual method that takes care of ticking of the timer.  Advances the
         *   time by 1 second.
         *
         * @param e ActionEvent event (from the timer).
         */
        public void actionPerformed(ActionEvent e)
        {
            // Add the seconds from the timer.
            //
            hubDate.add(Calendar.SECOND, 1);

            String timeText = FW_Utility.dFormatDOW.format(hubDate.getTime());

            // Create a buffer and insert the blinking colon.
            //
            StringBuffer timeBuff = new StringBuffer(timeText);

            // The separator alternates between the character and a space on each tick. If no
            // separator was found (-1), the time is shown without blinking.
            if (colon >= 0)
            {
                if (altTick)
                {
                    timeBuff.setCharAt(colon, blinker);
                }
                else
                {
                    timeBuff.setCharAt(colon, ' ');
                }

                altTick = !altTick;
            }

            setStatus(timeLabel + timeBuff.toString());
        }
    }

    // message strings for the dialog
    //
    private ResourceBundle msgBundle = null;

    private Array buttonPanel = null;
    private CPanel panel = null;
    private PoolDataListener thePoolListener = null;
    private PBasedPanelDataPool thePool = null;

    private boolean actionAllowed_ = false;
    private boolean msgIssued = false;
    private boolean isCreate = false;
    private boolean multiTargets = false;
    private boolean expYesPressed = true;
    private boolean expAllPressed = false;
    private boolean expingYesPressed = true;
    private boolean expingAllPressed = false;
    private boolean cancelPressed = false;
    private boolean okPressed_ = false;
    private boolean applyPressed = false;
    private boolean working = false;

    private PBased initialResult = null;
    private Timer hubTimeTimer = null;

    // Panel shown while the event data is retrieved
    JPanel plsWaitPanel = null;

    // The button panel of the dialog.
    //
    EditButtonPanel ebp = null;
    private TimerActionListener hubTimeListener = null;

    Queue workQueue = null;
    Object[] targets = null;


/**
 * Pairs a file with its relative and absolute URLs. The absolute URL becomes the hyperlink added
 * to the notes.
 */
private class FileToSend
{
    String relativeUrl_ = null;
    String absoluteUrl_ = null;
    File file_ = null;

    public FileToSend ()
    {
    }

    public FileToSend (String relUrl, String absUrl, File file)
    {
        this.relativeUrl_ = relUrl;
        this.absoluteUrl_ = absUrl;
        this.file_ = file;
    }

    public String getRelUrl()
    {
        return this.relativeUrl_;
    }

    public String getAbsUrl()
    {
        return this.absoluteUrl_;
    }

    public File getFile()
    {
        return this.file_;
    }
}

}
