/*
 * Holds app-wide constants and mutable static settings: network-state and download message codes,
 * storage paths under external storage, server endpoints, SOAP method names, and polling and
 * download tunables. Other classes read these fields directly, and the non-final ones are shared
 * global state that any caller can overwrite. Several URLs are built by string concatenation when
 * the class is initialised, so they are fixed from then on.
 */
package com.calrinix.utils;

import android.os.Environment;

public class ConfigUtil {
	
	public static int Net_Id = -1;//监测网络状态
	public static boolean IS_LINKED = false;//用于判定是否已经连接Wifi
	
	/**
	 * The network codes 1–5 and the download codes 6–8 and 10 are all distinct, so one Handler can
	 * switch on either set without clashing.
	 */
	public static final int NET_NOT_FIND = 1;//没有连接网络
	public static final int NET_LINKED_NOT_AP = 2;//连接网络不是指定AP
	public static final int NET_LINKED_AP_FAILED = 3;//链接指定AP失败
	public static final int NET_LINKED_WITH_AP = 4;//已经连接指定的AP
	public static final int NET_NOT_FIND_AP = 5;//找不到指定AP 需要自己连接
	
	/**
	 * DownloadApp sends these as Message.what; DOWNLOAD_APK_START and DOWNLOAD_APK_DOING also
	 * carry a long byte count in Message.obj.
	 */
	public static final int DOWNLOAD_APK_START = 6;//开始下载
	public static final int DOWNLOAD_APK_DOING = 7;//正在下载
	public static final int DOWNLOAD_APK_DONE = 8;//下载完成
	public static final int DOWNLOAD_APK_ERROR = 10;//下载失败
	
	/**路径相关使用*/
	public static final String CACHE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/XGDownload";// 程序缓存根目录
	/**
	 * These are null until assigned. DownloadApp copies download_apk_dir into a final field when
	 * an instance is created, so the value must be set before then.
	 */
	public static String download_path;//下载到本地根目录
	public static String download_film_dir;//视频下载目录
	public static String download_apk_dir;//应用下载目录

	/**
	 * Pairs each constant with a lowercase method-name string returned by getValue(). For example,
	 * METHOD_LOGIN.name() is "METHOD_LOGIN", while getValue() is "login".
	 */
	public enum SoapRequestInfo {
		METHOD_SUGGESTION("submitfeedback"), METHOD_LOGIN("login"), METHOD_LOGOUT("logout"), METHOD_GET_CUSTOMER_INFO("getcustomerinfo"), METHOD_UPDATE_CUSTOMER_INFO("updatecustomerinfo"), METHOD_GET_VIDEO_BY_LABEL_ID("getvideobylabelid"), METHOD_GET_FAVORITE_VIDEO("getfavoritevideo"), METHOD_GET_VIDEO_HOME_PAGE(
				"getvideoforhomepage"), METHOD_PRAISE("praisevideobyid"), METHOD_NOT_PRAISE("unpraisevideobyid"), METHOD_GET_FAVORITE_STATUS("vpgetfavouritestatus"), METHOD_GET_PRAISE_STATUS("vpgetpraisestatus"), METHOD_SHARE("increasesharenumbyid"), METHOD_FAVORITE(
				"markfavoritebyid"), METHOD_SIGN_UP_BY_PHONE("registerusingtel"),
		METHOD_GET_HEADER("vpgetheaderandtail"), METHOD_GET_FILTER("vpgetfilter"), METHOD_GET_MUSIC("vpgetmusic"), METHOD_GET_CAPTION("vpgetsubtitle"), METHOD_CREAT_ORDER("vpcreateorder"), METHOD_QUERY_ORDERS("queryordersbyorderstatus"), METHOD_DELETE_FILM(
				"vpremovevideo"), METHOD_CHANGE_PUBLIC("vpupdatevideosharestatus"), METHOD_SIGN_UP_BY_EMAIL("registerusingemail");

		private String value;

		SoapRequestInfo(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	};

	/**sdcard路径记录对象*/
	public static final String CACHE_DIR_IMG = CACHE_DIR + "/.images/";
	public static final String CACHE_CONFIG_DIR = CACHE_DIR + "/doc";// 配置cache
	public static final String CACHE_CONFIG_DIR_CONFIGFILE = CACHE_CONFIG_DIR
			+ "/config";// 配置cache的文件
	
	public static float BLOCSIZE = 0;// 文件总大小
	public static final int limitDown = 2;// 文件可以下载的次数
	public static final String status_success = "success";
	public static final String status_error = "error";
	public static final String GET = "GET";
	public static final String POST = "POST";
	public static final String api_host = "http://manage.backend-service.example/Api/App";
	public static final String get_banner = api_host + "/banner.json";//轮播图
	public static String url_version_code = api_host + "/version.json";//获取版本信息
	/**
	 * 影院盒子WiFi
	 */
	public static final String SSID24 = "@xinguang-2.4G";
	public static final String SSID58 = "@xinguang-5.8G";
	public static final String SSID_PWD = null;//密码
	public static int polling_time = 5;//轮询时间
	/**
	 * Reads the JVM system property home_url at class initialisation and falls back to a fixed LAN
	 * address. filmUrl and want_see are concatenated at that same moment, so reassigning home_url
	 * later does not change them.
	 */
	public static String home_url = System.getProperty("home_url", "http://192.168.137.1");//盒子URL地址
	public static String filmUrl = home_url + "/film.php";//待下载电影
	public static final String want_see = home_url + "/want_see.php";//待看电影列表
	
	public static final String stat_api = api_host + "/register_device.json";//设备统计
	public static String opinion_feedback = api_host + "/comment.json";//意见反馈
	/**
	 * 604800 seconds is 7 × 24 × 3600, that is, seven days.
	 */
	public static long overdue = 604800;//会员剩余有效期限（单位：秒）
	public static boolean islogined = true;//用户登录情况
	//************************************************************************************//
	public static int threadCount = 1;//下载线程开启数量
	public static int[] FILEDOWNSTATUS = new int[] { 0, 1, 2 };//1是正在下载中，2是暂停
	//************************************************************************************//
}
