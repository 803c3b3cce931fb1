// Stand-in for the topology viewer library: marks users of the application property fields.
package com.ibm.ps.tv.api;

public interface ITvAppPropertyFields {
}
