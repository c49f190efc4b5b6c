// Stand-in for the app's backend logic: the work of every app/api/*.php endpoint, state kept in memory.
package appserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

class Api {
	static final String ROOT = "https://app-server.example/app/";
	static final int PAGE = 5;
	static final List<String> PROFILE = Arrays.asList("head", "nickname", "email", "sex", "city", "city_id", "about",
			"birthday", "phone", "tag", "cover");
	static final Gson GSON = new Gson();
	static final Random RND = new Random();
	static final Comparator<Moment> NEWEST = Comparator.comparing((Moment m) -> m.date)
			.thenComparing(m -> Integer.parseInt(m.id)).reversed();

	static class User {
		String id, username, chat_username, nickname = "", head = "", cover = "", email = "", sex = "", birthday = "",
				about = "", phone = "", city = "", city_id = "", tag = "";
		transient String password, third;
		transient Double lat, lng;
	}

	static class Moment {
		String id, content, date;
		User user;
		List<String> img = new ArrayList<>();
		Set<User> likes = new HashSet<>();
		List<Comment> comments = new ArrayList<>();
	}

	static class Comment {
		String id, content, time;
		User user;
	}

	static class Notify {
		String id, message, come;
		User from, to;
		boolean open = true;
	}

	static class Entry {
		String content, point, time;
		transient User user;
	}

	static class Mark {
		User user;
		JsonObject show;
	}

	static JsonObject data;
	static int seq;
	static final List<User> users = new ArrayList<>();
	static final Set<String> friends = new HashSet<>(), signs = new HashSet<>(), verified = new HashSet<>();
	static final Map<String, String[]> codes = new HashMap<>();
	static final List<Notify> notifies = new ArrayList<>();
	static final List<Moment> moments = new ArrayList<>();
	static final List<Entry> points = new ArrayList<>();
	static final List<Mark> marks = new ArrayList<>();
	static final Map<String, byte[]> files = new HashMap<>();

	static class Fail extends RuntimeException {
		Fail(String message) {
			super(message);
		}
	}

	/** The reply envelope for one call, or null when there is no such endpoint. */
	static synchronized JsonObject call(String name, Map<String, String> f, Map<String, byte[]> up) {
		JsonObject o = new JsonObject();
		try {
			JsonElement r = run(name, f, up);
			if (r == null) return null;
			o.addProperty("status", "ok");
			o.add("results", r);
		} catch (Exception e) {
			if (!(e instanceof Fail)) e.printStackTrace();
			o.addProperty("status", "error");
			o.add("results", msg(e instanceof Fail ? e.getMessage() : "系统繁忙，请稍后重试"));
		}
		return o;
	}

