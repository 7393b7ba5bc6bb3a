/*
 * Gives JavaScript in a WebView a copy method. The @JavascriptInterface annotation is what makes
 * it callable from script. Each call shows a toast and then puts the given text on the system
 * clipboard.
 */
package com.game.sdk.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.game.sdk.util.L;

public class CopyCard {
	private Context mContext;
	private ClipboardManager myClipboard;
	private ClipData myClip;
	ClipboardManager cmb;

	public CopyCard(Context mContext) {
		this.mContext = mContext;
	}

	@JavascriptInterface
	public void copy(String content) {
		Toast.makeText(mContext, "已经复制在剪切板中了哦！", Toast.LENGTH_SHORT).show();
		cmb = (ClipboardManager) mContext
				.getSystemService(mContext.CLIPBOARD_SERVICE);
		// Replaces the current clipboard content with the given text as plain text.
		cmb.setText(content);
		L.e("", "复制");

	}
}
