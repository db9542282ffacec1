/*
 * Callback that ClassificationChangeTask.fireMessage invokes on each registered listener with the
 * same four values.
 */
package com.solnonia.secondlevel;

public interface OnClassificationChangeListener {

	/**
	 * @param isFromPublish:是不是从点击发布按钮发出的消息
	 */
	public void onClassificationChangeListener(String msg, String parentTypeId, String typeId, boolean isFromPublish);
	
}
