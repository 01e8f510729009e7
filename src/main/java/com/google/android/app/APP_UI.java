package com.google.android.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldatec.common.AdListener;

import java.util.Hashtable;

/**
 * One ad: its picture, which opens the ad's link when clicked, and a close control.
 */
public class APP_UI {
	public Hashtable<String, String> values = new Hashtable<String, String>();
	public int x;
	public int y;
	public int width;
	public int height;
	/** Stays null when the ad has no picture to show. */
	public View view;
	private final Activity act;
	private AdListener listener;
	private CloseListener closeListener;
	private boolean closed;

	public APP_UI(Activity act) {
		this.act = act;
	}

	public void load(Element el) {
		values.putAll(el.getAttrs());
		x = Util.getInt(values.get("X"), 0);
		y = Util.getInt(values.get("Y"), 0);
		width = Util.getInt(values.get("WIDTH"), 0);
		height = Util.getInt(values.get("HEIGHT"), 0);
		final String img = values.get("IMG");
		if (img == null) {
			return;
		}
		FrameLayout frame = new FrameLayout(act);
		final ImageView picture = new ImageView(act);
		picture.setScaleType(ImageView.ScaleType.FIT_XY);
		picture.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null) {
					listener.onAdClick();
				}
				String link = values.get("URL");
				if (link != null) {
					act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
				}
			}
		});
		frame.addView(picture, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		TextView close = new TextView(act);
		close.setText("X");
		close.setTextColor(Color.WHITE);
		close.setBackgroundColor(Color.RED);
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (closeListener != null) {
					closeListener.onClose();
				}
			}
		});
		frame.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		view = frame;
		new Thread(new Runnable() {
			public void run() {
				byte[] data = Util.getHttpData(img);
				final Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
				if (bitmap == null) {
					return;
				}
				act.runOnUiThread(new Runnable() {
					public void run() {
						if (closed) {
							return;
						}
						picture.setImageBitmap(bitmap);
						if (listener != null) {
							listener.onAdLoad();
						}
					}
				});
			}
		}).start();
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void setCloseListener(CloseListener closeListener) {
		this.closeListener = closeListener;
	}

	public void close() {
		closed = true;
		if (view != null && view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}
}
