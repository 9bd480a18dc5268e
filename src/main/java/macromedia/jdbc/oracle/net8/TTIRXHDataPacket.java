/*
 * Decodes a packet tagged with code 0x06 by reading one byte and then four two-byte values, in a
 * fixed order, into public fields; writing it out sends nothing.
 */
package macromedia.jdbc.oracle.net8;

import macromedia.util.UtilException;

public class TTIRXHDataPacket extends TTIDataPacket {

    private static String footprint = "$Revision:   3.1.1.0  $";
    
    public int Flags;
    
    public int NumColumns;
    
    public int Iterations;
    
    public int CurrIterations;
    
    public int BufferLen;
    
    public TTIRXHDataPacket () {
	TTCCode = 0x06;
    }
	
    public void streamOut(OracleDataConsumer writer) throws UtilException {
    }

    public void streamIn(OracleDataProvider reader) throws UtilException {
	Flags = readB1(reader);
	NumColumns = readB2(reader);
	Iterations = readB2(reader);
	CurrIterations = readB2(reader);
	// A negative value has 256 added, so -1 becomes 255.
	CurrIterations = (CurrIterations >= 0 ? CurrIterations : (256 + CurrIterations));
	BufferLen  = readB2(reader);
    }
}
