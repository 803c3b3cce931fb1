package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedModel;
import candle.fw.pres.Adapter;
import candle.fw.pres.adapters.ChartConstants;
import candle.fw.resources.KfwBundle;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.FixedLengthTextField;
import candle.kjr.swing.TextStyleChangeEvent;
import candle.kjr.swing.TextStyleChangeListener;
import candle.kjr.swing.TextStylePane;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Colors;
import candle.kjr.util.FixMessageFormat;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This is a UI component containing header and footer style controls
 * consisting of the following components.
 * <ul>
 *   <li>a check box for enabling/disabling the header/footer.
 *   <li>a text field for displaying the text of the header/footer.
 *   <li>text style component for display fonts and font styles.
 * </ul>
 */
public class ChartTitlePanel extends TabbedSettingsPanel implements DocumentListener, ActionListener, ChartConstants, TextStyleChangeListener {
//******************************************************************************
// CONSTANTS
//------------------------------------------------------------------------------
	static Unit unit = null;
	static {
		unit = new Unit("ChartTitlePanel", "candle.fw.pres.dialogs", "1.16");
	}
	private static final String IBMCopyright = FW_Globals.IBMCopyright;

//******************************************************************************
// MEMBER VARIABLES
//------------------------------------------------------------------------------
	private Bundle bundle = KfwBundle.getBundle();
	private Font borderTitleFont = new Font("SansSerif", Font.PLAIN, 12);

	private JPanel basePane;
	private JPanel optionsPane;
	private JPanel titlePane;
	private JPanel textPane;
	private JPanel fontPane;
	private JPanel sizePane;
	private JPanel stylePane;
	private JCheckBox chkShowTitle;
	private JCheckBox chkShowBorder;
	private JLabel lblText;
	private FixedLengthTextField txtText;
	public static final int MAX_LENGTH_TITLE_VIEW  = 72;
	private JButton btnAttributes;

	private TextStylePane textStylePane;

	// Local copies of the values read from the state object.
	private int adapterType;
	private boolean borderOption;
	private boolean showTitle;
	private boolean showBorder;
	private String text;
	private Font theFont;

//******************************************************************************
// PUBLIC METHODS
//------------------------------------------------------------------------------

	/**
	 * Creates a title panel; the components are built by init().
	 */
	public ChartTitlePanel() {
		Function tr = unit.entry(entryOf.Public, "ChartTitlePanel()");
		tr.exit();
	}

