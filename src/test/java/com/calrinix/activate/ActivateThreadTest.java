/*
 * Tests ActivateThread, which runs one request on its own thread and passes an
 * ActivateResponseData to a success or error callback. run builds a thread from a method flag,
 * URL, params and callback, starts it, and joins for up to 20 seconds before the callback's fields
 * are checked. The cases cover device registration, a server error status, a missing resource, an
 * unparseable page, a refused port, a silent server and no active network. Another test checks
 * which callbacks write "activate_data" into the "userinfo" preferences.
 */
package com.calrinix.activate;

import static com.calrinix.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;

import com.calrinix.activate.data.APPDoActivateProgressInvokeSimple;
import com.calrinix.activate.data.APPLoginActivateProgressInvokeSimple;
import com.calrinix.activate.data.AppActivateTool;
import com.calrinix.utils.ConfigUtil;

import java.net.ServerSocket;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Activation calls through ActivateThread against the stand-in's API host. */
@RunWith(RobolectricTestRunner.class)
public class ActivateThreadTest {
	private Application app;
	private SharedPreferences prefs;

	/** Remembers which callback the thread chose and what it got. */
	private static class Recorder extends ActivateProgressInvokeSimple {
		/**
		 * kind stays null if no callback ran, so assertAnswer then fails on it.
		 */
		String kind;
		ActivateResponseData data;

		@Override
		public void successInvoke(ActivateResponseData d) {
			kind = "success";
			data = d;
		}

		@Override
		public void errorInvoke(ActivateResponseData d) {
			kind = "error";
			data = d;
		}
	}

	@Before
	public void setUp() {
		StandInServer.start();
		// The device list is cleared so that index 0 and a size of 1 refer only to this test's
		// calls.
		StandInServer.devices.clear();
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
	}

	@Test
	public void startActivateRegistersTheDevice() throws Exception {
		AppActivateTool.doStartActivate(app);
		// waitFor repeats the lookup until the registration has arrived.
		Map<String, String> device = waitFor(() -> StandInServer.devices.isEmpty() ? null : StandInServer.devices.get(0));
		assertEquals("android", device.get("os"));
		assertEquals(Build.MODEL, device.get("model"));
		assertEquals(Build.VERSION.RELEASE, device.get("os_version"));
		assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName, device.get("app_version"));
		assertTrue(device.containsKey("device_id"));
	}

	@Test
	public void answersReachTheSuccessOrErrorCallback() throws Exception {
		Recorder ok = run(0, ConfigUtil.stat_api, "device_id=abc", new Recorder());
		assertAnswer(ok, "success", "success", "success", "200");
		// The data field carries the server's JSON body as a string.
		assertEquals("{\"id\":1}", ok.data.getData());
		assertEquals("abc", StandInServer.devices.get(0).get("device_id"));
		// the server's own error status (feedback without content) goes to errorInvoke
		assertAnswer(run(1, ConfigUtil.opinion_feedback, "{}", new Recorder()), "error", "请填写您的反馈内容和联系方式", "error", "400");
		// A missing file and an HTML page both land in errorInvoke with a null status code, each
		// with its own message.
		assertAnswer(run(0, "http://127.0.0.1/films/none.mp4", "", new Recorder()), "error", "资源没有找到", "error", null);
		assertAnswer(run(0, "http://127.0.0.1/pages/1.html", "", new Recorder()), "error", "数据解析出错", "error", null);
		// Nothing listens on port 1, so the connection fails and the expected status code is
		// "0x00000000".
		assertAnswer(run(1, "http://127.0.0.1:1/x", "", new Recorder()), "error", "URL格式不正确！", "error", "0x00000000");
		// a server that takes the call but never answers: the read gives up
		try (ServerSocket silent = new ServerSocket(0)) {
			// Port 0 binds a free port. The socket is never read or written, so the thread's read
			// gives up, and try-with-resources closes it afterwards.
			assertAnswer(run(1, "http://127.0.0.1:" + silent.getLocalPort() + "/x", "", new Recorder()), "error", "网络连接出错!", "error", null);
		}
		// With no active network the thread answers without a request, which the unchanged device
		// count of 1 confirms.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertAnswer(run(0, ConfigUtil.stat_api, "", new Recorder()), "error", "当前网络不可用", "error", "0x00000000");
		assertEquals(1, StandInServer.devices.size());
	}

	@Test
	public void loginAndDoCallbacksStoreTheActivationData() throws Exception {
		run(0, ConfigUtil.stat_api, "", new APPLoginActivateProgressInvokeSimple(app));
		assertEquals("success", stored());
		// Seeding "old" shows whether the next call writes anything.
		prefs.edit().putString("activate_data", "old").commit();
		// APPDo stores only when the message is exactly "success"
		run(0, ConfigUtil.url_version_code, "", new APPDoActivateProgressInvokeSimple(app));
		assertEquals("old", stored());
		run(0, ConfigUtil.stat_api, "", new APPDoActivateProgressInvokeSimple(app));
		// This answer does get written, leaving an empty string.
		assertEquals("", stored());
	}

	private String stored() {
		return prefs.getString("activate_data", null);
	}

	/**
	 * The join has a timeout, so a hung thread only delays the test. The callback is returned
	 * whether or not it ran.
	 */
	private <T extends ActivateProgressInvoke> T run(int method, String url, String params, T invoke) throws InterruptedException {
		ActivateThread thread = new ActivateThread(method, app, invoke, url, params);
		thread.start();
		thread.join(20000);
		return invoke;
	}

	/**
	 * Compares the callback kind, message, status and status code.
	 */
	private static void assertAnswer(Recorder r, String kind, String msg, String status, String code) {
		assertEquals(kind, r.kind);
		assertEquals(msg, r.data.getMsg());
		assertEquals(status, r.data.getStatus());
		assertEquals(code, r.data.getStatus_code());
	}
}
