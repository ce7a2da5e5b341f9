/*
 * Holds app-wide settings: server URLs and log flags read from TFMessageFactory, and folder paths
 * built under the work and image root folders from TFUtils.
 */
package com.telvavan.client.base.utils;

public class TFAppConfig {
	public static final boolean DEBUG = true;
	
	public static String SERVER_URL = TFMessageFactory.getServerURL();
	public static String ALIPAY_SERVER_URL = TFMessageFactory.getAliPayServerURL();
	/**
	 * Static fields initialize in textual order, so SERVER_URL must stay declared above this line
	 * or it would read as null here.
	 */
	public static String VERIFY_CODE_URL = SERVER_URL + TFMessageFactory.requestCheckCodeMsg();
	
	public static final String WORK_FOLDER = TFUtils.getWorkFolder();
	public static final String SHOT_SCREEN_IMG_FOLDER = TFUtils.getImageRootDir() + "screenshot/";
	public static final String PHOTO_PICKER_IMG_FOLDER = TFUtils.getImageRootDir() + "photopicker/";
	
	public static final String APP_LOG_DIR = TFUtils.getWorkFolder() + "log/";
	public static final String APP_DOWNLOAD_DIR = TFUtils.getWorkFolder() + "download/";
	public static final String APP_CRASH_LOG_DIR = APP_LOG_DIR + "crash/";
	
	public static final boolean CRASH_LOG_TO_FILE = TFMessageFactory.crashLogToFile();
	public static final boolean LOG_TO_FILE = TFMessageFactory.logToFile();
}
