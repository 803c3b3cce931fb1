// Stands in for the embedded browser's W3C document of one page: its listeners hear a "click" on each link the user follows.
package com.webrenderer.swing;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.text.AttributeSet;
import javax.swing.text.html.HTML;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.html2.HTMLAnchorElement;

class W3CDocument implements EventTarget {
	private final Map<String, List<EventListener>> listeners = new HashMap<>();

	/**
	 * The useCapture flag is ignored here, so one listener is kept once per type, whereas DOM
	 * keeps capture and non-capture registrations of the same listener apart.
	 */
	public void addEventListener(String type, EventListener l, boolean useCapture) {
		List<EventListener> ls = listeners.computeIfAbsent(type, t -> new ArrayList<>());
		if (!ls.contains(l)) {
			ls.add(l);
		}
	}

	public void removeEventListener(String type, EventListener l, boolean useCapture) {
		listeners.getOrDefault(type, new ArrayList<>()).remove(l);
	}

	// false when a listener prevented the default action
	public boolean dispatchEvent(Event e) {
		for (EventListener l : new ArrayList<>(listeners.getOrDefault(e.getType(), List.of()))) {
			l.handleEvent(e);
		}
		return !(e instanceof Click && ((Click) e).prevented);
	}

	// Tells the listeners of a click on the link of this text; returns its anchor to follow, or null when prevented.
	HTMLAnchorElement click(javax.swing.text.Element source) throws Exception {
		Element el = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("A");
		Object attrs = source.getAttributes().getAttribute(HTML.Tag.A);
		if (attrs instanceof AttributeSet) {
			AttributeSet a = (AttributeSet) attrs;
			for (Enumeration<?> names = a.getAttributeNames(); names.hasMoreElements();) {
				Object name = names.nextElement();
				el.setAttribute(name.toString(), String.valueOf(a.getAttribute(name)));
			}
		}
		HTMLAnchorElement anchor = (HTMLAnchorElement) Proxy.newProxyInstance(HTMLAnchorElement.class.getClassLoader(),
				new Class<?>[] { HTMLAnchorElement.class, EventTarget.class }, (p, m, args) -> {
					if (m.getName().equals("setHref")) {
						el.setAttribute("href", (String) args[0]);
						return null;
					}
					try {
						return m.invoke(el, args);
					} catch (InvocationTargetException x) {
						throw x.getCause();
					}
				});
		return dispatchEvent(new Click((EventTarget) anchor)) ? anchor : null;
	}

	private class Click implements Event {
		final EventTarget target;
		final long time = System.currentTimeMillis();
		boolean prevented;

		Click(EventTarget target) {
			this.target = target;
		}

		public String getType() {
			return "click";
		}

		public EventTarget getTarget() {
			return target;
		}

		public EventTarget getCurrentTarget() {
			return W3CDocument.this;
		}

		public short getEventPhase() {
			return BUBBLING_PHASE;
		}

		public boolean getBubbles() {
			return true;
		}

		public boolean getCancelable() {
			return true;
		}

		public long getTimeStamp() {
			return time;
		}

		/**
		 * Does nothing in this stub, unlike DOM, where it stops the event from reaching further
		 * targets.
		 */
		public void stopPropagation() {
		}

		public void preventDefault() {
			prevented = true;
		}

		/**
		 * Ignores its arguments, unlike DOM, where it sets the event's type and its bubbling and
		 * cancel flags.
		 */
		public void initEvent(String type, boolean canBubble, boolean cancelable) {
		}
	}
}
