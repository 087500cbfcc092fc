package shopserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Part of the shop server stand-in (test code, not the app): the home tab's endpoints. Banners,
 * the winner ticker, the three latest announcements, the topClass page links and the goods grid.
 */
class HomeApi {
	static void register(ShopServer s) {
		s.route("Wap/Single/bannerList", r -> {
			List<Object> l = new ArrayList<Object>();
			for (Map<String, Object> b : r.store.list("banners")) {
				l.add(Json.obj("images", Store.BASE + Store.str(b.get("images")), "url", Store.BASE
						+ Store.str(b.get("url"))));
			}
			return ShopServer.ok(l);
		});
		s.route("Wap/Jason/topClass", r -> {
			@SuppressWarnings("unchecked")
			Map<String, Object> t = (Map<String, Object>) r.store.data.get("topClass");
			List<Object> l = new ArrayList<Object>();
			for (String k : new String[] { "fx", "fgkt", "gpgz", "zeroLink" }) {
				l.add(Json.obj(k, Store.BASE + Store.str(t.get(k))));
			}
			return ShopServer.ok(l);
		});
		// The three latest sold-out periods: counting down (puhsTime, ms left) or drawn.
		s.route("wap/Jason/newsNounce", r -> {
			List<Object> l = new ArrayList<Object>();
			for (Store.Period p : r.store.soldOut()) {
				if (l.size() == 3) {
					break;
				}
				boolean drawn = "already".equals(p.state);
				Store.User w = drawn ? r.store.users.get(p.winners.get(0)) : null;
				l.add(Json.obj("gid", Integer.toString(p.gid), "goodState", p.goodState(), "title",
						p.goods.title, "thumb", p.goods.thumb(), "isfuka", p.goods.fuka ? 1 : 0,
						"username", w == null ? "" : w.username, "g_uid", w == null ? "" : w.uid,
						"puhsTime", drawn ? 0 : r.store.msLeft(p), "jxTime", drawn ? r.store
								.timeText(p.drawTime) : ""));
			}
			return ShopServer.ok(l);
		});
		// The ticker: the latest winners.
		s.route("Wap/Jason/getNotice", r -> {
			List<Object> l = new ArrayList<Object>();
			for (Store.Period p : r.store.drawn()) {
				if (l.size() == 10) {
					break;
				}
				Store.User w = r.store.users.get(p.winners.get(0));
				l.add(Json.obj("gid", Integer.toString(p.gid), "g_uid", w.uid, "username",
						w.username, "title", p.goods.title, "g_end_time", r.store.timeText(p.drawTime)));
			}
			return ShopServer.ok(l);
		});
		// The goods grid: periods on sale (福卡 goods are not), sorted by tab, 0-based pages.
		s.route("Wap/Jason/goodsList", r -> {
			List<Store.Period> on = new ArrayList<Store.Period>();
			for (Store.Period p : r.store.onSale()) {
				if (!p.goods.fuka) {
					on.add(p);
				}
			}
			String tab = r.p("tab");
			Comparator<Store.Period> c;
			if ("remain".equals(tab)) {
				c = Comparator.comparingInt(Store.Period::remain);
			} else if ("zuixin".equals(tab)) {
				c = (a, b) -> a.startTime != b.startTime ? Long.compare(b.startTime, a.startTime)
						: b.gid - a.gid;
			} else if ("price_down".equals(tab)) {
				c = (a, b) -> b.goods.price - a.goods.price;
			} else if ("price_up".equals(tab)) {
				c = (a, b) -> a.goods.price - b.goods.price;
			} else {
				c = (a, b) -> b.sold * 1000 / b.goods.total - a.sold * 1000 / a.goods.total;
			}
			Collections.sort(on, c);
			int limit = Math.max(1, r.i("limit", 10));
			int from = Math.max(0, r.i("page", 0)) * limit;
			List<Object> l = new ArrayList<Object>();
			for (int k = from; k < on.size() && k < from + limit; k++) {
				Store.Period p = on.get(k);
				String ten = p.goods.ten ? "1" : "0";
				l.add(Json.obj("gid", Integer.toString(p.gid), "title", p.goods.title, "thumb",
						p.goods.thumb(), "width", p.width(), "goodState", p.goodState(), "remain",
						p.remain(), "total", p.goods.total, "tenyuan", ten, "is_ten", ten));
			}
			return ShopServer.ok(l);
		});
	}
}
