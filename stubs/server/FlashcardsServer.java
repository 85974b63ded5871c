// Stand-in for the flashcards web service (hosts decks.studyhost.example and decks.example) and for
// the Twitter OAuth and status API (api.twitter.example) that the app talks to. JDK only.
// Run alone: java stubs/server/FlashcardsServer.java [dataDir]  (port from -Dport, default 80).
// In a test: FlashcardsServer s = FlashcardsServer.start("stubs/data"); ... s.stop();
// Every answer is computed from an in-memory store loaded from the seed files in dataDir.

package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Answers the app's deck, search, catalog, account and media requests from data read once from the
 * seed files, and imitates Twitter's OAuth 1.0a token exchange and status posting, with every
 * routed request handled under one lock on the server object. Its Twitter side does less than
 * Twitter: tokens are small counters, no signature, timestamp or nonce is verified, and every
 * token exchange returns the same fixed user.
 */
public class FlashcardsServer {
	static final String BASE = "http://decks.studyhost.example/mobile/";
	static final String APP_KEY = "flashcards-android", TWITTER_KEY = "flashcards-twitter";
	static FlashcardsServer running;

	static class User { String id, email, password, first, last, sskey, fbUid; }
	static class Card { String id, word, pos, audio, definition; }
	static class Deck {
		String id, ownerId, title, image, createdAt, updatedAt, originalId, parentId;
		int views, adds;
		List<String> topics = new ArrayList<>(), tags = new ArrayList<>(), cards = new ArrayList<>();
	}
	static class Node { int id; String title, image; List<Node> children = new ArrayList<>(); }

	final List<User> users = new ArrayList<>();
	final Map<String, User> sessions = new HashMap<>();
	final Map<String, Card> cards = new LinkedHashMap<>();
	final List<Deck> decks = new ArrayList<>();
	final List<Node> subjects = new ArrayList<>(), grades = new ArrayList<>(), tests = new ArrayList<>();
	final Map<String, String> config = new LinkedHashMap<>();
	final Map<String, String[]> requestTokens = new HashMap<>(); // token -> secret, callback, verifier
	final Set<String> accessTokens = new HashSet<>();
	final List<String> statuses = new ArrayList<>();
	int nextId = 1, nextToken = 1;
	HttpServer http;

