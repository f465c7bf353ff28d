package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the app's own server (惠点服务端), which cannot be had. It runs in-process on
 * http://localhost:18080/ (string resource url) with fresh data from stubs/server/data.json, and
 * answers each action path from that data and from what earlier requests stored.
 */
public class Server {
	public static final String BASE = "http://localhost:18080/";

	public interface Endpoint {
		/** Returns a JSONObject, JSONArray or String, written as UTF-8 text. */
		Object handle(Map<String, String> params, Server s) throws Exception;
	}

	/** The live store: endpoints read and write it. */
	public JSONObject data;
	/** Action path (e.g. "json!cbd.action") to its endpoint. */
	public final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
	/** Uploaded file parts by stored name; the param of the part holds that name. Served under /images/. */
	public final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();

	private static Server running;
	private HttpServer http;
	private ExecutorService pool;
	private final AtomicInteger uploadCount = new AtomicInteger();
	private final Map<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();
	private byte[] apk;

	/** 端点组：每组一行 */
	private void registerGroups() {
		Core.register(this);
		Deals.register(this);
		Products.register(this);
		Cards.register(this);
		Search.register(this);
		Coupons.register(this);
		Takeout.register(this);
		Privilege.register(this);
		Accounts.register(this);
		Renren.register(this);
		Favorites.register(this);
		Buss.register(this);
		Shares.register(this);
	}

	/** Starts the server with fresh data; one still running in this class loader is stopped first. */
	public static synchronized Server start() {
		if (running != null) {
			running.stop();
		}
		try {
			Server s = new Server();
			s.data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8));
			s.registerGroups();
			s.pool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "standin-server");
				t.setDaemon(true);
				return t;
			});
			s.http = HttpServer.create(new InetSocketAddress("localhost", 18080), 0);
			s.http.createContext("/", s::serve);
			s.http.setExecutor(s.pool);
			s.http.start();
			running = s;
			return s;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void stop() {
		synchronized (Server.class) {
			http.stop(0);
			pool.shutdownNow();
			if (running == this) {
				running = null;
			}
		}
	}

	/** An uploaded image by its stored name, else a placeholder PNG. */
	public String imageUrl(String name) {
		return BASE + "images/" + (uploads.containsKey(name) ? name : name + ".png");
	}

	public String imageBase64(String name) {
		return imageBase64(name, 60, 60);
	}

	public String imageBase64(String name, int width, int height) {
		return Base64.getEncoder().encodeToString(uploads.containsKey(name) ? uploads.get(name) : png(name, width, height));
	}

	/** When the last answer was sent (System.currentTimeMillis), for callers that wait for the app to rest. */
	public volatile long lastServed;

	private void serve(HttpExchange ex) throws IOException {
		lastServed = System.currentTimeMillis();
		try {
			String path = ex.getRequestURI().getPath().substring(1);
			if (path.startsWith("images/")) {
				String name = path.substring("images/".length());
				if (uploads.containsKey(name)) {
					send(ex, 200, "application/octet-stream", uploads.get(name));
				} else if (name.endsWith(".png")) {
					send(ex, 200, "image/png", png(name.substring(name.lastIndexOf('/') + 1, name.length() - 4), 60, 60));
				} else {
					send(ex, 404, "text/plain", new byte[0]);
				}
			} else if (path.equals("update.xml")) {
				send(ex, 200, "text/xml; charset=UTF-8", updateXml().getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("download/huidian.apk")) {
				send(ex, 200, "application/vnd.android.package-archive", apk());
			} else if (endpoints.containsKey(path)) {
				Map<String, String> params = params(ex);
				Object result;
				synchronized (this) {
					result = endpoints.get(path).handle(params, this);
				}
				// html5/ 下是网页(WebView 打开)，其余是 JSON 文本
				String type = path.startsWith("html5/") ? "text/html; charset=UTF-8" : "text/plain; charset=UTF-8";
				send(ex, 200, type, String.valueOf(result).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, "text/plain", new byte[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		lastServed = System.currentTimeMillis();
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = ex.getRequestMethod().equals("HEAD");
		ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		if (!head) {
			out.write(body);
		}
		out.close();
	}

	/** Query string and POST body (form-urlencoded or multipart/form-data) as one map. */
	private Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		form(ex.getRequestURI().getRawQuery(), params);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			multipart(body, attr(type, "boundary"), params);
		} else if (body.length > 0) {
			form(new String(body, StandardCharsets.UTF_8), params);
		}
		return params;
	}

	private static void form(String raw, Map<String, String> params) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			int i = pair.indexOf('=');
			String key = i < 0 ? pair : pair.substring(0, i);
			String value = i < 0 ? "" : pair.substring(i + 1);
			if (!key.isEmpty()) {
				// 同名参数（如外卖的多个types）用逗号连起来
				params.merge(decode(key), decode(value), (a, b) -> a + "," + b);
			}
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private void multipart(byte[] body, String boundary, Map<String, String> params) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length + 2;
			int next = indexOf(body, delim, start);
			int headEnd = indexOf(body, blank, start);
			if (next < 0 || headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
			String name = attr(head, "name");
			String filename = attr(head, "filename");
			if (filename == null) {
				params.put(name, new String(content, StandardCharsets.UTF_8));
			} else {
				String stored = uploadCount.incrementAndGet() + "-" + filename.replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
				uploads.put(stored, content);
				params.put(name, stored);
			}
			pos = next;
		}
	}

	private static String attr(String header, String key) {
		Matcher m = Pattern.compile("[;\\s]" + key + "=\"?([^\";]*)\"?").matcher(header);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
			int j = 0;
			while (j < b.length && a[i + j] == b[j]) {
				j++;
			}
			if (j == b.length) {
				return i;
			}
		}
		return -1;
	}

	/** A solid PNG whose colour comes from the name. */
	private byte[] png(String name, int width, int height) {
		return images.computeIfAbsent(name + "@" + width + "x" + height, k -> {
			BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.55f, 0.85f);
			for (int x = 0; x < width; x++) {
				for (int y = 0; y < height; y++) {
					img.setRGB(x, y, rgb);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				ImageIO.write(img, "png", out);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			return out.toByteArray();
		});
	}

	/** The update document as UpdateInfoParser reads it. */
	private String updateXml() throws Exception {
		JSONObject v = data.getJSONObject("version");
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<info><version>" + xml(v.optString("versionName"))
				+ "</version><description>" + xml(v.optString("description")) + "</description><url>" + BASE
				+ "download/huidian.apk</url></info>";
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private synchronized byte[] apk() {
		if (apk == null) {
			apk = new byte[48 * 1024];
			for (int i = 0; i < apk.length; i++) {
				apk[i] = (byte) (i * 31 + 7);
			}
		}
		return apk;
	}
}
