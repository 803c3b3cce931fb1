// Stand-in for the diagram and graph-layout library: something printed on a page.
package ilog.views.util.print;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

public abstract class IlvPrintableObject implements Printable {
	/** Called with page index 0 for the page the object is on. */
	public abstract int print(Graphics g, PageFormat format, int pageIndex);
}
