package macromedia.jdbcx.base;

import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

import macromedia.jdbc.base.BaseConnection;

/**
 * The driver side of XA on one connection; BaseXAResource hands each XAResource call to it.
 */
public abstract class BaseImplXAResource
{
	protected BaseConnection connection;

	public BaseImplXAResource(BaseConnection connection)
	{
		this.connection = connection;
	}

	public abstract void start(Xid xid, int flags) throws XAException;

	public abstract void end(Xid xid, int flags) throws XAException;

	// XAResource.XA_OK or XA_RDONLY.
	public abstract int prepare(Xid xid) throws XAException;

	public abstract void commit(Xid xid, boolean onePhase) throws XAException;

	public abstract void rollback(Xid xid) throws XAException;

	public abstract Xid[] recover(int flag) throws XAException;

	public abstract void forget(Xid xid) throws XAException;
}
