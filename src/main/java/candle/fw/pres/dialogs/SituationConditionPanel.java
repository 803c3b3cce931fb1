/*
 * Builds the Swing panel that edits one situation: optional long name, description, a predicate
 * grid split against a shared attribute help browser, a formula capacity bar, an interval spinner,
 * sound options, a state combo and an auto-start check box. updateFromEditState copies the edit
 * model into these controls, and updateStateFromComponent writes them back, including the sound
 * records. activate merges affinities from several model properties into the -1032 string.
 * Listeners on the predicate table, the edit model and the text documents keep the pure-event
 * count, the interval spinner, the add button, the capacity bar and the touched flags in step.
 * cleanup undoes the listener and back-pointer wiring.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.Attribute;
import candle.fw.model.InvalidObjException;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.model.SituationAttribute;
import candle.fw.model.SituationHelper;
import candle.fw.pres.EditAdapter;
import candle.fw.pres.ResString;
import candle.fw.pres.ResourceGroup;
import candle.fw.pres.ThresholdMap;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.WindowAdapter;
import candle.fw.pres.adapters.AttributeSelectionEvent;
import candle.fw.pres.adapters.AttributeSelectionListener;
import candle.fw.pres.adapters.BrowserAdapter;
import candle.fw.pres.adapters.GridCellComposite;
import candle.fw.pres.adapters.PredicateCellEditor;
import candle.fw.pres.adapters.PredicateTableAdapter;
import candle.fw.pres.adapters.TableModelAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.util.AbstractFormula;
import candle.fw.util.NamedAttributeHelper;
import candle.fw.util.SituationFormula;
import candle.kjr.JR_Utility;
import candle.kjr.help.HelpManager;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.ColorComboBox;
import candle.kjr.swing.DurationSpinner;
import candle.kjr.swing.FixedLengthTextArea;
import candle.kjr.swing.ui.TivoliSplitPane;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;
import candle.kjr.util.Colors;
import candle.kjr.util.SoundManager;
import candle.kjr.util.Threshold;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.OrderedSet;
import com.objectspace.jgl.Sequence;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.basic.BasicProgressBarUI;
import javax.swing.table.TableCellEditor;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/** The panel used to edit a situation.
 *
 */

