/*
 * Plays one media resource at a time on a background thread. play picks a MIME type from the file
 * extension, closes any earlier Player, and starts a thread whose run realizes, prefetches, sets
 * the loop count and volume, and then starts playback. pause acts only on endlessly looping media
 * (loop count -1): it closes the player and sets a flag, and resume rebuilds the player from the
 * stored file name. stop and run share the object lock.
 */
import com.me4android.me4android.Me4Android;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class AudioPlayer implements Runnable {

	/**
	 * 当前媒体播放线程
	 */
	private Thread thread;

	/**
	 * 将要播放的媒体
	 */
	private Player player;

	/**
	 * 当前媒体名
	 */
	private String source = null;

	/**
	 * 多媒体的循环次数
	 */
	private int loopCount = 0;

	/**
	 * 当前多媒体音量大小
	 */
	private int volume = 70;

	/**
	 * 是否需要恢复多媒体播放
	 */
	private boolean resumePending = false;

	/**
	 * Maps the lower-cased text after the last dot; e.g. "bg.MID" gives "audio/midi". No dot, or
	 * an unknown extension, gives null.
	 */
	private static String mimeTypeOf(String sourceName) {
		String extension = null;
		int n = sourceName.lastIndexOf('.');
		if (n >= 0) {
			extension = sourceName.substring(n + 1).toLowerCase();
			String type = null;
			if (extension.equals("mpg") || extension.equals("avi")) { //$NON-NLS-1$ //$NON-NLS-2$
				type = "video/mpeg";
			} else if (extension.equals("mid") || extension.equals("kar") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					|| extension.equals("wof")) {
				type = "audio/midi";
			} else if (extension.equals("wav")) { //$NON-NLS-1$
				type = "audio/x-wav";
			} else if (extension.equals("jts")) { //$NON-NLS-1$
				type = "audio/x-tone-seq";
			} else if (extension.equals("txt")) { //$NON-NLS-1$
				type = "audio/x-txt";
			} else if (extension.equals("amr")) { //$NON-NLS-1$
				type = "audio/amr";
			} else if (extension.equals("awb")) { //$NON-NLS-1$
				type = "audio/amr-wb";
			} else if (extension.equals("gif")) { //$NON-NLS-1$
				type = "image/gif";
			} else {
				Log.logInfo("播放格式不支持");
			}
			return type;
		} else {
			return null;
		}
	}

	/**
	 * A missing player reports 0, the same value as Player.CLOSED, so callers treat both alike.
	 */
	private int getPlayerState() {
		return player != null ? player.getState() : 0;
	}

	/**
	 * 暂停播放
	 */
	public final void pause() {
		if (getPlayerState() > 0) {
			if (player != null && loopCount == -1) {
				if (player.getState() > 0) {
					resumePending = true;
					stop();
				}
			}
		}
	}

	/**
	 * 开始播放
	 * 
	 * @exception Exception
	 *                在播放的时候发生了错误
	 */
	public final void play(String fileName, int repeatCount) throws Exception {

		// 同一文件正在播放时不重新播放
		if (source == null || !source.equals(fileName) || player == null
				|| player.getState() != Player.STARTED) {
			String mimeType = mimeTypeOf(fileName);
			source = fileName;
			if (source == null || mimeType == null) {
				throw new NullPointerException("未设置播放文件");
			}

			// -1 is passed to setLoopCount in run, where it repeats forever; pause and resume act
			// only on that value.
			loopCount = repeatCount;
			resumePending = false;
			// The earlier player is closed before a new one is made, so at most one Player is
			// kept.
			if (player != null) {
				player.close();
				player = null;
			}
			player = Manager.createPlayer(Me4Android.getResourceAsStream(this
					.getClass(), source), mimeType);

			// 播放音频文件
			thread = new Thread(this);
			thread.start();
		}
		// 重复播放了
		else {
			Log.logInfo("重复播放了");
		}
	}

	/**
	 * 恢复播放
	 */
	public final void resume() {
		if (resumePending) {
			if (source != null) {
				if (loopCount == -1) {
					resumePending = false;
					if (source == null) {
						throw new NullPointerException("未设置播放文件");
					}
					InputStream is = Me4Android.getResourceAsStream(this
							.getClass(), source);
					try {
						// If creation fails, the error is only printed; run then finds no player
						// and does nothing.
						player = Manager
								.createPlayer(is, mimeTypeOf(source));

					} catch (IOException e1) {
						e1.printStackTrace();

					} catch (MediaException e2) {
						e2.printStackTrace();
					}
					// 播放音频文件
					thread = new Thread(this);
					thread.start();
				}
			}
		}
	}

	/**
	 * 停止播放
	 */
	public final synchronized void stop() {
		if (player != null) {

			if (0 != player.getState()) {

				// Closing and nulling the player is what pause relies on, since resume always
				// builds a fresh one.
				player.close();
				player = null;
				// 回收垃圾
				System.gc();
			}
		}
		// The thread is only dropped, not interrupted; a run in progress finishes first because
		// both methods are synchronized.
		thread = null;
	}

	/**
	 * 播放
	 */
	public final synchronized void run() {
		if (player != null) {
			try {
				player.realize();
				player.prefetch();
				// The loop count must be set before start, because Player rejects it on a started
				// player.
				player.setLoopCount(loopCount);
				((VolumeControl) player.getControl("VolumeControl"))
						.setLevel(volume);
				player.start();
			} catch (MediaException e) {
				Log.logWarnWithCause("AudioPlayer.run():can't play audio", e);
			}
		}
	}
}
