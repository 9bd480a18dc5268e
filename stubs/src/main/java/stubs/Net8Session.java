package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ParameterMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for one session of an Oracle server's Net8/TTI side: the TNS connect (answered with
 * ACCEPT: character set 871 and timestamp support, or REFUSE without a SID) and the function
 * calls of the driver (layout in TTIFUNDataPacket), each run on the session's own embedded Derby
 * connection and answered by messages and the end-of-call status. Values travel as the driver's
 * TTIRXDDataPacket writes and reads them; LOB values are kept here behind 86-byte locators.
 */
class Net8Session implements Runnable
{
	static final int PACKET_SIZE = 2048;
	static final Pattern SID = Pattern.compile("\\(SID=([^)]+)\\)");
	// Oracle types of the Derby column types.
	static final int[] SQL_TYPES = {Types.CHAR, Types.LONGVARCHAR, Types.CLOB, Types.BLOB, Types.BINARY,
		Types.VARBINARY, Types.LONGVARBINARY, Types.DATE, Types.TIME, Types.TIMESTAMP, Types.SMALLINT, Types.INTEGER,
		Types.BIGINT, Types.DECIMAL, Types.NUMERIC, Types.REAL, Types.DOUBLE, Types.FLOAT};
	static final int[] ORACLE_TYPES = {96, 8, 112, 113, 23, 23, 24, 12, 12, 180, 2, 2, 2, 2, 2, 2, 2, 2};

	Net8Server server;
	Socket socket;
	DataInputStream raw;
	OutputStream output;
	// The current packet; the DATA bodies read through in.
	byte[] packet = new byte[PACKET_SIZE];
	int position;
	int end;
	DataInputStream in;
	ByteArrayOutputStream reply = new ByteArrayOutputStream();
	DataOutputStream out = new DataOutputStream(reply);
	String sid;
	Connection db;
	// Open result sets by cursor number.
	Hashtable cursors = new Hashtable();
	// LOB values (byte[] or String); a locator holds the index.
	Vector lobs = new Vector();
	boolean endOfRows;

	Net8Session(Net8Server server, Socket socket) throws IOException
	{
		this.server = server;
		this.socket = socket;
		raw = new DataInputStream(socket.getInputStream());
		output = socket.getOutputStream();
		in = new DataInputStream(new InputStream()
		{
			public int read() throws IOException
			{
				while (position == end)
				{
					readPacket();
				}
				return packet[position++] & 0xFF;
			}
		});
	}

	int readPacket() throws IOException
	{
		raw.readFully(packet, 0, 8);
		end = ((packet[0] & 0xFF) << 8) | (packet[1] & 0xFF);
		raw.readFully(packet, 8, end - 8);
		position = (packet[4] == 6) ? 10 : 8;
		return packet[4];
	}

	// Sends the reply in packets of the type; DATA bodies start with 2 bytes of data flags.
	void send(int type) throws IOException
	{
		byte[] b = reply.toByteArray();
		reply.reset();
		int head = (type == 6) ? 10 : 8;
		int off = 0;
		do
		{
			int n = Math.min(b.length - off, PACKET_SIZE - head);
			byte[] p = new byte[head + n];
			p[0] = (byte) (p.length >> 8);
			p[1] = (byte) p.length;
			p[4] = (byte) type;
			System.arraycopy(b, off, p, head, n);
			output.write(p);
			off += n;
		}
		while (off < b.length);
		output.flush();
	}

	public void run()
	{
		try
		{
			readPacket();
			Matcher m = SID.matcher(new String(packet, 8, end - 8, StandardCharsets.US_ASCII));
			position = end;
			if (!m.find())
			{
				out.writeBytes("(DESCRIPTION=(ERR=12504))");
				send(4);
				return;
			}
			sid = m.group(1);
			out.writeShort(871);
			out.write(1);
			send(2);
			while (call())
			{
			}
		}
		catch (IOException e)
		{
			// the client went away
		}
		finally
		{
			close();
		}
	}

	void close()
	{
		server.end(socket, db);
	}