	static JsonElement run(String name, Map<String, String> f, Map<String, byte[]> up) {
		switch (name) {
		// account
		case "app_login": {
			User u = find(x -> x.username.equals(p(f, "username")) && x.password.equals(p(f, "password")));
			if (u == null) throw new Fail("用户名或密码错误");
			return info(u, u);
		}
		case "app_reg": {
			String n = p(f, "username").trim();
			if (n.isEmpty() || p(f, "password").isEmpty()) throw new Fail("用户名和密码不能为空");
			if (find(x -> x.username.equals(n)) != null) throw new Fail("用户名已存在");
			return obj("message", "注册成功", "id", add(n, p(f, "password")).id);
		}
		case "app_third_reg": {
			String third = p(f, "type") + ":" + p(f, "uid");
			if (p(f, "uid").isEmpty()) throw new Fail("获取用户资料失败");
			User u = find(x -> third.equals(x.third));
			if (u == null) {
				u = add(("24".equals(p(f, "type")) ? "qq_" : "wb_") + p(f, "uid"), Long.toHexString(RND.nextLong()));
				u.third = third;
				u.nickname = p(f, "name");
				u.head = p(f, "icon");
				u.sex = p(f, "sex");
				u.about = p(f, "about");
				u.birthday = p(f, "birthday");
			}
			return obj("message", "登录成功", "username", u.username, "password", u.password, "user_id", u.id);
		}
		case "app_send_phone_verify_code": {
			String phone = p(f, "phone"), code = String.format("%06d", RND.nextInt(1000000));
			if (!phone.matches("1\\d{10}")) throw new Fail("手机号码格式不正确");
			codes.put(phone, new String[] {code, "" + System.currentTimeMillis()});
			// The code is printed to the console here rather than sent to the phone as a text
			// message.
			System.out.println("[appserver] SMS to " + phone + ": 验证码 " + code);
			return msg("验证码已发送");
		}
		case "app_phone_verify": {
			String[] c = codes.get(p(f, "phone"));
			if (c == null || !c[0].equals(p(f, "verify")) || System.currentTimeMillis() - Long.parseLong(c[1]) > 600000)
				throw new Fail("验证码错误");
			codes.remove(p(f, "phone"));
			verified.add(p(f, "phone"));
			return msg("验证成功");
		}
		case "app_set_phone": {
			User u = me(f);
			if (!verified.remove(p(f, "type"))) throw new Fail("手机号码未验证");
			u.phone = p(f, "type");
			return msg("手机号码已绑定");
		}
		case "app_change_password": {
			User u = me(f);
			if (!u.password.equals(p(f, "oldpassword"))) throw new Fail("原密码错误");
			if (p(f, "password").isEmpty()) throw new Fail("新密码不能为空");
			u.password = p(f, "password");
			return msg("密码修改成功");
		}
		// profile
		case "app_upload": {
			me(f);
			byte[] b = up.isEmpty() ? Base64.getMimeDecoder().decode(p(f, "data_base64")) : up.values().iterator().next();
			if (b.length == 0) throw new Fail("图片为空");
			String path = "upload/" + next() + "_" + p(f, "filename").replaceAll("[^\\w.]", "");
			files.put(path, b);
			return obj("message", "上传成功", "url", ROOT + path);
		}
		case "app_profile_save": {
			User u = me(f);
			for (String k : PROFILE)
				if (f.containsKey(k) && !k.equals("tag") && !k.equals("cover")) set(u, k, f.get(k));
			return msg("修改成功");
		}
		case "app_save_user_tag":
			me(f).tag = p(f, "tag");
			return msg("标签已保存");
		case "app_get_hot_tag": {
			me(f);
			Map<String, Long> use = users.stream().flatMap(x -> tags(x.tag).stream())
					.collect(Collectors.groupingBy(t -> t, Collectors.counting()));
			Set<String> hot = new LinkedHashSet<>(strings(data.getAsJsonObject("tags"), "hot"));
			use.entrySet().stream().sorted(Map.Entry.<String, Long>comparingByValue().reversed()).limit(5)
					.forEach(e -> hot.add(e.getKey()));
			List<String> normal = strings(data.getAsJsonObject("tags"), "normal");
			normal.removeAll(hot);
			return obj("hot", "," + String.join(",", hot), "normal", "," + String.join(",", normal));
		}
		case "app_set_user_cover":
			me(f).cover = p(f, "cover");
			return msg("封面已更换");
		case "app_save_user_location": {
			User u = me(f);
			u.lat = num(p(f, "latitude"));
			u.lng = num(p(f, "longitude"));
			return msg("位置已保存");
		}
		case "app_get_user_detail":
			return info(user(p(f, "id")), find(x -> x.id.equals(p(f, "user_id"))));
		// finding users, friends
		case "app_search_recommand_user": {
			User u = me(f);
			return users(users.stream().filter(x -> x != u && !friend(u, x)).sorted(Comparator.comparing(x -> -common(u, x)))
					.limit(20), u);
		}
		case "app_search_user_by_key": {
			User u = me(f);
			String key = p(f, "key").trim().toLowerCase();
			if (key.isEmpty()) throw new Fail("请输入关键字");
			return users(users.stream().filter(x -> x != u
					&& (x.nickname + "\n" + x.username).toLowerCase().contains(key)), u);
		}
		case "app_search_user_by_tag": {
			User u = me(f);
			if (tags(u.tag).isEmpty()) throw new Fail("请先设置你的标签");
			JsonArray a = users(users.stream().filter(x -> x != u && common(u, x) > 0)
					.sorted(Comparator.comparing(x -> -common(u, x))), u);
			if (a.size() == 0) throw new Fail("没有找到和你标签相同的人");
			return a;
		}
		case "app_search_near_user": {
			User u = me(f);
			if (u.lat == null) throw new Fail("还没有你的位置");
			JsonArray a = new JsonArray();
			users.stream().filter(x -> x != u && x.lat != null)
					.sorted(Comparator.comparing(x -> dist(u.lat, u.lng, x.lat, x.lng))).limit(50).forEach(x -> {
						JsonObject o = info(x, u);
						o.addProperty("distance", "" + Math.round(dist(u.lat, u.lng, x.lat, x.lng)));
						a.add(o);
					});
			return a;
		}
		case "app_add_friend_notify": {
			User u = me(f), t = find(x -> x.chat_username.equals(p(f, "friend_id")));
			if (t == null) throw new Fail("用户不存在");
			if (t == u) throw new Fail("不能添加自己为好友");
			if (friend(u, t)) throw new Fail("你们已经是好友了");
			if (notifies.stream().anyMatch(n -> n.open && n.from == u && n.to == t)) throw new Fail("已经发送过好友请求");
			Notify n = new Notify();
			n.id = next();
			n.from = u;
			n.to = t;
			n.message = p(f, "message");
			n.come = p(f, "come");
			notifies.add(n);
			return msg("好友请求已发送");
		}
		case "app_notify_list": {
			User u = me(f);
			JsonArray a = new JsonArray();
			for (Notify n : notifies)
				if (n.open && n.to == u) {
					JsonObject o = info(n.from, u);
					o.addProperty("notify_id", n.id);
					o.addProperty("message", n.message);
					JsonElement come = data.getAsJsonObject("come").get(n.come);
					o.addProperty("come", come == null ? n.come : come.getAsString());
					a.add(o);
				}
			return a;
		}
		case "app_agree_friend_notify": {
			User u = me(f);
			Notify n = notifies.stream().filter(x -> x.open && x.to == u && x.id.equals(p(f, "notify_id"))).findFirst()
					.orElseThrow(() -> new Fail("好友请求不存在"));
			n.open = false;
			if (!"1".equals(p(f, "agree"))) return msg("已拒绝");
			befriend(u, n.from);
			return msg("已添加好友");
		}
		case "app_get_friend_list": {
			User u = me(f);
			return users(users.stream().filter(x -> friend(u, x)), u);
		}
		case "app_get_user_detail_by_chatname": {
			User u = me(f);
			List<String> names = Arrays.asList(p(f, "chat_name").split(","));
			return users(users.stream().filter(x -> names.contains(x.chat_username)), u);
		}
		// shows
		case "app_get_city":
			return data.get("provinces");
		case "app_get_news_banner": {
			JsonArray a = new JsonArray();
			for (JsonElement b : data.getAsJsonArray("banners"))
				a.add(obj("id", str(b, "id"), "type", str(b, "type"), "url", abs(str(b, "url")), "img", abs(str(b, "img"))));
			return a;
		}
		case "app_get_news_sort":
			return data.get("categories");
		case "app_get_news": {
			int page = p(f, "page").isEmpty() ? 1 : Integer.parseInt(p(f, "page"));
			Set<String> in = cities(p(f, "city_id"));
			return shows(s -> str(s, "sort_id").equals(p(f, "sort_id")) && (in == null || in.contains(str(s, "city_id"))),
					(page - 1) * PAGE, PAGE);
		}
		case "app_get_news_by_date": {
			String d = p(f, "date");
			if (d.isEmpty()) throw new Fail("日期不能为空");
			return shows(s -> cut(str(s, "start_day"), d).compareTo(d) <= 0 && cut(str(s, "end_day"), d).compareTo(d) >= 0, 0, 99);
		}
		case "app_search_news": {
			String key = p(f, "key").trim().toLowerCase();
			if (key.isEmpty()) throw new Fail("搜索关键词不能为空");
			return shows(s -> (str(s, "title") + str(s, "content") + str(s, "local") + cityName(str(s, "city_id")))
					.toLowerCase().contains(key), 0, 99);
		}
		case "app_get_news_detail": {
			JsonObject s = show(p(f, "id")), r = showBean(s);
			r.addProperty("content", "<p>" + str(s, "content").replace("\n", "</p><p>") + "</p>");
			r.addProperty("local", str(s, "local"));
			r.addProperty("ticket", str(s, "ticket"));
			JsonArray people = new JsonArray();
			for (Mark m : marks)
				if (m.show == s) people.add(obj("id", m.user.id, "head", m.user.head));
			r.add("peoples", people);
			return r;
		}
		case "app_news_go": {
			User u = me(f);
			JsonObject s = show(p(f, "news_id"));
			if (marks.stream().anyMatch(m -> m.user == u && m.show == s)) throw new Fail("已经在你的想去列表里了");
			Mark m = new Mark();
			m.user = u;
			m.show = s;
			marks.add(m);
			return msg("已加入想去");
		}
		case "app_news_go_list": {
			User u = user(p(f, "user_id"));
			JsonArray a = new JsonArray();
			for (int i = marks.size() - 1; i >= 0; i--)
				if (marks.get(i).user == u) a.add(showBean(marks.get(i).show));
			return a;
		}
		case "app_news_sign": {
			User u = me(f);
			JsonObject s = show(p(f, "news_id"));
			String key = "news:" + u.id + ":" + str(s, "id");
			if (signs.contains(key)) throw new Fail("你已经签到过了");
			if (dist(num(p(f, "latitude")), num(p(f, "longitude")), s.get("lat").getAsDouble(), s.get("lng").getAsDouble()) > 3000)
				throw new Fail("你不在展会现场，不能签到");
			signs.add(key);
			return msg(gain(u, "展会签到：" + str(s, "title"), 10));
		}
		case "app_sign": {
			User u = me(f);
			num(p(f, "latitude"));
			if (!signs.add("app:" + u.id + ":" + now("yyyy-MM-dd"))) throw new Fail("今天已经签到过了");
			return msg(gain(u, "每日签到", 5));
		}
		case "app_point_list": {
			User u = me(f);
			JsonArray a = new JsonArray();
			for (int i = points.size() - 1; i >= 0; i--) {
				Entry e = points.get(i);
				if (e.user == u && (p(f, "type").isEmpty() || "use".equals(p(f, "type")) == e.point.startsWith("-")))
					a.add(GSON.toJsonTree(e));
			}
			JsonObject r = obj("total", total(u));
			r.add("detail", a);
			return r;
		}
		// moments
		case "app_hot_moment":
			me(f);
			return moments(moments.stream().sorted(Comparator.comparing((Moment m) -> m.likes.size() + m.comments.size())
					.reversed().thenComparing(NEWEST)));
		case "app_get_user_moment_list": {
			User u = user(p(f, "id"));
			return moments(moments.stream().filter(m -> m.user == u).sorted(NEWEST));
		}
		case "app_get_friend_moment_list": {
			User u = me(f);
			return moments(moments.stream().filter(m -> m.user == u || friend(u, m.user)).sorted(NEWEST));
		}
		case "app_post_moment": {
			User u = me(f);
			if (p(f, "content").trim().isEmpty()) throw new Fail("内容不能为空");
			Moment m = new Moment();
			m.id = next();
			m.user = u;
			m.content = p(f, "content");
			m.date = now("yyyy-MM-dd HH:mm");
			for (String i : p(f, "imgs").split(","))
				if (!i.trim().isEmpty()) m.img.add(i.trim());
			moments.add(m);
			return obj("message", "发布成功", "id", m.id);
		}
		case "app_add_moment_like": {
			User u = me(f);
			if (!moment(p(f, "moment_id")).likes.add(u)) throw new Fail("你已经赞过了");
			return msg("点赞成功");
		}
		case "app_add_moment_comment": {
			User u = me(f);
			Moment m = moment(p(f, "moment_id"));
			if (p(f, "content").trim().isEmpty()) throw new Fail("评论不能为空");
			Comment c = comment(m, u, p(f, "content"), now("yyyy-MM-dd HH:mm"));
			return obj("message", "评论成功", "id", c.id);
		}
		case "app_moment_comment": {
			User u = me(f);
			List<JsonObject> list = new ArrayList<>();
			for (Moment m : moments)
				for (Comment c : m.comments)
					if (m.user == u && c.user != u) {
						JsonObject o = comment(c);
						o.addProperty("moment_id", m.id);
						o.addProperty("img", m.img.isEmpty() ? "" : m.img.get(0));
						list.add(o);
					}
			list.sort(Comparator.comparing((JsonObject o) -> -Integer.parseInt(str(o, "id"))));
			JsonArray a = new JsonArray();
			list.forEach(a::add);
			return a;
		}
		case "app_del_moment": {
			User u = me(f);
			Moment m = moment(p(f, "moment_id"));
			if (m.user != u) throw new Fail("只能删除自己的说说");
			moments.remove(m);
			return msg("删除成功");
		}
		case "app_del_moment_comment": {
			User u = me(f);
			for (Moment m : moments)
				for (Comment c : m.comments)
					if (c.id.equals(p(f, "comment_id"))) {
						if (c.user != u && m.user != u) throw new Fail("不能删除别人的评论");
						m.comments.remove(c);
						return msg("删除成功");
					}
			throw new Fail("评论不存在");
		}
		default:
			return null;
		}
	}

