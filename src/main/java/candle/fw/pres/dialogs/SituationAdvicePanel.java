/*
 * Provides an editing panel for a situation's advice text: a word-wrapped text area capped at 512
 * characters inside a titled border, plus a button that opens a non-modal preview dialog rendered
 * by a BrowserAdapter. The constructor builds the Swing tree once. activate registers the document
 * listener the first time, writes entries into the edit model, disables the panel when either edit
 * flag is false, and registers a help context. Text moves from the model key "-17004" into the
 * area in updateFromEditState, and back into the model in updateStateFromComponent and just before
 * each preview. While the user types, the document listener enables the preview button only when
 * the text is not blank; cleanup detaches the listener and drops every component reference.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PropertyContextPool;
import candle.fw.model.PropertySet;
import candle.fw.pres.EditAdapter;
import candle.fw.pres.ResString;
import candle.fw.pres.ResourceGroup;
import candle.fw.pres.WindowAdapter;
import candle.fw.pres.Workplace;
import candle.fw.pres.adapters.BrowserAdapter;
import candle.fw.resources.KfwBundle;
import candle.kjr.JR_Utility;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.FixedLengthTextArea;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Colors;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Editor panel for the situation advice text.
 *
 */
public class SituationAdvicePanel extends EditAdapter
{
    private static final String IBMCopyright = FW_Globals.IBMCopyright;

    /**
     * Trace unit shared by all instances; each method below pairs unit.entry with exit on the
     * returned Function so calls are traced on entry and return.
     */
    static Unit unit = null; // tracing
    static
    {
        unit = new Unit("SituationAdvicePanel","candle.fw.pres.dialogs","1.14");
    }

    private transient JPanel basePane;

    private transient JPanel dataPane;

    private transient JButton preview;

    private transient JDialog dialog;

    /**
     * Set by the first activate call, so super.activate and listener registration run only once
     * per panel even if activate is called again.
     */
    private transient boolean activated;

    private JTextArea textArea;

    private DocumentListener documentListener;

    /**
     * Constructor.
     */
    public SituationAdvicePanel()
    {
        super();
        Function f = unit.entry(entryOf.Public,"SituationAdvicePanel()");
        layoutEditor();
        f.exit();
    }

    public void activate()
    {
        Function f = unit.entry(entryOf.Public,"activate()");
        // Later calls skip this block but still refresh the model entries, the enabled state and
        // the help context below.
        if ( !activated )
        {
            activated = true;
            super.activate();
            addSyncListeners();
        }

        PBasedModel model = getEditModel();


        model.putProperty("-17051", "");  // setup dummy entry

        // Puts this panel itself into the edit model, so code that reads the model can reach the
        // editor.
        model.putProperty("-17050", this);

        // Both flags must be present as Booleans; a missing property makes the booleanValue calls
        // below throw NullPointerException.
        Boolean readOnly = (Boolean)model.getProperty("-1036");
        // per-instance modify status also has to allow editing
        Boolean perInstanceModify = (Boolean)model.getProperty("SituationPropertiesDialog.situationModifyAllowed");

        // If either flag is false, the panel is disabled, though a preview button that was already
        // enabled stays enabled.
        if ( !readOnly.booleanValue() || !perInstanceModify.booleanValue() )
        {
            boolean buttonEnabled = false;
            if ( preview != null )
            {
            	// Records the button state before the recursive disable below turns it off along
            	// with everything else.
            	buttonEnabled = preview.isEnabled();
            }

            // disable the whole thing recursively
            JR_Utility.setEnabled(basePane, false);

            if ( preview != null )
            {
                if ( buttonEnabled )
                {
                    // reenable the button if it was enabled before
                    preview.setEnabled(true);
                }
            }
        }


        // HelpContext...
        PropertyContextPool ctxPool = Workplace.getWorkplace().getNavigator().getPropertyPool();
        // setup help context for situation name...
        PropertySet propertySet = new PropertySet(1);
        propertySet.putProperty("ISITSTSH.SITNAME",(String)model.getProperty("-1022"));
        // The navigator may have no property pool, in which case the situation name is not
        // registered as a help context.
        if ( null != ctxPool )
            ctxPool.addChildContext("ISITSTSH.SITNAME",propertySet);

        f.exit();
    }

