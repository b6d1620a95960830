/*
 * Answers each named call from in-memory accounts, sessions, orders and SMS codes, plus the rows
 * of a seed. call() goes through dispatch, which handles the calls that need no session first,
 * then resolves the sid to an account for the rest. A Failure thrown anywhere, for example by need
 * or ownOrder, becomes its prepared answer in call. call is synchronized, and avatarFile locks the
 * same object.
 */
package backend;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * The API of the backend replacement: every call the app makes, computed from the seed, the
 * accounts and what they did. Answers have the shape
 * {"head":{"code","status","message"},"data":{...},"tables":{"list":[...]}}; code "1" is success,
 * "-1"/"auth" a missing or unknown session.
 */
public class Api {

	public static final String APK = "files/ucar-1.1.0.apk";

	/** An account and all it owns. */
	public static class Account {
		public String uid, mobile, password, names = "", gender = "0", avatar = "", email = "", birthday = "";
		public long tim = now();
		public int points;
		public final List<Map<String, String>> pointEvents = new ArrayList<>();
		public final List<Map<String, String>> favs = new ArrayList<>();
		public final List<Map<String, String>> locations = new ArrayList<>();
		public final List<Map<String, String>> cars = new ArrayList<>();
	}

	/** An order; ispay, serve_status and driving_status change as the order is paid and served. */
	public static class Order {
		public String orderno, serviceid, staffid = "", careTime = "", drawTime = "", drawAddress = "", summary = "", reviewService = "", reviewDriver = "";
		public String ispay = "0", isreview = "0", serveStatus = "0", drivingStatus = "0", isas = "0", serveBegin = "";
		public Account owner;
		public double amount;
		public boolean cancelled;
		public long tim = now();
	}

	final Seed seed;

	final String base;

	public final Map<String, Account> accounts = new LinkedHashMap<>();

	public final Map<String, Account> sessions = new HashMap<>();

	public final List<Order> orders = new ArrayList<>();

	/** The codes sent by SMS, by "module:mobile". */
	public final Map<String, String> vcodes = new HashMap<>();

	final Map<String, byte[]> avatars = new HashMap<>();

	public final List<Map<String, String>> crashes = new ArrayList<>();

	private final Random random = new Random();

	private int serial = 0;

