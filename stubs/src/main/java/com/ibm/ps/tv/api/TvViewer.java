// Stand-in for the topology viewer library: the viewer. It keeps the model data, selection, hidden objects, positions, zoom and mode, runs the commands, and shows the topology plainly (boxes with labels, lines between them) or as a table.
package com.ibm.ps.tv.api;

import com.ibm.ps.reuse.data.RuAttributes;
import com.ibm.ps.reuse.data.RuCodePlugin;
import com.ibm.ps.reuse.data.RuPoint;
import com.ibm.ps.tv.api.cmd.ATvCmd;
import com.ibm.ps.tv.api.cmd.ITvFindCriteria;
import com.ibm.ps.tv.api.cmd.TvCmdData;
import com.ibm.ps.tv.plugins.table.APiColumn;
import com.ibm.ps.tv.plugins.topo.AZoomBasedIcon;

import java.awt.BasicStroke;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

public class TvViewer implements ITvViewer, ITvViewer.Model {
	public static final String GRAPHIC = "graphic", TABLE = "table";
	public static final int NODE_LABELS = 0, LINK_LABELS = 1;
	/** Visibility states: 0 shown, 2 hidden basic, 3 hidden enhanced (1, a second shown state, is not used here). */
	public static final int HIDDEN_BASIC = 2, HIDDEN_ENHANCED = 3;

	private final TvFactory.App app_;
	private final Locale locale_;
	private final ITvViewerCallbacks callbacks_;
	private final TvViewerProperties vp_;
	private TvViewerContentList data_ = new TvViewerContentList();
	private final Set<ATvMetaDataBasedInstance> selected_ = new LinkedHashSet<>();
	private final Map<ATvMetaDataBasedInstance, Integer> hidden_ = new HashMap<>();
	private final Map<ATvMetaDataBasedInstance, Point> pos_ = new HashMap<>();
	private final Map<String, Object> plugins_ = new HashMap<>();
	private final boolean[] layers_ = {true, true};
	private String mode_;
	private double zoom_ = 1, dx_, dy_;
	private boolean fitPending_, selChanged_, syncing_;
	private JPanel gui_;
	private Canvas canvas_;
	private JTable table_;
	private final Rows rows_ = new Rows();

	TvViewer(TvFactory.App app, Locale locale, ITvViewerCallbacks callbacks, TvViewerProperties initial) {
		app_ = app;
		locale_ = locale;
		callbacks_ = callbacks;
		vp_ = new TvViewerProperties(app.getMetaDataList().getViewerProperties());
		vp_.addLayer(initial != null ? initial : new TvViewerProperties(vp_.getMetaData()));
		vp_.addLayer(app.getViewerProperties());
		vp_.addPropertyChangeListener(e -> repaint());
	}

	public ITvApp getApp() {
		return app_;
	}

	public Model getModel() {
		return this;
	}

	public TvViewerProperties getViewerProperties() {
		return vp_;
	}

	public ITvViewerCallbacks getViewerCallbacks() {
		return callbacks_;
	}

	public TvCmdData createCmdData() {
		TvCmdData d = new TvCmdData();
		d.setObject("cd.viewer", this);
		return d;
	}

	public TvCmdData executeCmd(ATvCmd cmd) {
		return executeCmd(cmd, createCmdData());
	}

	public TvCmdData executeCmd(ATvCmd cmd, TvCmdData data) {
		if (data.getViewer() == null)
			data.setObject("cd.viewer", this);
		cmd.execute(data);
		changed();
		return data;
	}

	public void realizeGuiComponent() {
		if (gui_ != null)
			return;
		canvas_ = new Canvas();
		table_ = new JTable(rows_);
		table_.setAutoCreateRowSorter(true);
		table_.getSelectionModel().addListSelectionListener(e -> {
			if (syncing_ || e.getValueIsAdjusting())
				return;
			selected_.clear();
			for (int r : table_.getSelectedRows())
				selected_.add(rows_.get(table_.convertRowIndexToModel(r)).getElement());
			callbacks_.selectionChanged(getSelection());
			canvas_.repaint();
		});
		table_.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				popup(e);
			}

