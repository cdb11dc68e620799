/*
 * 服务器替身 (stand-in server): this file is part of the stand-in for the app's server, which cannot be had.
 * It serves the app's RPC transport, the fz offline HTML bundle and (through stubserver.im) the IM relay,
 * all from an in-memory store loaded from a JSON data file.
 */
package stubserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

import com.sun.net.httpserver.Filter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * 服务器替身: the stand-in for the app's server. A JDK HttpServer on 127.0.0.1 that answers the RPC transport
 * of the eb client (POST .../rpc, Java serialization: interface, method, parameter types, args, token) by
 * calling the implementation registered for the interface, and serves the fz offline HTML bundle under /html.
 * Data come from {@link Data}, loaded from the JSON file named by the system property stub.data.
 */
public class StubServer {

	/** Default port when the system property stub.port is not set. */
	public static final int DEFAULT_PORT = 18080;
	/** Default data file when the system property stub.data is not set. */
	public static final String DEFAULT_DATA = "stubs/data/sample.json";

	private static final ThreadLocal<String> TOKEN = new ThreadLocal<String>();
	private static final ThreadLocal<StubServer> SERVING = new ThreadLocal<StubServer>();
	private static volatile StubServer current;

	private final HttpServer httpServer;
	private final Data data;
	private final Sessions sessions;
	private final int port;
	private final Map<String, Object> services = new LinkedHashMap<String, Object>();
	private ExecutorService executor;

	/**
	 * Answers every exchange with "Connection: close". The JDK server does not always serve a kept-alive connection
	 * that lay idle for a moment, and a client cannot send a streamed upload (the IM file PUT) again on another one.
	 */
	public static final Filter NO_KEEP_ALIVE = new Filter() {
		@Override
		public void doFilter(HttpExchange ex, Chain chain) throws IOException {
			ex.getResponseHeaders().set("Connection", "close");
			chain.doFilter(ex);
		}

		@Override
		public String description() {
			return "Connection: close";
		}
	};
	private final Map<String, byte[]> docs = new java.util.HashMap<String, byte[]>();
	private final Map<String, String> docTypes = new java.util.HashMap<String, String>();

	private StubServer(int port, Data data) throws IOException {
		this.data = data;
		this.sessions = new Sessions(data);
		this.httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		this.port = httpServer.getAddress().getPort();
	}

	/**
	 * Starts the stand-in on 127.0.0.1:port (0 = any free port) with the data of dataFile (relative paths are
	 * resolved against the working directory; null = system property stub.data or the default sample).
	 */
	public static StubServer start(int port, String dataFile) throws IOException {
		if (dataFile == null) {
			dataFile = System.getProperty("stub.data", DEFAULT_DATA);
		}
		File f = new File(dataFile);
		if (!f.isAbsolute()) {
			f = new File(System.getProperty("user.dir"), dataFile);
		}
		Data data = Data.load(f);
		StubServer s = new StubServer(port, data);
		s.httpServer.createContext("/", new RootHandler(s)).getFilters().add(NO_KEEP_ALIVE);
		s.registerServices();
		installImPart(s);
		s.executor = Executors.newCachedThreadPool();
		s.httpServer.setExecutor(s.executor);
		s.httpServer.start();
		current = s;
		return s;
	}

	/** Starts with the port and data file of the system properties stub.port / stub.data. */
	public static StubServer start() throws IOException {
		return start(Integer.getInteger("stub.port", DEFAULT_PORT).intValue(), null);
	}

	private static void installImPart(StubServer s) {
		stubserver.im.ImPart.install(s);
	}

	/** Stops the server at once. */
	public void stop() {
		httpServer.stop(0);
		if (executor != null) {
			executor.shutdownNow();
		}
		if (current == this) {
			current = null;
		}
	}

	/** The last started server, or null. */
	public static StubServer current() {
		return current;
	}

	public HttpServer getHttpServer() {
		return httpServer;
	}

	public Data data() {
		return data;
	}

	public Sessions sessions() {
		return sessions;
	}

	public int getPort() {
		return port;
	}

	/** Base URL of the app part, e.g. http://127.0.0.1:18080/app. */
	public String getAppUrl() {
		return "http://127.0.0.1:" + port + "/app";
	}

