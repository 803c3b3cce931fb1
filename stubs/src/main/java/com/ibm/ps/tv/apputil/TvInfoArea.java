// Stand-in for the topology viewer library: an info area showing HTML text made by a formater.
package com.ibm.ps.tv.apputil;

import com.ibm.ps.tv.api.ITvDisplayableElementInfo;

import java.awt.BorderLayout;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class TvInfoArea extends JPanel implements ITvInfoArea {
	private final ITvInfoArea.formater formater_;
	private final JEditorPane text_ = new JEditorPane("text/html", "");

	public TvInfoArea(ITvInfoArea.formater formater) {
		super(new BorderLayout());
		formater_ = formater;
		text_.setEditable(false);
		add(new JScrollPane(text_), BorderLayout.CENTER);
	}

	public void updateInfoArea(ITvDisplayableElementInfo dei) {
		text_.setText(formater_.getInfoString(dei, false));
	}

	public void updateInfoArea(String title, String info) {
		text_.setText("<html><b>" + title + "</b><br>" + info + "</html>");
	}
}
