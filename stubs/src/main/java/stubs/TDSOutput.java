package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;

/**
 * Stands in for the reply side of a SQL Server session (TDS 7.1): splits a reply into packets and encodes
 * tokens and Derby values as SQL Server would send them.
 */
class TDSOutput
{
	static final LocalDate EPOCH = LocalDate.of(1900, 1, 1);
	static final byte[] COLLATION = {0x09, 0x04, (byte) 0xD0, 0x00, 0x34};

	OutputStream out;
	byte[] buf = new byte[4096];
	int pos = 8;
	int spid;
	int packetId;
	// whether a packet of the current reply has gone out
	boolean sent;
	// SET TEXTSIZE: longest character or binary value in bytes, 0 = no limit
	int textSize;
	// The last DONE is held back until it is known whether more tokens follow (its MORE bit).
	int doneToken;
	int doneStatus;
	int doneCount;

	TDSOutput(OutputStream out, int spid)
	{
		this.out = out;
		this.spid = spid;
	}

	void writeByte(int v) throws IOException
	{
		if (pos == buf.length)
		{
			flush(false);
		}
		buf[pos++] = (byte) v;
	}

	void writeInt16(int v) throws IOException
	{
		writeByte(v);
		writeByte(v >> 8);
	}

	void writeInt32(int v) throws IOException
	{
		writeInt16(v);
		writeInt16(v >> 16);
	}

	void bytes(byte[] a, int len) throws IOException
	{
		for (int k = 0; k < len; k++)
		{
			writeByte(a[k]);
		}
	}

	void ucs2(String text) throws IOException
	{
		for (int k = 0; k < text.length(); k++)
		{
			writeInt16(text.charAt(k));
		}
	}

	void bVarchar(String text) throws IOException
	{
		writeByte(text.length());
		ucs2(text);
	}

	void flush(boolean last) throws IOException
	{
		buf[0] = 4;
		buf[1] = (byte) (last ? 1 : 0);
		buf[2] = (byte) (pos >> 8);
		buf[3] = (byte) pos;
		buf[4] = (byte) (spid >> 8);
		buf[5] = (byte) spid;
		buf[6] = (byte) ++packetId;
		buf[7] = 0;
		out.write(buf, 0, pos);
		out.flush();
		pos = 8;
		sent = !last;
	}

	/**
	 * Starts a token (0: none), first writing a held DONE with its MORE bit.
	 */
	void token(int t) throws IOException
	{
		if (doneToken != 0)
		{
			writeByte(doneToken);
			writeInt16(doneStatus | 1);
			writeInt16(0);
			writeInt32(doneCount);
			doneToken = 0;
		}
		if (t != 0)
		{
			writeByte(t);
		}
	}

	void done(int t, int status, int count) throws IOException
	{
		token(0);
		doneToken = t;
		doneStatus = status;
		doneCount = count;
	}

	/**
	 * Ends the reply: the held DONE goes out as the last token, or a DONE acknowledging an attention.
	 */
	void end(boolean attention) throws IOException
	{
		if (attention)
		{
			if (!sent)
			{
				// as SQL Server does, results not sent yet are dropped
				pos = 8;
				doneToken = 0;
			}
			done(0xFD, 0x20, 0);
		}
		writeByte(doneToken);
		writeInt16(doneStatus);
		writeInt16(0);
		writeInt32(doneCount);
		doneToken = 0;
		flush(true);
	}

	void envChange(int type, String newValue, String oldValue) throws IOException
	{
		token(0xE3);
		writeInt16(3 + 2 * (newValue.length() + oldValue.length()));
		writeByte(type);
		bVarchar(newValue);
		bVarchar(oldValue);
	}

	void message(int t, int number, int state, int severity, String text, String server, String proc) throws IOException
	{
		token(t);
		writeInt16(15 + 2 * (text.length() + server.length() + proc.length()));
		writeInt32(number);
		writeByte(state);
		writeByte(severity);
		writeInt16(text.length());
		ucs2(text);
		bVarchar(server);
		bVarchar(proc);
		writeInt16(1);
	}

	/**
	 * TDS type, length, precision and scale that stand for a Derby type.
	 */
	static int[] describe(int jdbcType, int precision, int scale)
	{
		switch (jdbcType)
		{
			case Types.SMALLINT:
				return new int[] {0x26, 2, 0, 0};
			case Types.INTEGER:
				return new int[] {0x26, 4, 0, 0};
			case Types.BIGINT:
				return new int[] {0x26, 8, 0, 0};
			case Types.BOOLEAN:
				return new int[] {0x68, 1, 0, 0};
			case Types.REAL:
				return new int[] {0x6D, 4, 0, 0};
			case Types.FLOAT:
			case Types.DOUBLE:
				return new int[] {0x6D, 8, 0, 0};
			case Types.DECIMAL:
			case Types.NUMERIC:
				return new int[] {jdbcType == Types.DECIMAL ? 0x6A : 0x6C,
						precision < 10 ? 5 : precision < 20 ? 9 : precision < 29 ? 13 : 17, precision, scale};
			case Types.CHAR:
				return new int[] {0xEF, 2 * precision, 0, 0};
			case Types.VARCHAR:
				if (precision <= 4000)
				{
					return new int[] {0xE7, 2 * precision, 0, 0};
				}
				break;
			case Types.BINARY:
				return new int[] {0xAD, precision, 0, 0};
			case Types.VARBINARY:
				return new int[] {precision <= 8000 ? 0xA5 : 0x22, precision, 0, 0};
			case Types.LONGVARBINARY:
			case Types.BLOB:
				return new int[] {0x22, 0, 0, 0};
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
				return new int[] {0x6F, 8, 0, 0};
		}
		// long character data, CLOB, XML
		return new int[] {0x63, 0, 0, 0};
	}

