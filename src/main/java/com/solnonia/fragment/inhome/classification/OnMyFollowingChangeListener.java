package com.solnonia.fragment.inhome.classification;

/**
 * 点击我的关注
 * 
 */
public interface OnMyFollowingChangeListener {
	/**
	 * 
	 * @param myFollowingModel
	 *            关注项
	 */
	void onMyFollowChange(MyFollowingModel myFollowingModel);
}