	/**
	 * Keeps a document (an export, an uploaded picture) and answers its path under the app URL, e.g.
	 * "/doc/3/ctj.html"; the server serves it at getAppUrl() + path.
	 */
	public synchronized String publish(String name, String contentType, byte[] body) {
		String path = "/doc/" + (docs.size() + 1) + "/" + name;
		docs.put(path, body);
		docTypes.put(path, contentType);
		return path;
	}

	/** A published document by its path (with or without the leading "/app"), or null. */
	public synchronized byte[] document(String path) {
		if (path.startsWith("/app/")) {
			path = path.substring(4);
		}
		return docs.get(path);
	}

	/** Registers impl as the implementation of iface for RPC calls. */
	public synchronized void register(Class<?> iface, Object impl) {
		services.put(iface.getName(), impl);
	}

	/** The implementation registered for an interface name, or null. */
	public synchronized Object service(String ifaceName) {
		return services.get(ifaceName);
	}

	/** Token the client sent with the RPC call being served on this thread (null when none). */
	public static String currentToken() {
		return TOKEN.get();
	}

	/** User id of the session of the call being served, or null. */
	public static String currentUserId() {
		StubServer s = SERVING.get() != null ? SERVING.get() : current;
		String t = TOKEN.get();
		return s == null || t == null ? null : s.sessions.userOf(t);
	}

	private void registerServices() {
		Services.registerAll(this);
	}

	// ------------------------------------------------------------------------------------------------- RPC

	/** Reads one RPC request, calls the implementation, writes the answer. */
	void handleRpc(HttpExchange ex) throws IOException {
		byte[] answer;
		Object result = null;
		Throwable error = null;
		try {
			ObjectInputStream in = new LoaderObjectInputStream(new ByteArrayInputStream(readAll(ex.getRequestBody())),
					StubServer.class.getClassLoader());
			String ifaceName = in.readUTF();
			String methodName = in.readUTF();
			String[] typeNames = (String[]) in.readObject();
			Object[] args = (Object[]) in.readObject();
			String token = (String) in.readObject();
			TOKEN.set(token);
			SERVING.set(this);
			try {
				result = invoke(ifaceName, methodName, typeNames, args);
			} finally {
				TOKEN.remove();
				SERVING.remove();
			}
		} catch (InvocationTargetException e) {
			error = e.getCause() != null ? e.getCause() : e;
		} catch (Throwable e) {
			error = e;
		}
		if (error != null) {
			System.err.println("stubserver: " + error);
		}
		answer = encode(error == null, error == null ? result : error);
		ex.getResponseHeaders().set("Content-Type", "application/x-java-serialized-object");
		ex.sendResponseHeaders(200, answer.length);
		OutputStream os = ex.getResponseBody();
		os.write(answer);
		os.close();
	}

