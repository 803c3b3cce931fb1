// Stand-in for the topology viewer library: a status (severity, colours, names, images, shown or filtered out).
package com.ibm.ps.tv.api;

import com.ibm.ps.reuse.data.RuColor;
import com.ibm.ps.reuse.data.RuMetaData;
import com.ibm.ps.reuse.gen.IRuSortable;

import javax.swing.ImageIcon;

public class TvStatus extends ATvMetaDataBasedInstance implements IRuSortable {
	private final long status_;
	private final RuColor color_, textColor_;
	private String fullKey_, shortKey_, sort_;
	private ImageIcon image1_, image2_;
	private final Attributes attributes_ = new Attributes();

	public TvStatus(RuMetaData md, long status, RuColor color, RuColor textColor, String fullNLSKey, String shortNLSKey) {
		super(md, Long.toString(status));
		status_ = status;
		color_ = color;
		textColor_ = textColor;
		fullKey_ = fullNLSKey;
		shortKey_ = shortNLSKey;
		sort_ = getTag();
	}

	public long getStatus() {
		return status_;
	}

	public RuColor getStatusColor() {
		return color_;
	}

	public RuColor getTextColor() {
		return textColor_;
	}

	public String getFullNLSKey() {
		return fullKey_;
	}

	public void setFullNLSKey(String key) {
		fullKey_ = key;
	}

	public String getShortNLSKey() {
		return shortKey_;
	}

	public void setShortNLSKey(String key) {
		shortKey_ = key;
	}

	public void setSort(String sort) {
		sort_ = sort;
	}

	public String getSortString() {
		return sort_;
	}

	public ImageIcon getCachedImage1() {
		return image1_;
	}

	public void setCachedImage1(ImageIcon icon) {
		image1_ = icon;
	}

	public ImageIcon getCachedImage2() {
		return image2_;
	}

	public void setCachedImage2(ImageIcon icon) {
		image2_ = icon;
	}

	public Attributes getStatusAttributes() {
		return attributes_;
	}

	public static class Attributes {
		private boolean show_ = true;

		public boolean getShow() {
			return show_;
		}

		public void setShow(boolean show) {
			show_ = show;
		}
	}
}
