package com.calrinix.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolUtilTest {
	@Test
	public void formatsSizesAtTheUnitBoundaries() {
		long kb = 1024, mb = kb * 1024, gb = mb * 1024;
		assertEquals("0 B", ToolUtil.formartSize(0));
		assertEquals("1023 B", ToolUtil.formartSize(kb - 1));
		assertEquals("1.00 KB", ToolUtil.formartSize(kb));
		assertEquals("1.00 MB", ToolUtil.formartSize(mb));
		assertEquals("1.00 GB", ToolUtil.formartSize(gb));
		assertEquals("2.50 GB", ToolUtil.formartSize(gb * 5 / 2));
	}

	@Test
	public void colorBurnDarkensEachChannelByFortyPercent() {
		// 0x80 * 0.6 = 76.8, 0x40 * 0.6 = 38.4, 0xC0 * 0.6 = 115.2: rounded down, opaque
		assertEquals(Color.rgb(76, 38, 115), ToolUtil.colorBurn(0xFF8040C0));
		assertEquals(Color.rgb(153, 153, 153), ToolUtil.colorBurn(Color.WHITE));
	}
}
