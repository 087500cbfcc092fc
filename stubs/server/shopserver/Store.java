package shopserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Part of the shop server stand-in (test code, not the app): the shop's state, in memory, seeded
 * from the one data file stubs/server/shop-data.json. Everything here runs under the store's lock
 * (ShopServer takes it around each request and each test call).
 *
 * Goods (a product, "sid") are sold in periods (期, "gid"). A period has total shares; each
 * purchase gets the next codes from 10000001 up. The purchase that sells the last share starts the
 * countdown (drawAt = sold-out time + countdownMs). At the first request after drawAt, draw()
 * fixes the winning code by the app's own formula (first/OpenDetailActivity):
 * code = 10000001 + value mod total, where countime is the sum of the last 50 purchase times
 * (each time as the number HHmmssSSS) in the whole shop up to the sell-out, and value is
 * countime x lottery (way 1), countime + lottery (way 2) or countime (way 3). The way is the one
 * most shares of the period chose (leadWays); the lottery number stands in for the outside lottery
 * draw. Three-winner goods ("More") also give codes for value + total/3 and value + 2*total/3.
 * Then the next period of the goods starts.
 */
public class Store {
	public static final String BASE = "https://m.shop.example/";
	public static final int FIRST_CODE = 10000001;
	public static final TimeZone ZONE = TimeZone.getTimeZone("Asia/Shanghai");

