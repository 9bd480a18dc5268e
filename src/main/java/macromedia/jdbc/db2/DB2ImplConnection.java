package macromedia.jdbc.db2;

import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

import macromedia.jdbc.base.BaseEscapeTranslator;
import macromedia.jdbc.base.BaseImplDatabaseMetaData;
import macromedia.jdbc.base.BaseImplStatement;
import macromedia.jdbc.db2.drda.DRDACancelRequest;
import macromedia.jdbc.db2.drda.DRDACommunication;
import macromedia.jdbc.db2.drda.DRDAPackageManager;
import macromedia.jdbc.db2.drda.DRDARequest;
import macromedia.util.UtilException;

/**
 * A DB2 connection over DRDA: the connect flow (EXCSAT, ACCSEC, SECCHK, ACCRDB), the
 * transaction state and the statements open on it.
 */
public class DB2ImplConnection extends macromedia.jdbc.base.BaseImplConnection
{
	public DRDACommunication comm;
	public DB2Connection db2Connection;
	public String databaseName;
	public String collectionId;
	public String user;
	// "false" keeps newlines and tabs in the SQL text.
	public String stripNewlines;
	public String codePageOverride;
	public boolean batchPerformanceWorkaround;
	public boolean inAutoCommit = true;
	// A connection that is not part of a distributed transaction is always in a local one.
	public boolean inLocalTransaction = true;
	public boolean isXAImplConn;
	public boolean useMVSTwoPhaseCommit;
	public byte[] cancelToken;
	public DRDACancelRequest cancelRequest;
	public Vector implStatements = new Vector();

	private String host;
	private int port;
	private DRDARequest request;

	public void open(Properties p) throws SQLException
	{
		db2Connection = (DB2Connection) baseConnection;
		host = p.getProperty("servername", "localhost");
		port = Integer.parseInt(p.getProperty("portnumber", "50000"));
		databaseName = p.getProperty("databasename", "");
		user = p.getProperty("user", "");
		collectionId = p.getProperty("collectionid", "NULLID");
		stripNewlines = p.getProperty("stripnewlines", "true");
		codePageOverride = p.getProperty("codepageoverride");
		batchPerformanceWorkaround = "true".equalsIgnoreCase(p.getProperty("batchperformanceworkaround"));
		String password = p.getProperty("password");

		comm = new DRDACommunication(host, port, exceptions);
		request = new DRDARequest(this, comm, comm.reader, comm.writer);
		try
		{
			writeExchangeServerAttributes(request);
			// ACCSEC: user and password in the clear, or the user alone
			int securityMechanism = (password == null) ? 4 : 3;
			int dss = comm.writer.writePacketHeader((short) 1, (short) 0, 2);
			int cp = comm.writer.writeCodePoint((short) 0x106D);
			comm.writer.writeScalar2(0x11A2, securityMechanism);
			comm.writer.writeRDBNAM(databaseName);
			comm.writer.writeCodePointLength(cp);
			comm.writer.writePacketLength(dss);
			request.submitRequest();
			request.processReply(warnings);

			dss = comm.writer.writePacketHeader((short) 1, (short) 0x40, 1);
			cp = comm.writer.writeCodePoint((short) 0x106E);
			comm.writer.writeScalar2(0x11A2, securityMechanism);
			comm.writer.writeRDBNAM(databaseName);
			comm.writer.writeScalarString(0x11A0, user);
			if (password != null)
			{
				comm.writer.writeScalarString(0x11A1, password);
			}
			comm.writer.writeCodePointLength(cp);
			comm.writer.writePacketLength(dss);

			// ACCRDB: SQLAM access, big-endian numbers, UTF-8 character data.
			dss = comm.writer.writePacketHeader((short) 1, (short) 0, 2);
			cp = comm.writer.writeCodePoint((short) 0x2001);
			comm.writer.writeRDBNAM(databaseName);
			comm.writer.writeScalar2(0x210F, 0x2407);
			// PRDID: the one place the driver speaks for Derby. Derby's network server refuses
			// every requester but its own client (product id DNC); version 10.1 asks it for plain
			// DRDA: LOB values rather than locators, no diagnostics groups. Other servers only
			// record the value.
			comm.writer.writeScalarString(0x112E, "DNC10010");
			comm.writer.writeScalarString(0x002F, "QTDSQLASC");
			int overrides = comm.writer.writeCodePoint((short) 0x0035);
			comm.writer.writeScalar2(0x119C, 1208);
			comm.writer.writeScalar2(0x119D, 1200);
			comm.writer.writeScalar2(0x119E, 1208);
			comm.writer.writeCodePointLength(overrides);
			// CRRTKN: a network name and a 6-byte instance number that identify the session
			byte[] token = new byte[15];
			System.arraycopy(comm.ddmTransliterator.encode("JDBC.DRDA"), 0, token, 0, 9);
			long instance = System.nanoTime();
			for (int i = 9; i < 15; i++)
			{
				token[i] = (byte) (instance >>> (8 * (14 - i)));
			}
			comm.writer.writeScalar(0x2135, token);
			comm.writer.writeCodePointLength(cp);
			comm.writer.writePacketLength(dss);
			request.submitRequest();
			request.processReply(warnings);
		}
		catch (UtilException e)
		{
			comm.close();
			throw exceptions.getException(e);
		}
		catch (SQLException e)
		{
			comm.close();
			throw e;
		}
		comm.packageManager = new DRDAPackageManager("JDBCPKG", "JDBCSPKG", exceptions);
	}

