/*
 * A single-tab settings panel that edits a text area's font and colours through a TextStylePane.
 * init binds the inherited editDef and reads a nested model from it into the inherited state
 * field, then builds the tab. updateComponentFromState copies the font name, size and style and
 * both colours from state into the pane, with defaults. The pane's change callbacks write each
 * edit back into state as it happens, so init must run before either path.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedModel;
import candle.fw.pres.ResString;
import candle.fw.pres.adapters.ChartConstants;
import candle.fw.pres.adapters.TextAreaAdapter;
import candle.kjr.swing.TextStyleChangeEvent;
import candle.kjr.swing.TextStyleChangeListener;
import candle.kjr.swing.TextStylePane;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

//-------------------------------------------------------------------
// The text area settings panel
//-------------------------------------------------------------------
public class TextAreaInfoPanel extends TabbedSettingsPanel 
	implements ChartConstants, TextStyleChangeListener
{
	static Unit unit = null;

	static {
		unit = new Unit("TextAreaInfoPanel", "candle.fw.pres.dialogs", "1.3");
	}



	private static final String IBMCopyright = FW_Globals.IBMCopyright;
	private JPanel basePane;
	private TextStylePane textStylePane;
	private Font theFont;

	/**
	 * TextAreaInfoPanel constructor.
	 */
	public TextAreaInfoPanel()
	{
		Function function = unit.entry(entryOf.Public, "TextAreaInfoPanel()");
		function.exit();
	}



	/**
	 * init method.
	 */
	public void init(MutablePBased editDef)
	{
		Function function = unit.entry(entryOf.Public, "init(MutablePBased,String,boolean)");

		if (editDef!=null)
		{
			this.editDef = editDef;
			// Text settings live in a nested model under property -1029; a new empty model is used
			// when none is there. With a null editDef, both editDef and state are left as they
			// were.
			this.state = (PBasedModel)this.editDef.getProperty("-1029");
			if (this.state==null)
			{
				state = new PBasedModel();
			}
		}

		setTabPlacement(JTabbedPane.BOTTOM);

		/****  Text Area Tab    ****/

		basePane = new JPanel();
		basePane.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		basePane.setLayout(new BorderLayout());
		JPanel panel = new JPanel(new BorderLayout());
		basePane.add(panel, BorderLayout.NORTH);

		textStylePane = new TextStylePane(true, true);
		// Registering this panel makes the three callbacks below write edits into state
		// immediately.
		textStylePane.addTextStyleChangeListener(this);
		panel.add(textStylePane, BorderLayout.CENTER);

		addTab(ResString.getString("TEXT_AREA_TAB"), basePane);

		setPreferredSize(new Dimension(380, 265));

		function.exit();
	}


	public void updateComponentFromState()
	{
		Function function = unit.entry(entryOf.Public, "updateComponentFromState()");

		// Set up the text style fields

		// Get the text properties
		String s = (String)state.getProperty(
			"-5400", "SansSerif");
		int t = ((Integer)state.getProperty(
			"-5401", 
			Integer.valueOf(12))).intValue();
		int u = ((Integer)state.getProperty(
			 "-5402",
			 Integer.valueOf(0))).intValue();

		// Defaults give SansSerif, 12 point, style 0 (Font.PLAIN); Font takes name, style, size,
		// so u comes before t.
		theFont = new Font(s, u, t);

		// Get the color properties
		Color fColor = TextAreaAdapter.defaultFColor;
		Color bColor = TextAreaAdapter.defaultBColor;
		
		// Colours are stored as Integer RGB values; an absent key keeps the TextAreaAdapter
		// default.
		Object value = state.getProperty("-3003");
		if (value!=null) 
			fColor = new Color(((Integer)value).intValue());

		value = state.getProperty("-3002");
		if (value!=null) 
			bColor = new Color(((Integer)value).intValue());


		// Update the text style pane
		textStylePane.setFont(theFont);
		textStylePane.setFGColor(fColor);
		textStylePane.setBGColor(bColor);

		function.exit();
	}

	public void updateStateFromComponent()
	{
	}

	public void fontChanged(TextStyleChangeEvent e)
	{
		Font f = e.font();
		String s = f.getName();
		int t = f.getSize();
		int u = f.getStyle();

		// Written as the same types read back in updateComponentFromState: a String and two
		// autoboxed Integers.
		state.putProperty("-5400", s);
		state.putProperty("-5401", t);
		state.putProperty("-5402", u);

		return;
	}

	public void fgColorChanged(TextStyleChangeEvent e)
	{
		// getRGB packs alpha with the colour, e.g. opaque red is stored as -65536; new Color(int)
		// on read ignores the alpha byte.
		state.putProperty("-3003", e.fgColor().getRGB());
	}
	
	public void bgColorChanged(TextStyleChangeEvent e)
	{
		state.putProperty("-3002", e.bgColor().getRGB());
	}
}
