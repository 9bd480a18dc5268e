package macromedia.jdbc.db2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.derby.drda.NetworkServerControl;
import org.junit.Test;

public class DB2MetaDataTest
{
	// The given columns of every row: values joined by "/", each row ended by a space.
	private static String rows(ResultSet rs, int... columns) throws Exception
	{
		String all = "";
		while (rs.next())
		{
			for (int i = 0; i < columns.length; i++)
			{
				all += (i == 0 ? "" : "/") + rs.getString(columns[i]);
			}
			all += " ";
		}
		rs.close();
		return all;
	}

	@Test
	public void catalogCallsAndScalarAnswers() throws Exception
	{
		// Derby cannot report a port it chose itself, so a free one is found first.
		ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int port = free.getLocalPort();
		free.close();
		NetworkServerControl server = new NetworkServerControl(InetAddress.getByName("127.0.0.1"), port);
		server.start(null);
		for (int i = 0; ; i++)
		{
			try
			{
				server.ping();
				break;
			}
			catch (Exception e)
			{
				if (i == 100)
				{
					throw e;
				}
				Thread.sleep(100);
			}
		}
		try
		{
			Statement s = DriverManager.getConnection("jdbc:derby:memory:MD;create=true;user=U").createStatement();
			s.execute("CREATE TABLE PARENT (ID INT PRIMARY KEY, NAME VARCHAR(20))");
			s.execute("CREATE TABLE CHILD (CID INT PRIMARY KEY, PID INT CONSTRAINT FK1 REFERENCES PARENT, QTY INT)");
			s.execute("CREATE INDEX CHILD_IX ON CHILD (QTY)");
			s.execute("CREATE PROCEDURE PROC1 (IN X INT, OUT Y VARCHAR(10)) LANGUAGE JAVA PARAMETER STYLE JAVA"
				+ " EXTERNAL NAME 'not.Called.proc'");
			Connection c = DriverManager.getConnection("jdbc:macromedia:db2://localhost:" + port
				+ ";DatabaseName=memory:MD;User=U;Password=p");
			DatabaseMetaData md = c.getMetaData();
			assertEquals("CHILD/TABLE PARENT/TABLE ", rows(md.getTables(null, "U", "%", new String[] {"TABLE"}), 3, 4));
			assertEquals("ID/4/INTEGER NAME/12/VARCHAR ", rows(md.getColumns(null, "U", "PARENT", "%"), 4, 5, 6));
			assertEquals("U ", rows(md.getSchemas(null, "U"), 1));
			assertEquals("PROC1/1 ", rows(md.getProcedures(null, "U", "PROC%"), 3, 8));
			assertEquals("X/1/4 Y/4/12 ", rows(md.getProcedureColumns(null, "U", "PROC1", "%"), 4, 5, 6));
			assertEquals("ID/1 ", rows(md.getPrimaryKeys(null, "U", "PARENT"), 4, 5));
			assertEquals("PARENT/ID/PID/FK1 ", rows(md.getImportedKeys(null, "U", "CHILD"), 3, 4, 8, 12));
			assertEquals("CHILD/PID ", rows(md.getExportedKeys(null, "U", "PARENT"), 7, 8));
			assertEquals("CID QTY PID ", rows(md.getIndexInfo(null, "U", "CHILD", false, true), 9));
			assertEquals("CID ", rows(md.getIndexInfo(null, "U", "CHILD", true, true), 9));
			assertTrue(rows(md.getTypeInfo(), 1, 2).contains(" INTEGER/4 "));
			assertEquals("ALIAS SYNONYM SYSTEM TABLE TABLE VIEW ", rows(md.getTableTypes(), 1));
			assertEquals("memory:MD ", rows(md.getCatalogs(), 1));
			assertEquals("DATABASE", md.getCatalogTerm());
			assertEquals("10.16", md.getDatabaseProductVersion());
			assertEquals(16, md.getMaxColumnsInIndex());
			assertTrue(md.supportsStoredProcedures());
			c.close();
		}
		finally
		{
			server.shutdown();
		}
	}
}
