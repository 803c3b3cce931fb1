package candle.kjr.panel;

import candle.kjr.JR_Globals;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Reads a panel definition into a CPanelDialog. A definition is a small XML file, named as the
 * bundles ask for it (e.g. panels/AuthenticationPanel.ser beside the bundle's class):
 *   <panel name="Auth" handler="a.b.AuthHandler" prefix="AUT" maxresnum="4" icon="ID" longname="...">
 *     <JPanel name="MAIN" layout="grid 0 2">
 *       <JLabel res="KFWa001"/>  <JTextField name="NAME" field="NAME" columns="20" tip="..."/>
 *     </JPanel>
 *   </panel>
 * The root's one element is the main window. An element's tag is its window type (the producer key),
 * its attributes go to the node as written: name, field (the data pool key it is bound to), text
 * or res (a bundle key giving the text), layout (flow, border, grid R C, gridbag, card) and at (its
 * place in the parent's layout), and per kind columns, rows, length, items (a|b|c), group, max,
 * orientation. Child elements are the node's children.
 */
public class CPanelParser
{
	public static final String IBMCopyright = JR_Globals.IBMCopyright;

	static Unit unit = new Unit("CPanelParser", "candle.kjr.panel", "1.0");

	/** Parses the definition in in; res texts are looked up in bundle. */
	public static CPanelDialog parse(InputStream in, Bundle bundle) throws Exception
	{
		Function f = unit.entry(entryOf.Public, "parse(InputStream,Bundle)");
		// Reads the whole stream as XML; malformed input throws out of parse, and no dialog is
		// returned.
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		CPanelDialog dialog = new CPanelDialog();
		dialog.setName(root.getAttribute("name"));
		if (root.hasAttribute("handler"))
			dialog.setHandlerClassName(root.getAttribute("handler"));
		// prefix and maxresnum are always set: DOM getAttribute gives an empty string for an
		// absent attribute, never null.
		dialog.setPrefixName(root.getAttribute("prefix"));
		dialog.setMaxResnum(root.getAttribute("maxresnum"));
		if (root.hasAttribute("icon"))
			dialog.setIconID(root.getAttribute("icon"));
		if (root.hasAttribute("longname"))
			dialog.setLongName(root.getAttribute("longname"));
		// Only element children count; whitespace text and comments between them are skipped. Each
		// element found is passed to setMainWindow in turn, and a root without one never calls it.
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				dialog.setMainWindow(node((Element)n, bundle));
		return (CPanelDialog)f.exitFunction(dialog);
	}

	private static CPanelTreeNode node(Element e, Bundle bundle)
	{
		// The name is the name attribute, else field, else null; e.g. <JTextField field="NAME"/>
		// gets the name NAME.
		CPanelTreeNode node = new CPanelTreeNode(e.getTagName(),
			e.hasAttribute("name") ? e.getAttribute("name") : e.hasAttribute("field") ? e.getAttribute("field") : null);
		NamedNodeMap attributes = e.getAttributes();
		// Every attribute is copied as text; numbers are parsed only when a producer asks through
		// getInt.
		for (int i = 0; i < attributes.getLength(); i++)
			node.setAttribute(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
		// Set after the copy, so a res text overrides a text attribute on the same element.
		// Without a bundle, a written text stays.
		if (e.hasAttribute("res") && bundle != null)
			node.setAttribute("text", bundle.getString(e.getAttribute("res")));
		// Children are built depth first and kept in document order.
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				node.getChildren().addElement(node((Element)n, bundle));
		return node;
	}
}
