// Stand-in for SQL Server (which cannot run here): a JDBC driver for jdbc:sqlserver: URLs that
// hands on to an H2 database in MSSQLServer mode.
package stubs.sqlserver;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * jdbc:sqlserver://host:port;database=NAME;... opens the H2 file database NAME in the folder of
 * the system property sqlserver.dir (default: the working directory), with AUTO_SERVER so that
 * other processes can open it at the same time. Host, port and the other settings are ignored;
 * user and password are H2's.
 */
public class SqlServerDriver implements Driver {

	static {
		try {
			DriverManager.registerDriver(new SqlServerDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/** The H2 URL a jdbc:sqlserver: URL stands for. */
	public static String h2Url(String url) throws SQLException {
		for (String part : url.split(";")) {
			String[] pair = part.split("=", 2);
			if (pair.length == 2 && (pair[0].equalsIgnoreCase("database") || pair[0].equalsIgnoreCase("databaseName")))
				return "jdbc:h2:" + System.getProperty("sqlserver.dir", ".") + "/" + pair[1]
						+ ";MODE=MSSQLServer;AUTO_SERVER=TRUE";
		}
		throw new SQLException("No database= in " + url);
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url))
			return null;
		return new org.h2.Driver().connect(h2Url(url), info);
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith("jdbc:sqlserver:");
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
