package com.milavia.tv;

import android.os.Build;

/**
 * 对外发布版本配置
 *
 */
public class ReleaseConfig {
	/**
	 * SDK版本相关设置
	 */
	public static String SDK_VSERION_NAME = "1.0.0";

	/**
	 * 每个 apk 的 app 唯一标识 
	 */
	public static final int APHONE_APP = 147;
	
	/**
	 * 设备标识
	 */
	private static String dev;
	/**
	 * Built once and cached. Underscores, hyphens and spaces are stripped from model and brand so
	 * that "_" remains the only field separator.
	 */
	public static String getDev(){
		if (dev == null) {
			
			try {
				String DEVICE = Build.MODEL;
				String MANUFACTURER = Build.BRAND;
				if(MANUFACTURER != null)
					MANUFACTURER = MANUFACTURER.replace("_", "").replace("-", "").replace(" ", "");
				if(DEVICE != null)
					DEVICE = DEVICE.replace("_", "").replace("-", "").replace(" ", "");
				dev = "aphone_" + Build.VERSION.RELEASE + "_" + DEVICE + "_" + MANUFACTURER;
			} catch (Exception e) {
			}
		}
		// Fallback used if building the id threw before assignment.
		if (dev == null)
			dev = "xiaomi";
		return dev;
	}
}
