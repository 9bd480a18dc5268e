package macromedia.jdbc.db2.drda;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.Vector;

import macromedia.jdbc.base.BaseInputStreamWrapper;
import macromedia.jdbc.base.BaseParameter;
import macromedia.jdbc.base.BaseWarnings;
import macromedia.jdbc.db2.DB2ImplConnection;
import macromedia.util.UtilException;
import macromedia.util.UtilPagedTempBuffer;

/**
 * A cursor: OPNQRY, then CNTQRY until the data ends, and CLSQRY. The query data of the cursor
 * (QRYDTA) is kept here until DB2ImplResultSet has read its rows, and the LOB values behind the
 * rows (EXTDTA) in the order they came. A stored procedure's result sets are cursors of this
 * kind too, each with the package name and query instance the server gave it.
 */
public class DRDAQueryStatementRequest extends DRDAStatementRequest
{
	private static final int QRYBLKSZ = 32767;

	public byte[] queryData = new byte[QRYBLKSZ];
	public Vector lobs = new Vector();
	private byte[] queryInstanceId;

	public DRDAQueryStatementRequest(DB2ImplConnection implConn, DRDACommunication comm,
		DRDAByteOrderedDataReader reader, DRDAByteOrderedDataWriter writer, DRDAPkgNamCsn pkg)
	{
		super(implConn, comm, reader, writer, pkg);
	}

	public void openQuery(BaseWarnings warnings, boolean scrollable, short correlationId) throws SQLException
	{
		try
		{
			boolean hasParams = parameterDescriptions != null && parameterDescriptions.count() > 0;
			int dss = writer.writePacketHeader((short) 1, (short) (hasParams ? 0x50 : 0), correlationId);
			int cp = writer.writeCodePoint((short) 0x200C);
			writer.writePKGNAMCSN(packageConsistencyToken);
			writeBlockSize(writer);
			writer.writeCodePointLength(cp);
			writer.writePacketLength(dss);
			if (hasParams)
			{
				writeSQLDTA(this, correlationId, false);
			}
			queryDataLen = 0;
			lobs.removeAllElements();
			resultType = 2;
		}
		catch (UtilException e)
		{
			throw comm.exceptions.getException(e);
		}
	}

	// QRYBLKSZ and MAXBLKEXT -1: a row larger than a block may take as many blocks as it needs.
	static void writeBlockSize(DRDAByteOrderedDataWriter w) throws UtilException
	{
		w.writeInt16(8);
		w.writeInt16(0x2114);
		w.writeInt32(QRYBLKSZ);
		w.writeScalar2(0x2141, -1);
	}

	/**
	 * Writes SQLDTA (FDODSC and FDODTA) for the parameters of r, and an EXTDTA for each LOB
	 * that writeFDODSC listed. more: another request follows in the chain.
	 */
	static void writeSQLDTA(DRDAStatementRequest r, int correlationId, boolean more) throws UtilException, SQLException
	{
		DRDAByteOrderedDataWriter w = r.writer;
		int dss = w.writePacketHeader((short) 3, (short) 0, correlationId);
		int sqldta = w.writeCodePoint((short) 0x2412);
		int cp = w.writeCodePoint((short) 0x0010);
		r.writeFDODSC(false);
		w.writeCodePointLength(cp);
		cp = w.writeCodePoint((short) 0x147A);
		r.writeFDODTA();
		w.writeCodePointLength(cp);
		w.writeCodePointLength(sqldta);
		int flags = more ? 0x40 : 0;
		w.setFlags(dss, r.lobInsertPos > 0 ? 0x50 : flags);
		w.writePacketLength(dss);
		for (int i = 0; i < r.lobInsertPos; i++)
		{
			BaseParameter p = r.parameterDescriptions.get(r.lobColumns[i], 1);
			InputStream in = (InputStream) p.data;
			dss = w.writePacketHeader((short) 3, (short) (i < r.lobInsertPos - 1 ? 0x50 : flags), correlationId);
			cp = w.writeCodePoint((short) 0x146C);
			// the null indicator of a nullable LOB
			if (r.comm.SQLAMLevel >= 7)
			{
				w.writeInt8(0);
			}
			w.writeStream(in, (int) ((BaseInputStreamWrapper) in).determineLength());
			w.writeCodePointLength(cp);
			w.writePacketLength(dss);
		}
	}

