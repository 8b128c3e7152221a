/*
 * Checks that DownloadApp sends DOWNLOAD_APK_ERROR, and never DOWNLOAD_APK_DONE, when an APK
 * cannot be fetched whole. A local HttpServer answers three names: a 404, a reply that declares
 * 5000 bytes but sends 1000, and one that answers only its first request. A handler on the main
 * looper records each message's what value.
 */
package com.calrinix.utils;

import static com.calrinix.TestSupport.waitFor;
import static org.junit.Assert.assertFalse;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** DownloadApp, the APK download behind the update prompts, when the APK can't be had. */
@RunWith(RobolectricTestRunner.class)
public class DownloadAppTest {
	/**
	 * Counts requests for dropped.apk and is reset per case, so only each case's first request is
	 * answered.
	 */
	private static int requests;

	@Test
	public void anApkThatCannotBeHadIsReportedAsAnError() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", DownloadAppTest::serve);
		server.start();
		// The APK is saved under the app's cache directory.
		ConfigUtil.download_apk_dir = RuntimeEnvironment.getApplication().getCacheDir().getPath();
		final List<Integer> messages = new ArrayList<Integer>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				messages.add(msg.what);
			}
		};
		try {
			// no such APK (404), an answer that stops short of its length, a link that drops
			for (String name : new String[] { "missing", "short", "dropped" }) {
				messages.clear();
				requests = 0;
				String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name + ".apk";
				// The fourth argument is passed as null.
				new DownloadApp(url, handler, name + ".apk", null, RuntimeEnvironment.getApplication()).download();
				waitFor(() -> messages.contains(ConfigUtil.DOWNLOAD_APK_ERROR));
				assertFalse(messages.contains(ConfigUtil.DOWNLOAD_APK_DONE));
			}
		} finally {
			server.stop(0);
		}
	}

	private static void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.equals("/missing.apk")) {
			ex.sendResponseHeaders(404, -1);
		} else if (!path.equals("/dropped.apk") || requests++ == 0) {
			ex.sendResponseHeaders(200, 5000);
			// short.apk writes 1000 of the 5000 declared bytes, so its body ends early.
			ex.getResponseBody().write(new byte[path.equals("/short.apk") ? 1000 : 5000]);
		}
		ex.close();
	}
}
