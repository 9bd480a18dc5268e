package macromedia.jdbc.oracle;

import java.io.IOException;
import java.net.Socket;
import java.sql.SQLException;
import java.util.Properties;

import macromedia.jdbc.base.BaseColumns;
import macromedia.jdbc.base.BaseConnection;
import macromedia.jdbc.base.BaseData;
import macromedia.jdbc.base.BaseEscapeTranslator;
import macromedia.jdbc.base.BaseExceptions;
import macromedia.jdbc.base.BaseImplConnection;
import macromedia.jdbc.base.BaseImplDatabaseMetaData;
import macromedia.jdbc.base.BaseImplStatement;
import macromedia.jdbc.oracle.net8.OracleDataConsumer;
import macromedia.jdbc.oracle.net8.OracleDataProvider;
import macromedia.jdbc.oracle.net8.TTIFUNDataPacket;
import macromedia.jdbc.oracle.net8.TTIOERDataPacket;
import macromedia.jdbc.oracle.net8.TTIRXDDataPacket;
import macromedia.util.UtilException;
import macromedia.util.UtilTransliterator;

/**
 * An Oracle session over Net8: a TNS CONNECT with the connect descriptor is answered by an ACCEPT
 * (body: B2 character set id, B1 1 when timestamps are supported) or a REFUSE (body: the
 * reason); then a login call. Each call is a TTIFUNDataPacket answered up to its status.
 */
public class OracleImplConnection extends BaseImplConnection
{
	public BaseConnection connection;
	public boolean supportsTimestamp;
	public int originalReportedOraCharset;
	public UtilTransliterator transliterator;
	private Socket socket;
	private OracleDataConsumer writer;
	private OracleDataProvider reader;
	// The last cursor number given to a statement.
	private int lastCursor;

	// 871 (AL32UTF8) is UTF-8; any other id is taken as WE8MSWIN1252.
	public static UtilTransliterator getTransliterator(int oraCharset) throws UtilException
	{
		return UtilTransliterator.getInstance(oraCharset == 871 ? "UTF-8" : "Cp1252");
	}

	public void open(Properties properties) throws SQLException
	{
		connection = baseConnection;
		String host = properties.getProperty("servername", "localhost");
		String port = properties.getProperty("portnumber", "1521");
		String sid = properties.getProperty("sid", properties.getProperty("databasename", ""));
		try
		{
			socket = new Socket(host, Integer.parseInt(port));
			writer = new OracleDataConsumer(socket.getOutputStream());
			reader = new OracleDataProvider(socket.getInputStream());
			byte[] descriptor = ("(DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=" + host + ")(PORT=" + port
				+ "))(CONNECT_DATA=(SID=" + sid + ")))").getBytes("US-ASCII");
			writer.putArrayOfBytes(descriptor, 0, descriptor.length);
			writer.send(1);
			if (reader.readPacket() != 2)
			{
				socket.close();
				throw exceptions.getException(BaseExceptions.CONNECTION_FAILED, new String[] { reader.getPacketText() });
			}
			originalReportedOraCharset = ((reader.getByte() & 0xFF) << 8) | (reader.getByte() & 0xFF);
			supportsTimestamp = reader.getByte() != 0;
			transliterator = getTransliterator(originalReportedOraCharset);
		}
		catch (IOException e)
		{
			throw exceptions.getException(BaseExceptions.CONNECTION_FAILED, new String[] { e.getMessage() });
		}
		catch (UtilException e)
		{
			throw exceptions.getException(BaseExceptions.CONNECTION_FAILED, new String[] { e.getMessage() });
		}
		writer.setTransliterator(transliterator);
		reader.setTransliterator(transliterator);
		TTIFUNDataPacket login = new TTIFUNDataPacket(TTIFUNDataPacket.AUTH);
		login.data1 = encode(properties.getProperty("user", ""));
		login.data2 = encode(properties.getProperty("password", ""));
		try
		{
			call(login, null, null);
		}
		catch (SQLException e)
		{
			try
			{
				socket.close();
			}
			catch (IOException ignored)
			{
			}
			throw e;
		}
	}

