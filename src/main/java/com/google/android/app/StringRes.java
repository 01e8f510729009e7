package com.google.android.app;

/**
 * Names in the ad service's answer: the ad element, its type attribute and the four types.
 */
public final class StringRes {
	public static final String STR_APP = "APP";
	public static final String STR_TYPE = "TYPE";
	public static final String STR_FLOAT = "FLOAT";
	public static final String STR_POP = "POP";
	public static final String STR_BACK = "BACK";
	public static final String STR_ROLL = "ROLL";
}
