// Stand-in for the diagram and graph-layout library: a manager: graphic objects in layers, shown by manager views, with named properties.
package ilog.views;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IlvManager {
	private final List<List<IlvGraphic>> layers_ = new ArrayList<>();
	private final List<Boolean> visible_ = new ArrayList<>();
	private final Map<String, Object> properties_ = new HashMap<>();
	private final List<IlvManagerView> views_ = new ArrayList<>();
	private final Set<IlvGraphic> selected_ = new LinkedHashSet<>();

	public IlvManager() {
		this(1);
	}

	public IlvManager(int layers) {
		for (int i = 0; i < layers; i++)
			layer(i);
	}

	private List<IlvGraphic> layer(int i) {
		while (layers_.size() <= i) {
			layers_.add(new ArrayList<>());
			visible_.add(Boolean.TRUE);
		}
		return layers_.get(i);
	}

	void addView(IlvManagerView v) {
		views_.add(v);
	}

	public void addObject(IlvGraphic g, boolean redraw) {
		addObject(g, 0, redraw);
	}

	public void addObject(IlvGraphic g, int layer, boolean redraw) {
		layer(layer).add(g);
		if (redraw)
			reDraw();
	}

	public void removeObject(IlvGraphic g, boolean redraw) {
		for (List<IlvGraphic> l : layers_)
			l.remove(g);
		selected_.remove(g);
		if (redraw)
			reDraw();
	}

	public void deleteAll(boolean redraw) {
		for (List<IlvGraphic> l : layers_)
			l.clear();
		selected_.clear();
		if (redraw)
			reDraw();
	}

	public void deleteAll(int layer, boolean redraw) {
		selected_.removeAll(layer(layer));
		layer(layer).clear();
		if (redraw)
			reDraw();
	}

	/** The objects of all layers, from the bottom layer up. */
	public List<IlvGraphic> getObjects() {
		List<IlvGraphic> all = new ArrayList<>();
		for (List<IlvGraphic> l : layers_)
			all.addAll(l);
		return all;
	}

	public IlvGraphic getObject(String name) {
		for (IlvGraphic g : getObjects())
			if (name != null && name.equals(g.getName()))
				return g;
		return null;
	}

	/** The topmost shown object at a point of a view (within two pixels, so that thin lines can be hit). */
	public IlvGraphic getObject(IlvPoint p, IlvManagerView view) {
		List<IlvGraphic> all = new ArrayList<>();
		for (int i = 0; i < layers_.size(); i++)
			if (visible_.get(i))
				all.addAll(layers_.get(i));
		Collections.reverse(all);
		for (IlvGraphic g : all) {
			IlvRect b = g.boundingBox(view.getTransformer());
			// A hit is tested against the bounding box grown by two pixels, not against the
			// graphic's own outline as the library does, so a point off a diagonal line but inside
			// its box still picks the line.
			if (new java.awt.geom.Rectangle2D.Float(b.x - 2, b.y - 2, b.width + 4, b.height + 4).contains(p.x, p.y))
				return g;
		}
		return null;
	}

	public void map(IlvApplyObject f, Object arg) {
		for (IlvGraphic g : getObjects())
			f.apply(g, arg);
	}

	public void setVisible(int layer, boolean visible, boolean redraw) {
		layer(layer);
		visible_.set(layer, visible);
		if (redraw)
			reDraw();
	}

	public boolean isSelected(IlvGraphic g) {
		return selected_.contains(g);
	}

	public void setSelected(IlvGraphic g, boolean selected, boolean redraw) {
		if (selected)
			selected_.add(g);
		else
			selected_.remove(g);
		if (redraw)
			reDraw();
	}

	public Set<IlvGraphic> getSelectedObjects() {
		return new LinkedHashSet<>(selected_);
	}

	/** Redraws when the adjusting ends. */
	public void setContentsAdjusting(boolean adjusting) {
		if (!adjusting)
			reDraw();
	}

	public void reDraw() {
		for (IlvManagerView v : views_)
			v.repaint();
	}

	public Object getNamedProperty(String name) {
		return properties_.get(name);
	}

	/** Keeps a property under "__" and its class name. */
	public void setNamedProperty(Object property) {
		// The library keys a named property by the property's own name, but this stub keys it by
		// class name, so two properties of one class replace each other.
		properties_.put("__" + property.getClass().getSimpleName(), property);
	}

	/** The stand-in can't read the library's own file format. */
	public void read(String path) throws IOException {
		throw new IOException("can't read " + path + ": the diagram library stand-in reads no manager files");
	}

	/** Draws the shown layers, marking selected objects. */
	public void draw(Graphics2D g, IlvTransformer t) {
		for (int i = 0; i < layers_.size(); i++)
			if (visible_.get(i))
				for (IlvGraphic o : new ArrayList<>(layers_.get(i))) {
					o.draw(g, t);
					if (selected_.contains(o)) {
						IlvRect r = o.boundingBox(t);
						g.setColor(Color.blue);
						g.drawRect((int) r.x - 2, (int) r.y - 2, (int) r.width + 4, (int) r.height + 4);
					}
				}
	}
}
