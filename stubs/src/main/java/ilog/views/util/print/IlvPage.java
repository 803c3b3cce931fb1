// Stand-in for the diagram and graph-layout library: a page of a printable document.
package ilog.views.util.print;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.List;

public class IlvPage implements Printable {
	private final List<IlvPrintableObject> objects_ = new ArrayList<>();

	public void addPrintableObject(IlvPrintableObject o) {
		objects_.add(o);
	}

	public int print(Graphics g, PageFormat format, int pageIndex) {
		for (IlvPrintableObject o : objects_)
			o.print(g.create(), format, 0);
		return PAGE_EXISTS;
	}
}
