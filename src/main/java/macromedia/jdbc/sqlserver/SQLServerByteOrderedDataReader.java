package macromedia.jdbc.sqlserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.Socket;

import macromedia.util.UtilBufferedDataQueue;
import macromedia.util.UtilDataProvider;
import macromedia.util.UtilException;
import macromedia.util.UtilTransliterator;

/**
 * Smallest unit of reading from the server. Reads whole packets off the
 * socket. Consumers call mostly readXXX methods and stuff the resulting
 * output into objects.
 */
public class SQLServerByteOrderedDataReader implements UtilDataProvider {
	private static String footprint = "$Revision:   3.6.1.3  $";
	public UtilTransliterator transliterator;
	private byte[] staticByteArray;
	private Socket socket;
	private InputStream socketInputStream;
	/**
	 * Holds reply data moved off the wire by bufferAllData, up to replyBufferSize bytes. It is
	 * read after the primary buffer and before the socket.
	 */
	private UtilBufferedDataQueue wireContentionBuffer;
	private int replyBufferSize;
	/**
	 * Status byte of the most recently read packet header. Bit 0 set means that packet was the
	 * last of the reply, so no further packet may be read from the socket.
	 */
	private int statusField;
	private int packetSize;
	private byte[] primaryPacketData;
	private int numBytesInPrimaryPacketBuffer;
	private int numBytesReadFromPrimaryPacketBuffer;
	/**
	 * Staging area for packets read by bufferAllData. Bytes that did not fit into the contention
	 * buffer stay here from one call to the next.
	 */
	private byte[] secondaryPacketData;
	private int numBytesInSecondaryPacketBuffer;
	private int numBytesReadFromSecondaryPacketBuffer;
	int _lenBytes;

	/**
	 * Constructor. Allocates a 4096-byte sized receive buffer. Initially all
	 * data stored in this buffer has already been read, by design.
	 */
	public SQLServerByteOrderedDataReader(Socket sock, int replyBufSize, UtilTransliterator translit) {
		socket = sock;
		replyBufferSize = replyBufSize;
		transliterator = translit;
		try {
			socketInputStream = socket.getInputStream();
		} catch (Exception e) {
		}
		staticByteArray = new byte[256];
		primaryPacketData = new byte[4096];
		// Starts with the last-packet bit set and both buffers empty, so no read touches the
		// socket until receive() fetches the first packet.
		statusField = 1;
	}

	/**
	 * Replaces the transliterator.
	 */
	public void setTransliterator(UtilTransliterator newTrans) {
		transliterator = newTrans;
	}

	/**
	 * Reads and returns a byte from the wire, or 0 if no more data is left.
	 * 
	 * @returns a byte
	 */
	public final byte readToken() throws UtilException {
		// Uses the same lookup order as getByte, but returns 0 instead of throwing once the last
		// packet has been consumed. A caller cannot tell a 0 byte from the end.
		if (numBytesReadFromPrimaryPacketBuffer < numBytesInPrimaryPacketBuffer) {
			return primaryPacketData[numBytesReadFromPrimaryPacketBuffer++];
		}
		if ((wireContentionBuffer != null)
				&& (wireContentionBuffer.numBufferedBytes() > 0)) {
			wireContentionBuffer.read(staticByteArray, 0, 1);
			if ((wireContentionBuffer.numBufferedBytes() == 0)
					&& (numBytesInSecondaryPacketBuffer > 0)) {
				// Once the contention buffer is drained, the secondary packet holds the bytes that
				// did not fit. Swapping makes them the primary buffer, with the read position
				// where copying stopped, so they follow in wire order.
				swapPrimaryAndSecondaryPacketBuffers();
			}
			return staticByteArray[0];
		}
		if ((statusField & 1) == 0) {
			readPacketIntoPrimaryBuffer();
			return primaryPacketData[numBytesReadFromPrimaryPacketBuffer++];
		}
		return 0;
	}

