package candle.fw.pres;

import java.util.EventListener;

/**
 * Told of the edit requests of an edit button panel.
 */
public interface EditListener extends EventListener {
	/**
	 * Implementers must provide all ten methods, one per kind of request, even for kinds their
	 * panel never fires.
	 */
	void editOK(EditEvent event);

	void editApply(EditEvent event);

	void editCancel(EditEvent event);

	void editClose(EditEvent event);

	void editHelp(EditEvent event);

	void editReset(EditEvent event);

	void editDefault(EditEvent event);

	void editGroup(EditEvent event);

	void editTest(EditEvent event);

	void editAction(EditEvent event);
}
