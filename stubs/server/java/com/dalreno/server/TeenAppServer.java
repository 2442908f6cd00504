// Replacement of the app's backend ("teenAppServer"): a plain JDK HTTP server on 127.0.0.1.
package com.dalreno.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Serves /teenAppServer/&lt;api&gt;/&lt;action&gt;.action with the envelope
 * {"resultCode","resultMessage","result"}, GET query strings, POST forms and multipart bodies.
 * Files it serves live under /teenAppServer/files/ (uploads) and /teenAppServer/static/ (data/static).
 * State is kept in memory; content comes from the data folder beside the sources.
 */
public class TeenAppServer {

	public static final int PORT = 7990;
	static final String ROOT = "/teenAppServer/";
	/** A handler returning this answers with no "result" key at all. */
	public static final Object NO_RESULT = new Object();

	public interface Handler {
		Object handle(Request r) throws ApiError;
	}

	/** A refusal: answered as resultCode/resultMessage. */
	public static class ApiError extends Exception {
		final int code;

		public ApiError(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** One uploaded file part. */
	public static class Upload {
		public final String fileName;
		public final byte[] data;

		Upload(String fileName, byte[] data) {
			this.fileName = fileName;
			this.data = data;
		}
	}

	public static class Request {
		public final Map<String, String> params = new LinkedHashMap<>();
		public final Map<String, List<Upload>> files = new LinkedHashMap<>();

		public String get(String key) {
			return params.get(key);
		}

		public String get(String key, String def) {
			String v = params.get(key);
			return v == null || v.isEmpty() ? def : v;
		}

		public long getLong(String key, long def) {
			String v = params.get(key);
			return v == null || v.isEmpty() ? def : Long.parseLong(v.trim());
		}

		public int getInt(String key, int def) {
			return (int) getLong(key, def);
		}

		public List<Upload> files(String key) {
			List<Upload> l = files.get(key);
			return l == null ? new ArrayList<Upload>() : l;
		}
	}

	public static final Gson GSON = new GsonBuilder().serializeNulls().create();

	private static TeenAppServer running;

	final String base;
	final File dataDir;
	private final HttpServer http;
	private final Map<String, Handler> handlers = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private int fileSeq;

	TeenAppServer(int port, File dataDir) throws IOException {
		this.dataDir = dataDir;
		this.base = "http://127.0.0.1:" + port + ROOT;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext(ROOT, this::serve);
		http.setExecutor(Executors.newFixedThreadPool(8));
		VersionApi.register(this);
		on("picture/view", r -> {
			Map<String, Object> p = pictures.get(r.get("picId", ""));
			if (p == null)
				throw new ApiError(PAGE_NOT_FOUND, "图片不存在");
			return p;
		});
		AccountApi.register(this);
		FeedsApi.register(this);
		SquareApi.register(this);
		ContributeApi.register(this);
		ExploreApi.register(this);
	}

	/** Starts the server once per JVM (tests share it) and returns it. */
	public static synchronized TeenAppServer start() throws IOException {
		if (running == null) {
			running = new TeenAppServer(Integer.getInteger("teen.server.port", PORT), new File(System.getProperty("teen.server.data", "stubs/server/data")));
			running.http.start();
		}
		return running;
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("teenAppServer listening on " + running.base);
	}

	/** Members by memberId. */
	public final Map<String, Member> members = new LinkedHashMap<>();

	/** The member named by the request's memberId and memberCode, or null. */
	public Member member(Request r) {
		Member m = members.get(r.get("memberId", ""));
		return m != null && m.accessToken.memberCode.equals(r.get("memberCode")) ? m : null;
	}

	public Member requireMember(Request r) throws ApiError {
		Member m = member(r);
		if (m == null)
			throw new ApiError(NOT_LOGGED_IN, "请先登录");
		return m;
	}

	public static final int NOT_LOGGED_IN = 1001;
	/** The app's Constants.ErrorCode.PAGE_NOT_FOUND. */
	public static final int PAGE_NOT_FOUND = 1028;

	/**
	 * One page of a list kept newest first, as {"content","total"}: items with an id below maxId
	 * (when maxId is above 0) and above sinceId, at most pageSize of them.
	 */
	public static <T> Map<String, Object> page(List<T> newestFirst, Request r, java.util.function.ToLongFunction<T> id) {
		long sinceId = r.getLong("sinceId", 0), maxId = r.getLong("maxId", 0);
		int size = r.getInt("pageSize", 20);
		List<T> content = new ArrayList<>();
		for (T t : newestFirst) {
			long i = id.applyAsLong(t);
			if ((maxId <= 0 || i < maxId) && i > sinceId && content.size() < size)
				content.add(t);
		}
		Map<String, Object> page = new LinkedHashMap<>();
		page.put("content", content);
		page.put("total", newestFirst.size());
		return page;
	}

	/** Registers the handler of an action; returns the one it replaces (tests put it back). */
	public Handler on(String apiAction, Handler handler) {
		return handlers.put(apiAction, handler);
	}

	/** Keeps bytes under files/ and returns their absolute URL. */
	public synchronized String store(String fileName, byte[] data) {
		String name = (++fileSeq) + "-" + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
		files.put(name, data);
		return base + "files/" + name;
	}

	/** Uploaded pictures by picId, as the app's PictureBigInfo. */
	private final Map<String, Map<String, Object>> pictures = new HashMap<>();

	/**
	 * Keeps an uploaded picture of a release (a talk, a contribution...) and returns it as the
	 * app's PictureInfo {picId, smallPicLink}; picture/view answers it whole.
	 */
	public Map<String, Object> storePicture(Upload u, String picType, long releaseId, int order) {
		String link = store(u.fileName, u.data);
		Map<String, Object> p = new LinkedHashMap<>();
		p.put("picId", String.valueOf(pictures.size() + 1));
		p.put("picOrder", String.valueOf(order));
		p.put("uploadTime", now());
		p.put("releaseId", String.valueOf(releaseId));
		p.put("picType", picType);
		p.put("picLink", link);
		p.put("smallPicLink", link);
		pictures.put((String) p.get("picId"), p);
		Map<String, Object> small = new LinkedHashMap<>();
		small.put("picId", p.get("picId"));
		small.put("smallPicLink", link);
		return small;
	}

	/** The current time as the app's texts show it: yyyy-MM-dd HH:mm:ss. */
	public static String now() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
	}