	/**
	 * Pulls eight bits from the network and returns them as a Java byte.
	 * 
	 * @return a Java byte
	 * @exception UtilException
	 *                if the data cannot be read
	 */
	public final byte readInt8() throws UtilException {
		if (numBytesReadFromPrimaryPacketBuffer < numBytesInPrimaryPacketBuffer) {
			return primaryPacketData[numBytesReadFromPrimaryPacketBuffer++];
		}
		return getByte();
	}

	/**
	 * Pulls eight bits from the network and returns them as an unsigned value
	 * in the range [0, 255].
	 * 
	 * @return a short
	 */
	public final short readUnsignedInt8() throws UtilException {
		if (numBytesReadFromPrimaryPacketBuffer < numBytesInPrimaryPacketBuffer) {
			return (short) (primaryPacketData[numBytesReadFromPrimaryPacketBuffer++] & 0xff);
		}
		return (short) (getByte() & 0xff);
	}

	/**
	 * Pulls 16 bits from the network, in Little-Endian order, and returns them
	 * as a short.
	 * 
	 * @return a short
	 */
	public final short readInt16() throws UtilException {
		// "+ 1 <" means both bytes lie in the primary buffer. Otherwise each byte goes through
		// getByte, which may cross into the next packet. Java evaluates operands left to right, so
		// the first byte read is the low one.
		if ((numBytesReadFromPrimaryPacketBuffer + 1) < numBytesInPrimaryPacketBuffer) {
			// The high byte is not masked, so its sign carries into the short: bytes 0xFE, 0xFF
			// give -2.
			return (short) (primaryPacketData[numBytesReadFromPrimaryPacketBuffer++] & 0xff | primaryPacketData[numBytesReadFromPrimaryPacketBuffer++] << 8);
		}
		return (short) (getByte() & 0xff | getByte() << 8);
	}

	/**
	 * Pulls 16 bits from the network, in Big-Endian order, and returns them as
	 * a short.
	 * 
	 * @return a short
	 */
	public final short readBigEndianInt16() throws UtilException {
		if ((numBytesReadFromPrimaryPacketBuffer + 1) < numBytesInPrimaryPacketBuffer) {
			// Bytes 0x01, 0x02 give 258.
			return (short) (primaryPacketData[numBytesReadFromPrimaryPacketBuffer++] << 8 | primaryPacketData[numBytesReadFromPrimaryPacketBuffer++] & 0xff);
		}
		return (short) (getByte() << 8 | getByte() & 0xff);
	}

	/**
	 * Pulls 16 bits from the network and returns them as an unsigned value in
	 * the range [0, 65535].
	 * 
	 * @return an int
	 */
	public final int readUnsignedInt16() throws UtilException {
		if ((numBytesReadFromPrimaryPacketBuffer + 1) < numBytesInPrimaryPacketBuffer) {
			// Both bytes are masked, so 0xFF, 0xFF gives 65535 rather than -1.
			return primaryPacketData[numBytesReadFromPrimaryPacketBuffer++] & 0xff | (primaryPacketData[numBytesReadFromPrimaryPacketBuffer++] & 0xff) << 8;
		}
		return getByte() & 0xff | (getByte() & 0xff) << 8;
	}

	/**
	 * Pulls 32 bits from the network and returns them as an int.
	 * 
	 * @return an int
	 */
	public final int readInt32() throws UtilException {
		if ((numBytesReadFromPrimaryPacketBuffer + 3) < numBytesInPrimaryPacketBuffer) {
			// The top byte needs no mask, because shifting it by 24 pushes its sign-extended bits
			// out of the int.
			return primaryPacketData[numBytesReadFromPrimaryPacketBuffer++] & 0xff | (primaryPacketData[numBytesReadFromPrimaryPacketBuffer++] & 0xff) << 8 | (primaryPacketData[numBytesReadFromPrimaryPacketBuffer++] & 0xff) << 16 | primaryPacketData[numBytesReadFromPrimaryPacketBuffer++] << 24;
		}
		return getByte() & 0xff | (getByte() & 0xff) << 8 | (getByte() & 0xff)  << 16 | getByte() << 24;
	}

