/*
 * Stand-in for the app's PHP backend: every *.php under /mobile/winerypassport/ on the hosts that stubs/hosts maps
 * to 127.0.0.1 (contract: shared notes server.md), its uploaded photos (user_uploads/, user_uploads/journal/), the
 * winery and app images (solid-colour placeholder PNGs under images/), and Twitter's OAuth and REST API as twitter4j
 * reaches it through stubs/config/twitter4j.properties (under /twitter/, no signature check). Listens on
 * 127.0.0.1:80 and, over TLS with the key of javax.net.ssl.keyStore (the build makes target/backend.p12 for
 * www.backend-host.example), on 127.0.0.1:443; one in-memory store for the run, shared by all users, loaded from
 * stubs/backend/seed.json.
 *
 * API for the tests (static, thread-safe; records are the live stored JSONObjects, every value a string):
 *   start()            starts the server once per JVM and makes this copy of the class the one that answers (Robolectric
 *                      loads one copy per sandbox: the copy that called start() last serves, from the seed)
 *   reset()            reloads the seed into the store
 *   states()           getStateList.php's reply {active, soon, subset}
 *   user(email)        the user record: getUserInfo's info[0] keys plus location_on, notifications_on, sound_on,
 *                      google_id, device; null if none
 *   stamps(uid)        the user's stamps {uid, wid, date}, oldest first
 *   favorites(uid)     wids of the user's favourites
 *   journal(uid, wid)  the journal {journal_id, uid, wid, rating, fav_*, tasted_other1..6, winery_notes, winery_photo} or null
 *   friends(uid)       user ids of accepted friends
 *   requests(uid)      pending friend requests {from, to, src, date} sent by or to the user
 *   upload(path)       bytes of an uploaded file by its path under user_uploads/ (e.g. "journal/3_Winery_1.png") or null
 *   plain()            paths of the requests that came over plain http, not TLS, oldest first
 *   refuse(php)        that endpoint (e.g. "getWineriesList.php") answers HTTP 503 {success "0", error_msg} until reset()
 */
