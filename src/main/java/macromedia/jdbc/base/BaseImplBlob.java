package macromedia.jdbc.base;

import java.io.InputStream;
import java.sql.SQLException;

/**
 * A driver's native BLOB value; BaseBlob presents it as java.sql.Blob.
 */
public abstract class BaseImplBlob
{
	public abstract long length() throws SQLException;

	// pos is 1-based, as in java.sql.Blob.
	public abstract byte[] getBytes(long pos, int length) throws SQLException;

	public InputStream getBinaryStream() throws SQLException
	{
		return new java.io.ByteArrayInputStream(getBytes(1, (int) length()));
	}
}
