package portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Plain stand-in for the game's portal and pay servers, for tests and local runs; not a rebuild
 * of them. It listens on 127.0.0.1 at ports 16668 (accounts), 16888 (codes and checks), 17888
 * (roles) and 19008 (payment). The request number is the path (POST http://host:16668/517), the
 * body is the JSON the app builds. All state is kept in memory for one run.
 *
 * Accounts: 517 makes a fast account (loginids count up from 10000001, password md5 of the
 * loginid's first five characters). 508/513/515 register by name, phone (countrycode +
 * mobilephone) or email; 507/518/519/520 log in. 525/530/535 sign in with a Google, Naver or
 * Facebook id: the first one makes an account with the password sent, later ones check it; an id
 * bound by 526/531/536 logs into the account it was bound to (password md5 of the id's first 8,
 * or 4, characters). Every login reply carries a fresh token, and every request that sends a
 * token is checked against the account's last one. Stored passwords are md5 hex: the raw ones
 * the app sends URL-encoded (508, 509, 513, 515, 537, new passwords) are decoded and hashed.
 * Login reply: dataredpoint is 1 while the profile has no realname; qaredpoint, actionredpoint
 * and allgiftdata start at one unread item per account (no request here changes them); vip is
 * [number of paid purchases].
 * 510/511 merge the fast account into the existing one (its roles, bound ids and purchases move
 * over); the fast loginid is then unknown, so a later 518 with it fails with "02".
 * 702 type 1 "mails" a new password for the name (it replaces the old one), types 2 and 3 record a
 * fresh 6-digit code for the phone (kept under mobilephone and under countrycode + mobilephone) or
 * email; codeSentTo reads that outbox. 701 passes when no other account (than "loginid", if sent)
 * uses that name (type 1), phone (type 2) or email (type 3). 524 stores the non-empty profile
 * fields; an emailcheckcode, when sent, must be the last code recorded for that email.
 * 605/606/607 set the role's name (and level) for a serverid. 801 makes an order and answers its
 * moneyid; 802 passes once for a known, unused moneyid ("data" is the order's productname).
 *
 * Error codes ("error"): 00 ok, 01 malformed (not JSON, a required field empty, bad encoding),
 * 02 unknown account (loginid, name, phone, email or provider id), 03 wrong password, 04 name,
 * phone, email or provider id already used by another account, 05 bad token, 06 unknown or used
 * moneyid, 07 wrong email code, 08 unknown request number for that port.
 *
 * Run alone: java -cp <classes>:<gson jar> portal.PortalServer
 */
public class PortalServer {

	private static final int[] PORTS = {16668, 16888, 17888, 19008};
	private static PortalServer running;

	private final List<HttpServer> servers = new ArrayList<>();
	private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "portal");
		t.setDaemon(true);
		return t;
	});
	private final List<String> requests = new ArrayList<>();
	private final List<Account> accounts = new ArrayList<>();
	private final Map<String, Account> byLoginid = new HashMap<>();
	private final Map<String, Order> orders = new HashMap<>();
	private final Map<String, String> outbox = new HashMap<>();
	private final Random random = new Random();
	private int nextLoginid = 10000001;
	private int nextToken = 1;
	private int nextMoneyid = 1;

	private static class Account {
		String loginid;
		String name = "";
		String password = "";
		String token;
		String realname = "", gender = "", birthdayyear = "", birthdaymonth = "", birthdayday = "";
		String countrycode = "", mobilephone = "", email = "", address = "";
		// "gp:<id>", "naver:<id>", "fb:<id>" -> password md5
		Map<String, String> providers = new HashMap<>();
		// serverid -> {gamelv, nameingame}
		Map<String, String[]> roles = new LinkedHashMap<>();
		int qaredpoint = 1;
		int actionredpoint = 1;
		int giftdata = 1;
		int paid = 0;
	}

	private static class Order {
		Account account;
		String productname;
		boolean used;
	}

	private static class Fail extends RuntimeException {
		final String code;

		Fail(String code) {
			super(code, null, false, false);
			this.code = code;
		}
	}

	private PortalServer() {
	}

	public static synchronized PortalServer start() {
		if (running == null) {
			PortalServer portal = new PortalServer();
			portal.listen();
			running = portal;
		}
		return running;
	}

	public synchronized void stop() {
		for (HttpServer server : servers) {
			server.stop(0);
		}
		servers.clear();
		executor.shutdownNow();
		synchronized (PortalServer.class) {
			if (running == this) {
				running = null;
			}
		}
	}

	public static void main(String[] args) {
		start();
		System.out.println("portal listening on 127.0.0.1 ports 16668 16888 17888 19008");
	}

	public synchronized List<String> requests() {
		return new ArrayList<>(requests);
	}

	public synchronized String codeSentTo(String address) {
		return outbox.get(address);
	}

	private void listen() {
		try {
			for (final int port : PORTS) {
				HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
				server.createContext("/", exchange -> handle(port, exchange));
				server.setExecutor(executor);
				server.start();
				servers.add(server);
			}
		} catch (IOException e) {
			stop();
			throw new UncheckedIOException(e);
		}
	}

	private void handle(int port, HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String number = exchange.getRequestURI().getPath().substring(1);
		byte[] out = answer(port + "/" + number, body).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, out.length);
		exchange.getResponseBody().write(out);
		exchange.close();
	}

	private synchronized String answer(String request, String body) {
		requests.add(request + " " + body);
		try {
			return serve(request, JsonParser.parseString(body).getAsJsonObject());
		} catch (Fail f) {
			return error(f.code);
		} catch (RuntimeException e) {
			return error("01");
		}
	}

	private String serve(String request, JsonObject o) {
		Account a;
		Account b;
		switch (request) {
			case "16668/517":
				a = newAccount();
				a.password = md5(a.loginid.substring(0, 5));
				return loginidReply(a);
			case "16668/518":
				a = byLoginid(s(o, "loginid"));
				checkPassword(a, s(o, "password"));
				return loginReply(a);
			case "16668/508":
				String name = need(dec(s(o, "name")));
				if (byName(name) != null) throw new Fail("04");
				a = newAccount();
				a.name = name;
				a.password = md5(dec(s(o, "password")));
				return loginidReply(a);
			case "16668/513":
				String phone = need(s(o, "mobilephone"));
				if (byPhone(s(o, "countrycode"), phone) != null) throw new Fail("04");
				a = newAccount();
				a.countrycode = s(o, "countrycode");
				a.mobilephone = phone;
				a.password = md5(dec(s(o, "password")));
				return loginidReply(a);
			case "16668/515":
				String email = need(dec(s(o, "email")));
				if (byEmail(email) != null) throw new Fail("04");
				a = newAccount();
				a.email = email;
				a.password = md5(dec(s(o, "password")));
				return loginidReply(a);
			case "16668/507":
				a = known(byName(dec(s(o, "name"))));
				checkPassword(a, s(o, "password"));
				return loginReply(a);
			case "16668/519":
				a = known(byPhone(s(o, "countrycode"), s(o, "mobilephone")));
				checkPassword(a, s(o, "password"));
				return loginReply(a);
			case "16668/520":
				a = known(byEmail(dec(s(o, "email"))));
				checkPassword(a, s(o, "password"));
				return loginReply(a);
			case "16668/525":
				return providerLogin("gp:" + need(s(o, "gpid")), s(o, "password"));
			case "16668/530":
				return providerLogin("naver:" + need(s(o, "naverid")), s(o, "password"));
			case "16668/535":
				return providerLogin("fb:" + need(s(o, "fbcompanyid")), s(o, "password"));
			case "16668/526":
				return providerBind(o, "gp:", need(s(o, "gpid")));
			case "16668/531":
				return providerBind(o, "naver:", need(s(o, "naverid")));
			case "16668/536":
				return providerBind(o, "fb:", need(s(o, "fbcompanyid")));
			case "16668/537":
				a = known(byProvider("naver:" + s(o, "naverid")));
				checkToken(a, s(o, "token"));
				name = need(dec(s(o, "name")));
				b = byName(name);
				if (b != null && b != a) throw new Fail("04");
				a.name = name;
				a.password = md5(dec(s(o, "password")));
				return ok().toString();
			case "16668/509":
				a = tokenAccount(o);
				name = need(dec(s(o, "name")));
				b = byName(name);
				if (b != null && b != a) throw new Fail("04");
				a.name = name;
				a.password = md5(dec(s(o, "password")));
				return loginidReply(a);
			case "16668/510":
				a = tokenAccount(o);
				b = known(byName(dec(s(o, "name"))));
				checkPassword(b, s(o, "password"));
				merge(a, b);
				return loginidReply(b);
			case "16668/511":
				a = tokenAccount(o);
				b = known(byPhone(s(o, "countrycode"), s(o, "mobilephone")));
				checkPassword(b, s(o, "password"));
				merge(a, b);
				return loginidReply(b);
			case "16668/503":
				tokenAccount(o);
				return changePassword(known(byName(dec(s(o, "name")))), o);
			case "16668/504":
				tokenAccount(o);
				return changePassword(known(byPhone(s(o, "countrycode"), s(o, "mobilephone"))), o);
			case "16668/505":
				tokenAccount(o);
				return changePassword(known(byEmail(dec(s(o, "email")))), o);
			case "16668/523":
				return profileReply(tokenAccount(o));
			case "16668/524":
				return storeProfile(tokenAccount(o), o);
			case "16888/701":
				b = byLoginid.get(s(o, "loginid"));
				a = someone(o);
				if (a != null && a != b) throw new Fail("04");
				return ok().toString();
			case "16888/702":
				return sendCode(o);
			case "17888/605":
				a = tokenAccount(o);
				role(a, s(o, "serverid"))[1] = s(o, "nameingame");
				return ok().toString();
			case "17888/606":
			case "17888/607":
				a = tokenAccount(o);
				String[] role = role(a, s(o, "serverid"));
				role[0] = s(o, "gamelv");
				role[1] = s(o, "nameingame");
				return ok().toString();
			case "19008/801":
				a = byLoginid(s(o, "loginid"));
				Order order = new Order();
				order.account = a;
				order.productname = need(s(o, "productname"));
				String moneyid = "M" + (nextMoneyid++) + md5(a.loginid + order.productname).substring(0, 8);
				orders.put(moneyid, order);
				JsonObject r = ok();
				r.addProperty("moneyid", moneyid);
				return r.toString();
			case "19008/802":
				order = orders.get(s(o, "moneyid"));
				if (order == null || order.used) throw new Fail("06");
				if (!o.has("PURCHASE_DATA") || !o.get("PURCHASE_DATA").isJsonObject()) throw new Fail("01");
				order.used = true;
				order.account.paid++;
				r = ok();
				r.addProperty("data", order.productname);
				return r.toString();
			default:
				throw new Fail("08");
		}
	}

	private Account newAccount() {
		Account a = new Account();
		a.loginid = Integer.toString(nextLoginid++);
		accounts.add(a);
		byLoginid.put(a.loginid, a);
		return a;
	}

	private String providerLogin(String key, String password) {
		Account a = byProvider(key);
		if (a == null) {
			a = newAccount();
			a.providers.put(key, password);
		} else if (!a.providers.get(key).equals(password)) {
			throw new Fail("03");
		}
		return loginReply(a);
	}

	private String providerBind(JsonObject o, String kind, String id) {
		Account a = tokenAccount(o);
		Account owner = byProvider(kind + id);
		if (owner != null && owner != a) throw new Fail("04");
		a.providers.put(kind + id, md5(id.substring(0, id.length() >= 8 ? 8 : Math.min(4, id.length()))));
		return ok().toString();
	}

	// The fast account a goes away; what it had moves to b.
	private void merge(Account a, Account b) {
		if (a == b) return;
		b.paid += a.paid;
		b.providers.putAll(a.providers);
		for (Map.Entry<String, String[]> e : a.roles.entrySet()) {
			b.roles.putIfAbsent(e.getKey(), e.getValue());
		}
		accounts.remove(a);
		byLoginid.remove(a.loginid);
	}

	private String changePassword(Account a, JsonObject o) {
		checkPassword(a, s(o, "oldpassword"));
		a.password = md5(need(dec(s(o, "newpassword"))));
		return ok().toString();
	}

	private String storeProfile(Account a, JsonObject o) {
		String email = dec(s(o, "email"));
		String code = s(o, "emailcheckcode");
		if (!code.isEmpty() && !code.equals(outbox.get(email))) throw new Fail("07");
		String phone = s(o, "mobilephone");
		Account phoneOwner = byPhone(s(o, "countrycode"), phone);
		Account emailOwner = byEmail(email);
		if ((phoneOwner != null && phoneOwner != a) || (emailOwner != null && emailOwner != a)) throw new Fail("04");
		a.realname = keep(a.realname, s(o, "realname"));
		a.gender = keep(a.gender, s(o, "gender"));
		a.birthdayyear = keep(a.birthdayyear, s(o, "birthdayyear"));
		a.birthdaymonth = keep(a.birthdaymonth, s(o, "birthdaymonth"));
		a.birthdayday = keep(a.birthdayday, s(o, "birthdayday"));
		a.countrycode = keep(a.countrycode, s(o, "countrycode"));
		a.mobilephone = keep(a.mobilephone, phone);
		a.email = keep(a.email, email);
		a.address = keep(a.address, s(o, "address"));
		return ok().toString();
	}

	// Account of the name (type 1), phone (type 2) or email (type 3) a 701 asks about.
	private Account someone(JsonObject o) {
		switch (s(o, "type")) {
			case "1":
				return byName(need(dec(s(o, "name"))));
			case "2":
				return byPhone(s(o, "countrycode"), need(s(o, "mobilephone")));
			case "3":
				return byEmail(need(dec(s(o, "email"))));
			default:
				throw new Fail("01");
		}
	}

	private String sendCode(JsonObject o) {
		String code = String.format("%06d", random.nextInt(1000000));
		switch (s(o, "type")) {
			case "1":
				String name = dec(s(o, "name"));
				Account a = known(byName(name));
				String password = "";
				for (int i = 0; i < 8; i++) {
					password += "abcdefghijkmnpqrstuvwxyz23456789".charAt(random.nextInt(32));
				}
				a.password = md5(password);
				outbox.put(name, password);
				break;
			case "2":
				String phone = need(s(o, "mobilephone"));
				outbox.put(phone, code);
				outbox.put(s(o, "countrycode") + phone, code);
				break;
			case "3":
				outbox.put(need(dec(s(o, "email"))), code);
				break;
			default:
				throw new Fail("01");
		}
		return ok().toString();
	}

	private String[] role(Account a, String serverid) {
		String[] role = a.roles.get(need(serverid));
		if (role == null) {
			role = new String[] {"", ""};
			a.roles.put(serverid, role);
		}
		return role;
	}

	private String loginReply(Account a) {
		a.token = md5(a.loginid + "/" + (nextToken++));
		JsonObject r = ok();
		r.addProperty("loginid", a.loginid);
		r.addProperty("token", a.token);
		r.addProperty("dataredpoint", a.realname.isEmpty() ? 1 : 0);
		r.addProperty("qaredpoint", a.qaredpoint);
		r.add("actionredpoint", ints(a.actionredpoint));
		r.add("allgiftdata", ints(a.giftdata));
		r.add("vip", ints(a.paid));
		return r.toString();
	}

	private String loginidReply(Account a) {
		JsonObject r = ok();
		r.addProperty("loginid", a.loginid);
		return r.toString();
	}

	private String profileReply(Account a) {
		JsonObject r = ok();
		r.addProperty("realname", a.realname);
		r.addProperty("birthdayyear", a.birthdayyear);
		r.addProperty("birthdaymonth", a.birthdaymonth);
		r.addProperty("birthdayday", a.birthdayday);
		r.addProperty("gender", a.gender);
		r.addProperty("countrycode", a.countrycode);
		r.addProperty("mobilephone", a.mobilephone);
		r.addProperty("email", a.email);
		r.addProperty("address", a.address);
		return r.toString();
	}

	private Account tokenAccount(JsonObject o) {
		Account a = byLoginid(s(o, "loginid"));
		checkToken(a, s(o, "token"));
		return a;
	}

	private void checkToken(Account a, String token) {
		if (a.token == null || !a.token.equals(token)) throw new Fail("05");
	}

	private void checkPassword(Account a, String password) {
		if (a.password.isEmpty() || !a.password.equals(password)) throw new Fail("03");
	}

	private Account byLoginid(String loginid) {
		return known(byLoginid.get(loginid));
	}

	private Account byName(String name) {
		for (Account a : accounts) {
			if (!name.isEmpty() && a.name.equals(name)) return a;
		}
		return null;
	}

	private Account byPhone(String countrycode, String phone) {
		for (Account a : accounts) {
			if (!phone.isEmpty() && a.mobilephone.equals(phone) && a.countrycode.equals(countrycode)) return a;
		}
		return null;
	}

	private Account byEmail(String email) {
		for (Account a : accounts) {
			if (!email.isEmpty() && a.email.equals(email)) return a;
		}
		return null;
	}

	private Account byProvider(String key) {
		for (Account a : accounts) {
			if (a.providers.containsKey(key)) return a;
		}
		return null;
	}

	private static Account known(Account a) {
		if (a == null) throw new Fail("02");
		return a;
	}

	private static String keep(String old, String sent) {
		return sent.isEmpty() ? old : sent;
	}

	private static String s(JsonObject o, String key) {
		JsonElement e = o.get(key);
		if (e == null || e.isJsonNull()) return "";
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static String need(String value) {
		if (value.isEmpty()) throw new Fail("01");
		return value;
	}

	private static String dec(String value) {
		return URLDecoder.decode(value, StandardCharsets.UTF_8);
	}

	private static JsonArray ints(int value) {
		JsonArray array = new JsonArray();
		array.add(value);
		return array;
	}

	private static JsonObject ok() {
		JsonObject r = new JsonObject();
		r.addProperty("error", "00");
		return r;
	}

	private static String error(String code) {
		JsonObject r = new JsonObject();
		r.addProperty("error", code);
		return r.toString();
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xFF));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
