package shopserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the shop server stand-in (test code, not the app): share posts for everyone
 * (sunShareLists, sundetails, postMent: a comment waits for the shop's review), zero-yuan groups
 * (Zero/shareText, Zero/feudally opens one, zero/startBuy joins one, Single/zeroZone lists the
 * user's, Zero/group/N is a group's page), the recharge-card goods (clerkGoods) and the PK goods
 * (getPkGoods). A group is on the goods the data file's "zero" entry names, with its own shares
 * at 1 yuan each; joining takes 福币, or makes an online order for the rest that stays unpaid
 * until a test's own call pays it (billing).
 */
class ZeroApi {
	static final String[] GROUP_STATES = { "", "detail", "already", "ceased" };

	static void register(ShopServer s) {
		s.route("Wap/goods/sunShareLists", r -> {
			List<Object> l = new ArrayList<Object>();
			List<Store.SharePost> shown = new ArrayList<Store.SharePost>();
			for (int k = r.store.posts.size() - 1; k >= 0; k--) {
				Store.SharePost sp = r.store.posts.get(k);
				if (sp.status == 2 && (r.p("sid").isEmpty() || r.p("sid").equals(r.store.periods
						.get(sp.gid).goods.sid))) {
					shown.add(sp);
				}
			}
			for (Store.SharePost sp : GoodsApi.page(shown, r.i("page", 0), r.i("limit", 10))) {
				Store.Period p = r.store.periods.get(sp.gid);
				Store.User u = r.store.users.get(sp.uid);
				String area = "";
				for (Store.Purchase b : p.purchases) {
					area = b.uid.equals(u.uid) ? b.country : area;
				}
				l.add(Json.obj("sunId", sp.id, "uid", u.uid, "username", u.username, "avatar",
						u.avatar, "area", area, "title", sp.title, "content", sp.content,
						"friendstime", r.store.timeText(sp.time), "comment", Integer.toString(approved(
								sp).size()), "goodId", Integer.toString(p.gid), "goodsName",
						p.goods.title, "goodState", p.goodState(), "sqishu", Integer.toString(p.qishu),
						"pictures", new ArrayList<Object>(sp.pictures)));
			}
			return ShopServer.ok(l);
		});
		s.route("Wap/Single/sundetails", r -> {
			Store.SharePost sp = published(r);
			Store.Period p = r.store.periods.get(sp.gid);
			Store.User u = r.store.users.get(sp.uid);
			String code = "";
			for (int k = 0; k < p.winners.size(); k++) {
				code = p.winners.get(k).equals(u.uid) ? Integer.toString(p.winCodes.get(k)) : code;
			}
			List<Object> replay = new ArrayList<Object>();
			for (Store.Comment c : approved(sp)) {
				Store.User w = r.store.users.get(c.uid);
				replay.add(Json.obj("hf_uid", w.uid, "hf_username", w.username, "avatar", w.avatar,
						"hf_content", c.content, "hf_time", r.store.timeText(c.time)));
			}
			// the points the post earned: 100 for each picture, 300 at most
			return ShopServer.ok(Json.obj("title", sp.title, "username", u.username, "time",
					r.store.timeText(sp.time), "goods_name", p.goods.title, "qishu", Integer
							.toString(p.qishu), "number", Integer.toString(GoodsApi.shares(p, u)),
					"code", code, "jxTime", p.drawTime == 0 ? "" : r.store.timeText(p.drawTime),
					"shareLink", p.goods.linkUrl(), "content", sp.content, "fufen", Integer
							.toString(100 * Math.min(3, sp.pictures.size())), "thumblist",
					new ArrayList<Object>(sp.pictures), "replay", replay));
		});
		s.route("Wap/Single/postMent", r -> {
			Store.User u = RecordsApi.signedIn(r);
			Store.SharePost sp = published(r);
			if (r.p("content").trim().isEmpty()) {
				return ShopServer.fail("请输入评论内容");
			}
			Store.Comment c = new Store.Comment();
			c.uid = u.uid;
			c.content = r.p("content").trim();
			c.time = r.store.now();
			sp.comments.add(c);
			return ShopServer.ok("评论成功，等待审核", "");
		});

		s.route("Wap/Zero/shareText", r -> {
			Map<String, Object> z = zero(r.store);
			return ShopServer.ok(Json.obj("image", goods(r.store).thumb(), "title", Store.str(z
					.get("shareTitle")), "content", Store.str(z.get("shareContent"))));
		});
		s.route("Wap/Zero/feudally", r -> {
			Store.User u = RecordsApi.signedIn(r);
			settle(r.store);
			if (u.is_group_open == 1) {
				return ShopServer.fail("您已有正在进行的团");
			}
			Store.Group g = new Store.Group();
			g.gid = r.store.groups.size() + 1;
			g.uid = u.uid;
			g.total = Store.num(zero(r.store).get("total"));
			g.start = r.store.now();
			g.end = g.start + 3600000L * Store.num(zero(r.store).get("hours"));
			r.store.groups.add(g);
			u.is_group_open = 1;
			return ShopServer.ok("开团成功", Json.obj("Url", url(g), "State", g.state, "groupuid",
					g.uid));
		});
		s.route("Wap/zero/startBuy", r -> {
			final Store.User u = RecordsApi.signedIn(r);
			settle(r.store);
			final Store.Group g = group(r.store, r.p("id"));
			final int num = r.i("num", 0);
			if (g == null) {
				return ShopServer.fail("该团不存在");
			}
			if (!"detail".equals(g.state)) {
				return ShopServer.fail("该团已结束");
			}
			if (num < 1 || num > 10) {
				return ShopServer.fail("每次可参与1-10人次");
			}
			if (num > remain(g)) {
				return ShopServer.fail("剩余人次不足");
			}
			if (u.balance >= num) {
				u.balance -= num;
				join(r.store, g, u, num);
				r.store.logMoney(u, "xiaofei", "0元团福币支付", num);
				return ShopServer.ok("参与成功", "");
			}
			final double online = num - u.balance;
			final Store store = r.store;
			Store.Order o = store.newOrder(u, "zero", online, () -> {
				double fromBalance = Math.min(u.balance, num - online);
				settle(store);
				if ("detail".equals(g.state) && num <= remain(g)) {
					u.balance -= fromBalance;
					join(store, g, u, num);
					store.logMoney(u, "xiaofei", "汇潮支付", num);
				} else {
					u.balance += online; // the group ended before the payment: the money goes to 福币
				}
			});
			return ShopServer.ok(Json.obj("url", Store.BASE + "Wap/Pay/huichao", "money", Store
					.money(online), "order_nos", o.orderNo));
		});
		// status 0 all, 1 forming, 2 formed, 3 failed; the groups the user opened or joined
		s.route("Wap/Single/zeroZone", r -> {
			Store.User u = RecordsApi.signedIn(r);
			settle(r.store);
			int st = r.i("status", 0);
			List<Store.Group> mine = new ArrayList<Store.Group>();
			for (int k = r.store.groups.size() - 1; k >= 0; k--) {
				Store.Group g = r.store.groups.get(k);
				if ((g.uid.equals(u.uid) || shares(g, u) > 0) && (st < 1 || st > 3
						|| GROUP_STATES[st].equals(g.state))) {
					mine.add(g);
				}
			}
			List<Object> l = new ArrayList<Object>();
			for (Store.Group g : GoodsApi.page(mine, r.i("page", 0), r.i("limit", 10))) {
				Store.User w = r.store.users.get(g.winner);
				l.add(Json.obj("gid", Integer.toString(g.gid), "State", g.state, "title", goods(
						r.store).title, "thumb", goods(r.store).thumb(), "Url", url(g), "share_url",
						url(g), "homeUrl", Store.BASE + Store.str(((Map<?, ?>) r.store.data.get(
								"topClass")).get("zeroLink")), "groupuid", g.uid, "create_time",
						r.store.timeText(g.start), "width", (g.total - remain(g)) * 100 / g.total
								+ "%", "join_number", Integer.toString(g.total - remain(g)),
						"remain_number", remain(g), "total_number", g.total, "g_uid", w == null ? ""
								: w.uid, "username", w == null ? "" : w.username, "g_user_code",
						g.code, "g_end_time", r.store.timeText(g.drawTime != 0 ? g.drawTime : g.end)));
			}
			return ShopServer.ok(l);
		});
		// a group's page, shown in ZeroActivity
		s.routePrefix("Wap/Zero/group", r -> {
			settle(r.store);
			Store.Group g = group(r.store, r.path.replaceFirst("(?i)^/?Wap/Zero/group/", ""));
			if (g == null) {
				return new ShopServer.Raw(404, "text/html; charset=utf-8", "<html><body>404</body></html>"
						.getBytes("UTF-8"));
			}
			Store.User u = r.user();
			return "<html><head><meta charset=\"utf-8\"></head><body><h3>0元团：" + goods(r.store).title
					+ "</h3><p>已参与" + (g.total - remain(g)) + "/" + g.total + "人次</p>"
					+ (u == null ? "" : "<p>我参与了" + shares(g, u) + "人次</p>") + ("already".equals(
							g.state) ? "<p>幸运号码：" + g.code + "</p>" : "") + "</body></html>";
		});

		s.route("Wap/Jason/clerkGoods", r -> {
			List<Store.Period> on = new ArrayList<Store.Period>();
			for (Store.Period p : r.store.onSale()) {
				for (Store.Category c : r.store.categories) {
					if (c.cid.equals(p.goods.cid) && "充值卡".equals(c.name)) {
						on.add(p);
					}
				}
			}
			List<Object> l = new ArrayList<Object>();
			for (Store.Period p : GoodsApi.page(on, r.i("page", 0), r.i("limit", 10))) {
				Map<String, Object> row = row(p);
				row.put("join_number", Integer.toString(p.sold));
				row.put("num_por", p.width());
				l.add(row);
			}
			return ShopServer.ok(l);
		});
		s.route("Wap/Jason/getPkGoods", r -> {
			List<Store.Period> on = new ArrayList<Store.Period>();
			for (Store.Period p : r.store.onSale()) {
				if (p.goods.pk) {
					on.add(p);
				}
			}
			List<Object> l = new ArrayList<Object>();
			for (Store.Period p : GoodsApi.page(on, r.i("page", 0), r.i("limit", 10))) {
				Map<String, Object> row = row(p);
				row.put("gid", p.gid);
				l.add(row);
			}
			return ShopServer.ok(l);
		});
	}

	/** The fields the recharge-card and PK lists share. */
	static Map<String, Object> row(Store.Period p) {
		return Json.obj("gid", Integer.toString(p.gid), "sid", p.goods.sid, "sqishu", Integer
				.toString(p.qishu), "title", p.goods.title, "thumb", p.goods.thumb(), "goodState",
				p.goodState(), "purchase", p.goodState(), "money", Integer.toString(p.goods.price),
				"one_go_number", Integer.toString(CartApi.minimum(p.goods)), "total_number",
				p.goods.total, "remain_number", p.remain(), "width", p.width());
	}

	static Store.SharePost published(ShopServer.Req r) {
		for (Store.SharePost sp : r.store.posts) {
			if (sp.id.equals(r.p("sid").trim()) && sp.status == 2) {
				return sp;
			}
		}
		throw new Store.Refused("晒单不存在");
	}

	static List<Store.Comment> approved(Store.SharePost sp) {
		List<Store.Comment> l = new ArrayList<Store.Comment>();
		for (Store.Comment c : sp.comments) {
			if (c.approved) {
				l.add(c);
			}
		}
		return l;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> zero(Store store) {
		return (Map<String, Object>) store.data.get("zero");
	}

	static Store.Goods goods(Store store) {
		return store.goods.get(Store.str(zero(store).get("sid")));
	}

	static String url(Store.Group g) {
		return Store.BASE + "Wap/Zero/group/" + g.gid;
	}

	static Store.Group group(Store store, String gid) {
		for (Store.Group g : store.groups) {
			if (Integer.toString(g.gid).equals(gid.trim())) {
				return g;
			}
		}
		return null;
	}

	static int remain(Store.Group g) {
		int n = g.total;
		for (Store.Purchase b : g.joins) {
			n -= b.count;
		}
		return n;
	}

	static int shares(Store.Group g, Store.User u) {
		int n = 0;
		for (Store.Purchase b : g.joins) {
			n += b.uid.equals(u.uid) ? b.count : 0;
		}
		return n;
	}

	/**
	 * The user takes num shares. The last share draws the group at once: code 10000001 + (the sum
	 * of the join times as HHmmssSSS) mod total, as the shop's own periods count.
	 */
	static void join(Store store, Store.Group g, Store.User u, int num) {
		Store.Purchase b = new Store.Purchase();
		b.uid = u.uid;
		b.count = num;
		b.time = store.now();
		for (int k = 0; k < num; k++) {
			b.codes.add(Store.FIRST_CODE + g.total - remain(g) + k);
		}
		g.joins.add(b);
		if (remain(g) == 0) {
			long sum = 0;
			for (Store.Purchase x : g.joins) {
				sum += store.timeValue(x.time);
			}
			int code = (int) (Store.FIRST_CODE + sum % g.total);
			for (Store.Purchase x : g.joins) {
				g.winner = x.codes.contains(code) ? x.uid : g.winner;
			}
			g.code = Integer.toString(code);
			g.drawTime = b.time;
			close(store, g, "already");
		}
	}

	/** Groups whose time has ended before they formed have failed. */
	static void settle(Store store) {
		for (Store.Group g : store.groups) {
			if ("detail".equals(g.state) && store.now() >= g.end) {
				close(store, g, "ceased");
			}
		}
	}

	/** A failed group gives its joiners their money back as 福币. */
	static void close(Store store, Store.Group g, String state) {
		g.state = state;
		for (Store.Purchase b : "ceased".equals(state) ? g.joins : new ArrayList<Store.Purchase>()) {
			store.users.get(b.uid).balance += b.count;
		}
		store.users.get(g.uid).is_group_open = 0;
	}
}
