/*
 * Independent static helpers with no shared state: file extensions, conversion between Unix-second
 * timestamps and date strings, human-readable byte sizes, darkening an ARGB color, a file's MD5
 * hex, running chmod, and comparing dotted version strings. The date methods build a new
 * SimpleDateFormat on each call, using the default locale and time zone. Several helpers report
 * failure by returning "", null or their input rather than throwing.
 */
package com.calrinix.utils;

import android.annotation.SuppressLint;
import android.graphics.Color;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class ToolUtil {

    /**
     * Returns the text after the last dot: "a.tar.gz" gives "gz". "README" and "a." come back as
     * given, and null returns null.
     */
    public static String getExtensionName(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length() - 1))) {
                return filename.substring(dot + 1);
            }
        }
        return filename;
    }



    /**
     * 格式化日期时间戳
     *
     * @param timestamp
     * @param format
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static String getDateFormat(String timestamp, String format) {

        String date;
        try {
            // The timestamp is in seconds and is scaled to milliseconds for format. An unparsable
            // number or a bad pattern both drop into the fallback below.
            long seconds = Long.valueOf(timestamp);
            SimpleDateFormat sdf = new SimpleDateFormat(format);// 这个就是把时间戳经过处理得到期望格式的时间
            date = sdf.format(seconds * 1000L);
        } catch (Exception e) {
            try {
                // Fallback for a JSON object whose "sec" field holds the seconds, such as
                // {"sec":1700000000}; anything else yields "".
                String sec = new JSONObject(timestamp).getString("sec");
                long seconds = Long.valueOf(sec);
                SimpleDateFormat sdf = new SimpleDateFormat(format);// 这个就是把时间戳经过处理得到期望格式的时间
                date = sdf.format(seconds * 1000L);
            } catch (Exception e1) {
                date = "";
            }

        }
        return date;
    }

    /**
     * 格式化日期时间戳
     *
     * @param timestamp
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static String time2str(String timestamp) {

        String date;
        // Same two-step parsing as getDateFormat, with the pattern fixed to match what str2time
        // parses.
        String format = "yyyy-MM-dd HH:mm:ss";
        try {
            long seconds = Long.valueOf(timestamp);
            SimpleDateFormat sdf = new SimpleDateFormat(format);// 这个就是把时间戳经过处理得到期望格式的时间
            date = sdf.format(seconds * 1000L);
        } catch (Exception e) {
            try {
                String sec = new JSONObject(timestamp).getString("sec");
                long seconds = Long.valueOf(sec);
                SimpleDateFormat sdf = new SimpleDateFormat(format);// 这个就是把时间戳经过处理得到期望格式的时间
                date = sdf.format(seconds * 1000L);
            } catch (Exception e1) {
                date = "";
            }
        }
        return date;
    }

    /**
     * 格式化日期
     *
     * @param str
     * @param ti
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static String str2time(String str, String ti) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // Parses in the default time zone and truncates to whole seconds, returned as a
            // string. On a ParseException the original str comes back unchanged.
            long mySeconds = sdf.parse(str).getTime() / 1000;
            str = mySeconds + "";
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;


    }

    @SuppressLint("DefaultLocale")
    public static String formartSize(float fileSize) {
        long kb = 1024;
        long mb = kb * 1024;
        long gb = mb * 1024;

        // Thresholds are powers of 1024, and String.format uses the default locale. 500 gives "500
        // B" with any fraction cut off, and 1536 gives "1.50 KB".
        if (fileSize < kb)
            return String.format("%d B", (int) fileSize);
        else if (fileSize < mb)
            return String.format("%.2f KB", fileSize / kb);
        else if (fileSize < gb)
            return String.format("%.2f MB", fileSize / mb);
        else
            return String.format("%.2f GB", fileSize / gb);
    }


    public static int colorBurn(int RGBValues) {
        int alpha = RGBValues >> 24;
        int red = RGBValues >> 16 & 0xFF;
        int green = RGBValues >> 8 & 0xFF;
        int blue = RGBValues & 0xFF;
        // Each color channel is scaled to 60% and floored, so 100 becomes 60; alpha is not scaled.
        red = (int) Math.floor(red * (1 - 0.4));
        green = (int) Math.floor(green * (1 - 0.4));
        blue = (int) Math.floor(blue * (1 - 0.4));

        return Color.argb(alpha, red, green, blue);
    }






    /***
     * 获取文件的MD5值
     */
    public static String getFileMD5(File file) {
        // Directories and missing paths return null.
        if (!file.isFile()) {
            return null;
        }

        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // Reading in 1024-byte chunks keeps memory use fixed whatever the file size.
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e1) {
                }
            }
            // Any failure while opening, reading or hashing closes the stream if it was opened and
            // returns null.
            return null;
        }
        // Signum 1 makes the digest a non-negative number, and %032x restores leading zeros, so
        // the result is always 32 lowercase hex digits.
        BigInteger bigInt = new BigInteger(1, digest.digest());
        return String.format("%032x", bigInt);
    }

    /**
     * 对文件或目录赋予读写执行权限
     *
     * @param permision
     * @param path      抽象路径对象
     */
    public static void chmod(String permision, String path) {
        try {
            String command = "chmod " + permision + " " + path;
            Runtime runtime = Runtime.getRuntime();
            // exec returns once the process starts; its exit status is not read, so the caller
            // learns nothing of the outcome.
            runtime.exec(command);
        } catch (IOException e) {
        }
    }

    /**
     * 比较两个版本号：按点分段，数字段按数值比较（1.10 比 1.9 新），缺的段按 0
     *
     * @return 正数表示 a 比 b 新，0 表示相同，负数表示 a 比 b 旧
     */
    public static int compareVersion(String a, String b) {
        // split takes a regex, hence the escaped dot. A segment missing from the shorter version
        // counts as "0", so "1.0" equals "1".
        String[] partsA = a.split("\\."), partsB = b.split("\\.");
        for (int i = 0; i < partsA.length || i < partsB.length; i++) {
            String partA = i < partsA.length ? partsA[i] : "0", partB = i < partsB.length ? partsB[i] : "0";
            // Two all-digit segments compare as numbers of any length, so "10" beats "9" and "01"
            // equals "1"; other segments compare as text, so "0a" is below "0b". The raw compareTo
            // result is returned, not just -1, 0 or 1.
            int result = partA.matches("\\d+") && partB.matches("\\d+") ? new BigInteger(partA).compareTo(new BigInteger(partB)) : partA.compareTo(partB);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }
}
