/*
 * Tests NetUtil's URL and JSON builders, then its GET and POST calls against StandInServer, a
 * closed port, a socket that never replies and a device with no active network. Each call returns
 * a ResponseData, and assertAnswer compares its message, status and status code. setUp starts the
 * server and clears its stored feedback, so the POST check reads only this test's entry.
 */
package com.calrinix.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.calrinix.beans.ResponseData;

import java.net.ServerSocket;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The request rules every job's network call rests on. */
@RunWith(RobolectricTestRunner.class)
public class NetUtilTest {
	private Application app;

	@Before
	public void setUp() {
		StandInServer.start();
		StandInServer.feedback.clear();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void buildsUrlsAndJsonParameters() throws Exception {
		String url = "http://127.0.0.1/film.php";
		// Names and values are paired by position and joined with & after a single ?.
		assertEquals(url + "?p=2&order=score", NetUtil.generateUrl(url, NetUtil.generateParams("p", "order"), NetUtil.generateParams("2", "score")));
		// Values are percent-encoded as UTF-8, with a space as %20 rather than +.
		assertEquals(url + "?q=a%20%26%3D%E5%A5%BD", NetUtil.generateUrl(url, NetUtil.generateParams("q"), NetUtil.generateParams("a &=好")));
		// Null or empty name arrays leave the url unchanged, with no trailing ?.
		assertEquals(url, NetUtil.generateUrl(url, null, null));
		assertEquals(url, NetUtil.generateUrl(url, new String[0], new String[0]));
		// With int values, only the query string is built, starting with ?.
		assertEquals("?id=3&p=1", NetUtil.generateUrlParas(new String[] { "id", "p" }, new int[] { 3, 1 }));
		JSONObject json = NetUtil.generateJsonParas(new String[] { "fid", "note" }, new String[] { "5", null });
		assertEquals(2, json.length());
		assertEquals("5", json.getString("fid"));
		// The null value still makes a key, so the length is 2, and it reads back as the text
		// null.
		assertEquals("null", json.getString("note"));
	}

	@Test
	public void requestsGiveTheEnvelopeOrTheErrorAnswer() throws Exception {
		ResponseData version = NetUtil.getGetRequestContent(app, ConfigUtil.url_version_code);
		assertAnswer(version, "success", "获取成功", "200");
		assertEquals(StandInServer.version.get(), new JSONObject(version.getData()).getString("version"));
		String body = NetUtil.generateJsonParas(new String[] { "content", "contact" }, new String[] { "好看", "ann@example.com" }).toString();
		assertAnswer(NetUtil.getPostRequestContent(app, ConfigUtil.opinion_feedback, body), "success", "感谢您的反馈！", "200");
		assertEquals("好看", StandInServer.feedback.get(0).get("content"));

		// A GET error answer has a null status code; the message depends on the cause.
		assertAnswer(NetUtil.getGetRequestContent(app, "http://127.0.0.1/films/none.mp4"), "error", "资源没有找到", null);
		assertAnswer(NetUtil.getGetRequestContent(app, "http://127.0.0.1/pages/1.html"), "error", "数据解析出错", null);
		// Nothing listens on port 1 of the loopback, so the connection fails.
		assertAnswer(NetUtil.getGetRequestContent(app, "http://127.0.0.1:1/x"), "error", "网络连接出错!", null);
		assertAnswer(NetUtil.getPostRequestContent(app, "http://127.0.0.1:1/x", body), "error", "网络连接出错", "0x00000000");
		// a server that takes the call but never answers: the read gives up
		try (ServerSocket silent = new ServerSocket(0)) {
			// Runs on its own thread, so the 20-second limit on get bounds the test if the read
			// never gave up.
			FutureTask<ResponseData> call = new FutureTask<>(() -> NetUtil.getGetRequestContent(app, "http://127.0.0.1:" + silent.getLocalPort() + "/x"));
			new Thread(call).start();
			assertAnswer(call.get(20, TimeUnit.SECONDS), "error", "网络连接出错!", null);
		}
		// With no active network the call returns the no-network answer with code 0x00000000.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertAnswer(NetUtil.getGetRequestContent(app, ConfigUtil.url_version_code), "error", "当前网络不可用", "0x00000000");
	}

	private static void assertAnswer(ResponseData r, String status, String msg, String code) {
		assertEquals(msg, r.getMsg());
		assertEquals(status, r.getStatus());
		assertEquals(code, r.getStatus_code());
	}
}