	/**
	 * init - This method initializes the internal state of the tool.
	 * @param editDef the MutablePBased object being edited by the tool
	 * @param title simple name for the tool, will be used in the top level tab
	 * @param borderOption if true, allow border configuration otherwise hide it
	 */
	public void init(MutablePBased editDef, String title, boolean borderOption) {

		Function tr = unit.entry(entryOf.Public, "init(MutablePBased,String,boolean)");
		if (editDef == null || title == null)
		{
			if(tr.isTracing(classOf.Error))
				tr.print("Exception: state or title text is null.");
			throw new NullPointerException();
		}
		this.editDef = editDef;
		// The edited object's model is held under "-1029"; all header, footer and value settings
		// are read from and written to it.
		state = (PBasedModel)this.editDef.getProperty("-1029");
		this.title = title;
		this.getAccessibleContext().setAccessibleName(this.title);
		this.borderOption = borderOption;
		// The adapter type decides tooltip wording and whether the text field is built; types 6
		// and 8 only get a text field for the header.
		this.adapterType = ((Integer)state.getProperty("-4201")).intValue();
		this.getAccessibleContext().setAccessibleDescription(ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle").getString("ACC_USE_ARROW_AND_SPACEBAR"));
	        setTabPlacement(SwingConstants.BOTTOM);
							// add title panel to this tabbed residence
							basePane = new JPanel();
								Border etched = BorderFactory.createEmptyBorder(4,4,4,4);
								basePane.setBorder(etched);
								basePane.setLayout(new BorderLayout());
									// layout panels
									JPanel vbox = new JPanel();
									vbox.setLayout(new BoxLayout(vbox,BoxLayout.Y_AXIS));
									basePane.add(vbox,BorderLayout.NORTH);
		        				basePane.getAccessibleContext().setAccessibleName(title);
		        				basePane.getAccessibleContext().setAccessibleDescription(title);
							// options pane for visibility options
							optionsPane = new JPanel();
							optionsPane.setLayout(new BoxLayout(optionsPane,BoxLayout.X_AXIS));
							etched = BorderFactory.createEtchedBorder();
							Border titled = BorderFactory.createTitledBorder(
								etched,bundle.getString("KFWcp0100"),
								TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION,
								borderTitleFont, Colors.borderTextForeground());
							optionsPane.setBorder(titled);
		        				optionsPane.getAccessibleContext().setAccessibleName(bundle.getString("KFWcp0100"));
		        			String args[] = {title};
									chkShowTitle = new JCheckBox(FixMessageFormat.format(bundle.getString("KFWcp0143"),args));
									chkShowTitle.getAccessibleContext().setAccessibleName(FixMessageFormat.format(bundle.getString("KFWcp0143"),args));
									chkShowTitle.setName("ChartTitlePanel.chkShowTitle");
		        				String ttip = bundle.getString("KFWcp0232");
		        				String[] ttipargs = {"", title};
									// The tooltip argument depends on both the tab and the adapter
									// type; every tab other than header and footer always takes
									// "KFWcp0133".
									if(title.equals(HEADER_STR) || title.equals(FOOTER_STR))
										if(adapterType != 6 && adapterType != 8)
											ttipargs[0] = bundle.getString("KFWcp0132");
										else ttipargs[0] = bundle.getString("KFWcp0133");
									else ttipargs[0] = bundle.getString("KFWcp0133");
									chkShowTitle.setToolTipText(FixMessageFormat.format(ttip, ttipargs));
		        				chkShowTitle.getAccessibleContext().setAccessibleDescription(FixMessageFormat.format(ttip, ttipargs));
									chkShowTitle.addActionListener(this);
									optionsPane.add(chkShowTitle);
								if(borderOption)
								{
									ttip = bundle.getString("KFWcp0228");
									ttipargs = new String[] {title};
									chkShowBorder = new JCheckBox(bundle.getString("KFWcp0229"));
									chkShowBorder.setName("ChartTitlePanel.chkShowBorder");
		        					chkShowBorder.getAccessibleContext().setAccessibleName(bundle.getString("KFWcp0229"));
		        					chkShowBorder.getAccessibleContext().setAccessibleDescription(FixMessageFormat.format(ttip, ttipargs));
									chkShowBorder.setToolTipText(FixMessageFormat.format(ttip, ttipargs));
									chkShowBorder.addActionListener(this);
									optionsPane.add(Box.createHorizontalStrut(4));
									optionsPane.add(chkShowBorder);
								}
							optionsPane.add(Box.createHorizontalGlue());
						vbox.add(optionsPane);
							// title pane for title options
 							titlePane = new JPanel( new GridBagLayout());
							etched = BorderFactory.createEtchedBorder();
							titled = BorderFactory.createTitledBorder(
								etched,bundle.getString("KFWcp0144"),
								TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION,
								borderTitleFont, Colors.borderTextForeground());
							titlePane.setBorder(titled);
							titlePane.getAccessibleContext().setAccessibleName(bundle.getString("KFWcp0144"));
							GridBagConstraints c = new GridBagConstraints();
								// Adjust this font state to make the initial state look similar to
								// the view.
								Font labelFont = new Font("Dialog", Font.BOLD, 14);
								textStylePane = new TextStylePane(labelFont, null, null, false, false, true );
								textStylePane.setFontNameList(fontNameList);
								textStylePane.addTextStyleChangeListener(this);
								// For adapter types 6 and 8 only the header gets a text field; the
								// footer and value tabs then show just the font controls, and
								// txtText stays null.
								if( (adapterType != 6 && adapterType != 8) || title.equals(HEADER_STR)) // header in leaf must have the ability to be blank
								{
									lblText = new JLabel(bundle.getString("KFWcp0103"));
									lblText.setName("ChartTitlePanel.lblText");
		        						lblText.getAccessibleContext().setAccessibleName(bundle.getString("KFWcp0103"));
									txtText = new FixedLengthTextField(MAX_LENGTH_TITLE_VIEW, 21);
									// The field is filled before the document listener is
									// attached, so this setText never writes back into the state;
									// text is usually still null here.
									txtText.setText(text);
									lblText.setLabelFor(txtText);
									txtText.setName("ChartTitlePanel.txtText");
		        					String etip = bundle.getString("KFWcp0233");
		        					String[] etipargs = {"", title};
		        					if(adapterType == 6 || adapterType == 8)
										etipargs[0] = bundle.getString("KFWcp0133");
									else etipargs[0] = bundle.getString("KFWcp0132");
									txtText.getAccessibleContext().setAccessibleDescription(FixMessageFormat.format(etip, etipargs));
									txtText.setToolTipText(FixMessageFormat.format(etip, etipargs));
									txtText.addActionListener(this);
									// Every keystroke fires insertUpdate or removeUpdate, so title
									// text reaches the state on each edit, not only on Enter.
									txtText.getDocument().addDocumentListener(this);
									c.gridy = 0; c.gridx = 0; c.weightx = 1; c.weighty = 0.0;
									c.fill = GridBagConstraints.HORIZONTAL;
									c.anchor = GridBagConstraints.NORTHWEST;
									c.insets = new Insets(0,4,4,4);
									c.gridwidth=3;
									// gridy starts at 0 and is bumped before each add, so the
									// label lands on row 1, the field on row 2 and the style pane
									// on row 3.
									c.insets = new Insets(0,4,2,4);	c.gridy++; titlePane.add(lblText,c);
									c.insets = new Insets(0,4,4,4);	c.gridy++; titlePane.add(txtText,c);
									c.gridwidth =4; c.gridy++; titlePane.add(textStylePane,c);
								vbox.add(Box.createVerticalStrut(4));
								vbox.add(titlePane);
								vbox.add(Box.createVerticalGlue());
							}
							else // set up panel for invisible header or footer
							{
								// These constraints are ignored because vbox uses BoxLayout; only
								// the titled GridBag pane above honours them.
								c.gridwidth =4;
								vbox.add(textStylePane,c);
							} // end invisible check
		// add the base pane
		addTab(title, basePane);
		tr.exit();
	}

	/**
	 * Update the UI component to reflect the state,
	 */
	public void updateComponentFromState() {
		Function tr = unit.entry(entryOf.Public, "updateComponentFromState()");
		if (editDef != null) {
			state = (PBasedModel)editDef.getProperty("-1029");
			adapterType = ((Integer)state.getProperty("-4201")).intValue();
			// initialize with defaults in case reading or parsing errors occur
			if(title.equals(HEADER_STR))
			{
				// Header visibility and border are kept under their own keys; footer and value
				// share "-4209" for visibility.
				showTitle = ((Boolean)state.getProperty("-4203a", new Boolean(false))).booleanValue();	
				showBorder = ((Boolean)state.getProperty("-4204", new Boolean(false))).booleanValue();
				text = NamedAttributeHelper.getNAME(editDef, "");
				// A non-empty header name is shown resolved when the adapter can evaluate it; on
				// failure or an empty result the raw text is kept.
				if(text != null && text.length() > 0) // first allow expression evaluation on screen
				{
					Object ap = editDef.getProperty("-4066");
					if(ap != null && ap instanceof Adapter) {
						String resolvedValue = null;
		    	    	try {
		    	    		resolvedValue = ((Adapter)ap).resolveExpression(text);
		    	    	} catch (Exception ex) {
		    	    		resolvedValue = null;
		    	    		if(tr.isTracing(classOf.Detail))
		    	    			tr.print("Could not resolve expression >"+text+"<, exception raised: " + ex);
		    			}
	    	    		if (resolvedValue != null && resolvedValue.length() > 0) {
		    	    		text = resolvedValue;
	    	    		}
	    	    	}
    	    	}
				// Header font defaults to Dialog, style 1, size 14, matching the initial style
				// pane font; footer and value default to Dialog, plain, 12.
				String name = (String)state.getProperty("-4206", new String("Dialog"));
				int size = ((Integer)state.getProperty("-4207", new Integer(14))).intValue();
				int style = ((Integer)state.getProperty("-4208", new Integer(1))).intValue();
				theFont  = new Font(name, style, size);
			} else if(title.equals(FOOTER_STR)) {
				showTitle = ((Boolean)state.getProperty("-4209", new Boolean(true))).booleanValue();
				text = NamedAttributeHelper.getFOOTER_TEXT(state, new String(""));
				String name = (String)state.getProperty("-4211", new String("Dialog"));
				int size = ((Integer)state.getProperty("-4212", new Integer(12))).intValue();
				int style = ((Integer)state.getProperty("-4213", new Integer(0))).intValue();
				theFont  = new Font(name, style, size);
			} else if(title.equals(VALUE_STR)) {
				showTitle = ((Boolean)state.getProperty("-4209", new Boolean(true))).booleanValue();
				String name = (String)state.getProperty("-4211", new String("Dialog"));
				int size = ((Integer)state.getProperty("-4212", new Integer(12))).intValue();
				int style = ((Integer)state.getProperty("-4213", new Integer(0))).intValue();
				theFont  = new Font(name, style, size);
			}
			chkShowTitle.setSelected(showTitle);
			if(borderOption)
			{
				chkShowBorder.setSelected(showBorder);
			}
			// the text field is not created for a hidden footer
			if(!title.equals(VALUE_STR) && txtText != null)
			{
				// but it might be null so check first.
				int max = (text != null ? text.length() : 0);
				// The field's length limit is raised to fit a stored text longer than 72
				// characters, so setText does not cut it.
				if(max > txtText.maxLength()) txtText.setMaxLength(max);
				// The document listener is detached while the field is filled, so the stored
				// text is not overwritten by the displayed value.
				txtText.getDocument().removeDocumentListener(this);
				txtText.setText(text);
				txtText.getDocument().addDocumentListener(this);
				// The header text follows the stored name, kept unresolved.
				if(title.equals(HEADER_STR))
					NamedAttributeHelper.putHEADER_TEXT(state, NamedAttributeHelper.getNAME(editDef, ""));
			}
			textStylePane.setFont(theFont);
			// Run last so the border box reflects the title box just loaded: with the title off it
			// is disabled and cleared.
			syncCheckBoxes();
		tr.exit();
		}
		else tr.exit();
	}

	/**
	 * Update the state from the UI component
	 */
	public void updateStateFromComponent() {
		// the state is updated directly by the event handlers
	}

	/**
	 * Process action events
	 * @param ev ActionEvent
	 */
	public void actionPerformed(ActionEvent ev) {
		Function tr = unit.entry(entryOf.Public, "actionPerformed(ActionEvent)");

		// get the command of this action
		String comName = ((Component)ev.getSource()).getName();
		// Dispatch uses the component names set in init, so those names must stay in step with
		// these strings.
		if(comName.equals("ChartTitlePanel.chkShowTitle"))
			doShowTitle(ev);
		else if(comName.equals("ChartTitlePanel.chkShowBorder"))
			doShowBorder(ev);
		else if(comName.equals("ChartTitlePanel.txtText"))
			doTitleText();

		// resync checkbox states
		syncCheckBoxes();
		tr.exit();
	}

	/**
	 * Syncronize the state of the check boxes
	 */
	public void syncCheckBoxes()
	{
		Function tr = unit.entry(entryOf.Public, "syncCheckBoxes()");
						// if show title not selected, then disable show border,
			if(borderOption)
			{
				// A border is only meaningful with a visible title; clearing the box here does not
				// write "-4204" to the state.
				if(chkShowTitle.isSelected())
					chkShowBorder.setEnabled(true);
				else
				{
					chkShowBorder.setEnabled(false);
					chkShowBorder.setSelected(false);
				}
			}
		tr.exit();
	}

	/**
	 * fontChanged
	 * @param evt TextStyleChangeEvent
	 */
    public void fontChanged(TextStyleChangeEvent evt) {
    	Font newFont = evt.font();
				String newFamily = newFont.getName();
				int newSize = newFont.getSize();
				int newStyle = newFont.getStyle();
		if(title.equals(HEADER_STR))
		{
				// Font fields are stored separately under the tab's keys; footer and value share
				// "-4211" to "-4213".
				state.putProperty("-4206", newFamily);
				state.putProperty("-4207", newSize);
				state.putProperty("-4208", newStyle);
		}
		else if(title.equals(FOOTER_STR) || title.equals(VALUE_STR))
		{
				state.putProperty("-4211", newFamily);
				state.putProperty("-4212", newSize);
				state.putProperty("-4213", newStyle);
		}
    }
	/**
	 * fgColorChanged
	 * @param evt TextStyleChangeEvent
	 */
    public void fgColorChanged(TextStyleChangeEvent evt) {
    }
	/**
	 * bgColorChanged
	 * @param evt TextStyleChangeEvent
	 */
    public void bgColorChanged(TextStyleChangeEvent evt) {
    }

	/**
	 * Process the show title event
	 * @param act ActionEvent
	 */
	public void doShowTitle(ActionEvent act)
	{
		((Component)act.getSource()).getName();
		boolean visible = chkShowTitle.isSelected();
		if(title.equals(HEADER_STR))
		{
			state.putProperty("-4203a", visible);
		}
		else if(title.equals(FOOTER_STR))
		{
			state.putProperty("-4209", visible);
		}
		else if(title.equals(VALUE_STR))
		{
			state.putProperty("-4209", visible);
		}
	}

	/**
	 * Process the show border event
	 * @param act ActionEvent
	 */
	public void doShowBorder(ActionEvent act)
	{
				showBorder = chkShowBorder.isSelected();
				state.putProperty("-4204", showBorder);
	}

	/**
	 * Process the title text
	 */
	public void doTitleText() {
		Function tr = unit.entry(entryOf.Public, "doTitleText()");

		// nothing to update while no object is being edited
		if (editDef == null)
			return;
		try
		{
					text = txtText.getText();
				if(text != null)
				{
					Font newFont = null;
					if(textStylePane != null)
										newFont = textStylePane.getFont();
					if(title.equals(HEADER_STR))
					{
						// Header text is also copied to the edited object's "-1022" entry, written
						// only when it differs from the stored String and skipped when that entry
						// is not a String.
						NamedAttributeHelper.putHEADER_TEXT(state, text);
								Object name = editDef.getProperty("-1022");
								if(name instanceof String)
								{
									String nm = (String)name;
									if(!nm.equals(text))
										editDef.putProperty("-1022", text);
								}
					}
					else if(title.equals(FOOTER_STR))
					{
								NamedAttributeHelper.putFOOTER_TEXT(state, text);
								// Stores the font's family name under the family key; newFont is
								// null when the style pane is absent, and the resulting exception
								// is swallowed below.
								state.putProperty("-4211", newFont.getName());
					}
					else if(title.equals(VALUE_STR))
					{
								NamedAttributeHelper.putFOOTER_TEXT(state, text);
					}
				}
		} catch(Exception ex) {}
		tr.exit();
	}

	/**
	 * Process attributes; does nothing.
	 * @param ev ActionEvent
	 */
	public void doAttributes(ActionEvent ev) {
	}

	/**
	 * DocumentListener interface method
	 * Called when there is a change to the attributes of text in the document.
	 * No action need be taken
	 * @param ev DocumentEvent
	 */
	public void changedUpdate(DocumentEvent ev) {}

	/**
	 * DocumentListener interface method
	 * Called when text is inserted into the document; stores the new title text.
	 * @param ev DocumentEvent
	 */
	public void insertUpdate(DocumentEvent ev) {
		Function tr = unit.entry(entryOf.Public, "insertUpdate(DocumentEvent)");

		doTitleText();

		tr.exit();
	}

	/**
	 * DocumentListener interface method
	 * Called when text is removed from the document.  Do the same as
	 * DocumentListener.insertUpdate() does.
	 * @param ev DocumentEvent
	 */
	 public void removeUpdate(DocumentEvent ev) {
		Function tr = unit.entry(entryOf.Public, "removeUpdate(DocumentEvent)");
		doTitleText();
		tr.exit();
	 }

/**
 * Set the enable value of all the components on the text style pane.
 */
public void setTextStyleControls(boolean en)
{
		if(textStylePane	 != null)
		{
			Component [] comps = textStylePane.getComponents();
			for(int i = 0; i < comps.length; i++)
				comps[i].setEnabled(en);
		}
}
/**
 * cleanup.  Releases the references held by this panel.
 */
	public void cleanup(){
		Function tr = unit.entry(entryOf.Public, "cleanup");
		// Fields are nulled before the superclass cleanup; calling other methods afterwards would
		// meet null components.
		basePane = null;
		optionsPane = null;
		titlePane = null;
		textPane = null;
		fontPane = null;
		sizePane = null;
		stylePane = null;
		chkShowTitle = null;
		chkShowBorder = null;
		lblText = null;
		txtText = null;
		textStylePane = null;
		text = null;
		theFont = null;
		bundle = null;
		super.cleanup();	
		tr.exit();
	}
}
