// Stands in for the embedded browser's URL stream handler factory: hands every protocol to the JVM's own handler.
package com.webrenderer.swing.applet;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

public class CustomStreamHandlerFactory implements URLStreamHandlerFactory {
	public URLStreamHandler createURLStreamHandler(String protocol) {
		return new URLStreamHandler() {
			protected URLConnection openConnection(URL u) throws IOException {
				return new URL(u.toExternalForm()).openConnection();
			}
		};
	}
}
