// Stands in for the embedded browser's bad certificate event: the server certificate and the action chosen (0 reject, 1 this time, 2 always).
package com.webrenderer.swing.event;

import java.security.cert.X509Certificate;
import java.util.EventObject;

public class BadCertificateEvent extends EventObject {
	private final X509Certificate certificate;
	private short action;

	public BadCertificateEvent(Object source, X509Certificate certificate) {
		super(source);
		this.certificate = certificate;
	}

	public X509Certificate getCertificate() {
		return certificate;
	}

	public void setAction(short action) {
		this.action = action;
	}

	public short getAction() {
		return action;
	}
}
