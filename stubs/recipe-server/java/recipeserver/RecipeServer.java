/*
 * Stand-in for the recipe web service, which cannot be had here: a small HTTP server that reads
 * its own data file (recipes.json beside this folder) and filters and pages it for real. The app's
 * hosts (recipes.example, recipehost.example, recipeserver.example) reach it as an HTTP proxy, so
 * it reads the path and query of the absolute URL in each request line. Recognising food in a
 * photo is not rebuilt: imagesearch.php answers the ingredient whose colour is nearest the photo's
 * average colour.
 */
package recipeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecipeServer {
	static final int PAGE_SIZE = 6;
	static final String APP_NAME = "fruitdessertsrecipe";
	static final String ALL_TAG = "fruitdesserts";

	private final JSONArray categories;
	private final List<JSONObject> recipes = new ArrayList<JSONObject>();
	private final JSONArray ingredients;
	private HttpServer server;

	public RecipeServer(File data) throws Exception {
		JSONObject all = new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
		categories = all.getJSONArray("categories");
		ingredients = all.getJSONArray("ingredients");
		JSONArray list = all.getJSONArray("recipes");
		for (int i = 0; i < list.length(); i++) {
			recipes.add(list.getJSONObject(i));
		}
	}

	/** Starts on the given port (0: a free one) of the loopback address and returns the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		RecipeServer server = new RecipeServer(new File(args.length > 1 ? args[1] : "stubs/recipe-server/recipes.json"));
		System.out.println("recipe service on 127.0.0.1:" + server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
			if (path.startsWith("/images/") && path.endsWith(".png")) {
				send(exchange, 200, "image/png", colourPng(path.substring(8, path.length() - 4)));
				return;
			}
			Object answer = answer(path, q, exchange);
			if (answer == null) {
				send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private Object answer(String path, Map<String, String> q, HttpExchange exchange) throws Exception {
		int page = Integer.parseInt(q.getOrDefault("page", q.getOrDefault("pageno", "1")));
		switch (path) {
			case "/hbrecipes/commoncodes/categories.php":
				return categories(q.getOrDefault("appname", ""));
			case "/hbrecipes/commoncodes/grid.php":
				return paged(recipesWhere("category", category(q)), page);
			case "/hbrecipes/commoncodes/seasonalgrid.php":
				return paged(recipesWhere("groups", category(q)), page);
			case "/hbrecipes/commoncodes/foodsearch2.php":
				return paged(search(q.getOrDefault("q", "")), page);
			case "/hbrecipes2/searchprediction.php":
				return predictions(q.getOrDefault("query", ""));
			case "/hbrecipes/commoncodes/newarrivals.php":
				return newArrivals(q.getOrDefault("catname", ALL_TAG));
			case "/api/fridgeprocess.php":
				return paged(fridge(q.getOrDefault("obj", "").replace('\'', '-')), page);
			case "/hbrecipes/commoncodes/recipe.php":
				return recipe(q.getOrDefault("id", ""));
			case "/hbrecipes/commoncodes/imagesearch.php":
				return "POST".equals(exchange.getRequestMethod()) ? imageSearch(exchange.getRequestBody().readAllBytes()) : null;
			default:
				return null;
		}
	}

	/** The app sends a category's hyphens as %27, an apostrophe: read it back as a hyphen. */
	private static String category(Map<String, String> q) {
		return q.getOrDefault("category", "").replace('\'', '-');
	}

	private JSONObject categories(String appname) throws Exception {
		JSONArray data = new JSONArray();
		JSONArray top = new JSONArray();
		for (int i = 0; i < categories.length(); i++) {
			JSONObject c = categories.getJSONObject(i);
			JSONObject entry = new JSONObject().put("source", c.getString("source")).put("qsource", c.getString("key"))
					.put("lang", c.getString("heading"));
			String kind = c.getString("kind");
			if (appname.equals(APP_NAME)) {
				if (kind.equals("category")) {
					data.put(entry);
				} else if (kind.equals("top")) {
					top.put(entry);
				}
			} else if (kind.equals("sub") && c.optString("parent").equals(appname)) {
				data.put(entry);
			}
		}
		return new JSONObject().put("data", data).put("topdata", top);
	}

	private List<JSONObject> recipesWhere(String field, String value) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject r : recipes) {
			Object v = r.get(field);
			boolean match = v instanceof JSONArray ? contains((JSONArray) v, value) : value.equals(v);
			if (match) {
				found.add(r);
			}
		}
		return found;
	}

	private static boolean contains(JSONArray array, String value) throws Exception {
		for (int i = 0; i < array.length(); i++) {
			if (array.getString(i).equals(value)) {
				return true;
			}
		}
		return false;
	}

	private static String lower(String s) {
		return s.toLowerCase(Locale.ROOT);
	}

	private List<JSONObject> search(String term) throws Exception {
		String t = lower(term.trim());
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject r : recipes) {
			if (lower(r.getString("name")).contains(t) || lower(join(r.getJSONArray("ingredients"), " ")).contains(t)) {
				found.add(r);
			}
		}
		return found;
	}

	private List<JSONObject> fridge(String obj) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>(recipes);
		for (String ingredient : obj.split(",")) {
			String i = lower(ingredient.trim());
			if (i.isEmpty()) {
				continue;
			}
			List<JSONObject> keep = new ArrayList<JSONObject>();
			for (JSONObject r : found) {
				if (lower(join(r.getJSONArray("ingredients"), " ")).contains(i)) {
					keep.add(r);
				}
			}
			found = keep;
		}
		return found;
	}

	private JSONObject predictions(String query) throws Exception {
		JSONArray data = new JSONArray();
		for (JSONObject r : recipes) {
			if (lower(r.getString("name")).contains(lower(query))) {
				data.put(new JSONObject().put("qsource", r.getString("name")));
			}
		}
		return new JSONObject().put("data", data.put(new JSONObject().put("qsource", "")));
	}

	private JSONObject newArrivals(String tag) throws Exception {
		List<JSONObject> found = tag.equals(ALL_TAG) ? new ArrayList<JSONObject>(recipes) : recipesWhere("tags", tag);
		found.sort((a, b) -> b.optString("added").compareTo(a.optString("added")));
		JSONArray data = new JSONArray();
		for (JSONObject r : found) {
			data.put(tile(r));
		}
		return new JSONObject().put("data", data);
	}

	/** One page of tiles, ended by the entry of empty strings that the app skips. */
	private static JSONObject paged(List<JSONObject> found, int page) throws Exception {
		JSONArray data = new JSONArray();
		for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(found.size(), page * PAGE_SIZE); i++) {
			data.put(tile(found.get(i)));
		}
		data.put(new JSONObject().put("source", "").put("qsource", "").put("id", ""));
		return new JSONObject().put("data", data);
	}

	private static JSONObject tile(JSONObject r) throws Exception {
		return new JSONObject().put("source", r.getString("source")).put("qsource", r.getString("name")).put("id", r.getString("id"));
	}

	private JSONObject recipe(String id) throws Exception {
		for (JSONObject r : recipes) {
			if (r.getString("id").equals(id)) {
				JSONObject answer = new JSONObject();
				for (String key : new String[]{"id", "name", "source", "duration", "directions", "servings", "calories"}) {
					answer.put(key, r.getString(key));
				}
				answer.put("ingredients", join(r.getJSONArray("ingredients"), "<br>"));
				answer.put("nutfacts", join(r.getJSONArray("nutfacts"), "<br>"));
				return new JSONObject().put("data", new JSONArray().put(answer));
			}
		}
		return null;
	}

	private JSONObject imageSearch(byte[] jpeg) throws Exception {
		BufferedImage image = ImageIO.read(new java.io.ByteArrayInputStream(jpeg));
		if (image == null) {
			return null;
		}
		long r = 0, g = 0, b = 0;
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				Color c = new Color(image.getRGB(x, y));
				r += c.getRed();
				g += c.getGreen();
				b += c.getBlue();
			}
		}
		long n = (long) image.getWidth() * image.getHeight();
		Color average = new Color((int) (r / n), (int) (g / n), (int) (b / n));
		JSONObject nearest = null;
		long best = Long.MAX_VALUE;
		for (int i = 0; i < ingredients.length(); i++) {
			JSONObject ing = ingredients.getJSONObject(i);
			Color c = Color.decode(ing.getString("color"));
			long d = square(c.getRed() - average.getRed()) + square(c.getGreen() - average.getGreen()) + square(c.getBlue() - average.getBlue());
			if (d < best) {
				best = d;
				nearest = ing;
			}
		}
		JSONObject answer = new JSONObject();
		for (String key : new String[]{"ingname", "description", "calorie", "howtostore"}) {
			answer.put(key, nearest.getString(key));
		}
		return answer.put("nutrition", join(nearest.getJSONArray("nutrition"), "<br>"));
	}

	private static String join(JSONArray array, String separator) throws Exception {
		StringBuilder joined = new StringBuilder();
		for (int i = 0; i < array.length(); i++) {
			joined.append(i == 0 ? "" : separator).append(array.getString(i));
		}
		return joined.toString();
	}

	private static long square(long v) {
		return v * v;
	}

	/** A small PNG of one plain colour taken from the image's name. */
	private static byte[] colourPng(String name) throws IOException {
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65535f, 0.6f, 0.85f);
		for (int y = 0; y < 16; y++) {
			for (int x = 0; x < 16; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static Map<String, String> query(String raw) throws Exception {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return q;
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
