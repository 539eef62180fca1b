/*
 * Holds app-wide constants: product and business identifiers, two login-type codes, drawable id
 * arrays for head images, daily coin task limits and setting names.
 */
package com.cyvolio.xlgameass.utils;

import com.cyvolio.xlgameass.R;

public class Constant {

    public static final int PRODUCT_ID = 70;
    public static final String BUSINESS_FLAG_CODE = "shouyouwang";
    public static final int BUSINESS_ID_SHOUYOUWANG = 74;
    public static final String SETTING_NAME = "xlgame";

    public final static int VERIFY_CODE_LOGIN = 1;
    public final static int XL_ACCOUNT_LOGIN = 2;

    /**
     * HEADIMGS and HEAD110IMGS each list six drawables in the same order, so index i picks the
     * matching entry in both.
     */
    public static final int[] HEADIMGS = {
            R.drawable.headimg1, R.drawable.headimg2, R.drawable.headimg3, R.drawable.headimg4,
            R.drawable.headimg5, R.drawable.headimg6};

    public static final int[] HEAD110IMGS = {
            R.drawable.head110_1, R.drawable.head110_2, R.drawable.head110_3, R.drawable.head110_4,
            R.drawable.head110_5, R.drawable.head110_6};

    /**
     * Mutable, and 0 until some code assigns the real screen size.
     */
    public static int ScreenWidth = 0;
    public static int ScreenHeight = 0;

    public static final int MANUAL = 1;

    public static final String START_APK = "startApk";

	/*
    任务参数
	 */

    //赚游币
    public static final int MAX_COIN_START_PER_DAY = 4;
    public static final int MAX_COIN_DOWNLOAD_PER_DAY = 1;

    //定制ROM
    public static final String SETTING_ROM = "setting_rom";
}
