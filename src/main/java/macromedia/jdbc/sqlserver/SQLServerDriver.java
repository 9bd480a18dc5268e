package macromedia.jdbc.sqlserver;

import macromedia.jdbc.base.BaseDriver;

/**
 * java.sql.Driver for jdbc:macromedia:sqlserver://host:port;Name=value;... URLs.
 */
public class SQLServerDriver extends BaseDriver
{
	static
	{
		// BaseDriver's constructor registers the first instance with DriverManager.
		new SQLServerDriver();
	}
}
