// Stand-in for the diagram and graph-layout library: prints a printable document, or shows its pages in a preview window.
package ilog.views.util.print;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JScrollPane;

public class IlvPrintingController {
	private final IlvPrintableDocument document_;

	public IlvPrintingController(IlvPrintableDocument document) {
		document_ = document;
	}

	/** The stand-in's preview always shows the pages one under another. */
	public void setPreviewMode(int mode) {
	}

	public void print(boolean showDialog) throws PrinterException {
		PrinterJob job = PrinterJob.getPrinterJob();
		if (document_.getName() != null) // a document of no name prints under the job's own name
			job.setJobName(document_.getName());
		job.setPageable(document_);
		if (!showDialog || job.printDialog())
			job.print();
	}

	public void printPreview(Window owner) {
		Box pages = Box.createVerticalBox();
		for (int i = 0; i < document_.getNumberOfPages(); i++) {
			int index = i;
			PageFormat f = document_.getPageFormat(i);
			JComponent page = new JComponent() {
				protected void paintComponent(Graphics g) {
					g.setColor(Color.white);
					g.fillRect(0, 0, getWidth(), getHeight());
					document_.getPrintable(index).print(g, f, index);
				}
			};
			page.setPreferredSize(new Dimension((int) f.getWidth(), (int) f.getHeight()));
			pages.add(page);
			pages.add(Box.createVerticalStrut(10));
		}
		JDialog d = new JDialog(owner, document_.getName());
		d.add(new JScrollPane(pages));
		d.setSize(Math.min(900, (int) document_.getPageFormat(0).getWidth() + 40), 700);
		d.setLocationRelativeTo(owner);
		d.setVisible(true);
	}
}
