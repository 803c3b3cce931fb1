package candle.fw.pres.dialogs;

import static candle.fw.pres.dialogs.ClientSession.all;
import static candle.fw.pres.dialogs.ClientSession.button;
import static candle.fw.pres.dialogs.ClientSession.closed;
import static candle.fw.pres.dialogs.ClientSession.dialog;
import static candle.fw.pres.dialogs.ClientSession.find;
import static candle.fw.pres.dialogs.ClientSession.later;
import static candle.fw.pres.dialogs.ClientSession.named;
import static candle.fw.pres.dialogs.ClientSession.now;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import candle.fw.functions.AbstractFunctor;
import candle.fw.functions.FunctorEditor;
import candle.fw.functions.FunctorMgr;
import candle.fw.model.Attribute;
import candle.fw.pres.adapters.JCCalendarPopupAdapter;

import com.objectspace.jgl.Array;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.util.GregorianCalendar;
import java.util.Hashtable;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The function dialogs as a predicate's value cell opens them: the functor the server defines gives
 * its editor's field, a double click on it opens the dialog, OK writes the argument back.
 */
public class FunctionDialogsTest {
	@BeforeClass
	public static void logOn() throws Exception {
		ClientSession.logOn();
	}

	/** The functor's editor field for the columns, showing in a dialog of the main window as the cell editor does. */
	static JTextComponent field(FunctorEditor.Editor editor, Array columns, Attribute attribute) throws Exception {
		JTextComponent[] field = new JTextComponent[1];
		now(() -> {
			field[0] = editor instanceof FunctorEditor.OperatorEditor
				? ((FunctorEditor.OperatorEditor) editor).getEditorComponent(null, attribute, columns) : editor.getEditorComponent(columns);
			try {
				JDialog host = new JDialog((Frame) ClientSession.frame(), "Predicate");
				host.add(field[0]);
				host.pack();
				host.setVisible(true);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		return field[0];
	}

	static void doubleClick(Component c) {
		later(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false, MouseEvent.BUTTON1)));
	}

	static AbstractFunctor functor(String id) {
		return (AbstractFunctor) FunctorMgr.getManager().getFunctor(id);
	}

	@Test
	public void betweenDialogSetsTheRange() throws Exception {
		AbstractFunctor between = functor("BETWEEN");
		// a number column's cell offers it, by its description, as the predicate cell asks
		assertTrue(FunctorMgr.getManager().getFunctorsByType("java.lang.Number").contains(between));
		assertEquals("See if a value is within a range", between.getDescription());
		Hashtable context = new Hashtable();
		context.put("ATTRIBUTE_TYPE", Attribute.getAttribute("NT_System.Processor_Utilization"));
		assertTrue(between.isSupportedInContext(context));
		JTextComponent field = field(between.getEditor(), null, null);
		now(() -> field.setText("10,20,0"));
		doubleClick(field);
		Dialog d = dialog("Range Parameters");
		JTextField start = find(d, JTextField.class), end = (JTextField) all(d).stream().filter(c -> c instanceof JTextField && c != start).findFirst().get();
		assertEquals("10 20", start.getText() + " " + end.getText());
		now(() -> {
			start.setText("30");
			end.setText("25");
			button(d, "OK").doClick();
		});
		assertTrue("start above end is refused", d.isShowing());
		now(() -> {
			end.setText("45");
			find(d, JCheckBox.class).setSelected(true);
			button(d, "OK").doClick();
		});
		closed(d);
		assertEquals("30,45,1", field.getText());
		assertEquals("BETWEEN(#'NT_System.Processor_Utilization',30,45,1) == 1",
			between.getPredicateMapper().mapPredicateToSQL(between, "#'NT_System.Processor_Utilization'", "==", between.getEditor().toExpressionString(field)));
	}

	@Test
	public void dateDialogPicksTheDate() throws Exception {
		FunctorEditor.Editor editor = functor("DATE").getEditor();
		JTextComponent field = field(editor, null, null);
		now(() -> field.setText("next friday"));
		try {
			editor.toExpressionString(field);
			fail("not a date");
		} catch (IllegalArgumentException expected) {
		}
		doubleClick(field);
		Dialog d = dialog("Select a Time for Comparison");
		now(() -> {
			named(d, "DATE_DATE", JCCalendarPopupAdapter.class).setValue(new GregorianCalendar(2026, 11, 24, 9, 30).getTime());
			button(d, "OK").doClick();
		});
		closed(d);
		assertEquals("12/24/26 09:30:00", field.getText());
		assertEquals("12/24/26 09:30:00", editor.toExpressionString(field));
	}

	@Test
	public void mktimeDialogSetsTheComparison() throws Exception {
		assertTrue(FunctorMgr.getManager().getFunctorsByType("java.util.Date").contains(functor("MKTIME")));
		FunctorEditor.Editor editor = functor("MKTIME").getEditor();
		Attribute global = Attribute.getAttribute("ISITSTSH.GBLTMSTMP");
		Array columns = new Array();
		for (String name : new String[] { "GBLTMSTMP", "TYPE", "LCLTMSTMP" })
			columns.add(Attribute.getAttribute("ISITSTSH." + name));
		JTextComponent field = field(editor, columns, global);
		doubleClick(field);
		Dialog d = dialog("Select Time Comparison Criteria");
		JComboBox comparand = named(d, "MKTIME_COMPARAND", JComboBox.class);
		assertEquals(2, comparand.getItemCount());
		now(() -> {
			comparand.setSelectedItem("ISITSTSH.LCLTMSTMP");
			named(d, "MKTIME_PLUS_OR_MINUS", JComboBox.class).setSelectedIndex(1);
			named(d, "MKTIME_UNIT_TYPE", JComboBox.class).setSelectedIndex(2);
			named(d, "MKTIME_UNIT_INCREMENT", JTextField.class).setText("ten");
			button(d, "OK").doClick();
		});
		assertTrue("the delta must be a number", d.isShowing());
		now(() -> {
			named(d, "MKTIME_UNIT_INCREMENT", JTextField.class).setText("15");
			button(d, "OK").doClick();
		});
		closed(d);
		assertEquals("#'ISITSTSH.LCLTMSTMP', '-', '15M'", field.getText());
		assertEquals("'#'ISITSTSH.LCLTMSTMP' - 15M'", editor.toExpressionString(field));
	}
}
