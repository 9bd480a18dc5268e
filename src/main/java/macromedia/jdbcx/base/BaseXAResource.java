package macromedia.jdbcx.base;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * The javax.transaction.xa.XAResource of a BaseXAConnection, over the driver's BaseImplXAResource.
 */
public class BaseXAResource implements XAResource
{
	protected BaseImplXAResource implXAResource;

	public BaseXAResource(BaseImplXAResource implXAResource)
	{
		this.implXAResource = implXAResource;
	}

	public void start(Xid xid, int flags) throws XAException
	{
		implXAResource.start(xid, flags);
	}

	public void end(Xid xid, int flags) throws XAException
	{
		implXAResource.end(xid, flags);
	}

	public int prepare(Xid xid) throws XAException
	{
		return implXAResource.prepare(xid);
	}

	public void commit(Xid xid, boolean onePhase) throws XAException
	{
		implXAResource.commit(xid, onePhase);
	}

	public void rollback(Xid xid) throws XAException
	{
		implXAResource.rollback(xid);
	}

	public Xid[] recover(int flag) throws XAException
	{
		return implXAResource.recover(flag);
	}

	public void forget(Xid xid) throws XAException
	{
		implXAResource.forget(xid);
	}

	// Only the resource itself is known to be the same resource manager; false is always safe.
	public boolean isSameRM(XAResource other) throws XAException
	{
		return other == this;
	}

	// Transaction timeouts are not supported: the default is kept.
	public int getTransactionTimeout() throws XAException
	{
		return 0;
	}

	public boolean setTransactionTimeout(int seconds) throws XAException
	{
		return false;
	}
}
