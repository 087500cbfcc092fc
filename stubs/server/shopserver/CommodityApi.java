package shopserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Part of the shop server stand-in (test code, not the app): the all-goods tab (goods on sale by
 * category and order, the categories, the orders), the announcements tab (sold-out periods) and
 * other users' pages (profile, purchases, wins, share posts). A period's state, the draw and
 * adding to the cart are the core's (CoreApi).
 */
class CommodityApi {
	/** The orders of the all-goods tab: code sent back as "order", and its label. */
	static final String[][] ORDERS = { { "jjjx", "即将揭晓" }, { "renqi", "人气" },
			{ "zuixin", "最新" }, { "price_up", "价值由低到高" }, { "price_down", "价值由高到低" } };

	static void register(ShopServer s) {
		s.route("Wap/Jason/getAllCate", r -> {
			List<Object> l = new ArrayList<Object>();
			for (Store.Category c : r.store.categories) {
				l.add(Json.obj("cid", c.cid, "name", c.name));
			}
			return ShopServer.ok(l);
		});
		s.route("Wap/Jason/getGoodsOrder", r -> {
			List<Object> l = new ArrayList<Object>();
			for (String[] o : ORDERS) {
				l.add(Json.obj("order", o[0], "txt", o[1]));
			}
			return ShopServer.ok(l);
		});
		// Periods on sale (福卡 goods are not: they are bought with cards), of category c_id
		// ("0" all), in the order asked, 0-based pages.
		s.route("Wap/Jason/getAllGoods", r -> {
			String cid = r.p("c_id").trim();
			List<Store.Period> on = new ArrayList<Store.Period>();
			for (Store.Period p : r.store.onSale()) {
				if (!p.goods.fuka && (cid.isEmpty() || "0".equals(cid) || cid.equals(p.goods.cid))) {
					on.add(p);
				}
			}
			Collections.sort(on, order(r.p("order")));
			List<Object> l = new ArrayList<Object>();
			for (Store.Period p : GoodsApi.page(on, r.i("page", 0), r.i("limit", 10))) {
				Store.Goods g = p.goods;
				l.add(Json.obj("gid", p.gid, "purchase", g.ten ? 10 : 1, "remain_number",
						p.remain(), "tenyuan", g.ten ? 1 : 0, "thumb", g.thumb(), "title", g.title,
						"total_number", g.total, "width", p.width(), "join_number", Integer
								.toString(p.sold), "money", Integer.toString(g.price), "num_por",
						Integer.toString(p.sold * 100 / g.total), "sid", g.sid, "sqishu", Integer
								.toString(p.qishu), "is_ten", g.ten ? "1" : "0"));
			}
			return ShopServer.ok(l);
		});
		// Sold-out periods, the latest sell-out first: counting down (PushTime: ms left) or drawn.
		s.route("wap/Jason/getAllNounce", r -> {
			List<Object> l = new ArrayList<Object>();
			for (Store.Period p : GoodsApi.page(r.store.soldOut(), r.i("page", 0), r.i("limit", 10))) {
				boolean drawn = "already".equals(p.state);
				Store.Purchase b = drawn ? p.holder(p.winCodes.get(0)) : null;
				Store.User w = drawn ? r.store.users.get(b.uid) : null;
				l.add(Json.obj("gid", p.gid, "title", p.goods.title, "total_number", p.goods.total,
						"thumb", p.goods.thumb(), "sqishu", Integer.toString(p.qishu), "open_way",
						Integer.toString(drawn ? p.way : p.leadWay()), "username", drawn ? w.username
								: "", "g_user_code", GoodsApi.winCode(p, 0), "country",
						drawn ? b.country : "", "gnumber", drawn ? Integer.toString(GoodsApi.shares(p,
								w)) : "", "remain_number", p.remain(), "jxTime", drawn ? r.store
								.timeText(p.drawTime) : "", "PushTime", drawn ? 0 : r.store.msLeft(p),
						"goodState", p.goodState(), "g_uid", drawn ? Integer.parseInt(w.uid) : 0,
						"isfuka", p.goods.fuka ? 1 : 0));
			}
			return ShopServer.ok(l);
		});
		// Another user's public profile: name, avatar, level (division).
		s.route("Wap/Single/uidDetail", r -> {
			Store.User u = r.store.users.get(r.p("uid").trim());
			if (u == null) {
				return ShopServer.fail("该用户不存在");
			}
			return ShopServer.ok(Json.obj("uid", u.uid, "username", u.username, "avatar", u.avatar,
					"division", u.level));
		});
		// The periods the user took part in, the latest purchase first, one row per period.
		s.route("Wap/Jason/joinNotes", r -> {
			Store.User u = user(r);
			List<Store.Period> joined = new ArrayList<Store.Period>();
			List<Store.Purchase> mine = new ArrayList<Store.Purchase>();
			for (int k = r.store.purchases.size() - 1; k >= 0; k--) {
				Store.Purchase b = r.store.purchases.get(k);
				Store.Period p = r.store.periods.get(b.gid);
				if (b.uid.equals(u.uid) && !joined.contains(p)) {
					joined.add(p);
					mine.add(b);
				}
			}
			List<Object> l = new ArrayList<Object>();
			int from = Math.max(0, r.i("page", 0)) * Math.max(1, r.i("limit", 10));
			for (Store.Period p : GoodsApi.page(joined, r.i("page", 0), r.i("limit", 10))) {
				Store.Purchase last = mine.get(from + l.size());
				boolean drawn = "already".equals(p.state);
				Store.User w = drawn ? r.store.users.get(p.winners.get(0)) : null;
				Store.Period newest = r.store.current(p.goods);
				boolean news = newest != p && "detail".equals(newest.state);
				Map<String, Object> row = Json.obj("goodState", p.goodState(), "sid", p.goods.sid,
						"newsQishu", news ? Integer.toString(newest.qishu) : null, "g_user_code",
						GoodsApi.winCode(p, 0), "total_number", p.goods.total, "odid", Integer
								.toString(last.odid), "g_uid", drawn ? w.uid : "", "sqishu", Integer
								.toString(p.qishu), "title", p.goods.title, "username",
						drawn ? w.username : "", "newsId", news ? Integer.toString(newest.gid) : "",
						"gid", Integer.toString(p.gid), "thumb", p.goods.thumb(), "remain_number",
						p.remain(), "open_model", Integer.toString(drawn ? p.way : p.leadWay()),
						"isfuka", p.goods.fuka ? 1 : 0, "updown", p.goods.offSale ? "0" : "1", "gonumber", Integer
								.toString(GoodsApi.shares(p, u)));
				if ("countDown".equals(p.state)) {
					row.put("PushTime", r.store.msLeft(p));
				} else {
					row.put("gendtime", drawn ? r.store.timeText(p.drawTime) : r.store
							.timeText(last.time));
				}
				l.add(row);
			}
			return ShopServer.ok(l);
		});
		// The periods the user won, the latest draw first.
		s.route("Wap/Jason/uidLists", r -> {
			Store.User u = user(r);
			List<Store.Period> won = new ArrayList<Store.Period>();
			for (Store.Period p : r.store.drawn()) {
				if (p.winners.contains(u.uid)) {
					won.add(p);
				}
			}
			List<Object> l = new ArrayList<Object>();
			for (Store.Period p : GoodsApi.page(won, r.i("page", 0), r.i("limit", 10))) {
				int code = p.winCodes.get(p.winners.indexOf(u.uid));
				l.add(Json.obj("odid", Integer.toString(p.holder(code).odid), "title", p.goods.title,
						"thumb", p.goods.thumb(), "gendtime", r.store.timeText(p.drawTime), "gid",
						Integer.toString(p.gid), "isfuka", p.goods.fuka ? 1 : 0, "isthree",
						p.goods.three ? "1" : "0", "money", Integer.toString(p.goods.price),
						"sqishu", Integer.toString(p.qishu), "username", u.username, "g_user_code",
						Integer.toString(code)));
			}
			return ShopServer.ok(l);
		});
		// The user's published share posts, the newest first.
		s.route("Wap/Jason/hisSun", r -> {
			Store.User u = user(r);
			List<Store.SharePost> his = new ArrayList<Store.SharePost>();
			for (int k = r.store.posts.size() - 1; k >= 0; k--) {
				Store.SharePost sp = r.store.posts.get(k);
				if (sp.uid.equals(u.uid) && sp.status == 2) {
					his.add(sp);
				}
			}
			List<Object> l = new ArrayList<Object>();
			for (Store.SharePost sp : GoodsApi.page(his, r.i("page", 0), r.i("limit", 10))) {
				Store.Period p = r.store.periods.get(sp.gid);
				l.add(Json.obj("sd_id", sp.id, "sd_content", sp.content, "sd_gid", Integer
						.toString(sp.gid), "sd_time", r.store.timeText(sp.time), "sd_title", sp.title,
						"title", p.goods.title, "sd_qishu", Integer.toString(p.qishu), "sd_picarr",
						new ArrayList<Object>(sp.pictures)));
			}
			return ShopServer.ok(l);
		});
	}

