/*
 * Shows a centered text popup that closes itself about two seconds after the latest show call.
 * show displays the popup and schedules a TimerTask, whose run posts the dismissal to the handler.
 * cancel stops a pending close without hiding the popup.
 */
package com.solnonia.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solnonia.nservice.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 显示两秒后自动关闭的弹出窗口
 */
public class PublicPopupWindowSuccess {

	private PopupWindow popupWindow;

	private Context context;
	private View baseView;
	private View contentView;

	/**
	 * The Handler binds to the looper of the thread that builds this object, normally the main
	 * thread. The automatic dismissal runs on that thread.
	 */
	private Handler handler = new Handler();

	private Timer timer;

	private TimerTask timerTask;

	private TextView textView;

	public PublicPopupWindowSuccess(Context context, View baseView) {
		this.baseView = baseView;
		this.context = context;

		contentView = LayoutInflater.from(context).inflate(R.layout.view_public_popup_seccess, null);
		popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		textView = (TextView) contentView.findViewById(R.id.text);

	}

	public void show() {
		// Each call creates a new daemon timer, after cancelling the one from an earlier call, so
		// the popup closes 2000 ms after the latest call.
		cancel();
		timer = new Timer(true);
		if (popupWindow != null) {
			popupWindow.showAtLocation(baseView, Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL,
					0, 0);

			timerTask = new TimerTask() {

				@Override
				public void run() {
					// The TimerTask runs on the timer's background thread, so the dismissal is
					// posted to the handler rather than called directly. The isShowing check makes
					// it do nothing if the popup was already closed.
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (popupWindow != null && popupWindow.isShowing()) {
								try {
									popupWindow.dismiss();
								} catch (Exception e) {
									// 关闭失败时忽略
								}

							}

						}
					});

					// Cancelling here ends the timer thread after its single run.
					timerTask.cancel();
					timer.cancel();
				}
			};
			timer.schedule(timerTask, 2000);

		}

	}

	public void setText(String text) {
		textView.setText(text);
	}

	public boolean isShowing() {
		return popupWindow.isShowing();
	}

	public void cancel() {
		if (timer != null)
			timer.cancel();
		if (timerTask != null)
			timerTask.cancel();
	}

	/**
	 * Hides the popup at once but leaves any scheduled close pending. That close then finds the
	 * popup not showing.
	 */
	public void dismiss() {
		popupWindow.dismiss();
	}

}
