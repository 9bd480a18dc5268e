package macromedia.jdbc.db2;

import macromedia.jdbc.base.BaseDriver;

/**
 * The driver for jdbc:macromedia:db2://host:port;DatabaseName=...; URLs. Its first instance
 * registers it with DriverManager.
 */
public class DB2Driver extends BaseDriver
{
	static
	{
		new DB2Driver();
	}
}
