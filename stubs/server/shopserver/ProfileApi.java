package shopserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the shop server stand-in (test code, not the app): the profile endpoints. Nickname,
 * password, avatar upload (kept in Store.uploads, served under uploads/avatar), binding QQ/WeChat
 * ids and a phone, delivery addresses over the region tree of the data file, and the messages the
 * shop writes a user (Store.message, e.g. on a win).
 *
 * mobBindings carries no auth (the app sends none), so it binds the user this device used last
 * (Store.lastAuth), as loginout does. An address needs the SMS code of its mobile unless that
 * mobile is the account's own or, when editing, the address's own.
 */
class ProfileApi {
	static void register(ShopServer s) {
		s.route("Wap/Single/setNickName", r -> {
			Store.User u = signedIn(r);
			String nick = r.p("nick").trim();
			if (nick.isEmpty() || nick.length() > 16) {
				return ShopServer.fail("昵称应为1-16个字");
			}
			for (Store.User x : r.store.users.values()) {
				if (x != u && (nick.equals(x.username) || nick.equals(x.mobile))) {
					return ShopServer.fail("该昵称已被使用");
				}
			}
			u.username = nick;
			return ShopServer.ok("修改成功", "");
		});
		// a new password signs the user out everywhere
		s.route("Wap/Single/setPaswrd", r -> {
			Store.User u = signedIn(r);
			String pw = r.p("new");
			if (!u.password.equals(r.p("old"))) {
				return ShopServer.fail("原密码错误");
			}
			if (!pw.equals(r.p("rnew"))) {
				return ShopServer.fail("两次输入的密码不相同");
			}
			if (pw.length() < 6 || pw.length() > 16) {
				return ShopServer.fail("密码长度应为6-16位");
			}
			u.password = pw;
			for (String a : u.auths) {
				r.store.authToUid.remove(a);
			}
			u.auths.clear();
			return ShopServer.ok("修改成功", "");
		});
		s.route("Wap/Single/uploadAvater", r -> {
			Store.User u = signedIn(r);
			byte[] f = r.files.get("file");
			if (f == null || f.length == 0) {
				return ShopServer.fail("请选择图片");
			}
			String path = "uploads/avatar/" + u.uid + "-" + r.store.uploads.size() + ".jpg";
			r.store.uploads.put(path, f);
			u.avatar = Store.BASE + path;
			return ShopServer.ok("上传成功", "");
		});
		s.routePrefix("uploads/avatar", r -> {
			byte[] b = r.store.uploads.get(r.path.replaceFirst("^/+", ""));
			return b == null ? CoreApi.picture(r) : new ShopServer.Raw(200, "image/jpeg", b);
		});
		s.route("Wap/Single/boundWays", r -> {
			Store.User u = signedIn(r);
			boolean wx = "wx".equals(r.p("type"));
			String id = wx ? r.p("wx_unionid") : r.p("qq_openid");
			if (id.isEmpty()) {
				return ShopServer.fail("授权信息有误");
			}
			Store.User other = AccountApi.byOther(r);
			if (other != null && other != u) {
				return ShopServer.fail("该账号已绑定其他用户");
			}
			if (wx) {
				u.wxOpenid = r.p("wx_openid");
				u.wxUnionid = id;
			} else {
				u.qqOpenid = id;
			}
			return ShopServer.ok("绑定成功", "");
		});
		s.route("Wap/Single/unfastening", r -> {
			Store.User u = signedIn(r);
			if ("wx".equals(r.p("type"))) {
				if (u.wxUnionid.isEmpty()) {
					return ShopServer.fail("您还未绑定微信");
				}
				u.wxOpenid = u.wxUnionid = "";
			} else {
				if (u.qqOpenid.isEmpty()) {
					return ShopServer.fail("您还未绑定QQ");
				}
				u.qqOpenid = "";
			}
			return ShopServer.ok("解绑成功", "");
		});
		s.route("Wap/Single/mobBindings", r -> {
			Store.User u = r.store.userByAuth(r.store.lastAuth);
			String mob = r.p("mob").trim();
			if (u == null) {
				return ShopServer.fail("请先登录");
			}
			if (!r.store.checkSms(mob, r.p("smscode"))) {
				return ShopServer.fail("验证码错误");
			}
			Store.User other = r.store.userByMobile(mob);
			if (other != null && other != u) {
				return ShopServer.fail("该手机号已被其他账号绑定");
			}
			u.mobile = mob;
			r.store.smsCodes.remove(mob);
			return ShopServer.ok("绑定成功", "");
		});

		s.route("Wap/Single/getCityArea", r -> {
			List<Object> l = new ArrayList<Object>();
			for (Map<String, Object> c : r.store.list("regions")) {
				if (Store.str(c.get("parent_id")).equals(r.p("parentId").trim())) {
					l.add(c);
				}
			}
			return ShopServer.ok(l);
		});
		// the user's addresses, the default first
		s.route("Wap/Single/selAddress", r -> {
			Store.User u = signedIn(r);
			List<Object> l = new ArrayList<Object>();
			for (Store.Address a : r.store.addresses) {
				if (a.uid.equals(u.uid)) {
					Map<String, Object> m = Json.obj("adressid", a.id, "name", a.name, "mobile",
							a.mobile, "zip", a.zip, "address", a.address, "alipay", a.alipay,
							"true_name", a.true_name, "province", a.province, "city", a.city,
							"area", a.area, "areatext", a.areatext, "createtime", a.createtime,
							"defaultadress", a.isDefault ? "1" : "0");
					l.add(a.isDefault ? 0 : l.size(), m);
				}
			}
			return ShopServer.ok(l);
		});
		s.route("Wap/Single/delAddress", r -> {
			Store.Address a = r.store.address(signedIn(r), r.p("adressid").trim());
			if (a == null) {
				return ShopServer.fail("地址不存在");
			}
			r.store.addresses.remove(a);
			return ShopServer.ok("删除成功", "");
		});
		s.route("Wap/Single/inserAddres", r -> {
			Store.User u = signedIn(r);
			Store.Address a = new Store.Address();
			a.uid = u.uid;
			fill(r, u, a, null);
			a.id = r.store.newAddressId();
			a.createtime = r.store.timeText(r.store.now());
			r.store.addresses.add(a);
			return ShopServer.ok("添加成功", "");
		});
		s.route("Wap/Single/saveAdress", r -> {
			Store.User u = signedIn(r);
			Store.Address a = r.store.address(u, r.p("adressid").trim());
			if (a == null) {
				return ShopServer.fail("地址不存在");
			}
			fill(r, u, a, a.mobile);
			return ShopServer.ok("修改成功", "");
		});

		// newest first
		s.route("Wap/Single/meMsg", r -> {
			Store.User u = signedIn(r);
			List<Object> l = new ArrayList<Object>();
			for (Store.Msg m : r.store.messages) {
				if (m.uid.equals(u.uid)) {
					l.add(0, Json.obj("mid", m.mid, "content", m.content, "create_time", m.time));
				}
			}
			return ShopServer.ok(l);
		});
	}

