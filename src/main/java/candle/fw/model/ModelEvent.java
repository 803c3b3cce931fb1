package candle.fw.model;

import candle.fw.FW_Globals;
import candle.kjr.trace.Unit;

import java.util.EventObject;

/**
 * A model selected, opened, loaded or an event selected: the source is who tells it, with the
 * model and, for events, the event's properties.
 */
public class ModelEvent extends EventObject {
	/**
	 * EventObject rejects a null source with IllegalArgumentException, but the model and
	 * properties may both be null.
	 */
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("ModelEvent", "candle.fw.model", "1.0");

	private final PBased model;
	private final MutablePBased modelProperties;

	public ModelEvent(Object source, PBased model) {
		this(source, model, null);
	}

	public ModelEvent(Object source, PBased model, MutablePBased modelProperties) {
		super(source);
		this.model = model;
		this.modelProperties = modelProperties;
	}

	public PBased getModel() {
		return model;
	}

	/**
	 * Null when the event was built with the two-argument constructor, so listeners check before
	 * use.
	 */
	public MutablePBased getModelProperties() {
		return modelProperties;
	}
}
