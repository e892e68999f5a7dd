package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the pay server (bank quick pay, card check and bound cards, Alipay orders,
 * prepaid cards, phone-bill SMS orders, order status, coin wallet, mo9 credit, customer-service
 * replies). It is a billing stand-in: it creates the orders it is asked for and keeps them in
 * memory, and answers every payment unpaid. Other rules it keeps:
 * - a new bank card of a quick-pay order is bound to the user at once (the user agreed to it), so
 *   the next payment offers it; a bound-card order above the user's security credit needs the
 *   card's payment password and an SMS code, a smaller one neither, a new card's order an SMS code;
 * - an order that needs an SMS code gets it "texted" when it is made (and again when asked); the
 *   code is the last six digits of the phone it goes to;
 * - a user's coin wallet starts with 100 coins; mo9 credit is 30 yuan for any phone, and the
 *   phone of the user's first credit order becomes the user's credit phone; the credit balance of
 *   a user with a credit phone carries a full-cut offer (so the menu offers the rights page);
 * - a bound card is unbound by its number; a user's security credit starts at 200 yuan and may be
 *   set to one of {@link #CREDIT_OPTIONS};
 * - the pay records are the user's orders, newest first, a page at a time (unpaid ones failed);
 *   the system property "pay.orders" ("user|amount|pay type|how many" entries separated by ';')
 *   creates orders at start;
 * - the customer-service badge counts the user's questions with a reply not yet read
 *   ({@link SupportServer#unread}).
 */
public final class PayServer {
	private static final String UNPAID = "支付未完成，订单未支付";
	private static final AtomicInteger IDS = new AtomicInteger(1000);
	private static final Map<String, List<JSONObject>> CARDS = new ConcurrentHashMap<String, List<JSONObject>>();
	private static final Map<String, Map<String, String>> ORDERS = new ConcurrentHashMap<String, Map<String, String>>();
	private static final Map<String, Long> WALLETS = new ConcurrentHashMap<String, Long>();
	private static final Map<String, String> CREDIT_PHONES = new ConcurrentHashMap<String, String>();
	private static final Map<String, Long> CREDITS = new ConcurrentHashMap<String, Long>();
	private static final long[] CREDIT_OPTIONS = { 10000, 20000, 50000, 100000 };
	private static final String[][] PAY_TYPES = { { "BANK_QUICKPAY", "银行卡快捷支付" }, { "zfb", "支付宝" },
			{ "MOBILE_CARD", "手机充值卡" }, { "JCARD", "游戏点卡" }, { "SMS", "话费支付" }, { "360bi", "奇币" },
			{ "CREDIT_MO9", "信用支付" } };
	private static final String[][] BANKS = { { "6222", "ICBC", "工商银行" }, { "6225", "CMB", "招商银行" },
			{ "6227", "CCB", "建设银行" }, { "6013", "BOC", "中国银行" }, { "6228", "ABC", "农业银行" } };

	static {
		for (String entry : System.getProperty("pay.orders", "").split(";")) {
			String[] parts = (entry + "|||").split("\\|", -1);
			for (long i = Math.max(1, parse(parts[3].trim())); !entry.trim().isEmpty() && i > 0; i--) {
				Map<String, String> order = order(Map.of("user_id", parts[0].trim(), "amount", parts[1].trim())::get,
						parts[2].trim());
				order.put("time", String.valueOf(parse(order.get("time")) - i));
			}
		}
	}

	private PayServer() {
	}

	public static void register(SdkServer server) {
		server.route("/pay/card/list", r -> ok().put("cards", new JSONArray(cards(r.get("user_id")))));
		server.route("/pay/card/check", r -> checkCard(r.get("card_no")));
		server.route("/pay/quick/order", PayServer::quickOrder);
		server.route("/pay/quick/sms", r -> sendSms(ORDERS.get(String.valueOf(r.get("token")))));
		server.route("/pay/quick/confirm", PayServer::quickConfirm);
		server.route("/pay/card/bind", r -> {
			Map<String, String> order = ORDERS.get(String.valueOf(r.get("order_id")));
			return order != null && order.containsKey("bind_id") ? ok() : error(1, "订单未关联银行卡");
		});
		server.route("/internal/mobile_pay.json", r -> {
			Map<String, String> order = order(r, "zfb");
			return ok().put("order_id", order.get("id")).put("order_info", "out_trade_no=" + order.get("id")
					+ "&total_fee=" + r.get("amount") + "&subject=" + r.get("product_name"));
		});
		server.route("/pay/card/order", r -> String.valueOf(r.get("card_no")).length() < 10
				|| empty(r.get("card_pwd")) ? error(400, "卡号或密码有误") : ok().put("order_id", order(r, r.get("bank_code")).get("id")));
		server.route("/pay/sms/order", r -> {
			Map<String, String> order = order(r, "SMS");
			return ok().put("order_id", order.get("id")).put("token", "t" + order.get("id"));
		});
		server.route("/pay/status", r -> ORDERS.containsKey(String.valueOf(r.get("order_id")))
				? ok().put("status", 11).put("error_msg", UNPAID) : error(1, "订单不存在"));
		server.route("/pay/wallet/balance", r -> ok().put("balance", wallet(r.get("user_id"))));
		server.route("/pay/wallet/pay", r -> parse(r.get("amount")) > wallet(r.get("user_id")) * 100
				? error(2, "奇币余额不足") : error(1, UNPAID).put("order_id", order(r, "360bi").get("id")));
		server.route("/pay/mo9/balance", r -> {
			String phone = CREDIT_PHONES.get(String.valueOf(r.get("user_id")));
			return ok().put("balance", empty(r.get("phone")) && phone == null ? "0" : "30").put("red_bag", "0")
					.put("phone", phone == null ? "" : phone).put("fullcut_id", phone == null ? "" : "1").put("quota", "30").put("credit_balance", "30")
					.put("account_balance", "0").put("current_index", 1).put("min_index", 1).put("max_index", 20)
					.put("repay_days", 7).put("repay_address", "www.mo9.com.cn").put("limit", "2000");
		});
		server.route("/pay/mo9/order", PayServer::creditOrder);
		server.route("/pay/mo9/sms", r -> sendSms(ORDERS.get(String.valueOf(r.get("pay_token")))));
		server.route("/pay/mo9/pay", r -> {
			Map<String, String> order = ORDERS.get(String.valueOf(r.get("pay_token")));
			if (order == null) {
				return error(701001, "订单不存在");
			}
			return smsMatches(order, r.get("sms_code")) ? error(701100, UNPAID) : error(701302, "短信校验码错误");
		});
		server.route("/pay/cs/replies", r -> ok().put("content",
				new JSONObject().put("reply_num", SupportServer.unread(r.get("user_id")))));
		server.route("/pay/card/unbind", r -> cards(r.get("user_id")).removeIf(card -> card.optString("card_no")
				.equals(r.get("card_no"))) ? ok() : error(600401, "银行卡不存在"));
		server.route("/pay/credit/query", r -> ok().put("credit", credit(String.valueOf(r.get("user_id"))))
				.put("options", new JSONArray(CREDIT_OPTIONS)));
		server.route("/pay/credit/set", r -> {
			long credit = parse(r.get("credit"));
			if (java.util.Arrays.stream(CREDIT_OPTIONS).noneMatch(option -> option == credit)) {
				return error(600402, "安全额度有误");
			}
			CREDITS.put(String.valueOf(r.get("user_id")), credit);
			return ok();
		});
		server.route("/pay/records", PayServer::records);
		server.route("/htmlpage/peifu.html", r -> "<html><body><h3>赔付说明</h3><p>支付出现问题时，按订单金额赔付。</p></body></html>");
		server.route("/htmlpage/quick_pay_agreement.html", r -> "<html><body><h3>快捷支付服务协议</h3><p>绑定银行卡即同意以本卡快捷支付，每笔支付以短信校验码确认。</p></body></html>");
	}

	/** The user's security credit in 1/100 yuan: 200 yuan until set. */
	private static long credit(String user) {
		return CREDITS.getOrDefault(user, 20000L);
	}

	private static JSONObject ok() throws Exception {
		return new JSONObject().put("error_code", 0).put("error_msg", "");
	}

	private static JSONObject error(int code, String message) throws Exception {
		return new JSONObject().put("error_code", code).put("error_msg", message);
	}

	private static boolean empty(String value) {
		return value == null || value.length() == 0;
	}

	private static long parse(String value) {
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static List<JSONObject> cards(String user) {
		return CARDS.computeIfAbsent(String.valueOf(user), u -> new ArrayList<JSONObject>());
	}

	private static long wallet(String user) {
		return WALLETS.computeIfAbsent(String.valueOf(user), u -> 100L);
	}

	/** A new order of the request's user and amount. */
	private static Map<String, String> order(SdkServer.Request r, String type) {
		return order(r::get, type);
	}

	private static Map<String, String> order(java.util.function.Function<String, String> r, String type) {
		Map<String, String> order = new ConcurrentHashMap<String, String>();
		order.put("id", String.valueOf(IDS.incrementAndGet()));
		order.put("type", String.valueOf(type));
		order.put("user", String.valueOf(r.apply("user_id")));
		order.put("amount", String.valueOf(r.apply("amount")));
		order.put("product", String.valueOf(r.apply("product_name")));
		order.put("time", String.valueOf(System.currentTimeMillis() / 1000));
		ORDERS.put(order.get("id"), order);
		return order;
	}

	/** The user's orders of a type (all, succ, fail), newest first, count of them from offset. */
	private static JSONObject records(SdkServer.Request r) throws Exception {
		List<Map<String, String>> mine = new ArrayList<Map<String, String>>();
		for (Map<String, String> order : new java.util.HashSet<Map<String, String>>(ORDERS.values())) {
			if (order.get("user").equals(String.valueOf(r.get("user_id"))) && !"succ".equals(r.get("type"))) {
				mine.add(order);
			}
		}
		mine.sort((a, b) -> Long.compare(parse(b.get("id")), parse(a.get("id"))));
		JSONArray page = new JSONArray();
		int offset = (int) parse(r.get("offset"));
		for (int i = offset; i < mine.size() && i < offset + parse(r.get("count")); i++) {
			Map<String, String> order = mine.get(i);
			String typeName = order.get("type");
			for (String[] known : PAY_TYPES) {
				typeName = known[0].equals(order.get("type")) ? known[1] : typeName;
			}
			page.put(new JSONObject().put("id", order.get("id")).put("status", 11).put("created_time", order.get("time"))
					.put("success_time", 0).put("amount", parse(order.get("amount"))).put("pay_type", order.get("type"))
					.put("pay_type_name", typeName).put("product_name", "null".equals(order.get("product")) ? "" : order.get("product"))
					.put("status_text", UNPAID));
		}
		return ok().put("total", mine.size()).put("records", page);
	}

	/** The bank, card type and the fields the bank needs, from the card number (Luhn-checked). */
	private static JSONObject checkCard(String number) throws Exception {
		String digits = String.valueOf(number).replace(" ", "");
		if (!digits.matches("\\d{15,19}") || !luhn(digits)) {
			return error(600301, "卡号有误，请核对后重新输入");
		}
		String[] bank = { "", "BANK", "银行" };
		for (String[] known : BANKS) {
			if (digits.startsWith(known[0])) {
				bank = known;
			}
		}
		boolean credit = digits.charAt(0) == '4' || digits.charAt(0) == '5';
		JSONArray fields = new JSONArray().put("accname").put("idno").put("card_phone");
		if (credit) {
			fields.put("card_expire").put("cvv2");
		}
		return ok().put("card", new JSONObject().put("bank_code", bank[1]).put("bank_name", bank[2])
				.put("card_type", credit ? "信用卡" : "储蓄卡").put("card_no", digits)
				.put("card_tail", digits.substring(digits.length() - 4)).put("pay_type", "BANK_QUICKPAY")
				.put("required_fields", fields));
	}

	private static boolean luhn(String digits) {
		int sum = 0;
		for (int i = 0; i < digits.length(); i++) {
			int digit = digits.charAt(digits.length() - 1 - i) - '0';
			sum += i % 2 == 1 ? (digit * 2 > 9 ? digit * 2 - 9 : digit * 2) : digit;
		}
		return sum % 10 == 0;
	}

	private static JSONObject quickOrder(SdkServer.Request r) throws Exception {
		String user = String.valueOf(r.get("user_id"));
		JSONObject card = null;
		boolean bound = !empty(r.get("bind_id"));
		if (bound) {
			for (JSONObject known : cards(user)) {
				if (known.getString("bind_id").equals(r.get("bind_id"))) {
					card = known;
				}
			}
			if (card == null) {
				return error(600201, "银行卡不存在，请重新选择");
			}
		} else {
			JSONObject checked = checkCard(r.get("card_no"));
			if (checked.getInt("error_code") != 0 || empty(r.get("card_phone"))) {
				return checked.getInt("error_code") != 0 ? checked : error(600202, "请输入银行预留手机号");
			}
			card = checked.getJSONObject("card").put("phone", r.get("card_phone")).put("availability", "可用")
					.put("bind_id", "b" + IDS.incrementAndGet()).put("single_limit", 500000).put("monthly_limit", 2000000);
			card.remove("required_fields");
			cards(user).add(card);
		}
		Map<String, String> order = order(r, "BANK_QUICKPAY");
		order.put("bind_id", card.getString("bind_id"));
		order.put("phone", card.getString("phone"));
		boolean large = parse(r.get("amount")) > credit(user);
		boolean sms = !bound || large;
		order.put("needs_sms", String.valueOf(sms));
		order.put("needs_pwd", String.valueOf(bound && large));
		if (sms) {
			sendSms(order);
		}
		return ok().put("order_id", order.get("id")).put("verify_flag", sms ? 1 : 0).put("sms_verify_flag", sms ? 1 : 0)
				.put("pay_pwd_flag", bound && large ? 1 : 0).put("sms_code_len", 6).put("interval", 60)
				.put("has_send_sms", sms).put("channel_type", "BANK").put("error_msg", sms ? "请输入银行发送的短信校验码" : "");
	}

	/** "Texts" the order's phone its code (the phone's last six digits). */
	private static JSONObject sendSms(Map<String, String> order) throws Exception {
		if (order == null || empty(order.get("phone"))) {
			return error(21, "订单不存在");
		}
		String phone = order.get("phone");
		order.put("sms", phone.substring(Math.max(0, phone.length() - 6)));
		return ok().put("interval", 60).put("error_msg",
				"校验码已发送至 " + phone.substring(0, Math.min(3, phone.length())) + "****" + phone.substring(Math.max(0, phone.length() - 4)));
	}

	private static boolean smsMatches(Map<String, String> order, String code) {
		return order.containsKey("sms") && order.get("sms").equals(code);
	}

	private static JSONObject quickConfirm(SdkServer.Request r) throws Exception {
		Map<String, String> order = ORDERS.get(String.valueOf(r.get("order_id")));
		if (order == null) {
			return error(600001, "订单不存在");
		}
		if (Boolean.parseBoolean(order.get("needs_sms")) && !smsMatches(order, r.get("sms_code"))) {
			return error(600116, "短信校验码错误，请重新输入").put("order_id", order.get("id"));
		}
		if (Boolean.parseBoolean(order.get("needs_pwd")) && empty(r.get("pay_pwd"))) {
			return error(600122, "请输入支付密码").put("order_id", order.get("id"));
		}
		return error(600100, UNPAID).put("order_id", order.get("id"));
	}

	private static JSONObject creditOrder(SdkServer.Request r) throws Exception {
		String phone = r.get("phone");
		if (empty(phone)) {
			return error(701002, "请输入手机号");
		}
		if (parse(r.get("amount")) > 3000) {
			return error(701001, "信用额度不足");
		}
		CREDIT_PHONES.putIfAbsent(String.valueOf(r.get("user_id")), phone);
		Map<String, String> order = order(r, "CREDIT_MO9");
		order.put("phone", phone);
		ORDERS.put("p" + order.get("id"), order);
		sendSms(order);
		return ok().put("inner_trade_code", "i" + order.get("id")).put("pay_token", "p" + order.get("id"))
				.put("interval", 60).put("error_msg", "请输入发送至 " + phone + " 的短信校验码");
	}
}