	/** Reads a JSON file of the data folder; "@base/" in its texts becomes this server's address. */
	public JsonElement data(String name) {
		try {
			String text = new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
			return JsonParser.parseString(text.replace("@base/", base));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(ROOT.length());
		try {
			if (path.startsWith("files/") || path.startsWith("static/")) {
				serveFile(ex, path);
				return;
			}
			Request req = parse(ex);
			String key = path.endsWith(".action") ? path.substring(0, path.length() - 7) : path;
			Handler h = handlers.get(key);
			JsonObject env = new JsonObject();
			if (h == null) {
				send(ex, 404, "text/plain", "no such action".getBytes(StandardCharsets.UTF_8));
				return;
			}
			try {
				Object result;
				synchronized (this) {
					result = h.handle(req);
				}
				env.addProperty("resultCode", 0);
				env.addProperty("resultMessage", "ok");
				if (result != NO_RESULT)
					env.add("result", GSON.toJsonTree(result));
			} catch (ApiError e) {
				env.addProperty("resultCode", e.code);
				env.addProperty("resultMessage", e.getMessage());
			}
			send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(env).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private void serveFile(HttpExchange ex, String path) throws IOException {
		byte[] data;
		if (path.startsWith("files/")) {
			synchronized (this) {
				data = files.get(path.substring(6));
			}
		} else {
			File f = new File(new File(dataDir, "static"), path.substring(7));
			data = f.isFile() && !path.contains("..") ? Files.readAllBytes(f.toPath()) : null;
		}
		if (data == null)
			send(ex, 404, "text/plain", new byte[0]);
		else
			send(ex, 200, contentType(path), data);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static Request parse(HttpExchange ex) throws IOException {
		Request req = new Request();
		parseForm(ex.getRequestURI().getRawQuery(), req);
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), req);
		} else if (body.length > 0) {
			parseForm(new String(body, StandardCharsets.UTF_8), req);
		}
		return req;
	}

	private static void parseForm(String text, Request req) {
		if (text == null || text.isEmpty())
			return;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			req.params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Request req) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length + 2; // past the delimiter and its CRLF
			int next = indexOf(body, delim, start);
			if (next < 0 || start >= body.length)
				break;
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
			String name = attribute(headers, "name");
			String fileName = attribute(headers, "filename");
			if (fileName != null) {
				req.files.computeIfAbsent(name, k -> new ArrayList<Upload>()).add(new Upload(fileName, content));
			} else if (name != null) {
				req.params.put(name, new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String attribute(String headers, String attr) {
		int i = headers.indexOf(" " + attr + "=\"");
		if (i < 0)
			i = headers.indexOf(";" + attr + "=\"");
		if (i < 0)
			return null;
		int s = i + attr.length() + 3;
		return headers.substring(s, headers.indexOf('"', s));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++)
				if (data[i + j] != pattern[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; )
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	private static String contentType(String path) {
		if (path.endsWith(".apk"))
			return "application/vnd.android.package-archive";
		String t = java.net.URLConnection.guessContentTypeFromName(path);
		return t == null ? "application/octet-stream" : t + (t.startsWith("text/") ? "; charset=UTF-8" : "");
	}
}
