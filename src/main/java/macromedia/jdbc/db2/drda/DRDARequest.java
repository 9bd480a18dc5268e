package macromedia.jdbc.db2.drda;

import java.sql.SQLException;
import java.sql.SQLWarning;

import macromedia.jdbc.base.BaseWarnings;
import macromedia.jdbc.db2.DB2ImplConnection;
import macromedia.util.UtilException;

/**
 * A DRDA request and the reading of its reply: DSS by DSS, each object (and each parameter
 * nested in a reply message, flat) handed to processCodePoint. This class handles what every
 * flow can receive: the connect replies, SQLCARD, the reply messages that report errors.
 */
public class DRDARequest
{
	public DB2ImplConnection implConn;
	public DRDACommunication comm;
	public DRDAByteOrderedDataReader reader;
	public DRDAByteOrderedDataWriter writer;
	public DRDAPkgNamCsn packageConsistencyToken;
	public DRDAUtil drdaUtil = new DRDAUtil();

	// Chain RDBCMM behind the statement (auto-commit).
	public boolean chainCommit;
	// 0 execute, 1 open cursor, 2 prepare with describe, 3 describe chained with open, 4 describe input.
	public int processMode;
	// 1 no (more) result or only a count, 2 a result set, 3 an update count.
	public int resultType = 1;
	public boolean hasWarnings;
	public SQLException exception;
	public boolean checkingForAdditionalUpdateCounts;
	public int numRowsAffected;
	int returnValue;
	public long queryDataEndPosition;
	public boolean isCursorHeldOpen;
	public boolean isCursorOpen;
	public boolean continuingQuery;
	public boolean moreData;
	public boolean useOUTOVRlob;

	// A reply message that reports an error without an SQLCARD behind it.
	private int errorCodePoint;
	private String errorDetail = "";

	public DRDARequest(DB2ImplConnection implConn, DRDACommunication comm, DRDAByteOrderedDataReader reader,
		DRDAByteOrderedDataWriter writer)
	{
		this.implConn = implConn;
		this.comm = comm;
		this.reader = reader;
		this.writer = writer;
	}

	public int getResultType()
	{
		return resultType;
	}

	public int getNumRowsAffected()
	{
		return numRowsAffected;
	}

	public int getReturnValueForStoredProcedure()
	{
		return returnValue;
	}

	public void clearExceptions() throws SQLException
	{
		exception = null;
		errorCodePoint = 0;
		hasWarnings = false;
	}

	public void submitRequest() throws SQLException
	{
		try
		{
			// A reply nobody read would be taken for this request's.
			reader.drain();
			writer.send();
			reader.startReply();
		}
		catch (UtilException e)
		{
			throw comm.exceptions.getException(e);
		}
	}

	public void discardReplyBytes() throws SQLException
	{
		try
		{
			reader.drain();
		}
		catch (UtilException e)
		{
			throw comm.exceptions.getException(e);
		}
	}

	public void processReply(BaseWarnings warnings) throws SQLException
	{
		if (checkingForAdditionalUpdateCounts)
		{
			resultType = 1;
		}
		try
		{
			while (reader.pending)
			{
				if (reader.dssDone())
				{
					if (!reader.chained)
					{
						reader.pending = false;
					}
					else
					{
						reader.readDssHeader();
					}
					continue;
				}
				int ll = reader.readUnsignedInt16();
				int cp = reader.readUnsignedInt16();
				if (!processCodePoint(ll - 4, cp, warnings))
				{
					break;
				}
			}
		}
		catch (UtilException e)
		{
			reader.pending = false;
			throw comm.exceptions.getException(e);
		}
		if (errorCodePoint != 0 && exception == null)
		{
			exception = new SQLException("DRDA reply 0x" + Integer.toHexString(errorCodePoint) + errorDetail, "HY000", -errorCodePoint);
		}
		errorCodePoint = 0;
		errorDetail = "";
		if (exception != null)
		{
			throw exception;
		}
	}

	// Chains an error behind those already seen in this reply.
	void addException(SQLException e)
	{
		if (exception == null)
		{
			exception = e;
		}
		else
		{
			exception.setNextException(e);
		}
	}

	/**
	 * Reads an SQLCAGRP. A negative SQLCODE becomes an SQLException with the SQLCODE as its
	 * error code, a positive one other than 100 a warning. Returns the SQLCODE.
	 */
	public int processSQLCA(BaseWarnings warnings) throws UtilException, SQLException
	{
		if (reader.readUnsignedInt8() == 0xFF)
		{
			return 0;
		}
		if (!comm.isServerBigEndianOS)
		{
			reader.setToLittleEndian();
		}
		int sqlcode = reader.readInt32();
		reader.setToBigEndian();
		String sqlstate = reader.readEncodedString(5, comm.SingleByteServerTransliterator);
		reader.readAndDiscardBytes(8);
		String message = "";
		if (reader.readUnsignedInt8() != 0xFF)
		{
			if (comm.SQLAMLevel < 7)
			{
				reader.readAndDiscardBytes(18);
			}
			if (!comm.isServerBigEndianOS)
			{
				reader.setToLittleEndian();
			}
			int[] errd = new int[6];
			for (int i = 0; i < 6; i++)
			{
				errd[i] = reader.readInt32();
			}
			reader.setToBigEndian();
			reader.readAndDiscardBytes(11);
			if (comm.SQLAMLevel >= 7)
			{
				reader.readAndDiscardBytes(reader.readUnsignedInt16());
			}
			// Derby separates the message tokens with 0x14.
			message = readVCMorVCS().replace('\u0014', ' ');
			returnValue = errd[0];
			numRowsAffected = errd[2];
		}
		// The SQLDIAGGRP indicator. Its diagnostics (chained errors only) are skipped by the
		// SQLCARD reader with the rest of the object.
		if (comm.SQLAMLevel >= 7)
		{
			reader.readUnsignedInt8();
		}
		if (sqlcode < 0)
		{
			addException(new SQLException("[SQLCODE " + sqlcode + ", SQLSTATE " + sqlstate + "] " + message, sqlstate, sqlcode));
		}
		else if (sqlcode > 0 && sqlcode != 100)
		{
			hasWarnings = true;
			warnings.add(new SQLWarning(message, sqlstate, sqlcode));
		}
		return sqlcode;
	}

