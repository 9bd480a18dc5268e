/*
 * Decodes the rows of a DRDA query from the byte buffer that the query request keeps into arrays
 * of BaseData, one slot per column starting at index 1. readRow parses one row at dataPos. When
 * the buffer ends in the middle of a row, it moves the unread tail to the start of the buffer,
 * drops the LOB buffers already used, asks for more with continueQuery and parses the row again.
 * fetchAtPosition either indexes the Vector that cache filled or reads forward until rowNumber
 * reaches the position asked for. getData hands out slots of the row read last.
 */
package macromedia.jdbc.db2;

import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Vector;

import macromedia.jdbc.base.BaseColumns;
import macromedia.jdbc.base.BaseData;
import macromedia.jdbc.base.BaseImplResultSet;
import macromedia.jdbc.base.BaseWarnings;
import macromedia.jdbc.db2.drda.DRDAByteOrderedDataReader;
import macromedia.jdbc.db2.drda.DRDAColumn;
import macromedia.jdbc.db2.drda.DRDACommunication;
import macromedia.jdbc.db2.drda.DRDAQueryStatementRequest;
import macromedia.jdbc.db2.drda.DRDAStatementRequest;
import macromedia.jdbc.db2.drda.DRDAUtil;
import macromedia.util.UtilException;
import macromedia.util.UtilLocalMessages;
import macromedia.util.UtilPagedTempBuffer;

/**
 * The rows of a cursor, decoded from the FD:OCA query data its request keeps. Rows are read
 * forward; when the data runs out in the middle of a row, the rest comes with CNTQRY. A
 * stored procedure's result sets are cached: read in full when the call's reply is done.
 */
public class DB2ImplResultSet extends BaseImplResultSet
{
	/**
	 * Set by cache only after every row is stored in rows and the query is closed.
	 */
	public boolean isCachedResultSet;
	private DRDAQueryStatementRequest cursor;
	private DRDACommunication comm;
	// Where the next row starts in the cursor's data, and the next of its LOBs.
	private int dataPos;
	private int lobIndex;
	private boolean atEnd;
	/**
	 * The 0-based number of the row now in row on the streaming path; -1 before any read, so
	 * fetchAtPosition(0) reads exactly one row.
	 */
	private int rowNumber = -1;
	private BaseData[] row;
	/**
	 * Stays null unless cache ran; once it is set, fetchAtPosition is served from it and never
	 * touches the cursor.
	 */
	private Vector rows;

	// An empty result.
	public DB2ImplResultSet()
	{
		columns = new BaseColumns();
		// With atEnd set, readRow returns false at once, and cursor stays null, so close sends
		// nothing.
		atEnd = true;
	}

	public DB2ImplResultSet(DRDAStatementRequest request, DRDACommunication comm)
	{
		cursor = (DRDAQueryStatementRequest) request;
		this.comm = comm;
		// The column list is the request's own; parseRow casts each entry to DRDAColumn.
		columns = request.columnDescriptions;
		warnings = new BaseWarnings();
	}

	public void cache() throws SQLException
	{
		rows = new Vector();
		// parseRow builds a new array for each row, so the references stored here are not
		// overwritten by the next read.
		while (readRow())
		{
			rows.addElement(row);
		}
		isCachedResultSet = true;
		cursor.closeQuery(warnings);
	}

	public boolean fetchAtPosition(int position) throws SQLException
	{
		if (rows != null)
		{
			if (position >= rows.size())
			{
				return false;
			}
			row = (BaseData[]) rows.elementAt(position);
			return true;
		}
		// Forward only: for a position below rowNumber the loop does not run and the method
		// returns false. With rowNumber 2, position 1 gives false and position 2 gives true with
		// the current row.
		while (rowNumber < position)
		{
			if (!readRow())
			{
				return false;
			}
			// The count rises only after a row was read; at the end it stays on the last row read.
			rowNumber++;
		}
		return rowNumber == position;
	}

	public BaseData getData(int column, int kind) throws SQLException
	{
		// kind is ignored. column is 1-based because slot 0 is never filled; before the first row,
		// row is null.
		return row[column];
	}

	public void close() throws SQLException
	{
		// Set first, so any later readRow stops without touching the cursor.
		atEnd = true;
		if (cursor != null)
		{
			cursor.closeQuery(warnings);
		}
	}