	public static synchronized FlashcardsServer start(String dataDir) throws IOException {
		if (running != null) running.stop();
		FlashcardsServer s = new FlashcardsServer();
		s.load(Path.of(dataDir));
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("port", 80)), 0);
		s.http.createContext("/", s::handle);
		s.http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "flashcards-server"); t.setDaemon(true); return t; }));
		s.http.start();
		return running = s;
	}

	public synchronized void stop() {
		if (http != null) http.stop(0);
		http = null;
		if (running == this) running = null;
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? args[0] : "stubs/data");
		System.out.println("Flashcards stand-in server on 127.0.0.1:" + Integer.getInteger("port", 80));
	}

	// ---- seed data ----
	static List<String[]> rows(Path file) throws IOException {
		List<String[]> out = new ArrayList<>();
		for (String l : Files.readAllLines(file, StandardCharsets.UTF_8))
			if (!l.isBlank() && !l.startsWith("#")) out.add(l.split("\\|", -1));
		return out;
	}

	static List<String> split(String s, String sep) {
		List<String> out = new ArrayList<>();
		for (String p : s.split(sep)) if (!p.trim().isEmpty()) out.add(p.trim());
		return out;
	}

	void load(Path dir) throws IOException {
		for (String[] r : rows(dir.resolve("users.txt"))) {
			User u = new User();
			u.id = r[0]; u.email = r[1]; u.password = r[2]; u.first = r[3]; u.last = r[4]; u.sskey = r[5]; u.fbUid = r[7];
			users.add(u);
			sessions.put(r[6], u);
		}
		for (String[] r : rows(dir.resolve("dictionary.txt"))) {
			Card c = new Card();
			c.id = r[0]; c.word = r[1]; c.pos = r[2]; c.audio = r[3]; c.definition = r[4];
			cards.put(c.id, c);
		}
		for (String[] r : rows(dir.resolve("decks.txt"))) {
			Deck d = new Deck();
			d.id = r[0]; d.ownerId = r[1]; d.title = r[2]; d.views = Integer.parseInt(r[3]); d.image = r[4];
			d.createdAt = d.updatedAt = r[5]; d.originalId = d.id; d.parentId = "0";
			d.topics = split(r[6], ";"); d.tags = split(r[7], ","); d.cards = split(r[8], ",");
			decks.add(d);
			nextId = Math.max(nextId, Integer.parseInt(d.id) + 1);
		}
		for (String[] r : rows(dir.resolve("catalog.txt"))) {
			Node n = new Node();
			n.id = Integer.parseInt(r[1]); n.title = r[2]; n.image = r.length > 3 ? r[3] : "";
			if (r[0].equals("S")) subjects.add(n);
			else if (r[0].equals("C")) last(subjects).children.add(n);
			else if (r[0].equals("T")) last(last(subjects).children).children.add(n);
			else if (r[0].equals("G")) grades.add(n);
			else tests.add(n);
		}
		for (String l : Files.readAllLines(dir.resolve("config.txt"), StandardCharsets.UTF_8)) {
			int i = l.indexOf("==");
			if (i > 0) config.put(l.substring(0, i), l.substring(i + 2));
		}
	}

	static <T> T last(List<T> l) { return l.get(l.size() - 1); }

	// ---- HTTP ----
	static class Reply {
		int code = 200; String type = "application/json"; byte[] body; String location;
		Reply(String text) { body = text.getBytes(StandardCharsets.UTF_8); }
		Reply(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
	}

	void handle(HttpExchange ex) throws IOException {
		Reply r;
		try {
			Map<String, String> form = form(ex);
			synchronized (this) { r = route(ex, ex.getRequestURI().getPath(), form); }
		} catch (Exception e) {
			r = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		if (r == null) r = new Reply(404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
		if (r.location != null) ex.getResponseHeaders().set("Location", r.location);
		ex.getResponseHeaders().set("Content-Type", r.type.startsWith("text/") || r.type.endsWith("json") ? r.type + "; charset=UTF-8" : r.type);
		ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
		try (OutputStream o = ex.getResponseBody()) { o.write(r.body); }
	}

	// query and urlencoded body parameters together
	static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> m = new HashMap<>();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		Matcher cs = Pattern.compile("charset=([\\w-]+)").matcher(type);
		Charset charset = cs.find() ? Charset.forName(cs.group(1)) : StandardCharsets.ISO_8859_1;
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		parse(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8, m);
		if (type.startsWith("application/x-www-form-urlencoded")) parse(body, charset, m);
		return m;
	}

	static void parse(String s, Charset charset, Map<String, String> m) {
		if (s == null) return;
		for (String p : s.split("&")) {
			if (p.isEmpty()) continue;
			int i = p.indexOf('=');
			m.put(URLDecoder.decode(i < 0 ? p : p.substring(0, i), charset), i < 0 ? "" : URLDecoder.decode(p.substring(i + 1), charset));
		}
	}

	Reply route(HttpExchange ex, String path, Map<String, String> f) {
		boolean post = ex.getRequestMethod().equals("POST");
		if (path.startsWith("/oauth/") || path.startsWith("/1/")) return twitter(ex, path, f);
		if (!path.startsWith("/mobile/")) return null;
		String p = path.substring(8);
		String arg = p.indexOf('/') < 0 ? "" : p.substring(p.indexOf('/') + 1);
		String name = p.indexOf('/') < 0 ? p : p.substring(0, p.indexOf('/'));
		switch (name) {
		case "populardecks": {
			List<Deck> l = new ArrayList<>(decks);
			l.sort((a, b) -> b.views - a.views);
			return json(keyed(l.subList(0, Math.min(10, l.size())), null));
		}
		case "search": {
			List<Deck> l = new ArrayList<>();
			List<String> words = split(arg.toLowerCase(), "\\s+");
			for (Deck d : decks) {
				boolean all = !words.isEmpty();
				for (String w : words) all &= d.title.toLowerCase().contains(w);
				if (all) l.add(d);
			}
			return json(keyed(l, "decks"));
		}
		case "topicdecks": {
			List<Deck> l = new ArrayList<>();
			for (Deck d : decks) for (String t : d.topics) if (t.equalsIgnoreCase(arg.trim())) { l.add(d); break; }
			return json(keyed(l, "decks"));
		}
		case "subjects": {
			List<Object> l = new ArrayList<>();
			for (Node s : subjects) {
				List<Object> cats = new ArrayList<>();
				for (Node c : s.children) {
					List<Object> topics = new ArrayList<>();
					for (Node t : c.children) topics.add(map("id", t.id, "title", t.title));
					cats.add(map("id", c.id, "title", c.title, "image", image(c.image), "image_url", image(c.image), "Topics", topics));
				}
				l.add(map("id", s.id, "title", s.title, "image", image(s.image), "Categories", cats));
			}
			return json(keyed(l, null));
		}
		case "getgradelevels": case "gettests": {
			List<Object> l = new ArrayList<>();
			for (Node n : name.equals("gettests") ? tests : grades) l.add(map("id", n.id, "title", n.title, "image", image(n.image), "image_url", image(n.image)));
			return json(keyed(l, null));
		}
		case "ownerdecks": {
			if (arg.isEmpty()) {
				User u = sessions.get(f.get("skey"));
				if (u == null) return status("Please login to see your decks.");
				List<Object> l = new ArrayList<>();
				for (Deck d : decks) if (d.ownerId.equals(u.id)) {
					Map<String, Object> m = deck(d);
					if ("1".equals(f.get("deep_flag"))) m.put("Cards", cardList(d));
					l.add(m);
				}
				return json(keyed(l, null));
			}
			List<Deck> l = new ArrayList<>();
			for (Deck d : decks) if (d.ownerId.equals(arg)) l.add(d);
			return json(keyed(l, "decks"));
		}
		case "deck": {
			Deck d = find(arg.endsWith("/1") ? arg.substring(0, arg.length() - 2) : arg);
			if (d == null) return status("Deck not found.");
			if (arg.endsWith("/1")) return json(map("Cards", cardList(d)));
			Map<String, Object> m = deck(d);
			m.put("tags", write(d.tags));
			return json(m);
		}
		case "getdeck": {
			Deck d = find(arg.replace(".xml", ""));
			if (d == null) return new Reply(404, "text/xml", "<?xml version=\"1.0\"?>\n<deck></deck>".getBytes(StandardCharsets.UTF_8));
			return new Reply(200, "text/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<deck><id>" + d.id + "</id><title>" + xml(d.title)
					+ "</title><owner_id>" + d.ownerId + "</owner_id><owner_name>" + xml(ownerName(d)) + "</owner_name></deck>").getBytes(StandardCharsets.UTF_8));
		}
		case "definitions": {
			List<Object> l = new ArrayList<>();
			for (Card c : cards.values()) if (c.word.equalsIgnoreCase(arg.trim()))
				l.add(map("cid", c.id, "word", c.word, "pos", c.pos, "definition", c.definition, "audio", audio(c.audio)));
			return l.isEmpty() ? new Reply(200, "text/plain", "No results.".getBytes(StandardCharsets.UTF_8)) : json(keyed(l, null));
		}
		case "savedeck": return post ? saveDeck(f) : null;
		case "copydeck": return post ? copyDeck(f) : null;
		case "deletedeck": {
			if (!post) return null;
			User u = sessions.get(f.get("skey"));
			Deck d = find(arg);
			if (u == null) return status("Please login to delete a deck.");
			if (d == null || !d.ownerId.equals(u.id)) return status("You can only delete your own decks.");
			decks.remove(d);
			return json(map("success", "1", "message", "Your deck has been deleted."));
		}
		case "login": case "signup": case "session":
			return post ? account(name, f, ex.getRequestHeaders().getFirst("Authorization")) : null;
		case "fblogin": return post ? fbLogin(f) : null;
		case "config.txt": {
			StringBuilder b = new StringBuilder();
			for (Map.Entry<String, String> e : config.entrySet()) b.append(e.getKey()).append("==").append(e.getValue()).append('\n');
			return new Reply(200, "text/plain", b.toString().getBytes(StandardCharsets.UTF_8));
		}
		case "images": return knownImage(arg) ? new Reply(200, "image/png", png(arg)) : null;
		case "audio": {
			for (Card c : cards.values()) if (!arg.isEmpty() && c.audio.equals(arg)) return new Reply(200, "audio/wav", wav());
			return null;
		}
		}
		return null;
	}

	// ---- decks ----
	Deck find(String id) {
		for (Deck d : decks) if (d.id.equals(id)) return d;
		return null;
	}

	String ownerName(Deck d) {
		for (User u : users) if (u.id.equals(d.ownerId)) return u.first + " " + u.last;
		return "";
	}

	Map<String, Object> deck(Deck d) {
		List<String> words = new ArrayList<>();
		for (String id : d.cards) words.add(cards.get(id).word);
		return map("id", d.id, "owner_id", d.ownerId, "original_id", d.originalId, "parent_id", d.parentId, "language", "en",
				"title", d.title, "adds", d.adds, "added", d.adds, "views", d.views, "viewed", d.views, "shares", 0, "shared", 0,
				"likes", 0, "liked", 0, "archive", "0", "meta", "", "created_at", d.createdAt, "updated_at", d.updatedAt,
				"image_url", image(d.image), "num_cards", d.cards.size(), "strcards", String.join(", ", words), "owner_name", ownerName(d));
	}

	List<Object> cardList(Deck d) {
		List<Object> l = new ArrayList<>();
		for (String id : d.cards) {
			Card c = cards.get(id);
			l.add(map("id", c.id, "word", c.word, "pos", c.pos, "definition", c.definition, "audio", audio(c.audio)));
		}
		return l;
	}

	Reply saveDeck(Map<String, String> f) {
		User u = sessions.get(f.get("skey"));
		if (u == null) return status("Please login to save your deck.");
		String title = f.getOrDefault("deckdetails", "").trim();
		List<String> ids = split(f.getOrDefault("cards", ""), ",");
		if (title.isEmpty()) return status("Please enter a deck title.");
		if (ids.isEmpty() || !cards.keySet().containsAll(ids)) return status("Your deck could not be saved.");
		Deck d;
		String edit = f.getOrDefault("edit_deck_id", "");
		if (!edit.isEmpty()) {
			d = find(edit);
			if (d == null || !d.ownerId.equals(u.id)) return status("You can only edit your own decks.");
		} else {
			d = newDeck(u, "deck.png");
		}
		d.title = title;
		d.tags = split(f.getOrDefault("tags", ""), ",");
		d.cards = ids;
		d.updatedAt = now();
		return json(map("success", "1", "deck_id", d.id, "message", "Your deck has been saved."));
	}

	Reply copyDeck(Map<String, String> f) {
		User u = sessions.get(f.get("skey"));
		Deck src = find(f.getOrDefault("deck_id", ""));
		if (u == null) return status("Please login to copy a deck.");
		if (src == null) return status("This deck could not be copied.");
		String title = f.getOrDefault("deckdetails", "").trim();
		Deck d = newDeck(u, src.image);
		d.title = title.isEmpty() ? src.title : title;
		d.tags = f.containsKey("tags") ? split(f.get("tags"), ",") : new ArrayList<>(src.tags);
		d.cards = new ArrayList<>(src.cards);
		d.topics = new ArrayList<>(src.topics);
		d.originalId = src.originalId;
		d.parentId = src.id;
		src.adds++;
		return json(map("success", "1", "deck_id", d.id, "destination", "mydecks", "message", "You have copied this deck."));
	}

	Deck newDeck(User u, String image) {
		Deck d = new Deck();
		d.id = String.valueOf(nextId++);
		d.ownerId = u.id; d.image = image; d.createdAt = d.updatedAt = now(); d.originalId = d.id; d.parentId = "0";
		decks.add(d);
		return d;
	}

	static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

	// ---- accounts ----
	Reply account(String name, Map<String, String> f, String authorization) {
		Map<String, String> oauth = oauth(authorization);
		if (!APP_KEY.equals(oauth.get("oauth_consumer_key")) || !oauth.containsKey("oauth_signature"))
			return xml(401, "<error>1</error><item>authError</item>");
		if (name.equals("session")) {
			for (User u : users) if (u.sskey.equals(f.getOrDefault("sskey", "")) && !u.sskey.isEmpty())
				return xml(200, "<error>0</error><skey>" + newSession(u) + "</skey>");
			return xml(200, "<error>1</error><item>invalidSession</item>");
		}
		if (name.equals("login")) {
			User u = byEmail(f.getOrDefault("username", ""));
			if (u == null || u.password.isEmpty() || !u.password.equals(f.get("password")))
				return xml(200, "<error>1</error><item>authError</item>");
			return loggedIn(u);
		}
		String email = f.getOrDefault("email", "").trim();
		if (!email.contains("@") || f.getOrDefault("password", "").isEmpty()) return xml(200, "<error>1</error><item>invalidInput</item>");
		if (byEmail(email) != null) return xml(200, "<error>1</error><item>emailInUse</item>");
		return loggedIn(newUser(email, f.get("password"), f.get("firstname"), f.get("lastname"), ""));
	}

	Reply loggedIn(User u) {
		return xml(200, "<error>0</error><sskey>" + u.sskey + "</sskey><skey>" + newSession(u) + "</skey>");
	}

	Reply fbLogin(Map<String, String> f) {
		String uid = f.getOrDefault("facebook_uid", ""), password = f.getOrDefault("password", "");
		User u = byEmail(f.getOrDefault("email", ""));
		if (u == null) for (User x : users) if (!uid.isEmpty() && uid.equals(x.fbUid)) u = x;
		if (u == null) {
			u = newUser(f.getOrDefault("email", ""), "", f.get("first_name"), f.get("last_name"), uid);
		} else if (!u.password.isEmpty() && !uid.equals(u.fbUid)) {
			if (password.isEmpty()) return json(map("error", "1", "message", "userExists"));
			if (!password.equals(u.password)) return json(map("error", "1", "message", "wrongPassword"));
			u.fbUid = uid;
		}
		return json(map("error", "0", "sskey", u.sskey, "skey", newSession(u)));
	}

	User byEmail(String email) {
		for (User u : users) if (u.email.equalsIgnoreCase(email.trim())) return u;
		return null;
	}

	User newUser(String email, String password, String first, String last, String fbUid) {
		User u = new User();
		u.id = String.valueOf(users.size() + 1);
		u.email = email; u.password = password; u.first = first == null ? "" : first; u.last = last == null ? "" : last;
		u.fbUid = fbUid; u.sskey = "ss-" + UUID.randomUUID().toString().substring(0, 8);
		users.add(u);
		return u;
	}

	String newSession(User u) {
		String skey = "sk-" + UUID.randomUUID().toString().substring(0, 8);
		sessions.put(skey, u);
		return skey;
	}

	static Map<String, String> oauth(String header) {
		Map<String, String> m = new HashMap<>();
		if (header == null || !header.startsWith("OAuth ")) return m;
		Matcher x = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header);
		while (x.find()) m.put(x.group(1), URLDecoder.decode(x.group(2), StandardCharsets.UTF_8));
		return m;
	}

	// ---- Twitter ----
	Reply twitter(HttpExchange ex, String path, Map<String, String> f) {
		Map<String, String> o = oauth(ex.getRequestHeaders().getFirst("Authorization"));
		// In this stub authorize sends an immediate 302 to the callback with the verifier, with no
		// sign-in or consent page. Twitter first shows the user an authorization page, and for an
		// oob callback it displays a PIN instead of redirecting. Here an empty or oob callback is
		// replaced by the oauth_callback query value.
		if (path.equals("/oauth/authorize")) {
			String[] t = requestTokens.get(f.getOrDefault("oauth_token", ""));
			if (t == null) return new Reply(401, "text/plain", "Unknown request token".getBytes(StandardCharsets.UTF_8));
			String cb = t[1].isEmpty() || t[1].equals("oob") ? f.getOrDefault("oauth_callback", "") : t[1];
			Reply r = new Reply(302, "text/plain", new byte[0]);
			r.location = cb + (cb.contains("?") ? "&" : "?") + "oauth_token=" + f.get("oauth_token") + "&oauth_verifier=" + t[2];
			return r;
		}
		// Only the consumer key, the presence of oauth_signature and the POST method are checked.
		// Twitter recomputes the HMAC-SHA1 signature from the consumer and token secrets and
		// rejects stale timestamps and reused nonces, so a request signed with a wrong secret
		// passes here but fails there.
		if (!TWITTER_KEY.equals(o.get("oauth_consumer_key")) || !o.containsKey("oauth_signature") || !ex.getRequestMethod().equals("POST"))
			return new Reply(401, "text/plain", "Invalid OAuth request".getBytes(StandardCharsets.UTF_8));
		String n = String.valueOf(nextToken++);
		if (path.equals("/oauth/request_token")) {
			requestTokens.put("rt-" + n, new String[] { "rts-" + n, o.getOrDefault("oauth_callback", ""), "v-" + n });
			return new Reply(200, "text/plain", ("oauth_token=rt-" + n + "&oauth_token_secret=rts-" + n + "&oauth_callback_confirmed=true").getBytes(StandardCharsets.UTF_8));
		}
		if (path.equals("/oauth/access_token")) {
			String[] t = requestTokens.remove(o.getOrDefault("oauth_token", ""));
			if (t == null || !t[2].equals(o.get("oauth_verifier")))
				return new Reply(401, "text/plain", "Invalid verifier".getBytes(StandardCharsets.UTF_8));
			// Only the access token is kept. Its secret is returned but not stored, so later calls
			// are accepted on the token alone, unlike Twitter, which checks their signatures
			// against that secret.
			accessTokens.add("at-" + n);
			// user_id and screen_name are the same for every exchange in this stub, whereas
			// Twitter returns the account that approved the request token.
			return new Reply(200, "text/plain", ("oauth_token=at-" + n + "&oauth_token_secret=ats-" + n + "&user_id=77&screen_name=flashcards_tester").getBytes(StandardCharsets.UTF_8));
		}
		if (path.equals("/1/statuses/update.json")) {
			// Twitter answers a missing or unknown token with 401 and refuses a status that is too
			// long or repeats the account's previous one. This stub answers 403 both for a bad
			// token and for an empty status, and it stores any other text, duplicates included.
			if (!accessTokens.contains(o.get("oauth_token")) || f.getOrDefault("status", "").isEmpty())
				return new Reply(403, "application/json", write(map("error", "Could not post the status.")).getBytes(StandardCharsets.UTF_8));
			statuses.add(f.get("status"));
			// The id is only the count of stored statuses, and created_at uses this JVM's local
			// yyyy-MM-dd HH:mm:ss form. Twitter gives large unique ids and UTC timestamps written
			// as English weekday, month, day, time, +0000 and year.
			return json(map("id", statuses.size(), "text", f.get("status"), "created_at", now(), "user", map("screen_name", "flashcards_tester")));
		}
		return null;
	}

	// ---- formats ----
	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	// a list as a JSON object keyed "0","1",...; an empty deck list carries the "[0]" no-result mark
	Map<String, Object> keyed(List<?> items, String emptyKey) {
		Map<String, Object> m = map("timestamp", System.currentTimeMillis() / 1000);
		for (int i = 0; i < items.size(); i++) m.put(String.valueOf(i), items.get(i) instanceof Deck ? deck((Deck) items.get(i)) : items.get(i));
		if (items.isEmpty() && emptyKey != null) m.put(emptyKey, List.of(0));
		return m;
	}

	static Reply json(Object o) { return new Reply(write(o)); }

	static Reply status(String message) { return json(map("status", "0", "message", message)); }

	static Reply xml(int code, String inner) {
		return new Reply(code, "text/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response>" + inner + "</response>").getBytes(StandardCharsets.UTF_8));
	}

	static String xml(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

	static String write(Object o) {
		if (o instanceof Number || o instanceof Boolean) return o.toString();
		StringBuilder b = new StringBuilder();
		if (o instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) b.append(b.length() == 0 ? "{" : ",").append(write(e.getKey())).append(':').append(write(e.getValue()));
			return b.length() == 0 ? "{}" : b.append('}').toString();
		}
		if (o instanceof Collection) {
			for (Object e : (Collection<?>) o) b.append(b.length() == 0 ? "[" : ",").append(write(e));
			return b.length() == 0 ? "[]" : b.append(']').toString();
		}
		b.append('"');
		for (char c : String.valueOf(o).toCharArray()) {
			if (c == '"' || c == '\\') b.append('\\').append(c);
			else if (c < 0x20 || c > 0x7e) b.append(String.format("\\u%04x", (int) c));
			else b.append(c);
		}
		return b.append('"').toString();
	}

	static String image(String name) { return name.isEmpty() ? "" : BASE + "images/" + name; }

	static String audio(String name) { return name.isEmpty() ? "" : BASE + "audio/" + name; }

	boolean knownImage(String name) {
		if (name.equals("deck.png")) return true;
		for (Deck d : decks) if (d.image.equals(name)) return true;
		List<Node> all = new ArrayList<>(grades);
		all.addAll(tests);
		for (Node s : subjects) {
			all.add(s);
			all.addAll(s.children);
		}
		for (Node n : all) if (n.image.equals(name)) return true;
		return false;
	}

	// a 32x32 placeholder PNG in a colour taken from the name
	static byte[] png(String name) {
		try {
			int rgb = name.hashCode() | 0x404040;
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
				for (int y = 0; y < 32; y++) {
					z.write(0);
					for (int x = 0; x < 32; x++) { z.write(rgb >> 16); z.write(rgb >> 8); z.write(rgb); }
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
			chunk(out, "IHDR", new byte[] { 0, 0, 0, 32, 0, 0, 0, 32, 8, 2, 0, 0, 0 });
			chunk(out, "IDAT", raw.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		out.write(int32(data.length));
		out.write(type.getBytes(StandardCharsets.US_ASCII));
		out.write(data);
		out.write(int32((int) crc.getValue()));
	}

	static byte[] int32(int v) { return new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v }; }

	static byte[] le(int v, int n) {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++) b[i] = (byte) (v >> (8 * i));
		return b;
	}

	// a quarter second of a 440 Hz tone: 8 kHz, 8-bit mono WAV
	static byte[] wav() {
		int n = 2000;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
		out.writeBytes(le(36 + n, 4));
		out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
		out.writeBytes(le(16, 4)); out.writeBytes(le(1, 2)); out.writeBytes(le(1, 2));
		out.writeBytes(le(8000, 4)); out.writeBytes(le(8000, 4)); out.writeBytes(le(1, 2)); out.writeBytes(le(8, 2));
		out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
		out.writeBytes(le(n, 4));
		for (int i = 0; i < n; i++) out.write(128 + (int) (60 * Math.sin(2 * Math.PI * 440 * i / 8000)));
		return out.toByteArray();
	}
}
