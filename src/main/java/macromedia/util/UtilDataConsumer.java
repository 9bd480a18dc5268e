package macromedia.util;

/**
 * A sink of bytes; send() hands what was put on.
 */
public interface UtilDataConsumer
{
	void putByte(byte b) throws UtilException;

	void putArrayOfBytes(byte[] bytes, int position, int length) throws UtilException;

	int getPosition() throws UtilException;

	void setPosition(int position) throws UtilException;

	void send() throws UtilException;
}
