/*
 * Splits a connect URL on ";" into a host part and Name=value settings. The host loses a leading
 * "//" and is split at its first colon into servername and portnumber; for example
 * "//db:50000;DatabaseName=x" gives db, 50000 and databasename x.
 */
package macromedia.jdbc.base;

import java.sql.SQLException;
import java.util.Properties;

/**
 * Parses "//host[:port][;Name=value]..." into servername, portnumber and each Name in lower case.
 */
public class BaseURLParserConnectDrivers extends BaseURLParser
{
	public Properties parse(String url, BaseExceptions exceptions) throws SQLException
	{
		Properties properties = new Properties();
		String[] parts = url.split(";");
		String host = parts[0].startsWith("//") ? parts[0].substring(2) : parts[0];
		int colon = host.indexOf(':');
		if (colon != -1)
		{
			// Everything after the first colon is kept as the port text; it is not checked as a
			// number here.
			properties.put("portnumber", host.substring(colon + 1));
			host = host.substring(0, colon);
		}
		properties.put("servername", host);
		for (int i = 1; i < parts.length; i++)
		{
			int equals = parts[i].indexOf('=');
			// Settings without '=', or with '=' first, are skipped; the value is kept as written,
			// including any spaces.
			if (equals > 0)
			{
				properties.put(parts[i].substring(0, equals).trim().toLowerCase(), parts[i].substring(equals + 1));
			}
		}
		return properties;
	}
}
