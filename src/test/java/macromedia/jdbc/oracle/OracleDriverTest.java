/*
 * Starts one Net8Server for user scott/tiger before the tests and stops it after, and builds url
 * from the port the server reports. Each test opens its own connection through DriverManager with
 * url. The tests read rows written directly into the in-memory Derby database orcl, bind and read
 * back many types, read procedure outputs, read LOBs and bind them again, and check the errors and
 * the state of the connection after failed sends. outputs is the Java body of the Derby procedure
 * that procedureOutputs creates.
 */
package macromedia.jdbc.oracle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.io.StringReader;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.Net8Server;

/**
 * The Oracle driver through DriverManager against the Net8 stand-in.
 */
public class OracleDriverTest
{
	/**
	 * Set by start and shared by every test.
	 */
	static Net8Server server;
	static String url;

	@BeforeClass
	public static void start() throws Exception
	{
		server = new Net8Server(0, "scott", "tiger");
		server.start();
		// Built from getPort() rather than the 0 given to the constructor.
		url = "jdbc:macromedia:oracle://localhost:" + server.getPort() + ";SID=orcl;User=scott;Password=tiger";
	}

	@AfterClass
	public static void stop() throws Exception
	{
		server.stop();
	}

	// Rows are put in through Derby itself, so that the query does not rest on binds.
	@Test
	public void queryFetchesAllTypesOverSeveralFetches() throws Exception
	{
		Connection derby = DriverManager.getConnection("jdbc:derby:memory:orcl;create=true");
		derby.createStatement().execute("create table q (id int, v varchar(10), c char(3), d decimal(9,2), dt date, ts timestamp, r varchar(4) for bit data, n int)");
		PreparedStatement ins = derby.prepareStatement("insert into q values (?, ?, ?, ?, ?, ?, ?, ?)");
		// 25 rows with ids -3 to 21, so "order by id" returns them in insertion order. Every fifth
		// row (i = 4, 9, …, 24) has all columns but id set to NULL.
		for (int i = 0; i < 25; i++)
		{
			boolean nulls = i % 5 == 4;
			ins.setInt(1, i - 3);
			ins.setString(2, nulls ? null : "v" + i);
			ins.setString(3, nulls ? null : "c");
			// For example, i = 7 stores -7.25.
			ins.setBigDecimal(4, nulls ? null : new BigDecimal(i + ".25").negate());
			ins.setDate(5, nulls ? null : java.sql.Date.valueOf("2024-03-05"));
			ins.setTimestamp(6, nulls ? null : Timestamp.valueOf("1999-12-31 23:59:58.123456789"));
			ins.setBytes(7, nulls ? null : new byte[] {1, (byte) i, -1});
			// setObject with Types.INTEGER gives the NULL a type.
			ins.setObject(8, nulls ? null : Integer.valueOf(i), Types.INTEGER);
			ins.executeUpdate();
		}
		derby.close();
		Connection con = DriverManager.getConnection(url);
		ResultSet rs = con.createStatement().executeQuery("select * from q order by id");
		for (int i = 0; i < 25; i++)
		{
			assertTrue(rs.next());
			assertEquals(i - 3, rs.getInt(1));
			// The same test as the insert uses, so the NULL rows line up with i.
			if (i % 5 == 4)
			{
				for (int c = 2; c <= 8; c++)
				{
					assertNull(rs.getObject(c));
				}
				continue;
			}
			assertEquals("v" + i, rs.getString(2));
			// CHAR(3) pads "c" with two spaces.
			assertEquals("c  ", rs.getString(3));
			assertEquals(new BigDecimal("-" + i + ".25"), rs.getBigDecimal(4));
			assertEquals(java.sql.Date.valueOf("2024-03-05"), rs.getDate(5));
			// All nine fraction digits must survive the round trip.
			assertEquals(Timestamp.valueOf("1999-12-31 23:59:58.123456789"), rs.getTimestamp(6));
			assertArrayEquals(new byte[] {1, (byte) i, -1}, rs.getBytes(7));
			assertEquals(i, rs.getInt(8));
		}
		assertFalse(rs.next());
		con.close();
	}