	// Reads one function call and answers it; false after the logoff.
	boolean call() throws IOException
	{
		in.read();
		int function = in.read();
		int cursor = in.readShort();
		int arg1 = in.readInt();
		int arg2 = in.readInt();
		byte[] data1 = clr();
		byte[] data2 = clr();
		int[] types = new int[in.readShort()];
		int[] modes = new int[types.length];
		for (int i = 0; i < types.length; i++)
		{
			types[i] = in.readShort();
			modes[i] = in.read();
		}
		Object[] values = binds(types, modes);
		int rows = 0;
		endOfRows = false;
		String message = "";
		int error = 0;
		try
		{
			switch (function)
			{
				case 0x73:
					if (!server.user.equalsIgnoreCase(text(data1)) || !server.password.equals(text(data2)))
					{
						throw new SQLException("invalid username/password; logon denied", "28000", 1017);
					}
					db = DriverManager.getConnection("jdbc:derby:memory:" + sid + ";create=true");
					break;
				case 0x5E:
					rows = execute(cursor, arg1, text(data1), types, modes, values);
					break;
				case 5:
					rows = rows(cursor, (ResultSet) cursors.get(Integer.valueOf(cursor)), arg1);
					break;
				case 8:
					closeCursor(cursor);
					break;
				case 12:
					db.setAutoCommit(arg1 != 0);
					break;
				case 14:
					db.commit();
					break;
				case 15:
					db.rollback();
					break;
				case 0x60:
					readLob(arg1, arg2, data1);
			}
		}
		catch (SQLException e)
		{
			reply.reset();
			String state = e.getSQLState();
			// Derby's own codes are severities (20000 and up; a few are 0).
			error = "42X05".equals(state) ? 942 : (e.getErrorCode() == 0) ? 20000 : e.getErrorCode();
			message = e.getMessage();
		}
		catch (RuntimeException e)
		{
			// A request this session cannot serve (a bad locator or offset) is an internal error.
			reply.reset();
			error = 600;
			message = e.toString();
		}
		if (endOfRows && error == 0)
		{
			error = 1403;
			message = "no data found";
		}
		out.write(4);
		out.writeInt(rows);
		out.writeInt(error);
		clr((error == 0) ? new byte[0] : String.format("ORA-%05d: %s", error, message).getBytes(StandardCharsets.UTF_8));
		send(6);
		return function != 9;
	}

	// The input values: code 7, then each input in order, a LONG (8, 24) one last.
	Object[] binds(int[] types, int[] modes) throws IOException
	{
		Object[] values = new Object[types.length];
		if (types.length == 0)
		{
			return values;
		}
		in.read();
		int last = -1;
		for (int i = 0; i < types.length; i++)
		{
			if ((modes[i] & 1) != 0)
			{
				if (types[i] == 8 || types[i] == 24)
				{
					last = i;
				}
				else
				{
					values[i] = bind(types[i]);
				}
			}
		}
		if (last >= 0)
		{
			values[last] = bind(types[last]);
		}
		return values;
	}

	Object bind(int type) throws IOException
	{
		if (type == 112 || type == 113)
		{
			in.readInt();
			byte[] locator = clr();
			// The value is found in execute, where a locator this session does not hold is an error.
			return (locator.length == 0) ? null : Integer.valueOf(ByteBuffer.wrap(locator).getInt());
		}
		byte[] b = clr();
		if (b.length == 0)
		{
			return null;
		}
		switch (type)
		{
			case 2:
				return vnu(b);
			case 12:
			case 180:
				Timestamp t = Timestamp.valueOf(LocalDateTime.of(((b[0] & 0xFF) - 100) * 100 + (b[1] & 0xFF) - 100, b[2], b[3],
					b[4] - 1, b[5] - 1, b[6] - 1));
				t.setNanos((b.length == 11) ? ByteBuffer.wrap(b, 7, 4).getInt() : 0);
				return t;
			case 23:
			case 24:
				return b;
			default:
				return text(b);
		}
	}