	String readVCMorVCS() throws UtilException
	{
		String m = reader.readEncodedString(reader.readUnsignedInt16(), comm.MultiByteServerTransliterator);
		String s = reader.readEncodedString(reader.readUnsignedInt16(), comm.SingleByteServerTransliterator);
		return m.length() > 0 ? m : s;
	}

	String readDDMString(int len) throws UtilException
	{
		return reader.readEncodedString(len, comm.ddmTransliterator).trim();
	}

	public boolean processCodePoint(int len, int codePoint, BaseWarnings warnings) throws SQLException
	{
		try
		{
			switch (codePoint)
			{
			// Reply messages and objects whose parameters are read as they come.
			case 0x1443: // EXCSATRD
			case 0x14AC: // ACCSECRD
			case 0x1219: // SECCHKRM
			case 0x2201: // ACCRDBRM
			case 0x0035: // TYPDEFOVR
			case 0x2218: // RDBUPDRM
			case 0x1248: // SYNCCRD
				break;

			case 0x1147: // SRVCLSNM
				comm.ServerClassName = readDDMString(len);
				break;

			case 0x115A: // SRVRLSLV
				comm.ServerReleaseLevel = readDDMString(len);
				break;

			case 0x112E: // PRDID
				comm.setServerProductID(readDDMString(len));
				break;

			case 0x1404: // MGRLVLLS: code point and level pairs
				for (int i = 0; i < len; i += 4)
				{
					int manager = reader.readUnsignedInt16();
					int level = reader.readUnsignedInt16();
					if (manager == 0x2407)
					{
						comm.SQLAMLevel = Math.min(level, 7);
					}
				}
				break;

			case 0x002F: // TYPDEFNAM
				comm.isServerBigEndianOS = !readDDMString(len).equals("QTDSQLX86");
				break;

			case 0x119C: // CCSIDSBC
			case 0x119D: // CCSIDDBC
			case 0x119E: // CCSIDMBC
				comm.setServerCCSID(codePoint, reader.readUnsignedInt16());
				break;

			case 0x11A4: // SECCHKCD
				int check = reader.readUnsignedInt8();
				if (check != 0)
				{
					errorCodePoint = 0x1219;
					errorDetail = " SECCHKCD " + check;
				}
				break;

			case 0x2103: // RDBINTTKN
				implConn.cancelToken = reader.readBytes(len);
				break;

			case 0x2408: // SQLCARD
				long end = reader.getCurrentReadPosition() + len;
				processSQLCA(warnings);
				reader.readAndDiscardBytes((int) (end - reader.getCurrentReadPosition()));
				break;

			case 0x220C: // ENDUOWRM
				implConn.endUnitOfWork();
				break;

			// Errors reported with an SQLCARD behind them.
			case 0x2213: // SQLERRRM
			case 0x220D: // ABNUOWRM
			case 0x221A: // RDBAFLRM
			case 0x2212: // OPNQFLRM
				break;

			// Errors reported by the reply message alone.
			case 0x1250: // CMDNSPRM
			case 0x124C: // SYNTAXRM
			case 0x1245: // PRCCNVRM
			case 0x1252: // VALNSPRM
			case 0x1251: // PRMNSPRM
			case 0x1253: // OBJNSPRM
			case 0x1232: // AGNPRMRM
			case 0x1233: // RSCLMTRM
			case 0x1254: // CMDCHKRM
			case 0x1210: // MGRLVLRM
			case 0x2204: // RDBNACRM
			case 0x2211: // RDBNFNRM
			case 0x220A: // DSCINVRM
			case 0x2209: // PKGBPARM
			case 0x221D: // CMDVLTRM
			case 0x2225: // CMMRQSRM
				errorCodePoint = codePoint;
				break;

			case 0x000C: // CODPNT: the code point an error reply names
				errorDetail += " CODPNT 0x" + Integer.toHexString(reader.readUnsignedInt16());
				break;

			case 0x114A: // SYNERRCD
			case 0x113F: // PRCCNVCD
				errorDetail += " code " + reader.readUnsignedInt8();
				break;

			default:
				reader.readAndDiscardBytes(len);
				break;
			}
			return true;
		}
		catch (UtilException e)
		{
			throw comm.exceptions.getException(e);
		}
	}
}
