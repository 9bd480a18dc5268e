/*
 * Maps between DB2 SQLTYPE codes, JDBC types and DRDA FD:OCA type bytes, and converts number
 * formats: packed decimals to and from text, IBM hexadecimal floats to IEEE bits, and chars to
 * big-endian UCS-2. The three parallel arrays share an index, found by indexOf, so a new type must
 * be added at the same position in all three. The remaining methods are independent of one another
 * and keep no state.
 */
package macromedia.jdbc.db2.drda;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.ParameterMetaData;
import java.sql.Types;

import macromedia.jdbc.base.BaseExceptions;
import macromedia.jdbc.base.BaseParameter;
import macromedia.jdbc.base.BaseParameterInfo;
import macromedia.jdbc.base.BaseParameters;
import macromedia.jdbc.db2.DB2Connection;

/**
 * Type mappings between JDBC, DB2 SQL types and DRDA FD:OCA types, and packed decimals.
 */
public class DRDAUtil
{
	// DB2 SQLTYPE (even, not null), JDBC type, type name; a second JDBC type and name apply to
	// binary (CCSID 65535) data.
	private static final int[] SQLTYPES = {384, 388, 392, 404, 408, 412, 448, 452, 456, 464, 468, 472, 480, 484, 488, 492, 496, 500, 2436};
	/**
	 * Indexes 6 to 8 (VARCHAR, CHAR, LONG VARCHAR) are the ones swapped for binary types when the
	 * CCSID is binary, and index 12 (DOUBLE) becomes REAL for a 4-byte length.
	 */
	private static final int[] JDBCTYPES = {Types.DATE, Types.TIME, Types.TIMESTAMP, Types.BLOB, Types.CLOB, Types.CLOB,
		Types.VARCHAR, Types.CHAR, Types.LONGVARCHAR, Types.VARCHAR, Types.CHAR, Types.LONGVARCHAR, Types.DOUBLE,
		Types.DECIMAL, Types.NUMERIC, Types.BIGINT, Types.INTEGER, Types.SMALLINT, Types.BOOLEAN};
	private static final String[] NAMES = {"DATE", "TIME", "TIMESTAMP", "BLOB", "CLOB", "DBCLOB", "VARCHAR", "CHAR",
		"LONG VARCHAR", "VARGRAPHIC", "GRAPHIC", "LONG VARGRAPHIC", "DOUBLE", "DECIMAL", "NUMERIC", "BIGINT", "INTEGER",
		"SMALLINT", "BOOLEAN"};

	/**
	 * Clears the low bit, which marks a nullable SQLTYPE, so 453 matches 452 and gives index 7
	 * (CHAR); gives -1 for a code not in the table.
	 */
	private static int indexOf(short sqlType)
	{
		for (int i = 0; i < SQLTYPES.length; i++)
		{
			if (SQLTYPES[i] == (sqlType & 0xFFFE))
			{
				return i;
			}
		}
		return -1;
	}

	public int DB2ToJdbcType(short sqlType, boolean binaryCcsid, int len)
	{
		int i = indexOf(sqlType);
		if (i < 0)
		{
			return Types.OTHER;
		}
		// With a binary CCSID, 448 gives VARBINARY, 452 gives BINARY and 456 gives LONGVARBINARY.
		if (binaryCcsid && i >= 6 && i <= 8)
		{
			return i == 6 ? Types.VARBINARY : i == 7 ? Types.BINARY : Types.LONGVARBINARY;
		}
		return (i == 12 && len == 4) ? Types.REAL : JDBCTYPES[i];
	}

	public String getDB2TypeName(short sqlType, boolean binaryCcsid, int len)
	{
		int i = indexOf(sqlType);
		if (i < 0)
		{
			return "OTHER";
		}
		if (binaryCcsid && i >= 6 && i <= 8)
		{
			// With a binary CCSID, 448 gives "VARCHAR() FOR BIT DATA".
			return i == 8 ? "LONG VARCHAR FOR BIT DATA" : NAMES[i] + "() FOR BIT DATA";
		}
		return (i == 12 && len == 4) ? "REAL" : NAMES[i];
	}

