/**
 * Holds nine int constants copied from Config.getInstance().keyCodes[0..8] when the interface is
 * first initialized, so that array needs at least nine entries. MainCanvas.keyToMask compares raw
 * key codes against these constants to assign bits to keys other than the digit, star and pound
 * keys.
 */
public interface KeyCodes
{
	public static final int gameKey0 = Config.getInstance().keyCodes[0];
	public static final int gameKey1 = Config.getInstance().keyCodes[1];
	public static final int gameKey2 = Config.getInstance().keyCodes[2];
	public static final int gameKey3 = Config.getInstance().keyCodes[3];
	public static final int gameKey4 = Config.getInstance().keyCodes[4];
	public static final int gameKey5 = Config.getInstance().keyCodes[5];
	public static final int gameKey6 = Config.getInstance().keyCodes[6];
	public static final int gameKey7 = Config.getInstance().keyCodes[7];
	public static final int gameKey8 = Config.getInstance().keyCodes[8];
}
