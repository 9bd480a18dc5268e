package macromedia.jdbc.db2.drda;

import java.io.IOException;
import java.net.Socket;
import java.sql.SQLException;

import macromedia.jdbc.base.BaseExceptions;
import macromedia.util.UtilException;
import macromedia.util.UtilSocketDataConsumer;
import macromedia.util.UtilTransliterator;

/**
 * One DRDA session: the socket with its reader and writer, what the server said of itself
 * during the connect flow, the code pages of both sides and the switches of the statement
 * flows.
 */
public class DRDACommunication
{
	// 3 DB2 for z/OS, 8 DB2 for i, 1 any other server.
	public int serverOS = 1;
	public int serverType;
	public int SQLAMLevel = 7;
	public String ServerClassName = "";
	public String ServerProductID = "";
	public String ServerReleaseLevel = "";
	public int serverMajorVersion;
	public int serverMinorVersion;
	public boolean isServerBigEndianOS = true;

	// The driver sends UTF-8 (CCSID 1208) character data, UTF-16 for double-byte data.
	public UtilTransliterator SingleByteClientTransliterator;
	public UtilTransliterator DoubleByteClientTransliterator;
	public UtilTransliterator MultiByteClientTransliterator;
	public UtilTransliterator SingleByteServerTransliterator;
	public UtilTransliterator DoubleByteServerTransliterator;
	public UtilTransliterator MultiByteServerTransliterator;
	public UtilTransliterator defaultCCSIDTransliterator;
	public DRDATransliteratorPool transliteratorPool;
	// DDM names and codes are EBCDIC.
	public UtilTransliterator ddmTransliterator;

	public BaseExceptions exceptions;
	public DRDAPackageManager packageManager;

	public boolean enableDescribeParam = true;
	public boolean enableRealStoredProcPrepare = true;
	public boolean supportsDRDABatchEmulation = true;
	public boolean clearsAutoGenRegisterOnCommit;
	public boolean losesPreparedStateOnCommit;
	public boolean enableFullSizeLobs = true;
	public boolean allowsInsertIntoVarcharAsClob;
	public boolean enableRealBigint = true;

	private Socket socket;
	public DRDAByteOrderedDataReader reader;
	public DRDAByteOrderedDataWriter writer;

	public DRDACommunication(String host, int port, BaseExceptions exceptions) throws SQLException
	{
		this.exceptions = exceptions;
		try
		{
			ddmTransliterator = UtilTransliterator.getInstance("37");
			UtilTransliterator utf8 = UtilTransliterator.getInstance("1208");
			SingleByteClientTransliterator = utf8;
			MultiByteClientTransliterator = utf8;
			DoubleByteClientTransliterator = UtilTransliterator.getInstance("1200");
			SingleByteServerTransliterator = utf8;
			MultiByteServerTransliterator = utf8;
			DoubleByteServerTransliterator = DoubleByteClientTransliterator;
			defaultCCSIDTransliterator = utf8;
			transliteratorPool = new DRDATransliteratorPool(utf8);
			socket = new Socket(host, port);
			socket.setTcpNoDelay(true);
			reader = new DRDAByteOrderedDataReader(socket.getInputStream());
			reader.setTransliterator(utf8);
			writer = new DRDAByteOrderedDataWriter(new UtilSocketDataConsumer(socket), ddmTransliterator);
			writer.textTransliterator = utf8;
		}
		catch (UtilException e)
		{
			throw exceptions.getException(e);
		}
		catch (IOException e)
		{
			throw exceptions.getException(e);
		}
	}

	// PRDID is pppVVRRM: the product prefix gives the family, VV and RR the version.
	void setServerProductID(String prdid)
	{
		ServerProductID = prdid;
		serverOS = prdid.startsWith("DSN") ? 3 : prdid.startsWith("QSQ") ? 8 : 1;
		try
		{
			serverMajorVersion = Integer.parseInt(prdid.substring(3, 5));
			serverMinorVersion = Integer.parseInt(prdid.substring(5, 7));
		}
		catch (RuntimeException e)
		{
			serverMajorVersion = 0;
		}
		// For DB2 for i the server types are 1 to 3 by release; elsewhere the major version,
		// 9 for anything newer.
		serverType = (serverOS == 8) ? (serverMajorVersion >= 5 ? 3 : serverMajorVersion == 4 ? 2 : 1)
			: Math.min(serverMajorVersion, 9);
	}

	void setServerCCSID(int codePoint, int ccsid)
	{
		UtilTransliterator t = transliteratorPool.getTransliteratorForCodePage(Integer.toString(ccsid));
		if (codePoint == 0x119C)
		{
			SingleByteServerTransliterator = t;
			defaultCCSIDTransliterator = t;
		}
		else if (codePoint == 0x119D)
		{
			DoubleByteServerTransliterator = t;
		}
		else
		{
			MultiByteServerTransliterator = t;
		}
	}

	public void close()
	{
		try
		{
			socket.close();
		}
		catch (IOException e)
		{
			// the session is gone either way
		}
	}
}
