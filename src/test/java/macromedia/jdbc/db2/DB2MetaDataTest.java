/*
 * Builds two tables joined by foreign key FK1, an index and a Java procedure in schema MD on
 * DB2DriverTest's shared connection. It then checks the rows each DatabaseMetaData catalog call
 * returns, flattened by rows into one string per call, and several single-value answers. Starting
 * and stopping the server are left to DB2DriverTest.
 */
package macromedia.jdbc.db2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// DatabaseMetaData on objects of schema MD, against the server and database of DB2DriverTest.
public class DB2MetaDataTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		DB2DriverTest.start();
	}

	@AfterClass
	public static void stop() throws Exception
	{
		DB2DriverTest.stop();
	}

	// The given columns of every row: values joined by "/", each row ended by a space.
	private static String rows(ResultSet rs, int... columns) throws Exception
	{
		// Starts empty, so a call with no rows yields "". The result set is closed once it is
		// read.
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
		Statement s = DB2DriverTest.c.createStatement();
		s.execute("CREATE TABLE MD.PARENT (ID INT PRIMARY KEY, NAME VARCHAR(20))");
		s.execute("CREATE TABLE MD.CHILD (CID INT PRIMARY KEY, PID INT CONSTRAINT FK1 REFERENCES MD.PARENT, QTY INT)");
		s.execute("CREATE INDEX MD.CHILD_IX ON MD.CHILD (QTY)");
		s.execute("CREATE PROCEDURE MD.PROC1 (IN X INT, OUT Y VARCHAR(10)) LANGUAGE JAVA PARAMETER STYLE JAVA"
			+ " EXTERNAL NAME 'not.Called.proc'");
		DatabaseMetaData md = DB2DriverTest.c.getMetaData();
		// Columns 3 and 4 are TABLE_NAME and TABLE_TYPE. The expected string puts CHILD before
		// PARENT, in name order.
		assertEquals("CHILD/TABLE PARENT/TABLE ", rows(md.getTables(null, "MD", "%", new String[] {"TABLE"}), 3, 4));
		// Columns 4 to 6 are COLUMN_NAME, DATA_TYPE (4 is Types.INTEGER, 12 is Types.VARCHAR) and
		// TYPE_NAME.
		assertEquals("ID/4/INTEGER NAME/12/VARCHAR ", rows(md.getColumns(null, "MD", "PARENT", "%"), 4, 5, 6));
		assertEquals("MD ", rows(md.getSchemas(null, "MD"), 1));
		assertEquals("PROC1/1 ", rows(md.getProcedures(null, "MD", "PROC%"), 3, 8));
		// COLUMN_TYPE 1 is procedureColumnIn and 4 is procedureColumnOut, so X is an input and Y
		// an output.
		assertEquals("X/1/4 Y/4/12 ", rows(md.getProcedureColumns(null, "MD", "PROC1", "%"), 4, 5, 6));
		assertEquals("ID/1 ", rows(md.getPrimaryKeys(null, "MD", "PARENT"), 4, 5));
		// Columns 3, 4, 8 and 12 are PKTABLE_NAME, PKCOLUMN_NAME, FKCOLUMN_NAME and FK_NAME.
		assertEquals("PARENT/ID/PID/FK1 ", rows(md.getImportedKeys(null, "MD", "CHILD"), 3, 4, 8, 12));
		assertEquals("CHILD/PID ", rows(md.getExportedKeys(null, "MD", "PARENT"), 7, 8));
		assertEquals("CID QTY PID ", rows(md.getIndexInfo(null, "MD", "CHILD", false, true), 9));
		// With unique true only the primary key's column CID is left.
		assertEquals("CID ", rows(md.getIndexInfo(null, "MD", "CHILD", true, true), 9));
		// The spaces on both sides make the match a whole row of the joined string.
		assertTrue(rows(md.getTypeInfo(), 1, 2).contains(" INTEGER/4 "));
		assertEquals("ALIAS SYNONYM SYSTEM TABLE TABLE VIEW ", rows(md.getTableTypes(), 1));
		assertEquals("memory:DB2T ", rows(md.getCatalogs(), 1));
		assertEquals("DATABASE", md.getCatalogTerm());
		assertEquals("10.16", md.getDatabaseProductVersion());
		assertEquals(16, md.getMaxColumnsInIndex());
		assertTrue(md.supportsStoredProcedures());
	}
}
