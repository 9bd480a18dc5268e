package macromedia.jdbcx.base;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.ConnectionEventListener;
import javax.sql.StatementEventListener;
import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;

import macromedia.jdbc.base.BaseConnection;

/**
 * The XAConnection of a BaseXADataSource: one open BaseConnection and its XAResource. There is
 * no pooling, so getConnection returns the physical connection and no events are sent.
 */
public class BaseXAConnection implements XAConnection
{
	protected BaseConnection connection;
	protected XAResource xaResource;

	public BaseXAConnection(BaseConnection connection, XAResource xaResource)
	{
		this.connection = connection;
		this.xaResource = xaResource;
	}

	public XAResource getXAResource() throws SQLException
	{
		return xaResource;
	}

	public Connection getConnection() throws SQLException
	{
		return connection;
	}

	public void close() throws SQLException
	{
		connection.close();
	}

	public void addConnectionEventListener(ConnectionEventListener listener)
	{
	}

	public void removeConnectionEventListener(ConnectionEventListener listener)
	{
	}

	public void addStatementEventListener(StatementEventListener listener)
	{
	}

	public void removeStatementEventListener(StatementEventListener listener)
	{
	}
}
