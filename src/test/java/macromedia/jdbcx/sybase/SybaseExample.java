package macromedia.jdbcx.sybase;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * Configures a SybaseDataSource, runs a query, then one XA branch that inserts a row, and prints the rows
 * (in the SQL of the TDS stand-in's Derby, which must report 12.0 or later for XA).
 * Usage: java macromedia.jdbcx.sybase.SybaseExample host port [user [password]]
 */
public class SybaseExample
{
	public static void main(String[] args) throws Exception
	{
		SybaseDataSource ds = new SybaseDataSource();
		ds.setServerName(args[0]);
		ds.setPortNumber(Integer.parseInt(args[1]));
		ds.setUser(args.length > 2 ? args[2] : "sa");
		ds.setPassword(args.length > 3 ? args[3] : "");
		Connection con = ds.getConnection();
		PreparedStatement ps = con.prepareStatement("select count(*) from sys.systables where tablename = ?");
		ps.setString(1, "EXAMPLE");
		ResultSet rs = ps.executeQuery();
		rs.next();
		if (rs.getInt(1) == 0)
		{
			con.createStatement().executeUpdate("create table example (n int)");
		}
		con.close();
		XAConnection xc = ds.getXAConnection();
		XAResource xa = xc.getXAResource();
		Xid xid = new SybaseImplXAResource.SybaseXid(1, new byte[] {1}, new byte[] {1});
		con = xc.getConnection();
		xa.start(xid, XAResource.TMNOFLAGS);
		ps = con.prepareStatement("insert into example values (?)");
		ps.setInt(1, 42);
		ps.executeUpdate();
		xa.end(xid, XAResource.TMSUCCESS);
		xa.prepare(xid);
		xa.commit(xid, false);
		rs = con.createStatement().executeQuery("select n from example");
		while (rs.next())
		{
			System.out.println(rs.getInt(1));
		}
		con.close();
		xc.close();
	}
}
