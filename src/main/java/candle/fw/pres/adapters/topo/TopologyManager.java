package candle.fw.pres.adapters.topo;

import candle.fw.FW_Globals;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;
import candle.kjr.util.SingletonManager;

import com.ibm.ps.reuse.coll.RuTaggedList;
import com.ibm.ps.reuse.ras.RuRasUtil;

import java.util.Iterator;

//
// Registry of topology based products
//
public class TopologyManager
{
	private static final String COPYRIGHT = FW_Globals.IBMCopyright;

	private TopologyManager() { }

	/**
	 * Returns the singleton instance of this class. If the singleton does not 
	 * yet exist, it will be created
	 */
	public static final TopologyManager getSingleton()
	{
		// Lazy creation is unsynchronized, so the first call must come from a single thread.
		if (singleton_ == null)
		{
			singleton_ = new TopologyManager();
			// Registering with SingletonManager lets the singleton be managed along with the
			// others.
			SingletonManager.add(singleton_);
		}
		return singleton_;
	} // getSingleton

	/**
	 * Registers a topology-enabled product, unless one with the same tag
	 * is already registered
	 */
	public final boolean register(TopologyBasedProduct product)
	{
		Function f = unit.entry(entryOf.Public, "register");
		// Tags are unique: a second product with a known tag is ignored and false is returned.
		boolean added = list_.findProduct(product.getTag()) == null;

		if (added)
			list_.add(product);
		return f.exitFunction(added);
	} // register

	/**
	 * Finds the registered product with the specified tag
	 *
	 * @param tag the product tag to search for
	 *
	 * @return the TopologyBasedProduct with the specified tag, or null if
	 * not found
	 */
	public final TopologyBasedProduct findProduct(String tag)
	{
		return (TopologyBasedProduct)unit.entry(entryOf.Public, "findProduct")
			.exitFunction(list_.findProduct(tag));
	} // findProduct

	/**
	 * Products are iterated in registration order.
	 */
	public final Iterator getProducts()
	{
		return list_.iterator();
	} // getProducts

	public final int getRegisteredCount()
	{
		return list_.size();
	} // getRegisteredCount

	// Keeps registration order and allows lookup by tag
	private class ProductList extends RuTaggedList
	{
		private TopologyBasedProduct findProduct(String tag)
		{
			return (TopologyBasedProduct)find(tag);
		} // findProduct
	} // ProductList

	private final ProductList list_ = new ProductList();

	private static final Unit unit = new Unit(
		RuRasUtil.classOf(TopologyManager.class),
		RuRasUtil.packageOf(TopologyManager.class), "1.3");

	private static TopologyManager singleton_;
} // TopologyManager
