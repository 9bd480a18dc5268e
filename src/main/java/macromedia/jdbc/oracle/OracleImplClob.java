package macromedia.jdbc.oracle;

import java.sql.SQLException;

import macromedia.jdbc.base.BaseImplClob;
import macromedia.util.UtilException;
import macromedia.util.UtilTransliterator;

/**
 * A CLOB behind its 86-byte locator; the content is read from the server, in the character set
 * the server reported.
 */
public class OracleImplClob extends BaseImplClob
{
	public byte[] cloblocator;
	private OracleImplConnection implConn;
	private int oraCharset;

	public OracleImplClob(byte[] cloblocator, OracleImplStatement statement, int oraCharset)
	{
		this.cloblocator = cloblocator;
		implConn = statement.implConn;
		this.oraCharset = oraCharset;
	}

	public long length() throws SQLException
	{
		return implConn.getLobLength(cloblocator);
	}

	public String getSubString(long pos, int length) throws SQLException
	{
		byte[] b = implConn.getLobBytes(cloblocator, pos, length);
		try
		{
			return OracleImplConnection.getTransliterator(oraCharset).decode(b, 0, b.length);
		}
		catch (UtilException e)
		{
			throw implConn.exceptions.getException(e);
		}
	}
}
