/*
 * Stand-in for the company's server, which can't be had: a small HTTP server (the JDK's
 * com.sun.net.httpserver) that does the work of each command the app sends on its own state,
 * seeded from the data file stubs/backend/data/seed.json.
 *
 *   POST|PUT /api/<COMMAND>  form fields or a JSON body; answers JSON with "code" and "message"
 *   GET /img/<name>.png      a solid picture with a word from its name (icons, banners), or price<ID>.png
 *                            the tariff of the courier ID
 *   GET /file/<name>         a picture that IMAGEFILE stored
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

public class BackendServer {

	/** What a command does with one request. */
	public interface Handler {
		JsonObject handle(Req request) throws Exception;
	}

	private static final Gson GSON = new Gson();

	public final Db db;
	private final HttpServer http;
	final Map<String, Handler> commands = new HashMap<>();
	/** The commands as the server registers them, which reset() brings back. */
	private final Map<String, Handler> registered = new HashMap<>();
	private final Set<String> actcodes = new HashSet<>();
	/** Pictures stored by IMAGEFILE, by file name. */
	public final Map<String, byte[]> files = new HashMap<>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8086;
		BackendServer server = start(port);
		System.out.println("backend stand-in listening on " + server.base());
	}

	/** Starts a server on 127.0.0.1; port 0 takes a free one. */
	public static BackendServer start(int port) throws IOException {
		return new BackendServer(port, Path.of(System.getProperty("backend.data", "stubs/backend/data/seed.json")));
	}

	private BackendServer(int port, Path dataFile) throws IOException {
		db = new Db(dataFile);
		command("ACTC", r -> {
			String code = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
			synchronized (actcodes) {
				actcodes.add(code);
			}
			JsonObject o = ok();
			o.addProperty("Actcode", code);
			return o;
		});
		command("EDITION", r -> {
			JsonObject edition = db.root.getAsJsonObject("edition").deepCopy();
			edition.addProperty("url", base() + "file/mailroom.apk");
			return merge(ok(), edition);
		});
		command("LOGIN", r -> {
			JsonObject account = db.find("accounts", "account", r.get("account"));
			if (account == null || !account.get("passwd").getAsString().equals(r.get("passwd"))) {
				return fail("0", "账号或密码错误");
			}
			JsonObject o = ok();
			o.add("Aid", account.get("Aid"));
			return o;
		});
		LoginCommands.register(this);
		SearchCommands.register(this);
		HomeCommands.register(this);
		ListCommands.register(this);
		SendCommands.register(this);
		MeCommands.register(this);
		AddressCommands.register(this);
		registered.putAll(commands);

		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/api/", this::api);
		http.createContext("/img/", this::image);
		http.createContext("/file/", ex -> {
			byte[] data = files.get(ex.getRequestURI().getPath().substring("/file/".length()));
			reply(ex, data == null ? 404 : 200, "image/jpeg", data == null ? new byte[0] : data);
		});
		http.start();
	}

	public void command(String name, Handler handler) {
		commands.put(name, handler);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** This server's address, ending in "/". */
	public String base() {
		return "http://127.0.0.1:" + port() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	/** Back to the seed data and the registered commands. */
	public synchronized void reset() throws IOException {
		db.load();
		files.clear();
		commands.clear();
		commands.putAll(registered);
	}

	public static JsonObject ok() {
		return fail("1", "成功");
	}

	/** Success with one more member, such as the rows "Row". */
	public static JsonObject ok(String key, JsonElement value) {
		JsonObject o = ok();
		o.add(key, value);
		return o;
	}

	public static JsonObject fail(String code, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("message", message);
		return o;
	}

	/** Copies the members of the second object into the first. */
	public static JsonObject merge(JsonObject into, JsonObject from) {
		for (Map.Entry<String, JsonElement> e : from.entrySet()) {
			into.add(e.getKey(), e.getValue());
		}
		return into;
	}

	/** The access code that a bcode stands for: the first and last two characters swapped back, then Base64. */
	static String decodeBcode(String bcode) {
		int n = bcode.length();
		if (n < 4) {
			return null;
		}
		String swapped = "" + bcode.charAt(n - 1) + bcode.charAt(n - 2) + bcode.substring(2, n - 2) + bcode.charAt(1) + bcode.charAt(0);
		try {
			return new String(Base64.getMimeDecoder().decode(swapped), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private void api(HttpExchange ex) throws IOException {
		JsonObject answer;
		try {
			String name = ex.getRequestURI().getPath().substring("/api/".length());
			Handler handler = commands.get(name);
			Req req = new Req(this, parse(ex));
			String bcode = req.get("bcode");
			boolean known;
			synchronized (actcodes) {
				known = bcode == null || actcodes.contains(decodeBcode(bcode));
			}
			if (handler == null) {
				answer = fail("0", "unknown command " + name);
			} else if (!known) {
				answer = fail("-1", "access code unknown");
			} else {
				synchronized (this) {
					answer = handler.handle(req);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			answer = fail("0", String.valueOf(e));
		}
		reply(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
	}

	private static JsonObject parse(HttpExchange ex) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		JsonObject params = new JsonObject();
		if (type.contains("json") || body.trim().startsWith("{")) {
			if (!body.isBlank()) {
				params = JsonParser.parseString(body).getAsJsonObject();
			}
		} else {
			for (String pair : body.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.addProperty(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return params;
	}

	/** A block coloured from the picture's name with its name's word; price<ID> shows that courier's tariff. */
	private void image(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/img/".length()).replace(".png", "");
		JsonObject courier = name.startsWith("price") ? db.find("couriers", "ID", name.substring("price".length())) : null;
		JsonObject tariff = courier == null ? null : courier.getAsJsonObject("tariff");
		String[] lines = tariff == null ? new String[] { name.replaceAll("[^A-Za-z0-9]", "").toUpperCase() }
				: new String[] { Db.text(courier, "Icon", "").replaceAll(".*/|\\.png", "").toUpperCase(),
						"First kg " + Db.text(tariff, "first", ""), "Next kg " + Db.text(tariff, "extra", "") };
		BufferedImage img = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = img.createGraphics();
		Color block = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
		g.setColor(block);
		g.fillRect(0, 0, 240, 160);
		g.setRenderingHint(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING, java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		// dark letters on a light block, light ones on a dark block
		g.setColor(block.getRed() * 299 + block.getGreen() * 587 + block.getBlue() * 114 > 140000 ? Color.BLACK : Color.WHITE);
		g.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.BOLD, 28));
		if (lines.length == 1) {
			// one word as large as the block takes, so that it reads in a small icon too
			g.setFont(g.getFont().deriveFont(Math.min(96f, 28f * 220 / Math.max(1, g.getFontMetrics().stringWidth(lines[0])))));
		}
		java.awt.FontMetrics m = g.getFontMetrics();
		for (int i = 0; i < lines.length; i++) {
			int y = 80 + (2 * i - lines.length + 1) * m.getHeight() / 2 + m.getAscent() / 2 - m.getDescent() / 2;
			g.drawString(lines[i], (240 - m.stringWidth(lines[i])) / 2, y);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		reply(ex, 200, "image/png", out.toByteArray());
	}

	private static void reply(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}
}
