package macromedia.jdbc.base;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * java.sql.Driver for "jdbc:macromedia:<sub>:" URLs, where <sub> is the lower-cased root name of
 * the <Root>Driver subclass. toString stays Object's: BaseClassUtility reads the class name from it.
 */
public abstract class BaseDriver implements Driver
{
	private static Hashtable registered = new Hashtable();

	protected BaseDriver()
	{
		// The first instance of each driver class registers it, so a services entry is enough.
		if (registered.put(getClass(), this) == null)
		{
			try
			{
				DriverManager.registerDriver(this);
			}
			catch (SQLException e)
			{
			}
		}
	}

	private String prefix()
	{
		return "jdbc:macromedia:" + BaseClassUtility.getRootName(this).toLowerCase() + ":";
	}

	public boolean acceptsURL(String url)
	{
		return url != null && url.toLowerCase().startsWith(prefix());
	}

	public Connection connect(String url, Properties info) throws SQLException
	{
		if (!acceptsURL(url))
		{
			return null;
		}
		Properties properties = BaseClassUtility.getURLParser(BaseClassUtility.getRootName(this)).parse(url.substring(prefix().length()), new BaseExceptions());
		// What the URL says wins over the info properties.
		if (info != null)
		{
			for (Enumeration e = info.propertyNames(); e.hasMoreElements();)
			{
				String key = (String) e.nextElement();
				if (!properties.containsKey(key.toLowerCase()))
				{
					properties.put(key.toLowerCase(), info.getProperty(key));
				}
			}
		}
		BaseConnection connection = BaseClassUtility.getConnection(this);
		connection.open(properties);
		return connection;
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
	{
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion()
	{
		return 3;
	}

	public int getMinorVersion()
	{
		return 1;
	}

	public boolean jdbcCompliant()
	{
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException();
	}
}
