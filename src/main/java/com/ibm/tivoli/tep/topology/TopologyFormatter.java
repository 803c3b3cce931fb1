package com.ibm.tivoli.tep.topology;

import candle.fw.FW_Globals;

import com.ibm.ps.reuse.text.RuFormatter;

/**
 * Fills the {key} inserts of a topology tooltip template.
 */
public class TopologyFormatter extends RuFormatter {
	public static final String copyright = FW_Globals.IBMCopyright;

	/**
	 * The template goes to RuFormatter unchanged, and all insert filling is inherited.
	 */
	public TopologyFormatter(String template) {
		super(template);
	}
}
