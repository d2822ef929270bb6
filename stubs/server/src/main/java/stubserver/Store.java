/*
 * Part of the stand-in for the app's own server: its state. Users, passwords, numbers and
 * balances and the product list come from data.json; tokens, orders, recharges, evidence and
 * call recordings are created while it runs.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class Store {
	final int expirein;
	final JSONObject version;
	final String sftpHost;
	final int sftpPort;
	final Path sftpRoot;
	final Path apk;
	final Map<String, JSONObject> users = new LinkedHashMap<>();
	final Map<String, JSONObject> products = new LinkedHashMap<>();
	private final Map<String, String[]> accessTokens = new HashMap<>(); // token -> {account, expiry}
	private final Map<String, String> refreshTokens = new HashMap<>(); // token -> account
	final List<JSONObject> evidences = new ArrayList<>(); // newest last
	final Map<String, byte[]> evidenceFiles = new HashMap<>();
	final Map<String, JSONObject> orders = new LinkedHashMap<>();
	final Map<String, JSONObject> recharges = new LinkedHashMap<>();
	private int serial = 1000;

	Store(JSONObject data, Path sftpRoot, Path apk) {
		expirein = data.getInt("Expirein");
		version = data.getJSONObject("version");
		sftpHost = data.getString("sftpHost");
		sftpPort = data.getInt("sftpPort");
		this.sftpRoot = sftpRoot;
		this.apk = apk;
		for (Object user : data.getJSONArray("users")) {
			users.put(((JSONObject) user).getString("Account"), (JSONObject) user);
		}
		for (Object product : data.getJSONArray("products")) {
			products.put(((JSONObject) product).getString("skuId"), (JSONObject) product);
		}
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	synchronized String nextCode(String prefix) {
		return prefix + (++serial);
	}

	/** A new token pair for the account, as login and refreshtoken answer it. */
	synchronized JSONObject issueTokens(String account) {
		String access = UUID.randomUUID().toString();
		String refresh = UUID.randomUUID().toString();
		accessTokens.put(access, new String[] { account, String.valueOf(System.currentTimeMillis() + expirein * 1000L) });
		refreshTokens.put(refresh, account);
		return new JSONObject().put("Access_Token", access).put("Refresh_Token", refresh).put("Expirein", expirein);
	}

	/** The user of a live access token, or null when it is unknown or expired. */
	synchronized JSONObject userOf(String accessToken) {
		String[] entry = accessToken == null ? null : accessTokens.get(accessToken);
		if (entry == null || Long.parseLong(entry[1]) < System.currentTimeMillis()) {
			return null;
		}
		return users.get(entry[0]);
	}

	synchronized JSONObject refresh(String refreshToken) {
		String account = refreshToken == null ? null : refreshTokens.remove(refreshToken);
		return account == null ? null : issueTokens(account);
	}

	boolean ftpLogin(String ftpUser, String password) {
		for (JSONObject user : users.values()) {
			if (user.getString("FtpUserName").equals(ftpUser)) {
				return user.getString("FtpPassword").equals(password);
			}
		}
		return false;
	}

	List<String> ftpUsers() {
		List<String> names = new ArrayList<>();
		for (JSONObject user : users.values()) {
			names.add(user.getString("FtpUserName"));
		}
		return names;
	}

	Path ftpFolder(String ftpUser) {
		return sftpRoot.resolve(ftpUser);
	}

	/** The user's numbers that the voice service calls from. */
	static boolean isBoundNumber(JSONObject user, String number) {
		JSONArray rels = user.getJSONArray("phoneVirtualRels");
		for (int i = 0; i < rels.length(); i++) {
			if (rels.getJSONObject(i).getString("phoneNo").equals(number)) {
				return true;
			}
		}
		return false;
	}

	synchronized void addEvidence(JSONObject evidence, byte[] file) {
		evidences.add(evidence);
		evidenceFiles.put(evidence.getString("EvidenceCode"), file);
	}

	/** One page of the user's evidence of a category, newest first. */
	synchronized JSONArray page(String account, String category, int start, int length) {
		List<JSONObject> mine = new ArrayList<>();
		for (int i = evidences.size() - 1; i >= 0; i--) {
			JSONObject e = evidences.get(i);
			if (e.getString("account").equals(account) && e.getString("category").equals(category)) {
				mine.add(e);
			}
		}
		JSONArray page = new JSONArray();
		for (int i = Math.max(start, 0); i < Math.min(mine.size(), start + length); i++) {
			JSONObject item = new JSONObject(mine.get(i).toMap());
			item.remove("account");
			item.remove("category");
			page.put(item);
		}
		return page;
	}

	synchronized byte[] evidenceFile(String account, String code) {
		for (JSONObject e : evidences) {
			if (e.getString("EvidenceCode").equals(code) && e.getString("account").equals(account)) {
				return evidenceFiles.get(code);
			}
		}
		return null;
	}

	/** A short silent WAV: the telephone side is a stand-in, so the recording holds no sound. */
	static byte[] silentWav(int seconds) throws IOException {
		int rate = 8000;
		int dataLength = rate * 2 * seconds;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write("RIFF".getBytes());
		writeInt(out, 36 + dataLength);
		out.write("WAVEfmt ".getBytes());
		writeInt(out, 16);
		writeShort(out, 1);
		writeShort(out, 1);
		writeInt(out, rate);
		writeInt(out, rate * 2);
		writeShort(out, 2);
		writeShort(out, 16);
		out.write("data".getBytes());
		writeInt(out, dataLength);
		out.write(new byte[dataLength]);
		return out.toByteArray();
	}

	private static void writeInt(ByteArrayOutputStream out, int value) {
		out.write(value);
		out.write(value >> 8);
		out.write(value >> 16);
		out.write(value >> 24);
	}

	private static void writeShort(ByteArrayOutputStream out, int value) {
		out.write(value);
		out.write(value >> 8);
	}

	byte[] readFtpFile(JSONObject user, String fileName) throws IOException {
		Path folder = ftpFolder(user.getString("FtpUserName"));
		Path file = folder.resolve(fileName).normalize();
		return file.startsWith(folder) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
	}
}
