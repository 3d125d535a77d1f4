// Stand-in for the maker's nama.common library (not served): its module descriptor.
open module nama.common {
	exports com.alrito.common;
	exports com.alrito.common.attcron;
	exports com.alrito.common.constants;
	exports com.alrito.common.criteria;
	exports com.alrito.common.exceptions;
	exports com.alrito.common.flatobjects;
	exports com.alrito.common.layout.metadata;
	exports com.alrito.common.urlutils;
	exports com.alrito.common.utilities;
	exports com.alrito.common.utils;
	exports com.alrito.common.utils.translation;
	exports com.alrito.specialserialization;
	exports com.alrito.httpcommon;

	requires transitive com.fasterxml.jackson.databind;
	requires transitive org.apache.httpcomponents.client5.httpclient5;
	requires transitive org.apache.httpcomponents.core5.httpcore5;
	requires io.github.classgraph;
	requires transitive jakarta.xml.bind;
	requires transitive jakarta.xml.ws;
}
