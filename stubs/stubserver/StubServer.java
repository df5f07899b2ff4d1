/*
 * Stands in for the app's own HTTP server: every path the app requests (GET with query parameters,
 * JSON answers named as the model classes' fields), with in-memory state seeded from data.json.
 * /stub/driver/next plays the driver's side; /img/ serves a placeholder head picture.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class StubServer {

	private interface Api {
		JSONObject answer(JSONObject user, Map<String, String> p);
	}

	private static final long CODE_MILLIS = 10 * 60 * 1000;
	private static final long DAY_MILLIS = 24 * 60 * 60 * 1000;

	/** An order no driver takes within this time ends as cancelled (data.json search_seconds). */
	private final long searchMillis;

	private final HttpServer server;
	private final JSONObject data;
	private final JSONArray drivers;
	private final Map<String, Api> open = new HashMap<>();
	private final Map<String, Api> signedIn = new HashMap<>();
	private final Map<String, JSONObject> accounts = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Map<String, Long> codeTimes = new HashMap<>();
	private final List<JSONObject> orders = new ArrayList<>();
	private final List<JSONObject> feedbacks = new ArrayList<>();
	private final Random random = new Random();
	private int nextId = 1000;

	private StubServer(int port) throws IOException {
		data = JSON.parseObject(StubServer.class.getResourceAsStream("data.json"), StandardCharsets.UTF_8, JSONObject.class);
		drivers = data.getJSONArray("drivers");
		searchMillis = data.getLongValue("search_seconds") * 1000;
		open.put("/ju8user/getCode", this::getCode);
		open.put("/ju8user/login", this::login);
		open.put("/map/nearbyDrivers", this::nearbyDrivers);
		open.put("/price/list", (u, p) -> ok().fluentPut("list", data.getJSONArray("prices")));
		open.put("/ju8driver/detail", this::driverDetail);
		open.put("/ju8driver/comment", this::driverComment);
		open.put("/stub/driver/next", this::driverNext);
		signedIn.put("/ju8user/info", (u, p) -> info(u));
		signedIn.put("/ju8user/update", this::update);
		signedIn.put("/ju8user/msg", (u, p) -> ok().fluentPut("msgs", data.getJSONArray("msgs")));
		signedIn.put("/order/place/quick", this::placeQuick);
		signedIn.put("/order/current", this::current);
		signedIn.put("/order/cancel", this::cancel);
		signedIn.put("/order/complaint", this::complaint);
		signedIn.put("/order/history", this::history);
		signedIn.put("/order/history/info", this::historyInfo);
		signedIn.put("/ju8user/order/pay", this::pay);
		signedIn.put("/account/ju8user/trade/create", this::tradeCreate);
		signedIn.put("/account/ju8user/sync/paymentNotify", this::paymentNotify);
		signedIn.put("/ju8user/trade/list", (u, p) -> ok().fluentPut("list", u.getJSONArray("trades")));
		signedIn.put("/ju8driver/grade", this::grade);
		signedIn.put("/ju8user/coupon/share", this::couponShare);
		signedIn.put("/ju8feedback/submit", this::feedback);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
	}

	public static StubServer start(int port) throws IOException {
		StubServer s = new StubServer(port);
		s.server.start();
		return s;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8099).getUrl());
	}

	public synchronized String lastCode(String phone) {
		return codes.get(phone);
	}

	public synchronized String call(String path, Map<String, String> params) {
		Map<String, String> p = params == null ? new HashMap<String, String>() : params;
		JSONObject user = null;
		Api api = open.get(path);
		if (api == null) {
			api = signedIn.get(path);
			if (api == null) {
				return fail("unknown path " + path).toJSONString();
			}
			user = accounts.get(p.get("phone_number"));
			if (user == null || !user.getString("token_id").equals(p.get("token_id"))) {
				return fail("请重新登录").fluentPut("token_status", "0").toJSONString();
			}
		}
		JSONObject r;
		try {
			r = api.answer(user, p);
		} catch (RuntimeException e) {
			r = fail("参数错误");
		}
		return r.toJSONString();
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body;
		if (path.startsWith("/img/")) {
			// every driver's head picture is the same placeholder
			body = StubServer.class.getResourceAsStream("head.png").readAllBytes();
			ex.getResponseHeaders().set("Content-Type", "image/png");
		} else {
			Map<String, String> p = new HashMap<>();
			String query = ex.getRequestURI().getRawQuery();
			for (String pair : query == null ? new String[0] : query.split("&")) {
				int eq = pair.indexOf('=');
				// a parameter sent without "=" had a null value: not sent
				if (eq > 0) {
					p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
			body = call(path, p).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		}
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/* ---------- account ---------- */

	private JSONObject getCode(JSONObject u, Map<String, String> p) {
		String phone = p.get("phone_number");
		if (phone == null || !phone.matches("1[3-9]\\d{9}")) {
			return fail("请输入正确的手机号");
		}
		String code = String.format("%04d", random.nextInt(10000));
		codes.put(phone, code);
		codeTimes.put(phone, System.currentTimeMillis());
		// Prints the code to standard output; no SMS is sent.
		System.out.println("SMS " + phone + " verify code " + code);
		return ok();
	}

	private JSONObject login(JSONObject u, Map<String, String> p) {
		String phone = p.get("phone_number");
		Long time = codeTimes.get(phone);
		if (time == null || System.currentTimeMillis() - time > CODE_MILLIS || !codes.get(phone).equals(p.get("verify_code"))) {
			return fail("验证码错误");
		}
		codeTimes.remove(phone);
		JSONObject user = accounts.get(phone);
		if (user == null) {
			JSONObject a = data.getJSONObject("new_account");
			user = copy(new JSONObject(), a, "nickname", "sex", "urgent_contact_phone_number", "common_destination");
			user.put("phone_number", phone);
			user.put("balance", a.getBigDecimal("balance"));
			JSONArray coupons = new JSONArray();
			for (Object o : a.getJSONArray("coupons")) {
				JSONObject c = (JSONObject) o;
				coupons.add(copy(new JSONObject(), c, "name", "money")
						.fluentPut("id", String.valueOf(nextId++))
						.fluentPut("expiration_time", System.currentTimeMillis() + c.getIntValue("valid_days") * DAY_MILLIS)
						.fluentPut("is_used", 0));
			}
			user.put("coupon", coupons);
			user.put("trades", new JSONArray());
			accounts.put(phone, user);
		}
		user.put("token_id", UUID.randomUUID().toString().replace("-", ""));
		return ok().fluentPut("token_id", user.getString("token_id"));
	}

	private JSONObject info(JSONObject u) {
		JSONObject r = copy(ok(), u, "nickname", "sex", "urgent_contact_phone_number", "common_destination");
		r.put("balance", money(u.getBigDecimal("balance")));
		JSONArray coupons = new JSONArray();
		for (Object o : u.getJSONArray("coupon")) {
			JSONObject c = (JSONObject) o;
			boolean used = c.getIntValue("is_used") == 1;
			boolean expired = c.getLongValue("expiration_time") < System.currentTimeMillis();
			coupons.add(copy(new JSONObject(), c, "id", "name", "money", "expiration_time", "is_used")
					.fluentPut("is_valid", used || expired ? 0 : 1)
					.fluentPut("display_msg", used ? "已使用" : expired ? "已过期" : "可用"));
		}
		return r.fluentPut("coupon", coupons);
	}

	private JSONObject update(JSONObject u, Map<String, String> p) {
		for (String k : new String[] {"nickname", "sex", "urgent_contact_phone_number", "common_destination"}) {
			if (p.containsKey(k)) {
				u.put(k, p.get(k));
			}
		}
		return info(u);
	}

	private JSONObject feedback(JSONObject u, Map<String, String> p) {
		feedbacks.add(new JSONObject().fluentPut("phone_number", u.getString("phone_number"))
				.fluentPut("content", p.get("content")).fluentPut("time", System.currentTimeMillis()));
		return ok();
	}

	/* ---------- drivers ---------- */

	private JSONObject driver(String driverId) {
		for (Object o : drivers) {
			if (((JSONObject) o).getString("driver_id").equals(driverId)) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	private static double metres(JSONObject d, double lat, double lng) {
		double lat2 = d.getDoubleValue("driver_latitude"), lng2 = d.getDoubleValue("driver_longitude");
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat) / 2), 2)
				+ Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng) / 2), 2);
		return 6371000 * 2 * Math.asin(Math.sqrt(a));
	}

	/** Free drivers within radius_metres of the point, nearest first. */
	private List<JSONObject> freeDrivers(double lat, double lng) {
		List<JSONObject> list = new ArrayList<>();
		for (Object o : drivers) {
			JSONObject d = (JSONObject) o;
			if (!d.getBooleanValue("busy") && metres(d, lat, lng) <= data.getDoubleValue("radius_metres")) {
				list.add(d);
			}
		}
		list.sort(Comparator.comparingDouble(d -> metres(d, lat, lng)));
		return list;
	}

	/** The driver's public fields; grade is the mean of its comments' grades. */
	private JSONObject driverInfo(JSONObject d) {
		JSONObject r = copy(new JSONObject(), d, "id", "driver_id", "driver_name", "driver_phone", "drive_time", "driving_years",
				"hometown", "driver_latitude", "driver_longitude");
		BigDecimal sum = BigDecimal.ZERO;
		JSONArray comments = d.getJSONArray("comments");
		for (Object o : comments) {
			sum = sum.add(((JSONObject) o).getBigDecimal("grade"));
		}
		r.put("grade", sum.divide(BigDecimal.valueOf(comments.size()), 1, RoundingMode.HALF_UP).toPlainString());
		r.put("driver_img", getUrl() + d.getString("driver_img"));
		r.put("driver_status", d.getBooleanValue("busy") ? "1" : "0");
		return r;
	}

	private JSONObject nearbyDrivers(JSONObject u, Map<String, String> p) {
		double lat = Double.parseDouble(p.get("latitude")), lng = Double.parseDouble(p.get("longitude"));
		JSONArray list = new JSONArray();
		for (JSONObject d : freeDrivers(lat, lng)) {
			list.add(driverInfo(d).fluentPut("distance", String.valueOf(Math.round(metres(d, lat, lng)))));
		}
		return ok().fluentPut("list", list);
	}

	private JSONObject driverDetail(JSONObject u, Map<String, String> p) {
		JSONObject d = driver(p.get("driver_id"));
		if (d == null) {
			return fail("司机不存在");
		}
		JSONObject r = driverInfo(d);
		return r.fluentPut("hometown_city_name", d.getString("hometown")).fluentPut("status", "1");
	}

	private JSONObject driverComment(JSONObject u, Map<String, String> p) {
		JSONObject d = driver(p.get("driver_id"));
		if (d == null) {
			return fail("司机不存在");
		}
		JSONArray all = d.getJSONArray("comments");
		int size = Integer.parseInt(p.get("page_size"));
		int from = Math.min(all.size(), (Integer.parseInt(p.get("page_no")) - 1) * size);
		return ok().fluentPut("total", all.size()).fluentPut("list", all.subList(from, Math.min(all.size(), from + size)));
	}

	private JSONObject grade(JSONObject u, Map<String, String> p) {
		JSONObject o = userOrder(u, p.get("order_id"));
		if (o == null || stage(o) < 5 || "1".equals(o.getString("is_evaluated"))) {
			return fail("订单不能评价");
		}
		String grade = new BigDecimal(p.get("grade")).toPlainString();
		o.put("is_evaluated", "1");
		o.put("order_score", grade);
		o.put("other_comments", p.get("suggestion"));
		o.put("fast_evaluation", p.get("fast_evaluation"));
		driver(o.getString("driver_id")).getJSONArray("comments").add(0, new JSONObject().fluentPut("grade", grade)
				.fluentPut("suggestion", p.get("suggestion")).fluentPut("comment_time", format(System.currentTimeMillis())));
		return ok();
	}

	/* ---------- orders ---------- */

	private static int stage(JSONObject o) {
		return o.getJSONArray("times").size();
	}

	private static long time(JSONObject o, int stage) {
		return o.getJSONArray("times").getLongValue(stage - 1);
	}

	private boolean cancelled(JSONObject o) {
		if (stage(o) == 1 && System.currentTimeMillis() - time(o, 1) > searchMillis) {
			o.put("cancelled", true);
		}
		return o.getBooleanValue("cancelled");
	}

	/** The user's orders, newest first. */
	private List<JSONObject> userOrders(JSONObject u) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject o : orders) {
			if (o.getString("phone_number").equals(u.getString("phone_number"))) {
				list.add(0, o);
			}
		}
		return list;
	}

	private JSONObject userOrder(JSONObject u, String orderId) {
		for (JSONObject o : userOrders(u)) {
			if (o.getString("order_id").equals(orderId)) {
				return o;
			}
		}
		return null;
	}

	/** Latest order not cancelled; open ones are those not paid yet. */
	private JSONObject latestOrder(JSONObject u, boolean openOnly) {
		for (JSONObject o : userOrders(u)) {
			if (!cancelled(o) && !(openOnly && o.containsKey("pay_type"))) {
				return o;
			}
		}
		return null;
	}

	private JSONObject placeQuick(JSONObject u, Map<String, String> p) {
		if (latestOrder(u, true) != null) {
			return fail("您还有未完成的订单");
		}
		JSONObject o = copy(new JSONObject(), u, "phone_number");
		o.put("order_id", String.valueOf(nextId++));
		o.put("contact_phone_number", p.get("contact_phone_number"));
		o.put("driver_number", p.get("driver_number"));
		o.put("departure", p.get("address"));
		o.put("departure_lat", String.valueOf(Double.parseDouble(p.get("latitude"))));
		o.put("departure_lng", String.valueOf(Double.parseDouble(p.get("longitude"))));
		o.put("times", new JSONArray().fluentAdd(System.currentTimeMillis()));
		o.put("is_evaluated", "0");
		o.put("complaints", new JSONArray());
		orders.add(o);
		return ok().fluentPut("order_id", o.getString("order_id"));
	}

	private JSONObject current(JSONObject u, Map<String, String> p) {
		JSONObject o = latestOrder(u, false);
		JSONArray list = new JSONArray();
		JSONObject r = ok().fluentPut("list", list);
		if (o == null) {
			return r;
		}
		// status entries "1" placed, "2" driver accepted, "3" driver arrived and waiting, "4" driving, "5" bill sent
		for (int i = 1; i <= stage(o); i++) {
			list.add(new JSONObject().fluentPut("order_status", String.valueOf(i)).fluentPut("order_status_time", format(time(o, i))));
		}
		if (o.containsKey("driver_id")) {
			r.putAll(driverInfo(driver(o.getString("driver_id"))));
		}
		copy(r, o, "order_id", "pay_type", "cost", "mileage");
		return r.fluentPut("wait_cost", money(waitCost(o)));
	}

	private JSONObject cancel(JSONObject u, Map<String, String> p) {
		JSONObject o = userOrder(u, p.get("order_id"));
		if (o == null || cancelled(o) || stage(o) >= 4) {
			return fail("订单不能取消");
		}
		o.put("cancelled", true);
		o.put("cancel_reason", p.get("reason"));
		o.put("cancel_other_reason", p.get("other_reason"));
		if (o.containsKey("driver_id")) {
			driver(o.getString("driver_id")).put("busy", false);
		}
		return ok();
	}

	private JSONObject complaint(JSONObject u, Map<String, String> p) {
		JSONObject o = userOrder(u, p.get("order_id"));
		if (o == null) {
			return fail("订单不存在");
		}
		o.getJSONArray("complaints").add(new JSONObject().fluentPut("reason", p.get("reason"))
				.fluentPut("other_reason", p.get("other_reason")).fluentPut("time", System.currentTimeMillis()));
		return ok();
	}

	/** The driver's side: moves the order one stage on (the bill step takes mileage in km, destination and its point). */
	private JSONObject driverNext(JSONObject u, Map<String, String> p) {
		JSONObject o = null;
		for (JSONObject x : orders) {
			if (x.getString("order_id").equals(p.get("order_id"))) {
				o = x;
			}
		}
		if (o == null || cancelled(o) || stage(o) == 5) {
			return fail("订单不存在或已结束");
		}
		JSONObject d;
		if (stage(o) == 1) {
			List<JSONObject> free = freeDrivers(o.getDoubleValue("departure_lat"), o.getDoubleValue("departure_lng"));
			if (free.isEmpty()) {
				return fail("附近没有空闲司机");
			}
			d = free.get(0);
			d.put("busy", true);
			o.put("driver_id", d.getString("driver_id"));
		} else {
			d = driver(o.getString("driver_id"));
		}
		if (stage(o) == 2) {
			d.put("driver_latitude", o.getString("departure_lat"));
			d.put("driver_longitude", o.getString("departure_lng"));
		} else if (stage(o) == 4) {
			o.put("mileage", new BigDecimal(p.get("mileage")).toPlainString());
			o.put("destination", p.get("destination"));
			o.put("destination_lat", String.valueOf(Double.parseDouble(p.getOrDefault("destination_lat", o.getString("departure_lat")))));
			o.put("destination_lng", String.valueOf(Double.parseDouble(p.getOrDefault("destination_lng", o.getString("departure_lng")))));
			d.put("driver_latitude", o.getString("destination_lat"));
			d.put("driver_longitude", o.getString("destination_lng"));
			d.put("drive_time", String.valueOf(d.getIntValue("drive_time") + 1));
			d.put("busy", false);
		}
		o.getJSONArray("times").add(System.currentTimeMillis());
		if (stage(o) == 5) {
			o.put("cost", money(bill(o)));
		}
		return copy(ok(), o, "order_id", "driver_id", "cost").fluentPut("order_status", String.valueOf(stage(o)));
	}

	/** The driver's waiting, from arrival to the drive's start (or now); 0 before arrival. */
	private static long waitMillis(JSONObject o) {
		return stage(o) < 3 ? 0 : (stage(o) > 3 ? time(o, 4) : System.currentTimeMillis()) - time(o, 3);
	}

	/** Waiting past wait_free_minutes costs wait_fee_per_minute a minute. */
	private BigDecimal waitCost(JSONObject o) {
		long minutes = waitMillis(o) / 60000;
		return data.getBigDecimal("wait_fee_per_minute").multiply(BigDecimal.valueOf(Math.max(0, minutes - data.getIntValue("wait_free_minutes"))));
	}

	/*
	 * The bill: the price of the price-table period ("HH:mm-HH:mm") holding the order's start time is the
	 * start fare and covers base_km; each further km, rounded up, costs per_km; plus the wait cost.
	 */
	private BigDecimal bill(JSONObject o) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time(o, 1));
		int minute = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
		BigDecimal fare = BigDecimal.ZERO;
		for (Object x : data.getJSONArray("prices")) {
			String[] period = ((JSONObject) x).getString("time_period").split("[-:]");
			if (Integer.parseInt(period[0]) * 60 + Integer.parseInt(period[1]) <= minute
					&& minute < Integer.parseInt(period[2]) * 60 + Integer.parseInt(period[3])) {
				fare = ((JSONObject) x).getBigDecimal("price");
			}
		}
		BigDecimal extraKm = new BigDecimal(o.getString("mileage")).subtract(data.getBigDecimal("base_km"))
				.setScale(0, RoundingMode.CEILING).max(BigDecimal.ZERO);
		return fare.add(extraKm.multiply(data.getBigDecimal("per_km"))).add(waitCost(o));
	}

	private JSONObject history(JSONObject u, Map<String, String> p) {
		JSONArray list = new JSONArray();
		for (JSONObject o : userOrders(u)) {
			if (stage(o) == 5) {
				list.add(copy(new JSONObject(), o, "cost", "departure", "destination", "order_id", "driver_id", "is_evaluated")
						.fluentPut("order_end_time", format(time(o, 5))));
			}
		}
		return ok().fluentPut("list", list);
	}

	private JSONObject historyInfo(JSONObject u, Map<String, String> p) {
		JSONObject o = userOrder(u, p.get("order_id"));
		if (o == null) {
			return fail("订单不存在");
		}
		JSONObject r = copy(ok(), o, "order_id", "cost", "mileage", "departure", "destination", "departure_lat", "departure_lng",
				"destination_lat", "destination_lng", "pay_type", "account_cost", "preferential_cost", "is_evaluated", "order_score",
				"other_comments", "driver_id");
		r.put("order_create_date", String.valueOf(time(o, 1)));
		r.put("order_create_time", format(time(o, 1)));
		if (stage(o) == 5) {
			r.put("order_end_date", String.valueOf(time(o, 5)));
			r.put("order_end_time", format(time(o, 5)));
		}
		r.put("wait_time", String.valueOf(waitMillis(o)));
		if (o.containsKey("driver_id")) {
			JSONObject d = driverInfo(driver(o.getString("driver_id")));
			copy(r, d, "driver_name", "driver_img", "driving_years", "grade", "drive_time", "driver_phone");
			r.put("native_place", d.getString("hometown"));
		}
		return r;
	}

	/* ---------- money ---------- */

	private JSONObject pay(JSONObject u, Map<String, String> p) {
		JSONObject o = userOrder(u, p.get("order_id"));
		if (o == null || stage(o) < 5 || o.containsKey("pay_type")) {
			return fail("订单不能支付");
		}
		BigDecimal cost = o.getBigDecimal("cost");
		if ("1".equals(p.get("pay_type"))) {
			o.put("pay_type", "1");
			return ok();
		}
		if (!"0".equals(p.get("pay_type"))) {
			return fail("支付方式错误");
		}
		JSONObject coupon = null;
		for (Object c : u.getJSONArray("coupon")) {
			if (((JSONObject) c).getString("id").equals(p.get("coupon_id"))) {
				coupon = (JSONObject) c;
			}
		}
		if (!"0".equals(p.get("coupon_id"))
				&& (coupon == null || coupon.getIntValue("is_used") == 1 || coupon.getLongValue("expiration_time") < System.currentTimeMillis())) {
			return fail("优惠券不可用");
		}
		BigDecimal off = coupon == null ? BigDecimal.ZERO : cost.min(coupon.getBigDecimal("money"));
		BigDecimal due = cost.subtract(off);
		if (u.getBigDecimal("balance").compareTo(due) < 0) {
			return fail("余额不足，请充值或选择其他支付方式");
		}
		u.put("balance", u.getBigDecimal("balance").subtract(due));
		if (coupon != null) {
			coupon.put("is_used", 1);
		}
		trade(u, "代驾支付", due.negate(), 1);
		o.put("pay_type", "0");
		o.put("account_cost", money(due));
		o.put("preferential_cost", money(off));
		return ok();
	}

	private JSONObject trade(JSONObject u, String typeName, BigDecimal amount, int status) {
		JSONObject t = new JSONObject().fluentPut("inner_transaction_id", String.valueOf(nextId++)).fluentPut("type_name", typeName)
				.fluentPut("create_time", String.valueOf(System.currentTimeMillis())).fluentPut("amount", amount).fluentPut("status", status);
		u.getJSONArray("trades").add(0, t);
		return t;
	}

	/** A charge waiting for its channel: trade status 0 until paymentNotify settles it. */
	private JSONObject tradeCreate(JSONObject u, Map<String, String> p) {
		BigDecimal fee = new BigDecimal(p.get("fee"));
		String typeName = data.getJSONObject("trade_types").getString(p.get("type"));
		if (fee.signum() <= 0 || typeName == null) {
			return fail("参数错误");
		}
		String id = trade(u, typeName, fee, 0).getString("inner_transaction_id");
		JSONObject wx = data.getJSONObject("wxpay");
		JSONObject r = copy(ok(), wx, "appid", "partnerid");
		r.put("inner_transaction_id", id);
		r.put("transaction_id", "T" + id);
		r.put("notify_url", getUrl() + "/account/ju8user/sync/paymentNotify");
		// Made from the trade id here; a real prepay id is issued by the payment service.
		r.put("prepay_id", "wx" + id);
		r.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
		r.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		String signed = "appid=" + r.getString("appid") + "&noncestr=" + r.getString("noncestr") + "&package=Sign=WXPay&partnerid="
				+ r.getString("partnerid") + "&prepayid=" + r.getString("prepay_id") + "&timestamp=" + r.getString("timestamp")
				+ "&key=" + wx.getString("key");
		try {
			StringBuilder sign = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(signed.getBytes(StandardCharsets.UTF_8))) {
				sign.append(String.format("%02X", b));
			}
			return r.fluentPut("sign", sign.toString());
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private JSONObject paymentNotify(JSONObject u, Map<String, String> p) {
		for (Object x : u.getJSONArray("trades")) {
			JSONObject t = (JSONObject) x;
			if (t.getString("inner_transaction_id").equals(p.get("inner_transaction_id")) && t.getIntValue("status") == 0) {
				boolean paid = "1".equals(p.get("pay_status"));
				t.put("status", paid ? 1 : 2);
				if (paid) {
					u.put("balance", u.getBigDecimal("balance").add(t.getBigDecimal("amount")));
				}
				return ok();
			}
		}
		return fail("交易不存在或已处理");
	}

	private JSONObject couponShare(JSONObject u, Map<String, String> p) {
		for (JSONObject o : userOrders(u)) {
			if (stage(o) == 5) {
				return ok().fluentPut("order_id", o.getString("order_id"));
			}
		}
		return fail("没有已完成的订单");
	}

	/* ---------- helpers ---------- */

	private static JSONObject ok() {
		return new JSONObject().fluentPut("status", "1").fluentPut("token_status", "1");
	}

	private static JSONObject fail(String msg) {
		return new JSONObject().fluentPut("status", "0").fluentPut("msg", msg);
	}

	private static JSONObject copy(JSONObject to, JSONObject from, String... keys) {
		for (String k : keys) {
			if (from.containsKey(k)) {
				to.put(k, from.get(k));
			}
		}
		return to;
	}

	private static String money(BigDecimal m) {
		return m.stripTrailingZeros().toPlainString();
	}

	private static String format(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
	}
}
