// Stand-in for the diagram and graph-layout library: named pages in one page format.
package ilog.views.util.print;

import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.util.ArrayList;
import java.util.List;

public class IlvPrintableDocument implements Pageable {
	private final String name_;
	private final PageFormat format_;
	private final List<IlvPage> pages_ = new ArrayList<>();

	public IlvPrintableDocument(String name, PageFormat format) {
		name_ = name;
		format_ = format;
	}

	public String getName() {
		return name_;
	}

	public void addPage(IlvPage page) {
		pages_.add(page);
	}

	public int getNumberOfPages() {
		return pages_.size();
	}

	public PageFormat getPageFormat(int pageIndex) {
		return format_;
	}

	public IlvPage getPrintable(int pageIndex) {
		return pages_.get(pageIndex);
	}
}
