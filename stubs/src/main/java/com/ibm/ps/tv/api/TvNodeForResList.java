// Stand-in for the topology viewer library: the nodes of a content list.
package com.ibm.ps.tv.api;

public class TvNodeForResList extends ATvMetaDataInstanceList {
}