	// ---- data file

	static void load(File file) throws IOException {
		try (Reader r = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(r).getAsJsonObject();
		}
		for (JsonElement e : data.getAsJsonArray("users")) {
			User u = add(str(e, "username"), str(e, "password"));
			for (String k : PROFILE)
				if (e.getAsJsonObject().has(k)) set(u, k, str(e, k));
			u.head = abs(u.head);
			u.cover = abs(u.cover);
			if (e.getAsJsonObject().has("lat")) {
				u.lat = num(str(e, "lat"));
				u.lng = num(str(e, "lng"));
			}
		}
		for (JsonElement e : data.getAsJsonArray("friends"))
			befriend(named(e.getAsJsonArray().get(0).getAsString()), named(e.getAsJsonArray().get(1).getAsString()));
		for (JsonElement e : data.getAsJsonArray("moments")) {
			Moment m = new Moment();
			m.id = next();
			m.user = named(str(e, "user"));
			m.content = str(e, "content");
			m.date = str(e, "date");
			for (String i : strings(e.getAsJsonObject(), "img"))
				m.img.add(abs(i));
			moments.add(m);
			for (JsonElement c : e.getAsJsonObject().getAsJsonArray("comments"))
				comment(m, named(str(c, "user")), str(c, "content"), m.date);
		}
	}

