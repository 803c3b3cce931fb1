// Stand-in for the topology viewer library: a group of attributes held as one value of a data map.
package com.ibm.ps.reuse.data;

import java.util.Iterator;

public class RuAttributes extends RuDataMap {
	public RuEnum getEnum(String key) {
		RuEnum e = (RuEnum) getObject(key);
		if (e == null)
			setObject(key, e = new RuEnum(0));
		return e;
	}

	/** A copy whose enums can be changed without changing these. */
	public RuAttributes copy() {
		RuAttributes c = new RuAttributes();
		copyTo(c);
		for (Iterator it = keySet().iterator(); it.hasNext();) {
			String k = (String) it.next();
			if (getObject(k) instanceof RuEnum)
				c.setObject(k, new RuEnum(getEnum(k).getValue()));
		}
		return c;
	}
}
