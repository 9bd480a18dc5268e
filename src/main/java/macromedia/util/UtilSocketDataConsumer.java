package macromedia.util;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * This class implements an UtilDataConsumer around a standard
 * socket.
 * @see UtilDataConsumer
 */
public class UtilSocketDataConsumer implements UtilDataConsumer {
    
    private static String footprint = "$Revision:   3.2.3.1  $";
    
    private Socket destinationSocket;
    
    /**
     * Fetched from the socket on first use and cached, so every write and flush goes through the
     * same stream.
     */
    private OutputStream socketOutputStream = null;
    
    /**
     * Creates a new instance of UtilSocketDataConsumer
     * @param destinationSocket the socket to wrap
     */
    public UtilSocketDataConsumer(Socket destinationSocket) {
        this.destinationSocket = destinationSocket;
    }
    
    /**
     * Always called inside a try block, so an IOException from getOutputStream, such as on a
     * closed socket, is reported like a write failure.
     */
    private OutputStream getSocketOutputStream() throws IOException {
        if (socketOutputStream == null) {
            socketOutputStream = destinationSocket.getOutputStream();
        }
        return socketOutputStream;
    }
    
    /**
     * Implements UtilDataConsumer.putByte
     * @param data the byte to write
     */
    public void putByte(byte data) throws UtilException {
        try {
            getSocketOutputStream().write(data);
        } catch (InterruptedIOException e) {
            throw new UtilException(UtilLocalMessages.COMMUNICATION_LINK_FAILURE, 
				UtilException.getLocalizedReason(UtilLocalMessages.INTERRUPTED_IO_EXCEPTION, (String)null));
        } catch (IOException e) {
            throw new UtilException(UtilLocalMessages.COMMUNICATION_LINK_FAILURE, e.getMessage());
        }
    }
    
    /**
     * Implements UtilDataConsumer.putArrayOfBytes
     * @param data the array of bytes to write
     * @param pos the offset in the array to start at
     * @param len the number of bytes to write
     */
    public void putArrayOfBytes(byte[] data, int pos, int len) throws UtilException {
        // Zero or negative lengths return at once, so the stream is not even fetched for them.
        if (len <= 0) {
            return;
        }
        try {
            getSocketOutputStream().write(data, pos, len);
        } catch (InterruptedIOException e) {
            throw new UtilException(UtilLocalMessages.COMMUNICATION_LINK_FAILURE, 
				UtilException.getLocalizedReason(UtilLocalMessages.INTERRUPTED_IO_EXCEPTION, (String)null));
        } catch (IOException e) {
            throw new UtilException(UtilLocalMessages.COMMUNICATION_LINK_FAILURE, e.getMessage());
        }
    }
    /**
     * Implements UtilDataConsumer.getPosition; not supported
     * @return returns the present position
     */
    public int getPosition() throws UtilException {
        // A socket stream cannot be repositioned, so both position methods always throw
        // UNSUPPORTED_METHOD.
        throw new UtilException(UtilLocalMessages.UNSUPPORTED_METHOD);
    }
    
    /**
     * Implements UtilDataConsumer.setPosition; not supported
     * @param position set the working position to this value
     */
    public void setPosition(int position) throws UtilException {
        throw new UtilException(UtilLocalMessages.UNSUPPORTED_METHOD);
    }

    /**
     * Implements UtilDataConsumer.send
     */
    public void send() throws UtilException {
        // Any flush failure, interrupted or not, is reported with the IOException's own message.
        try {
            getSocketOutputStream().flush();
        } catch (IOException e) {
            throw new UtilException(UtilLocalMessages.COMMUNICATION_LINK_FAILURE, e.getMessage());
        }
    }
}
