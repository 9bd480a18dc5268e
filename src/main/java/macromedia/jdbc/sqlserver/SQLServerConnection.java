package macromedia.jdbc.sqlserver;

import java.sql.SQLException;

import macromedia.jdbc.base.BaseConnection;
import macromedia.jdbc.base.BaseImplConnection;

/**
 * java.sql.Connection for SQL Server.
 */
public class SQLServerConnection extends BaseConnection
{
	public SQLServerConnection()
	{
	}

	protected BaseImplConnection createImplConnection() throws SQLException
	{
		SQLServerImplConnection implConnection = new SQLServerImplConnection();
		implConnection.connection = this;
		return implConnection;
	}

	// No result set object is kept for reuse: a closed one may still be held by its JDBC
	// wrapper, so the statement always makes a new one.
	SQLServerImplResultSet getImplResultSet()
	{
		return null;
	}

	SQLServerImplResultSet getImplResultSetServerSideCursor()
	{
		return null;
	}
}
