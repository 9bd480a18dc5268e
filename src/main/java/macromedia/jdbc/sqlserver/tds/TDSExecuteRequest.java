package macromedia.jdbc.sqlserver.tds;

import java.sql.SQLException;

import macromedia.jdbc.sqlserver.SQLServerByteOrderedDataReader;
import macromedia.jdbc.sqlserver.SQLServerByteOrderedDataWriter;

/**
 * A language request: SQL text sent as an SQL batch (packet type 0x01, UCS-2 text).
 */
public class TDSExecuteRequest extends TDSRequest
{
	private String sql;

	public TDSExecuteRequest(TDSConnection conn, SQLServerByteOrderedDataReader reader, SQLServerByteOrderedDataWriter writer)
	{
		super(conn, reader, writer);
	}

	public void setSQL(String sql)
	{
		this.sql = sql;
	}

	public void submitRequest() throws SQLException
	{
		synchronized (conn)
		{
			writer.startMessage(1);
			writer.writeUnicode(sql);
			send();
		}
	}
}