	// EXCSAT: the managers and levels this driver speaks; a command follows it in the chain.
	public void writeExchangeServerAttributes(DRDARequest r) throws UtilException
	{
		int dss = r.writer.writePacketHeader((short) 1, (short) 0x40, 1);
		int cp = r.writer.writeCodePoint((short) 0x1041);
		r.writer.writeScalarString(0x115E, "JDBC");
		r.writer.writeScalarString(0x1147, "QDB2/JVM");
		r.writer.writeScalarString(0x115A, "JDB01000");
		int levels = r.writer.writeCodePoint((short) 0x1404);
		int[] managers = {0x1403, 7, 0x2407, 7, 0x240F, 7, 0x1440, 7, 0x1474, 5};
		for (int i = 0; i < managers.length; i++)
		{
			r.writer.writeInt16(managers[i]);
		}
		r.writer.writeCodePointLength(levels);
		r.writer.writeCodePointLength(cp);
		r.writer.writePacketLength(dss);
	}

	public BaseImplStatement createImplStatement(int resultSetType, int resultSetConcurrency) throws SQLException
	{
		DB2ImplStatement s = new DB2ImplStatement(this, resultSetType, resultSetConcurrency, exceptions);
		s.setReader(comm.reader);
		s.setWriter(comm.writer);
		s.implConnection = this;
		implStatements.addElement(s);
		return s;
	}

	public BaseImplDatabaseMetaData createImplDatabaseMetaData() throws SQLException
	{
		return new DB2ImplDatabaseMetaData(this);
	}

	public BaseEscapeTranslator getEscapeTranslator()
	{
		return new DB2EscapeTranslator(this);
	}

	public void commitTransaction() throws SQLException
	{
		endTransaction(0x200E);
	}

	public void rollbackTransaction() throws SQLException
	{
		endTransaction(0x200F);
	}

	// RDBCMM or RDBRLLBCK; the reply is ENDUOWRM and an SQLCARD.
	private void endTransaction(int codePoint) throws SQLException
	{
		request.clearExceptions();
		try
		{
			int dss = comm.writer.writePacketHeader((short) 1, (short) 0, 1);
			comm.writer.writeCodePointLength(comm.writer.writeCodePoint((short) codePoint));
			comm.writer.writePacketLength(dss);
		}
		catch (UtilException e)
		{
			throw exceptions.getException(e);
		}
		request.submitRequest();
		request.processReply(warnings);
	}

	// Turning auto-commit on commits the transaction in progress, as JDBC requires.
	public void setAutoCommit(boolean autoCommit) throws SQLException
	{
		if (autoCommit && !inAutoCommit)
		{
			commitTransaction();
		}
		inAutoCommit = autoCommit;
	}

	// The server ended the unit of work. Derby and DB2 for Linux, UNIX and Windows keep the
	// prepared sections, so nothing is to be prepared again.
	public void endUnitOfWork()
	{
	}

	public void setUpCancelRequest() throws SQLException
	{
		cancelRequest = new DRDACancelRequest(this, comm, host, port);
	}

	public void close() throws SQLException
	{
		comm.close();
	}
}
