package candle.fw.pres.adapters.topo;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedModel;
import candle.fw.pres.Adapter;

import com.ibm.ps.reuse.gen.IRuSortable;

import java.util.ArrayList;

/**
 * A topology product offering more than one provider (source of a topology) for a new view.
 */
public interface ITopologyMultipleProviders {
	String IBMCopyright = FW_Globals.IBMCopyright;

	/** The providers of the product for a view of the model; empty when it declines the model. */
	ProviderList providersForViewCreation(Adapter adapter, PBasedModel model);

	/** A source of topology: its product, its id within the product, its name and description. */
	class Provider implements IRuSortable {
		private final TopologyBasedProduct product_;
		private final String id_, name_, desc_;

		/** The product as its only provider, under the product's tag. */
		public Provider(TopologyBasedProduct product) {
			// The product's tag serves as the provider id, so a product with a single provider
			// needs no separate id.
			this(product, product.getTag(), product.getName(), product.getDescription());
		}

		public Provider(TopologyBasedProduct product, String id, String name, String description) {
			product_ = product;
			id_ = id;
			name_ = name;
			desc_ = description;
		}

		public final TopologyBasedProduct getProduct() {
			return product_;
		}

		public final String getId() {
			return id_;
		}

		/**
		 * The name is the sort key, so sorted provider lists are ordered by display name.
		 */
		public final String getSortString() {
			return name_;
		}

		public final String getDescription() {
			return desc_;
		}
	}

	class ProviderList extends ArrayList {
		/**
		 * Every element is cast to Provider, so anything else added to the list throws
		 * ClassCastException here.
		 */
		public final Provider getProvider(int i) {
			return (Provider) get(i);
		}
	}
}
