/*
 * Names the preferences file that AdvertisementService writes its image path and link to.
 */
package com.lansavo.util;

public class Constant {
	// 广告信息的SharedPreferences文件名
	public static final String SPreferences_ADV = "advertisement_cfg";
}
