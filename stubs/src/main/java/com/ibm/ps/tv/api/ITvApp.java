// Stand-in for the topology viewer library: an application of the viewer (metadata, resource types, statuses, properties), which makes viewers.
package com.ibm.ps.tv.api;

import java.util.Locale;

public interface ITvApp {
	Locale getLocale();

	TvListOfMetaData getMetaDataList();

	TvResTypeList getResTypeList();

	TvStatusList getStatusList();

	TvAppProperties getAppProperties();

	TvViewerProperties getViewerProperties();

	ITvViewer createViewer(Locale locale, ITvViewerCallbacks callbacks, TvViewerProperties initialProperties);
}