	byte[] encode(String text) throws SQLException
	{
		return BaseData.stringToBytes(text, transliterator, exceptions);
	}

	/**
	 * Sends a call and reads the answer up to its status: code 7 goes to rxd, the other codes
	 * to the statement. An error in the status is thrown.
	 */
	TTIOERDataPacket call(TTIFUNDataPacket function, TTIRXDDataPacket rxd, OracleImplStatement statement) throws SQLException
	{
		TTIOERDataPacket status = new TTIOERDataPacket();
		try
		{
			writer.putByte((byte) function.TTCCode);
			function.streamOut(writer);
			writer.send();
			int code;
			while ((code = reader.getByte()) != status.TTCCode)
			{
				if (code == 7)
				{
					rxd.streamIn(reader);
				}
				else
				{
					statement.receive(code, reader);
				}
			}
			status.streamIn(reader);
		}
		catch (UtilException e)
		{
			// A message given up (a bad value or stream) is not sent; after a send nothing is held.
			writer.discard();
			throw exceptions.getException(e);
		}
		catch (SQLException e)
		{
			writer.discard();
			throw e;
		}
		status.check();
		return status;
	}

	// The answer to a LOB read is a row of the LOB's length (NUMBER) and the piece read (RAW).
	private BaseColumns readLob(byte[] locator, long offset, int amount) throws SQLException
	{
		BaseColumns row = new BaseColumns();
		row.add(new OracleColumn(2));
		row.add(new OracleColumn(23));
		TTIFUNDataPacket function = new TTIFUNDataPacket(TTIFUNDataPacket.LOB_READ);
		function.arg1 = (int) offset;
		function.arg2 = amount;
		function.data1 = locator;
		call(function, new TTIRXDDataPacket(row), null);
		return row;
	}

	// Bytes, or characters of a CLOB.
	long getLobLength(byte[] locator) throws SQLException
	{
		byte[] number = ((OracleColumn) readLob(locator, 1, 0).get(1)).data;
		return OracleVNU.convertVNUToLong(number, number.length, exceptions);
	}

	// amount bytes, or characters of a CLOB (encoded), from the 1-based offset.
	byte[] getLobBytes(byte[] locator, long offset, int amount) throws SQLException
	{
		return ((OracleColumn) readLob(locator, offset, amount).get(2)).data;
	}

	private void call(int function, int arg1) throws SQLException
	{
		TTIFUNDataPacket packet = new TTIFUNDataPacket(function);
		packet.arg1 = arg1;
		call(packet, null, null);
	}

	public BaseImplStatement createImplStatement(int resultSetType, int resultSetConcurrency) throws SQLException
	{
		return new OracleImplStatement(this, ++lastCursor);
	}

	public BaseImplDatabaseMetaData createImplDatabaseMetaData() throws SQLException
	{
		throw exceptions.getException(BaseExceptions.NOT_SUPPORTED);
	}

	public void commitTransaction() throws SQLException
	{
		call(TTIFUNDataPacket.COMMIT, 0);
	}

	public void rollbackTransaction() throws SQLException
	{
		call(TTIFUNDataPacket.ROLLBACK, 0);
	}

	public void setAutoCommit(boolean autoCommit) throws SQLException
	{
		call(TTIFUNDataPacket.AUTOCOMMIT, autoCommit ? 1 : 0);
	}

	// Oracle spells {call p(...)} as CALL p(...).
	public BaseEscapeTranslator getEscapeTranslator()
	{
		return new BaseEscapeTranslator()
		{
			public String call(String name, String args, boolean returnValue) throws SQLException
			{
				if (returnValue)
				{
					throw exceptions.getException(BaseExceptions.NOT_SUPPORTED);
				}
				return "CALL " + name + "(" + (args == null ? "" : args) + ")";
			}
		};
	}

	public void close() throws SQLException
	{
		try
		{
			call(TTIFUNDataPacket.LOGOFF, 0);
		}
		finally
		{
			try
			{
				socket.close();
			}
			catch (IOException e)
			{
			}
		}
	}
}
