/*
 * Callback handed to each ad via setCloseListener; its one method reports a close.
 */
package com.google.android.app;

public interface CloseListener {
	public void onClose();
}
