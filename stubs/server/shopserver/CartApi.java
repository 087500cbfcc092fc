package shopserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Part of the shop server stand-in (test code, not the app): the cart and paying for it. The
 * cart's lines (getAllCarts, intCartsOne, decOneCarts, updateCarts, delCartsOne, saveWays), red
 * packets (useCanPacket, balletLists), paying from the 福币 balance (accountPayment) and paying
 * the rest online (PassOrder). The online gateway is billing: PassOrder makes an order that stays
 * unpaid, and the gateway page (Wap/Pay/huichao) only shows it; a test's own call
 * (ShopServer.payOrder) pays it, and then the order is fulfilled.
 *
 * A line's count stays within what its period has left and the goods' minimum (1; 10 for 10-yuan
 * goods; pknum for PK goods). A share costs 10 yuan for 10-yuan goods, else 1 yuan.
 */
class CartApi {
	static void register(ShopServer s) {
		s.route("wap/Jason/getAllCarts", r -> {
			Store.User u = signedIn(r);
			List<Object> list = new ArrayList<Object>();
			for (Store.CartItem c : lines(r.store, u)) {
				Store.Period p = r.store.periods.get(c.gid);
				Store.Goods g = p.goods;
				list.add(Json.obj("goodsid", Integer.toString(p.gid), "ispk", g.pk ? "1" : "0",
						"join", Integer.toString(p.sold), "limit", "0", "limitnum", "0", "muty", "0",
						"number", c.number, "openup", "0", "pknum", g.pknum, "remain", Integer
								.toString(p.remain()), "thumb", g.thumb(), "title", g.title, "total",
						Integer.toString(g.total), "updown", g.offSale ? "0" : "1", "ways", Integer.toString(c.ways),
						"is_ten", g.ten ? "1" : "0"));
			}
			return ShopServer.ok(Json.obj("list", list, "mcount", Integer.toString(list.size()),
					"money", Store.money(total(r.store, u))));
		});
		s.route("Wap/Jason/intCartsOne", r -> {
			Store.CartItem c = line(r);
			setNumber(r.store, c, c.number + 1);
			return ShopServer.ok("修改成功", "");
		});
		s.route("Wap/Jason/decOneCarts", r -> {
			Store.CartItem c = line(r);
			setNumber(r.store, c, c.number - 1);
			return ShopServer.ok("修改成功", "");
		});
		s.route("Wap/Jason/updateCarts", r -> {
			Store.CartItem c = line(r);
			int n = r.i("number", -1);
			if (n < 0) {
				return ShopServer.fail("请输入正确的数量");
			}
			setNumber(r.store, c, n);
			return ShopServer.ok("修改成功", "");
		});
		s.route("Wap/Jason/delCartsOne", r -> {
			Store.CartItem c = line(r);
			r.store.cart(r.user()).remove(c);
			return ShopServer.ok("删除成功", "");
		});
		s.route("Wap/Jason/saveWays", r -> {
			Store.CartItem c = line(r);
			int way = r.i("sway", 0);
			if (way < 1 || way > 3) {
				return ShopServer.fail("请选择开奖方式");
			}
			c.ways = way;
			return ShopServer.ok("保存成功", "");
		});

		// red packets: balet 0 all, 1 usable now, 2 used or expired
		s.route("Wap/Goods/useCanPacket", r -> ShopServer.ok(packets(r.store, signedIn(r), 1)));
		s.route("Wap/Single/balletLists", r -> {
			Store.User u = signedIn(r);
			int balet = r.i("balet", 0);
			if (balet < 0 || balet > 2) {
				return ShopServer.fail("参数错误");
			}
			return ShopServer.ok(packets(r.store, u, balet));
		});

		// the whole cart from the balance, less a red packet
		s.route("Wap/Pay/accountPayment", r -> {
			Store.User u = signedIn(r);
			List<Store.CartItem> lines = lines(r.store, u);
			if (lines.isEmpty()) {
				return ShopServer.fail("购物车是空的");
			}
			Store.RedPacket packet = packet(r, u, total(r.store, u));
			double due = total(r.store, u) - (packet == null ? 0 : packet.money);
			if (u.balance < due) {
				return ShopServer.fail("福币余额不足，请选择其他支付方式");
			}
			u.balance -= due;
			if (packet != null) {
				packet.used = true;
			}
			fulfil(r.store, u, new ArrayList<Store.CartItem>(lines));
			r.store.logMoney(u, "xiaofei", "福币支付", due);
			return ShopServer.ok("支付成功", "");
		});
		// the rest online: an order for what the balance does not cover; unpaid until billing pays it
		s.route("Wap/Pay/PassOrder", r -> {
			final Store.User u = signedIn(r);
			final List<Store.CartItem> lines = new ArrayList<Store.CartItem>();
			for (Store.CartItem c : lines(r.store, u)) {
				Store.CartItem copy = new Store.CartItem();
				copy.gid = c.gid;
				copy.number = c.number;
				copy.ways = c.ways;
				lines.add(copy);
			}
			if (lines.isEmpty()) {
				return ShopServer.fail("购物车是空的");
			}
			final Store.RedPacket packet = packet(r, u, total(r.store, u));
			final double due = total(r.store, u) - (packet == null ? 0 : packet.money);
			final double online = due - u.balance;
			if (online <= 0) {
				return ShopServer.fail("福币余额足够，请直接支付");
			}
			final Store store = r.store;
			Store.Order o = store.newOrder(u, "cart", online, () -> {
				double fromBalance = Math.min(u.balance, due - online);
				u.balance -= fromBalance;
				if (packet != null) {
					packet.used = true;
				}
				fulfil(store, u, lines);
				store.logMoney(u, "xiaofei", "汇潮支付", due);
			});
			return ShopServer.ok(Json.obj("url", Store.BASE + "Wap/Pay/huichao", "money", Store
					.money(online), "order_nos", o.orderNo));
		});
		// the gateway's page (billing stand-in): shows the orders and whether they are paid; pays nothing
		s.route("Wap/Pay/huichao", r -> {
			StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>"
					+ "<h3>汇潮支付</h3><p>应付金额：" + esc(r.p("money")) + "元</p>");
			for (String no : r.p("order_nos").split(",")) {
				Store.Order o = r.store.orders.get(no.trim());
				b.append("<p>订单 ").append(esc(no.trim())).append("：").append(
						o == null ? "不存在" : o.paid ? "已支付" : "未支付").append("</p>");
			}
			b.append("<p>这是支付网关的替身，不能在此付款。</p></body></html>");
			return b.toString();
		});
	}

	private static Store.User signedIn(ShopServer.Req r) {
		Store.User u = r.user();
		if (u == null) {
			throw new Store.Refused("请先登录");
		}
		return u;
	}

	/** The least count a line of the goods may hold. */
	static int minimum(Store.Goods g) {
		return g.pk ? g.pknum : g.ten ? 10 : 1;
	}

	/** The user's cart lines; a line whose period has sold out moves to the goods' new period. */
	static List<Store.CartItem> lines(Store store, Store.User u) {
		List<Store.CartItem> cart = store.cart(u);
		for (Iterator<Store.CartItem> it = cart.iterator(); it.hasNext();) {
			Store.CartItem c = it.next();
			Store.Period p = store.periods.get(c.gid);
			if (!"detail".equals(p.state)) {
				p = store.current(p.goods);
				if (!"detail".equals(p.state)) {
					it.remove();
					continue;
				}
				c.gid = p.gid;
			}
			c.number = Math.max(Math.min(c.number, p.remain()), Math.min(minimum(p.goods), p
					.remain()));
		}
		return cart;
	}

	static double total(Store store, Store.User u) {
		double t = 0;
		for (Store.CartItem c : lines(store, u)) {
			t += c.number * (store.periods.get(c.gid).goods.ten ? 10 : 1);
		}
		return t;
	}

	/** The signed-in user's line of the period fid. */
	private static Store.CartItem line(ShopServer.Req r) {
		Store.User u = signedIn(r);
		for (Store.CartItem c : lines(r.store, u)) {
			if (Integer.toString(c.gid).equals(r.p("fid").trim())) {
				return c;
			}
		}
		throw new Store.Refused("购物车中没有该商品");
	}

	private static void setNumber(Store store, Store.CartItem c, int n) {
		Store.Period p = store.periods.get(c.gid);
		int min = minimum(p.goods);
		if (n > p.remain()) {
			throw new Store.Refused("最多还能购买" + p.remain() + "人次");
		}
		if (n < min) {
			throw new Store.Refused("最少需购买" + min + "人次");
		}
		c.number = n;
	}

	/** The red packet named by the packet field ("" for none): the user's, usable, not above total. */
	private static Store.RedPacket packet(ShopServer.Req r, Store.User u, double total) {
		String id = r.p("packet").trim();
		if (id.isEmpty()) {
			return null;
		}
		for (Store.RedPacket p : r.store.packets) {
			if (p.id.equals(id) && p.uid.equals(u.uid)) {
				if (!r.store.usable(p)) {
					throw new Store.Refused("红包已使用或已过期");
				}
				if (p.money > total) {
					throw new Store.Refused("红包金额不能大于总消费额");
				}
				return p;
			}
		}
		throw new Store.Refused("红包不存在");
	}

	/** Buys each line (codes given out, a period may sell out) and takes them out of the cart. */
	private static void fulfil(Store store, Store.User u, List<Store.CartItem> lines) {
		for (Store.CartItem c : lines) {
			Store.Period p = store.periods.get(c.gid);
			if (!"detail".equals(p.state)) {
				p = store.current(p.goods);
			}
			int n = Math.min(c.number, p.remain());
			if (n > 0 && "detail".equals(p.state)) {
				store.buy(u, p, n, c.ways);
			}
			for (Iterator<Store.CartItem> it = store.cart(u).iterator(); it.hasNext();) {
				if (store.periods.get(it.next().gid).goods == p.goods) {
					it.remove();
				}
			}
		}
	}

	static List<Object> packets(Store store, Store.User u, int balet) {
		List<Object> l = new ArrayList<Object>();
		for (Store.RedPacket p : store.packets) {
			boolean usable = store.usable(p);
			boolean spent = p.used || store.now() > p.end;
			if (!p.uid.equals(u.uid) || (balet == 1 && !usable) || (balet == 2 && !spent)) {
				continue;
			}
			Map<String, Object> m = Json.obj("id", p.id, "uid", p.uid, "money", Store.money(p.money),
					"amount", Store.money(p.amount), "start_time", store.timeText(p.start).substring(0,
							10), "end_time", store.timeText(p.end).substring(0, 10), "baletName",
					p.name);
			l.add(m);
		}
		return l;
	}

	private static String esc(String t) {
		return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
