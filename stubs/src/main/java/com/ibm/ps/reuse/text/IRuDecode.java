// Stand-in for the topology viewer library: constants of the value decoders.
package com.ibm.ps.reuse.text;

import java.util.Date;

public interface IRuDecode {
	/** The timestamp a value carries when none was set. */
	Date TIMESTAMP_DEFAULT = new Date(0);
}