	void typeInfo(int[] d) throws IOException
	{
		writeByte(d[0]);
		switch (d[0])
		{
			case 0x6A:
			case 0x6C:
				writeByte(d[1]);
				writeByte(d[2]);
				writeByte(d[3]);
				break;
			case 0xEF:
			case 0xE7:
			case 0xAD:
			case 0xA5:
				writeInt16(d[1]);
				break;
			case 0x63:
			case 0x22:
				writeInt32(0x7FFFFFFF);
				break;
			default:
				writeByte(d[1]);
		}
		if (d[0] == 0xEF || d[0] == 0xE7 || d[0] == 0x63)
		{
			bytes(COLLATION, 5);
		}
	}

	/**
	 * Writes COLMETADATA for a Derby result set (its leading columns under names, when given) and returns the
	 * column descriptions for its rows.
	 */
	int[][] columns(ResultSetMetaData md, String[] names) throws IOException, SQLException
	{
		int n = names == null ? md.getColumnCount() : names.length;
		int[][] cols = new int[n][];
		token(0x81);
		writeInt16(n);
		for (int k = 1; k <= n; k++)
		{
			cols[k - 1] = describe(md.getColumnType(k), md.getPrecision(k), md.getScale(k));
			writeInt16(0);
			writeInt16((md.isNullable(k) != ResultSetMetaData.columnNoNulls ? 1 : 0)
				| (md.isAutoIncrement(k) ? 0x10 : 0));
			typeInfo(cols[k - 1]);
			if (cols[k - 1][0] == 0x63 || cols[k - 1][0] == 0x22)
			{
				// empty table name
				writeInt16(0);
			}
			bVarchar(names == null ? md.getColumnLabel(k) : names[k - 1]);
		}
		return cols;
	}

	void row(ResultSet rs, int[][] cols) throws IOException, SQLException
	{
		token(0xD1);
		for (int k = 0; k < cols.length; k++)
		{
			value(cols[k], rs.getObject(k + 1));
		}
	}

	void value(int[] d, Object v) throws IOException, SQLException
	{
		int t = d[0];
		if (v == null)
		{
			if (t == 0xEF || t == 0xE7 || t == 0xAD || t == 0xA5)
			{
				writeInt16(0xFFFF);
			}
			else
			{
				writeByte(0);
			}
			return;
		}
		if (v instanceof Clob)
		{
			v = ((Clob) v).getSubString(1, (int) ((Clob) v).length());
		}
		else if (v instanceof Blob)
		{
			v = ((Blob) v).getBytes(1, (int) ((Blob) v).length());
		}
		byte[] a = null;
		if (v instanceof String)
		{
			a = ((String) v).getBytes(StandardCharsets.UTF_16LE);
		}
		else if (v instanceof byte[])
		{
			a = (byte[]) v;
		}
		if (a != null)
		{
			// UCS-2 text is cut at a whole character
			int len = (textSize > 0 && a.length > textSize) ? textSize & ((v instanceof String) ? ~1 : ~0) : a.length;
			if (t == 0x63 || t == 0x22)
			{
				// text pointer and timestamp, then a 4-byte length
				writeByte(16);
				bytes(new byte[24], 24);
				writeInt32(len);
			}
			else
			{
				writeInt16(len);
			}
			bytes(a, len);
			return;
		}
		writeByte(d[1]);
		switch (t)
		{
			case 0x68:
				writeByte(((Boolean) v).booleanValue() ? 1 : 0);
				break;
			case 0x6D:
				if (d[1] == 4)
				{
					writeInt32(Float.floatToIntBits(((Number) v).floatValue()));
				}
				else
				{
					long bits = Double.doubleToLongBits(((Number) v).doubleValue());
					writeInt32((int) bits);
					writeInt32((int) (bits >> 32));
				}
				break;
			case 0x6A:
			case 0x6C:
				BigDecimal dec = ((BigDecimal) v).setScale(d[3], RoundingMode.HALF_UP);
				writeByte(dec.signum() < 0 ? 0 : 1);
				byte[] m = dec.unscaledValue().abs().toByteArray();
				for (int k = 1; k < d[1]; k++)
				{
					writeByte(k <= m.length ? m[m.length - k] : 0);
				}
				break;
			case 0x6F:
				LocalDateTime ldt = (v instanceof Timestamp) ? ((Timestamp) v).toLocalDateTime()
						: (v instanceof Time) ? EPOCH.atTime(((Time) v).toLocalTime())
						: ((java.sql.Date) v).toLocalDate().atStartOfDay();
				writeInt32((int) ChronoUnit.DAYS.between(EPOCH, ldt));
				writeInt32((int) ((ldt.toLocalTime().toNanoOfDay() / 1000000 * 3 + 5) / 10));
				break;
			default:
				long x = ((Number) v).longValue();
				for (int k = 0; k < d[1]; k++)
				{
					writeByte((int) (x >> (8 * k)));
				}
		}
	}
}
