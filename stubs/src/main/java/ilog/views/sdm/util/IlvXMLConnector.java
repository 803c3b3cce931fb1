// Stand-in for the diagram and graph-layout library: writes an SDM model to XML and reads it back (nodes and links with their IDs, tags, ends and properties; a property not a string keeps its class, one built from its text); the nodes read are added before the links.
package ilog.views.sdm.util;

import ilog.views.sdm.IlvSDMModel;
import ilog.views.sdm.model.IlvDefaultSDMLink;
import ilog.views.sdm.model.IlvDefaultSDMNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class IlvXMLConnector {
	private IlvSDMModel model_;

	/** The model being read or written. */
	public IlvSDMModel getModel() {
		return model_;
	}

	public void writeXML(IlvSDMModel model, OutputStream out) throws IOException {
		model_ = model;
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			doc.appendChild(doc.createElement("SDM"));
			buildDOM(doc, model, model.getObjects());
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
		} catch (Exception e) {
			throw new IOException("can't write the model as XML", e);
		}
	}

	/** Appends an element for each object to the document's root. */
	protected void buildDOM(Document doc, IlvSDMModel model, Enumeration objects) {
		for (Object o : Collections.list(objects)) {
			IlvDefaultSDMNode n = (IlvDefaultSDMNode) o;
			Element e = doc.createElement(model.isLink(o) ? "link" : "node");
			e.setAttribute("id", model.getID(o));
			e.setAttribute("tag", n.getTag());
			if (model.isLink(o)) {
				e.setAttribute("from", model.getID(model.getFrom(o)));
				e.setAttribute("to", model.getID(model.getTo(o)));
			}
			for (String p : n.getPropertyNames())
				if (n.getProperty(p) != null) {
					Element pe = doc.createElement("property");
					pe.setAttribute("name", p);
					if (!(n.getProperty(p) instanceof String))
						pe.setAttribute("type", n.getProperty(p).getClass().getName());
					pe.setTextContent(n.getProperty(p).toString());
					e.appendChild(pe);
				}
			doc.getDocumentElement().appendChild(e);
		}
	}

	public void readXML(IlvSDMModel model, InputStream in) throws IOException {
		model_ = model;
		try {
			NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement().getChildNodes();
			Map<String, IlvDefaultSDMNode> byId = new HashMap<>();
			Map<IlvDefaultSDMLink, Element> links = new java.util.LinkedHashMap<>();
			for (int i = 0; i < list.getLength(); i++)
				if (list.item(i) instanceof Element) {
					Element e = (Element) list.item(i);
					boolean link = e.getTagName().equals("link");
					IlvDefaultSDMNode n = (IlvDefaultSDMNode) (link ? model.createLink(e.getAttribute("tag")) : model.createNode(e.getAttribute("tag")));
					n.setID(e.getAttribute("id"));
					NodeList props = e.getElementsByTagName("property");
					for (int j = 0; j < props.getLength(); j++) {
						Element pe = (Element) props.item(j);
						String type = pe.getAttribute("type"), text = pe.getTextContent();
						n.setProperty(pe.getAttribute("name"), type.isEmpty() ? text : Class.forName(type).getConstructor(String.class).newInstance(text));
					}
					byId.put(n.getID(), n);
					if (link)
						links.put((IlvDefaultSDMLink) n, e);
					else
						addObject(n, null);
				}
			for (Map.Entry<IlvDefaultSDMLink, Element> l : links.entrySet()) {
				l.getKey().setFrom(byId.get(l.getValue().getAttribute("from")));
				l.getKey().setTo(byId.get(l.getValue().getAttribute("to")));
				addObject(l.getKey(), null);
			}
		} catch (Exception e) {
			throw new IOException("can't read the model from XML", e);
		}
	}

	/** Adds objects dropped on a view of the model as it adds the objects it reads. */
	public void dropObjects(IlvSDMModel model, java.util.List objects) {
		model_ = model;
		for (Object o : objects)
			addObject(o, null);
	}

	/** Adds a read object to the model, in the parent with that ID if any. */
	protected void addObject(Object object, Object parentIdKey) {
		Object parent = null;
		for (Object o : Collections.list(model_.getObjects()))
			if (parentIdKey != null && parentIdKey.equals(model_.getID(o)))
				parent = o;
		model_.addObject(object, parent, null);
	}
}
