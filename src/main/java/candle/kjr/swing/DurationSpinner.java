package candle.kjr.swing;

import candle.kjr.JR_Globals;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Edits a duration in seconds as days:hours:minutes:seconds spinners (or without seconds). A
 * duration below the minimum is raised to it, with spinnerUnderFlow; a user's change is told by
 * spinnerChanged. Durations set by setDuration are not told.
 */
public class DurationSpinner extends JPanel implements ChangeListener
{
	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	/**
	 * Seconds per field: day, hour, minute, second. Without seconds the minute field is last.
	 */
	private static final int[] SECONDS = { 86400, 3600, 60, 1 };
	/**
	 * Upper bound of each spinner, indexed like SECONDS; days stop at 999.
	 */
	private static final int[] MAX = { 999, 23, 59, 59 };

	private JSpinner[] fields;
	private int min;
	private boolean setting;

	public DurationSpinner()
	{
		this(true);
	}

	public DurationSpinner(boolean withSeconds)
	{
		super(new FlowLayout(FlowLayout.LEFT, 2, 0));
		// Without seconds the last field is minutes, so getDuration counts whole minutes and
		// setDuration drops leftover seconds.
		fields = new JSpinner[withSeconds ? 4 : 3];
		for (int i = 0; i < fields.length; i++)
		{
			if (i > 0)
				add(new JLabel(":"));
			fields[i] = new JSpinner(new SpinnerNumberModel(0, 0, MAX[i], 1));
			fields[i].setEditor(new JSpinner.NumberEditor(fields[i], i == 0 ? "000" : "00"));
			fields[i].addChangeListener(this);
			add(fields[i]);
		}
	}

	public int getDuration()
	{
		int d = 0;
		for (int i = 0; i < fields.length; i++)
			d += ((Number)fields[i].getValue()).intValue() * SECONDS[i];
		return d;
	}

	public void setDuration(int seconds)
	{
		if (seconds < min)
		{
			seconds = min;
			// Listeners hear of the underflow before the spinners change.
			fire(false);
		}
		// setting makes stateChanged ignore the change events the spinners fire while the values
		// are written.
		setting = true;
		for (int i = 0; i < fields.length; i++)
		{
			// Each field takes as many whole units as fit, capped at its maximum. For example,
			// 90061 gives 1 day, 1 hour, 1 minute, 1 second. Beyond 999 days, every field stays at
			// its maximum.
			int v = Math.min(seconds / SECONDS[i], MAX[i]);
			fields[i].setValue(Integer.valueOf(v));
			seconds -= v * SECONDS[i];
		}
		setting = false;
	}

	/** The duration as the spinners show it, days:hours:minutes(:seconds); a table cell shows this. */
	public String toString()
	{
		StringBuffer s = new StringBuffer();
		// Days show three digits and the others two, as their editors format them, so 90061
		// seconds shows as 001:01:01:01.
		for (int i = 0; i < fields.length; i++)
			s.append(i > 0 ? ":" : "").append(((JSpinner.NumberEditor)fields[i].getEditor()).getFormat().format(fields[i].getValue()));
		return s.toString();
	}

	public int getMinDuration()
	{
		return min;
	}

	/** Sets the minimum, raising the duration to it if below. */
	public void setMinDuration(int seconds)
	{
		min = seconds;
		if (getDuration() < min)
			setDuration(min);
	}

	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		for (int i = 0; i < fields.length; i++)
			fields[i].setEnabled(enabled);
	}

	public void addSpinListener(SpinListener l)
	{
		listenerList.add(SpinListener.class, l);
	}

	public void removeSpinListener(SpinListener l)
	{
		listenerList.remove(SpinListener.class, l);
	}

	public void stateChanged(ChangeEvent e)
	{
		if (setting)
			return;
		// A user's change below the minimum is raised to it. setDuration then fires
		// spinnerUnderFlow before spinnerChanged is fired here.
		if (getDuration() < min)
			setDuration(getDuration());
		fire(true);
	}

	private void fire(boolean changed)
	{
		SpinEvent e = new SpinEvent(this);
		SpinListener[] l = listenerList.getListeners(SpinListener.class);
		for (int i = 0; i < l.length; i++)
			if (changed)
				l[i].spinnerChanged(e);
			else
				l[i].spinnerUnderFlow(e);
	}
}
