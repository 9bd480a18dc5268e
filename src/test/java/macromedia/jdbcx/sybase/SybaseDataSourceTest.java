/*
 * Tests SybaseDataSource against two local TDSServer instances backed by in-memory Derby, one
 * reporting server version 12.5.0 and one 11.9.0. The first server is built and started before the
 * second, and the xa table is created once through it for the whole class. The tests cover
 * rebuilding a data source from its JNDI Reference, the select-method and code-page settings on a
 * live connection, the life of XA branches through prepare, recover, commit and rollback, the
 * error for an unknown branch, and the refusal of XA below version 12.
 */
package macromedia.jdbcx.sybase;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.naming.Reference;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import macromedia.jdbc.base.BaseExceptions;
import macromedia.jdbc.sybase.SybaseConnection;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import stubs.TDSServer;

public class SybaseDataSourceTest
{
	static TDSServer server;
	static TDSServer oldServer;

	@BeforeClass
	public static void start() throws Exception
	{
		server = new TDSServer(0, "jdbc:derby:memory:sybase;create=true", "sa", "secret");
		server.serverVersion = "12.5.0";
		server.start();
		// This URL lacks create=true, so the second server opens the in-memory database that the
		// first server's URL creates.
		oldServer = new TDSServer(0, "jdbc:derby:memory:sybase", "sa", "secret");
		oldServer.serverVersion = "11.9.0";
		oldServer.start();
		Connection c = dataSource(server).getConnection();
		// Only branchesCommitRollBackAndAreRecovered writes to this table, so its final query sees
		// just that test's rows.
		c.createStatement().executeUpdate("create table xa (n int)");
		c.close();
	}

	@AfterClass
	public static void stop() throws Exception
	{
		server.stop();
		oldServer.stop();
	}

	/**
	 * Callers set any further properties on the returned data source; every test logs in as sa
	 * with the password the servers were built with.
	 */
	static SybaseDataSource dataSource(TDSServer s)
	{
		SybaseDataSource ds = new SybaseDataSource();
		ds.setServerName("127.0.0.1");
		ds.setPortNumber(s.getPort());
		ds.setUser("sa");
		ds.setPassword("secret");
		return ds;
	}

	/**
	 * Each call builds a new Xid, so the resource must match branches by value; xid(1) has format
	 * 0x1234, global id {1} and qualifier {1, 2}, which is what the recover assertions check.
	 */
	static Xid xid(int n)
	{
		return new SybaseImplXAResource.SybaseXid(0x1234, new byte[] {(byte) n}, new byte[] {(byte) n, 2});
	}

	@Test
	public void referenceRebuildsTheDataSource() throws Exception
	{
		SybaseDataSource ds = dataSource(server);
		ds.setDatabaseName("db");
		ds.setSelectMethod("cursor");
		ds.setPrepareMethod("direct");
		ds.setCodePageOverride(null);
		Reference ref = ds.getReference();
		SybaseDataSource back = (SybaseDataSource) new SybaseDataSourceFactory().getObjectInstance(ref, null, null, null);
		// The code page set to null comes back as an empty string, not "null", so the expected
		// text ends in a single space after direct.
		assertEquals("127.0.0.1 " + server.getPort() + " db sa secret cursor direct ",
			back.getServerName() + " " + back.getPortNumber() + " " + back.getDatabaseName() + " " + back.getUser() + " "
			+ back.getPassword() + " " + back.getSelectMethod() + " " + back.getPrepareMethod() + " " + back.getCodePageOverride());
	}

