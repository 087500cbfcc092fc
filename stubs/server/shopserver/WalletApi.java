package shopserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the shop server stand-in (test code, not the app): the wallet. Recharging online
 * (Wap/Tobits/toBitsMem) is billing: the page makes a recharge order that stays unpaid; only a
 * test's own call (ShopServer.payOrder) pays it. A recharge card (fukaCharge) is accepted only
 * when a test's own call (ShopServer.issueCard) issued it, and only once. A recharge adds to the
 * balance, logs a "charge" line and gives 福卡 uses as the app's own promotion texts say
 * (10 yuan: 1, 20: 2, 50: 3, 100: 5) on each 福卡 goods whose charge the amount reaches.
 * The account history (accountDetail) is the money log; the 福分 log (fateLists) is the user's
 * purchases, 1 福分 a yuan; the 福卡 area (fukazone) lists each 福卡 goods with the uses left.
 */
class WalletApi {
	static void register(ShopServer s) {
		s.route("Wap/Tobits/toBitsMem", r -> {
			Store.User u = r.user();
			double m;
			try {
				m = Double.parseDouble(r.p("money").trim());
			} catch (NumberFormatException e) {
				m = 0;
			}
			if (u == null || !(m > 0)) {
				return page(u == null ? "请先登录" : "充值金额不正确");
			}
			final Store store = r.store;
			final double money = m;
			Store.Order o = store.newOrder(u, "charge", m, () -> recharge(store, u, money, "网银充值"));
			return page("充值金额：" + Store.money(m) + "元</p><p>订单号：" + o.orderNo
					+ "</p><p>状态：未支付</p><p>这是支付网关的替身，不能在此付款。");
		});
		s.route("wap/Single/fukaCharge", r -> {
			Store.User u = signedIn(r);
			if (r.p("fkid").trim().isEmpty() || r.p("fkey").trim().isEmpty()) {
				return ShopServer.fail("请输入卡号和密码");
			}
			Store.Card c = r.store.cards.get(r.p("fkid").trim());
			if (c == null || !c.key.equals(r.p("fkey").trim())) {
				return ShopServer.fail("卡号或密码错误");
			}
			if (c.used) {
				return ShopServer.fail("该卡已被使用");
			}
			c.used = true;
			recharge(r.store, u, c.value, "充值卡充值");
			return ShopServer.ok("充值成功", "");
		});
		// afford xiaofei (spent) or charge (recharged); newest first, page from 0
		s.route("Wap/Single/accountDetail", r -> {
			Store.User u = signedIn(r);
			String kind = r.p("afford");
			if (!"xiaofei".equals(kind) && !"charge".equals(kind)) {
				return ShopServer.fail("参数错误");
			}
			List<Store.MoneyLine> mine = new ArrayList<Store.MoneyLine>();
			for (Store.MoneyLine l : r.store.moneyLog) {
				if (l.uid.equals(u.uid) && l.kind.equals(kind)) {
					mine.add(0, l);
				}
			}
			List<Object> rows = new ArrayList<Object>();
			for (Store.MoneyLine l : GoodsApi.page(mine, r.i("page", 0), r.i("limit", 10))) {
				rows.add(Json.obj("time", r.store.timeText(l.time), "ml_info", l.info,
						"ml_affect_money", Store.money(l.money)));
			}
			return ShopServer.ok(rows);
		});
		s.route("Wap/Single/fateLists", r -> {
			Store.User u = signedIn(r);
			List<Object> rows = new ArrayList<Object>();
			for (Store.Purchase b : GoodsApi.page(fate(r.store, u), r.i("page", 0), r.i("limit", 10))) {
				Store.Period p = r.store.periods.get(b.gid);
				rows.add(Json.obj("ble_info", "参与第" + p.qishu + "期「" + p.goods.title + "」获得"
						+ points(r.store, b) + "福分", "ble_time", r.store.timeText(b.time), "ble_type",
						"1"));
			}
			return ShopServer.ok(Json.obj("list", rows));
		});
		s.route("Wap/Single/fukazone", r -> {
			Store.User u = signedIn(r);
			List<Object> rows = new ArrayList<Object>();
			for (Store.Goods g : r.store.goods.values()) {
				if (g.fuka) {
					rows.add(Json.obj("gid", Integer.toString(r.store.current(g).gid), "charge",
							Store.money(charge(g)), "number", GoodsApi.cards(u, g), "images", g.thumb()));
				}
			}
			return ShopServer.ok(rows);
		});
	}

	private static Store.User signedIn(ShopServer.Req r) {
		Store.User u = r.user();
		if (u == null) {
			throw new Store.Refused("请先登录");
		}
		return u;
	}

	private static String page(String body) {
		return "<html><head><meta charset=\"utf-8\"></head><body><h3>网银充值</h3><p>" + body
				+ "</p></body></html>";
	}

	/** What a 福卡 goods' card is worth (its data's charge, else its price). */
	static double charge(Store.Goods g) {
		Object c = g.data.get("charge");
		return c == null ? g.price : Store.num(c);
	}

	/** Money in: the balance, a "charge" line, and the promotion's 福卡 uses. */
	static void recharge(Store store, Store.User u, double money, String info) {
		u.balance += money;
		store.logMoney(u, "charge", info, money);
		int uses = money >= 100 ? 5 : money >= 50 ? 3 : money >= 20 ? 2 : money >= 10 ? 1 : 0;
		for (Store.Goods g : store.goods.values()) {
			if (g.fuka && uses > 0 && money >= charge(g)) {
				u.fukaCards.put(g.sid, GoodsApi.cards(u, g) + uses);
			}
		}
	}

	/** A card for value yuan with a fresh number and key (a test's own call). */
	static Store.Card issue(Store store, double value) {
		Store.Card c = new Store.Card();
		c.id = "FK" + (880001 + store.cards.size());
		c.key = Store.md5(c.id + System.nanoTime()).substring(0, 8);
		c.value = value;
		store.cards.put(c.id, c);
		return c;
	}

	/** The user's purchases, newest first: each earned 福分. */
	static List<Store.Purchase> fate(Store store, Store.User u) {
		List<Store.Purchase> l = new ArrayList<Store.Purchase>();
		for (Store.Purchase b : store.purchases) {
			if (b.uid.equals(u.uid)) {
				l.add(0, b);
			}
		}
		return l;
	}

	static int points(Store store, Store.Purchase b) {
		return b.count * (store.periods.get(b.gid).goods.ten ? 10 : 1);
	}

	/** The user's 福分: the sum of the log. */
	static int score(Store store, Store.User u) {
		int n = u.score;
		for (Store.Purchase b : fate(store, u)) {
			n += points(store, b);
		}
		return n;
	}
}
