package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Stand-in for the game's pay server and for MyCard's AuthGlobal, on this machine (any free
 * port). Orders are issued per pay way and kept in memory; the answers are worked out from what
 * is sent. MyCard's security key is the setting given to start().
 */
public class GameServer {
	public static final String AUTH_GLOBAL = "/MyBillingPay/api/AuthGlobal";

	private final HttpServer server;
	private final String myCardKey;
	/** order id -> the pay way that issued it */
	private final Map<String, String> orders = new ConcurrentHashMap<String, String>();

	private GameServer(String myCardKey) throws IOException {
		this.myCardKey = myCardKey;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static GameServer start(String myCardKey) throws IOException {
		return new GameServer(myCardKey);
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private void handle(HttpExchange ex) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = params(path.equals(AUTH_GLOBAL) ? body : ex.getRequestURI().getRawQuery());
		JSONObject answer = new JSONObject();
		String out;
		try {
			switch (path) {
			case "/orderHandler.ashx":
				if (q.get("accounts") == null || q.get("bodys") == null)
					answer.put("megs", "account and goods are needed");
				else
					answer.put("OrderID", issue("google"));
				break;
			case "/MyCardPays.ashx":
			case "/DGDPay.ashx":
				if (q.get("accounts") == null || q.get("bodys") == null || q.get("salePrice") == null)
					answer.put("retcode", 1).put("retmsg", "account, goods and price are needed");
				else
					answer.put("OrderID", issue(path.startsWith("/MyCard") ? "mycard" : "dgd"));
				break;
			case "/PayReceive.aspx":
				answer.put("received", q.get("orderID")).put("known", orders.containsKey(String.valueOf(q.get("orderID"))));
				break;
			case "/MyCardResult.aspx":
				JSONObject myCard = new JSONObject(body);
				boolean paid = "mycard".equals(orders.get(myCard.optString("FacTradeSeq"))) && "3".equals(myCard.optString("PayResult"));
				answer.put("success", paid ? 1 : 0);
				break;
			case "/DGDResult.aspx":
				answer.put("success", "dgd".equals(orders.get(new JSONObject(body).optString("orderId"))) ? 1 : 0);
				break;
			case AUTH_GLOBAL:
				authGlobal(q, answer);
				break;
			default:
				ex.sendResponseHeaders(404, -1);
				return;
			}
			out = answer.toString();
		} catch (Exception e) {
			out = "{\"retcode\": 2, \"retmsg\": " + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
		}
		byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	private String issue(String way) {
		String id = way.toUpperCase() + UUID.randomUUID().toString().substring(0, 8);
		orders.put(id, way);
		return id;
	}

	private void authGlobal(Map<String, String> q, JSONObject answer) throws Exception {
		String preHash = "";
		for (String field : new String[] { "FacServiceId", "FacTradeSeq", "TradeType", "ServerId", "CustomerId",
				"ProductName", "Amount", "Currency", "SandBoxMode" })
			preHash += q.get(field);
		StringBuilder hash = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-256").digest((preHash + myCardKey).getBytes(StandardCharsets.UTF_8)))
			hash.append(String.format("%02x", b));
		if (!"mycard".equals(orders.get(q.get("FacTradeSeq"))))
			answer.put("ReturnCode", 0).put("ReturnMsg", "unknown order");
		else if (!hash.toString().equals(q.get("Hash")))
			answer.put("ReturnCode", 0).put("ReturnMsg", "hash does not match");
		else
			answer.put("ReturnCode", 1).put("AuthCode", "AUTH" + UUID.randomUUID());
	}

	private static Map<String, String> params(String s) {
		Map<String, String> map = new HashMap<String, String>();
		if (s != null)
			for (String pair : s.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0 && i < pair.length() - 1)
					map.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		return map;
	}
}
