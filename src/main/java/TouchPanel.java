/**
 * Stores touch regions as rows of [code, x, y, width, height]. addRegion grows the array by one
 * row on each call, and clear drops all regions. regionAt scans from the newest region, so later
 * regions win where regions overlap. It returns the region's code and stores its row in hitIndex.
 * At DEBUG log level, overlapping regions are logged when they are added.
 */
public final class TouchPanel
{
	public int regions[][];
	public int hitIndex= -1;
	private void warnOverlap(int skip, int x, int y, int width, int height)
	{
		if ((Log.getLevel()==LogLevel.DEBUG)&&regions != null)
		{
			for (int i = regions.length - 1; i >= 0; --i)
			{
				// 检查是否与其他区域重叠
				if ((skip != i)
						&& (y + height >= regions[i][2] && x + width >= regions[i][1])
						&& (y <= regions[i][2] + regions[i][4] && x <= regions[i][1]
								+ regions[i][3]))
				{
					Log.logInfo("Panel.IsValid():" + x + "," + y + "," + width
							+ "," + height + "与其他按键触摸范围有一部分重叠"
							+ ",范围为:" + regions[i][1] + "," + regions[i][2] + ","
							+ regions[i][3] + "," + regions[i][4]);
				}
			}
		}
	}
	public final int regionAt(int x, int y)
	{
		if (regions != null)
		{
			for (int i = regions.length - 1; i >= 0; --i)
			{
				// Edges are inclusive: a region at (10,10) with width 20 accepts x values from 10
				// to 30. A miss returns 0 and leaves hitIndex unchanged.
				if ((x >= regions[i][1] && y >= regions[i][2])
						&& (x <= regions[i][1] + regions[i][3] && y <= regions[i][2]
								+ regions[i][4]))
				{
					hitIndex = i;
					return regions[i][0];
				}
			}
		}
		return 0;
	}
	public final int addRegion(int code, int x, int y, int width, int height)
	{
		// The overlap check runs before the new row is appended, and a skip of -1 compares against
		// every existing region.
		warnOverlap(-1, x, y, width, height);
		if (regions == null)
		{
			regions = new int[1][5];
		}
		else
		{
			int old[][] = regions;
			regions = new int[old.length + 1][5];
			System.arraycopy(old, 0, regions, 0, old.length);
		}
		int index = regions.length - 1;
		regions[index][0] = code;
		regions[index][1] = x;
		regions[index][2] = y;
		regions[index][3] = width;
		regions[index][4] = height;

		return index;
	}
	public final void clear()
	{
		regions = null;
	}
}
