/*
 * Holds at most one ImageMapPanel in its center and passes each action from that map's region
 * buttons on to its own listeners. Because the listeners are registered here, they keep receiving
 * events when the map is replaced.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.event.EventListenerList;

/** Shows an image map; its listeners hear of the regions chosen on it. */
public class ImageMapViewerPanel extends JPanel implements ActionListener
{
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	private final EventListenerList listeners = new EventListenerList();
	private ImageMapPanel map;

	public ImageMapViewerPanel()
	{
		super(new BorderLayout());
	}

	/**
	 * The old map loses this listener before it is removed, so its buttons no longer reach the
	 * listeners; passing null just empties the panel.
	 */
	public void setImageMap(ImageMapPanel map)
	{
		if (this.map != null)
		{
			this.map.removeActionListener(this);
			remove(this.map);
		}
		this.map = map;
		if (map != null)
		{
			map.addActionListener(this);
			add(map, BorderLayout.CENTER);
		}
		revalidate();
	}

	public void addActionListener(ActionListener l)
	{
		listeners.add(ActionListener.class, l);
	}

	public void removeActionListener(ActionListener l)
	{
		listeners.remove(ActionListener.class, l);
	}

	public void actionPerformed(ActionEvent e)
	{
		// Passes the map's event on unchanged to every listener registered at that moment.
		for (ActionListener l : listeners.getListeners(ActionListener.class))
			l.actionPerformed(e);
	}
}