	/** The user named by the uid field; refused when there is none. */
	static Store.User user(ShopServer.Req r) {
		Store.User u = r.store.users.get(r.p("uid").trim());
		if (u == null) {
			throw new Store.Refused("该用户不存在");
		}
		return u;
	}

	static Comparator<Store.Period> order(String code) {
		if ("renqi".equals(code)) {
			return (a, b) -> b.purchases.size() != a.purchases.size() ? b.purchases.size()
					- a.purchases.size() : a.gid - b.gid;
		}
		if ("zuixin".equals(code)) {
			return (a, b) -> a.startTime != b.startTime ? Long.compare(b.startTime, a.startTime)
					: b.gid - a.gid;
		}
		if ("price_up".equals(code)) {
			return (a, b) -> a.goods.price != b.goods.price ? a.goods.price - b.goods.price : a.gid
					- b.gid;
		}
		if ("price_down".equals(code)) {
			return (a, b) -> a.goods.price != b.goods.price ? b.goods.price - a.goods.price : a.gid
					- b.gid;
		}
		// jjjx (即将揭晓): the most sold share first
		return (a, b) -> {
			int x = b.sold * 1000 / b.goods.total - a.sold * 1000 / a.goods.total;
			return x != 0 ? x : a.gid - b.gid;
		};
	}
}