	@Test
	public void bindsOfEveryTypeReadBack() throws Exception
	{
		Connection con = DriverManager.getConnection(url);
		// No boolean or tinyint column is declared, so setBoolean and setByte are read back from
		// SMALLINT columns.
		con.createStatement().executeUpdate("create table b (bt smallint, ti smallint, si smallint, i int, bi bigint, de decimal(10,3), "
			+ "nu numeric(5,1), fl double, re real, db double, ch char(4), vc varchar(20), d date, t time, ts timestamp, tn timestamp, "
			+ "bn varchar(4) for bit data, vb varchar(4) for bit data, nl int, lv long varchar)");
		PreparedStatement ps = con.prepareStatement("insert into b values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
		StringBuffer text = new StringBuffer();
		// 3000 characters cycling a to z for the LONG VARCHAR column.
		for (int i = 0; i < 3000; i++)
		{
			text.append((char) ('a' + i % 26));
		}
		byte[] bytes = {0, -128, 127};
		ps.setBoolean(1, true);
		ps.setByte(2, (byte) -7);
		ps.setShort(3, (short) 300);
		ps.setInt(4, -123456);
		ps.setLong(5, Long.MAX_VALUE);
		ps.setBigDecimal(6, new BigDecimal("-1234.567"));
		ps.setObject(7, new BigDecimal("9999.9"), Types.NUMERIC);
		ps.setObject(8, Double.valueOf(1.5), Types.FLOAT);
		ps.setFloat(9, 2.5f);
		ps.setDouble(10, 3.25);
		// Read back at 252 as "ab  ", padded to CHAR(4).
		ps.setObject(11, "ab", Types.CHAR);
		ps.setString(12, "h\u00e9llo");
		ps.setDate(13, Date.valueOf("2024-02-29"));
		ps.setTime(14, Time.valueOf("13:14:15"));
		ps.setTimestamp(15, Timestamp.valueOf("2001-02-03 04:05:06"));
		// A single nanosecond digit, checked at 257.
		ps.setTimestamp(16, Timestamp.valueOf("2001-02-03 04:05:06.000000007"));
		ps.setObject(17, bytes, Types.BINARY);
		ps.setBytes(18, bytes);
		ps.setNull(19, Types.INTEGER);
		// The declared length equals the reader's characters, 3000.
		ps.setCharacterStream(20, new StringReader(text.toString()), text.length());
		assertEquals(1, ps.executeUpdate());
		ResultSet rs = con.createStatement().executeQuery("select * from b");
		assertTrue(rs.next());
		assertTrue(rs.getBoolean(1));
		assertEquals(-7, rs.getByte(2));
		assertEquals(300, rs.getShort(3));
		assertEquals(-123456, rs.getInt(4));
		assertEquals(Long.MAX_VALUE, rs.getLong(5));
		assertEquals(new BigDecimal("-1234.567"), rs.getBigDecimal(6));
		assertEquals(new BigDecimal("9999.9"), rs.getBigDecimal(7));
		assertEquals(1.5, rs.getDouble(8), 0);
		assertEquals(2.5f, rs.getFloat(9), 0);
		assertEquals(3.25, rs.getDouble(10), 0);
		assertEquals("ab  ", rs.getString(11));
		assertEquals("h\u00e9llo", rs.getString(12));
		assertEquals(Date.valueOf("2024-02-29"), rs.getDate(13));
		assertEquals(Time.valueOf("13:14:15"), rs.getTime(14));
		assertEquals(Timestamp.valueOf("2001-02-03 04:05:06"), rs.getTimestamp(15));
		assertEquals(Timestamp.valueOf("2001-02-03 04:05:06.000000007"), rs.getTimestamp(16));
		assertArrayEquals(bytes, rs.getBytes(17));
		assertArrayEquals(bytes, rs.getBytes(18));
		assertNull(rs.getObject(19));
		assertEquals(text.toString(), rs.getString(20));
		con.close();
	}

	// The Derby procedure behind the call below: each output from the input.
	public static void outputs(int in, int[] i, BigDecimal[] d, String[] s, Date[] dt, Time[] t, Timestamp[] ts, byte[][] b, BigDecimal[] io)
	{
		i[0] = in * 2;
		d[0] = new BigDecimal("-12.5");
		s[0] = "s" + in;
		dt[0] = Date.valueOf("2020-01-02");
		t[0] = Time.valueOf("23:59:59");
		ts[0] = Timestamp.valueOf("2020-01-02 03:04:05");
		b[0] = new byte[] {(byte) in, -1};
		io[0] = io[0].add(BigDecimal.ONE);
	}

	@Test
	public void procedureOutputs() throws Exception
	{
		Connection con = DriverManager.getConnection(url);
		con.createStatement().executeUpdate("create procedure outputs(in a int, out i int, out d decimal(9,2), out s varchar(9), "
			+ "out dt date, out t time, out ts timestamp, out b varchar(4) for bit data, inout io decimal(9,2)) "
			+ "parameter style java language java no sql external name '" + getClass().getName() + ".outputs'");
		// Parameter 1 is the input, 2 to 8 are outputs and 9 is INOUT.
		CallableStatement cs = con.prepareCall("{call outputs(?, ?, ?, ?, ?, ?, ?, ?, ?)}");
		cs.setInt(1, 21);
		int[] types = {Types.INTEGER, Types.DECIMAL, Types.VARCHAR, Types.DATE, Types.TIME, Types.TIMESTAMP, Types.VARBINARY};
		for (int i = 0; i < types.length; i++)
		{
			// types[i] belongs to parameter i + 2, following the procedure's declaration.
			cs.registerOutParameter(i + 2, types[i]);
		}
		cs.setBigDecimal(9, new BigDecimal("1.25"));
		// Scale 2 matches the procedure's decimal(9,2).
		cs.registerOutParameter(9, Types.DECIMAL, 2);
		cs.execute();
		assertEquals(42, cs.getInt(2));
		assertEquals(new BigDecimal("-12.5"), cs.getBigDecimal(3));
		assertEquals("s21", cs.getString(4));
		assertEquals(Date.valueOf("2020-01-02"), cs.getDate(5));
		assertEquals(Time.valueOf("23:59:59"), cs.getTime(6));
		assertEquals(Timestamp.valueOf("2020-01-02 03:04:05"), cs.getTimestamp(7));
		assertArrayEquals(new byte[] {21, -1}, cs.getBytes(8));
		assertEquals(new BigDecimal("2.25"), cs.getBigDecimal(9));
		con.close();
	}

	@Test
	public void lobsReadThroughLocatorsAndBoundAgain() throws Exception
	{
		Connection con = DriverManager.getConnection(url);
		con.createStatement().executeUpdate("create table l (id int, b blob, c clob)");
		byte[] bytes = new byte[5000];
		StringBuffer text = new StringBuffer();
		// bytes[i] is i wrapped to a byte; each character is à plus i mod 20.
		for (int i = 0; i < bytes.length; i++)
		{
			bytes[i] = (byte) i;
			text.append((char) ('\u00e0' + i % 20));
		}
		PreparedStatement ps = con.prepareStatement("insert into l values (?, ?, ?)");
		ps.setInt(1, 1);
		ps.setBytes(2, bytes);
		ps.setString(3, text.toString());
		ps.executeUpdate();
		ResultSet rs = con.createStatement().executeQuery("select b, c from l");
		assertTrue(rs.next());
		Blob blob = rs.getBlob(1);
		Clob clob = rs.getClob(2);
		assertEquals(5000, blob.length());
		// Blob positions start at 1, so position 11 is bytes[10], giving {10, 11, 12}.
		assertArrayEquals(new byte[] {10, 11, 12}, blob.getBytes(11, 3));
		// Clob positions start at 1 too: position 4991 for 20 characters is text.substring(4990),
		// the last 20.
		assertEquals(text.substring(4990), clob.getSubString(4991, 20));
		ps.setInt(1, 2);
		// The Blob and Clob read from row 1 are bound as parameters, and row 2 must then equal the
		// original data.
		ps.setBlob(2, blob);
		ps.setClob(3, clob);
		ps.executeUpdate();
		rs = con.createStatement().executeQuery("select b, c from l where id = 2");
		assertTrue(rs.next());
		assertArrayEquals(bytes, rs.getBytes(1));
		assertEquals(text.toString(), rs.getString(2));
		con.close();
	}

	/**
	 * The timeout keeps a connection that has fallen out of step from hanging the run.
	 */
	@Test(timeout = 60000)
	public void errors() throws Exception
	{
		try
		{
			// Only the password differs, so 1017 is the code for the refused login.
			DriverManager.getConnection(url.replace("tiger", "lion"));
			fail();
		}
		catch (SQLException e)
		{
			assertEquals(1017, e.getErrorCode());
		}
		// Without a SID the connect is refused.
		try
		{
			// Removes the only "orcl" in url, which is the SID value.
			DriverManager.getConnection(url.replace("orcl", ""));
			fail();
		}
		catch (SQLException e)
		{
			assertTrue(e.getMessage().contains("ERR=12504"));
		}
		Connection con = DriverManager.getConnection(url);
		Statement st = con.createStatement();
		try
		{
			st.executeQuery("select * from missing");
			fail();
		}
		catch (SQLException e)
		{
			// Both the error code and the "ORA-00942" message prefix come from the query on the
			// table that does not exist.
			assertEquals(942, e.getErrorCode());
			assertTrue(e.getMessage().startsWith("ORA-00942"));
		}
		st.executeUpdate("create table o (n decimal(5), lv long varchar)");
		PreparedStatement ps = con.prepareStatement("insert into o values (?, ?)");
		// 1E+126 cannot be held by decimal(5), so the send fails with SQLState 22018.
		ps.setBigDecimal(1, new BigDecimal("1E+126"));
		ps.setNull(2, Types.LONGVARCHAR);
		try
		{
			ps.executeUpdate();
			fail();
		}
		catch (SQLException e)
		{
			assertEquals("22018", e.getSQLState());
		}
		// Five nines, the largest magnitude decimal(5) holds.
		ps.setBigDecimal(1, new BigDecimal("-99999"));
		// 3 characters of a declared 4 fail in the client, with part of the message written.
		ps.setCharacterStream(2, new StringReader("abc"), 4);
		try
		{
			ps.executeUpdate();
			fail();
		}
		catch (SQLException e)
		{
		}
		// The messages given up leave the connection in step; a NULL long value goes out.
		ps.setNull(2, Types.LONGVARCHAR);
		// Had the failed sends left data on the wire, this insert or the query after it would
		// fail.
		ps.executeUpdate();
		ResultSet rs = st.executeQuery("select n, lv from o");
		assertTrue(rs.next());
		assertNull(rs.getString(2));
		assertEquals(-99999, rs.getInt(1));
		// So does one given up after a full packet of it was put.
		ps = con.prepareStatement("insert into o (lv, n) values (?, ?)");
		ps.setString(1, "y".repeat(3000));
		ps.setBigDecimal(2, new BigDecimal("1E+130"));
		try
		{
			ps.executeUpdate();
			fail();
		}
		catch (SQLException e)
		{
		}
		// A count of 1 shows that only the row from 401 exists and neither failed insert left a
		// row.
		assertEquals(1, st.executeUpdate("delete from o"));
		con.close();
	}
}
