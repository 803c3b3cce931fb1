package candle.fw.pres.adapters;

import candle.fw.FW_Globals;

import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.ComboPopup;

/**
 * A date and time field: an editable combo box showing its value in its format, whose popup sets
 * the value in a date spinner. The popup's listeners hear it open and close; the value is taken
 * when it closes. It has only what the time span dialog uses.
 */
public class JCCalendarPopupAdapter extends JComboBox
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	private SimpleDateFormat format = new SimpleDateFormat();
	private Date value = new Date();

	public JCCalendarPopupAdapter()
	{
		setEditable(true);
		show(value);
	}

	public void updateUI()
	{
		// JComboBox's constructor calls updateUI before this class's fields are set, so
		// DatePopup's constructor must not read format or value. The date popup also survives a
		// look-and-feel change, since each change installs this UI again.
		setUI(new BasicComboBoxUI()
		{
			protected ComboPopup createPopup()
			{
				return new DatePopup();
			}
		});
	}

	/** The pattern (SimpleDateFormat) the value is shown in; one led by a backslash is literal text (e.g. "\\Never"). */
	public void setFormat(String pattern)
	{
		// A pattern led by a backslash becomes one quoted literal with its quotes doubled:
		// "\\It's" gives "'It''s'", shown as It's whatever the date.
		format = new SimpleDateFormat(pattern.startsWith("\\") ? "'" + pattern.substring(1).replace("'", "''") + "'" : pattern);
		show(value);
	}

	public void setValue(Date date)
	{
		show(date);
	}

	public Date getValue()
	{
		return value;
	}

	private void show(Date date)
	{
		value = date;
		setSelectedItem(format.format(date));
	}

	private class DatePopup extends JPopupMenu implements ComboPopup, PopupMenuListener
	{
		private final JSpinner spinner = new JSpinner(new SpinnerDateModel());
		private final JList list = new JList();

		DatePopup()
		{
			add(spinner);
			addPopupMenuListener(this);
		}

		public void show()
		{
			// The editor is made anew at each opening, so the spinner edits in the pattern current
			// now.
			spinner.setEditor(new JSpinner.DateEditor(spinner, format.toPattern()));
			spinner.setValue(value);
			show(JCCalendarPopupAdapter.this, 0, JCCalendarPopupAdapter.this.getHeight());
		}

		public void hide()
		{
			setVisible(false);
		}

		public JList getList()
		{
			return list;
		}

		public MouseListener getMouseListener()
		{
			return new MouseAdapter()
			{
				public void mousePressed(MouseEvent e)
				{
					// A press toggles the popup, and only while the field is enabled.
					if (JCCalendarPopupAdapter.this.isEnabled())
						if (isVisible())
							hide();
						else
							show();
				}
			};
		}

		public MouseMotionListener getMouseMotionListener()
		{
			// An AWT component ignores a null listener, so the UI adds no motion or key handling.
			return null;
		}

		public KeyListener getKeyListener()
		{
			return null;
		}

		public void uninstallingUI()
		{
		}

		public void popupMenuWillBecomeVisible(PopupMenuEvent e)
		{
			JCCalendarPopupAdapter.this.firePopupMenuWillBecomeVisible();
		}

		// the spinner's value, to the minute of the format, becomes the field's
		public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
		{
			Calendar c = Calendar.getInstance();
			c.setTime((Date)spinner.getValue());
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			// The value is set before the listeners are told, so a listener reading getValue sees
			// the new date.
			JCCalendarPopupAdapter.this.show(c.getTime());
			JCCalendarPopupAdapter.this.firePopupMenuWillBecomeInvisible();
		}

		public void popupMenuCanceled(PopupMenuEvent e)
		{
			JCCalendarPopupAdapter.this.firePopupMenuCanceled();
		}
	}
}
