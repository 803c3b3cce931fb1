package candle.fw.pres.adapters;

import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

/**
 *  Tool bar whose buttons show their border only while the mouse is over them.
 */

public class JToolBarAdapter extends JToolBar {

	/** The Constant unit. */
	static Unit unit = new Unit("JToolBarAdapter", "candle.fw.pres.adapters", "1.9");

	/**
	 * The Class ToolButtonMouseListener.
	 */
	private static class ToolButtonMouseListener extends MouseAdapter {
		
		/* (non-Javadoc)
		 * @see java.awt.event.MouseAdapter#mouseEntered(java.awt.event.MouseEvent)
		 */
		public void mouseEntered(MouseEvent event) {
			// The source is cast unchecked, so this listener must only be attached to
			// AbstractButtons.
			AbstractButton b = (AbstractButton) event.getSource();
			if (b instanceof JToggleButton) {
				// A selected toggle button keeps its border state, so entering or leaving never
				// hides its pressed look.
				if (!b.isSelected() && !b.isBorderPainted()) {
					b.setBorderPainted(true);
					b.repaint();
				}
			} else if (b.isEnabled() && !b.isBorderPainted()) {
				b.setBorderPainted(true);
				b.repaint();
			}
		}

		/* (non-Javadoc)
		 * @see java.awt.event.MouseAdapter#mouseExited(java.awt.event.MouseEvent)
		 */
		public void mouseExited(MouseEvent event) {
			AbstractButton b = (AbstractButton) event.getSource();
			if (b instanceof JToggleButton) {
				if (!b.isSelected() && b.isBorderPainted()) {
					b.setBorderPainted(false);
					b.repaint();
				}
			} else if (b.isBorderPainted()) {
				b.setBorderPainted(false);
				b.repaint();
			}
		}
	};

	/** The tool button mouse listener. */
	private static MouseListener toolButtonMouseListener = null;
	
	/** The ac listeners. */
	private Vector acListeners;

	static {
		// One stateless listener is shared by every button of every tool bar, so
		// removeMouseListener with the same instance detaches it.
		toolButtonMouseListener = new ToolButtonMouseListener();
	}

	/**
	 * Instantiates a new j tool bar adapter.
	 */
	public JToolBarAdapter() {
		super();
		// need to turn on rollovers
		this.setRollover(true);
	}

	/**
	 * Adds the separator.
	 *
	 * @param size the size
	 * @jikesdoc newMethod
	 */
	public void addSeparator(Dimension size) {
		JSeparator separator = new JSeparator();
		separator.setMinimumSize(size);
		separator.setMaximumSize(size);
		separator.setPreferredSize(size);
		add(separator);
	}

	/**
	 * Cleanup.
	 *
	 * @jikesdoc newMethod
	 */
	public void cleanup() {
		final String methodName = "cleanup()";
		Function fx =  unit.entry(entryOf.Public, methodName);
		// The UI is uninstalled before the children are removed, so this bar should not be shown
		// again after cleanup.
		this.getUI().uninstallUI(this);
		this.removeAll();
		fx.exit();
	}

	/* (non-Javadoc)
	 * @see javax.swing.JToolBar#removeAll()
	 */
	public void removeAll() {
		final String methodName = "removeAll()";
		Function fx =  unit.entry(entryOf.Public, methodName);
		/*
		 *  Clean the buttons...
		 */
		Component[] children = this.getComponents();
		for (int childLoop = 0; childLoop < children.length; childLoop++) {
			try {
				if (children[childLoop] instanceof AbstractButton) {
					AbstractButton button = (AbstractButton) children[childLoop];
					// Listeners are detached before super.removeAll, while the children can still
					// be read from this bar.
					button.removeMouseListener(toolButtonMouseListener);
					button.removeAll();
				}
			} catch (Exception e) {
				if (fx.isTracing(classOf.Error))
					fx.print("EXCEPTION running removALL on JToolbar buttons:--> " + e.toString());
			} 
		}
		super.removeAll();
		//  Clean up the actionChangeListeners
		if (acListeners != null) {
			try {
				 int size = acListeners.size();
				ActionChangedListener listener;
				for (int loop = 0; loop < size; loop++) {
					listener = (ActionChangedListener) acListeners.elementAt(loop);
					// Clearing the button reference makes a late property change on the action
					// be ignored instead of touching a removed button.
					listener.setButton(null);
					try {
						// finalize is called directly and only runs Object's finalizer; its
						// failure is traced and the loop goes on.
						listener.finalize();
					} catch (Throwable th) {
						if (fx.isTracing(classOf.Error))
							fx.print("EXCEPTION Finalizing ActionChangedListeners: --> " + th.toString());
					}
				}
			} catch (Exception e) {
				if (fx.isTracing(classOf.Error))
					fx.print("EXCEPTION Cleaning up ActionChangedListeners: --> " + e.toString());
			}
			acListeners.removeAllElements();
			// The list is dropped, so the next createActionChangeListener starts a fresh one.
			acListeners = null;
		}
		fx.exit();
	}

