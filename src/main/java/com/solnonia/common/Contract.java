package com.solnonia.common;

public class Contract {
	/**
	 * Set by MyApplication.onCreate, so read it only after the application has started.
	 */
	public static String DATACACHEPATH = "";
	// home
	public final static int HOME = 0;
	// process
	public final static int DEAL = 1;
	// publish
	public final static int PUBLISH = 2;
	// mine
	public final static int MINE = 3;

	public static String ERROR_MESSAGE = "";

	/**
	 * The address of the server every DarhadApiImpl call goes to.
	 */
	public static String SERVER = "http://127.0.0.1:8080/";

}
