/*
 * Reads one reply packet: a 2-byte big-endian length that counts itself, then length-2 body bytes
 * that start with command, state and one more short. receive fills the buffer and these header
 * fields, after which readInt and readBoolean take the rest in order through cursor.
 */
import java.io.IOException;
import java.io.InputStream;

/**
 * 收件箱
 */
public final class ProtocolRequest extends ProtocolPacket {

	/**
	 * 收件包
	 */
	private byte[] buffer = null;

	/**
	 * 从流中读满给定数组
	 * 
	 * @param in
	 * @param bytes
	 * @throws IOException
	 */
	private static void readFully(InputStream in, byte[] bytes)
			throws IOException {
		int offset = 0;
		int bytesRead;
		int bytesToRead = bytes.length;
		while (offset < bytesToRead) {
			// read may return fewer bytes than asked, so it loops; end of stream before the array
			// is full raises IOException.
			bytesRead = in.read(bytes, offset, bytesToRead - offset);
			if (bytesRead == -1) {
				throw new IOException();
			}
			offset += bytesRead;
		}
	}

	/**
	 * 读取一个字节的数据
	 * 
	 * @return 一个字节的数据
	 */
	private byte readByte() {

		cursor++;

		if (cursor >= buffer.length) {
			Log.logInfoWithCause(
					"ProtocolRequest.readByte():数据包没有更多数据可以读取",
					new ArrayIndexOutOfBoundsException());

		}
		return buffer[cursor];
	}

	/**
	 * 读取short类型的数据
	 * 
	 * @return short类型数据
	 */
	private short readShort() {

		// Big-endian: the left readByte runs first, so bytes 0x01 0x2C give 300.
		return (short) (((readByte() & 0xff) << 8) | ((readByte() & 0xff) << 0));
	}

	/**
	 * 服务器的返回
	 * 
	 * @param is
	 *            服务器返回的流
	 */
	public final void receive(InputStream is) {
		state = command = cursor = -1;
		buffer = null;
		int length = 0;
		try {
			int firstByte = is.read();
			// 读取到数据
			if (firstByte != -1) {
				buffer = new byte[2];
				buffer[0] = (byte) firstByte;
				buffer[1] = (byte) is.read();
				length = readShort();
				buffer = null;
				// 读取到包头数据
				if (length >= 8) {
					// 获得内容
					length -= 2;
					// Reading the length moved cursor to 1, so it must restart for the body. For
					// example, length 12 leaves 10 body bytes, and after the three header shorts 4
					// remain for readInt.
					cursor = -1;
					buffer = new byte[length];
					readFully(is, buffer);
					command = readShort();
					state = readShort();
					Log.logInfo("socket receive............." + command
							+ "........" + state);
					readShort();
				}
			}
		} catch (IOException e) {
			buffer = null;
		}
	}

	/**
	 * 读整型四字节的数据
	 * 
	 * @return 整型四字节的数据
	 */
	public final int readInt() {
		return ((readByte() & 0xff) << 24 | (readByte() & 0xff) << 16
				| (readByte() & 0xff) << 8 | (readByte() & 0xff) << 0);
	}

	/**
	 * 读布尔类型的数据
	 * 
	 * @return 布尔类型的数据
	 */
	public final boolean readBoolean() {
		// Only a byte of exactly 1 counts as true.
		return readByte() == 1;
	}

}
