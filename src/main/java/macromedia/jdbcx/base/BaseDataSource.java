/*
 * Holds a data source's connection settings as bean properties. It turns them into a Properties
 * set that opens the driver's connection, and writes them into a JNDI Reference. connect gathers
 * the common settings first and then adds each usable pair from implGetPropertyNameValuePairs, so
 * a pair can replace a common setting with the same key. The class name picks which connection
 * class is opened. getReference records only non-null settings, and the factory named after the
 * class reads them back. Logging, login timeout and unwrapping are unsupported and throw.
 */
package macromedia.jdbcx.base;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.sql.DataSource;

import macromedia.jdbc.base.BaseClassUtility;
import macromedia.jdbc.base.BaseConnection;
import macromedia.jdbc.base.BaseExceptions;

/**
 * A data source of macromedia.jdbcx.<root>.<Root>DataSource: it opens the driver's
 * macromedia.jdbc.<root>.<Root>Connection with the common properties plus the name=value pairs
 * of implGetPropertyNameValuePairs, and binds in JNDI as a Reference that <Root>DataSourceFactory
 * reads back.
 */
public abstract class BaseDataSource implements DataSource, Referenceable, Serializable
{
	/**
	 * Builds the SQLExceptions that the unsupported methods below throw.
	 */
	protected transient BaseExceptions exceptions = new BaseExceptions();
	protected String serverName;
	// 0: not set.
	protected int portNumber;
	protected String databaseName;
	protected String user;
	protected String password;
	protected String description;

	public String getServerName() { return serverName; }
	public void setServerName(String value) { serverName = value; }
	public int getPortNumber() { return portNumber; }
	public void setPortNumber(int value) { portNumber = value; }
	public String getDatabaseName() { return databaseName; }
	public void setDatabaseName(String value) { databaseName = value; }
	public String getUser() { return user; }
	public void setUser(String value) { user = value; }
	public String getPassword() { return password; }
	public void setPassword(String value) { password = value; }
	public String getDescription() { return description; }
	public void setDescription(String value) { description = value; }

	// Adds the driver's own properties to the Reference.
	protected abstract void implAddProperties(Reference ref);

	// The driver's own connect properties as "name=value;name=value".
	protected abstract String implGetPropertyNameValuePairs() throws SQLException;

	public Reference getReference() throws NamingException
	{
		String className = getClass().getName();
		// The factory's class name is this class's name with Factory appended, so SybaseDataSource
		// binds with SybaseDataSourceFactory. The null factory location means the factory class is
		// looked up by name alone.
		Reference ref = new Reference(className, className + "Factory", null);
		add(ref, "serverName", serverName);
		// The port is always recorded, as "0" when unset, and the factory parses it back with 0 as
		// its own default.
		add(ref, "portNumber", Integer.toString(portNumber));
		add(ref, "databaseName", databaseName);
		add(ref, "user", user);
		add(ref, "password", password);
		add(ref, "description", description);
		implAddProperties(ref);
		return ref;
	}

	private static void add(Reference ref, String name, String value)
	{
		// Null settings are left out of the Reference, so the factory keeps the new data source's
		// own value for them.
		if (value != null)
		{
			ref.add(new StringRefAddr(name, value));
		}
	}

	public Connection getConnection() throws SQLException
	{
		// Uses the user and password set on this data source rather than any passed in.
		return connect(user, password);
	}

	public Connection getConnection(String user, String password) throws SQLException
	{
		return connect(user, password);
	}

	// Opens the connection of the root named by the class: SybaseDataSource opens SybaseConnection.
	protected BaseConnection connect(String user, String password) throws SQLException
	{
		Properties props = new Properties();
		put(props, "servername", serverName);
		// Port 0 means unset, so no portnumber property is passed at all.
		if (portNumber != 0)
		{
			put(props, "portnumber", Integer.toString(portNumber));
		}
		put(props, "databasename", databaseName);
		put(props, "user", user);
		put(props, "password", password);
		// Pairs are read after the common settings, and put replaces an existing key, so a pair
		// such as user=sa overrides the user set above. A later pair also overrides an earlier one
		// with the same key.
		StringTokenizer pairs = new StringTokenizer(implGetPropertyNameValuePairs(), ";");
		while (pairs.hasMoreTokens())
		{
			String pair = pairs.nextToken();
			int equals = pair.indexOf('=');
			// An empty value leaves the property unset.
			if (equals > 0 && equals < pair.length() - 1)
			{
				// Keys are trimmed and lowercased but values are kept as written:
				// "codePageOverride=cp850" becomes key codepageoverride with value cp850, the key
				// SybaseConnection reads.
				put(props, pair.substring(0, equals).trim().toLowerCase(), pair.substring(equals + 1));
			}
		}
		// The root comes from this class's name and its DataSource suffix. The connection it names
		// is opened with the gathered properties, and any SQLException from open reaches the
		// caller.
		String root = BaseClassUtility.getRootName(getClass().getName(), "DataSource");
		BaseConnection connection = BaseClassUtility.getConnectionForRoot(root);
		connection.open(props);
		return connection;
	}

	private static void put(Properties props, String key, String value)
	{
		// Null values are skipped because Properties, being a Hashtable, rejects a null value.
		if (value != null)
		{
			props.put(key, value);
		}
	}

	public PrintWriter getLogWriter() throws SQLException
	{
		// Each optional DataSource feature here throws the driver's NOT_SUPPORTED exception
		// instead of returning a value.
		throw exceptions.getException(BaseExceptions.NOT_SUPPORTED);
	}

	public void setLogWriter(PrintWriter out) throws SQLException
	{
		throw exceptions.getException(BaseExceptions.NOT_SUPPORTED);
	}

	public int getLoginTimeout() throws SQLException
	{
		throw exceptions.getException(BaseExceptions.NOT_SUPPORTED);
	}

	public void setLoginTimeout(int seconds) throws SQLException
	{
		throw exceptions.getException(BaseExceptions.NOT_SUPPORTED);
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException();
	}

	public Object unwrap(Class iface) throws SQLException
	{
		throw exceptions.getException(BaseExceptions.NOT_SUPPORTED);
	}

	public boolean isWrapperFor(Class iface) throws SQLException
	{
		throw exceptions.getException(BaseExceptions.NOT_SUPPORTED);
	}
}