	/** Thrown for a refused request; the text goes to the app as info with ok "n". */
	public static class Refused extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public Refused(String info) {
			super(info);
		}
	}

	public static class Category {
		public String cid, name;
	}

	/** A product. data holds its whole entry of the data file, for keys an area adds. */
	public static class Goods {
		public String sid, cid, title, desc;
		public int price; // in yuan
		public int total; // shares in one period
		public boolean ten, pk, fuka, three;
		public boolean offSale; // taken off sale (下架): its open period shows updown "0"
		public int pknum;
		public List<String> pictures = new ArrayList<String>();
		public Map<String, Object> data;

		public String thumb() {
			return pictures.isEmpty() ? BASE + "img/goods/none.png" : pictures.get(0);
		}

		public String linkUrl() {
			return BASE + "page/goods/" + sid;
		}
	}

	public static class Purchase {
		public int odid;
		public String uid;
		public int gid;
		public int count;
		public int ways;
		public long time;
		public List<Integer> codes = new ArrayList<Integer>();
		public String ip = "127.0.0.1";
		public String country = "广东省深圳市";
	}

	public static class Period {
		public int gid;
		public Goods goods;
		public int qishu;
		public int sold;
		public String state = "detail"; // detail, countDown, already
		public long startTime, soldOutTime, drawAt, drawTime;
		public int drawSeq;
		public List<Purchase> purchases = new ArrayList<Purchase>();
		/** The last 50 purchases of the shop at the sell-out, newest first. */
		public List<Purchase> last50 = new ArrayList<Purchase>();
		public long countime, lottery, value;
		public int way;
		public List<Integer> winCodes = new ArrayList<Integer>();
		public List<String> winners = new ArrayList<String>(); // uids, first prize first

		public int remain() {
			return goods.total - sold;
		}

		/** The state the app knows: detail/countDown/already, with "More" for three winners. */
		public String goodState() {
			return goods.three ? state + "More" : state;
		}

		/** Progress text, e.g. "45%". */
		public String width() {
			return (sold * 100 / goods.total) + "%";
		}

		public int[] waycount() {
			int[] w = new int[4];
			for (Purchase p : purchases) {
				if (p.ways >= 1 && p.ways <= 3) {
					w[p.ways] += p.count;
				}
			}
			return w;
		}

		public int leadWay() {
			int[] w = waycount();
			int best = 1;
			for (int k = 2; k <= 3; k++) {
				if (w[k] > w[best]) {
					best = k;
				}
			}
			return best;
		}

		public Purchase holder(int code) {
			for (Purchase p : purchases) {
				if (p.codes.contains(code)) {
					return p;
				}
			}
			return null;
		}
	}

	public static class User {
		public String uid, mobile, username, password, memberid;
		public String reg_key, last_time, user_status = "1";
		public String avatar, email = "", level = "福娃";
		public String qqOpenid = "", wxOpenid = "", wxUnionid = "";
		public double balance; // 福币
		public int score, exeper; // 福分, experience
		public int is_group_open;
		public List<String> auths = new ArrayList<String>();
		public Map<String, Integer> fukaCards = new LinkedHashMap<String, Integer>(); // 福卡 uses left, by goods sid
		public List<String> signDays = new ArrayList<String>(); // yyyy-MM-dd signed in
	}

	public static class CartItem {
		public int gid;
		public int number;
		public int ways = 1;
	}

	/** An order to pay online. fulfil runs once when a test's own call pays it. */
	public static class Order {
		public String orderNo, uid, kind;
		public double money;
		public boolean paid;
		public Runnable fulfil;
	}

	/** A red packet (红包): money off one cart payment while it is valid and unused. */
	public static class RedPacket {
		public String id, uid, name = "购物红包";
		public double money, amount;
		public long start, end;
		public boolean used;
	}

	/** A line of a user's money history: kind "xiaofei" (spent) or "charge" (recharged). */
	public static class MoneyLine {
		public String uid, kind, info;
		public double money;
		public long time;
	}

	/** A share post (晒单) of a prize: status 2 is published, 0 and 1 are not yet. */
	public static class SharePost {
		public String id, uid;
		public int gid, status = 2;
		public String title, content;
		public long time;
		public List<String> pictures = new ArrayList<String>();
		public List<Comment> comments = new ArrayList<Comment>();
	}

	/** A comment on a share post (postMent): shown once the shop's review approves it. */
	public static class Comment {
		public String uid, content;
		public long time;
		public boolean approved;
	}

	/**
	 * A zero-yuan group (0元团) a user opened: "detail" while forming, "already" once its shares are
	 * all taken (drawn at once), "ceased" when its time ends first. Shares are codes from 10000001.
	 */
	public static class Group {
		public int gid, total;
		public String uid, state = "detail", code = "", winner = "";
		public long start, end, drawTime;
		public List<Purchase> joins = new ArrayList<Purchase>();
	}

	public final List<Group> groups = new ArrayList<Group>();

	/**
	 * A prize on its way to the winner, by the winning purchase's odid. status: "0" waits for the
	 * address and delivery type, "1" for shipping, "2" for the winner to confirm receipt, "3" done.
	 */
	public static class Prize {
		public int odid, gid, atype;
		public String uid, code, status = "0", aid = "", true_name = "", tel = "", receive_text = "",
				company_con = "";
	}

	public final Map<Integer, Prize> prizes = new LinkedHashMap<Integer, Prize>();
	/** A recharge card (充值卡): issued only by a test's own call, good for one recharge. */
	public static class Card {
		public String id, key;
		public double value;
		public boolean used;
	}

	public final Map<String, Card> cards = new LinkedHashMap<String, Card>();
	/** A delivery address of a user (ProfileApi); province, city, area are region cids. */
	public static class Address {
		public String id, uid, name, mobile, zip, address, alipay, true_name, province, city, area,
				areatext, createtime;
		public boolean isDefault;
	}

	/** A message to a user (meMsg). */
	public static class Msg {
		public String mid, uid, content, time;
	}

	public final List<Address> addresses = new ArrayList<Address>();
	public final List<Msg> messages = new ArrayList<Msg>();
	private int nextAid = 1;

	/** The user's address aid, or null. */
	public Address address(User u, String aid) {
		for (Address a : addresses) {
			if (a.uid.equals(u.uid) && a.id.equals(aid)) {
				return a;
			}
		}
		return null;
	}

	public String newAddressId() {
		return Integer.toString(nextAid++);
	}

	/** The shop writes the user a message (shown by meMsg). */
	public void message(String uid, String content) {
		Msg m = new Msg();
		m.mid = Integer.toString(messages.size() + 1);
		m.uid = uid;
		m.content = content;
		m.time = timeText(now());
		messages.add(m);
	}

	/** Uploaded files served under BASE, by path. */
	public final Map<String, byte[]> uploads = new LinkedHashMap<String, byte[]>();
	public final Map<String, Object> data;
	public final List<Category> categories = new ArrayList<Category>();
	public final Map<String, Goods> goods = new LinkedHashMap<String, Goods>();
	public final Map<Integer, Period> periods = new LinkedHashMap<Integer, Period>();
	public final Map<String, User> users = new LinkedHashMap<String, User>();
	public final Map<String, String> authToUid = new LinkedHashMap<String, String>();
	public final Map<String, List<CartItem>> carts = new LinkedHashMap<String, List<CartItem>>();
	public final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	public final List<RedPacket> packets = new ArrayList<RedPacket>();
	public final List<MoneyLine> moneyLog = new ArrayList<MoneyLine>();
	public final List<Purchase> purchases = new ArrayList<Purchase>();
	public final List<SharePost> posts = new ArrayList<SharePost>();
	public final Map<String, String> smsCodes = new LinkedHashMap<String, String>();
	/** Pages served as HTML under BASE + "page/": name to body. */
	public final Map<String, String> pages = new LinkedHashMap<String, String>();

	public long countdownMs = 180000;
	public long clockOffset;
	/** When set, the clock stands at this time (plus clockOffset). */
	public Long pausedAt;
	public Long nextLottery;
	public boolean printSms;
	/** The mobile that passed registerSetps last; registerStept sends no mobile. */
	public String verifiedMob;
	/** The auth this device used last (issued, or shown by signIndex); loginout drops it. */
	public String lastAuth;
	private int nextGid = 100, nextUid = 1001, nextOdid = 1, nextOrder = 1, draws;
	private final SecureRandom random = new SecureRandom();

	@SuppressWarnings("unchecked")
	public Store(File dataFile) throws Exception {
		data = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(dataFile.toPath()),
				StandardCharsets.UTF_8));
		for (Map<String, Object> c : list("categories")) {
			Category cat = new Category();
			cat.cid = str(c.get("cid"));
			cat.name = str(c.get("name"));
			categories.add(cat);
		}
		// The first periods start before the history below.
		clockOffset = -3600000L * (list("history").size() + 1);
		for (Map<String, Object> g : list("goods")) {
			Goods goo = new Goods();
			goo.data = g;
			goo.sid = str(g.get("sid"));
			goo.cid = str(g.get("cid"));
			goo.title = str(g.get("title"));
			goo.desc = str(g.get("desc"));
			goo.price = num(g.get("price"));
			goo.ten = Boolean.TRUE.equals(g.get("ten"));
			goo.pk = Boolean.TRUE.equals(g.get("pk"));
			goo.fuka = Boolean.TRUE.equals(g.get("fuka"));
			goo.three = Boolean.TRUE.equals(g.get("three"));
			goo.pknum = g.containsKey("pknum") ? num(g.get("pknum")) : 0;
			goo.total = goo.ten ? goo.price / 10 : goo.price;
			int pics = g.containsKey("pictures") ? num(g.get("pictures")) : 1;
			for (int k = 1; k <= pics; k++) {
				goo.pictures.add(BASE + "img/goods/" + goo.sid + "-" + k + ".png");
			}
			goods.put(goo.sid, goo);
			pages.put("goods/" + goo.sid, "<html><body><h3>" + goo.title + "</h3>" + goo.desc
					+ "</body></html>");
			newPeriod(goo);
		}
		Map<String, Object> pg = (Map<String, Object>) data.get("pages");
		if (pg != null) {
			for (Map.Entry<String, Object> e : pg.entrySet()) {
				pages.put(e.getKey(), "<html><body>" + str(e.getValue()) + "</body></html>");
			}
		}
		for (Map<String, Object> h : list("help")) {
			pages.put("help/" + str(h.get("id")), "<html><body><h3>" + str(h.get("title"))
					+ "</h3>" + str(h.get("content")) + "</body></html>");
		}
		for (Map<String, Object> u : list("users")) {
			User us = createUser(str(u.get("mobile")), str(u.get("password")));
			if (u.get("username") != null) {
				us.username = str(u.get("username"));
			}
		}
		// Past periods: the listed users buy the current period out in turn; it is drawn at once.
		long back = 3600000L * list("history").size();
		for (Map<String, Object> h : list("history")) {
			clockOffset = -back;
			back -= 3600000L;
			Period p = current(goods.get(str(h.get("sid"))));
			List<Object> buyers = (List<Object>) h.get("buyers");
			int k = 0;
			while (p.remain() > 0) {
				User u = userByMobile(str(buyers.get(k % buyers.size())));
				int n = Math.max(1, Math.min(p.remain(), p.goods.total / buyers.size()));
				buy(u, p, n, 1 + k % 3);
				clockOffset += 1234;
				k++;
			}
			p.drawAt = now();
			draw(p);
		}
		clockOffset = 0;
	}

	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> list(String key) {
		Object v = data.get(key);
		return v == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) v;
	}

	public static String str(Object o) {
		if (o == null) {
			return "";
		}
		if (o instanceof Double && ((Double) o) == Math.rint((Double) o)) {
			return Long.toString(((Double) o).longValue());
		}
		return o.toString();
	}

	public static int num(Object o) {
		if (o instanceof Number) {
			return ((Number) o).intValue();
		}
		return Integer.parseInt(str(o).trim());
	}

	/** Money as the app shows it: "12" or "12.50". */
	public static String money(double m) {
		if (m == Math.rint(m)) {
			return Long.toString((long) m);
		}
		return String.format(Locale.US, "%.2f", m);
	}

	public long now() {
		return (pausedAt != null ? pausedAt : System.currentTimeMillis()) + clockOffset;
	}

	public String timeText(long t) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		f.setTimeZone(ZONE);
		return f.format(new Date(t));
	}

	public String timeTextMs(long t) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
		f.setTimeZone(ZONE);
		return f.format(new Date(t));
	}

	/** A purchase time as the number the formula adds: HHmmssSSS. */
	public long timeValue(long t) {
		SimpleDateFormat f = new SimpleDateFormat("HHmmssSSS", Locale.CHINA);
		f.setTimeZone(ZONE);
		return Long.parseLong(f.format(new Date(t)));
	}

	// ---- users ----

	public User createUser(String mobile, String password) {
		if (userByMobile(mobile) != null) {
			throw new Refused("该手机号已注册");
		}
		User u = new User();
		u.uid = Integer.toString(nextUid++);
		u.mobile = mobile;
		u.username = mobile.length() >= 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7)
				: mobile;
		u.password = password;
		u.memberid = "8" + u.uid;
		u.reg_key = md5(u.uid + mobile).substring(0, 8);
		u.last_time = timeText(now());
		u.avatar = BASE + "img/avatar/" + u.uid + ".png";
		users.put(u.uid, u);
		return u;
	}

	public User userByMobile(String mobile) {
		for (User u : users.values()) {
			if (u.mobile.equals(mobile)) {
				return u;
			}
		}
		return null;
	}

	/** The user of an auth token, or null. */
	public User userByAuth(String auth) {
		String uid = auth == null ? null : authToUid.get(auth);
		return uid == null ? null : users.get(uid);
	}

	/** A new auth token for the user (older ones stay valid). */
	public String issueAuth(User u) {
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b) {
			s.append(String.format("%02x", x & 0xff));
		}
		String auth = s.toString();
		u.auths.add(auth);
		authToUid.put(auth, u.uid);
		lastAuth = auth;
		u.last_time = timeText(now());
		return auth;
	}

	public static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				b.append(String.format("%02x", x & 0xff));
			}
			return b.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// ---- SMS ----

	/** Makes and "sends" a six-digit code (no leading zero) for the mobile; it is kept. */
	public String sendSms(String mobile) {
		String code = Integer.toString(100000 + random.nextInt(900000));
		smsCodes.put(mobile, code);
		if (printSms) {
			System.out.println("SMS to " + mobile + ": " + code);
		}
		return code;
	}

	/** Whether code is the last one sent to mobile (compared as numbers). */
	public boolean checkSms(String mobile, String code) {
		String c = smsCodes.get(mobile);
		try {
			return c != null && Long.parseLong(c) == Long.parseLong(code.trim());
		} catch (NumberFormatException e) {
			return false;
		}
	}

	// ---- periods ----

	public Period newPeriod(Goods g) {
		Period p = new Period();
		p.gid = nextGid++;
		p.goods = g;
		int q = 0;
		for (Period o : periods.values()) {
			if (o.goods == g) {
				q = Math.max(q, o.qishu);
			}
		}
		p.qishu = q + 1;
		p.startTime = now();
		periods.put(p.gid, p);
		return p;
	}

	public Period period(String gid) {
		try {
			return periods.get(Integer.valueOf(gid.trim()));
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The newest period of the goods. */
	public Period current(Goods g) {
		Period last = null;
		for (Period p : periods.values()) {
			if (p.goods == g) {
				last = p;
			}
		}
		return last;
	}

	/** The periods on sale, one per goods not taken off sale, in data-file order. */
	public List<Period> onSale() {
		List<Period> l = new ArrayList<Period>();
		for (Goods g : goods.values()) {
			Period p = current(g);
			if ("detail".equals(p.state) && !g.offSale) {
				l.add(p);
			}
		}
		return l;
	}

	/** Sold-out periods (counting down or drawn), the latest sell-out first. */
	public List<Period> soldOut() {
		List<Period> l = new ArrayList<Period>();
		for (Period p : periods.values()) {
			if (!"detail".equals(p.state)) {
				l.add(p);
			}
		}
		// ties (the same ms) go by the order of the purchases
		Collections.sort(l, (a, b) -> a.soldOutTime != b.soldOutTime ? Long.compare(b.soldOutTime,
				a.soldOutTime) : last(b).odid - last(a).odid);
		return l;
	}

	private static Purchase last(Period p) {
		return p.purchases.get(p.purchases.size() - 1);
	}

	/** Drawn periods, the latest draw first. */
	public List<Period> drawn() {
		List<Period> l = new ArrayList<Period>();
		for (Period p : periods.values()) {
			if ("already".equals(p.state)) {
				l.add(p);
			}
		}
		Collections.sort(l, (a, b) -> a.drawTime != b.drawTime ? Long.compare(b.drawTime, a.drawTime)
				: b.drawSeq - a.drawSeq);
		return l;
	}

	/**
	 * The user takes n shares of the period, paid already: gives out the next n codes. The last
	 * share starts the countdown.
	 */
	public Purchase buy(User u, Period p, int n, int ways) {
		if (!"detail".equals(p.state)) {
			throw new Refused("该期已满员");
		}
		if (n < 1 || n > p.remain()) {
			throw new Refused("剩余人次不足");
		}
		Purchase b = new Purchase();
		b.odid = nextOdid++;
		b.uid = u.uid;
		b.gid = p.gid;
		b.count = n;
		b.ways = ways;
		b.time = now();
		for (int k = 0; k < n; k++) {
			b.codes.add(FIRST_CODE + p.sold + k);
		}
		p.sold += n;
		p.purchases.add(b);
		purchases.add(b);
		if (p.remain() == 0) {
			p.state = "countDown";
			p.soldOutTime = b.time;
			p.drawAt = b.time + countdownMs;
			for (int k = purchases.size() - 1; k >= 0 && p.last50.size() < 50; k--) {
				p.last50.add(purchases.get(k));
			}
			long sum = 0;
			for (Purchase x : p.last50) {
				sum += timeValue(x.time);
			}
			p.countime = sum;
		}
		return b;
	}

	/** Ms left before the period may be drawn (0 when it may). */
	public long msLeft(Period p) {
		return Math.max(0, p.drawAt - now());
	}

	/** Draws every period whose countdown has ended, as the shop does on time. */
	public void drawDue() {
		for (Period p : new ArrayList<Period>(periods.values())) {
			draw(p);
		}
	}

	/** Draws a counting-down period whose time has come; starts the next period of the goods. */
	public void draw(Period p) {
		if (!"countDown".equals(p.state) || msLeft(p) > 0) {
			return;
		}
		p.way = p.leadWay();
		if (p.way == 3) {
			p.lottery = 0;
		} else if (nextLottery != null) {
			p.lottery = nextLottery;
			nextLottery = null;
		} else {
			p.lottery = random.nextInt(100000);
		}
		long total = p.goods.total;
		p.value = p.way == 1 ? p.countime * p.lottery : p.way == 2 ? p.countime + p.lottery
				: p.countime;
		int prizes = p.goods.three ? 3 : 1;
		for (int k = 0; k < prizes; k++) {
			int code = (int) (FIRST_CODE + (p.value + k * (total / 3)) % total);
			p.winCodes.add(code);
			p.winners.add(p.holder(code).uid);
			message(p.holder(code).uid, "恭喜您获得第" + p.qishu + "期「" + p.goods.title + "」，幸运号码："
					+ code + "，请尽快确认收货地址");
		}
		p.state = "already";
		p.drawTime = now();
		p.drawSeq = ++draws;
		newPeriod(p.goods);
	}

	// ---- cart and orders ----

	public List<CartItem> cart(User u) {
		List<CartItem> c = carts.get(u.uid);
		if (c == null) {
			c = new ArrayList<CartItem>();
			carts.put(u.uid, c);
		}
		return c;
	}

	/** Puts the period into the user's cart, or one more share of it if it is there. */
	public CartItem addToCart(User u, Period p, int ways) {
		if (!"detail".equals(p.state)) {
			throw new Refused("该商品已满员，请参与下一期");
		}
		for (CartItem c : cart(u)) {
			if (c.gid == p.gid) {
				if (c.number < p.remain()) {
					c.number++;
				}
				return c;
			}
		}
		CartItem c = new CartItem();
		c.gid = p.gid;
		c.number = p.goods.ten ? Math.min(10, p.remain()) : p.goods.pk ? p.goods.pknum : 1;
		c.number = Math.max(1, Math.min(c.number, p.remain()));
		c.ways = ways;
		cart(u).add(c);
		return c;
	}

	public Order newOrder(User u, String kind, double money, Runnable fulfil) {
		Order o = new Order();
		o.orderNo = "FL" + new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date(now()))
				+ String.format("%04d", nextOrder++);
		o.uid = u.uid;
		o.kind = kind;
		o.money = money;
		o.fulfil = fulfil;
		orders.put(o.orderNo, o);
		return o;
	}

	/** Gives the user a red packet worth money, valid from now for validMs. */
	public RedPacket givePacket(User u, double money, double amount, long validMs) {
		RedPacket r = new RedPacket();
		r.id = Integer.toString(packets.size() + 1);
		r.uid = u.uid;
		r.money = money;
		r.amount = amount;
		r.start = now();
		r.end = r.start + validMs;
		packets.add(r);
		return r;
	}

	/** Unused and valid now. */
	public boolean usable(RedPacket r) {
		return !r.used && r.start <= now() && now() <= r.end;
	}

	public void logMoney(User u, String kind, String info, double money) {
		MoneyLine l = new MoneyLine();
		l.uid = u.uid;
		l.kind = kind;
		l.info = info;
		l.money = money;
		l.time = now();
		moneyLog.add(l);
	}

	public void payOrder(String orderNo) {
		Order o = orders.get(orderNo);
		if (o == null) {
			throw new IllegalArgumentException("no order " + orderNo);
		}
		if (!o.paid) {
			o.paid = true;
			if (o.fulfil != null) {
				o.fulfil.run();
			}
		}
	}

	/** The user posts a share of the period (published), with the picture paths under BASE. */
	public SharePost addPost(User u, Period p, String title, String content, List<String> pictures) {
		SharePost s = new SharePost();
		s.id = Integer.toString(posts.size() + 1);
		s.uid = u.uid;
		s.gid = p.gid;
		s.title = title;
		s.content = content;
		s.time = now();
		for (String pic : pictures) {
			s.pictures.add(BASE + pic);
		}
		posts.add(s);
		return s;
	}
}
