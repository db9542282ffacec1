/*
 * Process-wide broadcaster: the lazily created single instance keeps a list of
 * OnClassificationChangeListener objects, and fireMessage hands the same four values to each of
 * them in registration order.
 */
package com.solnonia.secondlevel;

import java.util.ArrayList;
import java.util.List;

public class ClassificationChangeTask {

	private static ClassificationChangeTask instance;
	private List<OnClassificationChangeListener> onChangeListeners;
	
	private ClassificationChangeTask(){
		onChangeListeners = new ArrayList<>();
	}
	
	public static ClassificationChangeTask getInstance(){
		if(instance == null)
			instance = new ClassificationChangeTask();
		return instance;
	}
	
	/**
	 * Duplicates are kept, so a listener added twice is called twice per message; removeListener
	 * drops one occurrence per call.
	 */
	public void addListener(OnClassificationChangeListener onChangeListener){
		onChangeListeners.add(onChangeListener);
	}
	
	public void removeListener(OnClassificationChangeListener onChangeListener){
		if(onChangeListener != null)
			onChangeListeners.remove(onChangeListener);
	}
	
	public void fireMessage(String msg, String parentTypeId, String typeId, boolean isFromPublish){
		if(onChangeListeners != null)
			for (OnClassificationChangeListener oc : onChangeListeners) {
				oc.onClassificationChangeListener(msg, parentTypeId, typeId, isFromPublish);
			}
	}
	
	
}
