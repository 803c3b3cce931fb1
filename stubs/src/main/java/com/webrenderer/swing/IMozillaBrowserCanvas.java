// Stands in for the embedded browser's canvas: a Swing JEditorPane that loads URLs and HTML, follows links, keeps history and fires the browser events;
// the pages' scripts run in PageScripts.
package com.webrenderer.swing;

import com.webrenderer.swing.event.BadCertificateEvent;
import com.webrenderer.swing.event.BadCertificateListener;
import com.webrenderer.swing.event.BrowserEvent;
import com.webrenderer.swing.event.BrowserListener;
import com.webrenderer.swing.event.KeyAdapter;
import com.webrenderer.swing.event.KeyEvent;
import com.webrenderer.swing.event.MouseAdapter;
import com.webrenderer.swing.event.MouseEvent;
import com.webrenderer.swing.event.NetworkEvent;
import com.webrenderer.swing.event.NetworkListener;
import com.webrenderer.swing.event.ProtocolEvent;
import com.webrenderer.swing.event.ProtocolListener;

import java.awt.Component;
import java.awt.print.PrinterException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandlerFactory;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLDocument;

import org.w3c.dom.html2.HTMLAnchorElement;

public class IMozillaBrowserCanvas {
	public interface IDocument {
		IElement getBody();
	}

	public interface IElement {
		String getInnerHTML();
	}

	static final String BLANK = "about:blank";
	private static final Pattern BODY = Pattern.compile("(?is)<body[^>]*>(.*)</body>");
	private static final Pattern CHARSET = Pattern.compile("(?i)charset=\"?([^;\"]+)");
	// preferences and trusted certificates are the engine's, shared by all browsers
	private static final Map<String, Object> prefs = new ConcurrentHashMap<>();
	private static final Set<X509Certificate> trusted = ConcurrentHashMap.newKeySet();

	private final List<BrowserListener> browserListeners = new CopyOnWriteArrayList<>();
	private final List<NetworkListener> networkListeners = new CopyOnWriteArrayList<>();
	private final List<MouseAdapter> mouseListeners = new CopyOnWriteArrayList<>();
	private final List<KeyAdapter> keyListeners = new CopyOnWriteArrayList<>();
	private final List<BadCertificateListener> certListeners = new CopyOnWriteArrayList<>();
	private final Map<String, ProtocolListener> protocols = new ConcurrentHashMap<>();
	private final List<String> history = new ArrayList<>();
	private int index = -1;
	private String current;
	private volatile int loads;
	private volatile boolean loading;
	private volatile InputStream stream;
	private W3CDocument dom = new W3CDocument();
	private PageScripts scripts;
	private final JEditorPane pane = new JEditorPane();
	private final JScrollPane component = new JScrollPane(pane);