	private boolean readRow() throws SQLException
	{
		while (!atEnd)
		{
			// The reader covers only the unread bytes and counts its position from 0, which is why
			// that position is added to dataPos below.
			DRDAByteOrderedDataReader r = new DRDAByteOrderedDataReader(cursor.queryData, dataPos, cursor.queryDataLen - dataPos);
			r.setTransliterator(comm.SingleByteServerTransliterator);
			// Remembers which LOB the row starts at, so that a row cut short can be parsed again
			// with the same LOBs.
			int firstLob = lobIndex;
			try
			{
				boolean found = parseRow(r);
				dataPos += (int) r.getCurrentReadPosition();
				// parseRow returns false only on the end marker, after which no more reads are
				// tried.
				atEnd = !found;
				return found;
			}
			catch (UtilException e)
			{
				// Only running out of buffered data can be recovered from; any other reader error
				// becomes an SQLException.
				if (e.getReason() != UtilLocalMessages.NO_MORE_DATA_TO_READ)
				{
					throw comm.exceptions.getException(e);
				}
				lobIndex = firstLob;
				// A closed cursor sends no more blocks, so the incomplete row is taken as the end.
				if (!cursor.isCursorOpen)
				{
					atEnd = true;
					break;
				}
				// Keep only the unread part, then ask for the next block.
				System.arraycopy(cursor.queryData, dataPos, cursor.queryData, 0, cursor.queryDataLen - dataPos);
				// Example: with queryDataLen 1000 and dataPos 700, the last 300 bytes move to
				// offset 0, queryDataLen becomes 300 and dataPos 0.
				cursor.queryDataLen -= dataPos;
				dataPos = 0;
				// lobIndex now counts the LOBs used by complete rows; removing them from the front
				// makes index 0 the retried row's first LOB, and the loop leaves lobIndex at 0.
				for (; lobIndex > 0; lobIndex--)
				{
					cursor.lobs.removeElementAt(0);
				}
				cursor.continueQuery(warnings);
			}
		}
		return false;
	}

	// A row is its SQLCA (SQLCODE 100 at the end of the data), a group indicator, and each
	// column's value after its null indicator when the column is nullable.
	private boolean parseRow(DRDAByteOrderedDataReader r) throws UtilException, SQLException
	{
		// processSQLCA reads from cursor.reader, so the in-memory reader is swapped in and the
		// socket reader is put back in finally, even when it throws.
		DRDAByteOrderedDataReader socketReader = cursor.reader;
		cursor.reader = r;
		int sqlcode;
		try
		{
			sqlcode = cursor.processSQLCA(warnings);
		}
		finally
		{
			cursor.reader = socketReader;
		}
		// processSQLCA can leave an error in the request instead of throwing it; clearing it keeps
		// it from being thrown a second time.
		if (cursor.exception != null)
		{
			SQLException e = cursor.exception;
			cursor.exception = null;
			throw e;
		}
		// The group indicator is read before sqlcode is tested, so its byte is used up in every
		// case.
		if (r.readUnsignedInt8() == 0xFF || sqlcode == 100)
		{
			return false;
		}
		// One extra slot, so that the index matches the 1-based column number.
		BaseData[] values = new BaseData[columns.count(0) + 1];
		for (int i = 1; i < values.length; i++)
		{
			DRDAColumn c = (DRDAColumn) columns.get(i);
			// An odd FD:OCA type marks a nullable column. Its indicator byte is read only then; a
			// value of 0x80 or above means null, and no value bytes follow.
			if ((c.fdocaType & 1) == 1 && r.readUnsignedInt8() >= 0x80)
			{
				values[i] = new BaseData(10, null);
			}
			else
			{
				values[i] = readValue(r, c);
			}
		}
		row = values;
		return true;
	}

