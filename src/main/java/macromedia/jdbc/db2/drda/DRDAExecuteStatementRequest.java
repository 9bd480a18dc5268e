package macromedia.jdbc.db2.drda;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import macromedia.jdbc.base.BaseWarnings;
import macromedia.jdbc.db2.DB2ImplConnection;
import macromedia.jdbc.db2.DB2ImplResultSet;
import macromedia.jdbc.db2.DB2ImplStatement;
import macromedia.util.UtilException;

/**
 * EXCSQLSTT (a prepared statement or a procedure call, with SQLDTA for its parameters) and
 * EXCSQLIMM, alone or chained as a batch, with RDBCMM behind them under auto-commit. Reads
 * the update counts, a call's output parameters (SQLDTARD) and its result sets.
 */
public class DRDAExecuteStatementRequest extends DRDAStatementRequest
{
	public int[] updateCounts;
	public boolean executingBatch;
	public boolean lastBatchStatement = true;
	public boolean processingSQLCAforPrepare;
	public String spName;

	private DB2ImplStatement statement;
	// The next entry of updateCounts.
	private int countIndex;
	// ENDUOWRM came: the SQLCARDs that follow are the commit's, not the statement's.
	private boolean committed;
	// The result sets of a call, as cursors, while the reply is read.
	private Vector cursors;
	private DRDAQueryStatementRequest cursor;

	public DRDAExecuteStatementRequest(DB2ImplConnection implConn, DRDACommunication comm,
		DRDAByteOrderedDataReader reader, DRDAByteOrderedDataWriter writer, DB2ImplStatement statement,
		DRDAPkgNamCsn pkg)
	{
		super(implConn, comm, reader, writer, pkg);
		this.statement = statement;
	}

	public void setToPrepared() throws SQLException
	{
		super.setToPrepared();
		countIndex = 0;
		committed = false;
		resultType = 1;
		cursors = null;
		cursor = null;
	}

	// A commit follows this command in the chain.
	private boolean commitFollows()
	{
		return chainCommit && implConn.inAutoCommit && (!executingBatch || lastBatchStatement);
	}

	// The flags of the last DSS of this command: chained when anything follows.
	private int endFlags()
	{
		return (commitFollows() || (executingBatch && !lastBatchStatement)) ? 0x40 : 0;
	}

	public void writeEXCSQLSTT(int correlationId) throws SQLException
	{
		try
		{
			boolean hasParams = parameterDescriptions != null && parameterDescriptions.count() > 0;
			int dss = writer.writePacketHeader((short) 1, (short) (hasParams ? 0x50 : endFlags()), correlationId);
			int cp = writer.writeCodePoint((short) 0x200B);
			writer.writePKGNAMCSN(packageConsistencyToken);
			if (isStoredProcedure)
			{
				if (!comm.enableRealStoredProcPrepare)
				{
					writer.writeScalarString(0x2138, spName);
				}
				// OUTEXP: return the output parameters; MAXRSLCNT: every result set.
				writer.writeScalar(0x2111, new byte[] {(byte) 0xF1});
				writer.writeScalar2(0x2140, 0xFFFF);
				DRDAQueryStatementRequest.writeBlockSize(writer);
			}
			writer.writeCodePointLength(cp);
			writer.writePacketLength(dss);
			if (hasParams)
			{
				DRDAQueryStatementRequest.writeSQLDTA(this, correlationId, endFlags() != 0);
			}
			writeCommit(correlationId + 1);
		}
		catch (UtilException e)
		{
			throw comm.exceptions.getException(e);
		}
	}

	public void writeEXCSQLIMM(String sql, int batchIndex) throws SQLException
	{
		try
		{
			int correlationId = batchIndex + 1;
			int dss = writer.writePacketHeader((short) 1, (short) 0x50, correlationId);
			int cp = writer.writeCodePoint((short) 0x200A);
			writer.writePKGNAMCSN(packageConsistencyToken);
			writer.writeCodePointLength(cp);
			writer.writePacketLength(dss);
			dss = writer.writePacketHeader((short) 3, (short) endFlags(), correlationId);
			cp = writer.writeCodePoint((short) 0x2414);
			if (comm.SQLAMLevel >= 7)
			{
				writer.writeInt8(0);
				writer.writeEncodedStringWithLength32(sql, comm.SingleByteClientTransliterator);
				writer.writeInt8(0xFF);
			}
			else
			{
				writer.writeInt16(0);
				writer.writeEncodedStringWithLength16(sql, comm.SingleByteClientTransliterator);
			}
			writer.writeCodePointLength(cp);
			writer.writePacketLength(dss);
			writeCommit(correlationId + 1);
		}
		catch (UtilException e)
		{
			throw comm.exceptions.getException(e);
		}
	}

