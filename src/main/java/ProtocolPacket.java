/**
 * 通讯包的抽象类
 */
public abstract class ProtocolPacket {

	/**
	 * 字节指针
	 */
	public short cursor = -1;

	/**
	 * 当前状态
	 */
	public short state = -1;

	/**
	 * 当前指令
	 */
	public short command = -1;

}