	static Store.User signedIn(ShopServer.Req r) {
		Store.User u = r.user();
		if (u == null) {
			throw new Store.Refused("请先登录");
		}
		return u;
	}

	/** Checks the form and writes it into a; a default address makes the others plain. */
	static void fill(ShopServer.Req r, Store.User u, Store.Address a, String knownMobile) {
		String mob = r.p("mobile").trim();
		if (r.p("name").trim().isEmpty()) {
			throw new Store.Refused("请输入收货人姓名");
		}
		if (!mob.matches("1\\d{10}")) {
			throw new Store.Refused("请输入正确的手机号");
		}
		Map<String, Object> area = region(r.store, r.p("area").trim());
		Map<String, Object> city = area == null ? null : region(r.store, Store.str(area.get("parent_id")));
		Map<String, Object> prov = city == null ? null : region(r.store, Store.str(city.get("parent_id")));
		if (prov == null || !Store.str(prov.get("cid")).equals(r.p("province").trim())
				|| !Store.str(city.get("cid")).equals(r.p("city").trim())) {
			throw new Store.Refused("请选择省市区");
		}
		if (r.p("address").trim().isEmpty()) {
			throw new Store.Refused("请输入详细地址");
		}
		boolean known = mob.equals(u.mobile) || mob.equals(knownMobile);
		if (!known && !r.store.checkSms(mob, r.p("smscode"))) {
			throw new Store.Refused("验证码错误");
		}
		r.store.smsCodes.remove(mob);
		a.name = r.p("name").trim();
		a.mobile = mob;
		a.zip = r.p("zip").trim();
		a.address = r.p("address").trim();
		a.alipay = r.p("alipay").trim();
		a.true_name = r.p("true_name").trim();
		a.province = Store.str(prov.get("cid"));
		a.city = Store.str(city.get("cid"));
		a.area = Store.str(area.get("cid"));
		a.areatext = Store.str(prov.get("name")) + Store.str(city.get("name")) + Store.str(area.get("name"));
		a.isDefault = "1".equals(r.p("default").trim());
		if (a.isDefault) {
			for (Store.Address o : r.store.addresses) {
				if (o != a && o.uid.equals(u.uid)) {
					o.isDefault = false;
				}
			}
		}
	}

	/** The region of the cid, or null. */
	static Map<String, Object> region(Store store, String cid) {
		for (Map<String, Object> c : store.list("regions")) {
			if (Store.str(c.get("cid")).equals(cid)) {
				return c;
			}
		}
		return null;
	}
}
