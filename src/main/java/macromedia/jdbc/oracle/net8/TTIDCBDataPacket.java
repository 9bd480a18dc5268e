/*
 * Builds a BaseColumns list from a column-description message and maps each column's Oracle type
 * code to a java.sql.Types value through two parallel tables, leaving VARCHAR when no code
 * matches; streamOut writes nothing.
 */
package macromedia.jdbc.oracle.net8;

import java.sql.Types;

import macromedia.jdbc.base.BaseColumns;
import macromedia.jdbc.oracle.OracleColumn;
import macromedia.util.UtilException;

/**
 * The description of a query's columns (code 16): B2 count, then per column CLR name, B2
 * Oracle type, B4 precision, B2 scale, B1 nullable (0 no, 1 yes).
 */
public class TTIDCBDataPacket extends TTIDataPacket
{
	/**
	 * Matched to SQL_TYPES by index, so both arrays need the same length and order; for example 96
	 * at index 6 maps to CHAR.
	 */
	private static final int[] ORACLE_TYPES = { 1, 2, 8, 12, 23, 24, 96, 112, 113, 180 };
	private static final int[] SQL_TYPES = { Types.VARCHAR, Types.NUMERIC, Types.LONGVARCHAR, Types.TIMESTAMP,
		Types.VARBINARY, Types.LONGVARBINARY, Types.CHAR, Types.CLOB, Types.BLOB, Types.TIMESTAMP };

	public BaseColumns columns;

	public TTIDCBDataPacket()
	{
		TTCCode = 16;
	}

	public void streamOut(OracleDataConsumer writer)
	{
	}

	public void streamIn(OracleDataProvider reader) throws UtilException
	{
		columns = new BaseColumns();
		int count = readB2(reader);
		for (int i = 0; i < count; i++)
		{
			// A name longer than 128 bytes is still read whole, since readCLR ignores its limit.
			byte[] name = readCLR(reader, 128);
			OracleColumn column = new OracleColumn(readB2(reader));
			column.name = column.label = reader.getTransliterator().decode(name, 0, name.length);
			column.precision = readB4(reader);
			column.scale = readB2(reader);
			column.isNullable = readB1(reader);
			column.type = Types.VARCHAR;
			// The search does not stop at a match, so a duplicated code would take its last entry.
			for (int t = 0; t < ORACLE_TYPES.length; t++)
			{
				if (ORACLE_TYPES[t] == column.OCINativeType)
				{
					column.type = SQL_TYPES[t];
				}
			}
			columns.add(column);
		}
	}
}
