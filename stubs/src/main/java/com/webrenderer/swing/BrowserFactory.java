// Stands in for the embedded browser's factory: makes the Swing browsers and keeps the settings it is given.
package com.webrenderer.swing;

import java.net.URLStreamHandlerFactory;

public class BrowserFactory {
	private static final String VERSION = "1.0";
	private static String homeDirectory, licenseUser, licenseKey;
	static URLStreamHandlerFactory handlerFactory;

	public static String getWebrendererVersion() {
		return VERSION;
	}

	public static String getWebRendererVersion() {
		return VERSION;
	}

	public static void setHomeDirectory(String dir) {
		homeDirectory = dir;
	}

	public static String getHomeDirectory() {
		return homeDirectory;
	}

	// only kept: the Swing browser needs no licence
	public static void setLicenseData(String user, String key) {
		licenseUser = user;
		licenseKey = key;
	}

	// the browsers open their URLs through a handler of this factory class
	public static void setURLStreamHandlerFactory(Class<?> factoryClass) {
		try {
			handlerFactory = (URLStreamHandlerFactory) factoryClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			handlerFactory = null;
		}
	}

	public static IMozillaBrowserCanvas spawnMozilla() {
		return new IMozillaBrowserCanvas();
	}

	public static void destroyBrowser(IMozillaBrowserCanvas browser) {
		browser.stopLoad();
	}
}