	// The nullable FD:OCA type and its default length field for a JDBC type.
	public int[] Jdbc2DrdaType(int jdbcType, boolean nullable, boolean dbcs)
	{
		int t;
		int len;
		switch (jdbcType)
		{
		case Types.BIT:
		case Types.TINYINT:
		case Types.BOOLEAN:
		case Types.SMALLINT:
			t = 0x04; len = 2; break;
		case Types.INTEGER:
			t = 0x02; len = 4; break;
		case Types.BIGINT:
			t = 0x16; len = 8; break;
		case Types.REAL:
			t = 0x0C; len = 4; break;
		case Types.FLOAT:
		case Types.DOUBLE:
			t = 0x0A; len = 8; break;
		case Types.DECIMAL:
		case Types.NUMERIC:
			t = 0x0E; len = 31; break;
		case Types.DATE:
			t = 0x20; len = 10; break;
		case Types.TIME:
			t = 0x22; len = 8; break;
		case Types.TIMESTAMP:
			t = 0x24; len = 26; break;
		case Types.CHAR:
			t = 0x30; len = 254; break;
		case Types.VARCHAR:
			t = 0x32; len = 32672; break;
		case Types.BINARY:
			t = 0x26; len = 254; break;
		case Types.VARBINARY:
			t = 0x28; len = 32672; break;
		case Types.LONGVARBINARY:
			t = 0x2A; len = 32767; break;
		case Types.BLOB:
			t = 0xC8; len = 0x8004; break;
		case Types.CLOB:
			t = dbcs ? 0xCC : 0xCE; len = 0x8004; break;
		default:
			t = 0x34; len = 32767; break;
		}
		// The nullable form of an FD:OCA type is the even type plus one, so a nullable INTEGER
		// gives {0x03, 4}.
		return new int[] {nullable ? t | 1 : t, len};
	}

	public static int Drda2JdbcType(int fdocaType)
	{
		// Setting the low bit lets the nullable and non-null forms match the same case, so 0x02
		// and 0x03 both give INTEGER.
		switch (fdocaType | 1)
		{
		case 0x03: return Types.INTEGER;
		case 0x05:
		case 0x07: return Types.SMALLINT;
		case 0x0B: return Types.DOUBLE;
		case 0x0D: return Types.REAL;
		case 0x0F: return Types.DECIMAL;
		case 0x11:
		case 0x13: return Types.NUMERIC;
		case 0x17: return Types.BIGINT;
		case 0x21: return Types.DATE;
		case 0x23: return Types.TIME;
		case 0x25: return Types.TIMESTAMP;
		case 0x27: return Types.BINARY;
		case 0x29: return Types.VARBINARY;
		case 0x2B: return Types.LONGVARBINARY;
		case 0x31:
		case 0x37:
		case 0x3D: return Types.CHAR;
		case 0x33:
		case 0x39:
		case 0x3F: return Types.VARCHAR;
		case 0x35:
		case 0x3B:
		case 0x41: return Types.LONGVARCHAR;
		case 0xBF: return Types.BOOLEAN;
		case 0xC9: return Types.BLOB;
		case 0xCB:
		case 0xCD:
		case 0xCF: return Types.CLOB;
		default: return Types.OTHER;
		}
	}

	public void convertColumnDescToParamDesc(DRDAColumn column, BaseParameterInfo info)
	{
		info.mode = ParameterMetaData.parameterModeIn;
		info.sqlType = column.type;
		info.nativeTypeName = column.typeName;
		info.precision = column.precision;
		info.scale = column.scale;
		info.nullable = column.isNullable;
		// Among java.sql.Types, NUMERIC (2) through DOUBLE (8) covers DECIMAL, INTEGER, SMALLINT,
		// FLOAT and REAL, which are marked signed along with BIGINT.
		info.signed = column.type == Types.BIGINT || (column.type >= Types.NUMERIC && column.type <= Types.DOUBLE);
	}

