// Stand-in for the topology viewer library: a font value.
package com.ibm.ps.reuse.data;

import java.awt.Font;

public class RuFont extends Font {
	public RuFont(String name, int style, int size) {
		super(name, style, size);
	}

	public RuFont(Font f) {
		super(f);
	}
}
