package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.kjr.trace.Unit;

import java.util.BitSet;

/**
 * The items of a tool bar, in order: actions ("-1021" "-11000", the action id under "-1020";
 * a selectable one has attribute 16 on its "-1021") and separators ("-1021" "-14010", a size
 * under "-3005" when given).
 */
public class ActionListDefinition extends PBasedList {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("ActionListDefinition", "candle.fw.pres", "1.0");

	private static final long serialVersionUID = 1L;

	public MutablePBased addAction(int action) {
		// The item is returned so callers can set further properties on it.
		MutablePBased item = actionItem(action);
		add(item);
		return item;
	}

	public MutablePBased addSelectableAction(int action) {
		MutablePBased item = addAction(action);
		// the item's own attributes: the element holds the BitSet its class shares among all models
		BitSet toggle = (BitSet) ((PBasedModel) item).getPropertyElement("-1021").getAttributes().clone();
		// The bit is set on the clone, which is then stored back as this item's own attributes, so
		// other actions keep bit 16 clear.
		toggle.set(16);
		((PBasedModel) item).setPropertyAttributes("-1021", toggle);
		return item;
	}

	public void addSeparator() {
		add(separatorItem());
	}

	public void addSeparator(int size) {
		MutablePBased item = separatorItem();
		// The size is stored as an Integer; the no-size form leaves "-3005" absent.
		item.putProperty("-3005", size);
		add(item);
	}

	static MutablePBased actionItem(int action) {
		return new PBasedModel(Integer.valueOf(action), "-11000");
	}

	static MutablePBased separatorItem() {
		return new PBasedModel("-14010");
	}
}
