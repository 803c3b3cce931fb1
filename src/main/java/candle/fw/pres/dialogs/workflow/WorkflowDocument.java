package candle.fw.pres.dialogs.workflow;

import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.kjr.resource.Bundle;
import candle.kjr.util.FixMessageFormat;

import ilog.views.sdm.IlvSDMModel;
import ilog.views.sdm.gui.IlvSDMDocument;
import ilog.views.sdm.gui.IlvSDMDocumentController;
import ilog.views.sdm.gui.IlvSDMDocumentViewInterface;
import ilog.views.sdm.gui.IlvSDMFrameInterface;
import ilog.views.sdm.model.IlvDefaultSDMLink;
import ilog.views.sdm.swing.IlvSDMUndoManager;

import java.awt.Component;
import java.net.URL;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * WorkflowDocument overrides methods of IlvSDMDocument to record model
 * changes on save, check validation before closing and drop dangling links
 * after a paste.
 */
public class WorkflowDocument extends IlvSDMDocument implements KfwIds {

    private static final String _workflowActivityTag = "activity";
    private static final String _workflowActivityPropertyName = "implementation";
    private static final String _workflowActivityPropertyValue = "workflow";

    private Object _workflowActivity;
    private IlvSDMModel _workflowActivityModel;

    private static final Bundle       _bundle = KfwBundle.getBundle();
    private static final ResourceBundle  _msgBundle = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");

    private boolean _OKToCloseUnvalidated = true;
    private boolean _autoCloseInProgress  = false;

    public WorkflowDocument(IlvSDMDocumentController controller, URL url) {
        super(controller, url);
    }

    /**
     * May be invoked on a thread other than the event dispatch thread, so any
     * operations requiring graphic updates are delegated to that thread.
     */
    public void saveXML() {
        // Everytime the document is saved, record the model changes to the undo
        // stack.  So we encapsulate save operations so our open transaction is
        // processed properly.  If there are no open transactions, nothing will
        // be added to the undo stack.
        WorkflowPolicyModel undoableModel = (WorkflowPolicyModel) ((IlvSDMUndoManager.UndoSDMModel)getEngine().getModel()).getFilteredModel();
        // Only a save that actually recorded changes clears the changed flag and permits closing
        // without validation.
        if ( undoableModel.recordModelChanges(getEngine()) ) {
            // we can proceed with the "warnings" no matter what thread is saving
            // because we're only setting a Boolean variable.
            _OKToCloseUnvalidated = true;
            if ( SwingUtilities.isEventDispatchThread() ) {
                isDocumentChanged = false;
                getDocumentController().fireActionStateChangedEvent();
            }
            else {
                // invokeAndWait blocks the saving thread until the flag is cleared and listeners
                // are told. Failures are swallowed, so the flag may stay set.
                try {
                    // if we're saving on any thread other than the event
                    // dispatch thread, delegate the graphic update work to it
                    SwingUtilities.invokeAndWait( new Runnable() {
                        public void run() {
                            isDocumentChanged = false;
                            getDocumentController().fireActionStateChangedEvent();
                        }
                    });
                }
                catch (Exception swingError) {
                    // ignore it
                }
            }
        }
    }

