/*
 * Starts one TDSServer over an in-memory Derby database for user sa/secret before the tests and
 * stops it after. connect appends URL options to the shared url, and each test opens its own
 * connection. The tests cover multi-result statements, prepared parameters, calls in escape and
 * exec syntax, DatabaseMetaData, batches, generated keys, cursors, cancel and query timeout,
 * describe, max field size, errors and a server that goes away. Every test writes to the same
 * database, so each creates tables and routines under its own names. addOne, twice, empInfo and
 * running are the Java bodies of Derby routines the tests create.
 */
package macromedia.jdbc.sqlserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.BatchUpdateException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLTimeoutException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import macromedia.jdbc.base.BaseExceptions;
import stubs.TDSServer;

// The SQL Server driver, through DriverManager against the TDS stand-in.
public class SQLServerTest
{
	/**
	 * Set by start and shared by every test.
	 */
	static TDSServer server;
	static String url;

	@BeforeClass
	public static void start() throws Exception
	{
		// brokenConnection starts a second server on this same Derby URL.
		server = new TDSServer(0, "jdbc:derby:memory:SQLServerTest;create=true", "sa", "secret");
		server.start();
		url = "jdbc:macromedia:sqlserver://localhost:" + server.getPort() + ";user=sa;password=secret";
	}

	@AfterClass
	public static void stop() throws Exception
	{
		server.stop();
	}

	/**
	 * options are appended unchanged, so each must start with ";", as in ";selectMethod=cursor".
	 */
	static Connection connect(String options) throws Exception
	{
		return DriverManager.getConnection(url + options);
	}

	@Test
	public void statementResults() throws Exception
	{
		Connection c = connect("");
		Statement s = c.createStatement();
		s.execute("create table st (id int, name varchar(10))");
		assertEquals(1, s.executeUpdate("insert into st values (1, 'one')"));
		// The first result is the insert's update count, so execute returns false. The select
		// follows, then the update of both rows.
		assertFalse(s.execute("insert into st values (2, 'two'); select id, name from st order by id; update st set name = 'x'"));
		assertEquals(1, s.getUpdateCount());
		assertTrue(s.getMoreResults());
		ResultSet r = s.getResultSet();
		ResultSetMetaData m = r.getMetaData();
		assertEquals(2, m.getColumnCount());
		assertEquals("NAME", m.getColumnName(2));
		assertEquals(Types.INTEGER, m.getColumnType(1));
		assertEquals("java.lang.Integer", m.getColumnClassName(1));
		assertTrue(r.next());
		assertEquals(1, r.getInt(1));
		try
		{
			// an INT is no LOB
			r.getBlob(1);
			fail();
		}
		catch (SQLException e)
		{
			assertEquals("22018", e.getSQLState());
		}
		assertEquals("one", r.getString("name"));
		assertTrue(r.next());
		assertFalse(r.next());
		// Past the result set comes the update's count of 2. The next call finds nothing, and the
		// count then reads -1.
		assertFalse(s.getMoreResults());
		assertEquals(2, s.getUpdateCount());
		assertFalse(s.getMoreResults());
		assertEquals(-1, s.getUpdateCount());
		c.setAutoCommit(false);
		s.execute("delete from st");
		// The rollback undoes the delete, so the count below is still 2.
		c.rollback();
		c.setAutoCommit(true);
		r = s.executeQuery("select count(*) from st");
		assertTrue(r.next());
		assertEquals(2, r.getInt(1));
		// A reply of several packets, left unread while another statement takes the wire.
		r = s.executeQuery("select columnname, columnname from sys.syscolumns");
		assertTrue(r.next());
		// This query runs while r still has unread rows. n starts at 1 for the row r already
		// returned.
		ResultSet count = c.createStatement().executeQuery("select count(*) from sys.syscolumns");
		assertTrue(count.next());
		int n = 1;
		while (r.next())
		{
			n++;
		}
		assertEquals(count.getInt(1), n);
		c.close();
	}

