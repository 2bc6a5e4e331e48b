// Stands in for the app's API server (the REST API behind R.string.base_url): serves every endpoint
// RESTClient calls under /api/ from the data set in data.json, keeping what the app posts in memory.
package com.talrabex.price.stub.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.talrabex.price.stub.api.Data.Category;
import com.talrabex.price.stub.api.Data.Event;
import com.talrabex.price.stub.api.Data.Firm;
import com.talrabex.price.stub.api.Data.Named;
import com.talrabex.price.stub.api.Data.Offer;
import com.talrabex.price.stub.api.Data.Product;
import com.talrabex.price.stub.api.Data.Prop;
import com.talrabex.price.stub.api.Data.Review;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.BiPredicate;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class ApiServer {

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping()
			.setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
	private static final int FIXED_PAGE = 20;
	private static final long TOKEN_TTL = 30L * 24 * 3600 * 1000;

	private static HttpServer server;
	private static Data data;
	private static Properties signin;
	private static String base;
	private static final Map<Integer, Category> categories = new HashMap<>();
	private static final Map<Integer, Integer> levels = new HashMap<>();
	private static final Map<Integer, Product> products = new LinkedHashMap<>();
	private static final Map<Integer, List<Map<String, Object>>> comments = new HashMap<>();
	private static final Map<String, String> tokens = new HashMap<>();
	private static final Map<String, LinkedHashSet<Integer>> userLikes = new HashMap<>();
	private static final Map<String, Set<String>> pushTokens = new HashMap<>();
	private static final TreeMap<Integer, Event> events = new TreeMap<>();
	private static int commentSeq, eventSeq;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		start(port);
		System.out.println("API stand-in at http://127.0.0.1:" + port + "/api/");
	}

	/** Starts the server with a fresh copy of the data set (a running one is stopped first). */
	public static synchronized void start(int port) throws IOException {
		stop();
		load();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/api/", ApiServer::handle);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private static void load() throws IOException {
		try (InputStream in = ApiServer.class.getResourceAsStream("data.json");
				InputStream p = ApiServer.class.getResourceAsStream("/com/talrabex/price/stub/signin.properties")) {
			data = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Data.class);
			signin = new Properties();
			signin.load(p);
		}
		categories.clear(); levels.clear(); products.clear(); comments.clear(); tokens.clear();
		userLikes.clear(); pushTokens.clear(); events.clear();
		index(data.categories, 0);
		for (Product p : data.products) products.put(p.id, p);
		long now = System.currentTimeMillis() / 1000;
		commentSeq = eventSeq = 0;
		for (Review r : data.reviews) {
			comments.computeIfAbsent(r.model, k -> new ArrayList<>()).add(map("comment_id", ++commentSeq, "in_reply_to", 0,
					"negative_review", r.negative_review, "positive_review", r.positive_review, "name", r.name,
					"rating", r.rating, "text", r.text, "comment_type", r.comment_type,
					"created_at", (int) (now - r.days_ago * 86400L), "recommend", r.recommend));
		}
		Calendar noon = Calendar.getInstance();
		noon.set(Calendar.HOUR_OF_DAY, 12); noon.set(Calendar.MINUTE, 0); noon.set(Calendar.SECOND, 0);
		for (Event e : data.events) {
			e.start = noon.getTimeInMillis() / 1000 + e.in_days * 86400L;
			events.put(e.id, e);
			eventSeq = Math.max(eventSeq, e.id);
		}
	}

	private static void index(List<Category> list, int level) {
		for (Category c : list) {
			categories.put(c.id, c);
			levels.put(c.id, level);
			index(c.children, level + 1);
		}
	}

	// ---------------------------------------------------------------- HTTP

	private static class Fail extends RuntimeException {
		final int status, code;

		Fail(int status, int code, String message) {
			super(message);
			this.status = status;
			this.code = code;
		}
	}

	private static Fail error(int code, String message) {
		return new Fail(200, code, message);
	}

	private static class Req {
		final String method;
		final Map<String, List<String>> query, form;

		Req(HttpExchange ex) throws IOException {
			method = ex.getRequestMethod();
			query = parse(ex.getRequestURI().getRawQuery());
			form = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		}

		List<String> all(String name) {
			List<String> l = new ArrayList<>(query.getOrDefault(name, List.of()));
			l.addAll(form.getOrDefault(name, List.of()));
			return l;
		}

		String s(String name) {
			List<String> l = all(name);
			return l.isEmpty() ? null : l.get(0);
		}

		double d(String name, double def) {
			try {
				return Double.parseDouble(s(name));
			} catch (RuntimeException e) {
				return def;
			}
		}

		int i(String name, int def) {
			return (int) d(name, def);
		}
	}

	private static Map<String, List<String>> parse(String s) {
		Map<String, List<String>> m = new LinkedHashMap<>();
		if (s == null || s.isEmpty()) return m;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			m.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
		}
		return m;
	}

	private static synchronized void handle(HttpExchange ex) throws IOException {
		int status = 200;
		Object body;
		String type = "application/json; charset=utf-8";
		byte[] bytes;
		try {
			InetSocketAddress local = ex.getLocalAddress();
			base = "http://" + local.getAddress().getHostAddress() + ":" + local.getPort() + "/api/";
			String path = ex.getRequestURI().getPath().substring("/api/".length());
			if (path.startsWith("img/") && path.endsWith(".png")) {
				bytes = png(path.substring(4, path.length() - 4));
				type = "image/png";
			} else {
				body = route(ex.getRequestMethod() + " " + path.replaceAll("\\.json$", ""), new Req(ex));
				bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Fail f) {
			status = f.status;
			bytes = GSON.toJson(failure(f.code, f.getMessage())).getBytes(StandardCharsets.UTF_8);
		} catch (RuntimeException e) {
			status = 500;
			bytes = GSON.toJson(failure(500, String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	private static Map<String, Object> failure(int code, String message) {
		String type = code == 401 ? "Unauthorized" : code == 403 ? "Forbidden" : code == 404 ? "NotFound" : "Error";
		return map("meta", map("code", code, "type", type, "message", message),
				"error", map("code", code, "message", message, "type", type));
	}

	private static Map<String, Object> ok(Object response) {
		return map("meta", map("code", 200, "type", "OK", "message", ""), "response", response);
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static String[] match(String key, String regex) {
		Matcher m = Pattern.compile(regex).matcher(key);
		if (!m.matches()) return null;
		String[] g = new String[m.groupCount()];
		for (int i = 0; i < g.length; i++) g[i] = m.group(i + 1);
		return g;
	}

	private static Object route(String key, Req r) {
		String[] g;
		if (key.equals("GET user/self")) return self(user(r));
		if ((g = match(key, "POST user/authorize/(\\w+)")) != null) return authorize(g[0], r);
		if ((g = match(key, "GET user/(\\w+)/events")) != null) return events(r, g[0]);
		if ((g = match(key, "GET user/(\\w+)/likes")) != null) return likes(g[0], r);
		if ((g = match(key, "GET model/(\\d+)")) != null) return ok(model(product(g[0])));
		if ((g = match(key, "GET barcode/(.*)")) != null) return ok(model(barcode(g[0])));
		if ((g = match(key, "GET model/(\\d+)/comments")) != null) return ok(fixedPage(commentsOf(product(g[0]).id), r));
		if ((g = match(key, "POST model/(\\d+)/review")) != null) return review(product(g[0]), r);
		if ((g = match(key, "POST model/(\\d+)/like")) != null) return like(product(g[0]), r);
		if ((g = match(key, "GET model/(\\d+)/proposes")) != null) return ok(fixedPage(proposes(product(g[0])), r));
		if ((g = match(key, "GET model/(\\d+)/offlines")) != null) return ok(offlines(product(g[0])));
		if ((g = match(key, "GET model/(\\d+)/similars")) != null) {
			Product p = product(g[0]);
			return ok(cards(page(filter(data.products, q -> q.cat == p.cat && q.id != p.id), r)));
		}
		if (key.equals("GET social/list")) return ok(data.social);
		if (key.equals("GET catalog/best")) return ok(map("models", cards(page(sorted(data.products, "popular"), r))));
		if (key.equals("GET catalog")) return catalog(r);
		if (key.equals("GET categories")) return ok(map("categories", tree(data.categories, r.i("childs", 1) == 1)));
		if ((g = match(key, "GET categories/(\\d+)/filters")) != null) return ok(map("filters", filters(category(g[0]))));
		if (key.equals("GET search")) return search(r);
		if (key.equals("GET gifts/filters")) return ok(map("filters", giftFilters(r.i("gender", 0))));
		if (key.equals("GET gifts")) return ok(map("models", cards(page(sorted(gifts(r), "popular"), r))));
		if (key.equals("GET event/list")) return events(r, null);
		if (key.equals("POST event")) return saveEvent(null, r);
		if ((g = match(key, "PUT event/(\\d+)")) != null) return saveEvent(g[0], r);
		if ((g = match(key, "DELETE event/(\\d+)")) != null) return deleteEvent(g[0], r);
		if (key.equals("POST init/push")) return push(r);
		if (key.equals("POST sync/likes")) return syncLikes(r);
		throw new Fail(404, 404, "No such method: " + key);
	}

	// ---------------------------------------------------------------- users and tokens

	private static String user(Req r) {
		String id = tokens.get(r.s("token"));
		if (id == null) throw new Fail(401, 401, "Invalid or missing token");
		return id;
	}

	private static Object authorize(String type, Req r) {
		String expected = signin.getProperty(type + ".token");
		if (expected == null || !expected.equals(r.s("accessToken")))
			throw new Fail(401, 401, "Access token not accepted for " + type);
		String token = UUID.randomUUID().toString().replace("-", "");
		String id = signin.getProperty("user.id");
		tokens.put(token, id);
		return ok(map("id", id, "token", token, "email", signin.getProperty("user.email"), "expired", TOKEN_TTL));
	}

	private static Map<String, String> person(String id) {
		if (id.equals(signin.getProperty("user.id"))) {
			Map<String, String> u = new HashMap<>();
			for (String k : signin.stringPropertyNames()) if (k.startsWith("user.")) u.put(k.substring(5), signin.getProperty(k));
			return u;
		}
		return data.users.stream().filter(u -> u.get("id").equals(id)).findFirst().orElse(Map.of("id", id));
	}

	private static String avatar(Map<String, String> u) {
		String a = u.getOrDefault("avatar", "");
		return a.isEmpty() ? base + "img/user-" + u.get("id") + ".png" : a;
	}

	private static String[] birthday(Map<String, String> u) {
		String[] ymd = u.getOrDefault("birthday", "").split("-");
		return ymd.length == 3 ? new String[] {ymd[2], ymd[1], ymd[0], ymd[2] + "." + ymd[1] + "." + ymd[0]}
				: new String[] {"", "", "", ""};
	}

	private static Object self(String id) {
		Map<String, String> u = person(id);
		String[] b = birthday(u);
		int count = likesOf(id).size();
		return ok(map("id", Integer.parseInt(id), "email", u.getOrDefault("email", ""),
				"username", u.getOrDefault("email", "").replaceAll("@.*", ""), "first_name", u.getOrDefault("first_name", ""),
				"last_name", u.getOrDefault("last_name", ""), "gender", u.getOrDefault("gender", ""),
				"birthday", map("birth_day", b[0], "birth_month", b[1], "birth_year", b[2], "formatted", b[3]),
				"avatar", map("small", avatar(u), "normal", avatar(u)),
				"likes", map("count", count, "summary", count + " liked products")));
	}

	/** AportUser as the app's Gson reads it (event creators). */
	private static Map<String, Object> userJson(String id) {
		Map<String, String> u = person(id);
		String[] b = birthday(u);
		return map("id", id, "email", u.getOrDefault("email", ""), "username", u.getOrDefault("email", "").replaceAll("@.*", ""),
				"first_name", u.getOrDefault("first_name", ""), "last_name", u.getOrDefault("last_name", ""),
				"gender", u.getOrDefault("gender", ""), "type", "", "avatar", map("normal", avatar(u), "small", avatar(u)),
				"birthday", map("birthDay", b[0], "birthMonth", b[1], "birthYear", b[2], "formatted", b[3]));
	}

	// ---------------------------------------------------------------- models

	private static Product product(String id) {
		Product p = products.get(Integer.parseInt(id));
		if (p == null) throw error(404, "Unknown model " + id);
		return p;
	}

	private static Product barcode(String code) {
		for (Product p : data.products) if (p.barcode.equals(code)) return p;
		throw error(404, "Unknown barcode " + code);
	}

	private static Category category(String id) {
		Category c = categories.get(Integer.parseInt(id));
		if (c == null) throw error(404, "Unknown category " + id);
		return c;
	}

	private static Named named(List<? extends Named> list, int id) {
		for (Named n : list) if (n.id == id) return n;
		return new Named();
	}

	private static Firm firm(int id) {
		return (Firm) named(data.firms, id);
	}

	private static double price(Product p) {
		return p.offers.isEmpty() ? p.price : p.offers.stream().mapToDouble(o -> o.price).min().getAsDouble();
	}

	private static String image(Product p, int k, boolean small) {
		return p.images < k ? "" : base + "img/" + p.id + "-" + k + (small ? "-s" : "") + ".png";
	}

	private static <T> List<T> filter(List<T> list, Predicate<T> test) {
		return list.stream().filter(test).collect(Collectors.toList());
	}

	private static List<Product> sorted(List<Product> list, String order) {
		List<Product> l = new ArrayList<>(list);
		if ("popular".equals(order)) l.sort(Comparator.comparingInt((Product p) -> -p.likes));
		if ("price_asc".equals(order)) l.sort(Comparator.comparingDouble(ApiServer::price));
		if ("price_desc".equals(order)) l.sort(Comparator.comparingDouble((Product p) -> -price(p)));
		return l;
	}

	private static <T> List<T> slice(List<T> list, int from, int count) {
		from = Math.max(0, from);
		return from >= list.size() ? new ArrayList<>() : new ArrayList<>(list.subList(from, Math.min(list.size(), from + count)));
	}

	/** Pages of the size the client asks for (limit, 20 if not sent). */
	private static <T> List<T> page(List<T> list, Req r) {
		int limit = r.i("limit", FIXED_PAGE);
		if (limit <= 0) limit = FIXED_PAGE;
		return slice(list, (r.i("page", 1) - 1) * limit, limit);
	}

	/** Pages of 20; limit only shortens the last page (comments, offers). */
	private static <T> List<T> fixedPage(List<T> list, Req r) {
		return slice(list, (r.i("page", 1) - 1) * FIXED_PAGE, Math.min(FIXED_PAGE, r.i("limit", FIXED_PAGE)));
	}

	private static List<Map<String, Object>> cards(List<Product> list) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Product p : list)
			l.add(map("model_id", p.id, "model_name", p.name, "image_url", image(p, 1, false),
					"producer_name", named(data.producers, p.producer).name, "description", p.description,
					"external_url", p.external_url, "model_url", "", "min_price", price(p),
					"number_of_proposition", p.id == 0 ? 1 : p.offers.size(), "statistic", map("likes", p.likes)));
		return l;
	}

	private static Map<String, Object> model(Product p) {
		List<Map<String, Object>> cs = commentsOf(p.id);
		List<Map<String, Object>> reviews = filter(cs, c -> "review".equals(c.get("comment_type")));
		double rating = reviews.stream().mapToInt(c -> (Integer) c.get("rating")).filter(x -> x > 0).average().orElse(0) / 5;
		List<Map<String, Object>> main = new ArrayList<>();
		for (Prop prop : categories.get(p.cat).props)
			for (Named v : prop.values)
				if (p.props.contains(prop.id + "-" + v.id)) main.add(map("name", prop.name, "value", v.name));
		List<Map<String, Object>> descriptions = new ArrayList<>();
		if (!main.isEmpty()) descriptions.add(map("title", "Main", "items", main));
		if (!p.spec.isEmpty()) descriptions.add(map("title", "Specifications", "items", p.spec));
		List<Map<String, Object>> images = new ArrayList<>();
		for (int k = 1; k <= p.images; k++)
			images.add(map("model_image_small", image(p, k, true), "model_image_original", image(p, k, false)));
		DoubleSummaryStatistics prices = p.offers.stream().mapToDouble(o -> o.price).summaryStatistics();
		boolean any = prices.getCount() > 0;
		return map("model_id", p.id, "model_barcode", p.barcode, "model_name", p.name, "num_proposes", p.offers.size(),
				"average_rating", rating, "min_price", any ? prices.getMin() : 0, "max_price", any ? prices.getMax() : 0,
				"avg_price", Math.round(prices.getAverage()), "likes_count", p.likes, "dislikes_count", 0,
				"reviews_count", reviews.size(), "comments_count", cs.size() - reviews.size(), "currency", data.currency,
				"descriptions", descriptions, "images", images,
				"category", map("category_id", p.cat, "category_name", categories.get(p.cat).name),
				"producer", map("producer_id", p.producer, "producer_name", named(data.producers, p.producer).name));
	}

	private static List<Map<String, Object>> commentsOf(int model) {
		List<Map<String, Object>> l = new ArrayList<>(comments.getOrDefault(model, List.of()));
		l.sort(Comparator.comparingInt((Map<String, Object> c) -> -(Integer) c.get("created_at"))
				.thenComparingInt(c -> -(Integer) c.get("comment_id")));
		return l;
	}

	private static Object review(Product p, Req r) {
		user(r);
		Map<String, Object> c = map("comment_id", ++commentSeq, "in_reply_to", 0,
				"negative_review", r.form.containsKey("negative_review") ? r.s("negative_review") : "",
				"positive_review", r.form.containsKey("positive_review") ? r.s("positive_review") : "",
				"name", r.s("name") == null ? "" : r.s("name"), "rating", r.i("rating", 0), "text", r.s("text") == null ? "" : r.s("text"),
				"comment_type", "comment".equals(r.s("comment_type")) ? "comment" : "review",
				"created_at", (int) (System.currentTimeMillis() / 1000), "recommend", r.i("recommend", 0));
		comments.computeIfAbsent(p.id, k -> new ArrayList<>()).add(c);
		return ok(c);
	}

	private static LinkedHashSet<Integer> likesOf(String user) {
		return userLikes.computeIfAbsent(user, k -> new LinkedHashSet<>());
	}

	private static void setLike(String user, Product p, boolean on) {
		if (on ? likesOf(user).add(p.id) : likesOf(user).remove(p.id)) p.likes += on ? 1 : -1;
	}

	private static Object like(Product p, Req r) {
		setLike(user(r), p, r.i("set", 1) == 1);
		return ok(map("likes", map("count", p.likes)));
	}

	private static Object likes(String id, Req r) {
		user(r);
		List<Product> l = new ArrayList<>();
		for (int m : likesOf(id)) l.add(products.get(m));
		return ok(cards(fixedPage(l, r)));
	}

	private static Object syncLikes(Req r) {
		String id = user(r);
		for (double m : GSON.fromJson(r.s("data") == null ? "[]" : r.s("data"), double[].class))
			if (products.containsKey((int) m)) setLike(id, products.get((int) m), true);
		return ok(map("count", likesOf(id).size()));
	}

	private static List<Map<String, Object>> proposes(Product p) {
		List<Offer> offers = new ArrayList<>(p.offers);
		offers.sort(Comparator.comparingDouble(o -> o.price));
		List<Map<String, Object>> l = new ArrayList<>();
		for (Offer o : offers) {
			Firm f = firm(o.firm);
			String v = o.variant == null ? "" : o.variant;
			l.add(map("title", p.name + (v.isEmpty() ? "" : " (" + v + ")"),
					"url", f.url + "item/" + p.id + (v.isEmpty() ? "" : "-" + v), "description", f.delivery,
					"price", o.price, "currency", data.currency, "firm", map("firm_id", f.id, "firm_name", f.name)));
		}
		return l;
	}

	/** Shops with a store (an address) that offer the model: lowest price and number of offers there. */
	private static List<Map<String, Object>> offlines(Product p) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Firm f : data.firms) {
			List<Offer> os = filter(p.offers, o -> o.firm == f.id);
			if (os.isEmpty() || f.address.isEmpty()) continue;
			l.add(map("title", f.name, "url", f.url + "stores", "description", f.address,
					"min_price", os.stream().mapToDouble(o -> o.price).min().getAsDouble(),
					"image_url", base + "img/firm-" + f.id + ".png", "count_proposes", os.size(), "currency", data.currency));
		}
		return l;
	}

	// ---------------------------------------------------------------- catalog, filters, search, gifts

	private static List<Map<String, Object>> tree(List<Category> list, boolean childs) {
		List<Map<String, Object>> l = new ArrayList<>();
		int order = 0;
		for (Category c : list)
			l.add(map("category_id", c.id, "name", c.name, "filters", c.filters, "isLeaf", c.children.isEmpty(),
					"level", levels.get(c.id), "order", ++order, "children", childs ? tree(c.children, true) : List.of()));
		return l;
	}

	private static Set<Integer> subtree(Category c) {
		Set<Integer> s = new HashSet<>();
		s.add(c.id);
		for (Category ch : c.children) s.addAll(subtree(ch));
		return s;
	}

	private static Object catalog(Req r) {
		Set<Integer> cats = subtree(category(r.s("cat_id")));
		double min = r.d("price[min]", 0), max = r.d("price[max]", Double.MAX_VALUE);
		List<String> producers = r.all("producer_id[]"), props = r.all("prop[]");
		Map<String, List<String>> byItem = props.stream().collect(Collectors.groupingBy(s -> s.split("-")[0]));
		String shop = r.s("shop_id");
		List<Product> all = new ArrayList<>(data.products);
		all.addAll(data.price_lines);
		List<Product> l = filter(all, p -> cats.contains(p.cat) && price(p) >= min && price(p) <= max
				&& (producers.isEmpty() || producers.contains(String.valueOf(p.producer)))
				&& byItem.values().stream().allMatch(vs -> vs.stream().anyMatch(p.props::contains))
				&& (shop == null || p.offers.stream().anyMatch(o -> String.valueOf(o.firm).equals(shop))));
		return ok(map("models", cards(page(sorted(l, r.s("order")), r))));
	}

	/** Items {id, count, name} of the list that at least one of the products has. */
	private static List<Map<String, Object>> counted(List<? extends Named> list, List<Product> among,
			BiPredicate<Product, Integer> test) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Named n : list) {
			long count = among.stream().filter(p -> test.test(p, n.id)).count();
			if (count > 0) l.add(map("id", n.id, "count", (int) count, "name", n.name));
		}
		return l;
	}

	private static List<Map<String, Object>> range(double[] values) {
		double min = Arrays.stream(values).min().orElse(0), max = Arrays.stream(values).max().orElse(0);
		return List.of(map("avail", min, "current", min, "name", "min"), map("avail", max, "current", max, "name", "max"));
	}

	private static Map<String, Object> filters(Category c) {
		Set<Integer> cats = subtree(c);
		List<Product> ps = filter(data.products, p -> cats.contains(p.cat));
		Map<String, Object> f = map(
				"FilterProducer", map("title", "Producer", "items", counted(data.producers, ps, (p, id) -> p.producer == id)),
				"FilterPrice", map("title", "Price", "items", range(ps.stream().mapToDouble(ApiServer::price).toArray())));
		if (!c.props.isEmpty()) {
			List<Map<String, Object>> items = new ArrayList<>();
			for (Prop prop : c.props)
				items.add(map("id", prop.id, "name", prop.name,
						"values", counted(prop.values, ps, (p, id) -> p.props.contains(prop.id + "-" + id))));
			f.put("FilterDescription", List.of(map("title", "Properties", "items", items)));
		}
		f.put("FilterFirm", map("title", "Shop", "items",
				counted(data.firms, ps, (p, id) -> p.offers.stream().anyMatch(o -> o.firm == id))));
		return f;
	}

	private static Object search(Req r) {
		String q = r.s("searchPhrase") == null ? "" : r.s("searchPhrase").trim().toLowerCase(Locale.ROOT);
		List<Product> all = new ArrayList<>(data.products);
		all.addAll(data.price_lines);
		List<Map<String, Object>> l = new ArrayList<>();
		for (Product p : page(filter(all, p -> (p.name + "\n" + named(data.producers, p.producer).name)
				.toLowerCase(Locale.ROOT).contains(q)), r))
			l.add(map("model_id", p.id, "description", p.description, "image_url", image(p, 1, false), "model_name", p.name,
					"producer_name", named(data.producers, p.producer).name, "external_url", p.external_url));
		return ok(map("models", l));
	}

	private static List<Product> giftsFor(int gender) {
		List<Product> all = new ArrayList<>(data.products);
		all.addAll(data.price_lines);
		return filter(all, p -> p.gift != null && (p.gift.gender == 0 || gender < 1 || gender > 2 || p.gift.gender == gender));
	}

	private static Map<String, Object> giftFilters(int gender) {
		List<Product> ps = giftsFor(gender);
		return map("FilterCategory", map("title", "Category", "type", "multiple", "items",
						counted(data.gift_categories, ps, (p, id) -> p.gift.cat.contains(id))),
				"FilterTarget", map("title", "Occasion", "type", "multiple", "items",
						counted(data.gift_targets, ps, (p, id) -> p.gift.target.contains(id))),
				"FilterAge", map("title", "Age", "type", "range", "items",
						range(ps.stream().flatMapToInt(p -> Arrays.stream(p.gift.age)).asDoubleStream().toArray())),
				"FilterPrice", map("title", "Price", "type", "range", "items",
						range(ps.stream().mapToDouble(ApiServer::price).toArray())));
	}

	private static List<Product> gifts(Req r) {
		double pmin = r.d("price[min]", 0), pmax = r.d("price[max]", 0);
		int amin = r.i("age[min]", 0), amax = r.i("age[max]", 0);
		List<String> cats = r.all("category[]"), targets = r.all("target[]");
		return filter(giftsFor(r.i("gender", 0)), p -> price(p) >= pmin && (pmax <= 0 || price(p) <= pmax)
				&& p.gift.age[1] >= amin && (amax <= 0 || p.gift.age[0] <= amax)
				&& (cats.isEmpty() || cats.stream().anyMatch(c -> p.gift.cat.contains(Integer.valueOf(c))))
				&& (targets.isEmpty() || targets.stream().anyMatch(t -> p.gift.target.contains(Integer.valueOf(t)))));
	}

	// ---------------------------------------------------------------- events and push

	private static Map<String, Object> eventJson(Event e) {
		return map("id", e.id, "name", e.name, "start_date", e.start, "repeat", e.repeat, "notify", e.notify,
				"privacy", e.privacy, "creators", map("count", 1, "items", List.of(userJson(e.creator))),
				"members", map("count", 0, "items", List.of()),
				"contacts", map("count", e.contacts.size(), "items", e.contacts));
	}

	/** Events visible to the caller (open ones and the caller's own), of one creator if given, by date, 20 a page. */
	private static Object events(Req r, String creator) {
		String me = user(r);
		List<Event> l = filter(new ArrayList<>(events.values()), e -> (creator == null || e.creator.equals(creator)) && ("open".equals(e.privacy) || e.creator.equals(me)));
		l.sort(Comparator.comparingLong(e -> e.start));
		List<Map<String, Object>> out = new ArrayList<>();
		for (Event e : fixedPage(l, r)) out.add(eventJson(e));
		return ok(out);
	}

	private static Event own(String id, String me) {
		Event e = events.get(Integer.parseInt(id));
		if (e == null) throw error(404, "Unknown event " + id);
		if (!e.creator.equals(me)) throw error(403, "Not your event " + id);
		return e;
	}

	private static String value(Req r, String name, String old) {
		String v = r.s(name);
		return v == null || v.isEmpty() ? old : v;
	}

	private static Object saveEvent(String id, Req r) {
		String me = user(r);
		Event e;
		if (id == null) {
			e = new Event();
			e.id = ++eventSeq;
			e.creator = me;
			e.start = System.currentTimeMillis() / 1000;
			e.repeat = "none";
			e.notify = "perday";
			e.privacy = "open";
		} else {
			e = own(id, me);
		}
		e.name = value(r, "event_name", e.name);
		if (e.name == null) throw error(400, "event_name is required");
		e.repeat = value(r, "event_repeat", e.repeat);
		e.notify = value(r, "event_notify", e.notify);
		e.privacy = value(r, "event_privacy", e.privacy);
		String date = r.s("event_start_date");
		if (date != null && !date.isEmpty()) {
			try {
				e.start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime() / 1000;
			} catch (java.text.ParseException ex) {
				throw error(400, "Bad event_start_date " + date);
			}
		}
		TreeMap<Integer, Map<String, Object>> contacts = new TreeMap<>();
		for (Map.Entry<String, List<String>> f : r.form.entrySet()) {
			String[] g = match(f.getKey(), "contacts\\[(\\d+)\\]\\[(\\w+)\\]");
			if (g != null) contacts.computeIfAbsent(Integer.valueOf(g[0]), k -> new LinkedHashMap<>()).put(g[1], typed(f.getValue().get(0)));
		}
		e.contacts = new ArrayList<>(contacts.values());
		events.put(e.id, e);
		return ok(eventJson(e));
	}

	/** Form values are text; numbers and booleans go back to the app as JSON numbers and booleans. */
	private static Object typed(String v) {
		if (v.matches("-?(0|[1-9]\\d{0,17})")) return Long.valueOf(v);
		if (v.equals("true") || v.equals("false")) return Boolean.valueOf(v);
		return v;
	}

	private static Object deleteEvent(String id, Req r) {
		events.remove(own(id, user(r)).id);
		return map("meta", map("code", 200, "type", "OK", "message", ""));
	}

	private static Object push(Req r) {
		String me = user(r);
		String t = r.s("pushToken");
		Set<String> s = pushTokens.computeIfAbsent(me, k -> new LinkedHashSet<>());
		if (t != null && !t.isEmpty()) s.add(t);
		return ok(map("push_tokens", s.size()));
	}

	// ---------------------------------------------------------------- images

	/** A small generated picture: a colour from the name, "-s" names are thumbnails. */
	private static byte[] png(String name) {
		boolean small = name.endsWith("-s");
		int size = small ? 96 : 320;
		int h = (small ? name.substring(0, name.length() - 2) : name).hashCode();
		BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		Color c = Color.getHSBColor((h & 0xff) / 255f, 0.45f, 0.9f);
		g.setColor(c);
		g.fillRect(0, 0, size, size);
		g.setColor(c.darker());
		g.fillOval(size / 4, size / 4, size / 2, size / 2);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return out.toByteArray();
	}
}
