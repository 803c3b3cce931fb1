package candle.fw.pres.dialogs;

import static candle.fw.pres.dialogs.ClientSession.button;
import static candle.fw.pres.dialogs.ClientSession.closed;
import static candle.fw.pres.dialogs.ClientSession.dialog;
import static candle.fw.pres.dialogs.ClientSession.later;
import static candle.fw.pres.dialogs.ClientSession.named;
import static candle.fw.pres.dialogs.ClientSession.now;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import candle.fw.model.Attribute;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.model.SystemStateMgr;
import candle.fw.pres.ObjectTypeMgr;
import candle.fw.pres.Workspace;
import candle.fw.pres.adapters.RequestHelper;
import candle.kjr.swing.DurationSpinner;

import com.objectspace.jgl.Array;

import java.awt.Container;
import java.awt.Dialog;
import java.util.Hashtable;

import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTree;

import org.junit.Test;

public class NewTimeRangeDialogTest {

	/**
	 * The "adjust historical time range" action on a row of a historical view: not offered outside
	 * historical navigation; in it, the row's recording time plus 10 minutes becomes the historical
	 * navigation time span.
	 */
	@Test
	public void rowTimePlusTenMinutesBecomesTheTimeSpan() throws Exception {
		Workspace ws = ClientSession.logOn();
		JTree navigator = ClientSession.find((Container) ws.getNavigator().getLayoutAdapter().getComponent(), JTree.class);
		JTree view = (JTree) ClientSession.all((Container) ws.getComponent()).stream()
			.filter(c -> c instanceof JTree && c != navigator).findFirst().get();
		Hashtable context = ws.getAdapter(view).getActionContext();
		PBasedTable table = new PBasedTable("NT_History", "NT_History", new Array(new Object[] { column("System_Name", 4), column("WRITETIME", 8) }));
		PBasedTable.Row row = new PBasedTable.Row(table, new PBasedArray(new Array(new Object[] { "Primary:ALPHA:NT", "1240601093000000" })));
		PropertySet action = new PropertySet();
		action.putProperty("-1020", "ACT_ADJ_RANGE");
		action.putProperty("-1021", NewTimeRangeActionHandler.class.getName());
		NewTimeRangeActionHandler handler = new NewTimeRangeActionHandler();
		assertFalse(handler.isEnabled(context, row, new Object[0]));

		RequestHelper.adjustTimeSpan("1240601000000000", "1240601120000000");
		try {
			assertTrue(handler.isEnabled(context, new Object[] { row }, new Object[0], 0));
			assertFalse(handler.isEnabled(context, new Object[] { row, row }, new Object[0], 0));
			later(() -> ObjectTypeMgr.executeAction(context, action, row));
			Dialog adjust = dialog("Adjust historical time range");
			assertTrue(named(adjust, "TIME_MINUS", JRadioButton.class).isSelected());
			now(() -> {
				named(adjust, "TIME_PLUS", JRadioButton.class).doClick();
				named(adjust, "TIME_DELTA", DurationSpinner.class).setDuration(600);
			});
			assertTrue(named(adjust, "NEW_RANGE", JTextArea.class).getText().contains(" - "));
			later(() -> button(adjust, "OK").doClick());
			closed(adjust);
			PBased span = (PBased) SystemStateMgr.getHistoricalNavigationConstraint().at(0);
			assertEquals("#*.WRITETIME", span.getProperty("-17017"));
			assertEquals("1240601093000000,1240601094000000,0,0,0,0,0,0", span.getProperty("-17019"));
		} finally {
			SystemStateMgr.setHistoricalNavigationConstraint(null);
		}
	}

	private static Attribute column(String name, int type) {
		PropertySet d = new PropertySet();
		d.putProperty("-1020", "NT_History." + name);
		d.putProperty("-1022", name);
		d.putProperty("-16003", name);
		d.putProperty("-16005", Integer.valueOf(type));
		return new Attribute(d);
	}
}
