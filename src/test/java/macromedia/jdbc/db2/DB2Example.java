package macromedia.jdbc.db2;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Connects to Derby's network server (standing in for DB2) and runs a query on its catalog.
 * Usage: java macromedia.jdbc.db2.DB2Example host port database [user [password]]
 */
public class DB2Example
{
	public static void main(String[] args) throws Exception
	{
		Connection con = DriverManager.getConnection("jdbc:macromedia:db2://" + args[0] + ":" + args[1]
			+ ";DatabaseName=" + args[2] + ";User=" + (args.length > 3 ? args[3] : "app")
			+ ";Password=" + (args.length > 4 ? args[4] : "app"));
		PreparedStatement ps = con.prepareStatement("select tablename from sys.systables where tabletype = ? order by 1");
		ps.setString(1, "S");
		ResultSet rs = ps.executeQuery();
		while (rs.next())
		{
			System.out.println(rs.getString(1));
		}
		con.close();
	}
}
