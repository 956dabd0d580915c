// Stand-in for the app's news and advert server (http://3g.lumen.example/zxapp/woman/...), served
// from the data files beside it. The app reaches it as its HTTP proxy, so its URLs stay as written.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * focus_img_api.js: the header items (data/focus_img.json); focus_article_api.js and
 * focus_article_api_N.js: page N of the articles (one JSON object a file in data/articles, in name
 * order, PAGE_SIZE a page, an empty array past the end); advert_api.js: the advert
 * (data/advert.json); img/NAME: data/img/NAME. The .js answers put a line of script before the
 * array, as the real server does. Anything else is 404.
 */
public class StubNewsServer {
	private static final String PREFIX = "/zxapp/woman/";
	public static final int PAGE_SIZE = 8;
	private static final Pattern ARTICLES = Pattern.compile("focus_article_api(?:_(\\d{1,6}))?\\.js");

	private final File dataDir;
	private HttpServer server;
	private ExecutorService executor;

	private StubNewsServer(String dataDir) {
		this.dataDir = new File(dataDir);
	}

	/**
	 * Starts on a free port of 127.0.0.1 and points http.proxyHost/http.proxyPort at it.
	 */
	public static StubNewsServer start(String dataDir) throws IOException {
		StubNewsServer s = new StubNewsServer(dataDir);
		s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.server.createContext("/", s.new Handler());
		s.executor = Executors.newFixedThreadPool(4);
		s.server.setExecutor(s.executor);
		s.server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(s.server.getAddress().getPort()));
		return s;
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
		executor.shutdownNow();
	}

	private class Handler implements HttpHandler {
		public void handle(HttpExchange ex) throws IOException {
			try {
				// A proxy request carries the whole URL; only its path matters here.
				String path = ex.getRequestURI().getPath();
				byte[] body = null;
				String type = "application/javascript; charset=UTF-8";
				if ("GET".equals(ex.getRequestMethod()) && path != null && path.startsWith(PREFIX)) {
					String name = path.substring(PREFIX.length());
					Matcher m = ARTICLES.matcher(name);
					if (name.equals("focus_img_api.js")) {
						body = script("focus_img", read(new File(dataDir, "focus_img.json")));
					} else if (name.equals("advert_api.js")) {
						body = script("advert", read(new File(dataDir, "advert.json")));
					} else if (m.matches()) {
						body = script("focus_article", page(m.group(1) == null ? 0 : Integer.parseInt(m.group(1))));
					} else if (name.startsWith("img/") && name.indexOf('/', 4) < 0 && name.endsWith(".png")) {
						body = read(new File(new File(dataDir, "img"), name.substring(4)));
						type = "image/png";
					}
				}
				if (body == null) {
					ex.sendResponseHeaders(404, -1);
				} else {
					ex.getResponseHeaders().set("Content-Type", type);
					ex.sendResponseHeaders(200, body.length);
					OutputStream out = ex.getResponseBody();
					out.write(body);
					out.close();
				}
			} finally {
				ex.close();
			}
		}
	}

	/**
	 * The articles of page n as a JSON array; null when the data has no articles folder.
	 */
	private byte[] page(int n) throws IOException {
		File[] files = new File(dataDir, "articles").listFiles();
		if (files == null) {
			return null;
		}
		Arrays.sort(files);
		StringBuilder sb = new StringBuilder("[");
		for (int i = n * PAGE_SIZE; i < files.length && i < (n + 1) * PAGE_SIZE; i++) {
			if (sb.length() > 1) {
				sb.append(",\n");
			}
			sb.append(new String(read(files[i]), "UTF-8").trim());
		}
		return sb.append("]").toString().getBytes("UTF-8");
	}

	/**
	 * A JSON array as the server's script answer: "var NAME = [...]"; null stays null.
	 */
	private static byte[] script(String var, byte[] json) throws IOException {
		if (json == null) {
			return null;
		}
		return ("var " + var + " = " + new String(json, "UTF-8").trim()).getBytes("UTF-8");
	}

	/**
	 * A file's bytes; null when it is missing.
	 */
	private static byte[] read(File f) throws IOException {
		return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
	}
}
