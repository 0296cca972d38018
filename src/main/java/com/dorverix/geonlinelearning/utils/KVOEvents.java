/*
 * Holds the REFRESH_DATA event key as a shared string constant.
 */
package com.dorverix.geonlinelearning.utils;

public class KVOEvents {
	public static final String REFRESH_DATA = "REFRESH_DATA";
}
