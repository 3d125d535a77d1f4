// Stand-in for the maker's printing.common library (not served): its module descriptor.
module printing.common {
	requires transitive nama.common;
	requires transitive java.desktop;
	requires java.net.http;

	exports com.alrito.printingcommon.utils;
}