    public ResourceGroup createResourceGroup()
    {
        Function f = unit.entry(entryOf.Public,"createResourceGroup()");
        // The group is also stored on the adapter under "-1031" before it is returned.
        ResourceGroup r = new ResourceGroup("SITADVICE");
        putProperty("-1031",r);
        return (ResourceGroup)f.exitFunction(r);
    }

    public void cleanup()
    {
        Function f = unit.entry(entryOf.Public,"cleanup()");
        // Listeners are removed first because removeSyncListeners needs textArea, which is cleared
        // a few lines later.
        removeSyncListeners();
        setClientAdapter(null);
        if ( basePane != null )
        {
            basePane.removeAll();
            basePane = null;
        }

        if ( dataPane != null )
        {
            dataPane.removeAll();
            dataPane = null;
        }

        textArea = null;
        preview = null;
        documentListener = null;
        dialog= null;


        // The superclass cleanup runs last, after this panel has released its own components.
        super.cleanup();
        f.exit();

    }

    private void layoutEditor()
    {
    	Function f = unit.entry(entryOf.Private,"layoutEditor()");
    	Bundle bundle = KfwBundle.getBundle();
    	Font titleFont = new Font("Dialog",Font.PLAIN,12);


    	basePane = new JPanel(new BorderLayout());
    	basePane.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));


    	dataPane = new JPanel(new BorderLayout());
    	dataPane.setBorder
        (
            BorderFactory.createTitledBorder
            (
                BorderFactory.createEtchedBorder(),
                bundle.getString("KFWq0004"),
                TitledBorder.LEFT,
                TitledBorder.DEFAULT_POSITION,
                titleFont,
                Colors.borderTextForeground()
            )
        );

        // A zero minimum size lets the enclosing layout shrink this pane below the text area's
        // preferred size.
        dataPane.setMinimumSize(new Dimension(0,0));

        // The 512 limit matches the truncation in updateFromEditState, so text loaded from the
        // model fits the area.
        textArea = new FixedLengthTextArea(512);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);

        JScrollPane scrollPane = new JScrollPane(textArea);
        dataPane.add(scrollPane, BorderLayout.CENTER);

        basePane.add(dataPane, BorderLayout.CENTER);

        preview = new JButton(bundle.getString("KFWq0005"));

        JPanel buttonPane = new JPanel();
        buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
        buttonPane.setBorder(BorderFactory.createEmptyBorder(2,3,3,4));
        buttonPane.add(Box.createHorizontalGlue());
        buttonPane.add(preview);
        buttonPane.add(Box.createHorizontalStrut(6));
        buttonPane.add(Box.createVerticalGlue());

        basePane.add(buttonPane, BorderLayout.SOUTH);

        preview.addActionListener
        (
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    createAdvicePreview();
                }
            }
        );

        f.exit();
    }

    public void createAdvicePreview()
    {
        Function f = unit.entry(entryOf.Private, "createAdvicePreview ()");
        // The dialog is constructed as modal, and the next line makes it non-modal, so show
        // returns at once and the editor stays usable while the preview is open.
        dialog = new JDialog(WindowAdapter.getFrame((Container)this.getComponent()), ResString.getString("PREVIEW"), true);
        dialog.setModal(false);
        BrowserAdapter ba = new BrowserAdapter();
        MutablePBased mpb = getState();
        // The current, possibly unsaved, text is copied into the edit model first, because the
        // browser reads its content from that model in updateComponentFromModel.
        getEditModel().putProperty("-17004",textArea.getText());
        // The state given to the browser names the same key as a one-element array.
        mpb.putProperty("-4009",new String[] {"-17004"});
        ba.putProperty("-1029", mpb);
        ba.updateComponentFromModel(getEditModel());
        ba.registerComponentListeners();
        ba.updateComponentFromState();

        JPanel buttonPane = new JPanel();
        JButton ok = new JButton(ResString.getString("CLOSE"));
        buttonPane.add(ok, BorderLayout.CENTER);

        // if the browser does not show the toolbar so we have to show it here
        if (!ba.isRenderedAsText())
            dialog.add(((Component)ba.buildMiniToolBar().getComponent()), BorderLayout.NORTH);
        dialog.getContentPane().add((Component)ba.getComponent(), BorderLayout.CENTER);
        dialog.getContentPane().add(buttonPane, BorderLayout.SOUTH);

        dialog.pack();
        Dimension screenSize = dialog.getToolkit().getScreenSize();
        // Integer division runs before the multiplication: a 1920x1080 screen gives 480*3 = 1440
        // by 270*3 = 810, and the next statement centres it at (240, 135).
        dialog.setSize(screenSize.width / 4 * 3, screenSize.height / 4 * 3);
        dialog.setLocation( (screenSize.width - dialog.getSize().width) / 2,
            (screenSize.height - dialog.getSize().height) / 2);
        dialog.toFront();
        // The button stays disabled while the preview is open, so only one preview is shown at a
        // time. Closing the window or pressing Close re-enables it.
        preview.setEnabled(false);

        // when the user closes the window we want to enable the preview buttons.
        java.awt.event.WindowAdapter wa = new java.awt.event.WindowAdapter()
        {
            public void windowClosing(WindowEvent w)
            {
                preview.setEnabled(true);
            }
        };

        dialog.addWindowListener(wa);

        // if the user hits close then we need to get rid of the dialog.
        ok.addActionListener(
        new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Steps in order: hide the dialog, end the browser, dispose the window, then give
                // the re-enabled button focus.
                dialog.setVisible(false);
                ba.end();
                dialog.dispose();
                preview.setEnabled(true);
                preview.requestFocus();
            }
        });

        dialog.show(true);
        f.exit();
    }


    protected void removeSyncListeners()
    {
        Function f = unit.entry(entryOf.Private,"removeSyncListeners()");
        // Removal needs both references. A listener that was never added makes this a no-op.
        if ( textArea != null && documentListener != null )
        {
            textArea.getDocument().removeDocumentListener(documentListener);
        }
        f.exit();
    }

    protected void addSyncListeners()
    {
        Function f = unit.entry(entryOf.Private,"addSyncListeners()");
        // The null check on documentListener keeps a second activate from attaching a duplicate
        // listener.
        if ( textArea != null && documentListener == null )
        {
            documentListener = new TextAreaDocumentListener();
            textArea.getDocument().addDocumentListener(documentListener);
        }
        f.exit();
    }

    /**
     * Keeps the preview button in step with the text. After trimming, "  " has length 0 and
     * disables the button, while " a " enables it.
     */
    class TextAreaDocumentListener implements DocumentListener
    {
        public void insertUpdate(DocumentEvent e)
        {
            if ( textArea.getText().trim().length() > 0 )
            {
                preview.setEnabled(true);
            }
            else
            {
                preview.setEnabled(false);
            }
        }

        public void removeUpdate(DocumentEvent e)
        {
            if ( textArea.getText().trim().length() > 0 )
            {
                preview.setEnabled(true);
            }
            else
            {
                preview.setEnabled(false);
            }
        }

        /**
         * Attribute changes leave the text unchanged, so the button state is not rechecked.
         */
        public void changedUpdate(DocumentEvent e)
        {
        }
    }

    public Object getComponent()
    {
        return basePane;
    }

    public void updateStateFromComponent()
    {
    	Function f = unit.entry(entryOf.Public,"updateStateFromComponent()");
    	// Before the first activate, the area is loaded from the model first, so the write below
    	// returns the model's own text instead of an empty area.
    	if ( !activated )
        {
            updateFromEditState();
        }

        PBasedModel model = getEditModel();
        if ( model != null )
        {
            model.putProperty	( "-17004", textArea.getText() );
        }
        f.exit();
    }

    public void validate() throws InvalidObjException
    {
    	// Only records trace entry and exit. No advice text is rejected.
    	unit.entry(entryOf.Public,"validate()").exit();
    }

    public void updateFromEditState()
    {
    	Function f = unit.entry(entryOf.Public,"updateFromEditState()");
    	PBasedModel model = getEditModel();
        if ( model != null )
        {
        	String adviceText = (String)model.getProperty("-17004");
            if ( adviceText != null )
            {
                // Model text longer than the area's limit is cut to its first 512 characters; for
                // example, 600 characters become 512.
                if (adviceText.length() > 512)
                {
                    adviceText = adviceText.substring(0,512);
                }
                // If the listener is attached, setText also fires document events that update the
                // button.
                textArea.setText(adviceText);

                // This check does not trim, unlike the document listener, so loaded text made only
                // of spaces leaves the button enabled.
                if ( textArea.getText().length() > 0 )
                {
                    preview.setEnabled(true);
                }
                else
                {
                    preview.setEnabled(false);
                }
            }
        }
        f.exit();
    }

}
