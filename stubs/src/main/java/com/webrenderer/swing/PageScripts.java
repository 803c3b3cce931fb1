// Stands in for the embedded browser's script engine: runs the inline scripts of a page and of its frames with Rhino,
// each frame in a window of its own (window.frames[name], its parent the page), and lets them reach the page's
// elements as the JEditorPane shows them: document.getElementById(id) with value, checked and innerHTML.
package com.webrenderer.swing;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ButtonModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

public class PageScripts {
	private static final Pattern SCRIPT = Pattern.compile("(?is)<script([^>]*)>(.*?)</script>");
	private static final Pattern IFRAME = Pattern.compile("(?is)<iframe([^>]*)>.*?</iframe>");
	private static final Pattern BODY = Pattern.compile("(?is)<body[^>]*>(.*)</body>");

	private final ScriptableObject top;

	/**
	 * The page's text with each iframe replaced by the body of the page it loads (a JEditorPane shows no frames);
	 * the framed pages' texts go to frames by the frames' names.
	 */
	static String inline(String html, String base, Map<String, String> frames) {
		Matcher m = IFRAME.matcher(html);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			String body = "";
			try (InputStream in = new URL(new URL(base), attribute(m.group(1), "src")).openStream()) {
				String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				frames.put(attribute(m.group(1), "name"), page);
				Matcher b = BODY.matcher(page);
				body = b.find() ? b.group(1) : page;
			} catch (IOException e) {
				// no base, or no such page: the frame stays empty
			}
			m.appendReplacement(out, Matcher.quoteReplacement(body));
		}
		return m.appendTail(out).toString();
	}

	/** Runs the page's scripts and its frames', then the frames' onload handlers and the page's. */
	PageScripts(HTMLDocument doc, String html, Map<String, String> frames) {
		Context cx = enter();
		try {
			Dom dom = new Dom(doc);
			top = window(cx, null, dom);
			NativeObject named = new NativeObject();
			top.put("frames", top, named);
			run(cx, top, html);
			List<Scriptable> loaded = new ArrayList<>();
			for (Map.Entry<String, String> f : frames.entrySet()) {
				ScriptableObject w = window(cx, top, dom);
				named.put(f.getKey(), named, w);
				run(cx, w, f.getValue());
				loaded.add(w);
			}
			loaded.add(top);
			for (Scriptable w : loaded) {
				Object onload = w.get("onload", w);
				if (onload instanceof Function) {
					try {
						((Function) onload).call(cx, w, w, new Object[0]);
					} catch (RhinoException e) {
						System.err.println("Script error: " + e.getMessage());
					}
				}
			}
		} finally {
			Context.exit();
		}
	}

	/** The script's value in the page's window as text; null when it has none or fails. */
	String eval(String script) {
		Context cx = enter();
		try {
			Object r = cx.evaluateString(top, script, "script", 1, null);
			return r == null || r instanceof Undefined ? null : Context.toString(r);
		} catch (RhinoException e) {
			System.err.println("Script error: " + e.getMessage());
			return null;
		} finally {
			Context.exit();
		}
	}

	private static Context enter() {
		Context cx = Context.enter();
		cx.setLanguageVersion(Context.VERSION_ES6);
		cx.getWrapFactory().setJavaPrimitiveWrap(false);
		return cx;
	}

	private static ScriptableObject window(Context cx, ScriptableObject parent, Dom dom) {
		ScriptableObject w = cx.initStandardObjects();
		w.put("window", w, w);
		w.put("self", w, w);
		w.put("parent", w, parent == null ? w : parent);
		w.put("top", w, parent == null ? w : parent);
		w.put("document", w, Context.javaToJS(dom, w));
		return w;
	}

	private static void run(Context cx, Scriptable w, String html) {
		for (Matcher m = SCRIPT.matcher(html); m.find();) {
			// Scripts with a src are skipped here, so only inline code runs; a browser would fetch
			// and run them too.
			if (attribute(m.group(1), "src") == null) {
				try {
					cx.evaluateString(w, m.group(2), "page", 1, null);
				} catch (RhinoException e) {
					System.err.println("Script error: " + e.getMessage());
				}
			}
		}
	}

	private static String attribute(String attributes, String name) {
		Matcher m = Pattern.compile("(?i)\\b" + name + "\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))").matcher(attributes);
		return !m.find() ? null : m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
	}

	/** The page's document as its scripts see it. */
	public static class Dom {
		private final HTMLDocument doc;

		Dom(HTMLDocument doc) {
			this.doc = doc;
		}

		public Node getElementById(String id) {
			Element e = doc.getElement(id);
			return e == null ? null : new Node(doc, e);
		}
	}

	/** An element of the page: its form control's value and check, and the HTML inside it. */
	public static class Node {
		private final HTMLDocument doc;
		private final Element element;

		Node(HTMLDocument doc, Element element) {
			this.doc = doc;
			this.element = element;
		}

		private Object model() {
			return element.getAttributes().getAttribute(StyleConstants.ModelAttribute);
		}

		// a text field's or area's text; a check box's or radio button's value
		public String getValue() throws BadLocationException {
			Object model = model();
			if (model instanceof Document) {
				return ((Document) model).getText(0, ((Document) model).getLength());
			}
			Object value = element.getAttributes().getAttribute(HTML.Attribute.VALUE);
			return value != null ? value.toString() : model instanceof ButtonModel ? "on" : null;
		}

		public void setValue(String value) throws BadLocationException {
			if (model() instanceof Document) {
				Document d = (Document) model();
				d.remove(0, d.getLength());
				d.insertString(0, value, null);
			}
		}

		public boolean isChecked() {
			return model() instanceof ButtonModel && ((ButtonModel) model()).isSelected();
		}

		public void setChecked(boolean checked) {
			if (model() instanceof ButtonModel) {
				((ButtonModel) model()).setSelected(checked);
			}
		}

		// the text shown inside the element
		public String getInnerHTML() throws BadLocationException {
			// This gives the element's plain text, not its markup as a browser's innerHTML does.
			return doc.getText(element.getStartOffset(), element.getEndOffset() - element.getStartOffset());
		}

		public void setInnerHTML(String html) throws BadLocationException, IOException {
			doc.setInnerHTML(element, html);
		}
	}
}
