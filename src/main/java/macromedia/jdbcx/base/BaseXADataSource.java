package macromedia.jdbcx.base;

import java.sql.SQLException;

import javax.sql.XAConnection;
import javax.sql.XADataSource;

import macromedia.jdbc.base.BaseConnection;

/**
 * An XADataSource: each XAConnection is an open BaseConnection with the driver's
 * BaseImplXAResource behind its XAResource.
 */
public abstract class BaseXADataSource extends BaseDataSource implements XADataSource
{
	protected abstract BaseImplXAResource createImplXAResource(BaseConnection connection) throws SQLException;

	public XAConnection getXAConnection() throws SQLException
	{
		return getXAConnection(user, password);
	}

	public XAConnection getXAConnection(String user, String password) throws SQLException
	{
		BaseConnection connection = connect(user, password);
		try
		{
			return new BaseXAConnection(connection, new BaseXAResource(createImplXAResource(connection)));
		}
		catch (SQLException e)
		{
			// The server cannot do XA: do not leave the connection open.
			connection.close();
			throw e;
		}
	}
}
