package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.InvalidObjException;
import candle.fw.pres.EditAdapter;
import candle.fw.pres.adapters.TopologyAdapter;
import candle.kjr.swing.SwingUtil;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A sheet of a topology view's properties dialog: it edits the topology adapter it is given as
 * edit definition. Its panel is made on first use; the sheet puts the adapter's data into it,
 * checks and takes the data back from it. Helpers lay out the sheets' rows and groups alike.
 */
public abstract class ATopologyPanel extends EditAdapter {
	private static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit(ATopologyPanel.class, "1.0");

	/**
	 * getComponent builds this panel lazily and then keeps it. createUI is not called again once
	 * it has returned a panel.
	 */
	private JPanel ui_;

	protected abstract JPanel createUI();

	protected abstract void placeDataIntoUI();

	protected abstract void extractDataFromUI();

	protected abstract void validateDataInUI() throws InvalidObjException;

	public Object getComponent() {
		if (ui_ == null)
			ui_ = createUI();
		return ui_;
	}

	/** The topology adapter edited. */
	public TopologyAdapter getEditAdapter() {
		return (TopologyAdapter) getEditDef();
	}

	/** The sheet listens to nothing: its panel is made once its edit definition is set. */
	public void registerComponentListeners() {
		Function f = unit.entry(entryOf.Public, "registerComponentListeners()");
		f.exit();
	}

	/**
	 * getComponent runs first so the panel exists before the subclass puts data into it.
	 */
	public void updateFromEditState() {
		getComponent();
		placeDataIntoUI();
	}

	public void updateStateFromComponent() {
		extractDataFromUI();
	}

	public void validate() throws InvalidObjException {
		validateDataInUI();
	}

	/**
	 * The text is printed only when detail tracing is on. The entry and exit are traced either
	 * way.
	 */
	protected void verboseOut(String text) {
		Function f = unit.entry(entryOf.Restricted, "verboseOut(String)");
		if (f.isTracing(classOf.Detail))
			f.print(text);
		f.exit();
	}

	public static Box createVerticalBox() {
		return Box.createVerticalBox();
	}

	/** A row holding the component, at the left. */
	public static Box makeRow(JComponent comp) {
		Box row = Box.createHorizontalBox();
		row.add(comp);
		// The trailing glue takes the spare width, so the component stays at the left.
		row.add(Box.createHorizontalGlue());
		return row;
	}

	public static Component stdVGap() {
		// A 4-pixel strut is the standard gap between rows.
		return Box.createVerticalStrut(4);
	}

	/** A panel with a titled border, its content to go in the center. */
	public static JPanel makeGroupingPanel(String title) {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(SwingUtil.standardTitledBorder(title));
		return panel;
	}

	/** A panel with the first component above the second. */
	public static JPanel makeVerticalPanel(JComponent top, JComponent bottom) {
		// This leaves a 2-pixel vertical gap between top and bottom. The bottom sits in CENTER, so
		// it gets any extra height.
		JPanel panel = new JPanel(new BorderLayout(0, 2));
		panel.add(top, BorderLayout.PAGE_START);
		panel.add(bottom, BorderLayout.CENTER);
		return panel;
	}
}