    /**
     * Only the main view runs the save prompt and validation checks. Closing a secondary view just
     * detaches it.
     */
    public boolean acceptClose(IlvSDMFrameInterface frame) {
        boolean acceptClose = true;
        if (frame.getDocumentView() == getMainDocumentView()) {
            // Begin validation code
            // Make sure that the user asks to save the document, if needed before closing
            if (isDocumentChanged() ) {
                Bundle _bundle = KfwBundle.getBundle();
                ResourceBundle rMsgBundle = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");

                String[] args  = new String[1];
                args[0] = getFilename();
                String confirmMessage = FixMessageFormat.format(rMsgBundle.getString("WF_VALIDATEDIALOG_MSG_TEXT"), args);

                int confirmReturnValue = JOptionPane.showConfirmDialog( (Component) ((WorkflowEditorDialog)
                        getDocumentController().getApplication()).getContainerComponent(),
                        confirmMessage,
                        _bundle.getString("KFWwf068"),
                        JOptionPane.YES_NO_CANCEL_OPTION,
                        JOptionPane.WARNING_MESSAGE);

                switch (confirmReturnValue) {
                    case JOptionPane.CANCEL_OPTION:
                        acceptClose = false //Cancel button is pressed
                        ;
                        break;
                    case JOptionPane.YES_OPTION:
                        saveXML() //Yes button is pressed
                        ;
                        // Close is accepted only if the save cleared the changed flag, which
                        // saveXML does only when changes were recorded.
                        acceptClose = !isDocumentChanged;
                        break;
                    case JOptionPane.NO_OPTION:
                    default:
                        acceptClose = true //No button or any other button is pressed
                        ;
                        break;
                }
            }

            // Checks if the Workflow was syntactically validated to be used
            if (acceptClose) {
                // An unvalidated workflow may close only after a recording save, an explicit
                // setOKToCloseUnvalidated(true), or during an automatic close.
                if ( (_OKToCloseUnvalidated
                        || _autoCloseInProgress)
                        ) {
                    acceptClose = true;
                } else {
                    acceptClose = false;
                    if (!isDocumentChanged() ) {
                        // force the document change flag to be true causing the toolbar and AppMainMenuBar
                        // "Workflow" menu to be updated
                        isDocumentChanged = true;
                        getDocumentController().fireActionStateChangedEvent();
                    }
                    // check if empty workflow and post correct msg appropriately
                    boolean isEmptyWorkflow = true;
                    // A workflow whose objects are all links counts as empty and gets its own
                    // message.
                    for (Enumeration e = getEngine().getAllObjects(); e.hasMoreElements();) {
                        Object o = e.nextElement();
                        if (!getEngine().getModel().isLink(o)) {
                            isEmptyWorkflow = false;
                            break;
                        }
                    }
                    if (isEmptyWorkflow) {
                        JOptionPane.showMessageDialog(null,
                                _msgBundle.getString("WF_MSG_VALIDATE_EMPTY_WF_TEXT"),
                                _bundle.getString("KFWwfdt00o"),
                                JOptionPane.ERROR_MESSAGE);
                    } else {
                        JOptionPane.showMessageDialog(null,
                                _msgBundle.getString("WF_MSG_VALIDATE_NOT_DONE_TEXT"),
                                _bundle.getString("KFWwfdt00o"),
                                JOptionPane.ERROR_MESSAGE);
                    }
                }
                //End validation code
            } else {
                acceptClose = false;
            }
            // If we accept the close decision then close the secondary views first
            if (acceptClose) {
                // Copies the view list first, because closing frames can change the document's
                // list while it is walked.
                Vector v = new Vector(getDocumentViews());
                for (int i = 0; i < v.size(); i++) {
                    if ( (IlvSDMDocumentViewInterface) v.elementAt(i) != frame.getDocumentView()) {
                        ( (IlvSDMDocumentViewInterface) v.elementAt(i)).getFrame().setClosed(true);
                    }
                }
                // Ask the document controller to remove this document
                getDocumentController().removeDocument(this);
            }
        } else {
            frame.getDocumentView().getDocument().removeDocumentView(frame.getDocumentView());
            getDocumentController().removeActiveDocumentViewListener(frame.getDocumentView());
        }
        return acceptClose;
    }

    public void paste() {
        // mark the paste operation as in progress on the model while the
        // default paste runs
        WorkflowPolicyModel workflowModel = (WorkflowPolicyModel) ((IlvSDMUndoManager.UndoSDMModel)getEngine().getModel()).
                getFilteredModel();
        // The flag stays set only while the base paste runs. If super.paste throws, it is never
        // reset to 0.
        workflowModel.setOperationInProgress(1);
        super.paste();
        workflowModel.setOperationInProgress(0);

        // only retain links that aren't hanging nodes
        Enumeration allObjects = workflowModel.getObjects();
        while ( allObjects.hasMoreElements() ) {
            Object tmp = allObjects.nextElement();
            if ( tmp instanceof IlvDefaultSDMLink) {
                IlvDefaultSDMLink linky = (IlvDefaultSDMLink) tmp;
                // Drops links with a missing end or with both ends having the same ID, which can
                // be left behind when a paste copies links without their nodes. Removal happens
                // while the model's object enumeration is still being walked.
                if ( linky.getFrom() == null || linky.getTo() == null || linky.getFrom().getID() == linky.getTo().getID() ) {
                    workflowModel.removeObject(linky);
                }
            }
        }
    }

    public void setOKToCloseUnvalidated(boolean okToClose) {
        _OKToCloseUnvalidated = okToClose;
    }

    public void setAutoCloseInProgress(boolean autoCloseInProgress) {
        _autoCloseInProgress = autoCloseInProgress;
    }
}
