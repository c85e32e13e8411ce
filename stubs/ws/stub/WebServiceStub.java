package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the marketplace's web service, which can't be had here. One small HTTP server
 * answers every call of the app (listing_ws, sales_ws, user_ws, stock_ws, the app status, the
 * product pictures, the help pages and the forgotten-password form) from its own data:
 * ws-data.xml beside this file, loaded at start and then held and changed in memory. Answers are
 * computed from the request and that data, in the XML shapes that the app's SAX handlers read; bad
 * input gets an error element.
 */
public class WebServiceStub {

	public static final int DEFAULT_PORT = 8181;

	private static final String MARKETPLACE = "Marketplace";

	private final HttpServer server;
	private final String base;
	private boolean sellerAppActive;
	private final Map<String, Map<String, String>> users = new LinkedHashMap<String, Map<String, String>>();
	private final Map<String, Map<String, String>> products = new LinkedHashMap<String, Map<String, String>>();
	private final Map<String, Map<String, String>> sellers = new LinkedHashMap<String, Map<String, String>>();
	private final Map<String, Advert> adverts = new LinkedHashMap<String, Advert>();
	private final Map<String, Sale> sales = new LinkedHashMap<String, Sale>();
	private final Map<String, String> help = new LinkedHashMap<String, String>();
	private final Map<String, byte[]> photos = new LinkedHashMap<String, byte[]>();
	private int nextId = 100000;

	static class Advert {
		String id, product, seller, quality, price, quantity, comment, created;
		final List<String> photoIds = new ArrayList<String>();
	}

	static class Sale {
		String purchaseId, seller, buyer, date, shipping, shippingCost, label;
		Map<String, String> address;
		final List<Item> items = new ArrayList<Item>();
	}

	static class Item {
		String id, product, price, listed, quality, status, nego, negotiation;
		final List<String> causes = new ArrayList<String>();
		final List<Map<String, String>> mails = new ArrayList<Map<String, String>>();
		final List<Map<String, String>> logs = new ArrayList<Map<String, String>>();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		new WebServiceStub(port);
		System.out.println("Web-service stand-in listening on http://localhost:" + port + "/");
	}

	public WebServiceStub(int port) throws Exception {
		load();
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		base = "http://localhost:" + server.getAddress().getPort() + "/";
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public void setSellerAppActive(boolean active) {
		sellerAppActive = active;
	}

	// ------------------------------------------------------------------------------------------
	// Data

	private void load() throws Exception {
		InputStream in = WebServiceStub.class.getResourceAsStream("ws-data.xml");
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		sellerAppActive = Boolean.parseBoolean(root.getAttribute("sellerAppActive"));
		for (Element e : children(root, "user")) users.put(e.getAttribute("login"), attributes(e));
		for (Element e : children(root, "product")) products.put(e.getAttribute("id"), attributes(e));
		for (Element e : children(root, "seller")) sellers.put(e.getAttribute("login"), attributes(e));
		for (Element e : children(root, "help")) help.put(e.getAttribute("topic"), e.getTextContent());
		for (Element e : children(root, "advert")) {
			Map<String, String> a = attributes(e);
			Advert advert = new Advert();
			advert.id = a.get("id");
			advert.product = a.get("product");
			advert.seller = a.get("seller");
			advert.quality = a.get("quality");
			advert.price = a.get("price");
			advert.quantity = a.get("quantity");
			advert.comment = a.getOrDefault("comment", "");
			advert.created = a.get("created");
			adverts.put(advert.id, advert);
		}
		for (Element e : children(root, "sale")) {
			Map<String, String> a = attributes(e);
			Sale sale = new Sale();
			sale.purchaseId = a.get("purchaseid");
			sale.seller = a.get("seller");
			sale.buyer = a.get("buyer");
			sale.date = a.get("date");
			sale.shipping = a.get("shipping");
			sale.shippingCost = a.get("shippingcost");
			sale.label = a.get("label");
			sale.address = attributes(children(e, "address").get(0));
			for (Element i : children(e, "item")) {
				Map<String, String> ia = attributes(i);
				Item item = new Item();
				item.id = ia.get("id");
				item.product = ia.get("product");
				item.price = ia.get("price");
				item.listed = ia.getOrDefault("listed", item.price);
				item.quality = ia.get("quality");
				item.status = ia.get("status");
				item.nego = ia.getOrDefault("nego", "N");
				item.negotiation = ia.getOrDefault("negotiation", "");
				for (Element c : children(i, "cause")) item.causes.add(c.getTextContent());
				for (Element m : children(i, "mail")) {
					Map<String, String> mail = attributes(m);
					mail.put("content", m.getTextContent());
					item.mails.add(mail);
				}
				for (Element l : children(i, "log")) {
					Map<String, String> log = attributes(l);
					log.put("description", l.getTextContent());
					item.logs.add(log);
				}
				sale.items.add(item);
			}
			sales.put(sale.purchaseId, sale);
		}
	}

	private static List<Element> children(Element parent, String name) {
		List<Element> list = new ArrayList<Element>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node n = nodes.item(i);
			if (n instanceof Element && n.getNodeName().equals(name)) list.add((Element) n);
		}
		return list;
	}