	Api(Seed seed, String base) {
		this.seed = seed;
		this.base = base;
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** One answer being built. */
	static class Answer {
		final Map<String, Object> head = new LinkedHashMap<>(), data = new LinkedHashMap<>(), tables = new LinkedHashMap<>();

		Answer(String code, String status, String message) {
			head.put("code", code);
			head.put("status", status);
			head.put("message", message);
		}

		Answer put(String key, Object value) {
			data.put(key, value == null ? "" : String.valueOf(value));
			return this;
		}

		String json() {
			Map<String, Object> all = new LinkedHashMap<>();
			all.put("head", head);
			all.put("data", data);
			all.put("tables", tables);
			return Backend.json(all);
		}
	}

	static Answer ok() {
		return new Answer("1", "succeed", "");
	}

	static Answer ok(String message) {
		return new Answer("1", "succeed", message);
	}

	/** A failure; its message stands in data as well, where some screens read it. */
	static Answer fail(String message) {
		return new Answer("0", "failed", message).put("message", message);
	}

	/** Thrown to answer a failure at once. */
	static class Failure extends RuntimeException {
		final Answer answer;

		Failure(Answer answer) {
			super(answer.head.get("message").toString());
			this.answer = answer;
		}
	}

	static Failure failure(String message) {
		return new Failure(fail(message));
	}

	static String need(Map<String, String> p, String key, String message) {
		String v = p.getOrDefault(key, "").trim();
		if (v.isEmpty() || v.equals("null")) throw failure(message);
		return v;
	}

	Account account(Map<String, String> p) {
		Account a = sessions.get(p.getOrDefault("sid", ""));
		if (a == null) throw new Failure(new Answer("-1", "auth", "请先登录"));
		return a;
	}

	public synchronized String call(String name, Map<String, String> p) {
		try {
			return dispatch(name, p).json();
		} catch (Failure f) {
			return f.answer.json();
		}
	}

	Answer dispatch(String name, Map<String, String> p) {
		String action = p.getOrDefault("action", "");
		switch (name) {
			case "account.login": return login(p);
			case "account.register": return register(p);
			case "account.reset": return reset(p);
			case "common.vcode": return vcode(p, action);
			case "common.slider": return list(seed.rows("slider"), p);
			case "services.term": return terms();
			case "services.query": return action.equals("info") ? serviceInfo(p) : services(p);
			case "driver.query": return drivers(p);
			case "car.model": return models(p, action);
			case "update": return update();
			case "crash": crashes.add(p); return ok();
			default:
		}
		Account a = account(p);
		switch (name) {
			case "account.info": return ok().put("names", URLEncoder.encode(a.names, StandardCharsets.UTF_8)).put("avatar", a.avatar).put("birthday", a.birthday)
					.put("email", a.email).put("tim", a.tim).put("gender", a.gender);
			case "account.logout": sessions.values().remove(a); return ok("退出成功");
			case "account.modify.info":
				a.names = need(p, "names", "请输入姓名");
				a.gender = p.getOrDefault("gender", "0");
				return ok("保存成功");
			case "account.modify.password": return password(a, p);
			case "account.modify.mobile": return mobile(a, p);
			case "account.modify.avatar": return avatar(a, p);
			case "account.fav": return fav(a, p, action);
			case "account.location": return location(a, p, action);
			case "car.manage": return car(a, p, action);
			case "car.peccancy": return peccancy(a, p);
			case "points.query": return list(a.pointEvents, p).put("points", a.points);
			case "order.manage": return order(a, p, action);
			default: return fail("未知接口 " + name);
		}
	}

	// ---------------------------------------------------------------- lists

	/** One page of rows: page and listnum in, page, rows, total and pagetotal out. */
	static Answer list(List<Map<String, String>> all, Map<String, String> p) {
		int listnum = Math.max(1, parse(p.get("listnum"), 10));
		int page = Math.max(1, parse(p.get("page"), 1));
		int from = Math.min(all.size(), (page - 1) * listnum), to = Math.min(all.size(), page * listnum);
		Answer answer = ok();
		answer.tables.put("list", new ArrayList<>(all.subList(from, to)));
		return answer.put("page", page).put("rows", to - from).put("total", all.size()).put("pagetotal", (all.size() + listnum - 1) / listnum);
	}

	static int parse(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	static double num(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	public static Map<String, String> row(String... kv) {
		Map<String, String> row = new LinkedHashMap<>();
		for (int i = 0; i + 1 < kv.length; i += 2) row.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		return row;
	}

	static String money(double d) {
		return String.format("%.2f", d);
	}

	// ---------------------------------------------------------------- accounts

	static String mobileOf(Map<String, String> p, String key) {
		String m = p.getOrDefault(key, "").trim();
		if (!m.matches("1\\d{10}")) throw failure("请输入正确的手机号");
		return m;
	}

	void checkCode(String module, String mobile, Map<String, String> p) {
		String code = vcodes.get(module + ":" + mobile);
		if (code == null || !code.equals(p.getOrDefault("vcode", "").trim())) throw failure("验证码错误");
		vcodes.remove(module + ":" + mobile);
	}

	Answer login(Map<String, String> p) {
		Account a = accounts.get(need(p, "account", "请输入账号"));
		String password = need(p, "password", "请输入密码");
		if (a == null) return fail("账号不存在");
		if (!a.password.equals(password)) return fail("密码错误");
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, a);
		return ok("登录成功").put("sid", sid).put("avatar", a.avatar);
	}

	Answer register(Map<String, String> p) {
		String mobile = mobileOf(p, "mobile");
		String password = need(p, "password", "请输入密码");
		if (accounts.containsKey(mobile)) return fail("该手机号已注册");
		checkCode("register", mobile, p);
		Account a = new Account();
		a.uid = String.valueOf(1000 + accounts.size() + 1);
		a.mobile = mobile;
		a.password = password;
		a.avatar = avatarPath(a.uid);
		accounts.put(mobile, a);
		points(a, "注册奖励", 100);
		return ok("注册成功");
	}

	void points(Account a, String type, int change) {
		a.points += change;
		a.pointEvents.add(0, row("type.name", type, "chg_points", (change > 0 ? "+" : "") + change, "tim", String.valueOf(now())));
	}

	Answer reset(Map<String, String> p) {
		String mobile = mobileOf(p, "mobile");
		String password = need(p, "password", "请输入新密码");
		if (!password.equals(p.getOrDefault("password2", ""))) return fail("两次输入的密码不一致");
		Account a = accounts.get(mobile);
		if (a == null) return fail("该手机号未注册");
		checkCode("reset", mobile, p);
		a.password = password;
		return ok("重置成功");
	}

	Answer vcode(Map<String, String> p, String action) {
		String mobile = mobileOf(p, "mobile");
		String module = need(p, "module", "缺少验证码类型");
		switch (module) {
			case "register":
				if (accounts.containsKey(mobile)) return fail("该手机号已注册");
				break;
			case "reset":
				if (!accounts.containsKey(mobile)) return fail("该手机号未注册");
				break;
			case "mobile":
				if (!account(p).mobile.equals(mobile)) return fail("请输入当前绑定的手机号");
				break;
			default:
				return fail("未知的验证码类型");
		}
		vcodes.put(module + ":" + mobile, String.format("%04d", random.nextInt(10000)));
		return ok("验证码已发送");
	}

	Answer password(Account a, Map<String, String> p) {
		if (!a.password.equals(p.getOrDefault("oldpassword", ""))) return fail("原密码错误");
		String password = need(p, "password", "请输入新密码");
		if (!password.equals(p.getOrDefault("password2", ""))) return fail("两次输入的密码不一致");
		a.password = password;
		return ok("修改成功");
	}

	Answer mobile(Account a, Map<String, String> p) {
		String mobile = mobileOf(p, "mobile");
		if (accounts.containsKey(mobile)) return fail("该手机号已被使用");
		checkCode("mobile", a.mobile, p);
		accounts.remove(a.mobile);
		a.mobile = mobile;
		accounts.put(mobile, a);
		return ok("修改成功");
	}

	Answer avatar(Account a, Map<String, String> p) {
		byte[] image;
		try {
			image = Base64.getMimeDecoder().decode(need(p, "basecode", "没有图片"));
		} catch (IllegalArgumentException e) {
			return fail("图片格式不正确");
		}
		// One file per account: each upload replaces its bytes under the path the account has had
		// since registration.
		avatars.put(a.avatar.substring(a.avatar.lastIndexOf('/') + 1), image);
		return ok("上传成功").put("avatar", a.avatar);
	}

	/** The avatar path of an account, given at registration; the placeholder until the first upload. */
	public static String avatarPath(String uid) {
		return "avatars/u" + uid + ".jpg";
	}

	byte[] avatarFile(String name) {
		synchronized (this) {
			return avatars.get(name);
		}
	}

	// ---------------------------------------------------------------- favourites, addresses

	Answer fav(Account a, Map<String, String> p, String action) {
		String module = need(p, "module", "缺少收藏类型");
		if (!module.equals("services") && !module.equals("driver")) return fail("未知的收藏类型");
		if (action.isEmpty()) {
			List<Map<String, String>> rows = new ArrayList<>();
			for (Map<String, String> f : a.favs) if (f.get("module").equals(module)) rows.add(favRow(module, f.get("rootid")));
			return list(rows, p);
		}
		String rootid = need(p, "rootid", "缺少收藏对象");
		Map<String, String> found = null;
		for (Map<String, String> f : a.favs) if (f.get("module").equals(module) && f.get("rootid").equals(rootid)) found = f;
		switch (action) {
			case "check":
				return found != null ? ok("已收藏") : new Answer("2", "failed", "未收藏");
			case "create":
				if (seed.find(module.equals("driver") ? "drivers" : "services", module.equals("driver") ? "uid" : "id", rootid) == null) return fail("收藏的内容不存在");
				if (found != null) return fail("已经收藏过了");
				a.favs.add(0, row("module", module, "rootid", rootid));
				return ok("收藏成功");
			case "cancel":
				if (found == null) return fail("没有收藏");
				a.favs.remove(found);
				return ok("取消成功");
			default:
				return fail("未知操作");
		}
	}

	Map<String, String> favRow(String module, String rootid) {
		if (module.equals("driver")) {
			Map<String, String> d = seed.find("drivers", "uid", rootid);
			return row("rootid", rootid, "res.avatar", d.get("avatar"), "res.names", d.get("names"), "res.driving", d.get("driving"));
		}
		Map<String, String> s = seed.find("services", "id", rootid);
		Map<String, String> store = seed.find("stores", "id", s.get("store"));
		return row("rootid", rootid, "res.types", s.get("types"), "store.logo", store.get("logo"), "store.name", store.get("name"), "res.topic", s.get("topic"), "res.price", s.get("price"));
	}

	Answer location(Account a, Map<String, String> p, String action) {
		switch (action) {
			case "list":
				return list(a.locations, p);
			case "add": {
				Map<String, String> l = row("id", String.valueOf(++serial), "lat", p.getOrDefault("lat", ""), "lng", p.getOrDefault("lng", ""),
						"address", need(p, "address", "请选择地址"), "remark", p.getOrDefault("remark", ""), "tim", String.valueOf(now()));
				a.locations.add(0, l);
				return ok("添加成功").put("id", l.get("id"));
			}
			case "modify": {
				Map<String, String> l = ownLocation(a, p);
				l.put("address", need(p, "address", "请选择地址"));
				for (String k : new String[]{"lat", "lng", "remark"}) l.put(k, p.getOrDefault(k, l.get(k)));
				l.put("tim", String.valueOf(now()));
				return ok("修改成功");
			}
			case "delete":
				a.locations.remove(ownLocation(a, p));
				return ok("删除成功");
			default:
				return fail("未知操作");
		}
	}

	Map<String, String> ownLocation(Account a, Map<String, String> p) {
		String id = need(p, "id", "缺少地址");
		for (Map<String, String> l : a.locations) if (l.get("id").equals(id)) return l;
		throw failure("地址不存在");
	}

	// ---------------------------------------------------------------- cars

	Answer models(Map<String, String> p, String action) {
		String father = action.isEmpty() ? "0" : need(p, "father", "缺少上级车型");
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> m : seed.rows("models")) {
			if (m.get("father").equals(father)) rows.add(row("id", m.get("no"), "no", m.get("no"), "name", m.get("name"), "logo", m.get("logo"), "lvl", m.get("lvl")));
		}
		if (!action.isEmpty() && seed.find("models", "no", father) == null) return fail("车型不存在");
		Answer answer = ok().put("rows", rows.size());
		answer.tables.put("list", rows);
		return answer;
	}

	/** The brand logo of a model name. */
	String logoOf(String model) {
		Map<String, String> m = seed.find("models", "name", model);
		while (m != null && !m.get("father").equals("0")) m = seed.find("models", "no", m.get("father"));
		return m == null ? "" : m.get("logo");
	}

	Map<String, String> ownCar(Account a, Map<String, String> p) {
		String carno = need(p, "carno", "缺少车辆");
		for (Map<String, String> c : a.cars) if (c.get("carno").equals(carno)) return c;
		throw failure("车辆不存在");
	}

	Answer car(Account a, Map<String, String> p, String action) {
		switch (action) {
			case "list": {
				List<Map<String, String>> rows = new ArrayList<>();
				for (Map<String, String> c : a.cars) {
					Map<String, String> r = new LinkedHashMap<>(c);
					r.put("logo", logoOf(c.get("model")));
					rows.add(r);
				}
				return list(rows, p);
			}
			case "info": {
				Answer answer = ok();
				ownCar(a, p).forEach(answer::put);
				return answer;
			}
			case "create":
			case "modify": {
				Map<String, String> c = action.equals("create") ? row("carno", String.valueOf(++serial)) : ownCar(a, p);
				c.put("model", need(p, "model", "请选择车型"));
				c.put("lp", need(p, "lp", "请输入车牌号").toUpperCase());
				c.put("engineno", need(p, "engineno", "请输入发动机号"));
				c.put("engine", c.get("engineno"));
				c.put("color", need(p, "color", "请选择颜色"));
				if (action.equals("create")) a.cars.add(0, c);
				return ok("保存成功").put("carno", c.get("carno"));
			}
			case "remove":
				a.cars.remove(ownCar(a, p));
				return ok("删除成功");
			default:
				return fail("未知操作");
		}
	}

	Answer peccancy(Account a, Map<String, String> p) {
		String lp = ownCar(a, p).get("lp");
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> r : seed.rows("peccancy")) if (r.get("lp").equals(lp)) rows.add(r);
		if (p.containsKey("page")) return list(rows, p);
		return ok(rows.isEmpty() ? lp + " 暂无违章记录" : lp + " 有 " + rows.size() + " 条违章记录").put("rows", rows.size());
	}