	// Digits followed by a sign nibble (C or D), an even count of hex characters.
	public byte[] convertStringBufferToDRDADecimal(StringBuffer digits)
	{
		// Each byte takes two hex characters, so "123C" gives {0x12, 0x3C}.
		byte[] b = new byte[digits.length() / 2];
		for (int i = 0; i < b.length; i++)
		{
			b[i] = (byte) ((Character.digit(digits.charAt(2 * i), 16) << 4)
				| Character.digit(digits.charAt(2 * i + 1), 16));
		}
		return b;
	}

	public static String convertDRDADecimalToString(byte[] packed, int scale)
	{
		StringBuffer digits = new StringBuffer();
		// The low nibble of the last byte is the sign, and D or B makes the value negative.
		int sign = packed[packed.length - 1] & 0x0F;
		if (sign == 0x0D || sign == 0x0B)
		{
			digits.append('-');
		}
		// Reads every nibble except the trailing sign nibble. For example, {0x12, 0x3D} with scale
		// 1 builds "-123", which becomes -12.3.
		for (int i = 0; i < packed.length * 2 - 1; i++)
		{
			digits.append((char) ('0' + ((packed[i / 2] >> (i % 2 == 0 ? 4 : 0)) & 0x0F)));
		}
		return new BigDecimal(new BigInteger(digits.toString()), scale).toString();
	}

	// IBM hexadecimal floating point: sign, 7-bit exponent of 16 biased by 64, fraction.
	public long ibm2IeeeDoubleFloat(long ibm)
	{
		// Divides the 56-bit fraction by 2^56 and scales it by 16 to the unbiased exponent. For
		// example, 0x4110000000000000 has exponent 65 and fraction 1/16, so it gives 1/16 × 16 =
		// 1.0.
		double v = (ibm & 0x00FFFFFFFFFFFFFFL) / 72057594037927936.0 * Math.pow(16, ((ibm >>> 56) & 0x7F) - 64);
		return Double.doubleToLongBits(ibm < 0 ? -v : v);
	}

	public int ibm2IeeeSingleFloat(int ibm)
	{
		// This is the same scheme with a 24-bit fraction, so 0x41100000 also gives 1.0.
		double v = (ibm & 0x00FFFFFF) / 16777216.0 * Math.pow(16, ((ibm >>> 24) & 0x7F) - 64);
		return Float.floatToIntBits((float) (ibm < 0 ? -v : v));
	}

	// Big-endian UCS-2, the form DB2ImplClob keeps.
	public static byte[] UCS2CharsToBytes(char[] chars, int n)
	{
		byte[] b = new byte[n * 2];
		for (int i = 0; i < n; i++)
		{
			// The high byte comes first; only the first n chars are written.
			b[2 * i] = (byte) (chars[i] >> 8);
			b[2 * i + 1] = (byte) chars[i];
		}
		return b;
	}

	// An estimate of the bytes the parameter row takes: up to 3 bytes a character.
	public static int getRowLength(BaseParameters params, BaseExceptions exceptions, DB2Connection con)
	{
		long total = 0;
		for (int i = 1; i <= params.count(); i++)
		{
			BaseParameter p = params.get(i, 1);
			Object d = (p == null) ? null : p.data;
			if (d instanceof String)
			{
				total += 3L * ((String) d).length();
			}
			else if (d instanceof byte[])
			{
				total += ((byte[]) d).length;
			}
			else if (d instanceof InputStream || d instanceof Reader)
			{
				// A stream counts three bytes for each unit of its declared length, and a negative
				// length counts as zero.
				total += 3L * Math.max(p.length, 0);
			}
			else
			{
				// Any other value, including null or a missing parameter, counts as 8 bytes.
				total += 8;
			}
		}
		// The total is summed as a long and capped at Integer.MAX_VALUE so that a large estimate
		// cannot wrap negative.
		return (int) Math.min(total, Integer.MAX_VALUE);
	}
}
