/*
 * Serves the goods-details endpoints from the store's periods and purchases. Each route looks up
 * its period or goods by id and refuses an unknown one. Lists go through page(), and a user's
 * shares and 福卡 uses are counted by shares() and cards(). goodsInfo() adds only the fields the
 * period's state needs: remaining shares while on sale, the time left while counting down, and the
 * winners once drawn. ruleDetail answers only for a drawn period.
 */
package shopserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the shop server stand-in (test code, not the app): the goods-details area. One period's
 * page (goodsInfo), who joined it (getJoinLists), the user's codes in it (getcodes), buying a 福卡
 * goods with the user's 福卡 uses (cardsPay), the goods' past draws (getPastLists), how a draw
 * found its code (ruleDetail), and the draw-detail page (page/kj/[gid]). The period's state,
 * the draw, and adding to the cart are the core's (CoreApi).
 */
class GoodsApi {
	static final String[] WAY_TEXT = { "", "方式一", "方式二", "方式三" };

	static void register(ShopServer s) {
		s.route("wap/goods/goodsInfo", r -> {
			Store.Period p = r.store.period(r.p("fid"));
			if (p == null) {
				return ShopServer.fail("商品不存在");
			}
			return ShopServer.ok(goodsInfo(r.store, p, r.user()));
		});
		// newest first, page from 0
		s.route("wap/goods/getJoinLists", r -> {
			Store.Period p = r.store.period(r.p("fid"));
			if (p == null) {
				return ShopServer.fail("商品不存在");
			}
			List<Store.Purchase> all = new ArrayList<Store.Purchase>(p.purchases);
			java.util.Collections.reverse(all);
			List<Object> rows = new ArrayList<Object>();
			for (Store.Purchase b : page(all, r.i("page", 0), r.i("limit", 10))) {
				Store.User u = r.store.users.get(b.uid);
				rows.add(Json.obj("avatar", u.avatar, "country", b.country, "createtime",
						r.store.timeTextMs(b.time), "gid", Integer.toString(b.gid), "go_number",
						Integer.toString(b.count), "ip", b.ip, "odid", Integer.toString(b.odid), "uid",
						u.uid, "username", u.username, "ways", WAY_TEXT[b.ways]));
			}
			return ShopServer.ok(rows);
		});
		s.route("Wap/goods/getcodes", r -> {
			Store.User u = r.user();
			if (u == null) {
				return ShopServer.fail("请先登录");
			}
			Store.Period p = r.store.period(r.p("gid"));
			if (p == null) {
				return ShopServer.fail("商品不存在");
			}
			List<Object> codes = new ArrayList<Object>();
			for (Store.Purchase b : p.purchases) {
				if (b.uid.equals(u.uid)) {
					for (int c : b.codes) {
						codes.add(Integer.toString(c));
					}
				}
			}
			return ShopServer.ok(Json.obj("codes", codes, "wcode", winCode(p, 0), "isthree",
					p.goods.three ? "1" : "0", "secondcode", winCode(p, 1), "threecode",
					winCode(p, 2)));
		});
		// 福卡 goods: each share takes one of the user's 福卡 uses for the goods
		s.route("Wap/Pay/cardsPay", r -> {
			Store.User u = r.user();
			if (u == null) {
				return ShopServer.fail("请先登录");
			}
			Store.Period p = r.store.period(r.p("gid"));
			if (p == null || !p.goods.fuka) {
				return ShopServer.fail("该商品不能用福卡购买");
			}
			int n = r.i("cardsNum", 0);
			if (n < 1) {
				return ShopServer.fail("请输入购买人次");
			}
			if (n > cards(u, p.goods)) {
				return ShopServer.fail("您的福卡次数不足");
			}
			r.store.buy(u, p, n, 1);
			u.fukaCards.put(p.goods.sid, cards(u, p.goods) - n);
			return ShopServer.ok("购买成功", "");
		});
		// the goods' drawn periods, the latest draw first, page from 0
		s.route("Wap/goods/getPastLists", r -> {
			Store.Goods g = r.store.goods.get(r.p("id").trim());
			if (g == null) {
				return ShopServer.fail("商品不存在");
			}
			List<Store.Period> past = new ArrayList<Store.Period>();
			for (Store.Period p : r.store.drawn()) {
				if (p.goods == g) {
					past.add(p);
				}
			}
			List<Object> rows = new ArrayList<Object>();
			for (Store.Period p : page(past, r.i("page", 0), r.i("limit", 10))) {
				Store.Purchase b = p.holder(p.winCodes.get(0));
				Store.User u = r.store.users.get(b.uid);
				rows.add(Json.obj("avatar", u.avatar, "country", b.country, "g_user_code",
						Integer.toString(p.winCodes.get(0)), "gid", Integer.toString(p.gid),
						"go_number", Integer.toString(shares(p, u)), "goodState", p.goodState(), "ip",
						b.ip, "isfuka", g.fuka ? "1" : "0", "openway", WAY_TEXT[p.way], "sqishu",
						Integer.toString(p.qishu), "uid", u.uid, "username", u.username));
			}
			return ShopServer.ok(rows);
		});
		// the numbers the draw used: countime (A), the lottery numbers, the last 50 purchases
		s.route("Wap/goods/ruleDetail", r -> {
			Store.Period p = r.store.period(r.p("fid"));
			if (p == null) {
				return ShopServer.fail("商品不存在");
			}
			if (!"already".equals(p.state)) {
				return ShopServer.fail("该商品尚未揭晓");
			}
			List<Object> rows = new ArrayList<Object>();
			for (Store.Purchase b : p.last50) {
				rows.add(Json.obj("create_time", r.store.timeText(b.time), "msec", String.format(
						"%03d", b.time % 1000), "odid", Integer.toString(b.odid), "uid", b.uid,
						"username", r.store.users.get(b.uid).username));
			}
			return ShopServer.ok(Json.obj("openways", Integer.toString(p.way), "prevcoe", Long
					.toString(prevLottery(r.store, p)), "countime", Long.toString(p.countime),
					"nowcode", Long.toString(p.lottery), "totalNumber", Integer
							.toString(p.goods.total), "datalist", rows));
		});
		s.routePrefix("page/kj", r -> {
			Store.Period p = r.store.period(r.path.replaceFirst("(?i)^/?page/kj/", ""));
			if (p == null) {
				return new ShopServer.Raw(404, "text/html; charset=utf-8",
						"<html><body>404</body></html>".getBytes("UTF-8"));
			}
			return kjPage(r.store, p);
		});
	}

