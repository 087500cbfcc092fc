package shopserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the shop server stand-in (test code, not the app): the user's own records. Purchases by
 * period state (ownerLists), prizes and their delivery (winnerLists, confirmType, confirmAddres,
 * conReceive), share posts (goodSunLists) and posting a share of a prize (addGoodSun, multipart
 * title/content/file0.. with odid and gid; the post waits for review, status 0).
 */
class RecordsApi {
	static final String[] TYPES = { "", "实物发货", "折现到支付宝" };
	static final String[] ORDER_TEXT = { "待填写收货信息", "待发货", "已发货", "已签收" };

	static void register(ShopServer s) {
		s.route("Wap/Single/ownerLists", r -> {
			Store.User u = signedIn(r);
			int st = r.i("goodstatus", 0);
			List<Store.Period> mine = new ArrayList<Store.Period>();
			for (int k = r.store.purchases.size() - 1; k >= 0; k--) {
				Store.Purchase b = r.store.purchases.get(k);
				Store.Period p = r.store.periods.get(b.gid);
				String want = st == 0 ? "detail" : st == 1 ? "countDown" : "already";
				if (b.uid.equals(u.uid) && want.equals(p.state) && !mine.contains(p)) {
					mine.add(p);
				}
			}
			List<Object> l = new ArrayList<Object>();
			for (Store.Period p : GoodsApi.page(mine, r.i("page", 0), r.i("limit", 10))) {
				Map<String, Object> row = Json.obj("goodid", Integer.toString(p.gid), "goodsqishu",
						Integer.toString(p.qishu), "goodState", p.goodState(), "isfuka", p.goods.fuka
								? "1" : "0", "number", GoodsApi.shares(p, u), "remain", p.remain(),
						"total", p.goods.total, "thumb", p.goods.thumb(), "title", p.goods.title,
						"width", p.width());
				if (st == 0) {
					row.put("updown", p.goods.offSale ? "0" : "1");
				} else if (st == 1) {
					row.put("pushTime", (int) r.store.msLeft(p));
				} else {
					row.put("usercode", GoodsApi.winCode(p, 0));
					row.put("username", r.store.users.get(p.winners.get(0)).username);
					row.put("jxTime", r.store.timeText(p.drawTime));
				}
				l.add(row);
			}
			return ShopServer.ok(l);
		});
		// winstatus 0: all prizes; 1: not yet received (status 0-2); 2: received, no share post yet
		s.route("Wap/Single/winnerLists", r -> {
			Store.User u = signedIn(r);
			int ws = r.i("winstatus", 0);
			List<Store.Prize> l = new ArrayList<Store.Prize>();
			for (Store.Prize z : prizes(r.store, u)) {
				if (ws == 0 || ws == 1 && !"3".equals(z.status) || ws == 2 && "3".equals(z.status)
						&& !posted(r.store, z)) {
					l.add(z);
				}
			}
			List<Object> out = new ArrayList<Object>();
			for (Store.Prize z : GoodsApi.page(l, r.i("page", 0), r.i("limit", 10))) {
				Store.Period p = r.store.periods.get(z.gid);
				int st = Integer.parseInt(z.status);
				out.add(Json.obj("odid", Integer.toString(z.odid), "gid", Integer.toString(z.gid),
						"uid", z.uid, "title", p.goods.title, "thumb", p.goods.thumb(), "cate_id",
						p.goods.cid, "sqishu", Integer.toString(p.qishu), "g_user_code", z.code,
						"jxTime_txt", r.store.timeText(p.drawTime), "total_number", Integer
								.toString(p.goods.total), "gonumber", Integer.toString(GoodsApi
								.shares(p, u)), "goodState", p.goodState(), "isfuka", p.goods.fuka
								? "1" : "0", "isthree", p.goods.three ? "1" : "0", "status_val",
						z.status, "atype", Integer.toString(z.atype), "isconfirm", st >= 1 ? "1"
								: "0", "isdeliver", st >= 2 ? "1" : "0", "isreceipt", st >= 3 ? "1"
								: "0", "true_name", z.true_name, "tel", z.tel, "order_text",
						ORDER_TEXT[st], "receive_text", z.receive_text, "company_con",
						z.company_con));
			}
			return ShopServer.ok(out);
		});
		s.route("Wap/Single/confirmType", r -> {
			if (r.store.period(r.p("id")) == null) {
				return ShopServer.fail("商品不存在");
			}
			return ShopServer.ok(java.util.Arrays.asList(Json.obj("text", TYPES[1], "type", 1),
					Json.obj("text", TYPES[2], "type", 2)));
		});
		s.route("Wap/Single/confirmAddres", r -> {
			Store.User u = signedIn(r);
			Store.Prize z = prize(r, u);
			if (!"0".equals(z.status)) {
				return ShopServer.fail("已确认过收货信息");
			}
			int t = r.i("atype", 0);
			if (t < 1 || t >= TYPES.length) {
				return ShopServer.fail("请选择领取方式");
			}
			Store.Address a = r.store.address(u, r.p("aid").trim());
			if (a == null) {
				return ShopServer.fail("请选择收货地址");
			}
			z.atype = t;
			z.receive_text = TYPES[t];
			z.aid = a.id;
			z.true_name = a.name;
			z.tel = a.mobile;
			z.status = "1";
			return ShopServer.ok("确认成功", "");
		});
		// sent without auth: the prize by its odid
		s.route("Wap/Single/conReceive", r -> {
			Store.Prize z = r.store.prizes.get(r.i("id", -1));
			if (z == null) {
				return ShopServer.fail("该中奖记录不存在");
			}
			if (!"2".equals(z.status)) {
				return ShopServer.fail("奖品还未发货");
			}
			z.status = "3";
			return ShopServer.ok("已确认收货", "");
		});
		// sunstatus: 2 published, 0 waiting for review, 1 refused
		s.route("Wap/Single/goodSunLists", r -> {
			Store.User u = signedIn(r);
			List<Store.SharePost> l = new ArrayList<Store.SharePost>();
			for (int k = r.store.posts.size() - 1; k >= 0; k--) {
				Store.SharePost sp = r.store.posts.get(k);
				if (sp.uid.equals(u.uid) && sp.status == r.i("sunstatus", 2)) {
					l.add(sp);
				}
			}
			List<Object> out = new ArrayList<Object>();
			for (Store.SharePost sp : GoodsApi.page(l, r.i("page", 0), r.i("limit", 10))) {
				out.add(Json.obj("id", sp.id, "title", sp.title, "content", sp.content, "goodsname",
						r.store.periods.get(sp.gid).goods.title, "time", r.store.timeText(sp.time),
						"ping", Integer.toString(ZeroApi.approved(sp).size()), "see", "0", "thumblist", new ArrayList<Object>(sp.pictures)));
			}
			return ShopServer.ok(out);
		});
		s.route("Wap/Single/addGoodSun", r -> {
			Store.User u = signedIn(r);
			Store.Prize z = prize(r, u);
			if (!"3".equals(z.status)) {
				return ShopServer.fail("确认收货后才能晒单");
			}
			if (posted(r.store, z)) {
				return ShopServer.fail("该奖品已晒单");
			}
			String title = r.p("title").trim(), content = r.p("content").trim();
			if (title.isEmpty() || content.isEmpty() || r.files.isEmpty()) {
				return ShopServer.fail("请填写标题、内容并添加图片");
			}
			Store.SharePost sp = new Store.SharePost();
			sp.id = Integer.toString(r.store.posts.size() + 1);
			sp.uid = u.uid;
			sp.gid = z.gid;
			sp.status = 0;
			sp.title = title;
			sp.content = content;
			sp.time = r.store.now();
			for (byte[] f : r.files.values()) {
				String path = "uploads/sun/" + sp.id + "-" + sp.pictures.size() + ".jpg";
				r.store.uploads.put(path, f);
				sp.pictures.add(Store.BASE + path);
			}
			r.store.posts.add(sp);
			return ShopServer.ok("晒单已提交，等待审核", "");
		});
		s.routePrefix("uploads/sun", r -> {
			byte[] b = r.store.uploads.get(r.path.replaceFirst("^/+", ""));
			return b == null ? CoreApi.picture(r) : new ShopServer.Raw(200, "image/jpeg", b);
		});
	}

