/*
 * Shows a text popup centered over the window that holds baseView. The layout is inflated once in
 * the constructor, setText can be called before or while the popup is showing, and dismiss acts
 * only when it is showing.
 */
package com.solnonia.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solnonia.nservice.R;

/**
 * 居中显示文本的弹出窗口
 */
public class PublicPopupWindow {

	private PopupWindow popupWindow;

	private Context context;
	private View baseView;
	private View contentView;

	private TextView textView;

	public PublicPopupWindow(Context context, View baseView) {
		this.baseView = baseView;
		this.context = context;

		// The popup wraps its content. baseView is kept for show, which takes the window from it,
		// so the view must be attached to a window by then.
		contentView = LayoutInflater.from(context).inflate(R.layout.view_public_popup, null);
		popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		textView = (TextView) contentView.findViewById(R.id.text);

	}

	public void show() {
		if (popupWindow != null) {
			popupWindow.showAtLocation(baseView, Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL,
					0, 0);
		}

	}

	public void dismiss() {
		// The isShowing check makes repeated dismiss calls do nothing.
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();

		}
	}

	public void setText(String text) {
		if (textView != null) {
			textView.setText(text);
		}
	}

	public boolean isShowing() {
		return popupWindow.isShowing();
	}

}
