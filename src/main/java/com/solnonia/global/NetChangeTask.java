/*
 * Process-wide registry, created on first getInstance, that keeps listeners in a static list and
 * tells them when the network is available. fireMessage notifies only when isNetWorking is true,
 * so losing the network notifies no one.
 */
package com.solnonia.global;

import java.util.ArrayList;
import java.util.List;

public class NetChangeTask  {
	private static NetChangeTask instance;
	
	private static List<OnNetChangeListener> onNetChangeListeners = new ArrayList<OnNetChangeListener>();
	
	private NetChangeTask(){};
	
	public static NetChangeTask getInstance(){
		if (instance == null) {
			instance = new NetChangeTask();
		}
		return instance;
	}
	
	public void addListener(OnNetChangeListener onNetChangeListener){
		// Null is ignored, but duplicates are allowed: a listener added twice is notified twice
		// until removed twice.
		if (onNetChangeListener != null) {
			onNetChangeListeners.add(onNetChangeListener);
		}
	}
	
	public void removeListener(OnNetChangeListener onNetChangeListener){
		if (onNetChangeListeners.contains(onNetChangeListener)) {
			onNetChangeListeners.remove(onNetChangeListener);
		}
	}
	
	public void fireMessage(boolean isNetWorking){
		if (isNetWorking) {
			// Listeners are called in the order they were added.
			for (OnNetChangeListener ncl : onNetChangeListeners) {
				if (ncl != null) {
					ncl.onNetChangeListener(isNetWorking);
				}
			}
		} 
	}
}