	/**
	 * Pulls and returns a big-endian-ordered int.
	 * 
	 * @return an integer
	 */
	public final int readBigEndianInt32() throws UtilException {
		if ((numBytesReadFromPrimaryPacketBuffer + 3) < numBytesInPrimaryPacketBuffer) {
			return primaryPacketData[numBytesReadFromPrimaryPacketBuffer++] << 24 | (primaryPacketData[numBytesReadFromPrimaryPacketBuffer++] & 0xff) << 16 | (primaryPacketData[numBytesReadFromPrimaryPacketBuffer++] & 0xff) << 8 | primaryPacketData[numBytesReadFromPrimaryPacketBuffer++] & 0xff;
		}
		return getByte() << 24 | (getByte() & 0xff) << 16 | (getByte() & 0xff) << 8 | getByte() & 0xff;
	}

	/**
	 * Pulls and returns an unsigned 32-bit integer, from 0 to 2^32 - 1.
	 * 
	 * @return a long
	 */
	public final long readUnsignedInt32() throws UtilException {
		if ((numBytesReadFromPrimaryPacketBuffer + 3) < numBytesInPrimaryPacketBuffer) {
			// Masking with 0xffL widens before shifting, so four 0xFF bytes give 4294967295 rather
			// than -1.
			return primaryPacketData[numBytesReadFromPrimaryPacketBuffer++] & 0xffL | (primaryPacketData[numBytesReadFromPrimaryPacketBuffer++] & 0xffL) << 8 | (primaryPacketData[numBytesReadFromPrimaryPacketBuffer++] & 0xffL) << 16 | (primaryPacketData[numBytesReadFromPrimaryPacketBuffer++] & 0xffL) << 24;
		}
		return getByte() & 0xffL | (getByte() & 0xffL) << 8 | (getByte() & 0xffL) << 16 | (getByte() & 0xffL) << 24;
	}

	/**
	 * Pulls and returns an IEEE-formatted 32-bit binary float.
	 * 
	 * @return a Java float
	 */
	public final float readIEEE32BitFloat() throws UtilException {
		int ieeeFormat;
		ieeeFormat = readInt32();
		return (Float.intBitsToFloat(ieeeFormat));
	}

	/**
	 * Pulls 64 bits, or 8 bytes, from the network and returns them as a long.
	 * 
	 * @return a long
	 */
	public final long readInt64() throws UtilException {
		getArrayOfBytes(staticByteArray, 0, 8);
		// Byte 7 is sign-extended by the cast, but the shift by 56 keeps only its low 8 bits.
		return staticByteArray[0] & 0xffL | (staticByteArray[1] & 0xffL) << 8 | (staticByteArray[2] & 0xffL) << 16 | (staticByteArray[3] & 0xffL) << 24 | (staticByteArray[4] & 0xffL) << 32 | (staticByteArray[5] & 0xffL) << 40 | (staticByteArray[6] & 0xffL) << 48 | (long) staticByteArray[7] << 56;
	}
	/**
	 * Pulls an IEEE-formatted 64-bit float.
	 * 
	 * @return a Java double
	 */
	public final double readIEEE64BitDouble() throws UtilException {
		long ieeeDouble;
		ieeeDouble = readInt64();
		return (Double.longBitsToDouble(ieeeDouble));
	}

	/**
	 * Pulls a fixed-length string from the wire.
	 * 
	 * @param len
	 *            number of bytes to read from wire
	 * @return a String holding data
	 */
	public final String readString(int len) throws UtilException {
		// Reuses the transliterator's byte cache when it is large enough and allocates only for
		// longer strings. Only the bytes actually read are decoded.
		byte[] xlate = transliterator.getBytesCache();
		byte[] tmpstore = ((len > xlate.length) ? new byte[len] : xlate);
		int lenActuallyRead = getArrayOfBytes(tmpstore, 0, len);
		return (transliterator.decode(tmpstore, 0, lenActuallyRead));
	}

	public final int readBytes(byte[] holdRetVal, int offset, int len)
			throws UtilException {
		return (getArrayOfBytes(holdRetVal, offset, len));
	}

