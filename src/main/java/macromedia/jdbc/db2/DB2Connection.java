package macromedia.jdbc.db2;

import java.sql.SQLException;

import macromedia.jdbc.base.BaseConnection;
import macromedia.jdbc.base.BaseImplConnection;

/**
 * The JDBC connection of the DB2 driver.
 */
public class DB2Connection extends BaseConnection
{
	protected BaseImplConnection createImplConnection() throws SQLException
	{
		return new DB2ImplConnection();
	}
}
