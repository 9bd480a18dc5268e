package macromedia.jdbc.sqlserver;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Connects through DriverManager and runs a query (in the SQL of the TDS stand-in's Derby).
 * Usage: SQLServerExample host port [user [password]]
 */
public class SQLServerExample
{
	public static void main(String[] args) throws Exception
	{
		String url = "jdbc:macromedia:sqlserver://" + args[0] + ":" + args[1] + ";user=" + (args.length > 2 ? args[2] : "sa")
			+ ";password=" + (args.length > 3 ? args[3] : "");
		Connection connection = DriverManager.getConnection(url);
		PreparedStatement statement = connection.prepareStatement("select tablename from sys.systables where tabletype = ? order by 1");
		statement.setString(1, "S");
		ResultSet rows = statement.executeQuery();
		while (rows.next())
		{
			System.out.println(rows.getString(1));
		}
		connection.close();
	}
}
