package macromedia.util;

/**
 * A bounded FIFO of bytes in a ring. A write takes what fits and returns that count, so a short
 * count means the queue is full.
 */
public class UtilBufferedDataQueue
{
	private byte[] ring;
	private int head;
	private int count;

	public UtilBufferedDataQueue(int capacity)
	{
		ring = new byte[capacity];
	}

	public int numBufferedBytes()
	{
		return count;
	}

	public int read(byte[] bytes, int off, int len)
	{
		int n = Math.min(len, count);
		for (int i = 0; i < n; i++)
		{
			bytes[off + i] = ring[(head + i) % ring.length];
		}
		head = (head + n) % ring.length;
		count -= n;
		return n;
	}

	public int write(byte[] bytes, int off, int len)
	{
		int n = Math.min(len, ring.length - count);
		for (int i = 0; i < n; i++)
		{
			ring[(head + count + i) % ring.length] = bytes[off + i];
		}
		count += n;
		return n;
	}

	public void empty()
	{
		head = 0;
		count = 0;
	}
}
