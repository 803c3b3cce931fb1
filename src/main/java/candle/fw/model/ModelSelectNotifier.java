package candle.fw.model;

/**
 * Tells its listeners when a model is selected or opened.
 */
public interface ModelSelectNotifier {
	void addModelSelectListener(ModelSelectListener listener);

	void removeModelSelectListener(ModelSelectListener listener);
}
