/*
 * Stand-in for the servers the app talks to, working from its data in stubs/data (films.json,
 * version.json, banners.json and the files beside them):
 * - 127.0.0.1:80, reached as ConfigUtil.api_host (version.json, register_device.json, comment.json),
 *   as the guide's banner host (banner.json) and as ConfigUtil.home_url, the cinema box (film.php,
 *   want_see.php, the films', posters' and banners' files, with Range);
 * - 127.0.0.1:443, HTTPS with the self-signed key in stubs/standin.jks: the carousel's banner.json.
 * Every API answer is NetUtil's envelope {data, msg, status, status_code}, data holding the JSON text.
 * The tests and the start command call start(); main() runs it alone. Paths are relative to the
 * project root.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
	private static final File DATA = new File("stubs/data");
	private static final File KEY_STORE = new File("stubs/standin.jks");
	private static final char[] KEY_PASS = "standin".toCharArray();
	private static final int PAGE_SIZE = 10;
	/** 可以下载的文件所在的子目录 */
	private static final List<String> FILE_DIRS = Arrays.asList("films", "images", "apk", "pages");
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

	/*
	 * Robolectric loads this class again in each sandbox's class loader: every copy hands its
	 * work and its state to the copy of the system class loader, so there is one server and one
	 * state per JVM.
	 */
	private static final Class<?> HOME = home();

	/** version.json 返回的版本号，取自 data/version.json；测试可以改 */
	public static final AtomicReference<String> version = shared("version", new AtomicReference<String>(text(data("version.json").get("version"))));
	/** 引导页 banner.json 返回的图片路径，取自 data/banners.json 的 guide；测试可以改 */
	public static final AtomicReference<Object> guideBanners = shared("guideBanners", new AtomicReference<Object>(data("banners.json").get("guide")));
	/** register_device.json 记录的设备：每次请求的参数 */
	public static final List<Map<String, String>> devices = shared("devices", Collections.synchronizedList(new ArrayList<Map<String, String>>()));
	/** comment.json 收到的反馈：content、contact */
	public static final List<Map<String, String>> feedback = shared("feedback", Collections.synchronizedList(new ArrayList<Map<String, String>>()));
	/** want_see.php 收到的赞，按影片 id；wantsee = films.json 里的数 + 这里的数 */
	public static final Map<Integer, Integer> likes = shared("likes", new ConcurrentHashMap<Integer, Integer>());

	private static boolean started = false;

	/** 启动两个服务（每个 JVM 一次，守护线程），可以重复调用 */
	public static synchronized void start() {
		if (HOME != StandInServer.class) {
			try {
				HOME.getMethod("start").invoke(null);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			return;
		}
		if (started) {
			return;
		}
		try {
			final HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			http.createContext("/", exchange -> handle(exchange, false));
			final HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			https.createContext("/", exchange -> handle(exchange, true));
			http.setExecutor(Executors.newCachedThreadPool(StandInServer::daemon));
			https.setExecutor(Executors.newCachedThreadPool(StandInServer::daemon));
			// the servers' dispatcher threads take the daemon flag of the thread that starts them
			Thread starter = daemon(() -> {
				http.start();
				https.start();
			});
			starter.start();
			starter.join();
		} catch (IOException e) {
			throw new UncheckedIOException("stand-in servers could not start", e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return;
		}
		started = true;
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("stand-in servers on http://127.0.0.1:80 and https://127.0.0.1:443");
		Thread.currentThread().join();
	}

	private static void handle(HttpExchange ex, boolean secure) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String host = ex.getRequestHeaders().getFirst("Host");
			// 返回的地址用请求时的主机名，如 http://127.0.0.1/films/1.mp4
			String base = (secure ? "https://" : "http://") + (host == null ? "127.0.0.1" : host) + "/";
			String answer = null;
			if (secure) {
				if ("/Api/App/banner.json".equals(path)) {
					answer = carousel(base);
				}
			} else if ("/Api/App/version.json".equals(path)) {
				answer = versionInfo(base);
			} else if ("/Api/App/register_device.json".equals(path)) {
				answer = registerDevice(params(ex.getRequestURI().getRawQuery()));
			} else if ("/Api/App/comment.json".equals(path)) {
				answer = comment(body(ex));
			} else if ("/Api/App/banner.json".equals(path)) {
				answer = success("获取成功", map("banners", guideBanners.get()));
			} else if ("/film.php".equals(path)) {
				answer = films(params(ex.getRequestURI().getRawQuery()), base);
			} else if ("/want_see.php".equals(path)) {
				answer = wantSee(body(ex));
			}
			if (answer != null) {
				byte[] bytes = answer.getBytes("UTF-8");
				ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				ex.sendResponseHeaders(200, bytes.length);
				ex.getResponseBody().write(bytes);
			} else {
				sendFile(ex, path);
			}
		} catch (IOException e) {
			// 客户端只读了响应头就断开（如 DownloadService 取文件长度）
		} finally {
			ex.close();
		}
	}

	private static String versionInfo(String base) {
		return success("获取成功", map("version", version.get(), "url", base + text(data("version.json").get("apk"))));
	}

	private static String registerDevice(Map<String, String> device) {
		devices.add(Collections.unmodifiableMap(device));
		return success("success", map("id", devices.size()));
	}

	private static String comment(Map<String, Object> body) {
		String content = text(body.get("content")).trim();
		String contact = text(body.get("contact")).trim();
		if (content.isEmpty() || contact.isEmpty()) {
			return error("请填写您的反馈内容和联系方式");
		}
		Map<String, String> item = new LinkedHashMap<String, String>();
		item.put("content", content);
		item.put("contact", contact);
		feedback.add(Collections.unmodifiableMap(item));
		return success("感谢您的反馈！", map("id", feedback.size()));
	}

	/** 第 p 页（每页 10 部），默认按上架时间从新到旧，order=score 时按评分从高到低 */
	private static String films(Map<String, String> query, String base) {
		int page;
		try {
			page = Math.max(1, Integer.parseInt(query.get("p")));
		} catch (NumberFormatException e) {
			page = 1;
		}
		List<Map<String, Object>> sorted = new ArrayList<Map<String, Object>>(films());
		Comparator<Map<String, Object>> newest = Comparator.comparing(f -> text(f.get("added")));
		Comparator<Map<String, Object>> order = "score".equals(query.get("order"))
				? Comparator.<Map<String, Object>> comparingDouble(f -> number(f.get("score")).doubleValue()).thenComparing(newest)
				: newest;
		Collections.sort(sorted, order.thenComparing(f -> number(f.get("id")).intValue()).reversed());
		List<Object> result = new ArrayList<Object>();
		for (int k = (page - 1) * PAGE_SIZE; k < sorted.size() && k < page * PAGE_SIZE; k++) {
			result.add(film(sorted.get(k), base));
		}
		return success("获取成功", result);
	}

	/** 一部影片，字段与 FilmActivity 读的一致；pics、comments 是 JSON 文本 */
	private static Map<String, Object> film(Map<String, Object> f, String base) {
		int id = number(f.get("id")).intValue();
		List<Object> pics = new ArrayList<Object>();
		for (Object pic : (List<?>) f.get("pics")) {
			pics.add(map("path", base + pic));
		}
		List<?> comments = (List<?>) f.get("comments");
		Integer liked = likes.get(id);
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("id", id);
		out.put("film_name", f.get("film_name"));
		out.put("score", f.get("score"));
		out.put("url", base + f.get("file"));
		out.put("img", base + f.get("img"));
		out.put("intro", f.get("intro"));
		out.put("actor", f.get("actor"));
		out.put("director", f.get("director"));
		out.put("type", f.get("type"));
		out.put("duration", f.get("duration"));
		out.put("start", f.get("start"));
		out.put("end", f.get("end"));
		out.put("pics", Json.write(pics));
		out.put("wantsee", number(f.get("wantsee")).intValue() + (liked == null ? 0 : liked));
		out.put("comments_num", comments.size());
		out.put("produced_region", f.get("produced_region"));
		out.put("alias", f.get("alias"));
		out.put("comments", Json.write(comments));
		return out;
	}

	private static String wantSee(Map<String, Object> body) {
		int fid;
		try {
			fid = Integer.parseInt(text(body.get("fid")).trim());
		} catch (NumberFormatException e) {
			return error("影片不存在");
		}
		for (Map<String, Object> f : films()) {
			if (number(f.get("id")).intValue() == fid) {
				int count = likes.merge(fid, 1, Integer::sum);
				return success("点赞成功", map("fid", fid, "wantsee", number(f.get("wantsee")).intValue() + count));
			}
		}
		return error("影片不存在");
	}

	private static String carousel(String base) {
		List<Object> result = new ArrayList<Object>();
		for (Object o : (List<?>) data("banners.json").get("carousel")) {
			Map<?, ?> b = (Map<?, ?>) o;
			result.add(map("url", base + b.get("url"), "content", b.get("content"), "img", base + b.get("img")));
		}
		return success("获取成功", result);
	}

	/** 文件：films/、images/、apk/、pages/ 下的，支持 Range（返回 206） */
	private static void sendFile(HttpExchange ex, String path) throws IOException {
		String[] parts = path.substring(1).split("/");
		File file = new File(DATA, path.substring(1));
		if (parts.length != 2 || !FILE_DIRS.contains(parts[0]) || parts[1].startsWith(".") || !file.isFile()) {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		long size = file.length();
		long from = 0;
		long to = size - 1;
		int code = 200;
		ex.getResponseHeaders().set("Content-Type", contentType(file.getName()));
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : RANGE.matcher(range.trim());
		// Only a single bytes=first-last or bytes=first- range is honoured. A suffix range such as
		// bytes=-500 or a multi-range header fails the pattern, and the whole file goes out with
		// 200, which HTTP allows as ignoring Range.
		if (m != null && m.matches()) {
			from = Long.parseLong(m.group(1));
			// DownloadTask 的最后一段结束于文件长度（多一个字节），截到文件末尾
			if (!m.group(2).isEmpty()) {
				to = Math.min(to, Long.parseLong(m.group(2)));
			}
			if (from > to) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
				ex.sendResponseHeaders(416, -1);
				return;
			}
			code = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + size);
		}
		ex.sendResponseHeaders(code, to - from + 1);
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		try {
			raf.seek(from);
			OutputStream out = ex.getResponseBody();
			byte[] buffer = new byte[8192];
			long left = to - from + 1;
			int len;
			while (left > 0 && (len = raf.read(buffer, 0, (int) Math.min(buffer.length, left))) != -1) {
				out.write(buffer, 0, len);
				left -= len;
			}
		} finally {
			raf.close();
		}
	}

	private static String contentType(String name) {
		if (name.endsWith(".mp4")) {
			return "video/mp4";
		} else if (name.endsWith(".png")) {
			return "image/png";
		} else if (name.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		} else if (name.endsWith(".html")) {
			return "text/html; charset=utf-8";
		}
		return "application/octet-stream";
	}

	private static String success(String msg, Object data) {
		return Json.write(map("data", Json.write(data), "msg", msg, "status", "success", "status_code", "200"));
	}

	private static String error(String msg) {
		return Json.write(map("data", "", "msg", msg, "status", "error", "status_code", "400"));
	}

	/** 请求体（JSON 对象）；不是 JSON 对象时当作空 */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> body(HttpExchange ex) throws IOException {
		try {
			Object json = Json.parse(new String(read(ex.getRequestBody()), "UTF-8"));
			if (json instanceof Map) {
				return (Map<String, Object>) json;
			}
		} catch (IllegalArgumentException e) {
			// 格式不对，当作空
		}
		return new LinkedHashMap<String, Object>();
	}

	private static Map<String, String> params(String rawQuery) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (rawQuery == null) {
			return params;
		}
		for (String pair : rawQuery.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(decode(name), decode(value));
		}
		return params;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> films() {
		return (List<Map<String, Object>>) data("films.json").get("films");
	}

	/** 读 stubs/data 下的一个 JSON 数据文件 */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> data(String name) {
		File file = new File(DATA, name);
		try {
			InputStream in = new FileInputStream(file);
			try {
				return (Map<String, Object>) Json.parse(new String(read(in), "UTF-8"));
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new UncheckedIOException("stand-in data missing: " + file.getAbsolutePath(), e);
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}

	private static SSLContext sslContext() throws IOException {
		try {
			KeyStore ks = KeyStore.getInstance("JKS");
			InputStream in = new FileInputStream(KEY_STORE);
			try {
				ks.load(in, KEY_PASS);
			} finally {
				in.close();
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, KEY_PASS);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			return ssl;
		} catch (java.security.GeneralSecurityException e) {
			throw new IOException("stand-in key " + KEY_STORE + " unusable", e);
		}
	}

	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int k = 0; k < keysAndValues.length; k += 2) {
			map.put((String) keysAndValues[k], keysAndValues[k + 1]);
		}
		return map;
	}

	private static String text(Object value) {
		return value == null ? "" : value.toString();
	}

	private static Number number(Object value) {
		return value instanceof Number ? (Number) value : Double.valueOf(text(value));
	}

	private static Thread daemon(Runnable r) {
		Thread t = new Thread(r, "stand-in");
		t.setDaemon(true);
		return t;
	}

	/** 系统类加载器里的这个类；找不到时就是自己 */
	private static Class<?> home() {
		ClassLoader system = ClassLoader.getSystemClassLoader();
		if (StandInServer.class.getClassLoader() == system) {
			return StandInServer.class;
		}
		try {
			return Class.forName(StandInServer.class.getName(), true, system);
		} catch (ClassNotFoundException e) {
			return StandInServer.class;
		}
	}

	/** 本类自己的值，或（在别的类加载器里）系统类加载器那份的同名字段 */
	@SuppressWarnings("unchecked")
	private static <T> T shared(String field, T own) {
		if (HOME == StandInServer.class) {
			return own;
		}
		try {
			return (T) HOME.getField(field).get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
