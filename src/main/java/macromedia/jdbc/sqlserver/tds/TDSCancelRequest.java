package macromedia.jdbc.sqlserver.tds;

import java.sql.SQLException;

import macromedia.jdbc.sqlserver.SQLServerByteOrderedDataReader;
import macromedia.jdbc.sqlserver.SQLServerByteOrderedDataWriter;
import macromedia.util.UtilException;

/**
 * An attention: the server ends the running request, and the reply that request is reading
 * ends with the acknowledgement. It takes no lock, as the request it stops holds them.
 */
public class TDSCancelRequest extends TDSRequest
{
	public TDSCancelRequest(TDSConnection conn, SQLServerByteOrderedDataReader reader, SQLServerByteOrderedDataWriter writer)
	{
		super(conn, reader, writer);
	}

	public void submitRequest() throws SQLException
	{
		try
		{
			conn.sendAttention();
		}
		catch (UtilException e)
		{
			throw fatal(e);
		}
	}
}