	IMozillaBrowserCanvas() {
		pane.setEditable(false);
		pane.addHyperlinkListener(this::hyperlink);
		pane.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mousePressed(java.awt.event.MouseEvent e) {
				MouseEvent m = new MouseEvent(e);
				mouseListeners.forEach(l -> l.onMouseDown(m));
				if (m.isConsumed()) {
					e.consume();
				} else if (e.isPopupTrigger()) {
					fireBrowser(l -> l.onContextMenu(new BrowserEvent(IMozillaBrowserCanvas.this, current, null, null)));
				}
			}
		});
		pane.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyPressed(java.awt.event.KeyEvent e) {
				KeyEvent k = new KeyEvent(e);
				keyListeners.forEach(l -> l.onKeyDown(k));
				if (k.isConsumed()) {
					e.consume();
				}
			}
		});
	}

	// a JEditorPane runs no applets
	public void setAppletMode(int mode) {
	}

	public void setPrefProperty(String name, Object value) {
		prefs.put(name, value);
	}

	public String getStringPrefProperty(String name) {
		Object v = prefs.get(name);
		return v == null ? "" : v.toString();
	}

	public void registerProtocol(String scheme, ProtocolListener l) {
		protocols.put(scheme.toLowerCase(), l);
	}

	public Component getComponent() {
		return component;
	}

	public String getURL() {
		return current;
	}

	public IDocument getDocument() {
		return () -> () -> {
			Matcher m = BODY.matcher(pane.getText());
			return m.find() ? m.group(1) : pane.getText();
		};
	}

	public Object getW3CDocument() {
		return dom;
	}

	public void loadURL(URL url) {
		loadURL(url.toString());
	}

	public void loadURL(String url) {
		edt(() -> navigate(url, true));
	}

	public void loadHTML(String html, String baseURL) {
		edt(() -> {
			fireNetwork(l -> l.onDocumentLoad(event(BLANK, null, 0, null, null, 0)));
			show("text/html", html, baseURL);
			done(BLANK, false);
		});
	}

	public boolean canGoBack() {
		return index > 0;
	}

	public boolean canGoForward() {
		return index < history.size() - 1;
	}

	public void goBack() {
		if (canGoBack()) {
			edt(() -> navigate(history.get(--index), false));
		}
	}

	public void goForward() {
		if (canGoForward()) {
			edt(() -> navigate(history.get(++index), false));
		}
	}

	public void reload(int flags) {
		if (current != null && !current.equals(BLANK)) {
			edt(() -> navigate(current, false));
		}
	}

	public void stopLoad() {
		loads++;
		if (loading) {
			loading = false;
			try {
				stream.close();
			} catch (Exception e) {
			}
			fireBrowser(l -> l.onNavigationCancelled(new BrowserEvent(this, current, null, null)));
		}
	}

	public boolean findInPage(String text, boolean ignoreCase, boolean wrap, boolean forward) {
		try {
			Document d = pane.getDocument();
			String all = d.getText(0, d.getLength()), s = text;
			if (ignoreCase) {
				all = all.toLowerCase();
				s = s.toLowerCase();
			}
			int at = forward ? all.indexOf(s, pane.getSelectionEnd()) : all.lastIndexOf(s, pane.getSelectionStart() - 1);
			if (at < 0 && wrap) {
				at = forward ? all.indexOf(s) : all.lastIndexOf(s);
			}
			if (at < 0) {
				return false;
			}
			pane.setCaretPosition(at);
			pane.moveCaretPosition(at + s.length());
			pane.getCaret().setSelectionVisible(true);
			return true;
		} catch (BadLocationException e) {
			return false;
		}
	}

	public void print(int flags) {
		try {
			pane.print();
		} catch (PrinterException e) {
		}
	}

	// a JEditorPane has no context menu of its own
	public void enableDefaultContextMenu(boolean enable) {
	}

	// the script's value in the page shown, as text
	public String executeScriptWithReturn(String script) {
		String[] result = new String[1];
		edt(() -> result[0] = scripts == null ? null : scripts.eval(script));
		return result[0];
	}

	public void importCertificate(X509Certificate cert, boolean trust) {
		if (trust) {
			trusted.add(cert);
		} else {
			trusted.remove(cert);
		}
	}

	public boolean getCertificateTrust(X509Certificate cert) {
		try {
			if (!trusted.contains(cert)) {
				systemTrust().checkServerTrusted(new X509Certificate[] { cert }, cert.getPublicKey().getAlgorithm());
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public void addBrowserListener(BrowserListener l) {
		browserListeners.add(l);
	}

	public void removeBrowserListener(BrowserListener l) {
		browserListeners.remove(l);
	}

	public void addNetworkListener(NetworkListener l) {
		networkListeners.add(l);
	}

	public void removeNetworkListener(NetworkListener l) {
		networkListeners.remove(l);
	}

	public void addMouseListener(MouseAdapter l) {
		mouseListeners.add(l);
	}

	public void removeMouseListener(MouseAdapter l) {
		mouseListeners.remove(l);
	}

	public void addKeyListener(KeyAdapter l) {
		keyListeners.add(l);
	}

	public void removeKeyListener(KeyAdapter l) {
		keyListeners.remove(l);
	}

	public void addBadCertificateListener(BadCertificateListener l) {
		certListeners.add(l);
	}

	public void removeBadCertificateListener(BadCertificateListener l) {
		certListeners.remove(l);
	}

	private void edt(Runnable r) {
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(r);
			} catch (Exception e) {
			}
		}
	}

	private void fireBrowser(Consumer<BrowserListener> c) {
		browserListeners.forEach(c);
	}

	private void fireNetwork(Consumer<NetworkListener> c) {
		networkListeners.forEach(c);
	}

	private NetworkEvent event(String url, MutableRequestHeaders h, int status, String text, String headers, int failure) {
		return new NetworkEvent(this, url, h, status, text, headers, failure);
	}

	private void navigate(String url, boolean rec) {
		BrowserEvent be = new BrowserEvent(this, url, null, null);
		fireBrowser(l -> l.onBeforeNavigate(be));
		fireBrowser(l -> l.onLoadIntercept(be));
		if (be.isLoadBlocked()) {
			fireBrowser(l -> l.onNavigationCancelled(be));
			return;
		}
		fireNetwork(l -> l.onDocumentLoad(event(url, null, 0, null, null, 0)));
		int seq = ++loads;
		loading = true;
		new Thread(() -> fetch(url, rec, seq), "browser load").start();
	}

	// reads the page away from the event thread; it is shown unless another load or a stop came after it
	private void fetch(String url, boolean rec, int seq) {
		try {
			String type, text, base = null;
			int colon = url.indexOf(':');
			ProtocolListener p = colon < 0 ? null : protocols.get(url.substring(0, colon).toLowerCase());
			if (p != null) {
				ProtocolEvent pe = new ProtocolEvent(this, url);
				p.onOpen(pe);
				if (pe.getStatus() != ProtocolEvent.REQUEST_OK) {
					throw new IOException("Request failed: " + pe.getStatus());
				}
				type = pe.getContentType();
				text = new String(pe.getData());
			} else {
				URLConnection c = open(new URL(url));
				InputStream err = c instanceof HttpURLConnection ? ((HttpURLConnection) c).getErrorStream() : null;
				try (InputStream in = stream = err != null ? err : c.getInputStream()) {
					byte[] data = in.readAllBytes();
					type = c.getContentType();
					base = c.getURL().toString();
					text = type != null && type.startsWith("image/") ? "<img src=\"" + base + "\">" : new String(data, charset(type));
				}
			}
			String t = type != null && !type.startsWith("image/") ? type : "text/html", x = text, b = base;
			edt(() -> {
				if (seq == loads) {
					show(t, x, b);
					done(url, rec);
				}
			});
		} catch (IOException x) {
			edt(() -> {
				if (seq == loads) {
					fail(url, x);
				}
			});
		}
	}

	private static Charset charset(String type) {
		Matcher m = CHARSET.matcher(type == null ? "" : type);
		try {
			return m.find() ? Charset.forName(m.group(1)) : StandardCharsets.UTF_8;
		} catch (RuntimeException e) {
			return StandardCharsets.UTF_8;
		}
	}

	// opens the URL, letting the network listeners change the request and hear the answer
	private URLConnection open(URL page) throws IOException {
		URLStreamHandlerFactory f = BrowserFactory.handlerFactory;
		URL u = f == null ? page : new URL(null, page.toExternalForm(), f.createURLStreamHandler(page.getProtocol()));
		URLConnection c = u.openConnection();
		int status = 200;
		String text = "OK";
		if (c instanceof HttpURLConnection) {
			HttpURLConnection h = (HttpURLConnection) c;
			if (h instanceof HttpsURLConnection && f == null) {
				try {
					secure((HttpsURLConnection) h);
				} catch (Exception e) {
					throw new IOException(e);
				}
			}
			MutableRequestHeaders hs = new MutableRequestHeaders();
			hs.addHeader("Host", u.getPort() < 0 ? u.getHost() : u.getHost() + ":" + u.getPort(), true);
			fireNetwork(l -> l.onHTTPInterceptHeaders(event(page.toString(), hs, 0, null, null, 0)));
			for (RequestHeader r : hs.headers) {
				h.setRequestProperty(r.name, r.value);
			}
			status = h.getResponseCode();
			text = h.getResponseMessage();
		} else {
			c.connect();
		}
		NetworkEvent r = event(page.toString(), null, status, text, String.valueOf(c.getHeaderFields()), 0);
		edt(() -> {
			fireNetwork(l -> l.onHTTPResponse(r));
			fireNetwork(l -> l.onProgressChange(r));
		});
		return c;
	}

	private void fail(String url, IOException x) {
		loading = false;
		int failure = x instanceof UnknownHostException ? 1 : x instanceof ConnectException ? 2
				: x instanceof SocketTimeoutException ? 4 : 0;
		NetworkEvent ne = event(url, null, x instanceof FileNotFoundException ? 404 : 0, x.toString(), null, failure);
		fireNetwork(l -> l.onHTTPResponse(ne));
		fireNetwork(l -> l.onNetworkError(ne));
		fireNetwork(l -> l.onDocumentComplete(ne));
	}

	private void show(String type, String text, String baseURL) {
		pane.setContentType(type == null ? "text/html" : type);
		Document doc = pane.getEditorKit().createDefaultDocument();
		doc.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
		Map<String, String> frames = new LinkedHashMap<>();
		String page = doc instanceof HTMLDocument ? PageScripts.inline(text, baseURL, frames) : text;
		try {
			if (doc instanceof HTMLDocument && baseURL != null && baseURL.length() > 0) {
				((HTMLDocument) doc).setBase(new URL(baseURL));
			}
			pane.getEditorKit().read(new StringReader(page), doc, 0);
		} catch (IOException | BadLocationException e) {
		}
		pane.setDocument(doc);
		scripts = doc instanceof HTMLDocument ? new PageScripts((HTMLDocument) doc, text, frames) : null;
	}

	private void done(String url, boolean rec) {
		current = url;
		loading = false;
		if (rec) {
			history.subList(index + 1, history.size()).clear();
			history.add(url);
			index++;
		}
		dom = new W3CDocument();
		BrowserEvent e = new BrowserEvent(this, url, (String) pane.getDocument().getProperty(Document.TitleProperty), null);
		fireBrowser(l -> l.onURLChange(e));
		fireBrowser(l -> l.onTitleChange(e));
		fireNetwork(l -> l.onDocumentComplete(event(url, null, 0, null, null, 0)));
	}

	private void hyperlink(HyperlinkEvent e) {
		if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED) {
			String link = e.getEventType() == HyperlinkEvent.EventType.EXITED ? ""
					: e.getURL() != null ? e.getURL().toString() : e.getDescription();
			fireBrowser(l -> l.onLinkChange(new BrowserEvent(this, current, null, link)));
			return;
		}
		try {
			HTMLAnchorElement a = dom.click(e.getSourceElement());
			String href = a == null ? "" : a.getAttribute("href");
			if (href.startsWith("#")) {
				pane.scrollToReference(href.substring(1));
			} else if (href.length() > 0) {
				Document d = pane.getDocument();
				try {
					loadURL(new URL(d instanceof HTMLDocument ? ((HTMLDocument) d).getBase() : null, href));
				} catch (MalformedURLException x) {
					loadURL(href); // a protocol of a listener, or no base to resolve against
				}
			}
		} catch (Exception x) {
		}
	}

	private static X509TrustManager systemTrust() throws Exception {
		TrustManagerFactory f = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		f.init((KeyStore) null);
		return (X509TrustManager) f.getTrustManagers()[0];
	}

	// asks the certificate listeners; 0 rejects, 1 accepts this time, 2 always
	private boolean accept(BiConsumer<BadCertificateListener, BadCertificateEvent> check, X509Certificate cert) {
		if (trusted.contains(cert)) {
			return true;
		}
		BadCertificateEvent e = new BadCertificateEvent(this, cert);
		edt(() -> certListeners.forEach(l -> check.accept(l, e)));
		if (e.getAction() == 2) {
			importCertificate(cert, true);
		}
		return e.getAction() > 0;
	}

	private void secure(HttpsURLConnection c) throws Exception {
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(null, new TrustManager[] { new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String auth) throws CertificateException {
				throw new CertificateException("No client certificates");
			}

			public void checkServerTrusted(X509Certificate[] chain, String auth) throws CertificateException {
				try {
					systemTrust().checkServerTrusted(chain, auth);
				} catch (Exception x) {
					boolean expired = false;
					try {
						chain[0].checkValidity();
					} catch (CertificateException v) {
						expired = true;
					}
					if (!accept(expired ? BadCertificateListener::confirmCertExpired
							: BadCertificateListener::confirmUnknownIssuer, chain[0])) {
						throw new CertificateException(x);
					}
				}
			}

			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		} }, null);
		c.setSSLSocketFactory(ctx.getSocketFactory());
		c.setHostnameVerifier((host, session) -> {
			try {
				return accept(BadCertificateListener::confirmMismatchDomain,
						(X509Certificate) session.getPeerCertificates()[0]);
			} catch (SSLPeerUnverifiedException x) {
				return false;
			}
		});
	}
}
