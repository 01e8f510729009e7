/**
 * 记录层
 */
public final class LogLevel {

	/**
	 * 调试
	 */
	public static final LogLevel DEBUG = new LogLevel("Debug", 1);

	/**
	 * 信息
	 */
	public static final LogLevel INFO = new LogLevel("Info", 2);

	/**
	 * 警告
	 */
	public static final LogLevel WARN = new LogLevel("Warn", 3);

	/**
	 * 错误
	 */
	public static final LogLevel ERROR = new LogLevel("Error", 4);

	/**
	 * 关掉，终止
	 */
	public static final LogLevel OFF = new LogLevel("Off", 5);

	/**
	 * 事务等级
	 */
	public final int level;

	/**
	 * 标签
	 */
	private String label;

	/**
	 * Private, so only the five constants exist; levels rise from DEBUG 1 to OFF 5.
	 */
	private LogLevel(String label, int level) {

		this.label = label;
		this.level = level;
	}

	/**
	 * Returns the label, e.g. "Warn" for WARN.
	 */
	public final String toString() {

		return this.label;
	}

}
