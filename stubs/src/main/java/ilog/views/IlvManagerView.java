// Stand-in for the diagram and graph-layout library: a Swing view of a manager through a transformer, with one interactor at a time.
package ilog.views;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

public class IlvManagerView extends JComponent implements IlvObjectInteractorContext {
	private final IlvManager manager_;
	private IlvTransformer transformer_ = new IlvTransformer();
	private boolean keepAspect_, fitPending_;
	private IlvManagerViewInteractor interactor_;

	public IlvManagerView(IlvManager manager, IlvTransformer t) {
		manager_ = manager;
		if (t != null)
			transformer_ = t;
		manager.addView(this);
		setOpaque(true);
		setBackground(java.awt.Color.white);
	}

	public IlvManager getManager() {
		return manager_;
	}

	public IlvTransformer getTransformer() {
		return transformer_;
	}

	public void setTransformer(IlvTransformer t) {
		transformer_ = new IlvTransformer(t);
		revalidate();
		repaint();
	}

	public void setKeepingAspectRatio(boolean keep) {
		keepAspect_ = keep;
	}

	public void setInteractor(IlvManagerViewInteractor interactor) {
		if (interactor_ != null)
			interactor_.detach();
		interactor_ = interactor;
		if (interactor != null)
			interactor.attach(this);
	}

	/** The box of the shown objects in manager coordinates, or null. */
	private Rectangle2D content() {
		Rectangle2D r = null;
		for (IlvGraphic g : manager_.getObjects())
			r = r == null ? g.boundingBox(null) : r.createUnion(g.boundingBox(null));
		return r;
	}

	/** Zooms and scrolls so that all objects fill the view; waits for the view to have a size. */
	public void fitTransformerToContent() {
		Rectangle2D r = content();
		if (getWidth() == 0 || getHeight() == 0)
			fitPending_ = true;
		else if (r != null && r.getWidth() + r.getHeight() > 0) {
			double sx = (getWidth() - 20) / Math.max(1, r.getWidth()), sy = (getHeight() - 20) / Math.max(1, r.getHeight());
			if (keepAspect_)
				sx = sy = Math.min(sx, sy);
			IlvTransformer t = new IlvTransformer();
			t.translate(getWidth() / 2.0, getHeight() / 2.0);
			t.scale(sx, sy);
			t.translate(-r.getCenterX(), -r.getCenterY());
			setTransformer(t);
		}
	}

	/** Zooms by factors, keeping a point of the view in place. */
	public void zoom(IlvPoint p, double sx, double sy, boolean redraw) {
		IlvTransformer t = new IlvTransformer();
		t.translate(p.x, p.y);
		t.scale(sx, sy);
		t.translate(-p.x, -p.y);
		t.concatenate(transformer_);
		transformer_ = t;
		revalidate();
		if (redraw)
			repaint();
	}

	public Dimension getPreferredSize() {
		Rectangle2D r = content();
		if (isPreferredSizeSet() || r == null)
			return isPreferredSizeSet() ? super.getPreferredSize() : new Dimension(200, 150);
		Rectangle2D v = transformer_.createTransformedShape(r).getBounds2D();
		return new Dimension((int) Math.max(v.getMaxX(), 0) + 10, (int) Math.max(v.getMaxY(), 0) + 10);
	}

	protected void paintComponent(Graphics g0) {
		if (fitPending_ && getWidth() > 0) {
			fitPending_ = false;
			fitTransformerToContent();
		}
		Graphics2D g = (Graphics2D) g0.create();
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		manager_.draw(g, transformer_);
		g.dispose();
	}
}