	// ---- users

	static User add(String username, String password) {
		User u = new User();
		u.id = next();
		u.username = username;
		u.password = password;
		u.nickname = username;
		u.chat_username = "u" + u.id;
		users.add(u);
		return u;
	}

	static void set(User u, String field, String value) {
		try {
			User.class.getDeclaredField(field).set(u, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(field, e);
		}
	}

	static User find(Predicate<User> test) {
		return users.stream().filter(test).findFirst().orElse(null);
	}

	static User user(String id) {
		User u = find(x -> x.id.equals(id));
		if (u == null) throw new Fail("用户不存在");
		return u;
	}

	static User me(Map<String, String> f) {
		User u = find(x -> x.id.equals(p(f, "user_id")));
		if (u == null) throw new Fail("请先登录");
		return u;
	}

	static User named(String username) {
		return find(x -> x.username.equals(username));
	}

	/** A user's profile as the app's UserInfo / UserDetail / AddFriendRequest read it; isFriend is as seen by viewer. */
	static JsonObject info(User u, User viewer) {
		JsonObject o = GSON.toJsonTree(u).getAsJsonObject();
		String friend = viewer != null && friend(viewer, u) ? "1" : "0";
		o.addProperty("user_id", u.id);
		o.addProperty("sexStr", u.sex.matches("1|m|男") ? "男" : u.sex.matches("2|f|女") ? "女" : "保密");
		o.addProperty("location", u.city);
		o.addProperty("point", total(u));
		o.addProperty("isFriend", friend);
		o.addProperty("isfriend", friend);
		return o;
	}

	static JsonArray users(Stream<User> list, User viewer) {
		JsonArray a = new JsonArray();
		list.forEach(x -> a.add(info(x, viewer)));
		return a;
	}

	static boolean friend(User a, User b) {
		return friends.contains(a.id + ":" + b.id);
	}

	static void befriend(User a, User b) {
		friends.add(a.id + ":" + b.id);
		friends.add(b.id + ":" + a.id);
	}

	static List<String> tags(String tag) {
		List<String> list = new ArrayList<>(Arrays.asList(tag.split(",")));
		list.removeIf(String::isEmpty);
		return list;
	}

	static int common(User a, User b) {
		List<String> t = tags(a.tag);
		t.retainAll(tags(b.tag));
		return t.size();
	}

	static String gain(User u, String content, int point) {
		Entry e = new Entry();
		e.user = u;
		e.content = content;
		e.point = "+" + point;
		e.time = now("yyyy-MM-dd HH:mm");
		points.add(e);
		return "签到成功，积分+" + point;
	}

	static String total(User u) {
		return "" + points.stream().filter(e -> e.user == u).mapToInt(e -> Integer.parseInt(e.point)).sum();
	}

	// ---- shows

	static JsonObject show(String id) {
		for (JsonElement s : data.getAsJsonArray("shows"))
			if (str(s, "id").equals(id)) return s.getAsJsonObject();
		throw new Fail("展览不存在");
	}

	static JsonObject showBean(JsonObject s) {
		String start = str(s, "start_day"), end = str(s, "end_day");
		return obj("id", str(s, "id"), "sort_id", str(s, "sort_id"), "title", str(s, "title"), "content", str(s, "content"),
				"img", abs(str(s, "img")), "time", start.equals(end) ? start : start + " 至 " + end, "city_id",
				str(s, "city_id"), "city", cityName(str(s, "city_id")), "go", marks.stream().filter(m -> m.show == s).count(),
				"start_day", start, "end_day", end);
	}

	/** The shows passing test, by start day, limit of them from skip on. */
	static JsonArray shows(Predicate<JsonObject> test, int skip, int limit) {
		List<JsonObject> list = new ArrayList<>();
		data.getAsJsonArray("shows").forEach(e -> list.add(e.getAsJsonObject()));
		JsonArray a = new JsonArray();
		list.stream().filter(test).sorted(Comparator.comparing((JsonObject x) -> str(x, "start_day"))).skip(skip).limit(limit)
				.forEach(x -> a.add(showBean(x)));
		return a;
	}

	/** The city ids a city_id stands for: null for 0 (nationwide), the whole province for its 全省 entry. */
	static Set<String> cities(String id) {
		if (id.isEmpty() || id.equals("0")) return null;
		for (JsonElement p : data.getAsJsonArray("provinces")) {
			Set<String> all = new HashSet<>();
			boolean whole = false;
			for (JsonElement c : p.getAsJsonObject().getAsJsonArray("sub")) {
				all.add(str(c, "id"));
				whole |= str(c, "id").equals(id) && str(c, "name").equals("全省");
			}
			if (whole) return all;
		}
		return Collections.singleton(id);
	}

	static String cityName(String id) {
		for (JsonElement p : data.getAsJsonArray("provinces"))
			for (JsonElement c : p.getAsJsonObject().getAsJsonArray("sub"))
				if (str(c, "id").equals(id)) return str(c, "name");
		return "";
	}

	/** Cuts a yyyy-MM-dd day to the length of the asked date, so "2026-12" matches whole months. */
	static String cut(String day, String like) {
		return day.length() > like.length() ? day.substring(0, like.length()) : day;
	}

	// ---- moments

	static Moment moment(String id) {
		for (Moment m : moments)
			if (m.id.equals(id)) return m;
		throw new Fail("说说不存在");
	}

	static Comment comment(Moment m, User u, String content, String time) {
		Comment c = new Comment();
		c.id = next();
		c.user = u;
		c.content = content;
		c.time = time;
		m.comments.add(c);
		return c;
	}

	static JsonObject comment(Comment c) {
		return obj("id", c.id, "user_id", c.user.id, "nickname", c.user.nickname, "head", c.user.head, "content", c.content,
				"time", c.time);
	}

	static JsonArray moments(Stream<Moment> list) {
		JsonArray a = new JsonArray();
		list.forEach(m -> {
			JsonObject o = obj("id", m.id, "user_id", m.user.id, "nickname", m.user.nickname, "head", m.user.head, "content",
					m.content, "date", m.date, "like_count", m.likes.size(), "comment_count", m.comments.size());
			o.add("img", GSON.toJsonTree(m.img));
			JsonArray cs = new JsonArray();
			m.comments.forEach(c -> cs.add(comment(c)));
			o.add("comment", cs);
			a.add(o);
		});
		return a;
	}

	// ---- helpers

	static String next() {
		return "" + ++seq;
	}

	static String p(Map<String, String> f, String key) {
		String v = f.get(key);
		return v == null ? "" : v;
	}

	static String str(JsonElement o, String key) {
		JsonElement v = o.getAsJsonObject().get(key);
		return v == null || v.isJsonNull() ? "" : v.getAsString();
	}

	static List<String> strings(JsonObject o, String key) {
		List<String> list = new ArrayList<>();
		o.getAsJsonArray(key).forEach(e -> list.add(e.getAsString()));
		return list;
	}

	static double num(String s) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			throw new Fail("位置信息无效");
		}
	}

	static String abs(String url) {
		return url.isEmpty() || url.startsWith("http") ? url : ROOT + url;
	}

	static String now(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}

	/** An object of string values from key, value pairs. */
	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2)
			o.addProperty((String) kv[i], String.valueOf(kv[i + 1]));
		return o;
	}

	static JsonObject msg(String message) {
		return obj("message", message);
	}

	static double dist(double lat1, double lng1, double lat2, double lng2) {
		double r = Math.PI / 180, x = Math.sin((lat2 - lat1) * r / 2), y = Math.sin((lng2 - lng1) * r / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(x * x + Math.cos(lat1 * r) * Math.cos(lat2 * r) * y * y));
	}
}
