package macromedia.jdbc.oracle.net8;

import java.sql.SQLException;

import macromedia.util.UtilException;

/**
 * A function call (code 3). Every call has the same layout: B1 function, B2 cursor, B4 arg1,
 * B4 arg2, CLR data1, CLR data2, B2 bind count and per bind B2 Oracle type and B1 mode (1 in,
 * 2 out, 3 both); with binds, code 7 and the input values of the RXD packet follow.
 * The server answers with messages up to the end-of-call status (code 4).
 */
public class TTIFUNDataPacket extends TTIDataPacket
{
	// data1 user, data2 password
	public static final int AUTH = 0x73;
	// cursor, arg1 rows to send at once, data1 the SQL, binds
	public static final int EXECUTE = 0x5E;
	// cursor, arg1 rows
	public static final int FETCH = 5;
	// cursor
	public static final int CLOSE = 8;
	public static final int LOGOFF = 9;
	// arg1 1 on, 0 off
	public static final int AUTOCOMMIT = 12;
	public static final int COMMIT = 14;
	public static final int ROLLBACK = 15;
	// arg1 1-based offset, arg2 amount (bytes, or characters of a CLOB), data1 the locator
	public static final int LOB_READ = 0x60;

	public int function;
	public int cursor;
	public int arg1;
	public int arg2;
	public byte[] data1 = new byte[0];
	public byte[] data2 = new byte[0];
	public int[] bindTypes = new int[0];
	public int[] bindModes;
	public TTIRXDDataPacket binds;

	public TTIFUNDataPacket(int function)
	{
		TTCCode = 3;
		this.function = function;
	}

	public void streamOut(OracleDataConsumer writer) throws UtilException, SQLException
	{
		writeB1(writer, (byte) function);
		writeB2(writer, cursor);
		writeB4(writer, arg1);
		writeB4(writer, arg2);
		writeCLR(writer, data1);
		writeCLR(writer, data2);
		writeB2(writer, bindTypes.length);
		for (int i = 0; i < bindTypes.length; i++)
		{
			writeB2(writer, bindTypes[i]);
			writeB1(writer, (byte) bindModes[i]);
		}
		if (bindTypes.length > 0)
		{
			writeB1(writer, (byte) binds.TTCCode);
			binds.streamOut(writer);
		}
	}

	public void streamIn(OracleDataProvider reader)
	{
	}
}
