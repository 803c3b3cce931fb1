/*
 * The controls' selections are the pane's state: getFont builds a font from the name, size and
 * toggles on each call, and the colours are held on the two buttons. setFont and setFontNameList
 * drive the controls with the setting flag raised, so the action events they cause are not
 * reported. A user change runs actionPerformed, which for a colour button first asks for a colour,
 * then builds one event with the current font and colours and sends it to each listener.
 */
package candle.kjr.swing;

import candle.kjr.JR_Globals;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * Picks a text style: font name, size, bold and italic (the style toggles and the size may be
 * left out), and optionally the text and background colours. Each change is told to the
 * TextStyleChangeListeners.
 */
public class TextStylePane extends JPanel implements ActionListener
{
	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	/**
	 * Sizes in points; a font whose size is not in this list leaves the size selection as it was,
	 * because setSelectedItem ignores items missing from a non-editable combo's model.
	 */
	private static final Integer[] SIZES = { 8, 9, 10, 11, 12, 14, 16, 18, 20, 24, 28, 36 };

	private JComboBox names;
	private JComboBox sizes = new JComboBox(SIZES);
	private JToggleButton bold = new JToggleButton("B");
	private JToggleButton italic = new JToggleButton("I");
	private JButton fgButton = new JButton("A");
	private JButton bgButton = new JButton("A");
	/**
	 * True while code is setting the controls, telling actionPerformed to send nothing.
	 */
	private boolean setting;

	public TextStylePane(boolean showFG, boolean showBG)
	{
		this(null, null, null, showFG, showBG, true, true);
	}

	public TextStylePane(Font font, Color fg, Color bg, boolean showFG, boolean showBG, boolean showStyle)
	{
		this(font, fg, bg, showFG, showBG, showStyle, true);
	}

	public TextStylePane(Font font, Color fg, Color bg, boolean showFG, boolean showBG, boolean showStyle, boolean showSize)
	{
		super(new FlowLayout(FlowLayout.LEFT, 4, 2));
		names = new JComboBox(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
		bold.setFont(bold.getFont().deriveFont(Font.BOLD));
		italic.setFont(italic.getFont().deriveFont(Font.ITALIC));
		add(names);
		if (showSize)
			add(sizes);
		if (showStyle)
		{
			add(bold);
			add(italic);
		}
		if (showFG)
			add(fgButton);
		if (showBG)
			add(bgButton);
		// Defaults are plain 12-point Dialog, black on white; the controls are set before the
		// listeners are added, so these first values send no events.
		setFont(font == null ? new Font("Dialog", Font.PLAIN, 12) : font);
		setFGColor(fg == null ? Color.black : fg);
		setBGColor(bg == null ? Color.white : bg);
		names.addActionListener(this);
		sizes.addActionListener(this);
		bold.addActionListener(this);
		italic.addActionListener(this);
		fgButton.addActionListener(this);
		bgButton.addActionListener(this);
	}

	/** Replaces the font names offered. */
	public void setFontNameList(String[] list)
	{
		Font f = getFont();
		setting = true;
		names.setModel(new DefaultComboBoxModel(list));
		setting = false;
		setFont(f);
	}

	public void setFont(Font f)
	{
		// names is still null while the superclass constructor runs, so a font set then, or a null
		// font, goes to the panel itself.
		if (names == null || f == null)
		{
			super.setFont(f);
			return;
		}
		setting = true;
		names.setSelectedItem(f.getName());
		sizes.setSelectedItem(Integer.valueOf(f.getSize()));
		bold.setSelected(f.isBold());
		italic.setSelected(f.isItalic());
		setting = false;
	}

	/** The font picked. */
	public Font getFont()
	{
		// Before the combo exists, or with no name selected, the panel's own font is returned.
		// Example: Serif with bold and italic on and size 14 gives new Font("Serif", BOLD |
		// ITALIC, 14).
		if (names == null || names.getSelectedItem() == null)
			return super.getFont();
		return new Font((String)names.getSelectedItem(), (bold.isSelected() ? Font.BOLD : 0)
			| (italic.isSelected() ? Font.ITALIC : 0), ((Integer)sizes.getSelectedItem()).intValue());
	}

	public void setFGColor(Color c)
	{
		fgButton.setForeground(c);
	}

	public void setBGColor(Color c)
	{
		// The background colour goes on both buttons, so the text-colour button previews its
		// letter in the text colour on the chosen background.
		bgButton.setBackground(c);
		fgButton.setBackground(c);
	}

	public void addTextStyleChangeListener(TextStyleChangeListener l)
	{
		listenerList.add(TextStyleChangeListener.class, l);
	}

	public void actionPerformed(ActionEvent e)
	{
		if (setting)
			return;
		if (e.getSource() == fgButton || e.getSource() == bgButton)
		{
			JButton b = (JButton)e.getSource();
			// The text colour is read from fgButton's foreground and the background colour from
			// bgButton's background; a cancelled chooser returns null, and then nothing is sent.
			Color c = JColorChooser.showDialog(this, null, b == fgButton ? b.getForeground() : b.getBackground());
			if (c == null)
				return;
			if (b == fgButton)
				setFGColor(c);
			else
				setBGColor(c);
		}
		TextStyleChangeEvent ev = new TextStyleChangeEvent(this, getFont(), fgButton.getForeground(), bgButton.getBackground());
		TextStyleChangeListener[] l = listenerList.getListeners(TextStyleChangeListener.class);
		// The source picks the callback: fgButton gives fgColorChanged, bgButton gives
		// bgColorChanged, and the name or size combo or a style toggle gives fontChanged; each
		// event carries the full current style.
		for (int i = 0; i < l.length; i++)
			if (e.getSource() == fgButton)
				l[i].fgColorChanged(ev);
			else if (e.getSource() == bgButton)
				l[i].bgColorChanged(ev);
			else
				l[i].fontChanged(ev);
	}
}