	public Reader getReader(int len) throws UtilException {
		return (transliterator.decodeAsReader(getInputStream(len)));
	}

	public InputStream getInputStream(int len) throws UtilException {
		// declare a member variable which is available to the inline class
		_lenBytes = len;
		return new InputStream() {
			private int readSoFar;
			private int totalLen = _lenBytes;
			private boolean atEnd;

			public int read() throws IOException {
				if (readSoFar < totalLen) {
					try {
						byte b = getByte();
						++readSoFar;
						return b & 0xff; // to return negative bytes as positive
											// ints
					} catch (UtilException e) {
						throw new IOException(e.getMessage());
					}
				}
				if (atEnd) {
					return -1;
				}
				atEnd = true;
				return -1; // -1 is the code for stream-has-ended
			}

			public int read(byte[] holdVal, int offset, int lenBytes)
					throws IOException {
				int available = totalLen - readSoFar;
				// Never reads past totalLen, so the stream cannot consume bytes of the next value
				// on the wire.
				if (available >= lenBytes) {
					try {
						lenBytes = readBytes(holdVal, offset, lenBytes);
						readSoFar += lenBytes;
						return lenBytes;
					} catch (UtilException e) {
						throw new IOException();
					}
				} else if (available > 0) {
					try {
						// a short count leaves the rest to the next read, which fails
						available = readBytes(holdVal, offset, available);
						readSoFar += available;
						atEnd = true;
						return available;
					} catch (UtilException e) {
						throw new IOException();
					}
				}
				atEnd = true;
				return -1;
			}

			public void close() throws IOException {
				int available = totalLen - readSoFar;
				if (available > 0) {
					// discard the bytes of this stream still left on the wire
					try {
						// Closing an unfinished stream consumes its remaining bytes, so the next
						// read starts at the following value.
						readAndDiscardBytes(available);
					} catch (UtilException e) {
						throw new IOException();
					}
				}
				readSoFar = totalLen; // force the end flag
				atEnd = true;
			}
		};
	}

	/**
	 * For dealing with the deprecated method in java.sql.ResultSet.
	 */
	public InputStream getAsciiStream(int len) throws UtilException {
		return (transliterator.decodeAsAsciiStream(getInputStream(len)));
	}

	/**
	 * Performs a getArrayOfBytes, but doesn't put them into anything; just
	 * throws them away.
	 * 
	 * @param len
	 *            number of bytes to read and discard
	 */
	public final void readAndDiscardBytes(int len) throws UtilException {
		while (len > 0) {
			// Discards in chunks of at most 256 bytes, the size of the scratch array.
			int numReadThisTime = Math.min(len, staticByteArray.length);
			getArrayOfBytes(staticByteArray, 0, numReadThisTime);
			len -= numReadThisTime;
		}
	}

	/**
	 * Pulls a byte off the Network. Used mainly by other readXXX methods.
	 * 
	 * @return a Java byte
	 */
	public final byte getByte() throws UtilException {
		// Sources in order: the primary packet, then the contention buffer, then the next packet
		// from the socket while the last-packet bit is clear. After that the reply is over and
		// error 1001 is thrown.
		if (numBytesReadFromPrimaryPacketBuffer < numBytesInPrimaryPacketBuffer) {
			return primaryPacketData[numBytesReadFromPrimaryPacketBuffer++];
		}
		if ((wireContentionBuffer != null)
				&& (wireContentionBuffer.numBufferedBytes() > 0)) {
			wireContentionBuffer.read(staticByteArray, 0, 1);
			if ((wireContentionBuffer.numBufferedBytes() == 0)
					&& (numBytesInSecondaryPacketBuffer > 0)) {
				swapPrimaryAndSecondaryPacketBuffers();
			}
			return staticByteArray[0];
		}
		if ((statusField & 1) == 0) {
			readPacketIntoPrimaryBuffer();
			return primaryPacketData[numBytesReadFromPrimaryPacketBuffer++];
		}
		throw new UtilException(1001);
	}

