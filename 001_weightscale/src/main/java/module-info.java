/**
 * Opens every package of the weight-scale module to runtime reflection and exports only the utils
 * package, depending on JavaFX, serial-port, SQLite, HTTP and shared platform modules.
 */
open module nama.weight.scales {
    requires nama.supplychain.contracts;
    requires nama.common;
    requires javafx.graphics;
    requires Medusa;
    requires nama.common.services;
    requires javafx.controls;
    requires nama.commonbasic.contracts;
    requires nama.upgrader;
    requires printing.common;
    requires java.desktop;
    requires javafx.media;
    requires jssc;
    requires org.objectweb.asm;
    requires java.net.http;
    requires org.slf4j;
	requires java.sql;
	requires org.xerial.sqlitejdbc;
    exports com.alrito.erp.weightscale.utils;
}
