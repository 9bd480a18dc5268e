package macromedia.jdbc.oracle;

import macromedia.jdbc.base.BaseDriver;

/**
 * The driver for "jdbc:macromedia:oracle://host:port;SID=...;User=...;Password=..." URLs.
 */
public class OracleDriver extends BaseDriver
{
	static
	{
		// The constructor registers the first instance with DriverManager.
		new OracleDriver();
	}
}
