// Stand-in for the topology viewer library: a colour value.
package com.ibm.ps.reuse.data;

import java.awt.Color;

public class RuColor extends Color {
	public RuColor(Color c) {
		super(c.getRGB(), true);
	}

	public RuColor(int rgb) {
		super(rgb);
	}

	public RuColor(int r, int g, int b) {
		super(r, g, b);
	}
}
