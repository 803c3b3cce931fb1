package com.ibm.tivoli.plaf;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicTableHeaderUI;

/**
 * Table header delegate of the Tivoli look and feel.
 */
public class TivoliTableHeaderUI extends BasicTableHeaderUI {

	public static ComponentUI createUI(JComponent header) {
		return new TivoliTableHeaderUI();
	}

	/** Border of a header cell: a line on its right and bottom edges in the table's grid colour. */
	public static class TableHeaderBorder extends AbstractBorder implements UIResource {

		public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
			Color grid = UIManager.getColor("Table.gridColor");
			// Gray is used when the look and feel defines no grid colour.
			g.setColor(grid != null ? grid : Color.gray);
			// The minus ones keep the lines on the last pixel column and row inside the cell.
			g.drawLine(x + width - 1, y, x + width - 1, y + height - 1);
			g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
		}

		public Insets getBorderInsets(Component c) {
			// Bottom and right are each one pixel more than top and left, the width of the drawn
			// lines.
			return new Insets(2, 4, 3, 5);
		}
	}
}
