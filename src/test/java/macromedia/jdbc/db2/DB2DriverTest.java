/*
 * Runs the DB2 driver through DriverManager against a Derby network server that is started once
 * for the whole class. It covers rows spanning several query blocks, update counts, prepared
 * parameters of many types, and procedures with output parameters and result sets. It also covers
 * batches, generated keys, LOBs, cancel and server or driver errors. Every test shares the one
 * connection and Statement opened in start and closed in stop. Each test creates its own tables
 * under its own names, since the in-memory database lives for the whole class.
 */
package macromedia.jdbc.db2;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.sql.*;

import org.apache.derby.drda.NetworkServerControl;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The DB2 driver against Derby's network server, a real DRDA server, started here
 * on loopback with an in-memory database.
 */
public class DB2DriverTest
{
	/**
	 * Shared by every test: set in start and used by stop to shut down.
	 */
	private static NetworkServerControl server;
	static Connection c;
	private static Statement s;

	@BeforeClass
	public static void start() throws Exception
	{
		// Derby writes its files under derby.system.home, so they go to the temp directory instead
		// of the working directory.
		System.setProperty("derby.system.home", System.getProperty("java.io.tmpdir"));
		// A build without every driver breaks DriverManager's service loading before Derby's.
		Class.forName("org.apache.derby.jdbc.EmbeddedDriver");
		// The embedded driver creates the in-memory database first, so the network URL can name it
		// without create. Closing this connection leaves the database in memory.
		DriverManager.getConnection("jdbc:derby:memory:DB2T;create=true").close();
		// Derby cannot report a port it chose itself, so a free one is found first.
		ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int port = free.getLocalPort();
		free.close();
		server = new NetworkServerControl(InetAddress.getByName("127.0.0.1"), port);
		server.start(null);
		// Polls every 100 ms and allows up to 300 tries, about 30 seconds, before the class fails.
		for (int i = 0; !ping(); i++)
		{
			assertTrue(i < 300);
			Thread.sleep(100);
		}
		// The driver reaches the chosen port on loopback and names the in-memory database by its
		// Derby name.
		c = DriverManager.getConnection("jdbc:macromedia:db2://127.0.0.1:" + port + ";DatabaseName=memory:DB2T;User=app;Password=pw");
		s = c.createStatement();
	}

