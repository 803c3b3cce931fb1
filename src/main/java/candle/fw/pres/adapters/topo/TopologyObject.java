/*
 * Wraps a displayable element from the topology viewer as a property set. The constructor copies
 * chosen fields of the element's resource, or of its connection link when there is no resource,
 * into properties under new keys, and marks some of them private with attribute 17.
 * getSubstitutableItems offers only the unmarked properties to Launch Application. getType reports
 * either the fixed topology object type or the copied type field, depending on a flag that can be
 * set after construction.
 */
package candle.fw.pres.adapters.topo;

import candle.fw.FW_Globals;
import candle.fw.model.PropertyElement;
import candle.fw.pres.adapters.TopologyAdapter;
import candle.fw.pres.dialogs.LaunchApplicationSubstitutableItem;
import candle.kjr.resource.BundleManager;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.ibm.ps.reuse.ras.RuRasUtil;
import com.ibm.ps.tv.api.ATvMetaDataBasedInstance;
import com.ibm.ps.tv.api.ITvDisplayableElementInfo;
import com.ibm.ps.tv.api.TvConnectionLink;
import com.ibm.ps.tv.api.TvRes;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class TopologyObject extends ATopologyObject
{
	private static final String COPYRIGHT = FW_Globals.IBMCopyright;

	public TopologyObject(ITvDisplayableElementInfo dei)
	{
		dei_ = dei;

		TvRes tvRes = dei.getRes();

		List df = new ArrayList();
		// A null resource is taken to mean the element is a connection link, and the cast below
		// relies on that.
		if (tvRes == null)
		{
			// connection link
			TvConnectionLink cl =
				(TvConnectionLink)dei.getElement();

			// Mark these properties as being non-exposable
			copyField(cl, "tag", "-1020", df);
			// ref.rt is copied twice: a private copy under -1021A and an unmarked copy under
			// -5603, which getType returns.
			copyField(cl, "ref.rt", "-1021A", df);
			copyField(cl, "ref.rt", "-5603");
		}
		else
		{
			// resource
			copyField(tvRes, "tag", "-1020", df);
			copyField(tvRes, "ref.rt", "-1021A", df);
			copyField(tvRes, "ref.rt", "-5603");
			// Fields copied without a list argument keep their source key or given key and stay
			// public.
			copyField(tvRes, "-1032");
			copyField(tvRes, "-1071");
			copyField(tvRes, "-1070");
			copyField(tvRes, "loc", "-1038");
			copyField(tvRes, "NODE", df);
			copyField(tvRes, "-1077");
			copyField(tvRes, "-1073");
		}

		// name field, the unedited name
		String key_name = "-1022";
		// Unlike the copied fields, the unedited name is stored whether or not the element has a
		// matching field.
		putProperty(key_name, dei.getUnEditedName());
		df.add(key_name); // keep this name property private

		// Marking happens only after all copies. Example: a resource carrying tag, ref.rt and NODE
		// yields -1020, -1021A, NODE and -1022 as private, while -5603 and the other copied keys
		// stay public.
		Iterator itr = df.iterator();
		while (itr.hasNext()) addPrivateProperty((String)itr.next());
	} // ctor

	public void addPrivateProperty(String key)
	{
		// Null or blank keys are ignored.
		if (key != null && !key.trim().equals(""))
			// attribute 17 marks the property as private
			setPropertyAttribute(key, 17);
	} // addPrivateProperty

	public boolean isPropertyPrivate(String key)
	{
		if (key != null && !key.trim().equals("") &&
			propertyHasAttribute(key, 17))
		{
			return true;
		}

		return false;
	} // isPropertyPrivate

	private void copyField(ATvMetaDataBasedInstance itm, String field)
	{
		copyField(itm, field, field, null);
	} // copyField

	private void copyField(ATvMetaDataBasedInstance itm, String field,
		List df)
	{
		copyField(itm, field, field, df);
	}

	private void copyField(ATvMetaDataBasedInstance itm, String src, String dest)
	{
		copyField(itm, src, dest, null);
	} // copyField

	private void copyField(ATvMetaDataBasedInstance itm, String src, String dest,
		List df)
	{
		// Copies only when the source has the key, and the destination key joins df only after a
		// successful copy, so absent fields are never marked private.
		if (itm.containsKey(src))
		{
			putProperty(dest, itm.getObject(src));
			if (df != null)
				df.add(dest);
		}
	} // copyField

	public final String getType()
	{
		// When acting as a topology object, always return the topology object type
		return actAsTopologyObject() ? "kfw.TopoObject" :
			(String)getProperty("-5603");
	} // getType

	public final void setActAsTopologyObject(boolean fTO)
	{
		actAsTopologyObject_ = fTO;
	} // setActAsTopologyObject

	public final boolean actAsTopologyObject()
	{
		return actAsTopologyObject_;
	} // actAsTopologyObject

	public final ITvDisplayableElementInfo wrappedObject()
	{
		return dei_;
	} // wrappedObject

	// Returns the non-private properties as substitutable items for Launch Application
	public Vector getSubstitutableItems()
	{
		Function f = unit.entry(entryOf.Public, "getSubstitutableItems()");
		Vector v = new Vector();
		String menuPrefix = "Topo";

		// Walks every property, including any added after construction; each label comes from the
		// resource bundle, keyed by the property name.
		Enumeration e = propertyElements();
		while (e.hasMoreElements())
		{
			PropertyElement pe = (PropertyElement)e.nextElement();
			String name = pe.getName();
			// Do not allow system level (private flagged) items to be shown
			if (!propertyHasAttribute(name, 17))
				v.add(new LaunchApplicationSubstitutableItem(name,
					BundleManager.getString(name), TopologyAdapter.getTopologyIconKey()));
		} // while

		return (Vector)f.exitFunction(v);

	} // getSubstitutableItems

	private final ITvDisplayableElementInfo dei_;
	private boolean actAsTopologyObject_ = false;

	private static final Unit unit = new Unit(
		RuRasUtil.classOf(TopologyObject.class),
		RuRasUtil.packageOf(TopologyObject.class), "1.17");
} // TopologyObject
