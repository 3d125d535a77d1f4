// Stand-in for SQL Server's own tools: runs SQL against a database, so a run can create and fill
// the table the attendance config reads.
package stubs.sqlserver;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Arguments: JDBC URL, user, password, then a SQL file (default: standard input). Statements end
 * with ';' at the end of a line; lines starting with "--" are left out. Any JDBC URL on the class path works (jdbc:sqlserver: through
 * SqlServerDriver, jdbc:ucanaccess: to create and fill an Access file).
 */
public class RunSql {

	public static void main(String[] args) throws IOException, SQLException {
		try (InputStream in = args.length > 3 ? new FileInputStream(args[3]) : System.in) {
			run(args[0], args[1], args[2], new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	public static void run(String url, String user, String password, String sql) throws SQLException {
		try (Connection conn = DriverManager.getConnection(url, user, password); Statement st = conn.createStatement()) {
			for (String statement : sql.replaceAll("(?m)^--.*\\n?", "").split(";\\s*(\\n|$)")) {
				if (!statement.isBlank())
					System.out.println(statement.trim() + " -> " + st.executeUpdate(statement));
			}
		}
	}
}
