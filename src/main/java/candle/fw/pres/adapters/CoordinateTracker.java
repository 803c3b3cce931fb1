package candle.fw.pres.adapters;

import candle.fw.FW_Globals;

import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.graphic.IlvIcon;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.projection.IlvProjection;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.MessageFormat;

import javax.swing.JTextField;

/**
 * Shows, in the map view's text field, the latitude and longitude under the mouse: over the
 * projected raster map (an icon made through a ProjectionFilter) its pixel is taken back through
 * the filter and the projection; elsewhere the field is emptied.
 */
public class CoordinateTracker implements MouseListener, MouseMotionListener {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	protected final GraphAdapter adapter;
	private ProjectionFilter filter;
	private IlvIcon icon;
	private JTextField field;

	public CoordinateTracker(GraphAdapter adapter) {
		this.adapter = adapter;
	}

	public void setFilter(ProjectionFilter filter) {
		this.filter = filter;
	}

	public void setIcon(IlvIcon icon) {
		this.icon = icon;
	}

	public void setTextField(JTextField field) {
		this.field = field;
	}

	/** The projected point under the manager point, or null when none is. */
	protected IlvCoordinate projected(IlvPoint p) {
		// All three must be set, and the filter must have an XY centre. Without them no position
		// can be worked out, so the field is emptied.
		if (filter == null || icon == null || filter.getXYCenter() == null)
			return null;
		IlvRect r = icon.boundingBox(null);
		if (!r.contains(p))
			return null;
		double upp = filter.getUnitsPerPixel();
		// Pixels are measured from the icon's centre and scaled by units per pixel. Screen y grows
		// downward and projected y grows upward, so the y term is subtracted. Example: with centre
		// (1000, 2000) and 10 units per pixel, a point 5 px right of and 3 px below the icon
		// centre gives (1050, 1970).
		return new IlvCoordinate(filter.getXYCenter().x + (p.x - r.getCenterX()) * upp, filter.getXYCenter().y - (p.y - r.getCenterY()) * upp);
	}

	/** The projection of the projected points. */
	protected IlvProjection projection() {
		return filter != null ? filter.getProjection() : null;
	}

	public void mouseMoved(MouseEvent e) {
		if (field == null || !(e.getSource() instanceof IlvManagerView))
			return;
		IlvPoint p = new IlvPoint(e.getX(), e.getY());
		try {
			((IlvManagerView) e.getSource()).getTransformer().inverseTransform(p, p);
			IlvCoordinate c = projected(p);
			if (c != null)
				projection().inverse(c);
			field.setText(c == null ? "" : MessageFormat.format("{0,number,0.00} {1}, {2,number,0.00} {3}", new Object[] {
				new Double(Math.abs(Math.toDegrees(c.y))), c.y < 0 ? "S" : "N", new Double(Math.abs(Math.toDegrees(c.x))), c.x < 0 ? "W" : "E" }));
		} catch (Exception outside) {
			// A failed transform or projection empties the field instead of leaving the last
			// position showing.
			field.setText("");
		}
	}

	public void mouseDragged(MouseEvent e) {
		mouseMoved(e);
	}

	public void mouseExited(MouseEvent e) {
		if (field != null)
			field.setText("");
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}
}