	// ---------------------------------------------------------------- services, drivers

	Answer terms() {
		Answer answer = ok();
		seed.pairs("terms").forEach(answer::put);
		return answer;
	}

	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	static String distanceText(double metres) {
		return metres < 1000 ? Math.round(metres) + "m" : String.format("%.1fkm", metres / 1000);
	}

	/** Distance in metres from the asked position, or -1 without one. */
	static double from(Map<String, String> p, Map<String, String> place) {
		double lat = num(p.getOrDefault("lat", "")), lng = num(p.getOrDefault("lng", ""));
		if (lat <= 0 || lng <= 0) return -1;
		return distance(lat, lng, num(place.get("lat")), num(place.get("lng")));
	}

	static boolean all(String v) {
		return v == null || v.isEmpty() || v.equals("all");
	}

	Answer services(Map<String, String> p) {
		String types = p.get("types"), type = p.get("type"), area = p.get("area"), limit = p.get("distance"), order = p.getOrDefault("order", "");
		List<Map<String, String>> rows = new ArrayList<>();
		Map<Map<String, String>, Double> dist = new HashMap<>();
		for (Map<String, String> s : seed.rows("services")) {
			Map<String, String> store = seed.find("stores", "id", s.get("store"));
			double d = from(p, store);
			if (!all(types) && !s.get("types").equals(types)) continue;
			if (!all(type) && !store.get("type").equals(type)) continue;
			if (!all(area) && !store.get("area").equals(area)) continue;
			if (!all(limit) && d >= 0 && d > num(limit)) continue;
			Map<String, String> r = row("id", s.get("id"), "topic", s.get("topic"), "store.name", store.get("name"), "store.type", store.get("type"), "store.logo", store.get("logo"),
					"price", s.get("price"), "price_old", s.get("price_old"), "distances", d < 0 ? "" : distanceText(d));
			dist.put(r, d);
			rows.add(r);
		}
		Comparator<Map<String, String>> byPrice = Comparator.comparingDouble(r -> num(r.get("price")));
		if (order.equals("price")) rows.sort(byPrice);
		else if (order.equals("price_desc")) rows.sort(byPrice.reversed());
		else if (order.equals("distance")) rows.sort(Comparator.comparingDouble(dist::get));
		return list(rows, p);
	}

