import java.util.Random;

/**
 * 伪随机数生成类
 */
public final class RandomUtil {

	/**
	 * 生成实例
	 */
	public static Random random = new Random();

	/**
	 * 产生给定范围的随机数，例如，要产生10到20之间的随机数则用此方法：randomInRange(10, 20)<br>
	 * <b>请注意</b>：返回值包含上下限；上限 == 下限时直接返回下限
	 * 
	 * @param lowerBound
	 *            随机数的下限
	 * @param ceilingBound
	 *            随机数的上限
	 * @return 返还一个随机整数。
	 */
	public static int randomInRange(int lowerBound, int ceilingBound) {

		if (lowerBound < 0 || ceilingBound < 0 || lowerBound > ceilingBound) {
			new IllegalArgumentException();

		}

		// 上下限相等时直接返回下限
		if (lowerBound == ceilingBound) {
			return lowerBound;
		}

		// 使线程睡眠10毫秒
		try {
			// The 10 ms sleep makes consecutive calls reseed from different clock values.
			Thread.sleep(10);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// 用当前时间重设种子
		random.setSeed(System.currentTimeMillis());
		// The bounds are inclusive. For example, (0, 3) gives nextInt % 4 in -3..3, and abs of
		// that gives 0..3.
		return Math.abs(random.nextInt() % (ceilingBound - lowerBound + 1))
				+ lowerBound;
	}

}
