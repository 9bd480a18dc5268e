package macromedia.jdbc.oracle;

import java.sql.SQLException;

import macromedia.jdbc.base.BaseImplBlob;

/**
 * A BLOB behind its 86-byte locator; the content is read from the server.
 */
public class OracleImplBlob extends BaseImplBlob
{
	public byte[] bloblocator;
	private OracleImplConnection implConn;

	public OracleImplBlob(byte[] bloblocator, OracleImplStatement statement)
	{
		this.bloblocator = bloblocator;
		implConn = statement.implConn;
	}

	public long length() throws SQLException
	{
		return implConn.getLobLength(bloblocator);
	}

	public byte[] getBytes(long pos, int length) throws SQLException
	{
		return implConn.getLobBytes(bloblocator, pos, length);
	}
}
