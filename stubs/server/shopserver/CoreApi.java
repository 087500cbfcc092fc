package shopserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Part of the shop server stand-in (test code, not the app): the endpoints every area needs.
 * Accounts (register in three steps, login, getUser), a period's state, the draw (nounceGoods),
 * adding to the cart, and the pictures and pages the app loads.
 */
class CoreApi {
	static void register(ShopServer s) {
		// step 1: the mobile; an SMS code is "sent"
		s.route("Wap/Single/register", r -> {
			String mob = r.p("mob").trim();
			if (!mob.matches("1\\d{10}")) {
				return ShopServer.fail("请输入正确的手机号");
			}
			if (r.store.userByMobile(mob) != null) {
				return ShopServer.fail("该手机号已注册");
			}
			r.store.sendSms(mob);
			return ShopServer.ok("验证码已发送", Json.obj("mob", mob, "rsterExpire", 60));
		});
		// step 2: the code
		s.route("Wap/Single/registerSetps", r -> {
			String mob = r.p("mob").trim();
			if (!r.store.checkSms(mob, r.p("sterCode"))) {
				return ShopServer.fail("验证码错误");
			}
			r.store.verifiedMob = mob;
			return ShopServer.ok("验证成功", "");
		});
		// step 3: the password, for the mobile verified last
		s.route("Wap/Single/registerStept", r -> {
			String pw = r.p("pasword");
			if (r.store.verifiedMob == null) {
				return ShopServer.fail("请先验证手机号");
			}
			if (!pw.equals(r.p("repassd"))) {
				return ShopServer.fail("两次输入的密码不相同");
			}
			if (pw.length() < 6 || pw.length() > 16) {
				return ShopServer.fail("密码长度应为6-16位");
			}
			if (r.store.userByMobile(r.store.verifiedMob) != null) {
				return ShopServer.fail("该手机号已注册");
			}
			Store.User u = r.store.createUser(r.store.verifiedMob, pw);
			r.store.verifiedMob = null;
			String auth = r.store.issueAuth(u);
			return ShopServer.ok("注册成功", Json.obj("uid", u.uid, "username", u.username, "time",
					u.last_time, "reg_key", u.reg_key, "last_time", u.last_time, "user_status",
					u.user_status, "auth", auth));
		});
		s.route("Wap/Single/login", r -> {
			String name = r.p("username").trim();
			Store.User u = r.store.userByMobile(name);
			if (u == null) {
				for (Store.User x : r.store.users.values()) {
					if (x.username.equals(name)) {
						u = x;
					}
				}
			}
			if (u == null || !u.password.equals(r.p("password"))) {
				return ShopServer.fail("用户名或密码错误");
			}
			String auth = r.store.issueAuth(u);
			return ShopServer.ok("登录成功", loginBlock(u, auth));
		});
		s.route("Wap/Single/getUser", r -> {
			Store.User u = r.user();
			if (u == null) {
				return ShopServer.fail("请先登录");
			}
			return ShopServer.ok(userBlock(r.store, u));
		});

		s.route("wap/goods/getGoodsTate", r -> {
			Store.Period p = r.store.period(r.p("goodsid"));
			if (p == null) {
				return ShopServer.fail("商品不存在");
			}
			return ShopServer.ok(Json.obj("goodState", p.goodState()));
		});
		// The draw: "failure" with the ms left before the countdown ends, then the winner.
		s.route("wap/Jason/nounceGoods", r -> {
			Store.Period p = r.store.period(r.p("fid"));
			if (p == null) {
				return ShopServer.fail("商品不存在");
			}
			if ("detail".equals(p.state)) {
				return ShopServer.fail("该商品还未满员");
			}
			if ("countDown".equals(p.state)) {
				long left = r.store.msLeft(p);
				if (left > 0) {
					return Json.obj("ok", "failure", "info", "正在揭晓", "time", left);
				}
				r.store.draw(p);
			}
			return ShopServer.ok("已揭晓", Json.obj("gid", p.gid, "code", p.winCodes.get(0)));
		});
		s.route("wap/Jason/addToCart", r -> {
			Store.User u = r.user();
			if (u == null) {
				return ShopServer.fail("请先登录");
			}
			Store.Period p = r.store.period(r.p("fid"));
			if (p == null) {
				return ShopServer.fail("商品不存在");
			}
			int ways = r.i("ways", 1);
			r.store.addToCart(u, p, ways < 1 || ways > 3 ? 1 : ways);
			return ShopServer.ok("添加成功", "");
		});

		// Pictures: a plain solid image for any picture path (colour from the path).
		s.routePrefix("img", CoreApi::picture);
		s.routePrefix("uploads", CoreApi::picture);
		// Pages shown in WebViews: page/<name> from Store.pages.
		s.routePrefix("page", r -> {
			String name = r.path.replaceFirst("(?i)^/?page/", "");
			String body = r.store.pages.get(name);
			if (body == null) {
				return new ShopServer.Raw(404, "text/html; charset=utf-8", "<html><body>404</body></html>"
						.getBytes("UTF-8"));
			}
			return body;
		});
	}

	static Map<String, Object> loginBlock(Store.User u, String auth) {
		return Json.obj("uid", u.uid, "username", u.username, "password", Store.md5(u.password),
				"reg_key", u.reg_key, "last_time", u.last_time, "user_status", u.user_status,
				"auth", auth);
	}

	static Map<String, Object> userBlock(Store store, Store.User u) {
		return Json.obj("uid", u.uid, "username", u.username, "mobile", u.mobile, "email", u.email,
				"avatar", u.avatar, "memberid", u.memberid, "level", u.level, "flg_exeper",
				Integer.toString(u.exeper), "flg_fuyuan", Store.money(u.balance), "flg_score",
				Integer.toString(WalletApi.score(store, u)), "qqbound", u.qqOpenid.isEmpty() ? "0" : "1", "wxbound",
				u.wxUnionid.isEmpty() ? "0" : "1", "packet_count",
				Integer.toString(CartApi.packets(store, u, 1).size()), "is_group_open",
				u.is_group_open);
	}

	static Object picture(ShopServer.Req r) throws Exception {
		int h = r.path.toLowerCase().hashCode();
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0x60 + (h & 0x7f), 0x60 + ((h >> 8) & 0x7f), 0x60 + ((h >> 16) & 0x7f)));
		g.fillRect(0, 0, 64, 64);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return new ShopServer.Raw(200, "image/png", out.toByteArray());
	}
}
