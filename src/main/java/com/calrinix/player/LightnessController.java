/*
 * Two ways of changing brightness. setLightness scales a 0–255 value to the current window's 0–1
 * screenBrightness and affects only that window. The other two switch the system-wide brightness
 * mode through Settings.System.
 */
package com.calrinix.player;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * 亮度控制
 */
public class LightnessController {

	/** 设置当前窗口亮度，lightness 取 0~255 */
	public static void setLightness(Activity act, int lightness) {
		WindowManager.LayoutParams lp = act.getWindow().getAttributes();
		// Float division maps the range onto 0–1, so 255 gives 1.0 and 128 gives about 0.502.
		lp.screenBrightness = lightness / 255f;
		act.getWindow().setAttributes(lp);
	}

	/** 开启系统自动亮度 */
	public static void startAutoBrightness(Activity act) {
		Settings.System.putInt(act.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
	}

	/** 关闭系统自动亮度 */
	public static void stopAutoBrightness(Activity act) {
		Settings.System.putInt(act.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	}
}
