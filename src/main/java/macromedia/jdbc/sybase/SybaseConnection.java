package macromedia.jdbc.sybase;

import java.sql.SQLException;
import java.util.Properties;

import macromedia.jdbc.sqlserver.SQLServerConnection;
import macromedia.jdbc.sqlserver.SQLServerImplConnection;
import macromedia.jdbc.sqlserver.tds.TDSConnection;
import macromedia.util.UtilException;
import macromedia.util.UtilTransliterator;

/**
 * java.sql.Connection for Sybase, which speaks TDS as SQL Server does: the login, the settings
 * (selectMethod=cursor for server cursors) and the statements are SQL Server's. codePageOverride
 * names the code page of the character data.
 */
public class SybaseConnection extends SQLServerConnection
{
	private double serverVersion;

	public SybaseConnection()
	{
	}

	public void open(Properties properties) throws SQLException
	{
		super.open(properties);
		TDSConnection tds = getTDSConnection();
		// LOGINACK gives major, minor, build: 12.5.x is 12.5
		byte[] version = tds.getServerVersion();
		serverVersion = Double.parseDouble((version[0] & 0xff) + "." + (version[1] & 0xff));
		String codePage = properties.getProperty("codepageoverride");
		if (codePage != null)
		{
			try
			{
				tds.setTransliterator(UtilTransliterator.getInstance(codePage));
			}
			catch (UtilException e)
			{
				close();
				throw exceptions.getException(e);
			}
		}
	}

	public double getServerVersion()
	{
		return serverVersion;
	}

	// For the XA requests, which go over the same TDS connection.
	public TDSConnection getTDSConnection()
	{
		return ((SQLServerImplConnection) implConnection).getTDSConnection();
	}
}