	@Test
	public void connectionTakesSelectMethodAndCodePage() throws Exception
	{
		SybaseDataSource ds = dataSource(server);
		ds.setSelectMethod("cursor");
		ds.setCodePageOverride("Cp1251");
		Connection c = ds.getConnection();
		// The version string 12.5.0 sent by the server is read as the number 12.5.
		assertEquals(12.5, ((SybaseConnection) c).getServerVersion(), 0);
		// the stand-in sends only unicode, so the code page shows in the readers alone
		assertEquals("windows-1251", ((SybaseConnection) c).getTDSConnection().createReader().transliterator.getCharsetName());
		Statement s = c.createStatement();
		s.execute("create table cur (n int)");
		s.executeUpdate("insert into cur values (42)");
		ResultSet rs = s.executeQuery("select n from cur");
		assertTrue(rs.next());
		assertEquals(42, rs.getInt(1));
		try
		{
			// a server cursor keeps its table in use until it is closed
			c.createStatement().execute("drop table cur");
			fail();
		}
		catch (SQLException e)
		{
			// The failed drop is reported with the SQL state at the start of the message.
			assertTrue(e.getMessage().startsWith("X0X95"));
		}
		c.close();
		// A code page name that cannot be resolved makes getConnection throw rather than connect
		// with a default.
		ds.setCodePageOverride("no-such-code-page");
		try
		{
			ds.getConnection();
			fail();
		}
		catch (SQLException e)
		{
		}
	}

	@Test
	public void branchesCommitRollBackAndAreRecovered() throws Exception
	{
		XAConnection xc = dataSource(server).getXAConnection();
		XAResource xa = xc.getXAResource();
		// A one-element array lets the anonymous listener count events from inside its methods.
		final int[] closed = new int[1];
		xc.addConnectionEventListener(new ConnectionEventListener()
		{
			public void connectionClosed(ConnectionEvent e)
			{
				closed[0]++;
			}

			public void connectionErrorOccurred(ConnectionEvent e)
			{
			}
		});
		xa.start(xid(1), XAResource.TMNOFLAGS);
		Connection h = xc.getConnection();
		h.createStatement().executeUpdate("insert into xa values (1)");
		// as a pool does: closing the handle gives it back and leaves the branch open
		h.close();
		assertEquals(1, closed[0]);
		xa.end(xid(1), XAResource.TMSUCCESS);
		assertEquals(XAResource.XA_OK, xa.prepare(xid(1)));
		// Passing both scan flags asks for the whole list in one call; only xid(1) is prepared at
		// this point.
		Xid[] prepared = xa.recover(XAResource.TMSTARTRSCAN | XAResource.TMENDRSCAN);
		assertEquals(1, prepared.length);
		assertEquals(0x1234, prepared[0].getFormatId());
		assertArrayEquals(new byte[] {1}, prepared[0].getGlobalTransactionId());
		assertArrayEquals(new byte[] {1, 2}, prepared[0].getBranchQualifier());
		xa.commit(xid(1), false);
		// This statement comes from a second handle and is reused, so each insert joins whichever
		// branch is started before it.
		Statement s = xc.getConnection().createStatement();
		xa.start(xid(2), XAResource.TMNOFLAGS);
		s.executeUpdate("insert into xa values (2)");
		xa.end(xid(2), XAResource.TMSUCCESS);
		// Rolling back xid(2) discards row 2.
		xa.rollback(xid(2));
		xa.start(xid(3), XAResource.TMNOFLAGS);
		s.executeUpdate("insert into xa values (3)");
		xa.end(xid(3), XAResource.TMSUCCESS);
		// The true flag commits xid(3) in one phase, with no prepare call.
		xa.commit(xid(3), true);
		xc.close();
		Connection other = dataSource(server).getConnection();
		// Rows 1 and 3 remain, from the two committed branches, and row 2 is gone.
		ResultSet rs = other.createStatement().executeQuery("select n from xa order by n");
		assertTrue(rs.next());
		assertEquals(1, rs.getInt(1));
		assertTrue(rs.next());
		assertEquals(3, rs.getInt(1));
		assertFalse(rs.next());
		other.close();
	}

	@Test
	public void commitOfAnUnknownBranchFails() throws Exception
	{
		XAConnection xc = dataSource(server).getXAConnection();
		try
		{
			xc.getXAResource().commit(xid(9), false);
			fail();
		}
		catch (XAException e)
		{
			// A commit of a branch that was never started fails with XAER_NOTA.
			assertEquals(XAException.XAER_NOTA, e.errorCode);
		}
		xc.close();
	}

	@Test
	public void serverBefore12HasNoXA() throws Exception
	{
		try
		{
			dataSource(oldServer).getXAConnection();
			fail();
		}
		catch (SQLException e)
		{
			// The expected text is taken from BaseExceptions key 7020 rather than written out.
			assertEquals(new BaseExceptions().getException(7020).getMessage(), e.getMessage());
		}
	}
}
