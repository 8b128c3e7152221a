/*
 * Checks ToolUtil's size text at the 1024-based unit thresholds, colour darkening per channel, and
 * a file's MD5 as hex text.
 */
package com.calrinix.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolUtilTest {
	@Test
	public void formatsSizesAtTheUnitBoundaries() {
		long kb = 1024, mb = kb * 1024, gb = mb * 1024;
		assertEquals("0 B", ToolUtil.formartSize(0));
		// One byte short of 1 KB stays in bytes with no decimals; from 1024 on, two decimals and a
		// unit are shown.
		assertEquals("1023 B", ToolUtil.formartSize(kb - 1));
		assertEquals("1.00 KB", ToolUtil.formartSize(kb));
		assertEquals("1.00 MB", ToolUtil.formartSize(mb));
		assertEquals("1.00 GB", ToolUtil.formartSize(gb));
		// 2.5 times 1073741824 is 2684354560 bytes, shown as "2.50 GB".
		assertEquals("2.50 GB", ToolUtil.formartSize(gb * 5 / 2));
	}

	@Test
	public void colorBurnDarkensEachChannelByFortyPercent() {
		// 0x80 * 0.6 = 76.8, 0x40 * 0.6 = 38.4, 0xC0 * 0.6 = 115.2: rounded down, alpha kept
		assertEquals(Color.rgb(76, 38, 115), ToolUtil.colorBurn(0xFF8040C0));
		// 255 * 0.6 = 153 on each channel.
		assertEquals(Color.rgb(153, 153, 153), ToolUtil.colorBurn(Color.WHITE));
		// Alpha 0x80 is carried through unchanged.
		assertEquals(Color.argb(0x80, 153, 153, 153), ToolUtil.colorBurn(0x80FFFFFF));
	}

	@Test
	public void fileMd5KeepsItsLeadingZeros() throws Exception {
		File file = File.createTempFile("md5", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), "a".getBytes("UTF-8"));
		// This digest begins with 0c, so the 32-character hex text must keep its leading zero.
		assertEquals("0cc175b9c0f1b6a831c399e269772661", ToolUtil.getFileMD5(file));
	}
}