	private static boolean ping()
	{
		try
		{
			// ping throws until the server answers, so any exception here just means not ready
			// yet.
			server.ping();
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	@AfterClass
	public static void stop() throws Exception
	{
		// The connection is closed before the server goes down, so the close can still reach it.
		c.close();
		server.shutdown();
	}

	// Rows that take several query blocks, counts of execute immediate, DDL, product answers.
	@Test
	public void queriesAndUpdates() throws Exception
	{
		s.executeUpdate("create table q (id int, v varchar(80))");
		assertEquals(1, s.executeUpdate("insert into q values (0, 'a value long enough to fill the query blocks quickly')"));
		// Each insert copies every row with ids shifted by n and doubles the table. n runs 1, 2, 4
		// … 2048, so the counts equal n and 1 + 1 + 2 + … + 2048 = 4096 rows with ids 0 to 4095.
		for (int n = 1; n < 4096; n *= 2)
		{
			assertEquals(n, s.executeUpdate("insert into q select id + " + n + ", v from q"));
		}
		ResultSet rs = s.executeQuery("select id, v from q order by id");
		int rows = 0;
		while (rs.next())
		{
			// Ids must arrive in order 0 to 4095, which shows no row was lost or repeated across
			// blocks.
			assertEquals(rows++, rs.getInt(1));
		}
		assertEquals(4096, rows);
		// The results end after an update count, and an update is no query (6010).
		assertFalse(s.execute("update q set v = v where id = 0"));
		// After an update count there is no further result, which gives false and -1.
		assertFalse(s.getMoreResults());
		assertEquals(-1, s.getUpdateCount());
		try
		{
			s.executeQuery("update q set v = v where id = 0");
			fail();
		}
		catch (SQLException e)
		{
			assertEquals(new macromedia.jdbc.base.BaseExceptions().getException(6010).getMessage(), e.getMessage());
		}
		assertEquals(4096, s.executeUpdate("delete from q"));
		s.executeUpdate("drop table q");
		// Derby reports major version 10 through the driver's metadata.
		assertEquals(10, c.getMetaData().getDatabaseMajorVersion());
	}

	@Test
	public void preparedParameters() throws Exception
	{
		// Each column has its own type, so each setter below sends a different encoding; z
		// receives only the null.
		s.executeUpdate("create table p (i int, b bigint, d double, n decimal(9,3), v varchar(20), t timestamp, tm time,"
			+ " x varchar(8) for bit data, lv long varchar, ch char(3), dt date, y char(2) for bit data, z int)");
		PreparedStatement ps = c.prepareStatement("insert into p values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
		ps.setInt(1, 7);
		ps.setLong(2, 1L << 40);
		ps.setDouble(3, 0.5);
		ps.setBigDecimal(4, new BigDecimal("-12.345"));
		ps.setString(5, "h\u00e9llo");
		ps.setTimestamp(6, Timestamp.valueOf("2020-01-02 03:04:05.123456"));
		ps.setTime(7, Time.valueOf("10:11:12"));
		// The declared lengths 3 and 13 equal the data exactly.
		ps.setBinaryStream(8, new ByteArrayInputStream(new byte[] {1, 2, 3}), 3);
		ps.setCharacterStream(9, new StringReader("from a reader"), 13);
		ps.setString(10, "ab");
		ps.setDate(11, Date.valueOf("2021-03-04"));
		ps.setBytes(12, new byte[] {-1, 0});
		ps.setNull(13, Types.INTEGER);
		assertEquals(1, ps.executeUpdate());
		ParameterMetaData md = ps.getParameterMetaData();
		assertEquals(Types.DECIMAL, md.getParameterType(4));
		// The metadata reports the column's DECIMAL type and its precision of 9.
		assertEquals(9, md.getPrecision(4));
		ps = c.prepareStatement("select * from p where i = ?");
		ps.setInt(1, 7);
		ResultSet rs = ps.executeQuery();
		assertTrue(rs.next());
		assertEquals(1L << 40, rs.getLong(2));
		assertEquals(0.5, rs.getDouble(3), 0);
		assertEquals(new BigDecimal("-12.345"), rs.getBigDecimal(4));
		assertEquals("h\u00e9llo", rs.getString(5));
		assertEquals(Timestamp.valueOf("2020-01-02 03:04:05.123456"), rs.getTimestamp(6));
		assertEquals(Time.valueOf("10:11:12"), rs.getTime(7));
		assertArrayEquals(new byte[] {1, 2, 3}, rs.getBytes(8));
		assertEquals("from a reader", rs.getString(9));
		// char(3) pads "ab" with a blank.
		assertEquals("ab ", rs.getString(10));
		assertEquals(Date.valueOf("2021-03-04"), rs.getDate(11));
		assertArrayEquals(new byte[] {-1, 0}, rs.getBytes(12));
		assertNull(rs.getObject(13));
		// 168 parameters fill two groups of descriptors
		String columns = "c1 int", markers = "?";
		// c1 plus c2 to c168 gives 168 columns and 168 markers.
		for (int i = 2; i <= 168; i++)
		{
			columns += ", c" + i + " int";
			markers += ", ?";
		}
		s.executeUpdate("create table w (" + columns + ")");
		ps = c.prepareStatement("insert into w values (" + markers + ")");
		for (int i = 1; i <= 168; i++)
		{
			ps.setInt(i, i);
		}
		assertEquals(1, ps.executeUpdate());
		rs = s.executeQuery("select c168 from w");
		assertTrue(rs.next());
		// c168 holding 168 shows that the last parameter went through.
		assertEquals(168, rs.getInt(1));
	}

	/**
	 * Run by procedure io. b and c arrive as one-element arrays for OUT and INOUT; with a = 4 and
	 * c = 10 they come back as "v4" and 14.
	 */
	public static void inout(int a, String[] b, int[] c)
	{
		b[0] = "v" + a;
		c[0] += a;
	}

	/**
	 * The query runs on the caller's own connection, and the result set is handed back through
	 * rs[0] as the dynamic result set of procedure rs.
	 */
	public static void rows(int a, ResultSet[] rs) throws SQLException
	{
		rs[0] = DriverManager.getConnection("jdbc:default:connection").createStatement()
			.executeQuery("select tablename from sys.systables where tablename like 'SYSC%' order by 1 fetch first " + a + " rows only");
	}

	/**
	 * Gives b followed by the byte count, so "x" with 2 bytes returns "x2".
	 */
	public static void join(byte[] a, String b, String[] c)
	{
		c[0] = b + a.length;
	}

	@Test
	public void procedures() throws Exception
	{
		s.executeUpdate("create procedure io(in a int, out b varchar(9), inout c int) language java parameter style java"
			+ " no sql external name 'macromedia.jdbc.db2.DB2DriverTest.inout'");
		s.executeUpdate("create procedure rs(in a int) language java parameter style java reads sql data"
			+ " dynamic result sets 1 external name 'macromedia.jdbc.db2.DB2DriverTest.rows'");
		CallableStatement cs = c.prepareCall("{call io(?, ?, ?)}");
		cs.setInt(1, 4);
		cs.registerOutParameter(2, Types.VARCHAR);
		cs.setInt(3, 10);
		cs.registerOutParameter(3, Types.INTEGER);
		cs.execute();
		assertEquals("v4", cs.getString(2));
		assertEquals(14, cs.getInt(3));
		// with a return value, each input keeps the type of its own parameter
		s.executeUpdate("create procedure jn(in a long varchar for bit data, in b varchar(9), out c varchar(20)) language java parameter style java"
			+ " no sql external name 'macromedia.jdbc.db2.DB2DriverTest.join'");
		// The text has four markers for the three parameters of jn; marker 1 is the return value,
		// registered as INTEGER.
		cs = c.prepareCall("{? = call jn(?, ?, ?)}");
		cs.registerOutParameter(1, Types.INTEGER);
		cs.setBytes(2, new byte[2]);
		cs.setString(3, "x");
		cs.registerOutParameter(4, Types.VARCHAR);
		cs.execute();
		assertEquals("x2", cs.getString(4));
		cs = c.prepareCall("{call rs(?)}");
		cs.setInt(1, 2);
		assertTrue(cs.execute());
		ResultSet rs = cs.getResultSet();
		assertTrue(rs.next());
		// Of the tables matching SYSC% in name order, SYSCHECKS comes first, and fetch first 2
		// leaves exactly two rows.
		assertEquals("SYSCHECKS", rs.getString(1));
		assertTrue(rs.next());
		assertFalse(rs.next());
		// It runs again and closes with its result sets; stop() closes the connection after it.
		assertTrue(cs.execute());
		cs.close();
	}

	@Test
	public void batches() throws Exception
	{
		s.executeUpdate("create table b (id int primary key)");
		s.addBatch("insert into b values (1)");
		s.addBatch("insert into b values (2)");
		s.addBatch("update b set id = id + 10");
		// Each insert adds one row, and the update then changes both, which gives 1, 1, 2.
		assertArrayEquals(new int[] {1, 1, 2}, s.executeBatch());
		PreparedStatement ps = c.prepareStatement("insert into b values (?)");
		// The table now holds 11 and 12, so 11 breaks the primary key while 3 and 4 go in.
		int[] ids = {3, 11, 4};
		for (int i = 0; i < ids.length; i++)
		{
			ps.setInt(1, ids[i]);
			ps.addBatch();
		}
		try
		{
			ps.executeBatch();
			fail();
		}
		catch (BatchUpdateException e)
		{
			// The batch goes on past the failure, so only the middle entry is EXECUTE_FAILED;
			// 23505 is the SQLState of the duplicate key.
			assertArrayEquals(new int[] {1, Statement.EXECUTE_FAILED, 1}, e.getUpdateCounts());
			assertEquals("23505", e.getSQLState());
		}
		s.addBatch("select * from b");
		// A query in a Statement batch is refused with 6053, and a query in a prepared batch with
		// 6090.
		assertBatchFails(s, "6053");
		ps = c.prepareStatement("select * from b where id = ?");
		ps.setInt(1, 1);
		ps.addBatch();
		assertBatchFails(ps, "6090");
	}

	// A batch the driver refuses before sending it, with the text of the message id.
	private static void assertBatchFails(Statement st, String id) throws Exception
	{
		try
		{
			st.executeBatch();
			fail();
		}
		catch (BatchUpdateException e)
		{
			// The id is given as text and parsed to the message number that BaseExceptions looks
			// up.
			assertEquals(new macromedia.jdbc.base.BaseExceptions().getException(Integer.parseInt(id)).getMessage(), e.getMessage());
		}
	}

	@Test
	public void generatedKeys() throws Exception
	{
		// The identity starts at 5, so the first insert takes 5 and the second 6.
		s.executeUpdate("create table g (id int generated always as identity (start with 5), v int)");
		s.executeUpdate("insert into g (v) values (1)");
		assertEquals(1, s.executeUpdate("insert into g (v) values (2)", Statement.RETURN_GENERATED_KEYS));
		ResultSet rs = s.getGeneratedKeys();
		assertTrue(rs.next());
		assertEquals(6, rs.getInt(1));
	}

	// LOBs over 32K go as EXTDTA both ways.
	@Test
	public void lobs() throws Exception
	{
		s.executeUpdate("create table l (b blob(1M), c clob(1M))");
		// 40000 is past the 32K named above. The cast in (byte) i runs the bytes through all 256
		// values, and the chars cycle a to z.
		byte[] bytes = new byte[40000];
		char[] chars = new char[40000];
		for (int i = 0; i < bytes.length; i++)
		{
			bytes[i] = (byte) i;
			chars[i] = (char) ('a' + i % 26);
		}
		PreparedStatement ps = c.prepareStatement("insert into l values (?, ?)");
		ps.setBinaryStream(1, new ByteArrayInputStream(bytes), bytes.length);
		ps.setCharacterStream(2, new StringReader(new String(chars)), chars.length);
		assertEquals(1, ps.executeUpdate());
		ResultSet rs = s.executeQuery("select b, c from l");
		assertTrue(rs.next());
		assertArrayEquals(bytes, rs.getBlob(1).getBytes(1, bytes.length));
		try
		{
			// positions count from 1
			rs.getBlob(1).getBytes(0, 10);
			fail();
		}
		catch (SQLException e)
		{
			// Position 0 gives HY090, not a result.
			assertEquals("HY090", e.getSQLState());
		}
		Clob clob = rs.getClob(2);
		assertEquals(chars.length, clob.length());
		assertEquals(new String(chars), clob.getSubString(1, chars.length));
		// the values read go back as Blob and Clob parameters
		ps.setBlob(1, rs.getBlob(1));
		ps.setClob(2, clob);
		assertEquals(1, ps.executeUpdate());
		rs = s.executeQuery("select count(*) from l where length(b) = 40000 and length(c) = 40000");
		assertTrue(rs.next());
		assertEquals(2, rs.getInt(1));
	}

	// Derby takes no INTRDBRQS (cancel): on the new connection it accepts EXCSAT and then asks
	// for ACCSEC (PRCCNVCD 17); the session of the statement goes on.
	@Test
	public void cancel() throws Exception
	{
		try
		{
			s.cancel();
			fail();
		}
		catch (SQLException e)
		{
			assertEquals("DRDA reply 0x1245 code 17", e.getMessage());
		}
		ResultSet rs = s.executeQuery("select count(*) from sysibm.sysdummy1");
		assertTrue(rs.next());
		assertEquals(1, rs.getInt(1));
	}

	@Test
	public void errors() throws Exception
	{
		try
		{
			s.executeUpdate("insert into nosuch values (1)");
			fail();
		}
		catch (SQLException e)
		{
			assertEquals("42X05", e.getSQLState());
			// The SQLState and error code are the server's own values, passed on by the driver.
			assertEquals(-20001, e.getErrorCode());
		}
		StringBuffer sql = new StringBuffer("select 1 from sysibm.sysdummy1 where 1 = 1");
		// The loop stops at the first length above 32765, so the text just passes that limit.
		while (sql.length() <= 32765)
		{
			sql.append(" and 1 = 1");
		}
		try
		{
			s.executeQuery(sql.toString());
			fail();
		}
		catch (SQLException e)
		{
			// Message 7093 is filled in with the actual length and the limit 32765.
			String[] args = {Integer.toString(sql.length()), "32765"};
			assertEquals(new macromedia.jdbc.base.BaseExceptions().getException(7093, args).getMessage(), e.getMessage());
		}
	}
}
