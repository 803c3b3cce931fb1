// Stand-in for the topology viewer library: makes the standard metadata and applications.
package com.ibm.ps.tv.api;

import com.ibm.ps.reuse.data.RuAttributes;
import com.ibm.ps.reuse.data.RuColor;
import com.ibm.ps.reuse.data.RuFont;
import com.ibm.ps.reuse.data.RuMetaData;
import com.ibm.ps.tv.plugins.table.PiTableColumns;
import com.ibm.ps.tv.plugins.topo.TivoliTopologyRendererPlugin;

import java.awt.Color;
import java.awt.Font;
import java.util.Locale;

public class TvFactory {
	private static RuMetaData.STRING string(String key, String def) {
		return new RuMetaData.STRING(key, 0, 256, def, false);
	}

	public static RuMetaData makeViewerPropertiesMetaData() {
		RuMetaData md = new RuMetaData().add(string("name", "")).add(string("mode", "graphic")).add(string("layout.style", "grid"))
			.add(new RuMetaData.BOOL("layout.on.open", true)).add(new RuMetaData.BOOL("layout.autoLabel", false))
			.add(new RuMetaData.BOOL("status.colored.labels", true)).add(new RuMetaData.BOOL("locked", false))
			.add(new RuMetaData.NUMBER("table.autoMode", -1, Integer.MAX_VALUE, 0)).add(new RuMetaData.NUMBER("table.flags", 0, Long.MAX_VALUE, 0))
			.add(new RuMetaData.COLOR("bkg.color", new RuColor(Color.white))).add(new RuMetaData.COLOR("c.sel.bg", new RuColor(170, 170, 255)))
			.add(new RuMetaData.COLOR("c.sel.fg", new RuColor(Color.black))).add(new RuMetaData.COLOR("c.line.link", new RuColor(Color.gray)))
			.add(new RuMetaData.COLOR("c.line.conn", new RuColor(Color.darkGray)))
			.add(new RuMetaData.ATTRS("layout.hier", new RuAttributes())).add(new RuMetaData.ATTRS("layout.tree", new RuAttributes()));
		for (String k : new String[] {"node", "link", "conn", "fixed", "free"})
			md.add(new RuMetaData.FONT("f.text." + k, new RuFont("Dialog", Font.PLAIN, 10))).add(new RuMetaData.COLOR("c.text." + k, new RuColor(Color.black)));
		for (String k : new String[] {"node", "link", "conn", "text.fixed"}) {
			RuAttributes label = new RuAttributes();
			label.setBoolean("show", !k.equals("conn"));
			label.getEnum("wrap");
			label.getEnum("align").setValue(2);
			label.setNumber("width", 100);
			label.setNumber("height", 40);
			md.add(new RuMetaData.ATTRS("label." + k, label));
		}
		return md;
	}

	public static RuMetaData makeAppPropertiesMetaData() {
		return new RuMetaData().add(new RuMetaData.BOOL("overview.selection", false)).add(new RuMetaData.BOOL("overview.bgColor", false))
			.add(new RuMetaData.PLUGIN("plugin.topology", "class=" + TivoliTopologyRendererPlugin.class.getName() + ";"))
			.add(new RuMetaData.PLUGIN("plugin.table", "class=" + PiTableColumns.class.getName() + ";"));
	}

	public static RuMetaData makeResMetaData() {
		return new RuMetaData().add(string("tag", "")).add(string("name", "")).add(string("ref.rt", "")).add(string("loc", ""))
			.add(new RuMetaData.NUMBER("status", Long.MIN_VALUE, Long.MAX_VALUE, 0));
	}

	public static TvListOfMetaData makeListOfStandardMetaData() {
		TvListOfMetaData lomd = new TvListOfMetaData();
		lomd.replaceMetaData("app", makeAppPropertiesMetaData());
		lomd.replaceMetaData("viewer", makeViewerPropertiesMetaData());
		lomd.replaceMetaData("res", makeResMetaData());
		lomd.replaceMetaData("text", new RuMetaData().add(string("tag", "")).add(string("name", "")));
		for (String k : new String[] {"rt", "status", "nfr", "lfr", "cl"})
			lomd.replaceMetaData(k, new RuMetaData().add(string("tag", "")));
		return lomd;
	}

	public static ITvApp makeApp(Locale locale, String id, ITvAppSupport support, TvListOfMetaData md, TvStatusList statuses, TvResTypeList resTypes) {
		return new App(locale, support, md, statuses, resTypes);
	}

	/** An application: its metadata, statuses, resource types, texts and images, and layered properties. */
	public static class App implements ITvApp {
		private final Locale locale_;
		private final ITvAppSupport support_;
		private final TvListOfMetaData md_;
		private final TvStatusList statuses_;
		private final TvResTypeList resTypes_;
		private final TvAppProperties appProperties_;
		private final TvViewerProperties viewerProperties_;

		App(Locale locale, ITvAppSupport support, TvListOfMetaData md, TvStatusList statuses, TvResTypeList resTypes) {
			locale_ = locale;
			support_ = support;
			md_ = md;
			statuses_ = statuses;
			resTypes_ = resTypes;
			appProperties_ = new TvAppProperties(md.getAppProperties());
			viewerProperties_ = new TvViewerProperties(md.getViewerProperties());
		}

		public ITvAppSupport getAppSupport() {
			return support_;
		}

		public Locale getLocale() {
			return locale_;
		}

		public TvListOfMetaData getMetaDataList() {
			return md_;
		}

		public TvResTypeList getResTypeList() {
			return resTypes_;
		}

		public TvStatusList getStatusList() {
			return statuses_;
		}

		public TvAppProperties getAppProperties() {
			return appProperties_;
		}

		public TvViewerProperties getViewerProperties() {
			return viewerProperties_;
		}

		public ITvViewer createViewer(Locale locale, ITvViewerCallbacks callbacks, TvViewerProperties initialProperties) {
			return new TvViewer(this, locale, callbacks, initialProperties);
		}

		/** The text of a key, the key itself when it has none. */
		public String text(Locale locale, String key) {
			return key == null ? "" : support_.getNlsText(locale, key);
		}
	}
}
