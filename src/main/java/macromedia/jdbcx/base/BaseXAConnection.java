/*
 * Lends one physical connection out through proxy handles. getConnection creates a handle, and
 * invoke forwards that handle's calls to the physical connection for as long as it is the current
 * handle. Closing the current handle only clears it and sends connectionClosed to the registered
 * listeners; close on this object closes the physical connection. Only one handle is live at a
 * time.
 */
package macromedia.jdbcx.base;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.StatementEventListener;
import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;

import macromedia.jdbc.base.BaseConnection;
import macromedia.jdbc.base.BaseExceptions;

/**
 * The XAConnection of a BaseXADataSource: one open BaseConnection and its XAResource. getConnection
 * gives a handle (a proxy) whose close leaves the connection open and tells the listeners.
 */
public class BaseXAConnection implements XAConnection, InvocationHandler
{
	protected BaseConnection connection;
	protected XAResource xaResource;
	/**
	 * A Vector, so adding and removing listeners is synchronized.
	 */
	Vector listeners = new Vector();
	// the handle getConnection gave last, while it is open
	Object handle;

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
		// a new handle closes the earlier one
		handle = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Connection.class}, this);
		return (Connection) handle;
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
	{
		String name = method.getName();
		// A proxy counts as open only while it is the one stored in handle, so an older proxy
		// behaves as closed.
		boolean open = proxy == handle;
		if (name.equals("equals"))
		{
			// Compares proxy identity, so equals never reaches the physical connection.
			return Boolean.valueOf(proxy == args[0]);
		}
		if (name.equals("isClosed"))
		{
			return Boolean.valueOf(!open || connection.isClosed());
		}
		if (name.equals("close"))
		{
			if (open)
			{
				handle = null;
				// Listeners are called from a snapshot array, so one may remove itself during
				// connectionClosed. A second close on the same handle finds it no longer open and
				// sends nothing.
				Object[] all = listeners.toArray();
				for (int i = 0; i < all.length; i++)
				{
					((ConnectionEventListener) all[i]).connectionClosed(new ConnectionEvent(this));
				}
			}
			return null;
		}
		// Object's own methods, such as hashCode, still forward on a stale handle, but any
		// Connection method there throws OBJECT_CLOSED.
		if (!open && method.getDeclaringClass() != Object.class)
		{
			throw connection.exceptions.getException(BaseExceptions.OBJECT_CLOSED);
		}
		try
		{
			return method.invoke(connection, args);
		}
		catch (InvocationTargetException e)
		{
			// Unwraps the reflective wrapper so the caller gets the connection's own exception.
			throw e.getCause();
		}
	}

	public void close() throws SQLException
	{
		connection.close();
	}

	public void addConnectionEventListener(ConnectionEventListener listener)
	{
		listeners.add(listener);
	}

	public void removeConnectionEventListener(ConnectionEventListener listener)
	{
		listeners.remove(listener);
	}

	public void addStatementEventListener(StatementEventListener listener)
	{
	}

	public void removeStatementEventListener(StatementEventListener listener)
	{
	}
}