	@Test
	public void preparedParameters() throws Exception
	{
		Connection c = connect("");
		c.createStatement().execute("create table pt (i int, b bigint, d decimal(10,2), v varchar(20), ts timestamp, dt date, t time, bin varchar(8) for bit data, n int, txt long varchar)");
		PreparedStatement p = c.prepareStatement("insert into pt values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
		Timestamp ts = Timestamp.valueOf("2020-02-29 13:14:15.123");
		for (int i = 1; i <= 2; i++)
		{
			p.setInt(1, i);
			p.setLong(2, 1L << 40);
			p.setBigDecimal(3, new BigDecimal("-12.34"));
			// A non-ASCII character checks the string's encoding, and again in the where clause at
			// 614.
			p.setString(4, "é" + i);
			p.setTimestamp(5, ts);
			p.setDate(6, Date.valueOf("1999-12-31"));
			p.setTime(7, Time.valueOf("23:59:58"));
			p.setBytes(8, new byte[] {1, (byte) 0xff});
			p.setNull(9, Types.INTEGER);
			// 8 is the length of "streamed".
			p.setCharacterStream(10, new StringReader("streamed"), 8);
			assertEquals(1, p.executeUpdate());
		}
		p = c.prepareStatement("select * from pt where i = ? and v = ?");
		p.setInt(1, 2);
		p.setString(2, "é2");
		ResultSet r = p.executeQuery();
		assertTrue(r.next());
		// The reused handle still reads APP.PT; a new prepare after SET SCHEMA would read the empty S.PT.
		c.createStatement().execute("create table s.pt (i int)");
		c.createStatement().execute("set schema s");
		r = p.executeQuery();
		assertTrue(r.next());
		assertEquals(1L << 40, r.getLong(2));
		assertEquals(new BigDecimal("-12.34"), r.getBigDecimal(3));
		assertEquals(ts, r.getTimestamp(5));
		assertEquals(Date.valueOf("1999-12-31"), r.getDate(6));
		assertEquals(Time.valueOf("23:59:58"), r.getTime(7));
		assertArrayEquals(new byte[] {1, (byte) 0xff}, r.getBytes(8));
		// An SQL NULL int reads as 0, and only wasNull tells it apart.
		assertEquals(0, r.getInt(9));
		assertTrue(r.wasNull());
		assertEquals("streamed", r.getString(10));
		assertFalse(r.next());
		// A timestamp in the 1800s must come back unchanged.
		ts = Timestamp.valueOf("1890-07-14 08:30:00");
		p = c.prepareStatement("values cast(? as timestamp)");
		p.setTimestamp(1, ts);
		r = p.executeQuery();
		r.next();
		assertEquals(ts, r.getTimestamp(1));
		c.close();
	}

	/**
	 * Derby passes each OUT parameter as a one-element array. With a = 41: b[0] is 42 and c[0] is
	 * "n41".
	 */
	public static void addOne(int a, int[] b, String[] c)
	{
		b[0] = a + 1;
		c[0] = "n" + a;
	}

	public static int twice(int a)
	{
		return 2 * a;
	}

	/**
	 * Id 2 gives Bob and 2300.00; any other id gives Ann and 1600.50.
	 */
	public static void empInfo(int id, String[] name, BigDecimal[] salary)
	{
		name[0] = id == 2 ? "Bob" : "Ann";
		salary[0] = new BigDecimal(id == 2 ? "2300.00" : "1600.50");
	}

	@Test
	public void procedures() throws Exception
	{
		Connection c = connect("");
		Statement s = c.createStatement();
		s.execute("create procedure addone(in a int, out b int, out c varchar(20)) parameter style java language java no sql external name 'macromedia.jdbc.sqlserver.SQLServerTest.addOne'");
		s.execute("create function twice(a int) returns int parameter style java language java no sql external name 'macromedia.jdbc.sqlserver.SQLServerTest.twice'");
		// The last two take the return status as parameter 1.
		String[] calls = {"{call addone(?, ?, ?)}", "exec addone ?, ?, ?", "{? = call addone(?, ?, ?)}", "? = exec addone ?, ?, ?"};
		for (int i = 0; i < calls.length; i++)
		{
			CallableStatement p = c.prepareCall(calls[i]);
			// k is 0 for the first two calls and 1 for the last two, shifting each index by one.
			// For i = 3 the input is parameter 2, the outputs are 3 and 4, and the status is 1.
			int k = i / 2;
			p.setInt(1 + k, 41);
			p.registerOutParameter(2 + k, Types.INTEGER);
			p.registerOutParameter(3 + k, Types.VARCHAR);
			if (k == 1)
			{
				p.registerOutParameter(1, Types.INTEGER);
			}
			p.execute();
			assertEquals(42, p.getInt(2 + k));
			assertEquals("n41", p.getString(3 + k));
			if (k == 1)
			{
				// The status reads 0, not SQL NULL, even though addone returns nothing.
				assertEquals(0, p.getInt(1));
				assertFalse(p.wasNull());
			}
		}
		// The function's return value is parameter 1 and its argument is parameter 2.
		CallableStatement p = c.prepareCall("{? = call twice(?)}");
		p.registerOutParameter(1, Types.INTEGER);
		p.setInt(2, 21);
		p.execute();
		assertEquals(42, p.getInt(1));
		// A literal argument: the call goes as SQL text.
		p = c.prepareCall("{call addone(41, ?, ?)}");
		// With the literal in place, the first marker is parameter 1.
		p.registerOutParameter(1, Types.INTEGER);
		p.registerOutParameter(2, Types.VARCHAR);
		p.execute();
		assertEquals("n41", p.getString(2));
		s.execute("create procedure emp_info(in id int, out name varchar(30), out salary decimal(9,2)) parameter style java language java no sql external name 'macromedia.jdbc.sqlserver.SQLServerTest.empInfo'");
		// The literal id 2 selects Bob; the return status is parameter 1.
		p = c.prepareCall("{? = call emp_info(2, ?, ?)}");
		p.registerOutParameter(1, Types.INTEGER);
		p.registerOutParameter(2, Types.VARCHAR);
		p.registerOutParameter(3, Types.DECIMAL, 2);
		p.execute();
		assertEquals(0, p.getInt(1));
		assertFalse(p.wasNull());
		assertEquals("Bob", p.getString(2));
		assertEquals(new BigDecimal("2300.00"), p.getBigDecimal(3));
		// the output comes back in the type the call declares for it
		p = c.prepareCall("{call emp_info(?, ?, ?)}");
		p.setInt(1, 1);
		p.registerOutParameter(2, Types.VARCHAR);
		p.registerOutParameter(3, Types.DECIMAL, 2);
		p.execute();
		// 1600.50 keeps its two decimal places, the scale registered at 712.
		assertEquals(new BigDecimal("1600.50"), p.getBigDecimal(3));
		c.close();
	}

	@Test
	public void databaseMetaData() throws Exception
	{
		Connection c = connect("");
		Statement s = c.createStatement();
		s.execute("create table md_dept (id int primary key, name varchar(20))");
		s.execute("create table md_emp (id int not null primary key, dept int references md_dept(id), pay decimal(9,2))");
		s.execute("create index md_emp_pay on md_emp(pay)");
		s.execute("create procedure md_proc(in a int, out b int, out c varchar(20)) parameter style java language java no sql external name 'macromedia.jdbc.sqlserver.SQLServerTest.addOne'");
		DatabaseMetaData md = c.getMetaData();
		assertFalse(md.getDatabaseProductName().isEmpty());
		assertFalse(md.getDatabaseProductVersion().isEmpty());
		// "_" is a pattern wildcard as well, and the rows come back in name order.
		ResultSet rs = md.getTables(null, null, "MD_%", new String[] {"TABLE"});
		assertTrue(rs.next());
		assertEquals("MD_DEPT", rs.getString("TABLE_NAME"));
		assertTrue(rs.next());
		assertEquals("MD_EMP", rs.getString(3));
		assertEquals("TABLE", rs.getString(4));
		assertFalse(rs.next());
		rs = md.getColumns(null, null, "MD_EMP", null);
		String[] names = {"ID", "DEPT", "PAY"};
		int[] types = {Types.INTEGER, Types.INTEGER, Types.DECIMAL};
		for (int i = 0; i < names.length; i++)
		{
			assertTrue(rs.next());
			assertEquals(names[i], rs.getString("COLUMN_NAME"));
			assertEquals(types[i], rs.getInt("DATA_TYPE"));
			assertEquals(i + 1, rs.getInt("ORDINAL_POSITION"));
			// beyond the procedure's columns
			assertEquals(null, rs.getString("IS_AUTOINCREMENT"));
		}
		assertFalse(rs.next());
		rs = md.getPrimaryKeys(null, null, "MD_DEPT");
		assertTrue(rs.next());
		assertEquals("ID", rs.getString("COLUMN_NAME"));
		rs = md.getImportedKeys(null, null, "MD_EMP");
		assertTrue(rs.next());
		assertEquals("MD_DEPT", rs.getString("PKTABLE_NAME"));
		assertEquals("DEPT", rs.getString("FKCOLUMN_NAME"));
		rs = md.getIndexInfo(null, null, "MD_EMP", false, true);
		String indexes = "";
		while (rs.next())
		{
			indexes += rs.getString("INDEX_NAME") + ":" + rs.getString("COLUMN_NAME") + " ";
		}
		// On failure, the collected INDEX_NAME:COLUMN_NAME pairs are the message.
		assertTrue(indexes, indexes.contains("MD_EMP_PAY:PAY "));
		rs = md.getProcedures(null, null, "MD_%");
		assertTrue(rs.next());
		assertEquals("MD_PROC", rs.getString("PROCEDURE_NAME"));
		// A pattern that matches nothing gives an empty result set.
		assertFalse(md.getTables(null, null, "NO_SUCH_TABLE", null).next());
		// the owners: SQL, not a procedure
		rs = md.getSchemas(null, "AP%");
		assertTrue(rs.next());
		assertEquals("APP", rs.getString("TABLE_SCHEM"));
		// a procedure without parameters
		rs = md.getCatalogs();
		assertTrue(rs.next());
		assertEquals("master", rs.getString(1));
		c.close();
	}

	@Test
	public void batches() throws Exception
	{
		Connection c = connect("");
		Statement s = c.createStatement();
		s.execute("create table bt (id int primary key)");
		s.addBatch("insert into bt values (1)");
		// Changes the only row's id from 1 to 2, so both counts are 1.
		s.addBatch("update bt set id = 2");
		assertArrayEquals(new int[] {1, 1}, s.executeBatch());
		PreparedStatement p = c.prepareStatement("insert into bt values (?)");
		for (int i = 3; i <= 5; i++)
		{
			// The second entry binds 2, which now exists, so the batch binds 3, 2 and 5.
			p.setInt(1, i == 4 ? 2 : i);
			p.addBatch();
		}
		try
		{
			p.executeBatch();
			fail();
		}
		catch (BatchUpdateException e)
		{
			// the duplicate key fails, the batch goes on
			assertArrayEquals(new int[] {1, Statement.EXECUTE_FAILED, 1}, e.getUpdateCounts());
		}
		// After the failed batch the batch is empty, so only this row is counted.
		p.setInt(1, 6);
		p.addBatch();
		assertArrayEquals(new int[] {1}, p.executeBatch());
		p = c.prepareStatement("select id from bt where id = ?");
		p.setInt(1, 1);
		p.addBatch();
		try
		{
			p.executeBatch();
			fail();
		}
		catch (SQLException e)
		{
			// A select in a batch is rejected; the check compares the text of BaseExceptions
			// message 6053.
			assertEquals(new BaseExceptions().getException(6053).getMessage(), e.getMessage());
		}
		// a batch of calls that fails leaves no error to the next one
		s.execute("create procedure nap(in ms bigint) parameter style java language java no sql external name 'java.lang.Thread.sleep'");
		CallableStatement call = c.prepareCall("{call nap(?)}");
		// Thread.sleep throws on a negative time, so the call fails; 0 at 832 succeeds.
		call.setLong(1, -1);
		call.addBatch();
		try
		{
			call.executeBatch();
			fail();
		}
		catch (BatchUpdateException e)
		{
		}
		call.setLong(1, 0);
		call.addBatch();
		call.executeBatch();
		c.close();
	}

	@Test
	public void generatedKeys() throws Exception
	{
		Connection c = connect("");
		Statement s = c.createStatement();
		// Identity values start at 7, so the inserts below get 7 and then 8.
		s.execute("create table gk (id int generated always as identity (start with 7), v int)");
		assertEquals(1, s.executeUpdate("insert into gk (v) values (1)", Statement.RETURN_GENERATED_KEYS));
		ResultSet r = s.getGeneratedKeys();
		// The key column is named IDENTITYCOL and can be read by that label, as at 854.
		assertEquals("IDENTITYCOL", r.getMetaData().getColumnName(1));
		assertTrue(r.next());
		assertEquals(7, r.getInt(1));
		PreparedStatement p = c.prepareStatement("insert into gk (v) values (?)", Statement.RETURN_GENERATED_KEYS);
		p.setInt(1, 2);
		assertEquals(1, p.executeUpdate());
		r = p.getGeneratedKeys();
		assertTrue(r.next());
		assertEquals(8, r.getInt("IDENTITYCOL"));
		c.close();
	}

	@Test
	public void serverCursors() throws Exception
	{
		Connection c = connect(";useServerSideUpdatableCursors=true");
		Statement s = c.createStatement();
		s.execute("create table ct (id int primary key, v varchar(10))");
		for (int i = 1; i <= 5; i++)
		{
			s.executeUpdate("insert into ct values (" + i + ", 'v" + i + "')");
		}
		s = c.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		// With blocks of two rows, rows 3, 4 and 5 are not all in one block.
		s.setFetchSize(2);
		ResultSet r = s.executeQuery("select id from ct order by id");
		assertTrue(r.absolute(4));
		assertEquals(4, r.getInt(1));
		assertTrue(r.previous());
		assertEquals(3, r.getInt(1));
		assertTrue(r.last());
		assertEquals(5, r.getInt(1));
		s = c.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
		s.setFetchSize(2);
		r = s.executeQuery("select id, v from ct");
		// the second row of a block
		assertTrue(r.next());
		assertTrue(r.next());
		assertEquals(2, r.getInt(1));
		r.updateString(2, "new");
		r.updateRow();
		// The updated value shows in the current row after updateRow.
		assertEquals("new", r.getString(2));
		r.close();
		c.close();
		// Every select through a cursor, a block of two rows at a time.
		c = connect(";selectMethod=cursor");
		s = c.createStatement();
		s.setFetchSize(2);
		r = s.executeQuery("select v from ct order by id");
		int n = 0;
		while (r.next())
		{
			n++;
		}
		// All five rows arrive, in blocks of two.
		assertEquals(5, n);
		r = s.executeQuery("select v from ct where id = 2 for update");
		assertTrue(r.next());
		// The value written through the updatable cursor earlier in this test.
		assertEquals("new", r.getString(1));
		// Without updatable cursors the locking of FOR UPDATE is downgraded.
		assertEquals(new BaseExceptions().getException(7020).getMessage(), s.getWarnings().getMessage());
		// SQL that opens no cursor gives its results as without cursors.
		assertTrue(s.execute("select count(*) from ct; select max(id) from ct") && s.getMoreResults());
		c.close();
	}

	/**
	 * volatile lets the canceling thread see the write made on the server's thread.
	 */
	static volatile boolean running;

	// Called by the server while the long query runs.
	public static int running()
	{
		running = true;
		return 1;
	}

	@Test(timeout = 60000)
	public void cancelAndTimeout() throws Exception
	{
		Connection c = connect("");
		final Statement s = c.createStatement();
		s.execute("create function running() returns int parameter style java language java no sql external name 'macromedia.jdbc.sqlserver.SQLServerTest.running'");
		// minutes, unless the server ends it
		String longQuery = "select count(*) from sys.syscolumns a, sys.syscolumns b, sys.syscolumns c, sys.syscolumns d where running() = 1";
		new Thread()
		{
			public void run()
			{
				try
				{
					// Polls every 10 ms so that cancel is sent only after the query is running.
					while (!running)
					{
						Thread.sleep(10);
					}
					s.cancel();
				}
				catch (Exception e)
				{
					// the statement then runs to its end and the test fails
				}
			}
		}.start();
		try
		{
			s.execute(longQuery);
			fail();
		}
		catch (SQLException e)
		{
			// HY008 is the SQLState for a canceled operation.
			assertEquals("HY008", e.getSQLState());
		}
		// One second; the limit surfaces as SQLTimeoutException.
		s.setQueryTimeout(1);
		assertEquals(1, s.getQueryTimeout());
		try
		{
			s.execute(longQuery);
			fail();
		}
		catch (SQLTimeoutException e)
		{
		}
		// 0 removes the limit, and the statement still works after being canceled and timing out.
		s.setQueryTimeout(0);
		ResultSet r = s.executeQuery("values 1");
		assertTrue(r.next());
		c.close();
	}

	@Test
	public void describeAndMaxFieldSize() throws Exception
	{
		Connection c = connect("");
		Statement s = c.createStatement();
		s.execute("create table ft (id int, v varchar(20))");
		s.execute("insert into ft values (1, 'abcdefgh')");
		PreparedStatement p = c.prepareStatement("select v, id from ft where id = ?");
		// Columns are described before execution, with the parameter still unset.
		ResultSetMetaData m = p.getMetaData();
		assertEquals(2, m.getColumnCount());
		assertEquals("V", m.getColumnName(1));
		assertEquals(Types.INTEGER, m.getColumnType(2));
		s.setMaxFieldSize(8);
		ResultSet r = s.executeQuery("select v from ft");
		assertTrue(r.next());
		// 8 bytes are 4 characters of UCS-2
		assertEquals("abcd", r.getString(1));
		c.close();
	}

	@Test
	public void errors() throws Exception
	{
		try
		{
			DriverManager.getConnection(url.replace("secret", "wrong"));
			fail();
		}
		catch (SQLException e)
		{
			// Only the password differs, so 18456 is the code for the refused login.
			assertEquals(18456, e.getErrorCode());
		}
		Connection c = connect("");
		Statement s = c.createStatement();
		try
		{
			s.executeQuery("select * from nosuchtable");
			fail();
		}
		catch (SQLException e)
		{
			// The stand-in gives Derby's error code and starts the text with Derby's SQLState.
			assertEquals(30000, e.getErrorCode());
			assertEquals("HY000", e.getSQLState());
			assertTrue(e.getMessage().startsWith("42X05"));
		}
		s.execute("create table et (id int)");
		s.execute("insert into et values (1), (2)");
		// Row 1 gives 10 / (1 - 2) = -10; row 2 divides by zero, which is SQLState 22012 at 1028.
		ResultSet r = s.executeQuery("select 10 / (id - 2) from et");
		assertTrue(r.next());
		try
		{
			// an error between the rows
			r.next();
			fail();
		}
		catch (SQLException e)
		{
			assertTrue(e.getMessage().startsWith("22012"));
		}
		PreparedStatement p = c.prepareStatement("values cast(? as varchar(5))");
		try
		{
			// The statement has one marker, so index 2 is out of range, SQLState 07009.
			p.setInt(2, 1);
			fail();
		}
		catch (SQLException e)
		{
			assertEquals("07009", e.getSQLState());
		}
		p.setString(1, "abc");
		r = p.executeQuery();
		assertTrue(r.next());
		try
		{
			// "abc" is not a number, so the conversion fails with SQLState 22018.
			r.getInt(1);
			fail();
		}
		catch (SQLException e)
		{
			assertEquals("22018", e.getSQLState());
		}
		s.close();
		try
		{
			s.executeQuery("values 1");
			fail();
		}
		catch (SQLException e)
		{
			// HY010 is the SQLState for the closed statement; 1070 gives the same for the closed
			// connection.
			assertEquals("HY010", e.getSQLState());
		}
		c.close();
		try
		{
			c.createStatement();
			fail();
		}
		catch (SQLException e)
		{
			assertEquals("HY010", e.getSQLState());
		}
	}

	@Test
	public void brokenConnection() throws Exception
	{
		// A second server on the same database, stopped once the connection is open so that the
		// next call fails.
		TDSServer other = new TDSServer(0, "jdbc:derby:memory:SQLServerTest;create=true", "sa", "secret");
		other.start();
		Connection c = DriverManager.getConnection(url.replace(":" + server.getPort() + ";", ":" + other.getPort() + ";"));
		Statement s = c.createStatement();
		other.stop();
		try
		{
			s.execute("values 1");
			fail();
		}
		catch (SQLException e)
		{
			// The first failure comes from the lost server.
			assertTrue(e.getMessage(), e.getMessage().contains("DDTEK1"));
		}
		try
		{
			// the connection was closed
			s.execute("values 1");
			fail();
		}
		catch (SQLException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("DDTEK1"));
		}
	}
}