	Answer serviceInfo(Map<String, String> p) {
		Map<String, String> s = seed.find("services", "id", need(p, "id", "缺少服务"));
		if (s == null) return fail("服务不存在");
		Map<String, String> store = seed.find("stores", "id", s.get("store"));
		return ok().put("topic", "<b>" + s.get("topic") + "</b>").put("price", s.get("price")).put("price_old", s.get("price_old"))
				.put("storename", store.get("name")).put("storeaddress", store.get("address")).put("storeid", store.get("id"));
	}

	Answer drivers(Map<String, String> p) {
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> d : seed.rows("drivers")) {
			double m = from(p, d);
			rows.add(row("uid", d.get("uid"), "names", d.get("names"), "mobile", d.get("mobile"), "price", d.get("price"), "avatar", d.get("avatar"),
					"driving", d.get("driving"), "distances", m < 0 ? "" : distanceText(m), "m", String.valueOf(m)));
		}
		rows.sort(Comparator.comparingDouble(r -> num(r.get("m"))));
		return list(rows, p);
	}

	// ---------------------------------------------------------------- orders

	Order ownOrder(Account a, Map<String, String> p) {
		String no = need(p, "orderno", "缺少订单号");
		for (Order o : orders) if (o.orderno.equals(no) && o.owner == a && !o.cancelled) return o;
		throw failure("订单不存在");
	}

	Answer order(Account a, Map<String, String> p, String action) {
		switch (action) {
			case "":
				return orders(a, p);
			case "create":
				return createOrder(a, p);
			case "info":
				return orderInfo(ownOrder(a, p));
			case "cancel": {
				Order o = ownOrder(a, p);
				if (o.ispay.equals("1")) return fail("已支付的订单不能取消");
				o.cancelled = true;
				return ok("订单已取消");
			}
			case "review": {
				Order o = ownOrder(a, p);
				if (o.isreview.equals("1")) return fail("订单已评价");
				o.reviewService = need(p, "summary_service", "请填写服务评价");
				if (!o.staffid.isEmpty()) o.reviewDriver = need(p, "summary_driver", "请填写司机评价");
				o.isreview = "1";
				points(a, "评价奖励", 10);
				return ok("评价成功");
			}
			case "pay": {
				Order o = ownOrder(a, p);
				if (o.ispay.equals("1")) return fail("订单已支付");
				String channel = need(p, "type", "请选择支付方式");
				return ok().put("payinfo", "orderno=" + o.orderno + "&amount=" + money(o.amount) + "&channel=" + channel);
			}
			case "paycheck":
				return ok().put("ispay", ownOrder(a, p).ispay);
			default:
				return fail("未知操作");
		}
	}

	Answer createOrder(Account a, Map<String, String> p) {
		Map<String, String> s = seed.find("services", "id", need(p, "serviceid", "请选择服务"));
		if (s == null) return fail("服务不存在");
		Order o = new Order();
		o.serviceid = s.get("id");
		o.amount = num(s.get("price"));
		if (p.containsKey("staffid")) {
			Map<String, String> d = seed.find("drivers", "uid", need(p, "staffid", "请选择司机"));
			if (d == null) return fail("司机不存在");
			o.staffid = d.get("uid");
			o.drawTime = need(p, "draw_time", "请选择接车时间");
			o.drawAddress = need(p, "draw_address", "请填写接车地址");
			o.amount += num(d.get("price"));
		} else {
			o.careTime = need(p, "care_time", "请选择预约到店时间");
			o.summary = p.getOrDefault("draw_summary", "");
		}
		o.owner = a;
		o.orderno = new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", ++serial);
		orders.add(0, o);
		return ok("订单生成成功").put("orderno", o.orderno);
	}

	Answer orders(Account a, Map<String, String> p) {
		List<Map<String, String>> rows = new ArrayList<>();
		for (Order o : orders) {
			if (o.owner != a || o.cancelled) continue;
			if (p.containsKey("ispay") && !o.ispay.equals("0")) continue;
			if (p.containsKey("isserve") && !(o.ispay.equals("1") && !o.serveStatus.equals("1"))) continue;
			if (p.containsKey("isreview") && !(o.serveStatus.equals("1") && o.isreview.equals("0"))) continue;
			if (p.containsKey("isas") && !o.isas.equals("1")) continue;
			Map<String, String> s = seed.find("services", "id", o.serviceid), store = seed.find("stores", "id", s.get("store"));
			rows.add(row("orderno", o.orderno, "topic", s.get("topic"), "amount", money(o.amount), "status.name", status(o), "pay.name", o.ispay.equals("1") ? "已支付" : "未支付",
					"store.logo", store.get("logo"), "store.name", store.get("name"), "staffid", o.staffid, "ispay", o.ispay, "isreview", o.isreview,
					"serve_status", o.serveStatus, "driving_status", o.drivingStatus, "isas", o.isas));
		}
		return list(rows, p);
	}

	static String status(Order o) {
		if (o.ispay.equals("0")) return "待付款";
		if (!o.serveStatus.equals("1")) return "待服务";
		return o.isreview.equals("1") ? "已完成" : "待评价";
	}

	Answer orderInfo(Order o) {
		Map<String, String> s = seed.find("services", "id", o.serviceid), store = seed.find("stores", "id", s.get("store"));
		Map<String, String> d = o.staffid.isEmpty() ? row() : seed.find("drivers", "uid", o.staffid);
		Answer answer = ok().put("orderno", o.orderno).put("topic", s.get("topic")).put("store.name", store.get("name")).put("store.address", store.get("address"))
				.put("amount", money(o.amount)).put("ispay", o.ispay).put("qrcode", "UCAR-PICKUP-" + o.orderno).put("staffid", o.staffid)
				.put("serve_begin", o.serveBegin).put("draw_address", o.drawAddress).put("draw_time", o.drawTime).put("care_time", o.careTime)
				.put("driver.price", d.getOrDefault("price", "")).put("driver.mobile", d.getOrDefault("mobile", "")).put("driver.name", d.getOrDefault("names", ""));
		List<Map<String, String>> photos = new ArrayList<>();
		if (o.serveStatus.equals("1")) {
			photos.add(row("pic", base + "web/images/order-" + o.orderno + "-1.jpg", "remark", "更换机油"));
			photos.add(row("pic", base + "web/images/order-" + o.orderno + "-2.jpg", "remark", ""));
		}
		answer.put("orderServices.count", photos.size());
		answer.tables.put("orderservices", photos);
		return answer;
	}

	// ---------------------------------------------------------------- update

	Answer update() {
		Answer answer = ok();
		seed.pairs("update").forEach(answer::put);
		return answer.put("url", base + APK);
	}
}
