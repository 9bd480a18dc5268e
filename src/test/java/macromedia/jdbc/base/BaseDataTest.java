/*
 * Exercises the getters of BaseData: conversions from the value's Java class to the requested
 * type, JDBC defaults for SQL NULL, failures that must carry SQLState 22018, and a stream value
 * that is cached when measured and then read again. Each BaseData is built from an int code and a
 * value, and the code is passed as it stands. Every getter takes the same BaseExceptions. Expected
 * results come only from the assertions.
 */
package macromedia.jdbc.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

import org.junit.Test;

public class BaseDataTest
{
	private final BaseExceptions ex = new BaseExceptions();

	@Test
	public void conversions() throws Exception
	{
		// Blanks around " 42 " are trimmed before parsing. -3.9 becomes -3, so the double is
		// truncated toward zero rather than rounded. Boolean true reads as 1.
		assertEquals(42, new BaseData(10, " 42 ").getInteger(ex));
		assertEquals(-3, new BaseData(7, Double.valueOf(-3.9)).getLong(ex));
		assertEquals(1, new BaseData(1, Boolean.TRUE).getShort(ex));
		assertTrue(new BaseData(10, "TRUE").getBoolean(ex));
		// A numeric string is also accepted as a boolean, and "0.0" reads as false.
		assertFalse(new BaseData(10, "0.0").getBoolean(ex));
		// The result is the short decimal 0.1, not the exact binary value of the float, which has
		// many more digits.
		assertEquals(new BigDecimal("0.1"), new BaseData(6, Float.valueOf(0.1f)).getBigDecimal(ex));
		// 1E+3 comes back in plain form as "1000", not in exponent form.
		assertEquals("1000", new BaseData(8, new BigDecimal("1E+3")).getString(-1, ex));
		// A maximum length of 2 cuts "abc" to "ab"; -1 leaves the value whole.
		assertEquals("ab", new BaseData(10, "abc").getString(2, ex));
		// Bytes become two upper-case hex digits each: 10 gives 0A and -1 gives FF. The lower-case
		// string "0aff" parses back to the same bytes.
		assertEquals("0AFF", new BaseData(2, new byte[] { 10, -1 }).getString(-1, ex));
		assertArrayEquals(new byte[] { 10, -1 }, new BaseData(10, "0aff").getBytes(-1, ex));
		BaseData ts = new BaseData(13, Timestamp.valueOf("2024-03-05 14:07:09.5"));
		// The date keeps only the day and the time only whole seconds, so the .5 is dropped.
		assertEquals(Date.valueOf("2024-03-05"), ts.getDate(ex));
		assertEquals(Time.valueOf("14:07:09"), ts.getTime(ex));
		// A date-only string becomes midnight of that day.
		assertEquals(Timestamp.valueOf("2024-03-05 00:00:00"), new BaseData(10, "2024-03-05").getTimestamp(ex));
		BaseData ascii = new BaseData(15, new ByteArrayInputStream("12".getBytes()));
		// The byte stream value is read as the text "12" and then parsed.
		assertEquals(12, ascii.getInteger(ex));
		// Three chars as UCS-2 measure 6 bytes, two per char.
		assertEquals(6, ((BaseInputStreamWrapper) new BaseData(10, "abc").getUCS2InputStream(-1, null, ex)).determineLength());
		// SQL NULL gives the JDBC defaults.
		BaseData sqlNull = new BaseData(4, null);
		assertEquals(0, sqlNull.getInteger(ex));
		assertFalse(sqlNull.getBoolean(ex));
		assertNull(sqlNull.getString(-1, ex));
		// The class of the value decides; the SQL type only when there is no value.
		assertEquals(4, BaseData.getJavaObjectType(null, Types.INTEGER));
		// "1" gives 10, the same code used for the String values above, even though the SQL type
		// says INTEGER.
		assertEquals(10, BaseData.getJavaObjectType("1", Types.INTEGER));
	}

	@Test
	public void failures() throws Exception
	{
		BaseData[] values = { new BaseData(10, "abc"), new BaseData(4, Integer.valueOf(70000)),
			new BaseData(7, Double.valueOf(Double.NaN)), new BaseData(11, Date.valueOf("2024-03-05")),
			new BaseData(4, Integer.valueOf(1)), new BaseData(10, "xyz"), new BaseData(10, "2024-03-05x") };
		// Each index pairs a value with one getter. "abc" is no integer, 70000 is past a short's
		// 32767, NaN has no long value, a Date has no time part, and "2024-03-05x" has trailing
		// text. Indexes 4 and 5 fall to getBytes, with an Integer and the non-hex "xyz".
		for (int i = 0; i < values.length; i++)
		{
			try
			{
				switch (i)
				{
				case 0: values[i].getInteger(ex); break;
				case 1: values[i].getShort(ex); break;
				case 2: values[i].getLong(ex); break;
				case 3: values[i].getTime(ex); break;
				case 6: values[i].getDate(ex); break;
				default: values[i].getBytes(-1, ex);
				}
				fail("value " + i);
			}
			catch (SQLException e)
			{
				// All seven failures must share this SQLState; a different exception type would
				// escape the catch and fail the test.
				assertEquals("22018", e.getSQLState());
			}
		}
	}

	// A stream that cannot be marked is cached by the driver, measured, and read again after reset.
	@Test
	public void binaryStreamCachesAndRereads() throws Exception
	{
		byte[] bytes = new byte[5000];
		bytes[4999] = -2;
		// Two joined streams give one stream of 5000 bytes that cannot be marked. Its last byte,
		// -2, shows the read went past the 3000-byte seam.
		InputStream in = new SequenceInputStream(new ByteArrayInputStream(bytes, 0, 3000), new ByteArrayInputStream(bytes, 3000, 2000));
		BaseData d = new BaseData(14, in);
		BaseInputStreamWrapper w = (BaseInputStreamWrapper) d.getBinaryStream(-1, null, ex);
		assertFalse(w.markSupported());
		assertEquals(5000, w.determineLength());
		// After determineLength the same wrapper object comes back, and it now supports mark, so
		// it can be read once and then reset.
		assertTrue(d.getBinaryStream(-1, null, ex) == w && w.markSupported());
		assertArrayEquals(bytes, w.readAllBytes());
		w.reset();
		// After the reset, getBytes on the BaseData yields the same 5000 bytes again.
		assertArrayEquals(bytes, d.getBytes(-1, ex));
	}
}
