/*
 * Shared constants: the server base URL, key strings, a page size and preference names, all static
 * and read directly by other classes.
 */
package com.mo.common;

public class Const {
	/**
	 * Taken from the mopic.server system property when it is set, otherwise the built-in default.
	 */
	public final static String SERVER = System.getProperty("mopic.server", "http://192.168.1.30");
	public final static String IMAGES = "images";
	public final static String IMAGE_CUT = "image_cut";
	public final static String IMAGE_CUT_CODE = "image_cut_code";
	public final static String IMAGE_POSITION = "image_postion";
	public final static String THUMBS = "thumbs";
	public final static String GROUP = "group";
	
	public final static int IMG_PAGE_SIZE = 30;


	public static String PRE_NAME = "pre_mopic";
	public static String PRE_USER = "user";
	public static String PRE_PASS = "pass";
}
