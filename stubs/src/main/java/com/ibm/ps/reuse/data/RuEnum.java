// Stand-in for the topology viewer library: an enumerated value.
package com.ibm.ps.reuse.data;

public class RuEnum {
	private long value_;

	public RuEnum(long value) {
		value_ = value;
	}

	public long getValue() {
		return value_;
	}

	public void setValue(long value) {
		value_ = value;
	}

	public String toString() {
		return Long.toString(value_);
	}
}