public class SituationConditionPanel extends EditAdapter
	implements AttributeSelectionListener, ItemListener, ActionListener,
			   PBasedTable.Listener, PBasedModel.Listener
{
	/** The copyright statement */
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	/** The unit for tracing */
	static Unit unit = null;

	static {
		// Created once when the class loads; each traced method opens a Function on this unit and
		// must call exit or exitFunction on it before returning.
		unit = new Unit("SituationConditionPanel", "candle.fw.pres.dialogs",
						"1.94");
	}

	/**
	 * Lowest interval the spinner accepts for a situation with a nonzero stored interval;
	 * updateFromEditState drops the minimum to 0 when the stored interval is 0.
	 */
	private static final int MIN_DURATION = 30;
	/**
	 * Limit applied once the user types in the description: DescriptionKeyListener cuts the text
	 * to 63 characters and then inserts the typed key, so the result is at most 64.
	 */
	private static final int MAX_DESCRIPTION = 64;
	/**
	 * Looser limit used when loading and after saving, so a stored description longer than
	 * MAX_DESCRIPTION still loads whole.
	 */
	private static final int INIT_DESCRIPTION = 256;

	/**
	 * Shared resource bundle for the sound group labels, the default sound name and the
	 * capacity-overflow text.
	 */
	private static final Bundle bundle = KfwBundle.getBundle();
	private static final ResourceBundle msgBundle = ResourceBundle.
						 getBundle("candle.fw.resources.KfwMessageBundle");
	private static final Font popupFont = new Font("SansSerif", Font.PLAIN, 12);

	/* An Adapter that implements the ParamTable property change listener. */
	private class ParamTableEARS implements java.beans.PropertyChangeListener
	{
		public void propertyChange(java.beans.PropertyChangeEvent evt)
		{
			// The table reports many property changes; only a swap of its cell editor causes the
			// capacity bar to be re-read from the formula.
			if (evt.getPropertyName().equals("tableCellEditor")) {
				updateFormulaCapacity();
			}
		}
	}

	private ParamTableEARS editorChangeListener_;

	/**
	 * Guards the one-time work in activate; updateStateFromComponent also checks it so that a
	 * panel that was never activated loads the model before writing it back.
	 */
	private transient boolean activated = false;
	/**
	 * Makes addSyncListeners and removeSyncListeners idempotent, so listeners are never registered
	 * or removed twice.
	 */
	private transient boolean listenersSet = false;
	/**
	 * Number of pure-event attribute columns in the predicate table; recounted from zero in
	 * updateFromEditState and adjusted by one in columnAdded and columnRemoved, then compared with
	 * the column count in resetIntervalControl.
	 */
	private transient int pureEventCount = 0;
	/**
	 * Interval saved when the spinner is disabled for an all-pure-event table, restored when a
	 * non-pure column comes back.
	 */
	private transient int oldDuration = 0;
	/**
	 * Spinner minimum saved alongside oldDuration and restored with it.
	 */
	private transient int oldMinimumDuration = 0;
	/**
	 * Set from the model in updateFromEditState; while this or launchStateUnknown is true, the
	 * state and sound groups are hidden and activate does not re-enable them.
	 */
	private transient boolean launchStateStandAlone = false;
	private transient boolean launchStateUnknown = false;

	/**
	 * Set by any edit to the description; only when true is the text written to the model, after
	 * which it is cleared.
	 */
	private transient boolean descriptionTouched = false;
	private transient DescriptionKeyListener keyListener = null;
	private transient DescriptionDocumentListener documentListener = null;

	// Situation Long Name support
	private FixedLengthTextArea description;
	/**
	 * Created only when SituationHelper.isSituationLongNameEnabled is true; otherwise it stays
	 * null and every use checks for that.
	 */
	private FixedByteLengthTextField situationLongName = null;
	/**
	 * Set by NameDocumentListener; cleared when the name is written to the model or replaced from
	 * the model.
	 */
	private transient boolean situationLongNameTouched = false;
	private transient NameDocumentListener situationLongNameListener = null;

	private JCheckBox autoStart;
	private JPanel autoStartPanel;
	private JLabel autoStartLabel;

	private JCheckBox enableSound;
	private JLabel soundName;
	private JButton editSound;
	private JButton playSound;
	/**
	 * Holds Threshold items, added in descending severity by updateFromEditState; its selection
	 * sets the situation state and the sound shown.
	 */
	private ColorComboBox stateCombo;

	private JButton  addAttr;
	private JButton  advanced = null;

	/**
	 * Shows the formula capacity as a percentage; setPB clamps values above 100 and recolours it
	 * by range.
	 */
	private JProgressBar pbFormula;
	/**
	 * Kept separately so setPB can change the text colours drawn over and beside the filled part
	 * of the bar.
	 */
	private MyProgressBarUI pbUI;

	/** The duration spinner */
	private DurationSpinner dur;
	/** The predicate table adapter for situations. */
	private PredicateTableAdapter pta;
	/** A UI which allows building a predicate formula with logical ops */
	private GridCellComposite predicateGrid;
	/** True iff modifications to this situation are allowed */
	private boolean modifyAllowed;

	/**
	 * Protect flag of the current sound setting; loaded from the best-fit record or the sound
	 * dialog and written into the records that updateStateFromComponent creates or updates.
	 */
	private boolean protect;

	private transient JPanel basePane;
	private transient JPanel dataPane;
	private JPanel stateGroup;
	private JPanel soundGroup;

	/** The panel shown on the right side of the split pane, holding the
		attribute description. */
	private JPanel attrPane;

	/** The split pane which allows the situation predicate and the attribute
		description to be resized by the user. */
	private TivoliSplitPane splitPane;

	/** Used as the poolPageable for the SoundOptionsDialog */
	private PBasedPanelDataPool thePool;

	private AdvancedSituationPredicatesDialog advancedPredicatesDialog = null;
	private boolean evtCollectorChanged_ = false;
	/**
	 * Read from the model on every activate; when true, adding a condition runs without the busy
	 * cursor.
	 */
	private boolean isCorrelated = false;
	private JPanel intervalPanel_;

	/**
	 * BasicProgressBarUI asks for these two colours when it paints the percentage text; overriding
	 * them lets setPB pick readable text for each colour range, and both start as black.
	 */
	private class MyProgressBarUI extends BasicProgressBarUI
	{
		private Color selectionForeground = Color.BLACK;

		private Color selectionBackground = Color.BLACK;

		// Override the base class method.
		protected Color getSelectionForeground() {
			return selectionForeground;
		}

		// Override the base class method.
		protected Color getSelectionBackground() {
			return selectionBackground;
		}

		// Allows setting the reverse Color.
		protected void setSelectionForeground(Color color)
		{
			selectionForeground = color;
		}

		// Allows setting the reverse Color.
		protected void setSelectionBackground(Color color)
		{
			selectionBackground = color;
		}
	}

	/** The constructor for creating this panel. */
	public SituationConditionPanel()
	{
		Function f = unit.entry(entryOf.Public, "SituationConditionPanel()");
		// Builds every component up front; no model is bound until updateFromEditState or activate
		// runs.
		layoutEditor();
		f.exit();
	}

	/** Tells the dialog to activate. */
	public void activate()
	{
		Function f = unit.entry(entryOf.Public, "activate()");

		PBasedModel mdl = getEditModel();

		// Refreshed on every activation, not only the first, since the model may change between
		// activations.
		isCorrelated = ((Boolean) mdl.getProperty("-17029", Boolean.FALSE)).booleanValue();
		// Parent activation, grid buttons and sync listeners run only once; later activations skip
		// them so no listener is registered twice.
		if (activated == false) {
			activated = true;
			super.activate();
			predicateGrid.setButtons();

			addSyncListeners();
		}

		// Marks this panel as the current owner of -17050; handlePropertyChange reacts when
		// another object takes the key by ending edits, removing empty columns and recomputing
		// affinity.
		mdl.putProperty("-17050", this);

		String strEarsAff = (String) mdl.getProperty("-1032");
		Affinity earsAff;
		// A missing or unparsable -1032 string falls back to a default Affinity rather than
		// stopping activation.
		try {
			earsAff = new Affinity(strEarsAff);
		} catch(Exception x) {
			earsAff = new Affinity();
		}

		// A missing -1036 counts as a new situation, and a new situation gets -17051 reset to the
		// empty string.
		boolean isNewSit = ((Boolean) mdl.getProperty("-1036", Boolean.TRUE)).booleanValue();
		if (isNewSit) {
			mdl.putProperty("-17051", "");
		}

		Affinity predicateAff = (Affinity) mdl.getProperty("-17055");
		Affinity selectionAff = (Affinity) mdl.getProperty("-17056");

		Affinity oplAff = (Affinity) mdl.getProperty("-17053");

		// calculate affinity based on predicates unless we have an explicit setting
		calculateVersionsAndFeatures();
		// calculateVersionsAndFeatures has just stored the table-derived affinity under -17054, or
		// removed it when none came back, which is when sitAff starts from the system bits of the
		// -1032 affinity alone.
		Affinity sitAff = (Affinity) mdl.getProperty("-17054");
		if (sitAff == null) {
			sitAff = earsAff.systems();
		} else {
			sitAff.or(earsAff.systems());
		}
		// Without an explicit -17053 affinity, one is derived from the -17005 array; any exception
		// leaves it null, so the later steps behave as if there were none.
		if (oplAff == null) {
			Array arrOplAffs = (Array) mdl.getProperty("-17005");
			if (arrOplAffs != null && arrOplAffs.size() > 0) {
				oplAff = null;
				try {
					oplAff = SituationHelper.CalculateDistributionAffinity(sitAff.toString(), arrOplAffs);
				} catch (Exception x) {
				}
			}
		}

		// When oplAff.allClear(2) is false the situation's features are cleared before the OR, so
		// the distribution features replace them rather than add to them; the same is done for
		// group 1. Its versions are ORed in unless every bit of group 1 is set.
		if (oplAff != null) {
			if (!oplAff.allClear(2)) sitAff.clearAllFeatures();
			if (!oplAff.allClear(1)) sitAff.clearAll(1);
			sitAff.or(oplAff);
			if (!oplAff.allSet(1)) sitAff.or(oplAff.versions());
		}

		if (predicateAff != null) {
			sitAff.or(predicateAff);
		}

		if (selectionAff != null) {
			sitAff.or(selectionAff);
		}

		// With no distribution affinity and no features from any source, every feature is set so
		// the situation is not left with none.
		if (oplAff == null && sitAff.allClear(2)) {
			sitAff.setAllFeatures();
		}

		// make sure version is not lower than navigator
		PBased pbChild = (PBased) mdl.getProperty("-1000");
		if (pbChild != null) {
			if (!((Boolean) pbChild.getProperty("NAV_CTX_UNKNOWN", Boolean.TRUE)).booleanValue()) {
				try {
					Affinity navAff = new Affinity((String) pbChild.getProperty("-1032"));
					int navVersion = navAff.getVersion();
					int paramVersion = sitAff.getVersion();
					if (navVersion > paramVersion) sitAff.setVersion(navVersion);
				} catch(Exception x) {
					// ignore
				}
			} else {
				// navigator context unknown: without a distribution affinity
				// assume the highest version of everything
				if (oplAff == null) sitAff.setAllVersions();
			}
		}

		// The merged affinity is stored as a string so that later reads of -1032, including
		// addAttribute and editSound, see it.
		mdl.putProperty("-1032", sitAff.toString());

		boolean isUserName = ((Boolean) mdl.getProperty("-1036")).booleanValue();
		// A missing flag means modification is allowed.
		Boolean sitMod = (Boolean) mdl.getProperty("SituationPropertiesDialog.situationModifyAllowed");
		if (sitMod != null)	{ modifyAllowed = sitMod.booleanValue(); }
		else { modifyAllowed = true; }
		// For a name not marked by -1036 or a read-only situation the whole base pane is disabled;
		// then the state combo and sound controls are re-enabled when modification is allowed and
		// the panel runs inside a navigator, and the predicate grid is always re-enabled.
		if (!isUserName || !modifyAllowed) {
			JR_Utility.setEnabled(basePane, false);

			if (modifyAllowed == true) {
				if (launchStateStandAlone ||
					launchStateUnknown) {
					// nothing to adjust here
				}
				else {
					stateCombo.setEnabled(true);

					if (enableSound != null) {
						enableSound.setEnabled(true);
						editSound.setEnabled(true);
						playSound.setEnabled(true);
					}
				}
			}

			if (predicateGrid != null) {
				JR_Utility.setEnabled(predicateGrid, true);
			}
		}

		// The attributes description may have been placed elsewhere by another
		// properties dialog sharing the browser; put it back in our split pane.
		if (splitPane.getRightComponent() != attrPane) {
			// The browser component is shared through SituationPropertiesDialog, so it is moved
			// back on each activation when another dialog has taken it.
			splitPane.setRightComponent(attrPane);
		}
		f.exit();
	}

	/** Create a resource group for this instance.


	 * @return  the newly allocated resource group.
	 */
	public ResourceGroup createResourceGroup()
	{
		Function f = unit.entry(entryOf.Public, "createResourceGroup()");
		ResourceGroup rg = new ResourceGroup("SITCONDITION");
		// The group is also stored on this adapter under -1031 before it is returned.
		putProperty("-1031", rg);
		return (ResourceGroup) f.exitFunction(rg);
	}

	/** Clean up any data associated with this instance. */
	public void cleanup()
	{
		Function f = unit.entry(entryOf.Public, "cleanup()");
		// Parent cleanup runs first, then removeSyncListeners while pta and the edit model are
		// still reachable, since it needs both to unregister.
		super.cleanup();

		removeSyncListeners();


		// Release the reference to the host dialog.
		setClientAdapter(null);

		// Removing the split pane's children detaches attrPane and the shared browser it holds, so
		// they are not kept alive through this panel.
		if (splitPane != null) {
			splitPane.removeAll();
			splitPane = null;
		}

		// Undoes the two back-pointers set in addSyncListeners: -1001 on the table model, pointing
		// at the edit model, and -17023 on the edit model, pointing at pta.
		if (pta != null) {
			// Remove the back-pointer between the pta and the
			// situation table.
			PBasedModel mdl = pta.getModel();
			if (mdl != null) {
				mdl.removeProperty("-1001");
				if (mdl instanceof PBasedTable) {
					((PBasedTable) mdl).removePBasedTableListener(this);
				}
			}

			pta.cleanup();
			pta = null;
			mdl = getEditModel();
			if (mdl != null) {
				mdl.removeProperty("-17023");
			}
		}

		if (predicateGrid != null) {
			predicateGrid.cleanup();
			predicateGrid = null;
		}

		if (basePane != null) {
			basePane.removeAll();
			basePane = null; // drop ref to base panel
		}

		if (dataPane != null) {
			dataPane.removeAll();

			dataPane = null;
		}

		// Remove our listeners in cleanup in order to break all cycles
		// and prevent memory leaks
		if (addAttr != null) {
			addAttr.removeActionListener(this);
			addAttr = null;
		}

		if (advanced != null) {
			advanced.removeActionListener(this);
			advanced = null;
		}
		// The description field must still be set here; it is nulled only after both of its
		// listeners are removed.
		if (keyListener != null) {
			description.removeKeyListener(keyListener);
			keyListener = null;
		}
		if (documentListener != null) {
			description.getDocument().removeDocumentListener(documentListener);
			documentListener = null;
		}

		// The name listener is detached through the field's document before the field itself is
		// dropped.
		if (situationLongNameListener != null) {
			Document doc = situationLongName.getDocument();
			if (doc != null) {
				doc.removeDocumentListener(situationLongNameListener);
				doc = null;
			}
			situationLongNameListener = null;
		}

		situationLongName = null;

		stateCombo = null;
		dur = null;
		description = null;
		enableSound = null;
		soundName = null;
		editSound = null;
		playSound = null;
		soundGroup = null;

		// drop reference to pool
		thePool = null;


		f.exit();
	}

	/** Layout the dialog components required within this panel. */
	private void layoutEditor()
	{
		// Builds basePane holding dataPane, which stacks the optional name panel, the description,
		// the predicate group with its split pane and button row, and the bottom row of interval,
		// sound, state and auto-start.
		Function f = unit.entry(entryOf.Private, "layoutEditor()");

		basePane = new JPanel(new BorderLayout());

		// add an inset border around the components
		basePane.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

		// establish the border font for the name and description text boxes.
		Font borderFont = new Font("Dialog", Font.PLAIN, 12);

		// A zero minimum size lets the split divider and the window shrink this pane below its
		// preferred size.
		dataPane = new JPanel(new GridBagLayout());
		dataPane.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		// allow splitter to be moved below preferred size
		dataPane.setMinimumSize(new Dimension(0,0));

		GridBagConstraints gbc6;

		// create the name field
		//
		JPanel namePanel = null;
		// When long names are disabled namePanel stays null and is skipped when the rows are
		// added.
		if (SituationHelper.isSituationLongNameEnabled) {
			namePanel = new JPanel(new BorderLayout());
			namePanel.setBorder(BorderFactory.createTitledBorder(
					BorderFactory.createEtchedBorder(),
					ResString.getString("NAME"), TitledBorder.LEFT,
					TitledBorder.DEFAULT_POSITION, borderFont,
					Colors.borderTextForeground()));

			situationLongNameListener = new NameDocumentListener();
			situationLongName = new FixedByteLengthTextField();
			situationLongName.setBorder(BorderFactory.createLineBorder(Color.gray));
			namePanel.add(situationLongName, BorderLayout.CENTER);
		}
		//
		// create the description field
		//

		// Create listeners for editing description field with soft maximum
		keyListener = new DescriptionKeyListener();
		// Both description listeners are attached in updateFromEditState after the text is set, so
		// loading the text does not mark it touched.
		documentListener = new DescriptionDocumentListener();

		JPanel descPanel = new JPanel(new BorderLayout());
		descPanel.setBorder(BorderFactory.createTitledBorder(
			BorderFactory.createEtchedBorder(),
			ResString.getString("DESCRIPTION"), TitledBorder.LEFT,
			TitledBorder.DEFAULT_POSITION, borderFont,
			Colors.borderTextForeground()));
		// The area starts with the looser limit so a long stored description loads whole.
		description = new FixedLengthTextArea(INIT_DESCRIPTION);
		description.setBorder(BorderFactory.createLineBorder(Color.gray));
		description.setLineWrap(true);
		description.setWrapStyleWord(true);

		JScrollPane scrollPane = new JScrollPane(description);
		descPanel.add(scrollPane, BorderLayout.CENTER);

		JPanel predGroup = new JPanel(new GridBagLayout());
		predGroup.setBorder(BorderFactory.createTitledBorder(
			BorderFactory.createEtchedBorder(),
			ResString.getString("SITCONDITION"), TitledBorder.LEFT,
			TitledBorder.DEFAULT_POSITION, borderFont,
			Colors.borderTextForeground()));

		// The grid wraps pta and shows the predicate table with logical operators; pta remains the
		// object queried for columns, features and validation.
		pta = new PredicateTableAdapter();

		// Predicate table allows reordering of columns
		pta.setReorderingAllowed(true);

		predicateGrid = new GridCellComposite(pta, "SITCONDITION", borderFont,
						false);

		// The minimum height is a tenth of the preferred one, e.g. 400 gives 40, so the divider
		// can push the grid down.
		Dimension dia = predicateGrid.getPreferredSize();
		dia.height = (int) (dia.height * 0.1);
		predicateGrid.setMinimumSize(dia);

		attrPane = new JPanel(new BorderLayout());

		// Get the attribute description area from the properties dialog
		BrowserAdapter ba = SituationPropertiesDialog.getAttrDescArea();
		// The browser is a single instance shared through SituationPropertiesDialog, and it is
		// reset to its home page before being placed here.
		ba.goHome();
		Component browser = (Component) ba.getComponent();
		attrPane.add(browser, BorderLayout.CENTER);

		// Reset the preferred size for the page ... too big otherwise.
		JComponent child = (JComponent) ba.getComponent();
		Dimension dim2 = child.getPreferredSize();

		// dim2 is scaled by 0.7 and passed as preferred size, then scaled by a further 0.1 and
		// passed as minimum; e.g. a height of 500 becomes 350 and then 35.
		dim2.height *= 0.7;
		((JComponent) ba.getComponent()).setPreferredSize(dim2);

		// set min size to smallest value after pref is set
		dim2.height *= 0.1;

		child.setMinimumSize(dim2);

		// The capacity bar sits at the left, and the glue pushes both buttons to the right; each
		// button reports to actionPerformed.
		JPanel flagRow = new JPanel();
		flagRow.setLayout(new BoxLayout(flagRow, BoxLayout.X_AXIS));
		advanced = new JButton(ResString.getString("ADVANCED"));
		addAttr = new JButton(ResString.getString("ADDCOND"));
		createPredicateCountIndicator(flagRow);
		flagRow.add(Box.createHorizontalGlue());
		flagRow.add(addAttr);
		flagRow.add(Box.createHorizontalStrut(4));
		flagRow.add(advanced);
		addAttr.addActionListener(this);
		advanced.addActionListener(this);

		JPanel bottomPanel = new JPanel(new GridBagLayout());

		intervalPanel_ = new JPanel(new BorderLayout());
		intervalPanel_.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(),
				ResString.getString("SITINTERVAL"), TitledBorder.LEFT,
				TitledBorder.DEFAULT_POSITION, borderFont,
				Colors.borderTextForeground()));
		dur = new DurationSpinner();
		// The spinner starts with MIN_DURATION; updateFromEditState and resetIntervalControl may
		// change both the minimum and whether it is enabled.
		dur.setMinDuration(MIN_DURATION);
		intervalPanel_.add(dur, BorderLayout.CENTER);

		autoStart = new JCheckBox();
		autoStartLabel = new JLabel(ResString.getString("SITAUTOSTART"));
		autoStartPanel = new JPanel();
		autoStartPanel.setLayout(new BoxLayout(autoStartPanel,
				BoxLayout.X_AXIS));
		autoStartPanel.add(autoStart);
		autoStartPanel.add(autoStartLabel);

		//-------------------------------------------
		// GroupBox for Sound
		//
		soundGroup = new JPanel(new BorderLayout(0,10));
		// The sound group's border title comes from the shared bundle, while the other groups use
		// ResString.
		soundGroup.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(),
				bundle.getString("KFWz002001"), TitledBorder.LEFT,
				TitledBorder.DEFAULT_POSITION, borderFont,
				Colors.borderTextForeground()));
		soundGroup.setLayout(new BoxLayout(soundGroup, BoxLayout.Y_AXIS));

		JPanel soundRow = new JPanel();
		soundRow.setLayout(new BoxLayout(soundRow, BoxLayout.X_AXIS));

		JPanel soundCol = new JPanel();
		soundRow.setLayout(new BoxLayout(soundRow, BoxLayout.X_AXIS));

		// Labels for the check box and the two buttons come from the shared bundle; their action
		// listeners are attached in updateFromEditState.
		enableSound = new JCheckBox(bundle.getString("KFWz002006"));
		editSound = new JButton(bundle.getString("KFWz002007"));
		playSound = new JButton(bundle.getString("KFWz002008"));
		soundName = new JLabel();
		soundName.setPreferredSize(new Dimension(30,10));

		soundRow.add(enableSound);
		soundRow.add(Box.createHorizontalStrut(4));
		soundRow.add(soundName);

		soundCol.add(playSound);
		soundCol.add(Box.createHorizontalStrut(4));
		soundCol.add(editSound);

		soundGroup.add(soundRow);
		soundGroup.add(Box.createVerticalStrut(4));
		soundGroup.add(soundCol);

		//-------------------------------------------

		stateGroup = new JPanel();
		stateGroup.setLayout(new BorderLayout(10, 0));
		stateGroup.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(),
				ResString.getString("SITSTATE"), TitledBorder.LEFT,
				TitledBorder.DEFAULT_POSITION, borderFont,
				Colors.borderTextForeground()));

		// The item listener sees every selection change, including the first addItem into the
		// empty combo, which selects that item.
		stateCombo = new ColorComboBox();
		stateCombo.addItemListener(this);
		stateGroup.add(stateCombo, BorderLayout.CENTER);

		// The interval spans two rows in column 0 and the sound group two rows in column 1; column
		// 2 holds the state group in row 0 and the auto-start box in row 1.
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridheight = 2;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1.0;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(0, 0, 0, 5);
		bottomPanel.add(intervalPanel_, constraints);

		constraints.gridx++;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.insets = new Insets(0, 0, 0, 5);
		bottomPanel.add(soundGroup, constraints);

		constraints.gridx++;
		constraints.gridheight = 1;
		constraints.insets = new Insets(0, 0, 0, 0);
		constraints.anchor = GridBagConstraints.EAST;
		bottomPanel.add(stateGroup, constraints);

		constraints.gridy++;
		constraints.insets = new Insets(0, 4, 0, 0);
		bottomPanel.add(autoStartPanel, constraints);

		//-------------

		GridBagConstraints gbc3 = new GridBagConstraints();
		{
			// The split pane gets weighty 1.5 so it takes the spare height; the same constraints
			// are reused for flagRow at 709 with no vertical weight.
			gbc3.gridx = 0;
			gbc3.gridy = GridBagConstraints.RELATIVE;
			gbc3.anchor = GridBagConstraints.NORTHWEST;
			gbc3.fill = GridBagConstraints.BOTH;
			gbc3.insets = new Insets(5, 0, 0, 0);
			gbc3.weightx = 1.0;
			gbc3.weighty = 1.5;
		}
		splitPane = new TivoliSplitPane(JSplitPane.VERTICAL_SPLIT, true);
		splitPane.setRightComponent(attrPane);
		splitPane.setLeftComponent(predicateGrid);

		// setting divider location to 35% of the predicate table's preferred height
		int dl = (int) (0.35 * predicateGrid.getPreferredSize().height);
		// The divider starts at 35% of the grid's preferred height, e.g. 400 puts it at 140.
		splitPane.setDividerLocation(dl);
		predGroup.add(splitPane, gbc3);

		gbc3.weighty = 0.0;
		gbc3.fill = GridBagConstraints.HORIZONTAL;
		predGroup.add(flagRow, gbc3);

		gbc6 = new GridBagConstraints();
		gbc6.gridx = 0;
		gbc6.gridy = GridBagConstraints.RELATIVE;
		gbc6.anchor = GridBagConstraints.NORTHWEST;
		gbc6.weightx = 1.0;
		gbc6.fill = GridBagConstraints.BOTH;

		// the relative weights matter more than the absolute numbers.
		gbc6.weighty = .03;
		// With the name panel present the weights sum to 1.43, so the predicate group receives
		// about 70% of spare height and the description and bottom rows about 14% each.
		if (namePanel != null) dataPane.add(namePanel, gbc6);
		gbc6.weighty = .2;
		dataPane.add(descPanel, gbc6);
		gbc6.weighty = 1;
		dataPane.add(predGroup, gbc6);
		gbc6.weighty = .2;
		dataPane.add(bottomPanel, gbc6);

		basePane.add(dataPane, BorderLayout.CENTER);
		f.exit();
	}

	private void createPredicateCountIndicator(JPanel rqFlags)
	{
		// The bar's range is 0..100; setPB clamps larger percentages to 100 and swaps in a text
		// instead.
		pbFormula = new JProgressBar(0, 100);
		pbFormula.setValue(0);
		pbFormula.setStringPainted(true);
		pbUI = new MyProgressBarUI();
		pbFormula.setUI(pbUI);

		JLabel jl = new JLabel(ResString.getString("SITFORMULACAPACITY"));
		jl.setLabelFor(pbFormula);
		jl.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		rqFlags.add(jl);
		rqFlags.add(pbFormula);
	}

	/**
	 * Listener for the add condition and advanced buttons.
	 */
	public void actionPerformed(java.awt.event.ActionEvent evt)
	{
		// Any cell edit in progress is stopped first so the typed value is committed before a
		// column is added or the advanced dialog reads the table.
		if (predicateGrid != null) {
			predicateGrid.reset();
  			TableCellEditor editor = pta.getTableComponent().getCellEditor();
  			if (editor instanceof PredicateCellEditor) {
  	  			if (editor != null) {
  	  			 	((PredicateCellEditor)editor).stopCellEditing();
  	  			}
  			}
		}
		if (evt.getSource() == addAttr) {
			// busy cursor during adding column to table.
			if (!isCorrelated) UIFeedbackMgr.setForegroundBusy(basePane, true, true, true);
			// The busy cursor is cleared in finally so it is restored even when addAttribute
			// throws; the exception itself is dropped.
			try {
				addAttribute();
				addAttr.requestFocus();
			} catch (Exception e) {
			} finally {
				if (!isCorrelated) UIFeedbackMgr.setForegroundBusy(basePane, false, true, true);
			}
		} else {
			// Any source other than addAttr reaches this branch, which in practice is the Advanced
			// button.
			showAdvancedDialog();
			// restore the 'focus' for user's convenience
			advanced.requestFocus();
		}
	}

	private void addAttribute()
	{
		// The button stays disabled through the insert and is re-enabled only while the table has
		// fewer than 50 columns.
		addAttr.setEnabled(false);

		// before entering the Attribute browser or the AdvancedDialog
		// must first end the editing.

		pta.stopCellEditing();

		// Add attribute column to table.
   		PBasedModel mdl = getEditModel();
		// With no distribution affinity every version bit of -1032 is set before the column is
		// inserted.
		Affinity oplAff = (Affinity)  mdl.getProperty("-17053");
		if (oplAff == null) {
			String strEarsAff = (String) mdl.getProperty("-1032");
			try {
				Affinity earsAff = new Affinity(strEarsAff);
				earsAff.setAllVersions();
				mdl.putProperty("-1032", earsAff.toString());
			} catch(Exception x) {
				// ignore
			}
		} else if (oplAff.allClear(1)) {
			// When the distribution affinity has group 1 all clear, the affinity is recomputed and
			// its version capped at the distribution version: distribution 3 and recomputed 5 give
			// 3, while a distribution version of 1 leaves 5 unchanged.
			int oplVersion = oplAff.getVersionNumber();
			calculateVersionsAndFeatures();
			String strEarsAff = (String) mdl.getProperty("-1032");
			try {
				Affinity earsAff = new Affinity(strEarsAff);
				int earsVersion = earsAff.getVersionNumber();
				// Cap the version at the distribution version
				if (oplVersion > 1 && oplVersion < earsVersion)
					earsAff.setVersionNumber(oplVersion);
				mdl.putProperty("-1032", earsAff.toString());
			} catch(Exception x) {
				// ignore
			}
		}

		// The table model change from this insert reaches columnAdded, which updates the
		// pure-event count and the interval spinner.
		pta.insertTableCol(false);

		// Example: after the 50th column the button stays disabled until a column is removed.
		int colCount = pta.getMainTable().getColumnCount();
		addAttr.setEnabled(colCount < 50);
	}

	private void showAdvancedDialog()
	{
		// The button is disabled for the dialog's run and re-enabled once run returns.
		advanced.setEnabled(false);

		pta.stopCellEditing();
		// The affinity is recomputed first so the dialog reads current values from the edit model.
		calculateVersionsAndFeatures();

		advancedPredicatesDialog = new AdvancedSituationPredicatesDialog(
			WindowAdapter.getFrame(basePane), pta, getEditModel());
		advancedPredicatesDialog.run();
		advanced.setEnabled(true);
	}
	/** Removes the synchronizing listeners from this panel. */
	protected void removeSyncListeners()
	{
		Function f = unit.entry(entryOf.Private, "removeSyncListeners()");

		// Without a prior addSyncListeners call this does nothing, and a null pta is tolerated.
		if (listenersSet == true) {
			if (pta != null) pta.removeAttributeSelectionListener(this);

			PBasedModel mdl = getEditModel();
			if (mdl != null) {
				mdl.removePBasedListener(this);
			}

			listenersSet = false;
		}
		f.exit();
	}

	/** Adds synchronizing listeners to this panel. */
	protected void addSyncListeners()
	{
		Function f = unit.entry(entryOf.Private, "addSyncListeners()");

		// Runs once per listenersSet cycle; activate calls it only on first activation.
		if (listenersSet == false)
		{
			// Now that our grids are created, install the listeners all around
			// so that the
			// syncing of the two grids occurs on selection, and grid changes
			// occur on needed ...
			//
			PBasedModel mdl = getEditModel();
			// Row header and column selection are enabled here, after the grids exist, so
			// selecting a column reaches attributeSelected.
			predicateGrid.setGridRowHeader(2, true);
			pta.enableColumnSelection();
			pta.addAttributeSelectionListener(this);

			int colCount = pta.getMainTable().getColumnCount();
			AbstractFormula ssf = null;
			Object oo = mdl.getProperty("-17007b");
			if(oo instanceof SituationFormula) {
				ssf=(SituationFormula)mdl.getProperty("-17007b");
			}
			// When the model holds a SituationFormula its unique predicate count replaces the
			// table column count for the 50-column limit.
			if (ssf != null) colCount=ssf.uniquePredicateCount();
			addAttr.setEnabled(colCount < 50);
			// These two back-pointers let the table model and the edit model reach each other;
			// cleanup removes both.
			mdl.putProperty("-17023", pta);

			PBasedModel tblMdl = pta.getModel();
			if (tblMdl != null) {
				tblMdl.putProperty("-1001", mdl);
			}

			// preselect the name of the first non-global attribute for help

			Enumeration enumAttrs = ((TableModelAdapter) ((JTable) pta.getComponent()).getModel()).getColumnElements();

			// Looks for the first attribute column whose affinity is not global and stores its
			// name under -16000 and -16002 as the preselected attribute for help.
			Affinity globalAffinity = Affinity.globalAffinity();

			if (enumAttrs != null) {
				while (enumAttrs.hasMoreElements())	{
					Object o = enumAttrs.nextElement();
					// Non-attribute columns and attributes with no affinity string are skipped.
					if (! (o instanceof Attribute) ) continue;
					Attribute attr = (Attribute) o;

					String attrAffinityStr = (String) attr.getProperty("-16004");

					if (attrAffinityStr == null || attrAffinityStr.length() <= 0) continue;

					Affinity attrAffinity = null;
					try {
						attrAffinity = new Affinity(attrAffinityStr);
					} catch (Exception x) {
					}

					// The attribute is skipped when ANDing the global affinity with it yields the
					// global affinity, i.e. it carries every global bit; an unparsable affinity
					// leaves attrAffinity null and is not skipped.
					if (attrAffinity != null && Affinity.globalAffinity().and(attrAffinity).equals(globalAffinity)) continue;

					String attrName = (String) attr.getProperty("-16000");

					if (attrName == null || attrName.length() <= 0) continue;

					if (mdl != null) {
						mdl.putProperty("-16000", attrName);
						mdl.putProperty("-16002", attrName);
					}
					// Only the first matching attribute is used.
					break;
				}
				enumAttrs = null;
			}

			// The model listener is added last, so the preselection writes above do not reach
			// handlePropertyChange.
			mdl.addPBasedListener(this);
			listenersSet = true;
		}
		f.exit();
	}

	/**
	 * Called when an attribute column in the table is selected.
	 *
	 * @param evt
	 *            The AttributeSelectionEvent
	 *
	 * @see AttributeSelectionEvent
	 */
	public void attributeSelected(final AttributeSelectionEvent evt)
	{
		Function f = unit.entry(entryOf.Public, "attributeSelected()");

		Attribute a = evt.getAttribute();

		// show the appropriate selected attribute description

		BrowserAdapter ba = SituationPropertiesDialog.getAttrDescArea();
		// No attribute, or a situation attribute, shows the browser's home page instead of help
		// for a table.
		if (a == null || a instanceof SituationAttribute) {
			ba.goHome();
		} else {
			String tableName = (String) a.getProperty("-1020");
			String affinity = (String) a.getProperty("-16004");

			// The help location is built from the attribute's affinity and table name, with a
			// second URL passed for use when no specific help exists.
			ba.gotoLocation(HelpManager.attributeURL(affinity, tableName),
					HelpManager.idToURL("kfw.dialog.situationmsgsitednohelp"));

			if (f.isTracing(classOf.Detail)) {
				StringBuffer info = new StringBuffer("\nTable: ");
				info.append(tableName);

				// Runs only at Detail tracing; the numeric properties read here must be present,
				// and the type and justification codes are printed with the labels in these
				// switches.
				int type = ((Number) a.getProperty("-16005")).intValue();
				int justification = ((Number) a.getProperty("-16011")).intValue();

				switch(type) {
				case 1:
					info.append(", type: Default");
					break;
				case 2:
					{
						double min = ((Number) a.getProperty("-16013")).doubleValue();
						double max = ((Number) a.getProperty("-16014")).doubleValue();
						int scale = ((Number) a.getProperty("-16016")).intValue();
						int radix = ((Number) a.getProperty("-16010")).intValue();
						int precision = ((Number) a.getProperty("-16012")).intValue();
						info.append(", Type: Integer, Radix:" + radix + ", Scale: " + scale + "\n");
						info.append("Minimum: " + min + ", Maximum: " + max + "\n");
						info.append("Precision: " + precision);
						break;
					}
				case 8:
					info.append(", type: Timestamp");
					break;
				case 4:
					int len = ((Number) a.getProperty("-16006")).intValue();
					info.append(", type: String, Length: " + len);
					break;
				default:
					info.append(", type: Unknown");
				}
				info.append("\nJustification: ");
				switch(justification) {
				case 0:
					info.append("Left");
					break;
				case 2:
					info.append("Center");
					break;
				case 1:
					info.append("Right");
					break;
				default:
					info.append("Unknown");
					break;
				}
				info.append("\nAffinity: " + affinity);
				f.print("Attribute column selected, info:" + info.toString());
			}
		}
		f.exit();
	}

	/** This dialog's component. */
	public Object getComponent()
	{
		// Returns the root pane built in the constructor; it is null after cleanup.
		return basePane;
	}

	/** Update the state from the component. */
	public void updateStateFromComponent()
	{
		Function f = unit.entry(entryOf.Public, "updateStateFromComponent()");

		// A panel that was never activated loads the model first, so the write-back below starts
		// from model values rather than empty controls.
		if (activated == false) {
			updateFromEditState();
		}

		PBasedModel mdl = getEditModel();
		if (mdl != null) {
			// step 1. update the predicate parameter table
			pta.updateStateFromComponent();

			// step 2. update name
			if (situationLongNameTouched) {
				// Only a non-blank name is written, trimmed; blank text leaves both the model and
				// the touched flag unchanged.
				String fromText = (situationLongName != null) ? situationLongName.getText() : null;
				if (fromText != null && fromText.trim().length() > 0) {
					String newName = fromText.trim();

					if (f.isTracing(classOf.Detail)) {
						f.print("updating situation name:" + newName);
					}
					mdl.putProperty("-1022", newName);
					situationLongNameTouched = false;
					// The name listener is attached again after a save.
					situationLongName.getDocument().addDocumentListener(situationLongNameListener);
				}
			}

			// Set description
			if (descriptionTouched) {
				// DescriptionKeyListener removes itself on the first key typed, so the
				// 64-character cut applies once per load or save; restoring the limit and
				// re-adding the key listener here rearms it, and removing it first prevents a
				// duplicate.
				mdl.putProperty("-1023", description.getText());
				descriptionTouched = false;
				// restore the initial limit and the soft-max listeners for the description
				description.setMaxLength(INIT_DESCRIPTION);
				description.removeKeyListener(keyListener);
				description.addKeyListener(keyListener);
				description.getDocument().addDocumentListener(documentListener);
			}

			// Interval, auto-start and severity are written on every call, not only when changed.
			mdl.putProperty("-17001", Integer.valueOf(dur.getDuration()));
			mdl.putProperty("-17002", Boolean.valueOf(autoStart.isSelected()));
			Threshold thold = (Threshold) stateCombo.getSelectedItem();
			if (thold != null) {
				mdl.putProperty("-17003", thold.severityLevel());
			}

			PBasedArray recordList = null;
			// After editSound has run, the pool's current record list is used; otherwise the
			// model's. A plain Array is converted to a PBasedArray, and no list gives a new empty
			// one.
			if (thePool != null)
			{
				Object poolObj = thePool.getCurrentValue("-10600");
				if (poolObj instanceof PBasedArray)
					recordList = (PBasedArray)poolObj;
				else if (poolObj instanceof Array)
					recordList = SituationPropertiesDialog.toPBasedArray((Array)poolObj);
			}
			else
			{
				Object modelObj = mdl.getProperty("-10600");
				if (modelObj instanceof PBasedArray)
					recordList = (PBasedArray)modelObj;
				else if (modelObj instanceof Array)
					recordList = SituationPropertiesDialog.toPBasedArray((Array)modelObj);
			}
			if (recordList == null)
				recordList = new PBasedArray();
			// update sound state.
			Number firingSeverity = (Number) mdl.getProperty("-17003");
			if (firingSeverity != null)	{
					// An unknown severity falls back to the threshold for 90.
					Threshold soundThreshold = ThresholdMap.getThreshold(firingSeverity.intValue());
					if (soundThreshold == null)
						soundThreshold = ThresholdMap.getThreshold(90);

					// Sound records are keyed by -1020 when long names are enabled, otherwise by
					// -1022.
					String sitName;
					if (SituationHelper.isSituationLongNameEnabled){
						sitName = (String)mdl.getProperty("-1020");
					}
					else {
						sitName = (String)mdl.getProperty("-1022");
					}
                    String affinity = (String)mdl.getProperty("-1032");
                    String severityName = soundThreshold.id();
                    // A record matching name, affinity and severity exactly is updated only when
                    // its sound, enable or protect differ from the controls, and is then marked
                    // with -10604 set to 1.
                    PropertySet matchingRecord = SoundRecordHelper.getSoundRecordMatchingCriteria(recordList, sitName, affinity, severityName);
                   	if (matchingRecord != null) {
                   		String existing_sound_name = (String)
								matchingRecord.getProperty("-10601");
						boolean existing_sound_enable = ((Boolean) matchingRecord.
								getProperty("-10602")).booleanValue();
						boolean existing_sound_protect = ((Boolean) matchingRecord.
								getProperty("-10603")).booleanValue();
						if (!soundName.getText().equals(existing_sound_name) ||
								existing_sound_enable != enableSound.isSelected() ||
								existing_sound_protect != protect) {
							matchingRecord.putProperty("-10601", soundName.getText());
							matchingRecord.putProperty("-1032", affinity);
							matchingRecord.putProperty("-10602", enableSound.isSelected());
							matchingRecord.putProperty("-10603", protect);
							matchingRecord.putProperty("-10604",1);
						}
                   	}
                   	else {
						// Without an exact match, a new record is added unless the best-fit record
						// for the severity already has the same sound and enable state and protect
						// is off. Example: best fit has the same sound, enabled, and protect is
						// false, so nothing is added.
						PropertySet bestFit = SoundRecordHelper.getBestFitSoundRecord(recordList, severityName);
						boolean createNewRecord = true;
						if (bestFit != null)
						{
							String existing_sound_name = (String)
								bestFit.getProperty("-10601");
							boolean existing_sound_enable = ((Boolean)
								bestFit.getProperty("-10602")).booleanValue();
							if (soundName.getText().equals(existing_sound_name) &&
								existing_sound_enable == enableSound.isSelected() &&
								false == protect)
							{
								createNewRecord = false;
							}
						}
						if (createNewRecord)
						{
							PropertySet record = new PropertySet();
							record.putProperty("-1022", sitName);
							record.putProperty("-1032", affinity);
							record.putProperty("-17003", severityName);
							record.putProperty("-10601", soundName.getText());
							record.putProperty("-10602", enableSound.isSelected());
							record.putProperty("-10603", protect);
							record.putProperty("-10604",0);
							recordList.add(record);
							// A new record has -10604 set to 0, and a new PBasedArray built from
							// the updated list is stored in the model.
							mdl.putProperty("-10600",new PBasedArray(recordList));
						}
					}
		   		}
		}
		f.exit();
	}
	/** Validate the panel before deactivation.

		@exception InvalidObjException This panel has invalid info.

	*/
	public void validate() throws InvalidObjException
	{
		Function f = unit.entry(entryOf.Public, "validate()");

		// An InvalidObjException from either check propagates, and then the grid is not refreshed.
		if (pta!=null) {
			pta.validate();
			pta.validateEmptyColumns(basePane);  // check for empty columns
		}

		if (predicateGrid != null) {
			predicateGrid.refresh();
		}
		f.exit();
	}

	/** Reset the interval control based on the type of edit event selected.

		@param events The number of pure events in the analysis formula.

	*/
	private void resetIntervalControl(int events)
	{
		Function f = unit.entry(entryOf.Public, "resetIntervalControl(int)");

		if (dur != null) {
			int colCount = ((PBasedTable) pta.getModel()).getColumnCount();
			// When every column is a pure event the spinner is zeroed and disabled, after saving
			// its values. Example: two pure-event columns give 2 == 2 and disable it; adding a
			// third, non-pure column gives 2 != 3 and restores it. An empty table gives 0 == 0 and
			// also disables it.
			if (events == colCount) {
				if (dur.isEnabled()) {
					oldDuration = dur.getDuration();
					oldMinimumDuration = dur.getMinDuration();

					dur.setMinDuration(0);
					dur.setDuration(0);
					dur.setEnabled(false);
				}
			} else {
				// Restoring happens only when the spinner was disabled; a saved interval of 0
				// becomes 900, and the spinner is re-enabled only when modification is allowed.
				if (dur.isEnabled() == false) {
					dur.setMinDuration(oldMinimumDuration);

					if (oldDuration == 0) {
						oldDuration = 900; // default interval
					}
					dur.setDuration(oldDuration);
					if (modifyAllowed) {
						dur.setEnabled(true);
					}
				}
			}
		}
		f.exit();
	}

	/**
	 * Updates the component from the current edit model
	 */
	public void updateFromEditState()
	{
		Function f = unit.entry(entryOf.Public, "updateFromEditSTate()");
		// The capacity bar is reset before the formula, if any, sets it again below.
		setPB(0); // setDefaultCapcity

		PBasedModel mdl = getEditModel();
		if (mdl != null) {
			PBased pbChild = (PBased) mdl.getProperty("-1000");

			// pta receives the host dialog held under -17022 and the -17046 flag, defaulting to
			// false.
			pta.setParentContainer((JDialog) mdl
					.getProperty("-17022"));
			pta.putProperty("-17046",
					mdl.getProperty("-17046", Boolean.FALSE));

			// open properties update the situation long name
			String text = NamedAttributeHelper.getNAME(mdl, "");
			if (SituationHelper.isSituationLongNameEnabled) {
				if (text != null) {
					situationLongName.setText(text);
				}
				// The name listener is attached after setText, so loading the name does not mark
				// it touched.
				situationLongName.getDocument().addDocumentListener(
						situationLongNameListener);
			}

			String descText = NamedAttributeHelper.getDESCRIPTION(mdl, "");
			if (descText != null) {
				description.setText(descText);
			}

			// Set a soft limit of the description width.
			description.removeKeyListener(keyListener);
			// Like the name listener, these are attached after the text is set; the key listener
			// is removed first to avoid a duplicate.
			description.addKeyListener(keyListener);
			description.getDocument().addDocumentListener(documentListener);


			// The -17001 property must hold a Number. A stored 0 keeps the minimum at 0 so the
			// spinner can show 0; any other value uses MIN_DURATION as the minimum.
			int duration = ((Number) mdl.getProperty("-17001")).intValue();
			if (dur != null) {
				dur.setMinDuration(duration == 0 ? 0 : MIN_DURATION); // a pure situation keeps its interval 0
				dur.setDuration(duration);
			} else {
				dur.setDuration(900);
			}
			// Saved so resetIntervalControl can restore it after disabling the spinner.
			oldDuration = dur.getDuration();


			// update sound information
			Sequence recordList = (Sequence) mdl.getProperty("-10600");
			// The best-fit record for the severity drives the sound display; a missing sound name
			// shows the bundle default, and a record whose -1022 is "*" never counts as protected.
			// When a list exists but nothing fits, the controls keep their values.
			if (recordList != null)	{
				Number firingSeverity = (Number) mdl.getProperty("-17003");
				if (firingSeverity != null)	{

					Threshold soundThreshold = ThresholdMap.getThreshold(firingSeverity.intValue());
					if (soundThreshold == null)
						soundThreshold = ThresholdMap.getThreshold(90);
					PropertySet bestFitRecord = SoundRecordHelper.getBestFitSoundRecord(recordList, soundThreshold.id());
					if (bestFitRecord != null) {
						String sndName = (String) bestFitRecord.getProperty("-10601");
						if (sndName == null) {
							sndName=bundle.getString("KFWj149");
						}
						boolean sndEnable = ((Boolean) bestFitRecord.
												  getProperty("-10602")).booleanValue();
						String rowSitName =  (String) bestFitRecord.getProperty("-1022");

						if (rowSitName.equals("*"))
							protect = false;
						else
							protect = ((Boolean) bestFitRecord.
									   getProperty("-10603")).booleanValue();
						soundName.setText(sndName);
						enableSound.setSelected(sndEnable);
					}
				}
			}
			else {
				// With no record list the default sound name is shown with sound disabled.
				soundName.setText(bundle.getString("KFWj149"));
				enableSound.setSelected(false);
			}
			// The listeners for playSound and editSound are added on the first update only, so a
			// single click acts once.
			if (playSound.getActionListeners().length == 0) {
				playSound.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent evt) {
						String sname = soundName.getText();
						if (sname != null && sname.length() > 0) {
							SoundManager.playSound(sname, true);
						}
					}
				});
				editSound.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						editSound();
						// restore the 'focus' for user's convenience
						editSound.requestFocus();
					}
				});
			}


			// capacity of predicate table
   			Object oo = mdl.getProperty("-17007b");
   			// Only a SituationFormula sets the bar; any other object under -17007b leaves it at 0.
   			AbstractFormula ssf = null;
   			if(oo instanceof SituationFormula) {
				ssf = (SituationFormula) oo;
   			}
			if (ssf != null) {
				setPB(ssf.getPctFull());
			}

			// A missing severity defaults to 90 when selecting the state below.
			Number number = (Number) mdl.getProperty("-17003");
			if (number == null) {
				number = Integer.valueOf(90);
			}

			// Stand-alone launch comes from -1029 and unknown context from the -1000 child; unlike
			// activate, a missing NAV_CTX_UNKNOWN counts as known here.
			Boolean handle = (Boolean) mdl.getProperty("-1029", Boolean.FALSE);
			launchStateStandAlone = handle.booleanValue();

			if (pbChild != null) {
				launchStateUnknown = ((Boolean) pbChild.getProperty("NAV_CTX_UNKNOWN", Boolean.FALSE)).booleanValue();
			}

			if (launchStateStandAlone || launchStateUnknown) {
				//	   Hide the state combo and the "state" and sound panels
				//	   in case of a stand alone situation.
				stateCombo.setVisible(false);
				stateGroup.setVisible(false);
				soundGroup.setVisible(false);
			} else {
				Array supportedStates = (Array) mdl.getProperty("-17040");

				if (f.isTracing(classOf.Detail)) f.print("supportedStates: " + supportedStates);
				// Without a supported-states list the severities 90, 30 and 25 are offered.
				if (supportedStates == null) {
					// add the pre-defined thresholds workaround
					supportedStates = new Array();
					supportedStates.add(Integer.valueOf(90));
					supportedStates.add(Integer.valueOf(30));
					supportedStates.add(Integer.valueOf(25));
				}

				Enumeration e = supportedStates.elements();
				// The set orders thresholds by the greater-severity predicate, so the combo lists
				// the highest severity first.
				OrderedSet set = new OrderedSet(
					new Threshold.ThresholdSeverityGreaterPredicate(), false);

				while (e.hasMoreElements()) {
					Integer severity = (Integer) e.nextElement();
					// Zero and negative severities are skipped, as are severities with no
					// threshold.
					if (severity.intValue() > 0) {
						Threshold thold = ThresholdMap.getThreshold(severity, false);
						if (thold != null) {
							// do not list user thresholds on combo
							BitSet backup = new BitSet();
							// A clone is ANDed with USER_DEFINED_SET so the threshold's own flags
							// stay untouched; any overlap means user-defined, and that threshold
							// is left out.
							backup = (BitSet) thold.getSuportFlag().clone();
							backup.and(Threshold.USER_DEFINED_SET);
							if (backup.equals(new BitSet())) {
								set.add(thold);
								if (f.isTracing(classOf.Detail)) {
									f.print("Adding threshold with severity " + severity
										+ " to State comboBox");
								}
							} else {
								if (f.isTracing(classOf.Detail)) {
									f.print("Threshold found with severity " + severity
										+ " is user-defined; not adding to State comboBox");
								}
							}
						} else {
							if (f.isTracing(classOf.Detail)) {
								f.print("No threshold found with severity " + severity);
							}
						}
					}
				}

				// Fill comboBox by severity descending, without user-defs
				Enumeration valueEnum = set.elements();
				while (valueEnum.hasMoreElements()) {
					Threshold thold = (Threshold) valueEnum.nextElement();
					stateCombo.addItem(thold);
				}

				//	   Select the previous state.
				//	   If not found, then use the default Critical state.
				//
				Threshold thold = ThresholdMap.getThreshold(number.intValue());
				if (thold == null) {
					thold = ThresholdMap.getThresholdForID("Critical");	 // default to the critical state severity level.
				}
				stateCombo.setSelectedItem(thold);
			}

			// A missing auto-start property selects the box.
			Boolean autoStartProperty = (Boolean)mdl.getProperty("-17002");
			if(autoStartProperty!=null){
				boolean autoStartPropertyValue=autoStartProperty.booleanValue();
				autoStart.setSelected(autoStartPropertyValue);
			}else{
				autoStart.setSelected(true);
			}

			if (pta != null) {
				// The model is bound to pta before the state is pushed and before the columns are
				// counted.
				pta.setModel(mdl);
				pta.setSitState( (Threshold) stateCombo.getSelectedItem());
				PBasedModel tableModel = pta.getModel();
				if (tableModel instanceof PBasedTable) {
					// Counting restarts here; columnAdded and columnRemoved then keep the count in
					// step.
					pureEventCount = 0;
					Enumeration columns = ((PBasedTable) tableModel).getColumns().elements();
					while (columns.hasMoreElements()) {
						PBased column = (PBased) columns.nextElement();
						if (column instanceof Attribute) {
							if (((Attribute) column).isPureEvent()) {
								// pureEventCount starts from zero on every call, so each
								// pure-event column is counted once.
								pureEventCount++;
							}
						}
					}

					// The table listener is removed before it is added so repeated loads leave one
					// registration.
					resetIntervalControl(pureEventCount);
					((PBasedTable) tableModel).removePBasedTableListener(this);
					((PBasedTable) tableModel).addPBasedTableListener(this);
				}
			}

			predicateGrid.setEditingObjectName(text);
		}
		// Runs even when there is no edit model.
		calculateVersionsAndFeatures();
		f.exit();
	}

	/**
	 * Called by ParamTableEARS; a null formula leaves the bar unchanged.
	 */
	private void updateFormulaCapacity()
	{
		PBasedModel mdl = getEditModel();
		if (mdl != null) {
			AbstractFormula ssf = (AbstractFormula) mdl.getProperty("-17007b");
			if (ssf != null) setPB(ssf.getPctFull());
		}
	}

	/** Listener for changes to state.

		@param evt The item event - change to state combo.
	*/
	public void itemStateChanged(ItemEvent evt)
	{
		// Runs for both the deselect and the select event of a change, each time using the current
		// selection.
		Threshold sitThreshold = (Threshold) stateCombo.getSelectedItem();
		pta.setSitState(sitThreshold);

		Sequence recordList = (Sequence) getEditModel().getProperty("-10600");
		if (recordList != null) {
			// The sound controls follow the best-fit record for the new severity; with no list or
			// no fit they keep their values.
			PropertySet bestFitRecord = SoundRecordHelper.getBestFitSoundRecord(recordList, sitThreshold.id());
			if (bestFitRecord != null) {
				String sndName = (String) bestFitRecord.getProperty("-10601");
				if (sndName == null) {
					sndName = bundle.getString("KFWj149");
				}
				boolean sndEnable = ((Boolean) bestFitRecord.getProperty("-10602")).booleanValue();
				soundName.setText(sndName);
				enableSound.setSelected(sndEnable);
			}
		}
	}

	public void editSound()
	{
		Function f = unit.entry(entryOf.Public, "editSound()");

		// Both controls stay disabled for the dialog's run and are re-enabled once it returns.
		editSound.setEnabled(false);
		enableSound.setEnabled(false);

		// A new pool per call; once set, updateStateFromComponent reads the record list from it
		// instead of from the model.
		thePool = new PBasedPanelDataPool();

		String affinity = (String) getEditModel().getProperty("-1032");
		Threshold sitThreshold = (Threshold) stateCombo.getSelectedItem();

		Sequence recordList = (Sequence) getEditModel().getProperty("-10600");
		if (recordList != null) {
			thePool.setInitialValue("-10600", recordList);
		}

		thePool.setInitialValue("-1032", affinity);
		// The severity is passed as the threshold's colour-combo id, while the sound name, enable
		// and protect come from the current controls.
		thePool.setInitialValue("-17003", sitThreshold.getIdForColorCombo());

		String sitName = (String) getEditModel().getProperty("-1022");
		thePool.setInitialValue("-1022", sitName);
		thePool.setInitialValue("Name", soundName.getText());
		thePool.setInitialValue("Enable", Boolean.valueOf(enableSound.isSelected()));
		thePool.setInitialValue("Protect", Boolean.valueOf(protect));
		(new SoundOptionsDialog(WindowAdapter.getFrame(basePane), thePool)).run();

		// Values the dialog left null keep the current controls; a missing current record list
		// falls back to the initial one, so updateStateFromComponent finds a list.
		if (thePool != null) {
			String sound_name = (String) thePool.getCurrentValue("Name");
			if (sound_name != null) {
				soundName.setText(sound_name);
				soundName.setToolTipText(sound_name);
			}
			if (thePool.getCurrentValue("Enable") != null) {
				enableSound.setSelected(((Boolean) thePool.getCurrentValue("Enable")).booleanValue());
			}
			if (thePool.getCurrentValue("Protect") != null) {
				protect = ((Boolean) thePool.getCurrentValue("Protect")).booleanValue();
			}
			if (thePool.getCurrentValue("-10600") == null) {
				thePool.setCurrentValue("-10600", thePool.getInitialValue("-10600"));
			}
		}

		editSound.setEnabled(true);
		enableSound.setEnabled(true);
		f.exit();
	}

	/**
	 * Handles when a column is added.
	 */
	public void columnAdded(PBasedEvent evt)
	{
		Function f = unit.entry(entryOf.Public, "columnAdded(PBasedEvent");
		// -15000 holds the added column; only attribute columns change the count, the interval and
		// the add button.
		Object newCol = evt.getProperty("-15000");
		if (newCol instanceof Attribute) {
			if (((Attribute) newCol).isPureEvent()) {
				pureEventCount++;
			}
			resetIntervalControl(pureEventCount);
			int colCount = pta.getMainTable().getColumnCount();
			addAttr.setEnabled(colCount < 50);
		}
		f.exit();
	}

	/**
	 * Handles when a column is removed.
	 */
	public void columnRemoved(PBasedEvent evt)
	{
		Function f = unit.entry(entryOf.Public, "columnRemoved(PBasedEvent)");
		Object column = evt.getProperty("-15000");
		// Mirrors columnAdded: a removed pure-event attribute lowers the count by one before the
		// interval is re-evaluated.
		if (column instanceof PBased) {
			if (column instanceof Attribute) {
				if (((Attribute) column).isPureEvent()) {
					pureEventCount--;
				}
				resetIntervalControl(pureEventCount);
				int colCount = pta.getMainTable().getColumnCount();
				addAttr.setEnabled(colCount < 50);
			}
		}
		f.exit();
	}

	/**
	 * These table and model events need no handling in this panel.
	 */
	public void elementAdded(PBasedEvent evt) {}
	public void elementRemoved(PBasedEvent evt) {}
	public void cellReplaced(PBasedEvent evt) {}
	public void elementsAdded(PBasedEvent evt) {}
	public void elementsReplaced(PBasedEvent evt) {}
	public void elementsRemoved(PBasedEvent evt) {}
	public void propertyRemoved(PBasedEvent evt) {}
	public void elementReplaced(PBasedEvent evt) {}

	// handle situation formula changes
	// handle name & description changes due to drag/drop
	public void propertyChanged(PBasedEvent evt)
	{
		// Both propertyChanged and propertyAdded route to the same handler.
		handlePropertyChange(evt);
	}

	// handle situation formula changes
	// handle name & description changes due to drag/drop
	public void propertyAdded(PBasedEvent evt)
	{
		handlePropertyChange(evt);
	}

	private void handlePropertyChange(PBasedEvent evt)
	{
		Function f = unit.entry(entryOf.Public, "handlePropertyChange(PBasedEvent)");

		// -15030 carries the changed property name and must not be null, since equals is called on
		// it.
		String propName = (String) evt.getProperty("-15030");
		PBasedModel mdl = getEditModel();
		if (mdl != null) {
			// situation formula capacity changes
			if (propName.equals("-17038")) {
				// A removed or missing percentage shows 0.
				Integer pct = (Integer) mdl.getProperty("-17038");
				if (pct != null)  {
					setPB(pct.intValue());
				} else {
					setPB(0);
				}
			}

			// Reacts only when another object has taken -17050, the key activate sets to this
			// panel.
			if (propName.equals("-17050") &&
				mdl.getProperty("-17050") != this) {
				if (pta != null) pta.stopCellEditing();
				removeEmptyColumns();
				calculateVersionsAndFeatures();
			}

			if (propName.equals("-1022") && situationLongName != null) {
				// one of the ways hitting this is from a 'cut'
				String sitName = situationLongName.getText();
				String modName = (String) mdl.getProperty("-1022");
				if (sitName != null && modName != null && !sitName.equals(modName)) {
					if (f.isTracing(classOf.Detail)) {
						f.print("updating situation text field to name:" + modName);
					}
					// The listener is detached during setText so the model-driven update does not
					// mark the name touched.
					situationLongName.getDocument().removeDocumentListener(situationLongNameListener);
					situationLongName.setText(modName);
					situationLongNameTouched = false;
					situationLongName.getDocument().addDocumentListener(situationLongNameListener);
				}
			}
		}

		f.exit();
	}

	// Sets percentage. If percentage is greater than 100 then color the
	// indicator to Red indicating the invalid situation.
	private void setPB(int pb)
	{
		// Ranges: above 100 the bar is clamped at 100 and shows the too-large text; 80 to 100 is
		// yellow; below 80 is green. Example: 130 shows a full bar with the text; 85 shows a
		// yellow bar at 85%.
		getEditModel();
		int color = pb;

		if (pb > 100) {
			color = 100;

			// show the "too large" text in case of invalid percentage
			pbFormula.setString(bundle.getString("SITFORMTOOLARGE"));
		} else {
			// A null string makes the bar paint its default percentage text again.
			pbFormula.setString(null);
		}

		pbFormula.setValue(color);

		if (pb > 100) {
			// Red is the only range that switches the selection foreground to white.
			pbFormula.setForeground(Color.RED);
			pbUI.setSelectionForeground(Color.WHITE);
			pbUI.setSelectionBackground(Color.BLACK);
		} else if (pb >= 80) {
			pbFormula.setForeground(Color.YELLOW);
			pbUI.setSelectionForeground(Color.BLACK);
			pbUI.setSelectionBackground(Color.BLACK);
		} else {
			pbFormula.setForeground(Color.GREEN);
			pbUI.setSelectionForeground(Color.BLACK);
			pbUI.setSelectionBackground(Color.BLACK);
		}
	}

	// calculates the Versions and table Features.
	private void calculateVersionsAndFeatures()
	{
		Function f = unit.entry(entryOf.Public, "calculateVersionsAndFeatures");

		Affinity affinity = null;
		PBasedModel mdl = getEditModel();
		// With no pta the affinity stays null and only -17054 is removed, leaving -1032 as it was;
		// the edit model must not be null.
		if (pta != null) {
			affinity = pta.calculateFeatures();
		}

		if (affinity != null) {
			mdl.putProperty("-17054", affinity);
			mdl.putProperty("-1032", affinity.toString());
		} else {
			mdl.removeProperty("-17054");
		}

		f.exit();
	}

	// Finds the empty columns in table and remove them. If all columns are
	// empty then it will remove all columns.
	private void removeEmptyColumns()
	{
		Function f = unit.entry(entryOf.Public, "removeEmptyColumns");

		// A column counts as empty when every cell's trimmed text is empty; with no rows or no
		// columns nothing is flagged.
		PBasedTable ts = (PBasedTable) pta.getModel();
		int col = ts.getColumnCount();
		int row = ts.getRowCount();

		boolean blNoEntryExist = true;
		Array badCols = new Array();

		if (col > 0 && row > 0)	{
			for (int i = 0; i < col; i++) {
				blNoEntryExist = true;
				for (int j = 0; j < row; j++) {
					// Each cell must be non-null, since its string form is read.
					String cellStr = ts.getCell(j, i).toString().trim(); // returns cell contents as string
					if (cellStr.length() != 0) {
						blNoEntryExist = false;
						break;
					}
				}
				if (blNoEntryExist) {
					badCols.add(new Integer(i));
				}
			}
		}

		// The warning listing the empty column indices is shown before any deletion.
		if (badCols.size() > 0) {
			// display error dialog box
			pta.showMessageDialog(basePane, JOptionPane.WARNING_MESSAGE,
				"EMPTY_COL_TITLE", "SITUATION_CONDITION_COLUMN_EMPTY", badCols);

			// Deleting from the highest index down keeps the lower indices valid; e.g. empty
			// columns 1 and 3 are deleted as 3, then 1.
			for (int i = badCols.size()-1; i >= 0; i--) {
				pta.deleteTableCol( (Integer) badCols.at(i));
			}
		}
		f.exit();
	}
	/**
	 * If predicate table is invalid, returns false.
	 */
	public boolean readyToDeactivate()
	{
		Function f = unit.entry(entryOf.Public, "readyToDeactivate()");

		boolean result = true;
		if(pta != null) {
			// Editing stops first so a value still in the cell editor counts in the empty-column
			// check.
			pta.stopCellEditing();

			// Any exception from the check makes the result false and beeps; otherwise the result
			// is true.
			try {
				pta.validateEmptyColumns(basePane);
			} catch (Exception ex) {
				result = false;
				Toolkit.getDefaultToolkit().beep();
			}
		}
		return ((Boolean) f.exitFunction(result)).booleanValue();
	}

	private class DescriptionKeyListener implements KeyListener
	{
		/** A key has been typed. See the class description for
			{@link java.awt.event.KeyEvent} for a definition of
			a key typed event. */
		public void keyTyped(KeyEvent evt)
		{
			// The listener removes itself on entry, so it acts only on the first key after it is
			// attached. The limit drops to MAX_DESCRIPTION, and text over 64 characters is cut to
			// 63.
			FixedLengthTextArea txarea = (FixedLengthTextArea) (evt.getComponent());

			// do not enforce limit when user deletes or backspaces,
			// so the user can delete text over the max length

			txarea.removeKeyListener(this);
			String text = txarea.getText();
			String origText = null;
			int chkLength = INIT_DESCRIPTION;
			if (text.length() > MAX_DESCRIPTION) {
				text = text.substring(0, (MAX_DESCRIPTION - 1)); // 63
			}

			char key = evt.getKeyChar();
			txarea.setMaxLength(MAX_DESCRIPTION);
			chkLength = MAX_DESCRIPTION;


			// get the caret pos from text area
			int pos = txarea.getCaretPosition();
			// The caret is clamped to the range of the cut text so the substring calls below
			// cannot throw.
			if (pos < 0) pos = 0;
			// The caret is clamped into the cut text, e.g. a caret at 200 in 300 characters
			// becomes 63.
			if (pos > text.length()) pos = text.length();
			// For Delete and Backspace the event is not consumed; the text, cut when it was too
			// long, is set back and the caret kept.
			if (key != KeyEvent.VK_DELETE && key != KeyEvent.VK_BACK_SPACE) {

				// When the caret was past the cut text (it was at 200 in 300 characters, say), it
				// now sits at the end of the text, so the key is appended.
				if (pos == text.length()) {
					text = text + key;
				} else {
					// A key in the middle is spliced in at the caret and the result capped at 64;
					// e.g. 50 characters with the caret at 10 give 51 characters and a caret at
					// 11.
					origText = text.substring(0, pos);
					StringBuffer tmpText = new StringBuffer(origText);
					tmpText.append(key).append(text.substring(pos));
					text = tmpText.toString();
					if (text.length() > chkLength)	{
						text = text.substring(0, chkLength);
					}
				}
				// Consuming the event stops the text area from inserting the key a second time,
				// since setText below already contains it.
				evt.consume();
				pos++;
			}
			txarea.setText(text);
			txarea.setCaretPosition(pos);
			descriptionTouched = true;
		}

		/** The user has pressed a key. */
		public void keyPressed(KeyEvent e)
		{
		}

		/** The user has released a key. */
		public void keyReleased(KeyEvent e)
		{
		}
	}

	/**
	 * Any insert, removal or attribute change marks the description touched.
	 */
	class DescriptionDocumentListener implements DocumentListener
	{
		public void insertUpdate(DocumentEvent event)
		{
			descriptionTouched = true;
		}

		public void removeUpdate(DocumentEvent event)
		{
			descriptionTouched = true;
		}

		public void changedUpdate(DocumentEvent event)
		{
			descriptionTouched = true;
		}
	}

	/**
	 * Any change marks the long name touched, so updateStateFromComponent writes it back.
	 */
	class NameDocumentListener implements DocumentListener
	{
		public void insertUpdate(DocumentEvent event)
		{
			situationLongNameTouched = true;
		}

		public void removeUpdate(DocumentEvent event)
		{
			situationLongNameTouched = true;
		}

		public void changedUpdate(DocumentEvent event)
		{
			situationLongNameTouched = true;
		}
	}

	// This class limits the UTF-8 byte length of the Situation Long Name,
	// since a UTF-8 character may occupy more than one byte.
	class FixedByteLengthPlainDocument extends PlainDocument
	{
		public void insertString(int offset, String str, AttributeSet attr)
			throws BadLocationException
		{
			// A null insert is ignored. The candidate text is built by splicing the insert into
			// the current content at the offset.
			if (str != null) {
				String content = null;
				int length = getLength();
				if (length > 0) {
					content = super.getText(0, length);
				} else {
					content = "";
				}

				if (content != null) {
					// The whole insert is accepted or rejected; e.g. 250 bytes plus three 3-byte
					// characters gives 259, so the paste is dropped with a beep and nothing is
					// inserted.
					StringBuffer buffer = new StringBuffer(content);
					buffer.insert(offset, str);
					// Update the content if the length of the content of the
					// document does not exceed the maximum permitted length
					if (FW_Utility.getUTF8ByteLength(buffer.toString()) <=
							256) {
						super.insertString(offset, str, attr);
					} else {
						// else beep to indicate the limit is reached.
						Toolkit.getDefaultToolkit().beep();
					}
					content = null;
				}
			}
		}
	}

	class FixedByteLengthTextField extends JTextField
	{
		// Creates a JTextField with its custom document to limit the
		// length of the text input based on the bytes occupied by
		// the string contents.
		public FixedByteLengthTextField()
		{
			// The byte-limited document is installed with no initial text and zero columns, so
			// both typing and setText go through the 256-byte check.
			super(new FixedByteLengthPlainDocument(), null, 0);
		}
	}
}