	private void writeCommit(int correlationId) throws UtilException
	{
		if (commitFollows())
		{
			int dss = writer.writePacketHeader((short) 1, (short) 0, correlationId);
			writer.writeCodePointLength(writer.writeCodePoint((short) 0x200E));
			writer.writePacketLength(dss);
		}
	}

	public void processReply(BaseWarnings warnings) throws SQLException
	{
		super.processReply(warnings);
		if (cursors != null)
		{
			// Each result set is read in full now that the reply that opened them is done.
			numResultSets = cursors.size();
			resultSetArray = new DB2ImplResultSet[numResultSets];
			for (int i = 0; i < numResultSets; i++)
			{
				resultSetArray[i] = new DB2ImplResultSet((DRDAStatementRequest) cursors.elementAt(i), comm);
				resultSetArray[i].setImplStatement(statement);
				resultSetArray[i].setWarnings(warnings);
				resultSetArray[i].cache();
			}
			cursors = null;
			cursor = null;
		}
	}

	public boolean processCodePoint(int len, int codePoint, BaseWarnings warnings) throws SQLException
	{
		try
		{
			switch (codePoint)
			{
			case 0x2408: // SQLCARD
				if (processingSQLCAforPrepare)
				{
					processingSQLCAforPrepare = false;
					break;
				}
				long end = reader.getCurrentReadPosition() + len;
				int rows = numRowsAffected;
				int sqlcode = processSQLCA(warnings);
				if (committed)
				{
					numRowsAffected = rows;
				}
				reader.readAndDiscardBytes((int) (end - reader.getCurrentReadPosition()));
				if (executingBatch && updateCounts != null && countIndex < updateCounts.length)
				{
					updateCounts[countIndex++] = sqlcode < 0 ? Statement.EXECUTE_FAILED : numRowsAffected;
				}
				return true;

			case 0x220C: // ENDUOWRM
				committed = true;
				break;

			case 0x2413: // SQLDTARD: FDODSC and FDODTA of the output parameters follow
			case 0x2219: // RSLSETRM
			case 0x2139: // PKGSNLST: a PKGNAMCSN for each result set
				return true;

			case 0x0010: // FDODSC
				processFDODSC(len, true);
				return true;

			case 0x147A: // FDODTA: the row's SQLCAGRP, then the parameter values
				processSQLCA(warnings);
				updateParameterData();
				return true;

			case 0x240E: // SQLRSLRD: the number of result sets, then their locators and names
				reader.readAndDiscardBytes(len);
				return true;

			case 0x2113: // PKGNAMCSN of a result set (in RSLSETRM)
				if (packageNameCsnList == null)
				{
					packageNameCsnList = new DRDAPkgNamCsn[0];
				}
				DRDAPkgNamCsn[] list = new DRDAPkgNamCsn[packageNameCsnList.length + 1];
				System.arraycopy(packageNameCsnList, 0, list, 0, packageNameCsnList.length);
				list[packageNameCsnList.length] = new DRDAPkgNamCsn(readDDMString(18), readDDMString(18), readDDMString(18),
					0, reader.readBytes(8));
				list[packageNameCsnList.length].sectionNumber = reader.readUnsignedInt16();
				packageNameCsnList = list;
				reader.readAndDiscardBytes(len - 64);
				return true;

			case 0x2205: // OPNQRYRM: the next result set
				if (cursors == null)
				{
					cursors = new Vector();
				}
				cursor = new DRDAQueryStatementRequest(implConn, comm, reader, writer,
					packageNameCsnList[cursors.size()]);
				cursors.addElement(cursor);
				resultType = 2;
				return cursor.processCodePoint(len, codePoint, warnings);

			case 0x240B: // SQLCINRD
				cursor.processSQLCINRD();
				return true;

			case 0x215B: // QRYINSID
			case 0x241A: // QRYDSC
			case 0x241B: // QRYDTA
			case 0x220B: // ENDQRYRM
			case 0x211F: // SQLCSRHLD
			case 0x146C: // EXTDTA
				if (cursor != null)
				{
					return cursor.processCodePoint(len, codePoint, warnings);
				}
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
}
