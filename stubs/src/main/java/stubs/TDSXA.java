package stubs;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.apache.derby.iapi.store.access.xa.XAXactId;
import org.apache.derby.jdbc.EmbeddedXADataSource;

/**
 * Stands in for the XA verbs of a Sybase 12.x server: the RPC sp_xa(@verb, @flags[, @formatId, @gtrid, @bqual])
 * (verbs 1 start to 7 forget), carried out on Derby's XA support for the session's database. While a
 * branch is started, the session's SQL runs on the branch's XA connection.
 */
class TDSXA
{
	static final int[] BYTES = {0xA5, 64, 0, 0};

	TDSRPC rpc;
	XAConnection xa;
	// the SQL connection of the XA connection, and the session's own one while a branch is started
	Connection branch;
	Connection local;
	// the branch started and not yet prepared or ended by commit or rollback
	Xid open;

	TDSXA(TDSRPC rpc)
	{
		this.rpc = rpc;
	}

	void call() throws Exception
	{
		TDSSession session = rpc.session;
		if (xa == null)
		{
			EmbeddedXADataSource ds = new EmbeddedXADataSource();
			// jdbc:derby:memory:x;create=true names the database memory:x
			ds.setDatabaseName(session.server.url.substring("jdbc:derby:".length()).split(";")[0]);
			xa = ds.getXAConnection();
			branch = xa.getConnection();
		}
		XAResource resource = xa.getXAResource();
		int verb = rpc.arg(0);
		int flags = rpc.arg(1);
		Xid xid = (verb == 6) ? null : new XAXactId(rpc.arg(2), (byte[]) rpc.values.get(3), (byte[]) rpc.values.get(4));
		int status = 0;
		switch (verb)
		{
			case 1:
				resource.start(xid, flags);
				open = xid;
				local = session.db;
				session.db = branch;
				break;
			case 2:
				resource.end(xid, flags);
				session.db = local;
				break;
			case 3:
				status = resource.prepare(xid);
				open = null;
				break;
			case 4:
				resource.commit(xid, (flags & XAResource.TMONEPHASE) != 0);
				open = null;
				break;
			case 5:
				resource.rollback(xid);
				open = null;
				break;
			case 6:
				recover(resource.recover(flags));
				break;
			default:
				resource.forget(xid);
		}
		rpc.out.token(0x79);
		rpc.out.writeInt32(status);
	}

	/**
	 * As a server does when a link drops: rolls back the branch that is not prepared and gives the session its own
	 * connection back; a prepared branch stays for recover.
	 */
	void drop() throws Exception
	{
		TDSSession session = rpc.session;
		XAResource resource = xa.getXAResource();
		if (session.db == branch)
		{
			session.db = local;
			resource.end(open, XAResource.TMSUCCESS);
		}
		if (open != null)
		{
			resource.rollback(open);
		}
		xa.close();
	}

	/**
	 * The prepared branches as a result set: formatId, gtrid, bqual.
	 */
	void recover(Xid[] xids) throws IOException, SQLException
	{
		TDSOutput out = rpc.out;
		String[] names = {"formatId", "gtrid", "bqual"};
		out.token(0x81);
		out.writeInt16(3);
		for (int k = 0; k < 3; k++)
		{
			// user type, flags
			out.writeInt16(0);
			out.writeInt16(0);
			out.typeInfo(k == 0 ? TDSRPC.INT : BYTES);
			out.bVarchar(names[k]);
		}
		for (int k = 0; k < xids.length; k++)
		{
			out.token(0xD1);
			out.value(TDSRPC.INT, Integer.valueOf(xids[k].getFormatId()));
			out.value(BYTES, xids[k].getGlobalTransactionId());
			out.value(BYTES, xids[k].getBranchQualifier());
		}
		out.done(0xFF, 0x10, xids.length);
	}
}