	public void continueQuery(BaseWarnings warnings) throws SQLException
	{
		continuingQuery = true;
		try
		{
			sendCursorCommand(0x2006, warnings);
		}
		finally
		{
			continuingQuery = false;
		}
	}

	public void closeQuery(BaseWarnings warnings) throws SQLException
	{
		if (isCursorOpen)
		{
			isCursorOpen = false;
			sendCursorCommand(0x2005, warnings);
		}
	}

	// CNTQRY (with the block size) or CLSQRY, naming the cursor by the query instance the
	// server gave in OPNQRYRM, and its reply.
	private void sendCursorCommand(int codePoint, BaseWarnings warnings) throws SQLException
	{
		try
		{
			int dss = writer.writePacketHeader((short) 1, (short) 0, 1);
			int cp = writer.writeCodePoint((short) codePoint);
			writer.writePKGNAMCSN(packageConsistencyToken);
			if (codePoint == 0x2006)
			{
				writeBlockSize(writer);
			}
			if (queryInstanceId != null)
			{
				writer.writeScalar(0x215B, queryInstanceId);
			}
			writer.writeCodePointLength(cp);
			writer.writePacketLength(dss);
		}
		catch (UtilException e)
		{
			throw comm.exceptions.getException(e);
		}
		submitRequest();
		processReply(warnings);
	}

	public boolean processCodePoint(int len, int codePoint, BaseWarnings warnings) throws SQLException
	{
		try
		{
			switch (codePoint)
			{
			case 0x2205: // OPNQRYRM
				isCursorOpen = true;
				moreData = true;
				return true;

			case 0x215B: // QRYINSID
				queryInstanceId = reader.readBytes(len);
				return true;

			case 0x241A: // QRYDSC
				processFDODSC(len, false);
				return true;

			case 0x241B: // QRYDTA
				if (queryDataLen + len > queryData.length)
				{
					byte[] b = new byte[Math.max(queryData.length * 2, queryDataLen + len)];
					System.arraycopy(queryData, 0, b, 0, queryDataLen);
					queryData = b;
				}
				reader.readBytes(queryData, queryDataLen, len);
				queryDataLen += len;
				return true;

			case 0x146C: // EXTDTA
				lobs.addElement(readLob(len));
				return true;

			case 0x220B: // ENDQRYRM
				isCursorOpen = false;
				break;

			default:
				break;
			}
		}
		catch (UtilException e)
		{
			throw comm.exceptions.getException(e);
		}
		return super.processCodePoint(len, codePoint, warnings);
	}

	// An object length of 0x8000 plus n: n bytes of length follow, or with n = 0 the object
	// runs to the end of its DSS.
	private UtilPagedTempBuffer readLob(int len) throws UtilException
	{
		long size = len;
		if ((len & 0x8000) != 0)
		{
			size = (len & 0x7FFF) == 0 ? -1 : (len & 0x7FFF) == 4 ? reader.readUnsignedInt32() : reader.readInt64();
		}
		UtilPagedTempBuffer buf = new UtilPagedTempBuffer();
		byte[] chunk = new byte[8192];
		long pos = 0;
		while (size < 0 ? !reader.dssDone() : pos < size)
		{
			int n = (int) (size < 0 ? Math.min(chunk.length, reader.segmentLeft()) : Math.min(chunk.length, size - pos));
			pos += buf.write(pos, chunk, 0, reader.readBytes(chunk, 0, n));
		}
		return buf;
	}
}
