package macromedia.jdbc.db2;

import java.sql.SQLException;

import macromedia.jdbc.base.BaseImplClob;
import macromedia.util.UtilException;
import macromedia.util.UtilPagedTempBuffer;
import macromedia.util.UtilTransliterator;

/**
 * A CLOB value read from the server, held in a temporary buffer as big-endian UCS-2
 * whatever code page it came in (the transliterator it was decoded with).
 */
public class DB2ImplClob extends BaseImplClob
{
	private DB2ImplConnection implConn;
	private UtilPagedTempBuffer buffer;

	public DB2ImplClob(DB2ImplConnection implConn, UtilPagedTempBuffer buffer, UtilTransliterator transliterator)
	{
		this.implConn = implConn;
		this.buffer = buffer;
	}

	public long length() throws SQLException
	{
		return buffer.getSize() / 2;
	}

	public String getSubString(long pos, int len) throws SQLException
	{
		try
		{
			java.io.InputStream in = buffer.getInputStream();
			in.skip(2 * (pos - 1));
			char[] c = new char[(int) Math.max(0, Math.min(len, length() - pos + 1))];
			for (int i = 0; i < c.length; i++)
			{
				c[i] = (char) ((in.read() << 8) | in.read());
			}
			return new String(c);
		}
		catch (java.io.IOException e)
		{
			throw implConn.exceptions.getException(e);
		}
		catch (UtilException e)
		{
			throw implConn.exceptions.getException(e);
		}
	}
}
