package macromedia.jdbcx.sybase;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.naming.Reference;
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
		oldServer = new TDSServer(0, "jdbc:derby:memory:sybase", "sa", "secret");
		oldServer.serverVersion = "11.9.0";
		oldServer.start();
		Connection c = dataSource(server).getConnection();
		c.createStatement().executeUpdate("create table xa (n int)");
		c.close();
	}

	@AfterClass
	public static void stop() throws Exception
	{
		server.stop();
		oldServer.stop();
	}

	static SybaseDataSource dataSource(TDSServer s)
	{
		SybaseDataSource ds = new SybaseDataSource();
		ds.setServerName("127.0.0.1");
		ds.setPortNumber(s.getPort());
		ds.setUser("sa");
		ds.setPassword("secret");
		return ds;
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
		assertEquals("127.0.0.1 " + server.getPort() + " db sa secret cursor direct ",
			back.getServerName() + " " + back.getPortNumber() + " " + back.getDatabaseName() + " " + back.getUser() + " "
			+ back.getPassword() + " " + back.getSelectMethod() + " " + back.getPrepareMethod() + " " + back.getCodePageOverride());
	}

	@Test
	public void connectionRunsStatements() throws Exception
	{
		SybaseDataSource ds = dataSource(server);
		ds.setSelectMethod("cursor");
		ds.setCodePageOverride("Cp1252");
		Connection c = ds.getConnection();
		assertEquals(12.5, ((SybaseConnection) c).getServerVersion(), 0);
		ResultSet rs = c.createStatement().executeQuery("values 42");
		assertTrue(rs.next());
		assertEquals(42, rs.getInt(1));
		c.close();
	}

	@Test(expected = SQLException.class)
	public void unknownCodePageFailsTheConnection() throws Exception
	{
		SybaseDataSource ds = dataSource(server);
		ds.setCodePageOverride("no-such-code-page");
		ds.getConnection();
	}

	@Test
	public void branchesCommitRollBackAndAreRecovered() throws Exception
	{
		XAConnection xc = dataSource(server).getXAConnection();
		XAResource xa = xc.getXAResource();
		Connection c = xc.getConnection();
		Xid committed = new SybaseImplXAResource.SybaseXid(1, new byte[] {1}, new byte[] {2});
		Xid rolledBack = new SybaseImplXAResource.SybaseXid(1, new byte[] {3}, new byte[] {4});
		xa.start(committed, XAResource.TMNOFLAGS);
		c.createStatement().executeUpdate("insert into xa values (1)");
		xa.end(committed, XAResource.TMSUCCESS);
		assertEquals(XAResource.XA_OK, xa.prepare(committed));
		Xid[] prepared = xa.recover(XAResource.TMSTARTRSCAN | XAResource.TMENDRSCAN);
		assertEquals(1, prepared.length);
		assertArrayEquals(new byte[] {1}, prepared[0].getGlobalTransactionId());
		xa.commit(committed, false);
		xa.start(rolledBack, XAResource.TMNOFLAGS);
		c.createStatement().executeUpdate("insert into xa values (2)");
		xa.end(rolledBack, XAResource.TMSUCCESS);
		xa.rollback(rolledBack);
		ResultSet rs = c.createStatement().executeQuery("select n from xa");
		assertTrue(rs.next());
		assertEquals(1, rs.getInt(1));
		assertFalse(rs.next());
		xc.close();
	}

	@Test
	public void commitOfAnUnknownBranchFails() throws Exception
	{
		XAConnection xc = dataSource(server).getXAConnection();
		try
		{
			xc.getXAResource().commit(new SybaseImplXAResource.SybaseXid(1, new byte[] {9}, new byte[] {9}), false);
			fail();
		}
		catch (XAException e)
		{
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
			assertEquals(new BaseExceptions().getException(7020).getMessage(), e.getMessage());
		}
	}
}
