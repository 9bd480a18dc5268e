package macromedia.jdbc.oracle.net8;

import java.sql.SQLException;

import macromedia.util.UtilException;

/**
 * The end-of-call status (code 4): B4 rows processed, B4 error number (0 none; 1403 no more
 * rows), CLR message.
 */
public class TTIOERDataPacket extends TTIDataPacket
{
	public int rowCount;
	public int errorNumber;
	public String message;

	public TTIOERDataPacket()
	{
		TTCCode = 4;
	}

	public void streamOut(OracleDataConsumer writer)
	{
	}

	public void streamIn(OracleDataProvider reader) throws UtilException
	{
		rowCount = readB4(reader);
		errorNumber = readB4(reader);
		byte[] text = readCLR(reader, 512);
		message = reader.getTransliterator().decode(text, 0, text.length);
	}

	// An error other than "no more rows" as an SQLException with the Oracle error number.
	public void check() throws SQLException
	{
		if (errorNumber != 0 && errorNumber != 1403)
		{
			throw new SQLException(message, "HY000", errorNumber);
		}
	}
}