	/**
	 * Pulls an array of bytes off the Network into a user's store array.
	 * 
	 * @param userArray
	 *            destination array for storing bytes
	 * @param whereToStart
	 *            offset from which to begin writing
	 * @param len
	 *            number of bytes to read
	 * @return number of bytes actually placed in userArray
	 */
	public final int getArrayOfBytes(byte[] userArray, int whereToStart,
			int len) throws UtilException {
		int numBytesRead = 0, numBytesInBufferLeft;
		if (len > 0) {
			numBytesInBufferLeft = numBytesInPrimaryPacketBuffer
					- numBytesReadFromPrimaryPacketBuffer;
			if (numBytesInBufferLeft > 0) {
				if (len <= numBytesInBufferLeft) {
					// grab all necessary data from primary packet buffer
					if (len < 15) {
						for (int i = len - 1; i >= 0; i--) {
							userArray[whereToStart + i] = primaryPacketData[numBytesReadFromPrimaryPacketBuffer
									+ i];
						}
					} else {
						System.arraycopy(primaryPacketData,
								numBytesReadFromPrimaryPacketBuffer, userArray,
								whereToStart, len);
					}
					numBytesReadFromPrimaryPacketBuffer += len;
					return len;
				}
				// Only part of the request is in this packet. Take all of it, then continue with
				// the remaining length from the next source.
				if (numBytesInBufferLeft < 15) {
					for (int i = numBytesInBufferLeft - 1; i >= 0; i--) {
						userArray[whereToStart + i] = primaryPacketData[numBytesReadFromPrimaryPacketBuffer
								+ i];
					}
				} else {
					System.arraycopy(primaryPacketData,
							numBytesReadFromPrimaryPacketBuffer, userArray,
							whereToStart, numBytesInBufferLeft);
				}
				numBytesReadFromPrimaryPacketBuffer += numBytesInBufferLeft;
				numBytesRead += numBytesInBufferLeft;
				whereToStart += numBytesInBufferLeft;
				len -= numBytesInBufferLeft;
			}
		}
		if ((len > 0) && (wireContentionBuffer != null)
				&& (wireContentionBuffer.numBufferedBytes() > 0)) {
			int numRead = wireContentionBuffer.read(userArray, whereToStart,
					len);
			len -= numRead;
			whereToStart += numRead;
			numBytesRead += numRead;
			if ((wireContentionBuffer.numBufferedBytes() == 0)
					&& (numBytesInSecondaryPacketBuffer > 0)) {
				// After the swap, the rest of the request is served from the new primary buffer
				// through recursion.
				swapPrimaryAndSecondaryPacketBuffers();
				if (len > 0) {
					return numBytesRead + getArrayOfBytes(userArray, whereToStart,
							len);
				}
			}
		}
		if (len > 0) {
			if ((statusField & 1) == 0) {
				// Each new packet adds one level of recursion.
				readPacketIntoPrimaryBuffer();
				numBytesRead += getArrayOfBytes(userArray, whereToStart, len);
			} else {
				// If the reply ends early, the bytes already copied are returned as a short count.
				// The error is thrown only when nothing at all was read.
				if (numBytesRead == 0) {
					throw new UtilException(1001);
				}
			}
		}
		return numBytesRead;
	}

	/**
	 * This method is called at the start of media consumption to make sure
	 * that there's a packet there. This method assumes that there's something
	 * there to be read.
	 */
	public final void receive() throws UtilException {
		readPacketIntoPrimaryBuffer();
	}

	/**
	 * Reads and disposes all messages up until the last packet.
	 */
	public final void empty() throws UtilException {
		// Drains the remaining packets of this reply off the socket, then drops all buffered bytes
		// so none of this reply is returned later.
		while ((statusField & 1) == 0) {
			readPacketIntoPrimaryBuffer();
		}
		if (wireContentionBuffer != null) {
			wireContentionBuffer.empty();
		}
		numBytesReadFromPrimaryPacketBuffer = 0;
		numBytesInPrimaryPacketBuffer = 0;
		numBytesReadFromSecondaryPacketBuffer = 0;
		numBytesInSecondaryPacketBuffer = 0;
	}

