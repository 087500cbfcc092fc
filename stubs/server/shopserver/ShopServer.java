package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A stand-in for the shop's backend (test code, not the app; the real backend cannot be had). It
 * answers the paths the app calls, on every host name (m.shop.example, m.mall.example,
 * shop.example, m.lottery-shop.example: the tests and the start point them at 127.0.0.1 with
 * -Djdk.net.hosts.file), over HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443 (keystore from the
 * system property shop.keystore, password "changeit"; no HTTPS when it is not set). Its state is
 * the Store, seeded from stubs/server/shop-data.json (system property shop.data overrides).
 *
 * How an area adds its endpoints: write stubs/server/shopserver/[Area]Api.java with
 *
 *     static void register(ShopServer s) {
 *         s.route("Wap/Single/zeroZone", r -> {
 *             Store.User u = r.user();              // by the auth param; null when signed out
 *             if (u == null) return ShopServer.fail("请先登录");
 *             return ShopServer.ok(list);            // {"ok":"y","info":"","data":list}
 *         });
 *     }
 *
 * and add one line "[Area]Api.register(this);" to registerAreas() below. Paths are matched
 * without regard to case, without the leading slash and without the host (r.host tells it);
 * route() refuses a path that is already taken. r.p("name") gives a query, form or multipart
 * field ("" when missing), r.files the uploaded files. A handler returns a Map or List (sent as
 * JSON), a String (sent as an HTML page) or a Raw. Throwing Store.Refused("text") answers
 * {"ok":"n","info":"text"}. Handlers run under the store's lock; so do the test calls below.
 * Put new state as fields/methods on Store (small edits).
 *
 * Core routes (CoreApi): Wap/Single/register, registerSetps, registerStept, login, getUser;
 * wap/goods/getGoodsTate, wap/Jason/nounceGoods, wap/Jason/addToCart; pictures (img/..., a plain
 * solid PNG each) and pages (page/... from Store.pages). The home area: HomeApi.
 *
 * Test calls stand for what billing, SMS, the lottery and other shoppers do: createUser,
 * lastSmsCode, credit, payOrder, buy, sellOut, setCountdownMs, pauseClock, advanceClock,
 * setLotteryNumber, givePacket (a red packet), issueCard (a recharge card), reviewShare (approves a
 * share post and its comments), shipPrize (the shop ships a prize), takeOffSale (下架),
 * requestCount. Run alone with main(): it prints the SMS codes it makes.
 */
public class ShopServer {
	public interface Handler {
		Object handle(Req r) throws Exception;
	}

	/** A reply that is neither JSON nor HTML. */
	public static class Raw {
		public final int status;
		public final String type;
		public final byte[] body;