	/* (non-Javadoc)
	 * @see javax.swing.JToolBar#createActionChangeListener(javax.swing.JButton)
	 */
	protected PropertyChangeListener createActionChangeListener(JButton b) {
		ActionChangedListener retval = new ActionChangedListener(b);
		if (acListeners == null)
			acListeners = new Vector();
		acListeners.addElement(retval);
		// add the mouse listener
		b.addMouseListener(toolButtonMouseListener);
		// Buttons start borderless; the shared listener shows the border only while the mouse is
		// over them.
		b.setBorderPainted(false);
		return retval;
	}

	/**
	 * Keeps a tool bar button in step with the name, enabled state and
	 * small icon of its action.
	 */
	private class ActionChangedListener implements PropertyChangeListener {
		
		/** The button. */
		JButton button = null;

		/**
		 * Instantiates a new action changed listener.
		 *
		 * @param button the button
		 */
		ActionChangedListener(JButton button) {
			this.setButton(button);
		}

		/**
		 * Sets the button.
		 *
		 * @param newButton the new button
		 * @jikesdoc newMethod
		 */
		public void setButton(JButton newButton) {
			button = newButton;
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#finalize()
		 */
		public void finalize() throws Throwable {
			super.finalize();
		}

		/**
		 * Property change.
		 *
		 * @param event the event
		 *  <P> On name changes the tooltip and accessibility information are set.
		 */
		public void propertyChange(PropertyChangeEvent event) {
			if (button == null)
				return;
			String propertyName = event.getPropertyName();
			// The name also becomes the tooltip and both accessible name and description, so a
			// button showing only an icon stays described.
			if (event.getPropertyName().equals(Action.NAME)) {
				String newName = (String) event.getNewValue();
				button.setToolTipText(newName);
				button.getAccessibleContext().setAccessibleName(newName);
				button.getAccessibleContext().setAccessibleDescription(newName);
				button.repaint();
			} else if (propertyName.equals("enabled")) {
				// A null new value for "enabled" would throw here.
				Boolean enabledState = (Boolean) event.getNewValue();
				button.setEnabled(enabledState.booleanValue());
				button.repaint();
			} else if (event.getPropertyName().equals(Action.SMALL_ICON)) {
				Icon newIcon = (Icon) event.getNewValue();
				button.setIcon(newIcon);
				// A new icon may change the button's size, so layout is invalidated before
				// repainting.
				button.invalidate();
				button.repaint();
			}
		}
	}

	/**
	 * Adds a button for the action, a toggle button if isToggle is set.
	 */
	public AbstractButton add(Action action, boolean isToggle) {
		AbstractButton b;

		if (isToggle) {
			// Toggle buttons copy name, icon and enabled state once and only listen for actions;
			// later changes on the action are not reflected.
			b =
				new JToggleButton(
					(String) action.getValue(Action.NAME),
					(Icon) action.getValue(Action.SMALL_ICON));
			b.setEnabled(action.isEnabled());
			b.addActionListener(action);
		} else {
			// Plain buttons are bound with setAction and so follow the action's later changes.
			b = this.createActionComponent(action);
			b.setAction(action);
		}

		// Both kinds get the tool bar look, which adds the shared mouse listener again to a button
		// from createActionComponent.
		configureButton(b);
		this.add(b);
		return b;
	}

    /**
     * Configure button.
     *
     * @param b the b
     */
    public static void configureButton(AbstractButton b) {
		b.setBorderPainted(false);
		b.setContentAreaFilled(false);
		b.setHorizontalTextPosition(SwingConstants.CENTER);
		b.setVerticalTextPosition(SwingConstants.BOTTOM);
		b.addMouseListener(toolButtonMouseListener);
		b.setRolloverEnabled(true);
		// The 2 pixel empty border replaces any look-and-feel border, so the rollover shows only
		// this spacing.
		b.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		b.setMargin(new Insets(0, 0, 0, 0));
		b.setFocusPainted(true);
    }

}
