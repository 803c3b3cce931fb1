// Stands in for the embedded browser's bad certificate listener: asked what to do with a server certificate that fails a check.
package com.webrenderer.swing.event;

public interface BadCertificateListener {
	void confirmCertExpired(BadCertificateEvent e);

	void confirmMismatchDomain(BadCertificateEvent e);

	void confirmUnknownIssuer(BadCertificateEvent e);

	void notifyCrlNextupdate(BadCertificateEvent e);
}