		public Raw(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	/** One request: host, path, method, fields (query, form and multipart) and uploaded files. */
	public static class Req {
		public String host, path, method, query;
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		public final Map<String, String> fileNames = new LinkedHashMap<String, String>();
		public ShopServer server;
		public Store store;

		/** The field, or "" when it is missing. */
		public String p(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		public boolean has(String name) {
			return params.containsKey(name);
		}

		/** The field as an int, or def when it is missing or not a number. */
		public int i(String name, int def) {
			try {
				return Integer.parseInt(p(name).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		/** The signed-in user named by the auth field, or null. */
		public Store.User user() {
			return store.userByAuth(p("auth").trim());
		}
	}

	public static final int HTTP_PORT = 80, HTTPS_PORT = 443;

	public final Store store;
	private final Map<String, Handler> routes = new LinkedHashMap<String, Handler>();
	private final Map<String, Handler> prefixRoutes = new LinkedHashMap<String, Handler>();
	private HttpServer http;
	private HttpsServer https;
	private ExecutorService pool;
	private final Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
	/** Paths of the requests that sent an auth token or a password over plain HTTP. */
	public final List<String> plainSecrets = new ArrayList<String>();
	public boolean logRequests;

	public ShopServer(Store store) {
		this.store = store;
		CoreApi.register(this);
		registerAreas();
	}

	private void registerAreas() {
		HomeApi.register(this);
		AccountApi.register(this);
		GoodsApi.register(this);
		CommodityApi.register(this);
		CartApi.register(this);
		RecordsApi.register(this);
		ProfileApi.register(this);
		WalletApi.register(this);
		ZeroApi.register(this);
	}

	private static String key(String path) {
		String k = path.trim().toLowerCase();
		while (k.startsWith("/")) {
			k = k.substring(1);
		}
		while (k.endsWith("/")) {
			k = k.substring(0, k.length() - 1);
		}
		return k;
	}

	/** Answers this path (no host, no leading slash; case does not matter). */
	public void route(String path, Handler h) {
		if (routes.put(key(path), h) != null) {
			throw new IllegalStateException("shopserver: route registered twice: " + path);
		}
	}

	/** Answers this path with h in place of the handler it had (a test's server that answers oddly). */
	public void reroute(String path, Handler h) {
		routes.put(key(path), h);
	}

	/** Answers every path that starts with prefix (e.g. "img/"); the longest prefix wins. */
	public void routePrefix(String prefix, Handler h) {
		if (prefixRoutes.put(key(prefix) + "/", h) != null) {
			throw new IllegalStateException("shopserver: prefix registered twice: " + prefix);
		}
	}

	public static Map<String, Object> ok(Object data) {
		return Json.obj("ok", "y", "info", "", "data", data);
	}

	public static Map<String, Object> ok(String info, Object data) {
		return Json.obj("ok", "y", "info", info, "data", data);
	}

	public static Map<String, Object> fail(String info) {
		return Json.obj("ok", "n", "info", info);
	}

	// ---- start and stop ----

	/** A fresh store from the data file, served on 127.0.0.1:80 and :443. */
	public static ShopServer start() {
		try {
			ShopServer s = new ShopServer(new Store(dataFile()));
			s.listen(HTTP_PORT, HTTPS_PORT);
			return s;
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static File dataFile() {
		String p = System.getProperty("shop.data");
		if (p != null) {
			return new File(p);
		}
		for (String c : new String[] { "stubs/server/shop-data.json",
				"../stubs/server/shop-data.json" }) {
			if (new File(c).exists()) {
				return new File(c);
			}
		}
		throw new IllegalStateException("shopserver: no data file (set -Dshop.data)");
	}

	private void listen(int httpPort, int httpsPort) throws Exception {
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "shopserver");
			t.setDaemon(true);
			return t;
		});
		InetSocketAddress lo = new InetSocketAddress("127.0.0.1", httpPort);
		http = HttpServer.create(lo, 50);
		http.createContext("/", this::exchange);
		http.setExecutor(pool);
		http.start();
		String ks = System.getProperty("shop.keystore");
		if (ks != null && new File(ks).exists() && httpsPort > 0) {
			char[] pw = "changeit".toCharArray();
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			FileInputStream in = new FileInputStream(ks);
			try {
				keyStore.load(in, pw);
			} finally {
				in.close();
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory
					.getDefaultAlgorithm());
			kmf.init(keyStore, pw);
			// The JDK's TLS, whatever provider a test has put first. The JDK sets its TLS classes up
			// once, with the first engine, and fails for good if Robolectric's Conscrypt provider is
			// first in line then: make one here, as the first server starts before any test.
			SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
			ssl.init(kmf.getKeyManagers(), null, null);
			ssl.createSSLEngine();
			https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			https.createContext("/", this::exchange);
			https.setExecutor(pool);
			https.start();
		}
	}

	public void stop() {
		if (http != null) {
			http.stop(0);
			http = null;
		}
		if (https != null) {
			https.stop(0);
			https = null;
		}
		if (pool != null) {
			pool.shutdownNow();
			pool = null;
		}
	}

	// ---- requests ----

	private void exchange(HttpExchange ex) {
		try {
			Req r = new Req();
			r.server = this;
			r.store = store;
			r.method = ex.getRequestMethod();
			String host = ex.getRequestHeaders().getFirst("Host");
			r.host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
			r.path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8");
			r.query = ex.getRequestURI().getRawQuery();
			parseForm(r.query, r.params);
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
				parseMultipart(body, type, r);
			} else if (body.length > 0) {
				parseForm(new String(body, StandardCharsets.UTF_8), r.params);
			}
			Object out;
			Handler h = routes.get(key(r.path));
			if (h == null) {
				String k = key(r.path);
				String best = null;
				for (String pre : prefixRoutes.keySet()) {
					if (k.startsWith(pre) && (best == null || pre.length() > best.length())) {
						best = pre;
					}
				}
				h = best == null ? null : prefixRoutes.get(best);
			}
			synchronized (counts) {
				if (!(ex instanceof HttpsExchange) && (r.has("auth") || r.has("password"))) {
					plainSecrets.add(r.path);
				}
				Integer n = counts.get(key(r.path));
				counts.put(key(r.path), n == null ? 1 : n + 1);
			}
			if (logRequests) {
				System.out.println("shopserver: " + r.method + " " + r.host + r.path + " " + r.params);
			}
			if (h == null) {
				System.err.println("shopserver: no route for " + r.method + " " + r.host + r.path);
				out = new Raw(404, "application/json; charset=utf-8", Json.write(
						fail("no such path: " + r.path)).getBytes(StandardCharsets.UTF_8));
			} else {
				try {
					synchronized (store) {
						store.drawDue();
						out = h.handle(r);
					}
				} catch (Store.Refused e) {
					out = fail(e.getMessage());
				}
			}
			Raw raw;
			if (out instanceof Raw) {
				raw = (Raw) out;
			} else if (out instanceof String) {
				raw = new Raw(200, "text/html; charset=utf-8",
						((String) out).getBytes(StandardCharsets.UTF_8));
			} else {
				raw = new Raw(200, "application/json; charset=utf-8", Json.write(out).getBytes(
						StandardCharsets.UTF_8));
			}
			send(ex, raw);
		} catch (Throwable t) {
			System.err.println("shopserver: " + ex.getRequestURI() + " failed");
			t.printStackTrace();
			try {
				send(ex, new Raw(500, "text/plain; charset=utf-8", String.valueOf(t).getBytes(
						StandardCharsets.UTF_8)));
			} catch (Exception e) {
				// the client has gone
			}
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, Raw raw) throws Exception {
		ex.getResponseHeaders().set("Content-Type", raw.type);
		ex.sendResponseHeaders(raw.status, raw.body.length == 0 ? -1 : raw.body.length);
		OutputStream o = ex.getResponseBody();
		o.write(raw.body);
		o.close();
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			b.write(buf, 0, n);
		}
		return b.toByteArray();
	}

	private static void parseForm(String q, Map<String, String> into) throws Exception {
		if (q == null || q.isEmpty()) {
			return;
		}
		for (String pair : q.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			into.put(k, v);
		}
	}

	private static void parseMultipart(byte[] body, String type, Req r) {
		String boundary = null;
		for (String part : type.split(";")) {
			part = part.trim();
			if (part.toLowerCase().startsWith("boundary=")) {
				boundary = part.substring(9).replace("\"", "");
			}
		}
		if (boundary == null) {
			return;
		}
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String delim = "--" + boundary;
		int pos = text.indexOf(delim);
		while (pos >= 0) {
			int start = pos + delim.length();
			if (text.startsWith("--", start)) {
				break;
			}
			int next = text.indexOf(delim, start);
			if (next < 0) {
				break;
			}
			String part = text.substring(start, next);
			int sep = part.indexOf("\r\n\r\n");
			if (sep >= 0) {
				String head = part.substring(0, sep);
				String content = part.substring(sep + 4);
				if (content.endsWith("\r\n")) {
					content = content.substring(0, content.length() - 2);
				}
				String name = attr(head, "name");
				String file = attr(head, "filename");
				byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
				if (name != null) {
					if (file != null) {
						r.files.put(name, bytes);
						r.fileNames.put(name, file);
					} else {
						r.params.put(name, new String(bytes, StandardCharsets.UTF_8));
					}
				}
			}
			pos = next;
		}
	}

	private static String attr(String head, String name) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile(
				"(?i)[; ]" + name + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	// ---- test calls (what billing, SMS, the lottery and other shoppers would do) ----

	/** How many requests for this path (any case, any host) have come in. */
	public int requestCount(String path) {
		synchronized (counts) {
			Integer n = counts.get(key(path));
			return n == null ? 0 : n;
		}
	}

	/** A user who can sign in with mobile and password. */
	public Store.User createUser(String mobile, String password) {
		synchronized (store) {
			return store.createUser(mobile, password);
		}
	}

	public Store.User user(String uid) {
		synchronized (store) {
			return store.users.get(uid);
		}
	}

	public Store.User userByMobile(String mobile) {
		synchronized (store) {
			return store.userByMobile(mobile);
		}
	}

	/** The code last "sent" by SMS to the mobile, or null. */
	public String lastSmsCode(String mobile) {
		synchronized (store) {
			return store.smsCodes.get(mobile);
		}
	}

	/** Adds to the user's 福币 balance, as a recharge through billing would. */
	public void credit(String uid, double amount) {
		synchronized (store) {
			store.users.get(uid).balance += amount;
		}
	}

	/** The payment gateway confirms the order: it is marked paid and fulfilled. */
	public void payOrder(String orderNo) {
		synchronized (store) {
			store.payOrder(orderNo);
		}
	}

	/** Issues a recharge card worth value yuan (as the card seller would); fukaCharge takes it once. */
	public Store.Card issueCard(double value) {
		synchronized (store) {
			return WalletApi.issue(store, value);
		}
	}

	/** Gives the user a red packet worth money, valid for days (the shop's own promotion). */
	public Store.RedPacket givePacket(String uid, double money, double amount, int days) {
		synchronized (store) {
			return store.givePacket(store.users.get(uid), money, amount, days * 86400000L);
		}
	}

	/** Another shopper (the user uid) buys n shares of the period, paid elsewhere. */
	public List<Integer> buy(String uid, int gid, int n) {
		synchronized (store) {
			return new ArrayList<Integer>(store.buy(store.users.get(uid), store.periods.get(gid), n,
					1).codes);
		}
	}

	/** The user uid buys all shares left in the period; it starts counting down. */
	public void sellOut(String uid, int gid) {
		synchronized (store) {
			Store.Period p = store.periods.get(gid);
			store.buy(store.users.get(uid), p, p.remain(), 1);
		}
	}

	/** The user uid posts a published share (晒单) of the period, with picture paths under BASE. */
	public Store.SharePost sharePost(String uid, int gid, String title, String content,
			String... pictures) {
		synchronized (store) {
			return store.addPost(store.users.get(uid), store.periods.get(gid), title, content,
					java.util.Arrays.asList(pictures));
		}
	}

	/** The shop's review approves the share post id and the comments waiting on it. */
	public void reviewShare(String id) {
		synchronized (store) {
			for (Store.SharePost sp : store.posts) {
				if (sp.id.equals(id)) {
					sp.status = 2;
					for (Store.Comment c : sp.comments) {
						c.approved = true;
					}
				}
			}
		}
	}

	/** The shop ships the prize of the winning order odid by the courier; the winner may confirm receipt. */
	public void shipPrize(int odid, String company) {
		synchronized (store) {
			RecordsApi.ship(store, odid, company);
		}
	}

	/** The shop takes the goods sid off sale (下架). */
	public void takeOffSale(String sid) {
		synchronized (store) {
			store.goods.get(sid).offSale = true;
		}
	}

	/** How long a sold-out period counts down before it may be drawn. */
	public void setCountdownMs(long ms) {
		synchronized (store) {
			store.countdownMs = ms;
		}
	}

	/** Stops the server's clock where it is; only advanceClock moves it then. */
	public void pauseClock() {
		synchronized (store) {
			store.pausedAt = System.currentTimeMillis();
		}
	}

	/** Moves the server's clock on. */
	public void advanceClock(long ms) {
		synchronized (store) {
			store.clockOffset += ms;
		}
	}

	/** The outside lottery number the next draw by way 1 or 2 uses. */
	public void setLotteryNumber(long n) {
		synchronized (store) {
			store.nextLottery = n;
		}
	}

	public Store.Period period(int gid) {
		synchronized (store) {
			return store.periods.get(gid);
		}
	}

	/** The period of the goods on sale now (or the newest one). */
	public Store.Period currentPeriod(String sid) {
		synchronized (store) {
			return store.current(store.goods.get(sid));
		}
	}

	/** Runs alone: serves until killed and prints the SMS codes it makes. */
	public static void main(String[] args) throws Exception {
		int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : HTTP_PORT;
		int httpsPort = args.length > 1 ? Integer.parseInt(args[1]) : HTTPS_PORT;
		ShopServer s = new ShopServer(new Store(dataFile()));
		s.store.printSms = true;
		s.logRequests = true;
		s.listen(httpPort, httpsPort);
		System.out.println("shopserver: http on 127.0.0.1:" + httpPort
				+ (s.https != null ? ", https on 127.0.0.1:" + httpsPort : " (no https: set -Dshop.keystore)"));
		Thread.currentThread().join();
	}
}