	int execute(int cursor, int max, String sql, int[] types, int[] modes, Object[] values) throws SQLException, IOException
	{
		closeCursor(cursor);
		CallableStatement st = db.prepareCall(sql);
		ParameterMetaData pmd = (types.length > 0) ? st.getParameterMetaData() : null;
		for (int i = 0; i < types.length; i++)
		{
			int type = pmd.getParameterType(i + 1);
			if ((modes[i] & 1) != 0 && values[i] == null)
			{
				st.setNull(i + 1, type);
			}
			else if ((modes[i] & 1) != 0)
			{
				st.setObject(i + 1, (types[i] == 112 || types[i] == 113) ? lobs.elementAt(((Integer) values[i]).intValue())
					: values[i]);
			}
			if ((modes[i] & 2) != 0)
			{
				st.registerOutParameter(i + 1, type);
			}
		}
		if (st.execute())
		{
			ResultSet rs = st.getResultSet();
			ResultSetMetaData md = rs.getMetaData();
			out.write(16);
			out.writeShort(md.getColumnCount());
			for (int c = 1; c <= md.getColumnCount(); c++)
			{
				clr(md.getColumnLabel(c).getBytes(StandardCharsets.UTF_8));
				out.writeShort(oracleType(md.getColumnType(c)));
				out.writeInt(md.getPrecision(c));
				out.writeShort(md.getScale(c));
				out.write((md.isNullable(c) == ResultSetMetaData.columnNoNulls) ? 0 : 1);
			}
			cursors.put(Integer.valueOf(cursor), rs);
			return rows(cursor, rs, max);
		}
		boolean outputs = false;
		for (int i = 0; i < types.length; i++)
		{
			if ((modes[i] & 2) != 0)
			{
				if (!outputs)
				{
					out.write(7);
				}
				outputs = true;
				value(types[i], get(null, st, i + 1));
			}
		}
		int count = st.getUpdateCount();
		st.close();
		return Math.max(count, 0);
	}

	// At most max rows: the row header (code 6), then code 7 and the values of each row.
	int rows(int cursor, ResultSet rs, int max) throws SQLException, IOException
	{
		ResultSetMetaData md = rs.getMetaData();
		int n = md.getColumnCount();
		Vector rows = new Vector();
		while (rows.size() < max && !(endOfRows = !rs.next()))
		{
			Object[] row = new Object[n];
			for (int c = 0; c < n; c++)
			{
				row[c] = get(rs, null, c + 1);
			}
			rows.add(row);
		}
		out.write(6);
		out.write(0);
		out.writeShort(n);
		out.writeShort(rows.size());
		out.writeShort(rows.size());
		out.writeShort(0);
		for (int r = 0; r < rows.size(); r++)
		{
			out.write(7);
			for (int c = 0; c < n; c++)
			{
				value(oracleType(md.getColumnType(c + 1)), ((Object[]) rows.elementAt(r))[c]);
			}
		}
		if (endOfRows)
		{
			closeCursor(cursor);
		}
		return rows.size();
	}

	void closeCursor(int cursor) throws SQLException
	{
		ResultSet rs = (ResultSet) cursors.remove(Integer.valueOf(cursor));
		if (rs != null)
		{
			rs.getStatement().close();
		}
	}

	// A row of the LOB's length and amount bytes (characters of a CLOB) from the 1-based offset.
	void readLob(int offset, int amount, byte[] locator) throws IOException, SQLException
	{
		Object lob = lobs.elementAt(ByteBuffer.wrap(locator).getInt());
		int length = (lob instanceof String) ? ((String) lob).length() : ((byte[]) lob).length;
		int from = Math.min(offset - 1, length);
		int to = Math.min(from + amount, length);
		out.write(7);
		value(2, Integer.valueOf(length));
		value(23, (lob instanceof String) ? ((String) lob).substring(from, to).getBytes(StandardCharsets.UTF_8)
			: Arrays.copyOfRange((byte[]) lob, from, to));
	}

	static int oracleType(int sqlType)
	{
		for (int i = 0; i < SQL_TYPES.length; i++)
		{
			if (SQL_TYPES[i] == sqlType)
			{
				return ORACLE_TYPES[i];
			}
		}
		return 1;
	}

	// A Derby value, LOBs read at once: they do not outlive the row.
	static Object get(ResultSet rs, CallableStatement st, int i) throws SQLException
	{
		Object v = (rs != null) ? rs.getObject(i) : st.getObject(i);
		if (v instanceof Blob)
		{
			return ((Blob) v).getBytes(1, (int) ((Blob) v).length());
		}
		return (v instanceof Clob) ? ((Clob) v).getSubString(1, (int) ((Clob) v).length()) : v;
	}

	// One value of the Oracle type, then its B2 null indicator; a LOB as B4 86 and its locator.
	void value(int type, Object v) throws IOException, SQLException
	{
		if (type == 112 || type == 113)
		{
			out.writeInt((v == null) ? 0 : 86);
			if (v != null)
			{
				byte[] locator = new byte[86];
				ByteBuffer.wrap(locator).putInt(lobs.size());
				lobs.add(v);
				clr(locator);
			}
		}
		else
		{
			clr(encode(type, v));
		}
		out.writeShort((v == null) ? -1 : 0);
	}

