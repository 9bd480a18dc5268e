package macromedia.util;

/**
 * A source of bytes, the counterpart of UtilDataConsumer.
 */
public interface UtilDataProvider
{
	byte getByte() throws UtilException;

	// Returns the count placed in bytes.
	int getArrayOfBytes(byte[] bytes, int position, int length) throws UtilException;
}
