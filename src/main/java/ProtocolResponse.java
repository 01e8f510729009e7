/**
 * 发送包
 */
public final class ProtocolResponse extends ProtocolPacket {

	/**
	 * Shared by all packets; each built header takes the next value.
	 */
	public static short nextSequence = 1;

	/**
	 * 发送包头是否已经生成
	 */
	private boolean headerBuilt = false;

	/**
	 * 发送包
	 */
	public byte[] buffer;

	/**
	 * 构造一个发送包
	 */
	public ProtocolResponse() {

		headerBuilt = false;
		buffer = null;
	}

	/**
	 * 写入字节到数据包中
	 * 
	 * @param newbyte
	 *            新写入的字节
	 */
	private void writeByte(byte newbyte) {

		growBuffer(1);
		// The first growBuffer sets cursor to 7, so body bytes start at index 8, after the 8-byte
		// header.
		buffer[++cursor] = newbyte;
	}

	/**
	 * 构造包头字段
	 * 
	 * @param type
	 *            包头字段名
	 * @param value
	 *            字段值
	 */
	private void writeHeaderField(String type, short value) {

		if (buffer == null) {
			growBuffer(0);
		}
		// Names are compared by reference, so they must be the same literals that createHead
		// passes.
		if (type == "length") {
			cursor = 0;
		} else if (type == "Flat") {
			cursor = 2;
		} else if (type == "State") {
			cursor = 4;
		} else if (type == "Sequence") {
			cursor = 6;
		}
		// Writes the short big-endian at offset 0, 2, 4 or 6, then resets cursor to -1.
		for (int i = 1; i >= 0; i--) {
			buffer[cursor++] = (byte) ((value >>> i * 8) & 0xff);
		}
		cursor = -1;
	}

	/**
	 * 构建请求包头
	 */
	private void createHead() {

		if (command == -1) {
			Log.logInfoWithCause("ProtocolResponse.createHead():发送指令不能为空",
					new NullPointerException());
		} else {
			// The length counts the whole packet including the header; one int of body gives 12.
			writeHeaderField("length",
					(short) (buffer != null ? buffer.length : 0));
			writeHeaderField("Flat", command);
			writeHeaderField("State", (short) 0);
			writeHeaderField("Sequence", nextSequenceId());
		}
	}

	/**
	 * 扩充发送包
	 */
	private void growBuffer(int incrementSize) {
		if (incrementSize < 0) {
			Log.logInfoWithCause(
					"ProtocolResponse.addArray(int): 添加的数组长度必须大于0",
					new IllegalArgumentException());
		}

		// An empty packet starts as the 8 header bytes.
		if (buffer == null) {
			buffer = new byte[8];
			cursor = (short) (buffer.length - 1);
		}

		if (incrementSize != 0) {
			int newLength = buffer.length + incrementSize;
			if (newLength > 1500) {
				Log.logInfoWithCause(
						"ProtocolResponse.addArray(int): 发送包数据超出包的最大长度限度",
						new IllegalArgumentException());

			}
			byte[] newbuff = new byte[newLength];
			System.arraycopy(buffer, 0, newbuff, 0, buffer.length);
			buffer = newbuff;
		}

	}

	/**
	 * Returns 1 up to 29999, then 0 and upward again, because 30000 is reset to 0 before use.
	 */
	private static short nextSequenceId() {
		if (nextSequence == 30000) {
			nextSequence = 0;
		}
		return nextSequence++;
	}

	/**
	 * 写一个整型四字节数据到包中
	 * 
	 * @param value
	 *            要写入的数据
	 */
	public final void writeInt(int value) {
		growBuffer(4);
		for (int i = 3; i >= 0; i--) {
			// Big-endian, high byte first.
			buffer[++cursor] = (byte) ((value >>> i * 8) & 255);
		}
	}

	/**
	 * 写一个布尔类型数据到包中
	 * 
	 * @param booleanValue
	 *            要写的布尔变量
	 */
	public final void writeBoolean(boolean booleanValue) {
		writeByte(booleanValue ? (byte) 1 : (byte) 0);
	}

	/**
	 * 获得要发送的数据
	 * 
	 * @return 发送包
	 */
	public final byte[] getData() {
		// The header is built only once, so repeated calls keep the same sequence number.
		if (!headerBuilt) {
			createHead();
			headerBuilt = true;
		}
		return buffer;
	}

}
