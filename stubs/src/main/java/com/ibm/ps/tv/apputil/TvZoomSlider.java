// Stand-in for the topology viewer library: a slider setting the zoom of a viewer (in percent), with a home button.
package com.ibm.ps.tv.apputil;

import com.ibm.ps.tv.api.ITvViewer;
import com.ibm.ps.tv.api.TvViewer;

import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSlider;

public class TvZoomSlider extends JPanel {
	private final JSlider slider_;
	private boolean syncing_;

	public TvZoomSlider(ITvViewer viewer, boolean horizontal, Home home) {
		super(new BorderLayout());
		TvViewer v = (TvViewer) viewer;
		slider_ = new JSlider(horizontal ? JSlider.HORIZONTAL : JSlider.VERTICAL, 5, 400, (int) (v.getZoom() * 100));
		slider_.addChangeListener(e -> {
			if (!syncing_)
				v.setZoom(slider_.getValue() / 100.0);
		});
		v.getGuiComponent().addPropertyChangeListener("zoom", e -> {
			syncing_ = true;
			slider_.setValue((int) Math.round(v.getZoom() * 100));
			syncing_ = false;
		});
		add(home, horizontal ? BorderLayout.WEST : BorderLayout.NORTH);
		add(slider_, BorderLayout.CENTER);
	}

	/** Fits the graphic to the window, or zooms to the selection, or only centers it. */
	public static class Home extends JButton {
		public Home(ITvViewer viewer, boolean toSelection, boolean centerOnly) {
			super("\u2302");
			setMargin(new Insets(0, 2, 0, 2));
			TvViewer v = (TvViewer) viewer;
			addActionListener(e -> {
				if (toSelection)
					v.zoomToSelected();
				else if (centerOnly)
					v.centerInWindow();
				else
					v.fitToWindow();
				v.getGuiComponent().repaint();
			});
		}
	}
}