	private static byte[] encode(boolean ok, Object value) throws IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bos);
			out.writeBoolean(ok);
			out.writeObject(value);
			out.close();
			return bos.toByteArray();
		} catch (IOException e) {
			// the result could not be serialized: answer that failure instead
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bos);
			out.writeBoolean(false);
			out.writeObject(new RuntimeException("stubserver: answer not serializable: " + e));
			out.close();
			return bos.toByteArray();
		}
	}

	/** Finds the registered implementation and calls the method named by name and parameter types. */
	Object invoke(String ifaceName, String methodName, String[] typeNames, Object[] args) throws Exception {
		Object impl = service(ifaceName);
		if (impl == null) {
			throw new UnsupportedOperationException("stubserver: no implementation for " + ifaceName);
		}
		ClassLoader cl = StubServer.class.getClassLoader();
		Class<?>[] types = new Class<?>[typeNames == null ? 0 : typeNames.length];
		for (int i = 0; i < types.length; i++) {
			types[i] = classFor(typeNames[i], cl);
		}
		Method m;
		try {
			Class<?> iface = Class.forName(ifaceName, false, cl);
			m = iface.getMethod(methodName, types);
			if (!iface.isInstance(impl)) {
				m = impl.getClass().getMethod(methodName, types);
			}
		} catch (ClassNotFoundException e) {
			m = impl.getClass().getMethod(methodName, types);
		}
		m.setAccessible(true);
		synchronized (data) {
			return m.invoke(impl, args == null ? new Object[0] : args);
		}
	}

	static Class<?> classFor(String name, ClassLoader cl) throws ClassNotFoundException {
		if ("int".equals(name)) return int.class;
		if ("short".equals(name)) return short.class;
		if ("long".equals(name)) return long.class;
		if ("double".equals(name)) return double.class;
		if ("float".equals(name)) return float.class;
		if ("boolean".equals(name)) return boolean.class;
		if ("byte".equals(name)) return byte.class;
		if ("char".equals(name)) return char.class;
		return Class.forName(name, false, cl);
	}

	/** ObjectInputStream that resolves classes through a given loader (the app's, also under Robolectric). */
	static class LoaderObjectInputStream extends ObjectInputStream {
		private final ClassLoader loader;

		LoaderObjectInputStream(InputStream in, ClassLoader loader) throws IOException {
			super(in);
			this.loader = loader;
		}

		@Override
		protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
			try {
				return Class.forName(desc.getName(), false, loader);
			} catch (ClassNotFoundException e) {
				return super.resolveClass(desc);
			}
		}
	}

	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		in.close();
		return bos.toByteArray();
	}

	// ------------------------------------------------------------------------------------------------- HTML

	/** The HTML bundle's version file: {"version","subversion","forceUpdate"} from the data's "html" entry. */
	String htmlVersionJson() {
		synchronized (data) {
			JSONObject h = data.root().optJSONObject("html");
			JSONObject v = new JSONObject();
			try {
				v.put("version", h == null ? "1" : h.optString("version", "1"));
				v.put("subversion", h == null ? "1" : h.optString("subversion", "1"));
				v.put("forceUpdate", h == null || h.optBoolean("forceUpdate", true));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return v.toString();
		}
	}

	/** A file of the HTML bundle's folder (the pages, the resources they offer for download), or null. */
	byte[] htmlFile(String name) throws IOException {
		File dir = data.file() == null ? null : new File(data.file().getParentFile(), "html");
		File f = dir == null || name.contains("..") ? null : new File(dir, name);
		return f != null && f.isFile() ? readAll(new FileInputStream(f)) : null;
	}

	/**
	 * The HTML bundle as a zip: the files of the folder named by the data's html.dir (default: the folder html
	 * next to the data file), else the pages listed in html.files (path -> text).
	 */
	byte[] htmlZip() throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bos);
		JSONObject h;
		synchronized (data) {
			h = data.root().optJSONObject("html");
		}
		File dir = null;
		if (data.file() != null) {
			String d = h == null ? "html" : h.optString("dir", "html");
			dir = new File(d);
			if (!dir.isAbsolute()) {
				dir = new File(data.file().getParentFile(), d);
			}
		}
		int n = 0;
		if (dir != null && dir.isDirectory()) {
			n = zipDir(zip, dir, "");
		}
		if (n == 0 && h != null && h.optJSONObject("files") != null) {
			JSONObject files = h.optJSONObject("files");
			java.util.Iterator<String> it = files.keys();
			while (it.hasNext()) {
				String name = it.next();
				zip.putNextEntry(new ZipEntry(name));
				zip.write(files.optString(name).getBytes("UTF-8"));
				zip.closeEntry();
			}
		}
		zip.close();
		return bos.toByteArray();
	}

	private static int zipDir(ZipOutputStream zip, File dir, String prefix) throws IOException {
		int n = 0;
		File[] files = dir.listFiles();
		if (files == null) {
			return 0;
		}
		java.util.Arrays.sort(files);
		for (File f : files) {
			if (f.isDirectory()) {
				zip.putNextEntry(new ZipEntry(prefix + f.getName() + "/"));
				zip.closeEntry();
				n += zipDir(zip, f, prefix + f.getName() + "/");
			} else {
				zip.putNextEntry(new ZipEntry(prefix + f.getName()));
				FileInputStream in = new FileInputStream(f);
				zip.write(readAll(in));
				zip.closeEntry();
				n++;
			}
		}
		return n;
	}

	/** Routes: any path ending in /rpc = RPC; /html/version.txt and /html/*.zip = the HTML bundle. */
	static class RootHandler implements HttpHandler {
		private final StubServer server;

		RootHandler(StubServer server) {
			this.server = server;
		}

		public void handle(HttpExchange ex) throws IOException {
			String path = ex.getRequestURI().getPath();
			try {
				if (path.endsWith("/rpc")) {
					server.handleRpc(ex);
				} else if (path.endsWith("/html/version.txt") || path.endsWith("/html/htmlUpdate.json")) {
					send(ex, 200, "text/plain; charset=UTF-8", server.htmlVersionJson().getBytes("UTF-8"));
				} else if (path.endsWith("/html/gg.json")) {
					send(ex, 200, "application/json; charset=UTF-8", server.adJson().getBytes("UTF-8"));
				} else if (path.endsWith("/res.do")) {
					Map<String, String> q = query(ex.getRequestURI().getRawQuery());
					send(ex, 200, "image/png", Pictures.answerSheet(server.data, q.get("testh"), q.get("kmh"), q.get("ksh")));
				} else if (path.contains("/public/") && path.endsWith(".png")) {
					send(ex, 200, "image/png", Pictures.plain(640, 240, new java.awt.Color(90, 150, 220)));
				} else if (server.document(path) != null) {
					String p = path.startsWith("/app/") ? path.substring(4) : path;
					String type;
					synchronized (server) {
						type = server.docTypes.get(p);
					}
					send(ex, 200, type, server.document(path));
				} else if (path.startsWith("/html/") && path.endsWith(".zip")) {
					send(ex, 200, "application/zip", server.htmlZip());
				} else if (path.startsWith("/html/") && server.htmlFile(path.substring(6)) != null) {
					send(ex, 200, java.net.URLConnection.guessContentTypeFromName(path) == null ? "application/octet-stream"
							: java.net.URLConnection.guessContentTypeFromName(path), server.htmlFile(path.substring(6)));
				} else {
					send(ex, 404, "text/plain", ("not found: " + path).getBytes("UTF-8"));
				}
			} catch (IOException e) {
				throw e;
			} catch (RuntimeException e) {
				send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
			} finally {
				ex.close();
			}
		}
	}

	/** The splash advert of the fz flavour: url (absolute), starttime, endtime from the data's "ad". */
	String adJson() {
		synchronized (data) {
			JSONObject ad = data.root().optJSONObject("ad");
			JSONObject o = new JSONObject();
			if (ad != null) {
				String u = ad.optString("url", "");
				Data.put(o, "url", u.startsWith("/") ? "http://127.0.0.1:" + port + u : u);
				Data.put(o, "starttime", ad.optString("starttime"));
				Data.put(o, "endtime", ad.optString("endtime"));
			}
			return o.toString();
		}
	}

	/** Parameters of a query string (URL-decoded). */
	static Map<String, String> query(String raw) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (raw == null) {
			return m;
		}
		for (String p : raw.split("&")) {
			int i = p.indexOf('=');
			try {
				m.put(java.net.URLDecoder.decode(i < 0 ? p : p.substring(0, i), "UTF-8"),
						i < 0 ? "" : java.net.URLDecoder.decode(p.substring(i + 1), "UTF-8"));
			} catch (java.io.UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
		return m;
	}

	/** Writes a whole answer. */
	public static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream os = ex.getResponseBody();
			os.write(body);
			os.close();
		}
	}

	/** Starts the server (stub.port, stub.data), prints its URL and waits. */
	public static void main(String[] args) throws Exception {
		int port = Integer.getInteger("stub.port", DEFAULT_PORT).intValue();
		String dataFile = args.length > 0 ? args[0] : System.getProperty("stub.data", DEFAULT_DATA);
		StubServer s = start(port, dataFile);
		System.out.println("stub server: " + s.getAppUrl() + "  (data " + s.data.file() + ", html http://127.0.0.1:"
				+ s.port + "/html)");
		synchronized (StubServer.class) {
			StubServer.class.wait();
		}
	}
}
