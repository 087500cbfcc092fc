package shopserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the shop server stand-in (test code, not the app): the account endpoints besides the
 * core's register/login/getUser. SMS codes (sendsams) for binding a phone and for a forgotten
 * password; QQ/WeChat accounts (checkUser, other_ways_register, otherWaysLogin), the third-party id
 * kept on the user; pasRetrieve; loginout; the day's sign-in (signIndex, signIn); the help list
 * and the user agreement page.
 *
 * loginout carries no auth (the app sends none), so it drops the token this device used last:
 * the one last issued, or last shown by signIndex (the me tab asks it each time it shows).
 */
class AccountApi {
	static void register(ShopServer s) {
		s.route("Wap/Single/sendsams", r -> {
			String mob = r.p("mob").trim();
			if (!mob.matches("1\\d{10}")) {
				return ShopServer.fail("请输入正确的手机号");
			}
			r.store.sendSms(mob);
			return ShopServer.ok("验证码已发送", Json.obj("mob", mob, "exipre", 60));
		});
		// 1 when a user holds this QQ openid (or WeChat unionid), else 0
		s.route("Wap/Single/checkUser", r -> ShopServer.ok(byOther(r) == null ? 0 : 1));
		s.route("Wap/Single/otherWaysLogin", r -> {
			Store.User u = byOther(r);
			if (u == null) {
				return ShopServer.fail("该账号还未绑定手机号");
			}
			Map<String, Object> data = CoreApi.loginBlock(u, r.store.issueAuth(u));
			data.put("mobile", u.mobile);
			data.put("carnum", Integer.toString(r.store.cart(u).size()));
			return ShopServer.ok("登录成功", data);
		});
		// the mobile, checked by its code, gets the third-party id (a new user if none has it)
		s.route("Wap/Single/other_ways_register", r -> {
			String type = r.p("type");
			String mob = r.p("mobile").trim();
			String id = "wx".equals(type) ? r.p("wx_unionid") : r.p("qq_openid");
			if (id.isEmpty()) {
				return ShopServer.fail("授权信息有误");
			}
			if (!r.store.checkSms(mob, r.p("smscode"))) {
				return ShopServer.fail("验证码错误");
			}
			if (byOther(r) != null) {
				return ShopServer.fail("该账号已绑定手机号");
			}
			Store.User u = r.store.userByMobile(mob);
			if (u == null) {
				u = r.store.createUser(mob, Store.md5(id + r.store.now()).substring(0, 12));
			}
			if ("wx".equals(type)) {
				if (!u.wxUnionid.isEmpty()) {
					return ShopServer.fail("该手机号已绑定其他微信");
				}
				u.wxOpenid = r.p("wx_openid");
				u.wxUnionid = id;
			} else {
				if (!u.qqOpenid.isEmpty()) {
					return ShopServer.fail("该手机号已绑定其他QQ");
				}
				u.qqOpenid = id;
			}
			r.store.smsCodes.remove(mob);
			return ShopServer.ok("绑定成功", "");
		});
		s.route("Wap/Single/pasRetrieve", r -> {
			String mob = r.p("smsmob").trim();
			String pw = r.p("newass");
			Store.User u = r.store.userByMobile(mob);
			if (u == null) {
				return ShopServer.fail("该手机号未注册");
			}
			if (!r.store.checkSms(mob, r.p("smsCode"))) {
				return ShopServer.fail("验证码错误");
			}
			if (pw.length() < 6 || pw.length() > 16) {
				return ShopServer.fail("密码长度应为6-16位");
			}
			u.password = pw;
			r.store.smsCodes.remove(mob);
			return ShopServer.ok("修改成功", "");
		});
		s.route("Wap/Single/loginout", r -> {
			if (r.store.lastAuth != null) {
				Store.User u = r.store.userByAuth(r.store.lastAuth);
				if (u != null) {
					u.auths.remove(r.store.lastAuth);
				}
				r.store.authToUid.remove(r.store.lastAuth);
				r.store.lastAuth = null;
			}
			return ShopServer.ok("退出成功", "");
		});
		s.route("Wap/Single/signIndex", r -> {
			Store.User u = r.user();
			if (u == null) {
				return ShopServer.fail("请先登录");
			}
			r.store.lastAuth = r.p("auth").trim();
			return ShopServer.ok(signBlock(r.store, u));
		});
		s.route("Wap/Single/signIn", r -> {
			Store.User u = r.user();
			if (u == null) {
				return ShopServer.fail("请先登录");
			}
			String today = day(r.store, r.store.now());
			if (u.signDays.contains(today)) {
				return ShopServer.fail("今天已经签到过了");
			}
			u.signDays.add(today);
			return ShopServer.ok("签到成功", signBlock(r.store, u));
		});
		s.route("Wap/Single/helpList", r -> {
			List<Object> l = new ArrayList<Object>();
			for (Map<String, Object> h : r.store.list("help")) {
				String id = Store.str(h.get("id"));
				l.add(Json.obj("id", id, "title", Store.str(h.get("title")), "url", Store.BASE
						+ "page/help/" + id));
			}
			return ShopServer.ok(l);
		});
		s.route("Wap/Single/agreement", r -> {
			String page = r.store.pages.get("agreement");
			return page != null ? page : "<html><body><h3>一元福利购用户协议</h3>"
					+ "<p>注册即表示您同意遵守本平台的购买、揭晓与配送规则。</p></body></html>";
		});
	}

	/** The user holding the QQ openid (type qq) or the WeChat unionid (type wx), or null. */
	static Store.User byOther(ShopServer.Req r) {
		boolean wx = "wx".equals(r.p("type"));
		String id = wx ? r.p("wx_unionid") : r.p("qq_openid");
		if (id.isEmpty()) {
			return null;
		}
		for (Store.User u : r.store.users.values()) {
			if (id.equals(wx ? u.wxUnionid : u.qqOpenid)) {
				return u;
			}
		}
		return null;
	}

	static String day(Store store, long t) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		f.setTimeZone(Store.ZONE);
		return f.format(new Date(t));
	}

	/** status 1 when signed in today; days signed in this month. */
	static Map<String, Object> signBlock(Store store, Store.User u) {
		String today = day(store, store.now());
		int days = 0;
		for (String d : u.signDays) {
			if (d.startsWith(today.substring(0, 8))) {
				days++;
			}
		}
		return Json.obj("status", u.signDays.contains(today) ? 1 : 0, "days", Integer.toString(days));
	}
}
