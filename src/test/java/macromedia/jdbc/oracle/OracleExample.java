package macromedia.jdbc.oracle;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

/**
 * Connects to an Oracle server (or the Net8 stand-in) and runs a query.
 * Usage: java macromedia.jdbc.oracle.OracleExample host port
 */
public class OracleExample
{
	public static void main(String[] args) throws Exception
	{
		Connection con = DriverManager.getConnection("jdbc:macromedia:oracle://" + args[0] + ":" + args[1]
			+ ";SID=orcl;User=scott;Password=tiger");
		ResultSet rs = con.createStatement().executeQuery("select tablename, tabletype from sys.systables order by 1");
		while (rs.next())
		{
			System.out.println(rs.getString(1) + " " + rs.getString(2));
		}
		con.close();
	}
}
