// Stand-in for the maker's nama.supplychain.contracts library (not served): its module descriptor.
/**
 * Open so that JAXB and CXF can reach the DTOs by reflection.
 */
open module nama.supplychain.contracts {
	requires transitive nama.commonbasic.contracts;

	exports com.alrito.modules.supplychain.contracts;
}