	static Map<String, Object> goodsInfo(Store store, Store.Period p, Store.User user) {
		Store.Goods g = p.goods;
		Map<String, Object> d = Json.obj("is_ten", g.ten ? "1" : "0", "picArry",
				new ArrayList<Object>(g.pictures), "goodState", p.goodState(), "sid", g.sid);
		if ("detail".equals(p.state)) {
			d.put("total", Integer.toString(g.total));
			d.put("join", Integer.toString(p.sold));
			d.put("remain", Integer.toString(p.remain()));
			d.put("canLotter", user == null ? 0 : Math.min(cards(user, g), p.remain()));
		} else {
			Store.Period newest = store.current(g);
			boolean news = newest != p && "detail".equals(newest.state);
			d.put("newsGoodsid", news ? Integer.toString(newest.gid) : "0");
			d.put("newsqishu", news ? Integer.toString(newest.qishu) : "0");
			d.put("kjDetail", Store.BASE + "page/kj/" + p.gid);
		}
		if ("countDown".equals(p.state)) {
			d.put("pubshTimer", store.msLeft(p));
		}
		if ("already".equals(p.state)) {
			d.put("jxTime", store.timeText(p.drawTime));
			d.put("onecode", Integer.toString(p.winCodes.get(0)));
			List<Object> winners = new ArrayList<Object>();
			for (String uid : p.winners) {
				Store.User u = store.users.get(uid);
				winners.add(Json.obj("username", u.username, "avatar", u.avatar, "uid", u.uid));
			}
			Store.User first = store.users.get(p.winners.get(0));
			d.put("avatar", first.avatar);
			d.put("username", first.username);
			d.put("uid", first.uid);
			d.put("number", Integer.toString(shares(p, first)));
			d.put("data", winners);
		}
		int[] w = p.waycount();
		d.put("waycount", Json.obj("way1", w[1], "way2", w[2], "way3", w[3]));
		d.put("sqishu", Integer.toString(p.qishu));
		d.put("title", g.title);
		d.put("isfuka", g.fuka ? 1 : 0);
		d.put("leadWays", Integer.toString(p.leadWay()));
		d.put("linkUrl", g.linkUrl());
		return d;
	}

	/**
	 * Page 2 with limit 10 gives items 20 to 29. A negative page counts as 0 and a limit below 1
	 * as 1. A start past the end gives an empty list.
	 */
	static <T> List<T> page(List<T> all, int page, int limit) {
		int from = Math.max(0, page) * Math.max(1, limit);
		return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(),
				from + Math.max(1, limit)));
	}

	static String winCode(Store.Period p, int k) {
		return p.winCodes.size() > k ? Integer.toString(p.winCodes.get(k)) : "";
	}

	/** The shares the user holds in the period. */
	static int shares(Store.Period p, Store.User u) {
		int n = 0;
		for (Store.Purchase b : p.purchases) {
			if (b.uid.equals(u.uid)) {
				n += b.count;
			}
		}
		return n;
	}

	static int cards(Store.User u, Store.Goods g) {
		Integer n = u.fukaCards.get(g.sid);
		return n == null ? 0 : n;
	}

	/** The lottery number drawn before this period's (the last earlier draw that used one), or 0. */
	static long prevLottery(Store store, Store.Period p) {
		List<Store.Period> drawn = store.drawn();
		for (Store.Period o : drawn.subList(drawn.indexOf(p) + 1, drawn.size())) {
			if (o.way != 3) {
				return o.lottery;
			}
		}
		return 0;
	}

	static String kjPage(Store store, Store.Period p) {
		StringBuilder b = new StringBuilder("<html><body><h3>" + p.goods.title + " 第" + p.qishu
				+ "期 计算详情</h3>");
		if ("already".equals(p.state)) {
			b.append("<p>开奖方式：" + WAY_TEXT[p.way] + "</p><p>数值A（最后50个参与时间之和）：" + p.countime
					+ "</p>");
			if (p.way != 3) {
				b.append("<p>“老时时彩”开奖号码：" + p.lottery + "</p>");
			}
			b.append("<p>幸运号码：" + p.winCodes.get(0) + "</p>");
		} else {
			b.append("<p>正在揭晓，数值A（最后50个参与时间之和）：" + p.countime + "</p>");
		}
		return b.append("</body></html>").toString();
	}
}
