package macromedia.jdbc.base;

import java.sql.SQLException;
import java.util.Properties;

/**
 * The driver side of a connection: it owns the socket, the login and the transaction state.
 * BaseConnection creates one through createImplConnection and opens it with the parsed
 * connect properties (keys in lower case: servername, portnumber, databasename, user,
 * password, and every other Name=value of the URL).
 */
public abstract class BaseImplConnection
{
	public BaseConnection baseConnection;
	public BaseExceptions exceptions;
	public BaseWarnings warnings = new BaseWarnings();
	// Identifier quoting character handed to BaseSQL.
	public char quotingChar = '"';

	// Connects and logs in.
	public abstract void open(Properties properties) throws SQLException;

	// The statement it returns has implConnection set to this connection.
	public abstract BaseImplStatement createImplStatement(int resultSetType, int resultSetConcurrency)
		throws SQLException;

	// A new, not yet set up, metadata object; BaseConnection calls setup on it.
	public abstract BaseImplDatabaseMetaData createImplDatabaseMetaData() throws SQLException;

	public abstract void commitTransaction() throws SQLException;

	public abstract void rollbackTransaction() throws SQLException;

	public abstract void setAutoCommit(boolean autoCommit) throws SQLException;

	public void setTransactionIsolation(int level) throws SQLException
	{
		throw exceptions.getException(BaseExceptions.NOT_SUPPORTED);
	}

	public int getTransactionIsolation() throws SQLException
	{
		return java.sql.Connection.TRANSACTION_READ_COMMITTED;
	}

	public BaseEscapeTranslator getEscapeTranslator()
	{
		return new BaseEscapeTranslator();
	}

	public abstract void close() throws SQLException;
}