	// NULL is empty; a date is 7 bytes (century+100, year+100, month, day, hour+1, minute+1,
	// second+1), a timestamp adds the nanoseconds.
	static byte[] encode(int type, Object v) throws SQLException
	{
		if (v == null)
		{
			return new byte[0];
		}
		if (type == 2)
		{
			return vnu(new BigDecimal(v.toString()));
		}
		if (type == 12 || type == 180)
		{
			Timestamp t = (v instanceof Timestamp) ? (Timestamp) v : new Timestamp(((java.util.Date) v).getTime());
			LocalDateTime d = t.toLocalDateTime();
			ByteBuffer b = ByteBuffer.allocate((type == 180) ? 11 : 7).put((byte) (d.getYear() / 100 + 100))
				.put((byte) (d.getYear() % 100 + 100)).put((byte) d.getMonthValue()).put((byte) d.getDayOfMonth())
				.put((byte) (d.getHour() + 1)).put((byte) (d.getMinute() + 1)).put((byte) (d.getSecond() + 1));
			return (type == 180) ? b.putInt(t.getNanos()).array() : b.array();
		}
		return (v instanceof byte[]) ? (byte[]) v : v.toString().getBytes(StandardCharsets.UTF_8);
	}

	// A CLR: a length byte below 254, or 0xFE, chunks of a B4 length and bytes, and a B4 0.
	byte[] clr() throws IOException
	{
		int n = in.read();
		if (n != 0xFE)
		{
			byte[] b = new byte[n];
			in.readFully(b);
			return b;
		}
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		while ((n = in.readInt()) != 0)
		{
			byte[] b = new byte[n];
			in.readFully(b);
			all.write(b);
		}
		return all.toByteArray();
	}

	void clr(byte[] b) throws IOException
	{
		if (b.length < 0xFE)
		{
			out.write(b.length);
			out.write(b);
			return;
		}
		out.write(0xFE);
		out.writeInt(b.length);
		out.write(b);
		out.writeInt(0);
	}

	static String text(byte[] b)
	{
		return new String(b, StandardCharsets.UTF_8);
	}

	/**
	 * Oracle NUMBER: positive m1.m2... * 100^e is 193+e, then each base-100 digit + 1; negative
	 * is 62-e, then 101 - each digit, then 102; zero is 0x80. e above 62 overflows, below -65 is 0.
	 */
	static byte[] vnu(BigDecimal v) throws SQLException
	{
		if (v.signum() == 0)
		{
			return new byte[] {(byte) 0x80};
		}
		BigDecimal a = v.abs().stripTrailingZeros();
		String d = a.unscaledValue().toString();
		int point = d.length() - a.scale();
		if (point % 2 != 0)
		{
			d = "0" + d;
			point++;
		}
		if (d.length() % 2 != 0)
		{
			d = d + "0";
		}
		int n = d.length() / 2;
		byte[] b = new byte[n + ((v.signum() < 0) ? 2 : 1)];
		int e = point / 2 - 1;
		if (e > 62)
		{
			throw new SQLException("numeric overflow", "22003", 1426);
		}
		if (e < -65)
		{
			return new byte[] {(byte) 0x80};
		}
		b[0] = (byte) ((v.signum() > 0) ? 193 + e : 62 - e);
		for (int i = 0; i < n; i++)
		{
			int m = Integer.parseInt(d.substring(2 * i, 2 * i + 2));
			b[i + 1] = (byte) ((v.signum() > 0) ? m + 1 : 101 - m);
		}
		if (v.signum() < 0)
		{
			b[n + 1] = 102;
		}
		return b;
	}

	static BigDecimal vnu(byte[] b)
	{
		int first = b[0] & 0xFF;
		if (first == 0x80)
		{
			return BigDecimal.ZERO;
		}
		boolean positive = first > 0x80;
		int n = (!positive && b[b.length - 1] == 102) ? b.length - 2 : b.length - 1;
		StringBuffer d = new StringBuffer();
		for (int i = 1; i <= n; i++)
		{
			d.append(String.format("%02d", positive ? b[i] - 1 : 101 - b[i]));
		}
		int e = positive ? first - 193 : 62 - first;
		BigDecimal v = new BigDecimal(new BigInteger(d.toString()), 2 * (n - 1 - e));
		return positive ? v : v.negate();
	}
}