	static Store.User signedIn(ShopServer.Req r) {
		Store.User u = r.user();
		if (u == null) {
			throw new Store.Refused("请先登录");
		}
		return u;
	}

	/** The user's prizes, the latest draw first; each drawn win gets its prize on first sight. */
	static List<Store.Prize> prizes(Store store, Store.User u) {
		List<Store.Prize> l = new ArrayList<Store.Prize>();
		for (Store.Period p : store.drawn()) {
			for (int k = 0; k < p.winners.size(); k++) {
				if (p.winners.get(k).equals(u.uid)) {
					Store.Purchase b = p.holder(p.winCodes.get(k));
					Store.Prize z = store.prizes.get(b.odid);
					if (z == null) {
						z = new Store.Prize();
						z.odid = b.odid;
						z.gid = p.gid;
						z.uid = u.uid;
						z.code = Integer.toString(p.winCodes.get(k));
						store.prizes.put(z.odid, z);
					}
					if (!l.contains(z)) {
						l.add(z);
					}
				}
			}
		}
		return l;
	}

	/** The user's prize named by the odid field. */
	static Store.Prize prize(ShopServer.Req r, Store.User u) {
		prizes(r.store, u);
		Store.Prize z = r.store.prizes.get(r.i("odid", -1));
		if (z == null || !z.uid.equals(u.uid)) {
			throw new Store.Refused("该中奖记录不存在");
		}
		return z;
	}

	/** Whether the prize has a share post waiting or published (a refused one may be redone). */
	static boolean posted(Store store, Store.Prize z) {
		for (Store.SharePost sp : store.posts) {
			if (sp.uid.equals(z.uid) && sp.gid == z.gid && sp.status != 1) {
				return true;
			}
		}
		return false;
	}

	/** The shop ships a prize whose delivery the winner confirmed (test call). */
	static void ship(Store store, int odid, String company) {
		Store.Prize z = store.prizes.get(odid);
		if (z == null || !"1".equals(z.status)) {
			throw new IllegalStateException("no prize waiting for shipping: " + odid);
		}
		z.company_con = company;
		z.status = "2";
	}
}