			public void mouseReleased(MouseEvent e) {
				popup(e);
			}

			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e))
					callbacks_.defaultActionRequested(getSelection(), e);
			}
		});
		for (int i = 0; i < rows_.getColumnCount(); i++) {
			TableCellRenderer r = rows_.columns().get(i).getCellRenderer();
			if (r != null)
				table_.getColumnModel().getColumn(i).setCellRenderer(r);
		}
		gui_ = new JPanel(new CardLayout());
		gui_.add(canvas_, GRAPHIC);
		gui_.add(new JScrollPane(table_), TABLE);
		showMode();
		refreshTable();
	}

	public JComponent getGuiComponent() {
		realizeGuiComponent();
		return gui_;
	}

	// ---- model

	public TvViewerContentList getModelData() {
		return data_;
	}

	/** Shows new data: clears selection and hidden objects, places the nodes, and goes to table mode as "table.autoMode" says (-1 always, N above N nodes). */
	public void setModelData(TvViewerContentList data) {
		String old = getMode();
		data_ = data;
		selChanged_ = !selected_.isEmpty();
		selected_.clear();
		hidden_.clear();
		pos_.clear();
		mode_ = null;
		long auto = (long) vp_.getNumber("table.autoMode");
		if (auto == -1 || auto > 0 && data.getNodeForResCount() > auto)
			mode_ = TABLE;
		layout(vp_.getBoolean("layout.on.open"));
		showMode();
		if (!getMode().equals(old))
			callbacks_.modeChanged(getMode(), old);
		changed();
	}

	public List getDEIs(TvViewerContentList list) {
		List l = new ArrayList();
		for (ATvMetaDataBasedInstance e : elements(list))
			l.add(new DEI(e));
		return l;
	}

	private static List<ATvMetaDataBasedInstance> elements(TvViewerContentList list) {
		List<ATvMetaDataBasedInstance> l = new ArrayList<>(list.getNodeForResList());
		l.addAll(list.getLinkForResList());
		l.addAll(list.getConnectionLinkList());
		return l;
	}

	/** The node with a tag, or else the node of the resource with that tag. */
	private TvNodeForRes node(String tag) {
		Object n = data_.getNodeForResList().find(tag);
		for (Object o : data_.getNodeForResList())
			if (n == null && tag != null && tag.equals(((TvNodeForRes) o).getString("ref.res")))
				n = o;
		return (TvNodeForRes) n;
	}

	public boolean isShown(ATvMetaDataBasedInstance e) {
		return e != null && !hidden_.containsKey(e)
			&& (e instanceof TvNodeForRes || isShown(node(e.getString("ref.from"))) && isShown(node(e.getString("ref.to"))));
	}

	// ---- mode, selection, hiding, finding

	public String getMode() {
		return mode_ != null ? mode_ : vp_.getString("mode");
	}

	public void setMode(String mode) {
		String old = getMode();
		mode_ = mode;
		showMode();
		if (!mode.equals(old))
			callbacks_.modeChanged(mode, old);
	}

	private void showMode() {
		if (gui_ != null)
			((CardLayout) gui_.getLayout()).show(gui_, TABLE.equals(getMode()) ? TABLE : GRAPHIC);
	}

	public TvViewerContentList getSelection() {
		TvViewerContentList l = new TvViewerContentList();
		for (ATvMetaDataBasedInstance e : selected_)
			l.addInstance(e);
		return l;
	}

	public void select(TvViewerContentList list) {
		selChanged_ |= selected_.addAll(elements(list));
	}

	public void deselectAll() {
		selChanged_ |= !selected_.isEmpty();
		selected_.clear();
	}

	public void invertSelection() {
		List<ATvMetaDataBasedInstance> all = elements(data_);
		all.removeIf(e -> !isShown(e) || selected_.contains(e));
		selected_.clear();
		selected_.addAll(all);
		selChanged_ = true;
	}

	public void hideSelected(boolean basic) {
		for (ATvMetaDataBasedInstance e : selected_)
			hidden_.put(e, basic ? HIDDEN_BASIC : HIDDEN_ENHANCED);
	}

	public void unhideAll(boolean basic, boolean enhanced) {
		hidden_.values().removeIf(v -> v == HIDDEN_BASIC ? basic : enhanced);
	}

	/** The nodes, links and connections meeting every criterion given. */
	public TvViewerContentList find(ITvFindCriteria[] criteria) {
		TvViewerContentList l = new TvViewerContentList();
		for (ATvMetaDataBasedInstance e : elements(data_)) {
			boolean ok = true;
			for (ITvFindCriteria c : criteria)
				ok &= c == null || c.meetsCriteria(new DEI(e));
			if (ok)
				l.addInstance(e);
		}
		return l;
	}

	public void removeBends() {
		for (ATvMetaDataBasedInstance e : selected_)
			e.remove("bends");
	}

	/** Shows (1), hides (0) or toggles (-1) the node or link labels. */
	public void setLayer(int layer, int state) {
		layers_[layer] = state < 0 ? !layers_[layer] : state > 0;
	}

	public void bindKey(KeyStroke key, ATvCmd cmd) {
		realizeGuiComponent();
		gui_.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(key, cmd);
		gui_.getActionMap().put(cmd, new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				executeCmd(cmd);
			}
		});
	}

	// ---- placing and zooming

	/** Places the nodes: by "pos" unless all are placed, else in rows by layout group or link depth ("tree", "hier"), else on a grid. */
	private void layout(boolean all) {
		List<TvNodeForRes> nodes = new ArrayList<>(data_.getNodeForResList());
		String style = vp_.getString("layout.style");
		Map<TvNodeForRes, Integer> level = "tree".equals(style) || "hier".equals(style) ? levels(nodes) : null;
		List<Integer> rows = level == null ? null : new ArrayList<>(new TreeSet<>(level.values()));
		Map<Integer, Integer> used = new HashMap<>();
		int cols = (int) Math.ceil(Math.sqrt(nodes.size()));
		for (int i = 0; i < nodes.size(); i++) {
			TvNodeForRes n = nodes.get(i);
			RuPoint p = n.getPoint("pos");
			if (!all && p != null && p.getAnchor() == null)
				pos_.put(n, new Point(p));
			else if (level != null) {
				int row = rows.indexOf(level.get(n));
				pos_.put(n, new Point(80 + used.merge(row, 1, Integer::sum) * 120 - 120, 60 + row * 100));
			} else
				pos_.put(n, new Point(80 + i % cols * 120, 60 + i / cols * 100));
		}
	}

	private Map<TvNodeForRes, Integer> levels(List<TvNodeForRes> nodes) {
		Map<TvNodeForRes, Integer> level = new HashMap<>();
		boolean grouped = false;
		for (TvNodeForRes n : nodes) {
			String g = n.getLayoutAttributes().getGroup();
			grouped |= g != null;
			level.put(n, g != null && g.matches("-?\\d+") ? Integer.parseInt(g) : 0);
		}
		for (int i = 0; !grouped && i < nodes.size(); i++)
			for (ATvMetaDataBasedInstance e : elements(data_)) {
				TvNodeForRes from = node(e.getString("ref.from")), to = node(e.getString("ref.to"));
				if (from != null && to != null && level.get(to) <= level.get(from))
					level.put(to, level.get(from) + 1);
			}
		return level;
	}

	private Point pos(TvNodeForRes n) {
		return pos_.computeIfAbsent(n, k -> new Point(40, 40));
	}

	private Point view(Point p) {
		return new Point((int) Math.round(p.x * zoom_ + dx_), (int) Math.round(p.y * zoom_ + dy_));
	}

	private Rectangle box(TvNodeForRes n) {
		TvResType rt = new DEI(n).getResType();
		RuPoint size = rt == null ? null : rt.getPoint("def.node.size");
		int w = (int) ((size == null ? 32 : size.x) * zoom_), h = (int) ((size == null ? 32 : size.y) * zoom_);
		Point c = view(pos(n));
		return new Rectangle(c.x - w / 2, c.y - h / 2, w, h);
	}

	private Rectangle2D bounds(Collection<TvNodeForRes> nodes) {
		Rectangle2D b = null;
		for (TvNodeForRes n : nodes) {
			Point p = pos(n);
			Rectangle2D r = new Rectangle2D.Double(p.x - 40, p.y - 30, 80, 70);
			b = b == null ? r : b.createUnion(r);
		}
		return b;
	}

	private List<TvNodeForRes> shownNodes() {
		List<TvNodeForRes> l = new ArrayList<>(data_.getNodeForResList());
		l.removeIf(n -> !isShown(n));
		return l;
	}

	private boolean sized() {
		return canvas_ != null && canvas_.getWidth() > 0;
	}

	public void fitToWindow() {
		fit(shownNodes());
	}

	public void zoomToSelected() {
		List<TvNodeForRes> l = new ArrayList<>();
		for (ATvMetaDataBasedInstance e : selected_)
			if (e instanceof TvNodeForRes)
				l.add((TvNodeForRes) e);
			else
				for (String end : new String[] {"ref.from", "ref.to"})
					if (node(e.getString(end)) != null)
						l.add(node(e.getString(end)));
		if (!l.isEmpty())
			fit(l);
	}

	/** Zooms (at most to 2) and centers so that the nodes fill the window; waits for the window to have a size. */
	private void fit(Collection<TvNodeForRes> nodes) {
		Rectangle2D b = bounds(nodes);
		if (!sized())
			fitPending_ = true;
		else if (b != null) {
			double old = zoom_;
			zoom_ = Math.max(0.05, Math.min(2, Math.min(canvas_.getWidth() / b.getWidth(), canvas_.getHeight() / b.getHeight())));
			center(b);
			gui_.firePropertyChange("zoom", old, zoom_);
		}
	}

	private void center(Rectangle2D b) {
		dx_ = canvas_.getWidth() / 2.0 - b.getCenterX() * zoom_;
		dy_ = canvas_.getHeight() / 2.0 - b.getCenterY() * zoom_;
	}

	public void centerInWindow() {
		Rectangle2D b = bounds(shownNodes());
		if (sized() && b != null)
			center(b);
	}

	/** Moves the view so that a point of the window comes to its middle. */
	public void centerOn(Point p) {
		if (sized())
			pan(canvas_.getWidth() / 2 - p.x, canvas_.getHeight() / 2 - p.y);
	}

	public void pan(int dx, int dy) {
		dx_ += dx;
		dy_ += dy;
		repaint();
	}

	public double getZoom() {
		return zoom_;
	}

	public void setZoom(double zoom) {
		zoomAround(zoom / zoom_, sized() ? new Point(canvas_.getWidth() / 2, canvas_.getHeight() / 2) : new Point());
	}

	public void zoomBy(double factor) {
		setZoom(zoom_ * factor);
	}

	private void zoomAround(double factor, Point p) {
		double old = zoom_, z = Math.max(0.05, Math.min(8, zoom_ * factor));
		dx_ = p.x - (p.x - dx_) * z / zoom_;
		dy_ = p.y - (p.y - dy_) * z / zoom_;
		zoom_ = z;
		if (gui_ != null)
			gui_.firePropertyChange("zoom", old, z);
		repaint();
	}

	// ---- showing

	// what the viewer shows changes on the event thread: commands also come from the populating thread
	private void changed() {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(this::changed);
			return;
		}
		if (selChanged_) {
			selChanged_ = false;
			callbacks_.selectionChanged(getSelection());
		}
		refreshTable();
		repaint();
	}

	private void repaint() {
		if (gui_ != null)
			gui_.repaint();
	}

	private void popup(MouseEvent e) {
		if (e.isPopupTrigger())
			callbacks_.contextMenuRequested(getSelection(), e);
	}

	private void refreshTable() {
		if (table_ == null)
			return;
		syncing_ = true;
		rows_.reload();
		for (int i = 0; i < rows_.getRowCount(); i++)
			if (selected_.contains(rows_.get(i).getElement())) {
				int r = table_.convertRowIndexToView(i);
				table_.addRowSelectionInterval(r, r);
			}
		syncing_ = false;
	}

	private Object plugin(String key) {
		return plugins_.computeIfAbsent(key, k -> {
			RuCodePlugin cp = app_.getAppProperties().getPlugin(k);
			try {
				Object p = Class.forName(cp.getClassName()).getDeclaredConstructor().newInstance();
				if (p instanceof ITvTopologyRendererPlugin)
					((ITvTopologyRendererPlugin) p).initializeCodePlugin(cp.getInit());
				return p;
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("can't make plug-in " + cp.getClassName(), e);
			}
		});
	}

	private boolean labelShown(String kind) {
		RuAttributes a = (RuAttributes) vp_.getObject("label." + kind);
		return a == null || a.getString("show") == null || a.getBoolean("show");
	}

	/** A row of the table: a shown node. */
	private class Rows extends AbstractTableModel {
		private final List<DEI> list_ = new ArrayList<>();
		private ITvTableColumnsPlugin.COLUMNS columns_;

		ITvTableColumnsPlugin.COLUMNS columns() {
			if (columns_ == null)
				columns_ = ((ITvTableColumnsPlugin) plugin("plugin.table")).getColumns(TvViewer.this);
			return columns_;
		}

		DEI get(int i) {
			return list_.get(i);
		}

		void reload() {
			list_.clear();
			for (TvNodeForRes n : shownNodes())
				list_.add(new DEI(n));
			fireTableDataChanged();
		}

		public int getRowCount() {
			return list_.size();
		}

		public int getColumnCount() {
			return columns().size();
		}

		public String getColumnName(int c) {
			return app_.text(locale_, columns().get(c).getHeaderKey());
		}

		public Class getColumnClass(int c) {
			return columns().get(c).getColumnClass();
		}

		public Object getValueAt(int r, int c) {
			return columns().get(c).getValue(list_.get(r));
		}
	}

	/** The graphic: boxes for nodes, lines for links and connections, with labels and adornments. */
	private class Canvas extends JComponent {
		private Point press_;
		private ATvMetaDataBasedInstance hit_;

		Canvas() {
			setFocusable(true);
			setToolTipText("");
			setPreferredSize(new Dimension(400, 300));
			MouseAdapter m = new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					requestFocusInWindow();
					press_ = e.getPoint();
					hit_ = hit(press_);
					boolean ctrl = e.isControlDown();
					if (hit_ != null && ctrl) {
						if (!selected_.remove(hit_))
							selected_.add(hit_);
						selChanged_ = true;
					} else if (hit_ != null ? !selected_.contains(hit_) : !ctrl && !selected_.isEmpty()) {
						selected_.clear();
						if (hit_ != null)
							selected_.add(hit_);
						selChanged_ = true;
					}
					if (selChanged_)
						changed();
					popup(e);
				}

				public void mouseReleased(MouseEvent e) {
					popup(e);
				}

				public void mouseClicked(MouseEvent e) {
					if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e))
						callbacks_.defaultActionRequested(getSelection(), e);
				}

				public void mouseDragged(MouseEvent e) {
					int dx = e.getX() - press_.x, dy = e.getY() - press_.y;
					press_ = e.getPoint();
					if (hit_ == null)
						pan(dx, dy);
					else if (hit_ instanceof TvNodeForRes && !vp_.getBoolean("locked")) {
						for (ATvMetaDataBasedInstance n : selected_)
							if (n instanceof TvNodeForRes)
								pos((TvNodeForRes) n).translate((int) Math.round(dx / zoom_), (int) Math.round(dy / zoom_));
						repaint();
					}
				}

				public void mouseWheelMoved(MouseWheelEvent e) {
					zoomAround(e.getWheelRotation() < 0 ? 1.25 : 0.8, e.getPoint());
				}
			};
			addMouseListener(m);
			addMouseMotionListener(m);
			addMouseWheelListener(m);
		}

		private ATvMetaDataBasedInstance hit(Point p) {
			for (TvNodeForRes n : shownNodes())
				if (box(n).contains(p))
					return n;
			for (ATvMetaDataBasedInstance e : elements(data_))
				if (!(e instanceof TvNodeForRes) && isShown(e)) {
					List<Point> pts = points(e);
					for (int i = 1; i < pts.size(); i++)
						if (Line2D.ptSegDist(pts.get(i - 1).x, pts.get(i - 1).y, pts.get(i).x, pts.get(i).y, p.x, p.y) < 4)
							return e;
				}
			return null;
		}

		public String getToolTipText(MouseEvent e) {
			ATvMetaDataBasedInstance h = hit(e.getPoint());
			return h == null ? null : callbacks_.toolTipRequested(new DEI(h));
		}

		private List<Point> points(ATvMetaDataBasedInstance e) {
			List<Point> pts = new ArrayList<>();
			pts.add(view(pos(node(e.getString("ref.from")))));
			Object bends = e.getObject("bends");
			if (bends instanceof List)
				for (Object b : (List) bends)
					pts.add(view((Point) b));
			pts.add(view(pos(node(e.getString("ref.to")))));
			return pts;
		}

		protected void paintComponent(Graphics g0) {
			if (fitPending_ && getWidth() > 0) {
				fitPending_ = false;
				fitToWindow();
			}
			Graphics2D g = (Graphics2D) g0.create();
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setColor(vp_.getColor("bkg.color"));
			g.fillRect(0, 0, getWidth(), getHeight());
			ITvTopologyRendererPlugin r = (ITvTopologyRendererPlugin) plugin("plugin.topology");
			for (Object c : data_.getConnectionLinkList())
				paintLine(g, (ATvMetaDataBasedInstance) c, "conn", r.getConnectionAdornmentSets());
			for (Object l : data_.getLinkForResList())
				paintLine(g, (ATvMetaDataBasedInstance) l, "link", r.getLinkAdornmentSets());
			List nodeSets = r.getNodeAdornmentSets();
			for (TvNodeForRes n : shownNodes())
				paintNode(g, n, nodeSets);
			for (Object t : data_.getTextList())
				paintText(g, (TvViewerText) t);
			g.dispose();
		}

		private void paintLine(Graphics2D g, ATvMetaDataBasedInstance e, String kind, List sets) {
			if (!isShown(e))
				return;
			DEI d = new DEI(e);
			TvResType rt = d.getResType();
			boolean sel = selected_.contains(e);
			Object dash = rt == null ? null : rt.getObject("dash");
			g.setStroke(dash instanceof Stroke && !sel ? (Stroke) dash : new BasicStroke(sel ? 2 : 1));
			g.setColor(sel ? vp_.getColor("c.sel.bg") : rt != null && rt.getColor("c.line") != null ? rt.getColor("c.line") : vp_.getColor("c.line." + kind));
			List<Point> pts = points(e);
			for (int i = 1; i < pts.size(); i++)
				g.drawLine(pts.get(i - 1).x, pts.get(i - 1).y, pts.get(i).x, pts.get(i).y);
			Point a = pts.get((pts.size() - 1) / 2), b = pts.get(pts.size() / 2);
			Point mid = new Point((a.x + b.x) / 2, (a.y + b.y) / 2);
			paintAdornments(g, sets, d, new Rectangle(mid.x - 8, mid.y - 8, 16, 16));
			if (layers_[LINK_LABELS] && labelShown(kind))
				paintLabel(g, d.getName(), kind, mid.x, mid.y + 4, sel, null);
		}

		private void paintNode(Graphics2D g, TvNodeForRes n, List sets) {
			DEI d = new DEI(n);
			TvStatus s = d.getStatus();
			boolean sel = selected_.contains(n);
			Rectangle r = box(n);
			g.setColor(sel ? vp_.getColor("c.sel.bg") : Color.white);
			g.fill(r);
			g.setStroke(new BasicStroke(2));
			g.setColor(s != null && s.getStatusColor() != null ? s.getStatusColor() : Color.gray);
			g.draw(r);
			paintAdornments(g, sets, d, r);
			if (layers_[NODE_LABELS] && labelShown("node"))
				paintLabel(g, d.getName(), "node", r.x + r.width / 2, r.y + r.height + 2, sel, vp_.getBoolean("status.colored.labels") && s != null ? s.getStatusColor() : null);
		}

		private void paintAdornments(Graphics2D g, List sets, DEI d, Rectangle box) {
			for (Object o : sets) {
				TvAdornmentSet set = (TvAdornmentSet) o;
				for (int i = 0; i < set.icons_.size(); i++) {
					AZoomBasedIcon a = (AZoomBasedIcon) set.icons_.get(i);
					ImageIcon img = a.iconFor(d);
					int side = a.sideFor(box, zoom_);
					if (img == null || side <= 0)
						continue;
					Point p = set.layout_.place((Integer) set.regions_.get(i), box, side, side);
					g.drawImage(img.getImage(), p.x, p.y, side, side, null);
				}
			}
		}

		/** A label centred on x with its top at y. */
		private void paintLabel(Graphics2D g, String text, String kind, int x, int y, boolean sel, Color bg) {
			if (text == null || text.isEmpty())
				return;
			g.setFont(vp_.getFont("f.text." + kind).deriveFont((float) Math.max(6, vp_.getFont("f.text." + kind).getSize2D() * zoom_)));
			FontMetrics fm = g.getFontMetrics();
			int w = fm.stringWidth(text);
			if (bg != null || sel) {
				g.setColor(sel ? vp_.getColor("c.sel.bg") : bg);
				g.fillRect(x - w / 2 - 1, y, w + 2, fm.getHeight());
			}
			g.setColor(sel ? vp_.getColor("c.sel.fg") : vp_.getColor("c.text." + kind));
			g.drawString(text, x - w / 2, y + fm.getAscent());
		}

		/** A text at a point of the model, or at an anchor of the window ("center", "nw", "s"...). */
		private void paintText(Graphics2D g, TvViewerText t) {
			if (!labelShown("text.fixed"))
				return;
			String text = t.getString("name");
			g.setFont(vp_.getFont("f.text.fixed"));
			FontMetrics fm = g.getFontMetrics();
			RuPoint p = t.getPoint("pos");
			String a = p == null ? "nw" : p.getAnchor();
			int w = fm.stringWidth(text), x, y;
			if (a == null) {
				Point v = view(p);
				x = v.x;
				y = v.y;
			} else {
				boolean c = a.equals("center");
				x = !c && a.contains("w") ? 10 : !c && a.contains("e") ? getWidth() - w - 10 : (getWidth() - w) / 2;
				y = !c && a.contains("n") ? 10 : !c && a.contains("s") ? getHeight() - fm.getHeight() - 10 : (getHeight() - fm.getHeight()) / 2;
			}
			g.setColor(vp_.getColor("c.text.fixed"));
			g.drawString(text, x, y + fm.getAscent());
		}
	}

	/** What the viewer tells about a shown object; also the render info of its adornments. */
	public class DEI implements ITvDisplayableElementInfo, ITvRenderInfo {
		private final ATvMetaDataBasedInstance e_;

		DEI(ATvMetaDataBasedInstance e) {
			e_ = e;
		}

		public String getName() {
			TvRes res = getRes();
			return e_ instanceof TvConnectionLink || res == null ? e_.getString("name") : res.getName();
		}

		public String getUnEditedName() {
			return getName();
		}

		public TvRes getRes() {
			return data_.getResList().findRes(e_.getString("ref.res"));
		}

		public ATvMetaDataBasedInstance getElement() {
			return e_;
		}

		public int getType() {
			return e_ instanceof TvNodeForRes ? NODE : e_ instanceof TvLinkForRes ? LINK : CONNECTION;
		}

		public TvResType getResType() {
			TvRes res = getRes();
			return app_.getResTypeList().findResType(res != null ? res.getResTypeRefTag() : e_.getString("ref.rt"));
		}

		public String getResTypeAbbrev() {
			TvResType rt = getResType();
			return rt == null ? null : rt.getString("nls.abbrev") == null ? rt.getTag() : app_.text(locale_, rt.getString("nls.abbrev"));
		}

		/** 0 when shown, else HIDDEN_BASIC or HIDDEN_ENHANCED. */
		public int getVisibility() {
			return hidden_.getOrDefault(e_, 0);
		}

		public ITvDisplayableElementInfo getDEI() {
			return this;
		}

		public TvStatus getStatus() {
			TvRes res = getRes();
			return res == null ? null : app_.getStatusList().findStatus(res.getStatus());
		}

		public ImageIcon getResourceIcon() {
			TvResType rt = getResType();
			String key = rt == null ? null : rt.getString(rt.getString("icon.s") != null ? "icon.s" : "icon.l");
			return key == null ? null : app_.getAppSupport().getResourceIcon(key);
		}
	}
}