	private BaseData readValue(DRDAByteOrderedDataReader r, DRDAColumn c) throws UtilException, SQLException
	{
		// Setting the low bit folds the nullable and non-nullable codes into one case: 0x02 and
		// 0x03 both reach 0x03.
		switch (c.fdocaType | 1)
		{
		case 0x03:
			return new BaseData(4, Integer.valueOf(r.readInt32()));
		case 0x05:
			return new BaseData(3, Short.valueOf(r.readInt16()));
		case 0x17:
			return new BaseData(5, Long.valueOf(r.readInt64()));
		case 0x0B:
			return new BaseData(7, Double.valueOf(r.readIEEE64BitDouble()));
		case 0x0D:
			return new BaseData(6, Float.valueOf(r.readIEEE32BitFloat()));
		case 0x0F:
			// Packed decimal holds two digits per byte plus a sign nibble: precision 5 takes 3
			// bytes, precision 6 takes 4.
			byte[] packed = new byte[c.precision / 2 + 1];
			r.readBytes(packed, 0, packed.length);
			return new BaseData(8, new BigDecimal(DRDAUtil.convertDRDADecimalToString(packed, c.scale)));
		case 0xBF:
			return new BaseData(1, Boolean.valueOf(r.readInt8() != 0));
		case 0x21:
			return new BaseData(11, Date.valueOf(r.readEncodedString(c.fdocaLen, c.transliterator)));
		case 0x23:
			// Dots become colons, so Time.valueOf accepts hh:mm:ss.
			return new BaseData(12, Time.valueOf(r.readEncodedString(c.fdocaLen, c.transliterator).replace('.', ':')));
		case 0x25:
			// yyyy-mm-dd-hh.mm.ss.ffffff
			StringBuffer ts = new StringBuffer(r.readEncodedString(c.fdocaLen, c.transliterator));
			// Index 10 is the dash between the date and the time, and 13 and 16 are the dots after
			// the hour and the minute; the dot before the fraction stays, as Timestamp.valueOf
			// needs it.
			ts.setCharAt(10, ' ');
			ts.setCharAt(13, ':');
			ts.setCharAt(16, ':');
			return new BaseData(13, Timestamp.valueOf(ts.toString()));
		case 0x27:
			return new BaseData(2, readBytes(r, c.fdocaLen));
		case 0x29:
		// Varying binary is led by a 2-byte length, unlike the fixed length of 0x27.
		case 0x2B:
			return new BaseData(2, readBytes(r, r.readUnsignedInt16()));
		case 0x31:
		case 0x3D:
			return new BaseData(10, r.readEncodedString(c.fdocaLen, c.transliterator));
		case 0xC9:
		case 0xCB:
		case 0xCD:
		case 0xCF:
			return readLob(r, c);
		default:
			// Any other type is read as a string led by a 2-byte length.
			return new BaseData(10, r.readEncodedString(r.readUnsignedInt16(), c.transliterator));
		}
	}

	private static byte[] readBytes(DRDAByteOrderedDataReader r, int n) throws UtilException
	{
		byte[] b = new byte[n];
		r.readBytes(b, 0, n);
		return b;
	}

	// The row holds the LOB's length (4 bytes); a LOB that is not empty follows as EXTDTA,
	// led by a null indicator at SQLAM 7.
	private BaseData readLob(DRDAByteOrderedDataReader r, DRDAColumn c) throws UtilException, SQLException
	{
		// A length of zero takes no EXTDTA and leaves lobIndex as it is, which gives an empty LOB.
		long length = r.readUnsignedInt32();
		UtilPagedTempBuffer lob = new UtilPagedTempBuffer();
		InputStream in = null;
		if (length != 0)
		{
			// readRow catches this reason, resets lobIndex and fetches the next block.
			if (lobIndex >= cursor.lobs.size())
			{
				// the EXTDTA comes with the next block
				throw new UtilException(UtilLocalMessages.NO_MORE_DATA_TO_READ);
			}
			in = ((UtilPagedTempBuffer) cursor.lobs.elementAt(lobIndex++)).getInputStream();
		}
		try
		{
			if (in != null && comm.SQLAMLevel >= 7)
			{
				in.read();
			}
			if (c.type == java.sql.Types.BLOB)
			{
				byte[] b = new byte[8192];
				long pos = 0;
				// The BLOB is copied in chunks of 8192 bytes, and pos adds up the counts that
				// write returns.
				for (int n; in != null && (n = in.read(b)) > 0; )
				{
					pos += lob.write(pos, b, 0, n);
				}
				return new BaseData(19, new DB2ImplBlob(pos, cursor.implConn, lob));
			}
			if (in != null)
			{
				char[] chars = new char[4096];
				// The CLOB is decoded with the column's transliterator and kept in the buffer as
				// UCS-2 bytes.
				java.io.Reader reader = c.transliterator.decodeAsReader(in);
				long pos = 0;
				for (int n; (n = reader.read(chars)) > 0; )
				{
					pos += lob.write(pos, DRDAUtil.UCS2CharsToBytes(chars, n));
				}
			}
			return new BaseData(20, new DB2ImplClob(cursor.implConn, lob, c.transliterator));
		}
		catch (java.io.IOException e)
		{
			throw comm.exceptions.getException(e);
		}
	}
}