	/**
	 * Asks if there is additional data that can be returned to the user that is
	 * not yet in memory (e.g. buffered and out of the way). If this method
	 * returns true, then bufferAllData() should be called to make it all
	 * available.
	 * 
	 * @returns boolean
	 */
	public boolean moreUnbufferedDataToReturn() {
		// Always false here.
		return (false);
	}

	/**
	 * Reads all the data that remains on the wire into reserved buffer space.
	 * This frees the wire so other statements can be executed. Return true if
	 * ready to receive the next packet. Return false if more data is waiting
	 * for wire release.
	 */
	public final boolean bufferAllData() throws UtilException {
		if ((statusField & 1) != 0) {
			return true; // the last packet has been read off the wire
		}
		if (wireContentionBuffer == null) {
			wireContentionBuffer = new UtilBufferedDataQueue(replyBufferSize);
		}
		if (secondaryPacketData == null) {
			secondaryPacketData = new byte[4096];
		}

		// flush the secondary buffer to the wire contention buffer if need be
		int numBytesNotYetCopiedFromSecondaryBuffer = numBytesInSecondaryPacketBuffer
				- numBytesReadFromSecondaryPacketBuffer;
		// Leftover bytes from a call that found the contention buffer full go first, to keep wire
		// order. If there is still no room, the wire stays busy.
		if (numBytesNotYetCopiedFromSecondaryBuffer > 0) {
			int numWritten = wireContentionBuffer.write(secondaryPacketData,
					numBytesReadFromSecondaryPacketBuffer,
					numBytesNotYetCopiedFromSecondaryBuffer);
			numBytesReadFromSecondaryPacketBuffer += numWritten;
			if (numWritten != numBytesNotYetCopiedFromSecondaryBuffer) {
				return false;
			}
		}
		boolean done = false;
		while (!done) {
			readPacketIntoSecondaryBuffer();
			numBytesNotYetCopiedFromSecondaryBuffer = numBytesInSecondaryPacketBuffer
					- numBytesReadFromSecondaryPacketBuffer;
			int numWritten = wireContentionBuffer.write(secondaryPacketData,
					numBytesReadFromSecondaryPacketBuffer,
					numBytesNotYetCopiedFromSecondaryBuffer);
			numBytesReadFromSecondaryPacketBuffer += numWritten;
			// The last packet ends the loop even if it was only partly copied. Its leftover stays
			// in the secondary buffer and becomes primary through the swap when the contention
			// buffer drains.
			if ((statusField & 1) != 0) {
				done = true;
			} else if (numWritten != numBytesNotYetCopiedFromSecondaryBuffer) {
				return false;
			}
		}
		return true;
	}

	/**
	 * This method pushes, or replaces, a byte back into the reader.
	 */
	public final void pushByte(byte value) throws UtilException {
		// Can only step back inside the primary buffer; at position 0 there is nothing to push
		// back into.
		if (numBytesReadFromPrimaryPacketBuffer == 0) {
			throw new UtilException(1001);
		}
		primaryPacketData[--numBytesReadFromPrimaryPacketBuffer] = value;
	}

	/**
	 * This method pushes, or replaces, two bytes back into the reader.
	 * 
	 * @param value
	 *            16 bits to push onto the buffer
	 */
	public final void pushUnsignedInt16(int value) throws UtilException {
		// The high byte is pushed first, so it lands at the higher index. 0x1234 leaves 0x34 then
		// 0x12, which reads back little-endian as 0x1234.
		pushByte((byte) (value >> 8));
		pushByte((byte) value);
	}

	/**
	 * Reads the rest of the reply into the primary buffer and returns the read position, to which
	 * rewind goes back, so that the reply can be read again.
	 */
	public final int holdReply() throws UtilException {
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		reply.write(primaryPacketData, 0, numBytesInPrimaryPacketBuffer);
		int position = numBytesReadFromPrimaryPacketBuffer;
		while ((statusField & 1) == 0) {
			readPacketIntoPrimaryBuffer();
			reply.write(primaryPacketData, 8, numBytesInPrimaryPacketBuffer - 8);
		}
		primaryPacketData = reply.toByteArray();
		numBytesInPrimaryPacketBuffer = primaryPacketData.length;
		return numBytesReadFromPrimaryPacketBuffer = position;
	}

