/*
 * Part of the stand-in for the app's own server: answers every call that the project's README
 * lists under stubs/server (the app's SSO, AppService, evidence notice, voice service and download calls).
 */
package stubserver;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HexFormat;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONParserConfiguration;

public class Api {
	static final String BASE = "https://www.service.example/AppService";

	static class Reply {
		final int status;
		final String contentType;
		final byte[] body;

		Reply(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}

		static Reply json(int resultNo, String resultMsg, Object data) {
			JSONObject reply = new JSONObject().put("ResultNo", resultNo).put("ResultMsg", resultMsg);
			if (data != null) {
				reply.put("Data", data);
			}
			return new Reply(200, "application/json;charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
		}

		static Reply page(String html) {
			return new Reply(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
		}
	}

	static final Reply NOT_FOUND = new Reply(404, "text/plain", new byte[0]);
	static final Reply EXPIRED = Reply.json(-4, "Access_Token 无效或已过期", null);

	/** The calls that answer -4 for an unknown or expired Access_Token. */
	static final java.util.Set<String> AUTHORIZED = java.util.Set.of("/SSO_NEW/appService/user/getUserInfo",
			"/AppService/GetAccountBookUrl", "/AppService/Evidence/AppEvidList", "/AppService/Evidence/VoiceList",
			"/AppService/authGetProductSku", "/AppService/authCreateOrder", "/AppService/authRechargeCreate",
			"/AppService/authPayxx", "/AppService/findCurrentProductInfo", "/AppService/authGetRechargeLogs");

	static final JSONParserConfiguration STRICT = new JSONParserConfiguration().withStrictMode();

	private final Store store;

	Api(Store store) {
		this.store = store;
	}

	Reply handle(String path, String body, String sign) throws java.io.IOException {
		if (path.startsWith("/AppService/Evidence/View/")) {
			return Reply.page("<html><body><h3>存证记录 " + path.substring(path.lastIndexOf('/') + 1) + "</h3></body></html>");
		}
		if (path.startsWith("/AppService/AccountBook/")) {
			return Reply.page("<html><body><h3>记账本</h3></body></html>");
		}
		if (path.equals("/AppService/download/app.apk")) {
			return Files.isRegularFile(store.apk)
					? new Reply(200, "application/vnd.android.package-archive", Files.readAllBytes(store.apk)) : NOT_FOUND;
		}
		// Request bodies are parsed as strict JSON, as a real server does: unquoted strings are refused.
		JSONObject request = body.isBlank() ? new JSONObject() : new JSONObject(body, STRICT);
		switch (path) {
		case "/SSO_NEW/appService/user/login":
			return login(request);
		case "/SSO_NEW/appService/user/refreshtoken": {
			JSONObject tokens = store.refresh(request.optString("Refresh_Token", null));
			return tokens == null ? Reply.json(0, "Refresh_Token 无效", null) : Reply.json(1, "成功", tokens);
		}
		case "/AppService/getAppVersion":
			return Reply.json(1, "成功", new JSONObject(store.version.toMap()).put("UpdateUrl", BASE + "/download/app.apk"));
		case "/AppService/Evidence/Notify":
			return notice(body, sign);
		case "/AppService/Voice/Call":
			return voiceCall(request);
		}
		if (path.equals("/AppService/Evidence/VoiceDownload")) {
			JSONObject user = store.userOf(request.optString("Access_Token", null));
			byte[] file = user == null ? null : store.evidenceFile(user.getString("Account"), request.optString("EvidenceCode"));
			return file == null ? NOT_FOUND : new Reply(200, "application/octet-stream", file);
		}
		if (!AUTHORIZED.contains(path)) {
			return NOT_FOUND;
		}
		JSONObject user = store.userOf(request.optString("Access_Token", null));
		if (user == null) {
			return EXPIRED;
		}
		switch (path) {
		case "/SSO_NEW/appService/user/getUserInfo":
			return userInfo(user);
		case "/AppService/GetAccountBookUrl":
			return Reply.json(1, "成功", new JSONObject().put("Url", BASE + "/AccountBook/" + user.getString("Account")));
		case "/AppService/Evidence/AppEvidList":
			return Reply.json(1, "成功", store.page(user.getString("Account"), request.optString("CategoryId"),
					request.optInt("StartIndex"), request.optInt("Length", 10)));
		case "/AppService/Evidence/VoiceList":
			return Reply.json(1, "成功", store.page(user.getString("Account"), "voice",
					request.optInt("StartIndex"), request.optInt("Length", 10)));
		case "/AppService/authGetProductSku":
			return products();
		case "/AppService/authCreateOrder":
			return createOrder(user, request);
		case "/AppService/authRechargeCreate":
			return createRecharge(user, request);
		case "/AppService/authPayxx":
			return pay(user, request);
		case "/AppService/findCurrentProductInfo":
			return currentProduct(user);
		case "/AppService/authGetRechargeLogs":
			return rechargeLogs(user, request);
		default:
			return NOT_FOUND;
		}
	}

	private Reply login(JSONObject request) {
		JSONObject user = store.users.get(request.optString("Account"));
		if (user == null || !user.getString("Password").equals(request.optString("Password"))) {
			return Reply.json(0, "用户名或密码错误", null);
		}
		return Reply.json(1, "登录成功", store.issueTokens(user.getString("Account")));
	}

	private Reply userInfo(JSONObject user) {
		JSONObject data = new JSONObject();
		for (String key : new String[] { "Name", "Account", "CardNo", "PhoneNo", "BalanceAmount", "TotalAmount", "phoneVirtualRels" }) {
			data.put(key, user.get(key));
		}
		data.put("DefaultPnoesId", "1");
		data.put("DefaultPnoesVoiceUri", BASE + "/Voice/Call");
		data.put("MoreInfo", new JSONObject().put("FtpHost", store.sftpHost).put("FtpPort", String.valueOf(store.sftpPort))
				.put("FtpUserName", user.getString("FtpUserName")).put("FtpPassword", user.getString("FtpPassword"))
				.put("EvidencesNotifyUrl", BASE + "/Evidence/Notify"));
		return Reply.json(1, "成功", data);
	}

	/** The evidence notice: recorded when the sign is the body's MD5 and the file came over SFTP. */
	private Reply notice(String body, String sign) throws java.io.IOException {
		if (sign == null || !sign.equalsIgnoreCase(md5(body))) {
			return Reply.json(-1, "签名错误", null);
		}
		JSONObject model = new JSONObject(body);
		JSONObject user = store.users.get(model.optString("UserAccount"));
		String category = model.optString("EvidenceCategoryId");
		if (user == null || !category.matches("2[0-3]")) {
			return Reply.json(-2, "用户或证据类别无效", null);
		}
		byte[] file = store.readFtpFile(user, model.optString("FileName"));
		if (file == null) {
			return Reply.json(-2, "文件未上传", null);
		}
		String code = store.nextCode("EV");
		JSONObject evidence = new JSONObject().put("account", user.getString("Account")).put("category", category)
				.put("EvidenceCode", code).put("EvidRecordViewUrl", BASE + "/Evidence/View/" + code);
		if (category.equals("20")) {
			evidence.put("TakeTime", time(model.optString("TakeTime")));
		} else if (category.equals("23")) {
			evidence.put("FileName", model.getString("FileName"));
		} else {
			evidence.put("BeginTime", time(model.optString("BeginTime"))).put("EndTime", time(model.optString("EndTime")))
					.put("Duration", model.optString("Duration"));
		}
		store.addEvidence(evidence, file);
		return Reply.json(1, "存证成功", null);
	}

	/** The voice service: a call from the user's bound number is recorded as a call recording. */
	private Reply voiceCall(JSONObject request) throws java.io.IOException {
		String calling = request.optString("CallingNumber");
		String called = request.optString("CalledNumber");
		if (calling.isEmpty() || called.isEmpty()) {
			return Reply.json(-3, "号码不完整", null);
		}
		for (JSONObject user : store.users.values()) {
			if (Store.isBoundNumber(user, calling)) {
				String code = store.nextCode("VO");
				store.addEvidence(new JSONObject().put("account", user.getString("Account")).put("category", "voice")
						.put("EvidenceCode", code).put("EvidRecordViewUrl", BASE + "/Evidence/View/" + code)
						.put("CallingNumber", calling).put("CalledNumber", called).put("Duration", 1)
						.put("CallTime", Store.now()), Store.silentWav(1));
				return Reply.json(1, "呼叫成功", null);
			}
		}
		return Reply.json(0, "主叫号码未绑定", null);
	}

	private Reply products() {
		JSONArray list = new JSONArray();
		for (JSONObject product : store.products.values()) {
			JSONObject item = new JSONObject(product.toMap());
			item.remove("costUnits");
			item.put("skuLogoUrl", BASE + "/logo/" + product.getString("skuId") + ".png");
			list.put(item);
		}
		return Reply.json(1, "成功", list);
	}

	private Reply createOrder(JSONObject user, JSONObject request) {
		JSONObject product = store.products.get(request.optString("ProductSkuId"));
		if (product == null) {
			return Reply.json(0, "套餐不存在", null);
		}
		String orderNo = store.nextCode("SO");
		synchronized (store) {
			store.orders.put(orderNo, new JSONObject().put("account", user.getString("Account"))
					.put("amount", product.getString("price")).put("paid", false));
		}
		return Reply.json(1, orderNo, null);
	}

	private Reply createRecharge(JSONObject user, JSONObject request) {
		BigDecimal amount;
		try {
			amount = new BigDecimal(request.optString("RechargeAmount"));
		} catch (NumberFormatException e) {
			amount = BigDecimal.ZERO;
		}
		if (amount.signum() <= 0) {
			return Reply.json(0, "充值金额无效", null);
		}
		String rechargeNo = store.nextCode("RC");
		synchronized (store) {
			store.recharges.put(rechargeNo, new JSONObject().put("rechargeTime", Store.now()).put("userAccount", user.getString("Account"))
					.put("payStatus", 0).put("amount", amount.toPlainString()).put("recarhgeNo", rechargeNo)
					.put("payWayCode", "").put("outTradeNo", "").put("payWayName", ""));
		}
		return Reply.json(1, rechargeNo, null);
	}

	/** A Ping++ charge for an order or a recharge of the user; payments never complete here. */
	private Reply pay(JSONObject user, JSONObject request) {
		String orderNo = request.optString("salesOrderNo");
		String channel = request.optString("channel", request.optString("payWay"));
		synchronized (store) {
			JSONObject order = store.orders.get(orderNo);
			JSONObject recharge = store.recharges.get(orderNo);
			String amount;
			if (order != null && order.getString("account").equals(user.getString("Account"))) {
				if (order.getBoolean("paid")) {
					return Reply.json(-3, orderNo, null);
				}
				amount = order.getString("amount");
			} else if (recharge != null && recharge.getString("userAccount").equals(user.getString("Account"))) {
				if (recharge.getInt("payStatus") == 1) {
					return Reply.json(-3, orderNo, null);
				}
				recharge.put("payWayCode", channel).put("payWayName", channel.equals("wx") ? "微信" : "支付宝");
				amount = recharge.getString("amount");
			} else {
				return Reply.json(0, "订单不存在", null);
			}
			JSONObject charge = new JSONObject().put("id", store.nextCode("ch_")).put("object", "charge")
					.put("order_no", orderNo).put("amount", new BigDecimal(amount).movePointRight(2).intValue())
					.put("channel", channel).put("currency", "cny").put("subject", request.optString("subject"))
					.put("body", request.optString("body")).put("paid", false);
			return Reply.json(1, charge.toString(), null);
		}
	}

	private Reply currentProduct(JSONObject user) {
		JSONObject owned = user.optJSONObject("product");
		JSONObject product = owned == null ? null : store.products.get(owned.getString("skuId"));
		if (product == null) {
			return Reply.json(-3, "您还没有购买套餐", null);
		}
		return Reply.json(1, "成功", new JSONObject().put("productId", product.getString("skuId"))
				.put("productName", product.getString("skuName")).put("productDesc", product.getString("desc"))
				.put("startTime", owned.optString("startTime")).put("endTime", owned.optString("endTime"))
				.put("remainderAmount", user.getString("remainderAmount")).put("maxCreditAmount", user.getString("maxCreditAmount"))
				.put("skuLogoUrl", BASE + "/logo/" + product.getString("skuId") + ".png")
				.put("userCostUnitMap", product.getJSONObject("costUnits")));
	}

	private Reply rechargeLogs(JSONObject user, JSONObject request) {
		JSONArray page = new JSONArray();
		synchronized (store) {
			Object[] mine = store.recharges.values().stream()
					.filter(r -> r.getString("userAccount").equals(user.getString("Account"))).toArray();
			int start = request.optInt("StartIndex");
			for (int i = mine.length - 1 - start; i >= 0 && page.length() < request.optInt("Length", 10); i--) {
				page.put(mine[i]);
			}
		}
		return Reply.json(1, "成功", page);
	}

	/** Millisecond times as the app sends them, written the way the lists show them. */
	static String time(String value) {
		if (value.matches("\\d{10,}")) {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(value)));
		}
		return value.isEmpty() ? Store.now() : value;
	}

	static String md5(String text) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
