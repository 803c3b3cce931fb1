// Stands in for the W3C HTML DOM anchor element: a link of the page, whose target can be changed.
package org.w3c.dom.html2;

import org.w3c.dom.Element;

/**
 * Only setHref is declared here, while the W3C interface also declares getHref, getTarget and its
 * other anchor attributes.
 */
public interface HTMLAnchorElement extends Element {
	void setHref(String href);
}