	public final void rewind(int position) {
		numBytesReadFromPrimaryPacketBuffer = position;
	}
	/**
	 * The old primary array is reused as the secondary buffer, which is left empty.
	 */
	public final void swapPrimaryAndSecondaryPacketBuffers() {
		byte[] tempBuffer = primaryPacketData;
		primaryPacketData = secondaryPacketData;
		numBytesInPrimaryPacketBuffer = numBytesInSecondaryPacketBuffer;
		numBytesReadFromPrimaryPacketBuffer = numBytesReadFromSecondaryPacketBuffer;
		secondaryPacketData = tempBuffer;
		numBytesInSecondaryPacketBuffer = 0;
		numBytesReadFromSecondaryPacketBuffer = 0;
	}
	private final void readPacketIntoSecondaryBuffer() throws UtilException {
		try {
			int bytesReadThisTime, totalBytesRead = 0;
			// The 8-byte header is read in a loop because a socket read may return fewer bytes
			// than asked. -1 means the connection closed.
			int target = 8;
			while (target > 0) {
				bytesReadThisTime = socketInputStream.read(
						secondaryPacketData, totalBytesRead, target);
				if (bytesReadThisTime == -1) {
					throw new UtilException(1001);
				}
				totalBytesRead += bytesReadThisTime;
				target -= bytesReadThisTime;
			}
			// Byte 1 is the status; bytes 2 and 3 are the big-endian packet length including the
			// header. For example, 0x10, 0x00 gives 4096.
			statusField = secondaryPacketData[1];
			packetSize = ((secondaryPacketData[2] & 0xff) << 8)
					| (secondaryPacketData[3] & 0xff);
			// The array grows to fit a larger packet and never shrinks.
			if (packetSize > secondaryPacketData.length) {
				secondaryPacketData = new byte[packetSize];
			}
			target = packetSize - 8;
			while (target > 0) {
				bytesReadThisTime = socketInputStream.read(
						secondaryPacketData, totalBytesRead, target);
				if (bytesReadThisTime == -1) {
					throw new UtilException(1001);
				}
				totalBytesRead += bytesReadThisTime;
				target -= bytesReadThisTime;
			}
			// Reading starts after the 8-byte header.
			numBytesReadFromSecondaryPacketBuffer = 8;
			numBytesInSecondaryPacketBuffer = packetSize;
		} catch (IOException e) {
			throw new UtilException(1001);
		}
	}
	private final void readPacketIntoPrimaryBuffer() throws UtilException {
		try {
			int bytesReadThisTime, totalBytesRead = 0;
			int target = 8;
			while (target > 0) {
				bytesReadThisTime = socketInputStream.read(
						primaryPacketData, totalBytesRead, target);
				if (bytesReadThisTime == -1) {
					throw new UtilException(1001);
				}
				totalBytesRead += bytesReadThisTime;
				target -= bytesReadThisTime;
			}
			// Same header layout as in readPacketIntoSecondaryBuffer. This packet replaces
			// whatever the primary buffer held.
			statusField = primaryPacketData[1];
			packetSize = ((primaryPacketData[2] & 0xff) << 8)
					| (primaryPacketData[3] & 0xff);
			if (packetSize > primaryPacketData.length) {
				primaryPacketData = new byte[packetSize];
			}
			target = packetSize - 8;
			while (target > 0) {
				bytesReadThisTime = socketInputStream.read(primaryPacketData,
						totalBytesRead, target);
				if (bytesReadThisTime == -1) {
					throw new UtilException(1001);
				}
				totalBytesRead += bytesReadThisTime;
				target -= bytesReadThisTime;
			}
			numBytesReadFromPrimaryPacketBuffer = 8;
			numBytesInPrimaryPacketBuffer = packetSize;
		} catch (IOException e) {
			throw new UtilException(1001);
		}
	}
}
