// Stands in for the terminal emulator's field list: the fields of the presentation space.
package com.ibm.eNetwork.ECL;

import java.util.Arrays;
import java.util.List;

// The filter selects input fields; every field of the host-less screen is one.
public class ECLFieldList {
	private final List<ECLField> fields;

	ECLFieldList(ECLField... fields) {
		this.fields = Arrays.asList(fields);
	}

	public ECLField GetFirstField(int filter) {
		return fields.isEmpty() ? null : fields.get(0);
	}

	public ECLField GetNextField(ECLField field, int filter) {
		int i = fields.indexOf(field) + 1;
		return i > 0 && i < fields.size() ? fields.get(i) : null;
	}

	// the field holding the position, or null
	public ECLField FindField(int pos) {
		for (ECLField f : fields) {
			if (f.contains(pos)) {
				return f;
			}
		}
		return null;
	}
}