	private static Map<String, String> attributes(Element e) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (int i = 0; i < e.getAttributes().getLength(); i++) {
			Node a = e.getAttributes().item(i);
			map.put(a.getNodeName(), a.getNodeValue());
		}
		return map;
	}

	// ------------------------------------------------------------------------------------------
	// HTTP

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
		byte[] body = readAll(exchange.getRequestBody());
		String type = "text/xml; charset=UTF-8";
		byte[] answer;
		int code = 200;
		try {
			if (path.equals("/restjson/seller_app_status.json")) {
				type = "application/json";
				answer = text("{\"seller_app_is_active\": " + sellerAppActive + "}");
			} else if (path.equals("/listing_ws")) {
				answer = text(listing(q));
			} else if (path.equals("/sales_ws")) {
				answer = text(sales(q));
			} else if (path.equals("/user_ws")) {
				answer = text(user(q));
			} else if (path.equals("/stock_ws")) {
				answer = text(stock(q, body, exchange.getRequestHeaders().getFirst("Content-Type")));
			} else if (path.startsWith("/images/") && WebServiceStub.class.getResource(path.substring(8)) != null) {
				type = "image/png";
				answer = readAll(WebServiceStub.class.getResourceAsStream(path.substring(8)));
			} else if (path.startsWith("/photos/") && photos.containsKey(path.substring(8))) {
				type = "image/jpeg";
				answer = photos.get(path.substring(8));
			} else if (path.equals("/user") && "credential".equals(q.get("action"))) {
				type = "text/html; charset=UTF-8";
				answer = text("<html><body><form action=\"/user\"><input type=\"hidden\" name=\"action\" value=\"credentialsend\"/>"
						+ "E-mail: <input name=\"email\"/><input type=\"submit\"/></form></body></html>");
			} else if (path.equals("/user") && "credentialsend".equals(q.get("action"))) {
				type = "text/html; charset=UTF-8";
				answer = text("<html><body><p>" + credentialSent(q.getOrDefault("email", "").trim()) + "</p></body></html>");
			} else if (path.startsWith("/help/") && help.containsKey(path.split("/")[2])) {
				String topic = path.split("/")[2];
				type = "text/html; charset=UTF-8";
				answer = text("<html><body><h1>" + topic + "</h1><p>" + help.get(topic) + "</p></body></html>");
			} else {
				code = 404;
				answer = text("not found: " + path);
			}
		} catch (RuntimeException e) {
			answer = text(envelope(q, error("INVALID_PARAMETER", String.valueOf(e.getMessage()))));
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}

	private static byte[] text(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int n;
		while ((n = in.read(chunk)) > 0) out.write(chunk, 0, n);
		return out.toByteArray();
	}

	/** The app encodes its parameters in ISO-8859-1. */
	private static Map<String, String> query(String raw) {
		Map<String, String> q = new TreeMap<String, String>();
		if (raw == null) return q;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			q.put(key, URLDecoder.decode(value, StandardCharsets.ISO_8859_1));
		}
		return q;
	}

	// ------------------------------------------------------------------------------------------
	// XML

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String el(String name, String value) {
		return "<" + name + ">" + esc(value) + "</" + name + ">";
	}

	private static String price(String name, String amount) {
		return "<" + name + ">" + el("amount", amount) + el("currency", "EUR") + "</" + name + ">";
	}

	private static String error(String type, String message, String... details) {
		StringBuilder s = new StringBuilder("<error>").append(el("type", type)).append(el("message", message)).append("<details>");
		for (String d : details) s.append(el("detail", d));
		return s.append("</details></error>").toString();
	}

	/** The request echo comes first and the response last, so an error is the last element read. */
	private static String envelope(Map<String, String> q, String response) {
		String action = q.getOrDefault("action", "");
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + action + "result><request>"
				+ (q.containsKey("login") ? el("login", q.get("login")) : "") + el("version", q.get("version"))
				+ "</request><response>" + response + "</response></" + action + "result>";
	}

	private String authenticate(Map<String, String> q) {
		Map<String, String> user = users.get(q.get("login"));
		if (user == null || !user.get("password").equals(q.get("pwd"))) return null;
		return q.get("login");
	}

	private static String requireNumber(String value, String name) {
		try {
			Double.parseDouble(value.replace(',', '.'));
			return value.replace(',', '.');
		} catch (RuntimeException e) {
			throw new IllegalArgumentException(name + " is not a number: " + value);
		}
	}

	// ------------------------------------------------------------------------------------------
	// listing_ws

	private String listing(Map<String, String> q) {
		if (!"listing".equals(q.get("action"))) return envelope(q, error("INVALID_ACTION", "Unknown action: " + q.get("action")));
		String scope = q.get("scope");
		if (!"LIMITED".equals(scope) && !"PRICING".equals(scope)) return envelope(q, error("INVALID_PARAMETER", "Unknown scope: " + scope));
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		if (q.containsKey("kw")) {
			// The app encodes the keyword once more before it builds the URL.
			String kw = URLDecoder.decode(q.get("kw"), StandardCharsets.ISO_8859_1).toLowerCase(Locale.ROOT).trim();
			if (kw.isEmpty()) return envelope(q, error("INVALID_PARAMETER", "Missing keyword"));
			for (Map<String, String> p : products.values()) {
				String words = (p.get("headline") + " " + p.get("caption") + " " + p.get("topic")).toLowerCase(Locale.ROOT);
				boolean all = true;
				for (String w : kw.split("\\s+")) all &= words.contains(w);
				if (all) found.add(p);
			}
		} else if (q.containsKey("refs")) {
			for (String ref : q.get("refs").split(","))
				for (Map<String, String> p : products.values())
					if (ref.equals(p.get("barcode")) || ref.equals(p.get("isbn"))) found.add(p);
		} else if (q.containsKey("productids")) {
			for (String id : q.get("productids").split(","))
				if (products.containsKey(id)) found.add(products.get(id));
		} else {
			return envelope(q, error("INVALID_PARAMETER", "Missing parameter", "kw, refs or productids"));
		}
		List<Map<String, String>> narrowed = new ArrayList<Map<String, String>>();
		for (Map<String, String> p : found) {
			Double best = best(p.get("id"), null);
			if (q.containsKey("category") && !q.get("category").equals(p.get("topic"))) continue;
			if (q.containsKey("pricemax") && (best == null || best >= Double.parseDouble(q.get("pricemax")))) continue;
			if (q.containsKey("pricemin") && (best == null || best < Double.parseDouble(q.get("pricemin")))) continue;
			narrowed.add(p);
		}
		StringBuilder s = new StringBuilder();
		s.append(el("resultcount", "" + narrowed.size())).append(el("totalresultcount", "" + narrowed.size())).append("<products>");
		for (Map<String, String> p : narrowed) s.append(product(p, "PRICING".equals(scope)));
		s.append("</products>").append(navigation(q, narrowed));
		return envelope(q, s.toString());
	}

	private List<Advert> offers(String productId, String quality) {
		List<Advert> list = new ArrayList<Advert>();
		for (Advert a : adverts.values())
			if (a.product.equals(productId) && (quality == null || quality.equals("NEW") == a.quality.equals("NEW"))) list.add(a);
		return list;
	}

	private Double best(String productId, String quality) {
		Double best = null;
		for (Advert a : offers(productId, quality)) {
			double p = Double.parseDouble(a.price);
			if (best == null || p < best) best = p;
		}
		return best;
	}

	private static String amount(double d) {
		return String.format(Locale.ROOT, "%.2f", d);
	}

	private String product(Map<String, String> p, boolean withAdverts) {
		String id = p.get("id");
		StringBuilder s = new StringBuilder("<product>");
		s.append(el("productid", id)).append(el("headline", p.get("headline"))).append(el("caption", p.get("caption"))).append(el("topic", p.get("topic")));
		if (p.containsKey("rating")) s.append(el("averagenote", p.get("rating"))).append(el("count", p.get("ratingcount")));
		s.append("<image>").append(el("url", base + "images/" + p.get("image"))).append("</image>");
		s.append("<references>").append(el("barcode", p.get("barcode"))).append(el("isbn", p.getOrDefault("isbn", ""))).append("</references>");
		int all = offers(id, null).size(), fresh = offers(id, "NEW").size();
		s.append("<offercounts>").append(el("total", "" + all)).append(el("new", "" + fresh)).append(el("used", "" + (all - fresh)))
				.append(el("collectible", "0")).append("</offercounts>");
		s.append("<bestprices>");
		String[][] kinds = { { "global", null }, { "new", "NEW" }, { "used", "USED" } };
		for (String[] kind : kinds) {
			Double best = best(id, kind[1]);
			if (best != null) s.append(price(kind[0], amount(best)));
		}
		s.append("</bestprices>");
		s.append("<breadcrumbselements><breadcrumbselement>").append(el("label", p.get("topic"))).append("</breadcrumbselement></breadcrumbselements>");
		if (withAdverts) {
			s.append("<adverts><newadverts>");
			for (Advert a : offers(id, "NEW")) s.append(offer(a));
			s.append("</newadverts><usedadverts>");
			for (Advert a : offers(id, "USED")) s.append(offer(a));
			s.append("</usedadverts></adverts>");
		}
		return s.append("</product>").toString();
	}

	private String offer(Advert a) {
		Map<String, String> seller = sellers.getOrDefault(a.seller, new LinkedHashMap<String, String>());
		Map<String, String> user = users.get(a.seller);
		return "<advert>" + el("advertid", a.id) + price("price", a.price) + el("quality", a.quality) + el("stock", a.quantity)
				+ "<seller>" + el("login", a.seller) + el("type", user == null ? "PARTICULIER" : user.get("type"))
				+ el("country", seller.get("country")) + el("salescount", seller.getOrDefault("salescount", "0"))
				+ el("commitrate", seller.get("commitrate")) + el("rating", seller.getOrDefault("rating", ""))
				+ el("shippingtypes", seller.getOrDefault("shippingtypes", "NORMAL")) + "</seller></advert>";
	}

	/** Categories narrow an open search; once one is chosen, the price filters narrow it further, and then nothing. */
	private String navigation(Map<String, String> q, List<Map<String, String>> found) {
		StringBuilder url = new StringBuilder(base + "listing_ws?action=listing&version=" + q.get("version") + "&scope=" + q.get("scope"));
		for (String key : new String[] { "kw", "refs", "productids", "category" })
			if (q.containsKey(key)) url.append('&').append(key).append('=').append(encode(key.equals("kw") ? encode(q.get(key)) : q.get(key)));
		StringBuilder s = new StringBuilder("<navigation>");
		if (!q.containsKey("category")) {
			Map<String, Integer> topics = new TreeMap<String, Integer>();
			for (Map<String, String> p : found) topics.merge(p.get("topic"), 1, Integer::sum);
			s.append("<categories>");
			for (Map.Entry<String, Integer> t : topics.entrySet())
				s.append("<category>").append(el("label", t.getKey())).append(el("resultcount", "" + t.getValue()))
						.append(el("url", url + "&category=" + encode(t.getKey()))).append("</category>");
			s.append("</categories>");
		} else {
			s.append(el("selectedcategory", q.get("category")));
			s.append("<filters>");
			if (!q.containsKey("pricemax") && !q.containsKey("pricemin")) {
				int under = 0, over = 0;
				for (Map<String, String> p : found) {
					Double best = best(p.get("id"), null);
					if (best != null && best < 10) under++;
					if (best != null && best >= 10) over++;
				}
				s.append("<filter>").append(el("title", "Price")).append("<values>")
						.append("<value>").append(el("label", "Under 10&euro;")).append(el("resultcount", "" + under)).append(el("url", url + "&pricemax=10")).append("</value>")
						.append("<value>").append(el("label", "10&euro; and more")).append(el("resultcount", "" + over)).append(el("url", url + "&pricemin=10")).append("</value>")
						.append("</values></filter>");
			}
			s.append("</filters>");
		}
		return s.append("</navigation>").toString();
	}

	private static String encode(String s) {
		return java.net.URLEncoder.encode(s, StandardCharsets.ISO_8859_1);
	}

	// ------------------------------------------------------------------------------------------
	// sales_ws

	private String sales(Map<String, String> q) {
		String action = String.valueOf(q.get("action"));
		String login = authenticate(q);
		if (login == null) return envelope(q, error("INVALID_AUTHENTICATION", "Wrong login or password"));
		switch (action) {
		case "getnewsales":
		case "getcurrentsales":
		case "getsalestodolist":
			return envelope(q, el("sellerid", login) + salesList(login, action));
		case "acceptsale":
		case "refusesale": {
			Item item = item(login, q.get("itemid"));
			if (item == null) return envelope(q, error("INVALID_PARAMETER", "Unknown item: " + q.get("itemid")));
			if (!item.status.equals("TO_CONFIRM")) return envelope(q, error("INVALID_STATE", "The item is not waiting for a confirmation"));
			boolean accept = action.equals("acceptsale");
			item.status = accept ? "ACCEPTED" : "REFUSED";
			item.logs.add(log(accept ? "ACCEPTED" : "REFUSED", accept ? "Sale accepted by the seller" : "Sale refused by the seller"));
			return envelope(q, el("status", accept ? "Accepted" : "Refused"));
		}
		case "getiteminfos": {
			Item item = item(login, q.get("itemid"));
			if (item == null) return envelope(q, error("INVALID_PARAMETER", "Unknown item: " + q.get("itemid")));
			Sale sale = saleOf(item);
			return envelope(q, el("sellerid", login) + el("purchaseid", sale.purchaseId) + itemInfo(sale, item));
		}
		case "getshippinginformation": {
			Sale sale = sales.get(q.get("purchaseid"));
			if (sale == null || !sale.seller.equals(login)) return envelope(q, error("INVALID_PARAMETER", "Unknown purchase: " + q.get("purchaseid")));
			return envelope(q, el("sellerid", login) + shipping(sale));
		}
		case "contactuseraboutitem":
		case "contactpriceministeraboutitem":
		case "cancelitem": {
			Item item = item(login, q.get("itemid"));
			if (item == null) return envelope(q, error("INVALID_PARAMETER", "Unknown item: " + q.get("itemid")));
			String content = q.getOrDefault(action.equals("cancelitem") ? "comment" : "content", "").trim();
			if (content.isEmpty()) return envelope(q, error("INVALID_PARAMETER", "The message is empty"));
			if (action.equals("cancelitem")) {
				if (item.status.equals("CANCELLED") || item.status.equals("REFUSED"))
					return envelope(q, error("INVALID_STATE", "The item can no longer be cancelled"));
				item.status = "CANCELLED";
				item.logs.add(log("CANCELLED", "Sale cancelled by the seller: " + content));
				return envelope(q, el("status", "CANCELLED"));
			}
			Map<String, String> mail = new LinkedHashMap<String, String>();
			mail.put("id", "" + nextId++);
			mail.put("date", now());
			mail.put("sender", login);
			mail.put("recipient", action.startsWith("contactuser") ? saleOf(item).buyer : MARKETPLACE);
			mail.put("status", "SENT");
			mail.put("object", action.startsWith("contactuser") ? "Message to the buyer" : "Message to the marketplace");
			mail.put("content", content);
			item.mails.add(mail);
			return envelope(q, el("status", "SENT"));
		}
		default:
			return envelope(q, error("INVALID_ACTION", "Unknown action: " + action));
		}
	}

	private static String now() {
		return new SimpleDateFormat("dd/MM/yyyy-HH:mm").format(new Date());
	}

	private static Map<String, String> log(String code, String description) {
		Map<String, String> log = new LinkedHashMap<String, String>();
		log.put("date", now());
		log.put("code", code);
		log.put("description", description);
		return log;
	}

	private Item item(String seller, String itemId) {
		for (Sale s : sales.values())
			if (s.seller.equals(seller))
				for (Item i : s.items)
					if (i.id.equals(itemId)) return i;
		return null;
	}

	private Sale saleOf(Item item) {
		for (Sale s : sales.values())
			if (s.items.contains(item)) return s;
		return null;
	}

	private static boolean listed(String action, Item i) {
		if (action.equals("getnewsales")) return i.status.equals("TO_CONFIRM");
		if (action.equals("getsalestodolist")) return !i.causes.isEmpty();
		return !i.status.equals("TO_CONFIRM") && !i.status.equals("REFUSED");
	}

	private String salesList(String login, String action) {
		StringBuilder s = new StringBuilder("<sales>");
		for (Sale sale : sales.values()) {
			if (!sale.seller.equals(login)) continue;
			StringBuilder items = new StringBuilder();
			for (Item i : sale.items) {
				if (!listed(action, i)) continue;
				Map<String, String> p = products.get(i.product);
				items.append("<item>").append(el("sku", i.product)).append(el("itemid", i.id)).append(el("headline", p.get("headline")))
						.append(el("itemstatus", i.status)).append(el("isnego", i.nego)).append(el("negotiationcomment", i.negotiation))
						.append(price("price", i.price)).append(price("advertpricelisted", i.listed)).append(el("isbn", p.getOrDefault("isbn", "")))
						.append(el("ean", p.get("barcode"))).append(el("paymentstatus", "PAID")).append(el("sellerscore", ""));
				if (!i.causes.isEmpty()) {
					items.append("<causes>");
					for (String c : i.causes) items.append(el("cause", c));
					items.append("</causes>");
				}
				items.append("</item>");
			}
			if (items.length() == 0) continue;
			s.append("<sale>").append(el("purchaseid", sale.purchaseId)).append(el("purchasedate", sale.date)).append("<deliveryinformation>")
					.append(el("shippingtype", sale.shipping)).append(price("purchaseshippingcostprice", sale.shippingCost))
					.append(el("purchasebuyerlogin", sale.buyer)).append(el("purchasebuyeremail", users.get(sale.buyer).get("email")))
					.append("</deliveryinformation><items>").append(items).append("</items></sale>");
		}
		return s.append("</sales>").toString();
	}

	private String itemInfo(Sale sale, Item i) {
		Map<String, String> p = products.get(i.product);
		StringBuilder s = new StringBuilder("<item>").append(el("itemid", i.id)).append(el("date", sale.date + "-00:00"));
		s.append("<product>").append(el("url", base + "product/" + p.get("id"))).append(el("headline", p.get("headline"))).append(el("topic", p.get("topic")))
				.append(el("caption", p.get("caption"))).append(el("digest", p.get("headline"))).append(el("complement", ""))
				.append("<image>").append(el("url", base + "images/" + p.get("image"))).append("</image></product>");
		s.append(price("advertpricelisted", i.listed)).append(price("price", i.price)).append(el("quality", i.quality)).append(el("comment", i.negotiation))
				.append(el("shippingtype", sale.shipping)).append(el("itemstatus", i.status)).append(el("itemstate", i.status))
				.append(el("itemstatelabel", stateLabel(i.status))).append(el("paymentstatus", "PAID"));
		s.append("<availableactions>").append(action("Contact the marketplace", "contactusaboutitem"));
		if (!i.status.equals("TO_CONFIRM") && !i.status.equals("REFUSED")) s.append(action("Contact the buyer", "contactuseraboutitem"));
		if (i.status.equals("ACCEPTED")) s.append(action("Cancel the sale", "cancelitem"));
		s.append("</availableactions>");
		for (Map<String, String> m : i.mails)
			s.append("<mail>").append(el("mailid", m.get("id"))).append(el("senddate", m.get("date"))).append(el("sender", m.get("sender")))
					.append(el("recipient", m.get("recipient"))).append(el("object", m.get("object"))).append(el("content", m.get("content")))
					.append(el("status", m.get("status"))).append("</mail>");
		for (Map<String, String> l : i.logs)
			s.append("<itemlog>").append(el("creationdate", l.get("date"))).append(el("itemlogcode", l.get("code")))
					.append(el("description", l.get("description"))).append("</itemlog>");
		return s.append("</item>").toString();
	}

	private static String action(String title, String code) {
		return "<action>" + el("title", title) + el("description", title) + el("actioncode", code) + "</action>";
	}

	private static String stateLabel(String status) {
		switch (status) {
		case "TO_CONFIRM": return "Waiting for your confirmation";
		case "ACCEPTED": return "Accepted: ship the item to the buyer";
		case "REFUSED": return "Refused";
		case "CANCELLED": return "Cancelled";
		default: return status;
		}
	}

	private String shipping(Sale sale) {
		StringBuilder s = new StringBuilder("<shippinginformation>").append(el("shippingtype", sale.shipping))
				.append(price("purchaseshippingcostprice", sale.shippingCost)).append(el("purchasebuyerlogin", sale.buyer))
				.append(el("purchasebuyeremail", users.get(sale.buyer).get("email")));
		if (sale.label != null)
			s.append("<prepaidlabel>").append(el("available", sale.label)).append(el("availabilitydetail", sale.label.equals("Y") ? "Ready to print" : "Not available yet"))
					.append(el("prepaidlabelurl", base + "help/ms_howto_send_order/popup/true")).append("<trackinginformation>")
					.append(el("trackingnumber", "TR" + sale.purchaseId)).append(el("trackingurl", base + "help/ms_howto_send_order/popup/true"))
					.append("</trackinginformation></prepaidlabel>");
		Map<String, String> a = sale.address;
		s.append("<deliveryaddress>");
		for (String key : new String[] { "civility", "lastname", "firstname", "address1", "address2", "zipcode", "city", "country" })
			s.append(el(key, a.getOrDefault(key, "")));
		return s.append("</deliveryaddress></shippinginformation>").toString();
	}

	// ------------------------------------------------------------------------------------------
	// user_ws

	private String user(Map<String, String> q) {
		String action = String.valueOf(q.get("action"));
		if (action.equals("userinfo")) {
			String login = authenticate(q);
			if (login == null) return envelope(q, error("INVALID_AUTHENTICATION", "Wrong login or password"));
			Map<String, String> u = users.get(login);
			return envelope(q, el("status", "OK") + "<user>" + el("login", login) + el("type", u.get("type")) + el("visibility", u.get("visibility")) + "</user>");
		}
		if (!action.equals("createpersonalaccount")) return envelope(q, error("INVALID_ACTION", "Unknown action: " + action));
		List<String> missing = new ArrayList<String>();
		for (String key : new String[] { "login", "email1", "email2", "pwd1", "pwd2", "account_title_code", "forename", "surname", "birth_day", "birth_month", "birth_year" })
			if (q.getOrDefault(key, "").trim().isEmpty()) missing.add(key);
		String ko = el("status", "KO");
		if (!missing.isEmpty()) return envelope(q, ko + error("MISSING_PARAMETER", "Missing fields", missing.toArray(new String[0])));
		if (!q.get("email1").equals(q.get("email2"))) return envelope(q, ko + error("INVALID_PARAMETER", "The e-mail addresses differ"));
		if (!q.get("pwd1").equals(q.get("pwd2"))) return envelope(q, ko + error("INVALID_PARAMETER", "The passwords differ"));
		if (hasAccount(q.get("email1"))) return envelope(q, ko + error("EMAIL_TAKEN", "This e-mail address already has an account"));
		String login = q.get("login");
		if (users.containsKey(login)) {
			LinkedHashSet<String> suggestions = new LinkedHashSet<String>();
			for (int n = 1; suggestions.size() < 3; n++)
				if (!users.containsKey(login + n)) suggestions.add(login + n);
			StringBuilder s = new StringBuilder("<loginsuggestions>");
			for (String sug : suggestions) s.append(el("suggestion", sug));
			return envelope(q, ko + s + "</loginsuggestions>" + error("LOGIN_TAKEN", "This login is taken"));
		}
		Map<String, String> u = new LinkedHashMap<String, String>();
		u.put("login", login);
		u.put("password", q.get("pwd1"));
		u.put("email", q.get("email1"));
		u.put("type", "PARTICULIER");
		u.put("visibility", "VISIBLE");
		u.put("forename", q.get("forename"));
		u.put("surname", q.get("surname"));
		users.put(login, u);
		return envelope(q, el("status", "OK"));
	}

	private boolean hasAccount(String email) {
		for (Map<String, String> u : users.values())
			if (u.get("email").equalsIgnoreCase(email)) return true;
		return false;
	}

	/** The forgotten-password form: the reset mail goes to the account that the e-mail names. */
	private String credentialSent(String email) {
		if (hasAccount(email)) return "A mail to choose a new password has been sent to " + esc(email) + ".";
		return "No account uses the e-mail address \"" + esc(email) + "\".";
	}

	// ------------------------------------------------------------------------------------------
	// stock_ws

	private String stock(Map<String, String> q, byte[] body, String contentType) {
		String action = String.valueOf(q.get("action"));
		String login = authenticate(q);
		if (login == null) return envelope(q, error("INVALID_AUTHENTICATION", "Wrong login or password"));
		switch (action) {
		case "report":
			if (!"inventory".equals(q.get("report_type"))) return envelope(q, error("INVALID_PARAMETER", "Unknown report: " + q.get("report_type")));
			return envelope(q, inventory(login));
		case "quicksale":
			return envelope(q, quickSale(login, q));
		case "upload": {
			Advert advert = adverts.get(q.get("aid"));
			if (advert == null || !advert.seller.equals(login)) return envelope(q, error("INVALID_PARAMETER", "Unknown listing: " + q.get("aid")));
			byte[] image = multipartFile(body, contentType);
			if (image == null) return envelope(q, error("INVALID_PARAMETER", "No image in the request"));
			String id = "" + nextId++;
			photos.put(id + ".jpg", image);
			advert.photoIds.add(id);
			return envelope(q, el("status", "OK") + el("imageid", id));
		}
		case "deleteimage": {
			Advert advert = adverts.get(q.get("advertid"));
			if (advert == null || !advert.seller.equals(login)) return envelope(q, error("INVALID_PARAMETER", "Unknown listing: " + q.get("advertid")));
			if (!advert.photoIds.remove(q.get("gal_image_id"))) return envelope(q, error("INVALID_PARAMETER", "Unknown photo: " + q.get("gal_image_id")));
			photos.remove(q.get("gal_image_id") + ".jpg");
			return envelope(q, el("status", "OK"));
		}
		default:
			return envelope(q, error("INVALID_ACTION", "Unknown action: " + action));
		}
	}

	private String inventory(String login) {
		StringBuilder list = new StringBuilder();
		int count = 0;
		for (Advert a : adverts.values()) {
			if (!a.seller.equals(login)) continue;
			count++;
			Map<String, String> p = products.get(a.product);
			list.append("<advert>").append(el("advertid", a.id)).append("<productsummary>").append(el("productid", p.get("id")))
					.append(el("url", "product/" + p.get("id"))).append(el("headline", p.get("headline"))).append(el("caption", p.get("caption")))
					.append(el("topic", p.get("topic"))).append(el("digest", p.get("headline")))
					.append("<image>").append(el("url", base + "images/" + p.get("image"))).append("</image></productsummary>")
					.append(price("price", a.price)).append(el("quality", a.quality)).append(el("comment", a.comment))
					.append(el("limitedquantity", a.quantity)).append(el("unavailablequantity", "0")).append(el("creationdate", a.created)).append("<gallery>");
			for (String id : a.photoIds)
				list.append("<image>").append(el("imageid", id)).append(el("url", base + "photos/" + id + ".jpg")).append("</image>");
			list.append("</gallery></advert>");
		}
		return el("nbresults", "" + count) + "<advertlist>" + list + "</advertlist>";
	}

	private String quickSale(String login, Map<String, String> q) {
		if (!products.containsKey(q.get("productid"))) return error("INVALID_PARAMETER", "Unknown product: " + q.get("productid"));
		String quantity = q.getOrDefault("quantity", "");
		if (!quantity.matches("\\d+")) return error("INVALID_PARAMETER", "The quantity is not a number: " + quantity);
		String price = requireNumber(q.getOrDefault("price", ""), "price");
		String quality = q.get("quality");
		Advert advert;
		if (q.containsKey("advertid")) {
			advert = adverts.get(q.get("advertid"));
			if (advert == null || !advert.seller.equals(login)) return error("INVALID_PARAMETER", "Unknown listing: " + q.get("advertid"));
			if (Integer.parseInt(quantity) == 0) {
				adverts.remove(advert.id);
				return el("status", "REMOVED") + el("advertid", advert.id);
			}
		} else {
			if (Integer.parseInt(quantity) == 0) return error("INVALID_PARAMETER", "The quantity must be at least 1");
			advert = new Advert();
			advert.id = "" + nextId++;
			advert.seller = login;
			advert.created = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
			boolean first = true;
			for (Advert a : adverts.values()) first &= !a.seller.equals(login);
			adverts.put(advert.id, advert);
			fill(advert, q, quality, quantity, price);
			// The first listing of a seller comes back with an info, which the app takes as such.
			return el("status", "OK") + el("advertid", advert.id) + (first ? el("info", "First listing: activate your shop") : "");
		}
		fill(advert, q, quality, quantity, price);
		return el("status", "UPDATED") + el("advertid", advert.id);
	}

	private static void fill(Advert advert, Map<String, String> q, String quality, String quantity, String price) {
		advert.product = q.get("productid");
		advert.quality = quality;
		advert.quantity = quantity;
		advert.price = amount(Double.parseDouble(price));
		advert.comment = q.getOrDefault("comment", "");
	}

	/** The bytes of the first file part of a multipart/form-data body. */
	private static byte[] multipartFile(byte[] body, String contentType) {
		if (contentType == null || !contentType.contains("boundary=")) return null;
		String latin = new String(body, StandardCharsets.ISO_8859_1);
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
		int part = latin.indexOf("filename=");
		if (part < 0) return null;
		int start = latin.indexOf("\r\n\r\n", part) + 4;
		int end = latin.indexOf("\r\n" + boundary, start);
		if (start < 4 || end < start) return null;
		return latin.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
	}
}
