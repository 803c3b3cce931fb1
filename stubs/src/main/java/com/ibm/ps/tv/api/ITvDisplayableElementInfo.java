// Stand-in for the topology viewer library: what a viewer tells about one shown object (node, link, connection).
package com.ibm.ps.tv.api;

public interface ITvDisplayableElementInfo {
	int NODE = 100, LINK = 200, CONNECTION = 300;

	String getName();

	String getUnEditedName();

	/** The resource shown, or null (connections). */
	TvRes getRes();

	ATvMetaDataBasedInstance getElement();

	/** NODE, LINK or CONNECTION. */
	int getType();

	TvResType getResType();

	String getResTypeAbbrev();
}
