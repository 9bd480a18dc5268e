/*
 * Runs each XA verb as one sp_xa remote procedure call on the Sybase connection's TDS channel, all
 * through call. Each public method picks a verb number and flags and passes the Xid when it has
 * one. recover instead passes a list that call fills from the result rows. Any SQLException from
 * the exchange becomes an XAException whose code is the server's error number, and prepare returns
 * the procedure's return status as its vote.
 */
package macromedia.jdbcx.sybase;

import java.sql.SQLException;
import java.util.Vector;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import macromedia.jdbc.base.BaseConnection;
import macromedia.jdbc.sqlserver.tds.TDSConnection;
import macromedia.jdbc.sqlserver.tds.TDSRPCParameter;
import macromedia.jdbc.sqlserver.tds.TDSRPCRequest;
import macromedia.jdbc.sybase.SybaseConnection;
import macromedia.jdbcx.base.BaseImplXAResource;

/**
 * XA on a Sybase connection: each verb is the RPC sp_xa(@verb, @flags[, @formatId, @gtrid,
 * @bqual]) on the connection. Its ERROR number is the XA error code.
 */
public class SybaseImplXAResource extends BaseImplXAResource
{
	/**
	 * Verb numbers that call sends unchanged as the first sp_xa parameter.
	 */
	private static final int START = 1, END = 2, PREPARE = 3, COMMIT = 4, ROLLBACK = 5, RECOVER = 6, FORGET = 7;

	public SybaseImplXAResource(BaseConnection connection)
	{
		super(connection);
	}

	public void start(Xid xid, int flags) throws XAException
	{
		call(START, flags, xid, null);
	}

	public void end(Xid xid, int flags) throws XAException
	{
		call(END, flags, xid, null);
	}

	public int prepare(Xid xid) throws XAException
	{
		// Prepare sends no flags, and its result is sp_xa's return status passed through
		// unchanged.
		return call(PREPARE, XAResource.TMNOFLAGS, xid, null);
	}

	public void commit(Xid xid, boolean onePhase) throws XAException
	{
		// A one-phase commit is requested only through the flags, as TMONEPHASE instead of
		// TMNOFLAGS.
		call(COMMIT, onePhase ? XAResource.TMONEPHASE : XAResource.TMNOFLAGS, xid, null);
	}

	public void rollback(Xid xid) throws XAException
	{
		call(ROLLBACK, XAResource.TMNOFLAGS, xid, null);
	}

	public Xid[] recover(int flag) throws XAException
	{
		Vector xids = new Vector();
		// No Xid is sent for recover. Each result row becomes a SybaseXid, and a reply with no
		// rows gives an empty array.
		call(RECOVER, flag, null, xids);
		Xid[] result = new Xid[xids.size()];
		xids.copyInto(result);
		return result;
	}

	public void forget(Xid xid) throws XAException
	{
		call(FORGET, XAResource.TMNOFLAGS, xid, null);
	}

	/**
	 * Sends one verb and returns the return status; the rows of a recover go into xids.
	 */
	private int call(int verb, int flags, Xid xid, Vector xids) throws XAException
	{
		try
		{
			TDSConnection tds = ((SybaseConnection) connection).getTDSConnection();
			TDSRPCRequest request = new TDSRPCRequest(tds, tds.createReader(), tds.getWriter());
			request.addRPCToBatch("sp_xa", 0);
			// Parameters go by position in a fixed order: verb and flags, then formatId, gtrid and
			// bqual only when an Xid is given.
			add(request, tds, Integer.valueOf(verb), 4);
			add(request, tds, Integer.valueOf(flags), 4);
			if (xid != null)
			{
				add(request, tds, Integer.valueOf(xid.getFormatId()), 4);
				add(request, tds, xid.getGlobalTransactionId(), 2);
				add(request, tds, xid.getBranchQualifier(), 2);
			}
			request.submitRequest(connection.implConnection.warnings);
			request.processReply(0, connection.implConnection.warnings);
			// Rows are read only while the reply is at a result of type 2. Columns 1 to 3 of each
			// row are the format id, gtrid and bqual, and only recover passes a list to hold them.
			while (request.getResultType() == 2 && request.getRow(null))
			{
				xids.addElement(new SybaseXid(((Number) request.getColumn(1).data).intValue(),
					(byte[]) request.getColumn(2).data, (byte[]) request.getColumn(3).data));
			}
			request.processReply(2, connection.implConnection.warnings);
			// Prepare's vote comes from this status; every other verb's caller discards it.
			return request.getReturnStatus();
		}
		catch (SQLException e)
		{
			// A server error carries the XA code; no code means the connection failed.
			XAException x = new XAException(e.getErrorCode() == 0 ? XAException.XAER_RMFAIL : e.getErrorCode());
			// Keeps the SQLException as the cause so the server's message stays available.
			x.initCause(e);
			throw x;
		}
	}

	// An int (BaseData kind 4) or bytes (kind 2) as a parameter by position.
	private void add(TDSRPCRequest request, TDSConnection tds, Object value, int kind)
	{
		TDSRPCParameter parameter = new TDSRPCParameter(tds.getTDSVersion(), 38, connection.exceptions);
		parameter.value = value;
		parameter.baseDataType = kind;
		request.addRPCParameter(parameter);
	}

	// A branch as recover reports it.
	static class SybaseXid implements Xid
	{
		private int formatId;
		private byte[] gtrid;
		private byte[] bqual;

		SybaseXid(int formatId, byte[] gtrid, byte[] bqual)
		{
			// The arrays are stored and later returned as given, not copied.
			this.formatId = formatId;
			this.gtrid = gtrid;
			this.bqual = bqual;
		}

		public int getFormatId()
		{
			return formatId;
		}

		public byte[] getGlobalTransactionId()
		{
			return gtrid;
		}

		public byte[] getBranchQualifier()
		{
			return bqual;
		}
	}
}
