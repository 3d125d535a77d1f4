/**
 * Open module, so its packages are open to reflection at runtime; it exports only the guiserver
 * package and needs CXF, JAXB and JAX-WS.
 */
open module nama.common.services {

	requires nama.commonbasic.contracts;
	requires org.apache.cxf.core;
	requires org.apache.cxf.frontend.simple;
	
	requires io.github.classgraph;
	
	requires org.apache.cxf.frontend.jaxws;
	requires org.apache.cxf.transport.http;
	requires jakarta.xml.bind;
	requires jakarta.xml.ws;
	requires jakarta.jws;
	
	requires nama.common;
	
	exports com.alrito.erp.guiserver;

}
