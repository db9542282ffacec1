/*
 * Callback interface that OnUserInfoChangedTask.fireMsg invokes, with no arguments, on each
 * registered listener.
 */
package com.solnonia.useraccount;

public interface OnUserInfoChanged {
	
	public void onChange();
}
