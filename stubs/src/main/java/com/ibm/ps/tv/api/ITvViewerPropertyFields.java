// Stand-in for the topology viewer library: marks users of the viewer property fields.
package com.ibm.ps.tv.api;

public interface ITvViewerPropertyFields {
}
