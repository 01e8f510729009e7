/*
 * Loads images by path and keeps them in Hashtables. A file is either a plain image or a scrambled
 * one whose first four bytes are a key XORed over the rest. In debug mode the scrambled form is
 * tried first; otherwise the plain form is tried first, with the scrambled one as the fallback. If
 * neither gives an image, a RuntimeException names the path.
 */
import com.me4android.me4android.Me4Android;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * 图片Cache
 */
public final class ImageCache {

	private static Hashtable cache = new Hashtable(2);

	private static Image image = null;

	/**
	 * 得到图片资源
	 * 
	 * @param imageName
	 *            图片名
	 * @return 图片
	 */
	public static Image getImage(String imageName) {
		return loadImage(cache, imageName);
	}

	/**
	 * 按文件名加载图片
	 * 
	 * @param table
	 *            图片缓存表
	 * @param imagePath
	 *            图片的文件名
	 * @return 图片
	 */
	public static Image loadImage(Hashtable table, String imagePath) {
		// A cached image is returned without reading the resource again.
		image = (Image) table.get(imagePath);
		if (image == null) {
			if (Config.getInstance().debugEnabled) {
				image = loadEncryptedImage(imagePath);
				table.put(imagePath, image);
				if (image == null) {
					try {
						image = Image.createImage(imagePath);
					} catch (IOException e) {
						System.out.println("成功导入图片" + imagePath);
					}
					table.put(imagePath, image);
				}

			} else {
				try {
					image = Image.createImage(imagePath);
					table.put(imagePath, image);
				} catch (IOException e) {
					// 读取失败时按加密图片读取
					image = loadEncryptedImage(imagePath);
					table.put(imagePath, image);
				}
			}
		}
		if (image == null) {
			throw new RuntimeException("can't find image: " + imagePath);
		}
		return image;
	}

	/**
	 * 清空图片Cache
	 */
	public static void clearCache() {
		clearTable(cache);
	}

	/**
	 * 清空图片
	 * 
	 * @param table
	 */
	private static void clearTable(Hashtable table) {
		if (table != null) {
			table.clear();
		}
	}

	/**
	 * 解密数据
	 * 
	 * @param data
	 *            需要解密的数据
	 * @param offset
	 *            开始解密的位置
	 * @param key
	 *            加密钥匙
	 */
	private static void xorDecrypt(byte[] data, int offset, byte[] key) {
		// XOR repeats the key from offset onward. For example, 11 bytes at offset 4 give one full
		// key pass over bytes 4 to 7, then key bytes 0 to 2 over bytes 8 to 10. Applying it twice
		// restores the data.
		int num = data.length - offset;
		int keyLength = key.length;
		int block = num / keyLength;
		int remainder = num % keyLength;
		for (int a = 0; a < block; a++) {
			for (int b = 0; b < keyLength; b++) {
				data[a * keyLength + offset + b] ^= key[b];
			}
		}
		if (remainder > 0) {
			for (int i = 0; i < remainder; i++) {
				data[block * keyLength + offset + i] ^= key[i];
			}
		}
	}

	/**
	 * 读取文件
	 * 
	 * @param imagePath
	 *            文件名
	 * @return 文件
	 */
	private static byte[] readResource(String imagePath) {
		InputStream in = Me4Android.getResourceAsStream(imagePath.getClass(),
				imagePath);
		if (in == null) {
			throw new RuntimeException("can't find image: " + imagePath);
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int byteData = -1;
		// Reads one byte at a time until end of stream; a read error becomes a RuntimeException
		// with the same message, and a close error is ignored.
		do {
			try {
				byteData = in.read();
			} catch (IOException e) {
				throw new RuntimeException(e.getMessage());
			}
			if (byteData >= 0) {
				out.write(byteData);
			} else {
				break;
			}
		} while (true);
		try {
			in.close();
		} catch (IOException e) {
		}
		return out.toByteArray();
	}

	/**
	 * 加载图片
	 * 
	 * @param imagePath
	 *            图片名字
	 * @return 图片
	 */
	private static Image loadEncryptedImage(String imagePath) {

		byte[] data = readResource(imagePath);
		byte[] key = new byte[4];
		// The key is the first four bytes and is not itself scrambled; decoding starts after it,
		// so a file shorter than four bytes makes arraycopy throw.
		System.arraycopy(data, 0, key, 0, key.length);
		xorDecrypt(data, 4, key);
		return Image.createImage(data, key.length, data.length - key.length);
	}
}
