package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedModel;
import candle.fw.pres.PresentationAdapter;

import com.objectspace.jgl.Pair;

import java.util.EventListener;

import javax.swing.event.CellEditorListener;
import javax.swing.event.EventListenerList;
import javax.swing.table.AbstractTableModel;

/**
 * The override editor of two tables: the conditions (rows grouped by schedule, each group's data
 * naming its calendar "-17048") and the substitution values of each managed system. It has only
 * what the establish-baseline dialog uses of it; no code in the client makes one.
 */
public abstract class ExpressionEditorDualTableAdapter extends PresentationAdapter
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	/** Told when the schedule (group) of the selected row changes. */
	public interface ScheduleListener extends EventListener
	{
		/**
		 * No argument is passed, so listeners must read the new schedule themselves.
		 */
		public void scheduleSelectionChanged();
	}

	/** The rows of a table grouped by schedule. */
	public static abstract class ExpressionEditorTableModel extends AbstractTableModel
	{
		/** Adds a group that holds at all times. */
		public abstract void addGroup();

		/** Adds a group that holds from the first to the second time of day ("HH:MM"). */
		public abstract void addGroup(Pair times);

		public abstract String getGroupID(int row);

		/** The first row of the group id, or -1. */
		public abstract int getGroupIndex(String id);

		/**
		 * For a condition group, the data names its calendar ("-17048").
		 */
		public abstract PBasedModel getGroupDataByID(String id);
	}

	/**
	 * One list holds all three listener kinds, each keyed by its class. A remove must name the
	 * same class as the matching add.
	 */
	protected final EventListenerList listeners = new EventListenerList();

	public abstract TableAdapter getConditionTable();

	public abstract TableAdapter getSubstitutionTable();

	/** Marks the substitution table as the one whose attribute is chosen. */
	public abstract void setHighlightSubstitutionTable(boolean highlight);

	public void addCellEditorListener(CellEditorListener l)
	{
		// EventListenerList ignores a null listener and keeps duplicates, so a listener added
		// twice is told twice.
		listeners.add(CellEditorListener.class, l);
	}

	public void removeCellEditorListener(CellEditorListener l)
	{
		// Removes one registration only, so a listener added twice must be removed twice.
		listeners.remove(CellEditorListener.class, l);
	}

	public void addScheduleListener(ScheduleListener l)
	{
		listeners.add(ScheduleListener.class, l);
	}

	public void removeScheduleListener(ScheduleListener l)
	{
		listeners.remove(ScheduleListener.class, l);
	}

	public void addAttributeSelectionListener(AttributeSelectionListener l)
	{
		listeners.add(AttributeSelectionListener.class, l);
	}

	public void removeAttributeSelectionListener(AttributeSelectionListener l)
	{
		listeners.remove(AttributeSelectionListener.class, l);
	}
}
