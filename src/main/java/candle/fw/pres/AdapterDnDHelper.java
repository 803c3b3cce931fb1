package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.IOException;

/**
 * Drag and drop of an adapter's component. As a drag source it hands out the objects
 * getSourceObjects gives (the adapter's selected object) with the adapter as their source; as a
 * drop target it accepts drags of its drop actions that carry such objects, keeping them in
 * transferable while the drag is over it. What a drop does is for subclasses; here it is rejected.
 */
public class AdapterDnDHelper implements DragGestureListener, DropTargetListener {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("AdapterDnDHelper", "candle.fw.pres", "1.0");

	protected Adapter adapter;

	/** The objects of the drag over the target, or null. */
	protected TransferableObject transferable;

	private int dropActions;

	/**
	 * For subclasses that call init themselves once their own state is set.
	 */
	protected AdapterDnDHelper() {
	}

	public AdapterDnDHelper(Adapter adapter) {
		this(adapter, true, DnDConstants.ACTION_COPY_OR_MOVE, true, DnDConstants.ACTION_COPY_OR_MOVE);
	}

	public AdapterDnDHelper(Adapter adapter, boolean draggable, int dragActions, boolean droppable, int dropActions) {
		init(adapter, draggable, dragActions, droppable, dropActions);
	}

	/**
	 * adapter.getComponent must give a java.awt.Component or the cast fails. The recognizer and
	 * the DropTarget register themselves with the component, so neither is kept here.
	 */
	protected void init(Adapter adapter, boolean draggable, int dragActions, boolean droppable, int dropActions) {
		Function f = unit.entry(entryOf.Restricted, "init(Adapter,boolean,int,boolean,int)");
		this.adapter = adapter;
		// Only the drop actions are kept, for acceptOrRejectDragOperation; the drag actions go to
		// the recognizer alone.
		this.dropActions = dropActions;
		Component component = (Component) adapter.getComponent();
		if (draggable)
			DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(component, dragActions, this);
		if (droppable)
			new DropTarget(component, dropActions, this, true);
		f.exit();
	}

	/** The objects a drag from the adapter carries: its selected object, or null for no drag. */
	protected Object[] getSourceObjects() {
		Object selected = adapter.getSelectedObject();
		// Null here means no drag starts at all.
		return selected == null ? null : new Object[] { selected };
	}

	public void dragGestureRecognized(DragGestureEvent event) {
		Object[] objects = getSourceObjects();
		// With nothing to carry the gesture is ignored; a subclass can carry more by overriding
		// getSourceObjects.
		if (objects != null)
			event.startDrag(null, new TransferableObject(objects, adapter));
	}

	public void dragEnter(DropTargetDragEvent event) {
		// Read once per entry and reused by dragOver and dropActionChanged. A drag from elsewhere,
		// or of another flavor, leaves it null and is rejected.
		transferable = TransferableObject.from(event.getTransferable());
		acceptOrRejectDragOperation(event);
	}

	public void dragOver(DropTargetDragEvent event) {
		acceptOrRejectDragOperation(event);
	}

	public void dropActionChanged(DropTargetDragEvent event) {
		acceptOrRejectDragOperation(event);
	}

	public void dragExit(DropTargetEvent event) {
		transferable = null;
	}

	public void drop(DropTargetDropEvent event) {
		// Every drop is rejected here. The field is cleared so the next drag starts from dragEnter
		// without these objects.
		event.rejectDrop();
		transferable = null;
	}

	/** Accepts a drag carrying objects with one of the drop actions, else rejects it. */
	protected boolean acceptOrRejectDragOperation(DropTargetDragEvent event) {
		// The actions are bit masks, so any overlap passes. With COPY_OR_MOVE (3), a MOVE (2)
		// gives 3 & 2 = 2 and is accepted; a LINK drag shares no bit and is rejected.
		boolean acceptable = transferable != null && (event.getDropAction() & dropActions) != 0;
		if (acceptable)
			event.acceptDrag(event.getDropAction());
		else
			event.rejectDrag();
		return acceptable;
	}

	/** The objects of a drag within this program and their source (an adapter, a component). */
	public static class TransferableObject implements Transferable {
		/**
		 * The flavor's class is TransferableObject itself, so only transfers made by this class
		 * match it.
		 */
		public static final DataFlavor FLAVOR = new DataFlavor(TransferableObject.class, "objects");

		private final Object data;
		private final Object dataSource;

		public TransferableObject(Object data, Object dataSource) {
			this.data = data;
			this.dataSource = dataSource;
		}

		public Object getData() {
			return data;
		}

		public Object getDataSource() {
			return dataSource;
		}

		public DataFlavor[] getTransferDataFlavors() {
			return new DataFlavor[] { FLAVOR };
		}

		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return FLAVOR.equals(flavor);
		}

		public Object getTransferData(DataFlavor flavor) {
			// It hands out itself rather than the data, so the receiver gets both data and source;
			// any other flavor gives null.
			return isDataFlavorSupported(flavor) ? this : null;
		}

		/** The TransferableObject a transfer carries, or null for any other transfer. */
		static TransferableObject from(Transferable t) {
			try {
				// Under FLAVOR the data is a TransferableObject, as getTransferData gives. Any
				// failure to read it counts as a foreign transfer.
				return t.isDataFlavorSupported(FLAVOR) ? (TransferableObject) t.getTransferData(FLAVOR) : null;
			} catch (UnsupportedFlavorException | IOException e) {
				return null;
			}
		}
	}
}
