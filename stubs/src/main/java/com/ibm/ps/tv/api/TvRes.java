// Stand-in for the topology viewer library: a resource (name, resource type, status and its timestamp, location), shown through nodes and links.
package com.ibm.ps.tv.api;

import com.ibm.ps.reuse.data.RuMetaData;
import com.ibm.ps.reuse.text.IRuDecode;

import java.util.Date;

public class TvRes extends ATvMetaDataBasedInstance {
	public TvRes(RuMetaData md, String tag, String name, String resType, String location) {
		super(md, tag);
		setString("name", name);
		setString("ref.rt", resType);
		if (location != null)
			setLocation(location);
	}

	public TvRes(RuMetaData md, String tag, String name, String resType, long status, Date statusTS, String location) {
		this(md, tag, name, resType, location);
		setStatus(status, statusTS);
	}

	public String getName() {
		return getString("name");
	}

	public String getResTypeRefTag() {
		return getString("ref.rt");
	}

	public long getStatus() {
		return (long) getNumber("status");
	}

	public void setStatus(long status) {
		setObject("status", Long.valueOf(status));
	}

	public void setStatus(long status, Date timestamp) {
		setStatus(status);
		setObject("statusTS", timestamp);
	}

	/** The status timestamp, or IRuDecode.TIMESTAMP_DEFAULT when none was set. */
	public Date getStatusTS() {
		Date d = (Date) getObject("statusTS");
		return d == null ? IRuDecode.TIMESTAMP_DEFAULT : d;
	}

	public String getLocation() {
		return getString("loc");
	}

	public void setLocation(String location) {
		setString("loc", location);
	}
}
