/*
 * Callback contract for NetChangeTask's network-state broadcasts.
 */
package com.solnonia.global;

// 网络状态改变监听
public interface OnNetChangeListener {
	void onNetChangeListener(boolean isNetWorking);
}