package com.rennolio.backend;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.net.ssl.SSLContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class Backend {
	private static final String BASE = "/mobile/winerypassport/", KEY = "com.rennolio.backend.";
	private static final double NEARBY_MILES = 50;
	private static final HttpHandler HANDLER = Backend::handle;
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	// Record keys, "key=default" where the default is not "".
	private static final String INFO_SPEC = "user_id name email passwd fbtoken twtoken register_date city state_id=0 is_certified=0"
			+ " certified_date passport_photo fb_sync=0 tw_sync=0 is_private=0 fb_id tw_id source tw_secret fb_email logged_in=0",
		USER_SPEC = INFO_SPEC + " location_on=1 notifications_on=0 sound_on=0 google_id device",
		WINERY_SPEC = "wid nm st1 st2 city stid zip lat lon feat=0 auth=0 status=1 logo bnnr phto phn site eml fb tw info",
		JOURNAL_SPEC = "journal_id rating fav_red fav_white fav_blush fav_sparkling fav_dessert tasted_other1 tasted_other2"
			+ " tasted_other3 tasted_other4 tasted_other5 tasted_other6 winery_notes winery_photo";
	private static final String[] INFO = keys(INFO_SPEC), WINERY = keys(WINERY_SPEC), JOURNAL = keys(JOURNAL_SPEC),
		PERSON = {"user_id", "name", "city", "passport_photo"},
		LOGIN = {"user_id", "name", "email", "city", "state_id", "passwd", "is_certified"},
		FAVS = {"fav_red", "fav_white", "fav_blush", "fav_sparkling", "fav_dessert"};
	// setJournal.php field -> journal key
	private static final String[][] JOURNAL_FIELDS = {{"rt", "rating"}, {"fvr", "fav_red"}, {"fvw", "fav_white"},
		{"fvb", "fav_blush"}, {"fvs", "fav_sparkling"}, {"fvd", "fav_dessert"}, {"tot1", "tasted_other1"},
		{"tot2", "tasted_other2"}, {"tot3", "tasted_other3"}, {"tot4", "tasted_other4"}, {"tot5", "tasted_other5"},
		{"tot6", "tasted_other6"}, {"notes", "winery_notes"}};
	// getUserInfo.php premium key -> winery key
	private static final String[][] PREMIUM = {{"winery_id", "wid"}, {"winery_name", "nm"}, {"winery_street1", "st1"},
		{"winery_city", "city"}, {"winery_state_id", "stid"}, {"winery_zipcode", "zip"}, {"winery_lat", "lat"},
		{"winery_lon", "lon"}, {"winery_is_featured", "feat"}, {"winery_is_authorized", "auth"},
		{"winery_is_premium", "premium"}, {"logo", "logo"}, {"winery_phone", "phn"}, {"winery_website", "site"},
		{"winery_email", "eml"}, {"winery_fb", "fb"}, {"winery_tw", "tw"}, {"winery_info", "info"}, {"bnnr", "bnnr"},
		{"phto", "phto"}};

	// The store, guarded by Backend.class. stamps {uid, wid, date}, favorites {uid, wid}, friends {a, b, date},
	// requests {from, to, src, date}, twitter: one account per request token.
	private static JSONObject states = new JSONObject();
	private static List<JSONObject> users = new ArrayList<>(), wineries = new ArrayList<>(), stamps = new ArrayList<>(),
		favorites = new ArrayList<>(), journals = new ArrayList<>(), friends = new ArrayList<>(),
		requests = new ArrayList<>(), moreApps = new ArrayList<>(), twitter = new ArrayList<>();
	private static Map<String, byte[]> uploads = new HashMap<>();
	private static List<String> plain = new ArrayList<>();
	private static List<String> refused = new ArrayList<>();

	private record Resp(int code, String type, byte[] body, String location) {}

	private Backend() {}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("Backend stand-in listening on http://127.0.0.1:80 and https://127.0.0.1:443");
		Thread.currentThread().join();
	}

	/** Starts the server once per JVM and makes this copy of the class the one that answers, from the seed. */
	public static synchronized void start() {
		Properties p = System.getProperties();
		synchronized (p) {
			if (p.get(KEY + "handler") == HANDLER) return;
			try {
				HttpServer[] servers = (HttpServer[]) p.get(KEY + "servers");
				load();
				if (servers != null) {
					for (HttpServer s : servers) {
						s.removeContext("/");
						s.createContext("/", HANDLER);
					}
				} else {
					HttpsServer tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
					tls.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
					servers = new HttpServer[] {HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50), tls};
					for (HttpServer s : servers) {
						s.createContext("/", HANDLER);
						s.setExecutor(Executors.newCachedThreadPool(r -> {
							Thread t = new Thread(r, "backend-stand-in");
							t.setDaemon(true);
							return t;
						}));
						Thread t = new Thread(s::start); // its dispatcher thread inherits daemon from the starter
						t.setDaemon(true);
						t.start();
						t.join();
					}
					p.put(KEY + "servers", servers);
				}
				p.put(KEY + "handler", HANDLER);
			} catch (Exception e) {
				throw new IllegalStateException("backend stand-in could not start on 127.0.0.1:80 and :443", e);
			}
		}
	}

	/** Reloads the seed into the store. */
	public static synchronized void reset() {
		start();
		try {
			load();
		} catch (Exception e) {
			throw new IllegalStateException("cannot load stubs/backend/seed.json", e);
		}
	}

	public static synchronized JSONObject states() { return states; }
	public static synchronized JSONObject user(String email) { return byEmail(email); }
	public static synchronized List<JSONObject> stamps(String uid) { return of(stamps, "uid", uid); }
	public static synchronized List<String> favorites(String uid) { return ids(of(favorites, "uid", uid), "wid"); }
	public static synchronized JSONObject journal(String uid, String wid) { return match(journals, uid, wid); }
	public static synchronized List<String> friends(String uid) { return friendIds(uid); }
	public static synchronized byte[] upload(String path) { return uploads.get(path); }
	public static synchronized List<String> plain() { return new ArrayList<>(plain); }
	public static synchronized void refuse(String php) { refused.add(php); }
	public static synchronized List<JSONObject> requests(String uid) {
		List<JSONObject> l = of(requests, "from", uid);
		l.addAll(of(requests, "to", uid));
		return l;
	}

	private static void load() throws IOException, JSONException {
		JSONObject s = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/seed.json")), UTF_8));
		states = s.getJSONObject("states");
		users = list(s, "users", USER_SPEC);
		wineries = list(s, "wineries", WINERY_SPEC + " premium=0");
		stamps = list(s, "stamps", "");
		favorites = list(s, "favorites", "");
		journals = list(s, "journals", JOURNAL_SPEC + " uid wid");
		friends = list(s, "friends", "");
		requests = list(s, "requests", "");
		moreApps = list(s, "more_apps", "");
		twitter = new ArrayList<>();
		uploads = new HashMap<>();
		plain = new ArrayList<>();
		refused = new ArrayList<>();
	}

	// ---- HTTP

	private static void handle(HttpExchange x) throws IOException {
		Resp r;
		try {
			byte[] body = x.getRequestBody().readAllBytes();
			synchronized (Backend.class) {
				if (!(x instanceof HttpsExchange)) plain.add(x.getRequestURI().getPath());
				r = route(x.getRequestURI().getPath(), x.getRequestURI().getRawQuery(), x.getRequestHeaders(), body);
			}
		} catch (Exception e) {
			e.printStackTrace();
			r = new Resp(500, "application/json", ("{\"success\":\"0\",\"error_msg\":" + JSONObject.quote("Server error: " + e) + "}").getBytes(UTF_8), null);
		}
		x.getResponseHeaders().set("Content-Type", r.type);
		if (r.location != null) x.getResponseHeaders().set("Location", r.location);
		x.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
		x.getResponseBody().write(r.body);
		x.close();
	}

	private static Resp route(String path, String query, Headers h, byte[] body) throws Exception {
		String ct = h.getFirst("Content-Type");
		Map<String, String> f = form(query, null);
		if (path.startsWith("/twitter/")) {
			f.putAll(form(new String(body, ISO_8859_1), null));
			String auth = h.getFirst("Authorization");
			for (Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(auth == null ? "" : auth); m.find();)
				f.put(m.group(1), dec(m.group(2), UTF_8));
			return twitter(path.substring(9), f);
		}
		if (!path.startsWith(BASE)) return notFound();
		String p = path.substring(BASE.length());
		if (p.startsWith("images/") && p.length() > 7) return new Resp(200, "image/png", placeholder(p), null);
		if (p.startsWith("user_uploads/")) {
			byte[] b = uploads.get(p.substring(13));
			return b == null ? notFound() : new Resp(200, b[0] == (byte) 0x89 ? "image/png" : "image/jpeg", b, null);
		}
		if (p.equals("upload.php")) return json(200, upload(ct == null ? Map.of() : multipart(body, ct)));
		Matcher cs = Pattern.compile("charset=\"?([\\w.:-]+)").matcher(ct == null ? "" : ct);
		f.putAll(form(new String(body, ISO_8859_1), cs.find() ? Charset.forName(cs.group(1)) : null));
		if (refused.contains(p)) return json(503, fail("Service unavailable"));
		JSONObject r = api(p, f);
		return r == null ? notFound() : json(200, r);
	}

	private static Resp json(int code, JSONObject o) { return new Resp(code, "application/json; charset=utf-8", o.toString().getBytes(UTF_8), null); }
	private static Resp text(int code, String s) { return new Resp(code, "text/plain; charset=utf-8", s.getBytes(UTF_8), null); }
	private static Resp notFound() throws JSONException { return json(404, fail("Not found")); }

	/** Form fields; a bare name without "=" (a Java null value) is left out. */
	private static Map<String, String> form(String s, Charset cs) {
		Map<String, String> m = new HashMap<>();
		if (s != null) for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) m.put(dec(kv.substring(0, i), cs), dec(kv.substring(i + 1), cs));
		}
		return m;
	}

	/** URL-decodes in the given charset, else as UTF-8 when valid, else ISO-8859-1 (Apache HttpClient's default). */
	private static String dec(String s, Charset cs) {
		byte[] b = URLDecoder.decode(s, ISO_8859_1).getBytes(ISO_8859_1);
		if (cs != null) return new String(b, cs);
		try {
			return UTF_8.newDecoder().decode(ByteBuffer.wrap(b)).toString();
		} catch (CharacterCodingException e) {
			return new String(b, ISO_8859_1);
		}
	}

	private static String enc(String s) { return URLEncoder.encode(s, UTF_8); }

	/** multipart/form-data parts by name. */
	private static Map<String, byte[]> multipart(byte[] body, String ct) {
		Map<String, byte[]> parts = new HashMap<>();
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
		if (!bm.find()) return parts;
		byte[] d = ("\r\n--" + bm.group(1)).getBytes(ISO_8859_1), all = new byte[body.length + 2];
		all[0] = '\r';
		all[1] = '\n';
		System.arraycopy(body, 0, all, 2, body.length);
		for (int p = indexOf(all, d, 0); p >= 0;) {
			int s = p + d.length, h = indexOf(all, "\r\n\r\n".getBytes(ISO_8859_1), s), n = h < 0 ? -1 : indexOf(all, d, h + 4);
			if (n < 0) break;
			Matcher nm = Pattern.compile("(?i)[\\s;]name=\"([^\"]*)\"").matcher(new String(all, s, h - s, ISO_8859_1));
			if (nm.find()) parts.put(nm.group(1), Arrays.copyOfRange(all, h + 4, n));
			p = n;
		}
		return parts;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}

	/** A solid-colour PNG whose colour follows from the name. */
	private static byte[] placeholder(String name) throws IOException {
		BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65535f, 0.45f, 0.8f);
		for (int y = 0; y < 96; y++) for (int x = 0; x < 96; x++) img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// ---- The PHP endpoints

	private static JSONObject api(String p, Map<String, String> f) throws Exception {
		String uid = f.get("uid"), wid = f.get("wid");
		JSONObject u = find(users, "user_id", uid), w = find(wineries, "wid", wid);
		switch (p) {
			case "register.php": return register(f);
			case "login.php": return login(f);
			case "register_fb.php": return registerFb(f);
			case "register_google.php": return registerGoogle(f);
			case "forgotPassword.php": return ok();
			case "logout.php":
				if (u == null) return fail("Unknown user");
				u.put("logged_in", "0");
				return ok();
			case "getUserInfo.php": return userInfo(u);
			case "editprofile.php": return editProfile(u, f);
			case "getStateList.php": return states;
			case "getWineriesList.php": return obj("wl", new JSONArray(f.containsKey("st") ? byState(f.get("st"), uid) : nearby(f, uid)));
			case "getWineriesDetail.php": return obj("wl", w == null ? new JSONArray() : new JSONArray().put(entry(w, uid)));
			case "getFavoriteList.php": {
				JSONArray a = new JSONArray();
				for (JSONObject fav : of(favorites, "uid", uid)) {
					JSONObject fw = find(wineries, "wid", fav.getString("wid")), st = state(fw.getString("stid"));
					a.put(entry(fw, uid).put("stnm", st.optString("state_name")).put("state", st.optString("state_code")));
				}
				return obj("favorites", a);
			}
			case "getUserStamps.php": {
				if (u == null) return fail("Unknown user");
				JSONArray a = new JSONArray();
				for (JSONObject s : of(stamps, "uid", uid)) {
					JSONObject sw = find(wineries, "wid", s.getString("wid")), j = match(journals, uid, s.getString("wid"));
					a.put(obj("wid", s.getString("wid"), "sd", s.getString("date"), "wst", state(sw.getString("stid")).optString("state_code"),
						"wn", sw.getString("nm"), "wct", sw.getString("city"), "rt", j == null ? "" : j.getString("rating")));
				}
				return obj("success", "1", "stamps", a);
			}
			case "wineryStamp.php":
				if (u == null || w == null) return fail(u == null ? "Unknown user" : "Unknown winery");
				stamps.add(obj("uid", uid, "wid", wid, "date", now()));
				return ok();
			case "setFavorite.php": {
				if (u == null || w == null) return fail(u == null ? "Unknown user" : "Unknown winery");
				JSONObject fav = match(favorites, uid, wid);
				if (fav == null) favorites.add(obj("uid", uid, "wid", wid));
				else favorites.remove(fav);
				return obj("success", "1", "favorite", flag(fav == null));
			}
			case "wineryJournal.php": {
				if (u == null) return fail("Unknown user");
				JSONObject j = match(journals, uid, wid);
				return obj("data", j == null ? obj("is_present", "0") : obj("is_present", "1", "journal", new JSONArray().put(new JSONObject(j, JOURNAL))));
			}
			case "setJournal.php": {
				if (u == null || w == null) return fail(u == null ? "Unknown user" : "Unknown winery");
				JSONObject j = journalFor(uid, wid);
				for (String[] k : JOURNAL_FIELDS) j.put(k[1], nz(f.get(k[0])));
				return ok();
			}
			case "delete_image.php": {
				JSONObject j = find(journals, "journal_id", f.get("jid"));
				String photo = j == null ? "" : j.getString("winery_photo");
				if (photo.isEmpty() || f.containsKey("wp") && !photo.equals(f.get("wp"))) return fail("No such image");
				uploads.remove("journal/" + photo);
				j.put("winery_photo", "");
				return ok();
			}
			case "wineryFriends.php": return wineryFriends(u, wid);
			case "sendfriendRequest.php": return sendRequest(u, find(users, "user_id", f.get("ufid")), f.get("src"));
			case "getFriends.php": {
				if (u == null) return fail("Unknown user");
				JSONArray a = new JSONArray();
				for (String id : friendIds(uid)) a.put(person(id));
				return obj("success", "1", "friends", a);
			}
			case "pendingfriendsRequests.php": {
				if (u == null) return fail("Unknown user");
				JSONArray a = new JSONArray();
				for (JSONObject r : of(requests, "to", uid)) a.put(person(r.getString("from")).put("src", r.getString("src")));
				return obj("success", "1", "requests", a);
			}
			case "setrequestAction.php": {
				JSONObject r = pending(f.get("requid"), uid);
				String act = f.get("act");
				if (u == null || r == null || !r.getString("to").equals(uid)) return fail("No pending request from that user");
				if (!"1".equals(act) && !"0".equals(act)) return fail("act must be 1 (accept) or 0 (decline)");
				requests.remove(r);
				if (act.equals("1")) friends.add(obj("a", r.getString("from"), "b", uid, "date", now()));
				return ok();
			}
			case "getFbFriends.php": return social(u, "fb_id");
			case "getTwitterFollowers.php": return social(u, "tw_id");
			case "getmoreAndrapps.php": return obj("success", "1", "data", new JSONArray(moreApps));
			default: return null;
		}
	}

	private static JSONObject register(Map<String, String> f) throws JSONException {
		String nm = f.get("nm"), em = nz(f.get("em")).trim(), pw = f.get("pw");
		if (blank(nm) || em.isEmpty() || blank(pw)) return fail("Name, email and password are required");
		if (!em.contains("@")) return fail("Invalid email address");
		if (byEmail(em) != null) return fail("Email already registered");
		JSONObject u = newUser(nm, em, f.get("ct"), "email").put("passwd", pw).put("device", nz(f.get("dtk")));
		if (state(f.get("st")) != null) u.put("state_id", f.get("st"));
		return signedIn(u);
	}

	private static JSONObject login(Map<String, String> f) throws JSONException {
		if (blank(f.get("em")) || blank(f.get("pw"))) return fail("Email and password are required");
		JSONObject u = byEmail(f.get("em"));
		if (u == null || !u.getString("passwd").equals(f.get("pw"))) return fail("Incorrect email or password");
		return signedIn(u.put("device", nz(f.get("dtk"))));
	}

	private static JSONObject registerFb(Map<String, String> f) throws JSONException {
		String fbid = f.get("fbid"), em = nz(f.get("em")).trim();
		if (blank(fbid)) return fail("Facebook id is required");
		JSONObject u = find(users, "fb_id", fbid);
		if (u == null && !em.isEmpty()) u = byEmail(em);
		if (u == null) {
			if (blank(f.get("nm"))) return fail("Name is required");
			u = newUser(f.get("nm"), em, f.get("ct"), "facebook");
		}
		return signedIn(u.put("fb_id", fbid).put("fbtoken", nz(f.get("fbtk"))).put("fb_email", em).put("fb_sync", "1"));
	}

	private static JSONObject registerGoogle(Map<String, String> f) throws JSONException {
		String guid = f.get("guid"), em = nz(f.get("em")).trim();
		if (blank(guid)) return fail("Google id is required");
		JSONObject u = find(users, "google_id", guid);
		if (u == null && !em.isEmpty()) u = byEmail(em);
		if (u == null) {
			if (blank(f.get("nm"))) return fail("Name is required");
			u = newUser(f.get("nm"), em, "", "google");
		}
		return signedIn(u.put("google_id", guid).put("device", nz(f.get("dtk"))));
	}

	private static JSONObject newUser(String name, String email, String city, String source) throws JSONException {
		int id = 0;
		for (JSONObject u : users) id = Math.max(id, Integer.parseInt(u.getString("user_id")));
		JSONObject u = fill(obj("user_id", String.valueOf(id + 1), "name", name, "email", email, "city", nz(city),
			"register_date", now(), "source", source), USER_SPEC);
		users.add(u);
		return u;
	}

	private static JSONObject signedIn(JSONObject u) throws JSONException {
		return obj("success", "1", "user", new JSONObject(u.put("logged_in", "1"), LOGIN));
	}

	private static JSONObject userInfo(JSONObject u) throws JSONException {
		if (u == null) return fail("Unknown user");
		String uid = u.getString("user_id");
		LocalDateTime now = LocalDateTime.now();
		int month = 0, year = 0, all = 0;
		for (JSONObject s : of(stamps, "uid", uid)) {
			LocalDateTime d = LocalDateTime.parse(s.getString("date"), TIME);
			all++;
			if (d.getYear() == now.getYear()) year++;
			if (d.isAfter(now.minusDays(30))) month++;
		}
		JSONObject r = obj("success", "1", "info", new JSONArray().put(new JSONObject(u, INFO)),
			"setting", new JSONArray().put(obj("setting_id", uid, "location_on", u.getString("location_on"),
				"notifications_on", u.getString("notifications_on"), "sound_on", u.getString("sound_on"))),
			"data", obj("stat30day", String.valueOf(month), "statyear", String.valueOf(year), "statalltime", String.valueOf(all)));
		for (JSONObject w : wineries) if (w.getString("premium").equals("1") && w.getString("status").equals("1")) {
			JSONObject p = new JSONObject();
			for (String[] k : PREMIUM) p.put(k[0], w.getString(k[1]));
			JSONObject e = entry(w, uid);
			r.put("premium", new JSONArray().put(p.put("is_favorite", e.get("is_favorite")).put("is_visited", e.get("is_visited"))));
			break;
		}
		return r;
	}

	/** editprofile.php: settings, Facebook link, Twitter link, certify, password or plain profile, told apart by fields. */
	private static JSONObject editProfile(JSONObject u, Map<String, String> f) throws JSONException {
		if (u == null) return fail("Unknown user");
		if (f.containsKey("setting")) {
			String[][] k = {{"loc", "location_on"}, {"snd", "sound_on"}, {"ntf", "notifications_on"}};
			for (String[] s : k) if (f.containsKey(s[0])) u.put(s[1], flag("1".equals(f.get(s[0]))));
			return ok();
		}
		if (!blank(f.get("nm"))) u.put("name", f.get("nm"));
		if (!blank(f.get("ct"))) u.put("city", f.get("ct"));
		if (state(f.get("st")) != null) u.put("state_id", f.get("st")); // "0" = state unknown on the phone: kept
		if (f.containsKey("fbid")) u.put("fb_id", f.get("fbid")).put("fbtoken", nz(f.get("fbtk"))).put("fb_email", nz(f.get("fbemail"))).put("fb_sync", "1");
		else if (f.containsKey("twid")) u.put("tw_id", f.get("twid")).put("tw_secret", nz(f.get("twsec"))).put("twtoken", nz(f.get("twtk"))).put("tw_sync", "1");
		else if (f.containsKey("crt")) u.put("is_certified", flag("1".equals(f.get("crt")))).put("certified_date", "1".equals(f.get("crt")) ? now() : "");
		else if (f.containsKey("pw")) {
			if (f.get("pw").isEmpty()) return fail("Password is empty");
			u.put("passwd", f.get("pw"));
		}
		return ok();
	}

	private static List<JSONObject> byState(String st, String uid) throws JSONException {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject w : wineries) if (w.getString("stid").equals(st.trim())) l.add(entry(w, uid));
		return l;
	}

	/** Listed wineries within NEARBY_MILES of lat/lon, nearest first, with prox_dist. */
	private static List<JSONObject> nearby(Map<String, String> f, String uid) throws JSONException {
		List<JSONObject> l = new ArrayList<>();
		double lat, lon;
		try {
			lat = Double.parseDouble(f.get("lat"));
			lon = Double.parseDouble(f.get("lon"));
		} catch (NullPointerException | NumberFormatException e) {
			return l;
		}
		for (JSONObject w : wineries) {
			double d = miles(lat, lon, Double.parseDouble(w.getString("lat")), Double.parseDouble(w.getString("lon")));
			if (w.getString("status").equals("1") && d <= NEARBY_MILES)
				l.add(entry(w, uid).put("prox_dist", String.format(Locale.US, "%.1f mi", d)).put("miles", d));
		}
		l.sort(Comparator.comparingDouble(e -> e.optDouble("miles")));
		for (JSONObject e : l) e.remove("miles");
		return l;
	}

	private static double miles(double la1, double lo1, double la2, double lo2) {
		double a = Math.pow(Math.sin(Math.toRadians(la2 - la1) / 2), 2)
			+ Math.cos(Math.toRadians(la1)) * Math.cos(Math.toRadians(la2)) * Math.pow(Math.sin(Math.toRadians(lo2 - lo1) / 2), 2);
		return 2 * 3958.8 * Math.asin(Math.sqrt(a));
	}

	/** Winery entry W for the asking user. */
	private static JSONObject entry(JSONObject w, String uid) throws JSONException {
		String wid = w.getString("wid");
		return new JSONObject(w, WINERY).put("is_visited", flag(match(stamps, uid, wid) != null))
			.put("is_favorite", flag(match(favorites, uid, wid) != null));
	}

	private static JSONObject journalFor(String uid, String wid) throws JSONException {
		JSONObject j = match(journals, uid, wid);
		if (j != null) return j;
		int id = 0;
		for (JSONObject o : journals) id = Math.max(id, Integer.parseInt(o.getString("journal_id")));
		journals.add(j = fill(obj("journal_id", String.valueOf(id + 1), "uid", uid, "wid", wid), JOURNAL_SPEC));
		return j;
	}

	/** Journals of the user's friends at the winery; success "0" when there are none; no avgrating when none is rated. */
	private static JSONObject wineryFriends(JSONObject u, String wid) throws JSONException {
		if (u == null) return fail("Unknown user");
		JSONArray a = new JSONArray();
		double sum = 0;
		int rated = 0;
		for (String id : friendIds(u.getString("user_id"))) {
			JSONObject j = match(journals, id, wid), fu = find(users, "user_id", id);
			if (j == null) continue;
			JSONObject e = obj("name", fu.getString("name"), "rating", j.getString("rating"), "passport_photo", fu.getString("passport_photo"));
			for (String k : FAVS) e.put(k, j.getString(k).isEmpty() ? JSONObject.NULL : j.getString(k));
			a.put(e);
			if (j.getString("rating").matches("[1-5]")) {
				sum += Integer.parseInt(j.getString("rating"));
				rated++;
			}
		}
		JSONObject data = obj("journal", a);
		if (rated > 0) data.put("avgrating", String.format(Locale.US, "%.1f", sum / rated));
		return a.length() > 0 ? obj("success", "1", "data", data) : obj("success", "0", "error_msg", "No friends have journaled here", "data", data);
	}

	// ---- Friends

	private static JSONObject sendRequest(JSONObject u, JSONObject to, String src) throws JSONException {
		if (u == null || to == null) return fail("Unknown user");
		String uid = u.getString("user_id"), ufid = to.getString("user_id");
		if (uid.equals(ufid)) return fail("You cannot send a friend request to yourself");
		if (friendIds(uid).contains(ufid)) return fail("Already friends");
		if (pending(uid, ufid) != null) return fail("Friend request already pending");
		requests.add(obj("from", uid, "to", ufid, "src", nz(src), "date", now()));
		return ok();
	}

	/** Other users linked to the same network (key fb_id or tw_id), if the user is linked too. */
	private static JSONObject social(JSONObject u, String key) throws JSONException {
		if (u == null) return fail("Unknown user");
		String uid = u.getString("user_id");
		JSONArray a = new JSONArray();
		if (linked(u.getString(key))) for (JSONObject o : users) {
			String id = o.getString("user_id");
			if (!id.equals(uid) && linked(o.getString(key)))
				a.put(person(id).put("is_friend", flag(friendIds(uid).contains(id))).put("is_requested", flag(pending(uid, id) != null)));
		}
		return obj("success", "1", "friends", a);
	}

	private static boolean linked(String id) { return !id.isEmpty() && !id.equals("0"); }

	private static List<String> friendIds(String uid) {
		List<String> l = new ArrayList<>();
		for (JSONObject f : friends) {
			if (f.optString("a").equals(uid)) l.add(f.optString("b"));
			else if (f.optString("b").equals(uid)) l.add(f.optString("a"));
		}
		return l;
	}

	/** The pending request between the two users, in either direction. */
	private static JSONObject pending(String a, String b) {
		for (JSONObject r : requests) {
			String from = r.optString("from"), to = r.optString("to");
			if (from.equals(a) && to.equals(b) || from.equals(b) && to.equals(a)) return r;
		}
		return null;
	}

	private static JSONObject person(String uid) throws JSONException { return new JSONObject(find(users, "user_id", uid), PERSON); }

	// ---- upload.php

	private static JSONObject upload(Map<String, byte[]> parts) throws Exception {
		String uid = part(parts, "uid"), wid = part(parts, "wid"), tp = part(parts, "tp");
		byte[] fl = parts.get("fl");
		JSONObject u = find(users, "user_id", uid);
		if (u == null) return fail("Unknown user");
		if (fl == null || ImageIO.read(new ByteArrayInputStream(fl)) == null) return fail("fl is not an image");
		if ("passport".equals(tp)) {
			String name = uid + "_User" + uid + "_Image.png";
			uploads.put(name, fl);
			u.put("passport_photo", name);
			return obj("success", "1", "file", name);
		}
		if (!"journal".equals(tp)) return fail("tp must be passport or journal");
		if (find(wineries, "wid", wid) == null) return fail("Unknown winery");
		String name = uid + "_Winery_" + wid + ".png";
		uploads.put("journal/" + name, fl);
		journalFor(uid, wid).put("winery_photo", name);
		return obj("success", "1", "file", name);
	}

	private static String part(Map<String, byte[]> parts, String name) { return parts.containsKey(name) ? new String(parts.get(name), UTF_8) : null; }

	// ---- Twitter (OAuth 1.0a and users/show as twitter4j calls them)

	private static Resp twitter(String p, Map<String, String> f) throws JSONException {
		JSONObject t = find(twitter, "request_token", f.get("oauth_token"));
		switch (p) {
			case "oauth/request_token": {
				// Every request_token call makes a new account with its own id, screen name and
				// name, so the account is fixed by the token and not by anyone signing in, unlike
				// Twitter, where the account is whoever approves the token.
				int n = twitter.size() + 1;
				String tag = UUID.randomUUID().toString().substring(0, 8);
				twitter.add(t = obj("request_token", "req-" + n + "-" + tag, "request_secret", "reqsecret-" + tag, "tag", tag,
					"callback", nz(f.get("oauth_callback")), "verifier", "verifier-" + tag, "id", String.valueOf(400000 + n),
					"screen_name", "passport_fan" + n, "name", "Passport Fan " + n));
				return text(200, "oauth_token=" + t.getString("request_token") + "&oauth_token_secret=" + t.getString("request_secret")
					+ "&oauth_callback_confirmed=true");
			}
			// Redirects straight to the callback with the verifier and shows no sign-in or
			// approval page, unlike Twitter, which asks the user to approve the app first.
			case "oauth/authenticate":
			case "oauth/authorize": {
				String cb = t == null ? "" : t.getString("callback");
				// An "oob" callback gets a 400 here, unlike Twitter, which shows the user a PIN to
				// type into the app.
				if (cb.isEmpty() || cb.equals("oob")) return text(400, "Unknown request token or no callback URL");
				return new Resp(302, "text/plain", new byte[0], cb + (cb.contains("?") ? "&" : "?") + "oauth_token="
					+ enc(t.getString("request_token")) + "&oauth_verifier=" + enc(t.getString("verifier")));
			}
			case "oauth/access_token":
				if (t == null || !t.getString("verifier").equals(f.get("oauth_verifier"))) return text(401, "Invalid request token or verifier");
				return text(200, "oauth_token=" + t.getString("id") + "-access-" + t.getString("tag") + "&oauth_token_secret=secret-"
					+ t.getString("tag") + "&user_id=" + t.getString("id") + "&screen_name=" + t.getString("screen_name"));
			// Looks the account up only by user_id and ignores screen_name, unlike Twitter's
			// users/show, which also takes screen_name. Counts are always 0, location and
			// description are empty and protected is false, whatever the account.
			case "1.1/users/show.json": {
				JSONObject a = find(twitter, "id", f.get("user_id"));
				if (a == null) return new Resp(404, "application/json", "{\"errors\":[{\"code\":50,\"message\":\"User not found.\"}]}".getBytes(UTF_8), null);
				return json(200, obj("id", Long.parseLong(a.getString("id")), "id_str", a.getString("id"), "name", a.getString("name"),
					"screen_name", a.getString("screen_name"), "location", "", "description", "", "protected", false,
					"followers_count", 0, "friends_count", 0, "listed_count", 0, "favourites_count", 0, "statuses_count", 0,
					"created_at", "Mon Jan 06 10:00:00 +0000 2020", "verified", false, "lang", "en",
					"profile_image_url", "http://www.backend-host.example" + BASE + "images/tw_" + a.getString("id") + ".png"));
			}
			default: return notFound();
		}
	}

	// ---- Store helpers

	private static String[] keys(String spec) { return spec.replaceAll("=\\S*", "").split(" "); }

	/** Adds the keys of spec that o lacks, with their defaults. */
	private static JSONObject fill(JSONObject o, String spec) throws JSONException {
		if (!spec.isEmpty()) for (String k : spec.split(" ")) {
			String[] kv = k.split("=", 2);
			if (!o.has(kv[0])) o.put(kv[0], kv.length > 1 ? kv[1] : "");
		}
		return o;
	}

	private static List<JSONObject> list(JSONObject s, String name, String spec) throws JSONException {
		List<JSONObject> l = new ArrayList<>();
		JSONArray a = s.optJSONArray(name);
		for (int i = 0; a != null && i < a.length(); i++) l.add(fill(a.getJSONObject(i), spec));
		return l;
	}

	private static JSONObject find(List<JSONObject> l, String key, String value) {
		for (JSONObject o : l) if (value != null && o.optString(key).equals(value)) return o;
		return null;
	}

	private static List<JSONObject> of(List<JSONObject> l, String key, String value) {
		List<JSONObject> r = new ArrayList<>();
		for (JSONObject o : l) if (value != null && o.optString(key).equals(value)) r.add(o);
		return r;
	}

	private static List<String> ids(List<JSONObject> l, String key) {
		List<String> r = new ArrayList<>();
		for (JSONObject o : l) r.add(o.optString(key));
		return r;
	}

	private static JSONObject match(List<JSONObject> l, String uid, String wid) {
		for (JSONObject o : of(l, "uid", uid)) if (o.optString("wid").equals(wid)) return o;
		return null;
	}

	private static JSONObject byEmail(String email) {
		for (JSONObject u : users) if (email != null && !email.isBlank() && u.optString("email").equalsIgnoreCase(email.trim())) return u;
		return null;
	}

	/** The state record with this id from any of the three lists, or null. */
	private static JSONObject state(String id) {
		for (String g : new String[] {"active", "soon", "subset"}) {
			JSONArray a = states.optJSONArray(g);
			for (int i = 0; a != null && i < a.length(); i++) if (a.optJSONObject(i).optString("state_id").equals(id)) return a.optJSONObject(i);
		}
		return null;
	}

	private static JSONObject obj(Object... kv) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	private static JSONObject ok() throws JSONException { return obj("success", "1"); }
	private static JSONObject fail(String msg) throws JSONException { return obj("success", "0", "error_msg", msg); }
	private static String flag(boolean b) { return b ? "1" : "0"; }
	private static String nz(String s) { return s == null ? "" : s; }
	private static boolean blank(String s) { return s == null || s.isBlank(); }
	private static String now() { return LocalDateTime.now().format(TIME); }
}
