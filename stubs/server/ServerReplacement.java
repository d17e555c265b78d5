package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Server replacement: a small working stand-in for the app's web server, which cannot be had.
 * JDK only, state in memory. It answers at base URL + the ServerUrls field name, with the
 * key:value lines the app parses: accounts by phone number (kept without a leading "+"), one-time
 * codes (printed on the console, its stand-in for the SMS gateway), passwords, push ids, reports
 * and the SOAP MakeCall list of numbers that call to verify (system property call.numbers,
 * comma separated). New accounts get the trusted number of system property trusted.number, if
 * given, as their emei. Its licence facts always refuse. Given a second port it answers the same
 * routes over HTTPS too, with a self-signed key for 127.0.0.1 that the JDK's keytool makes at start
 * in a temporary PKCS12 file (keyStore(), password keyPassword()); a caller trusts it through
 * javax.net.ssl.trustStore and javax.net.ssl.trustStorePassword.
 *
 * Start: java stubs/server/ServerReplacement.java [port [https port]]   (default 8089, on 127.0.0.1)
 * In tests: ServerReplacement.start(0) or start(0, 0), then baseUrl(), httpsBaseUrl(), ..., stop().
 */
public class ServerReplacement {
	/** What the server knows of one account. */
	public static class Account {
		public String imei, password, email, emei, pushId;
	}

	/** Numbers the SOAP MakeCall answer lists, as {"PhoneNumber": ...} objects. */
	private final String callNumbers = System.getProperty("call.numbers", "+10000000001,+10000000002");
	/** The trusted number each new account gets, answered as its emei line (system property trusted.number). */
	private final String trustedNumber = System.getProperty("trusted.number");

	private final HttpServer http;
	private HttpsServer https;
	private File keyStore;
	private final Map<String, Function<Map<String, String>, String>> routes = new HashMap<>();
	private final Map<String, Account> accounts = new HashMap<>();
	private final Map<String, String[]> codes = new HashMap<>(); // number -> {code, imei that asked}
	private final List<Map<String, String>> reports = new ArrayList<>();
	private final List<Map<String, String>> uploads = new ArrayList<>();
	private final SecureRandom random = new SecureRandom();
	private final String keyPassword = String.format("%016x", random.nextLong());

	private ServerReplacement(int port, int httpsPort) throws IOException {
		routes.put("verifyRequestUrl", this::verifyRequest);
		routes.put("verifyOtpUrl", this::verifyOtp);
		routes.put("accountStatusUrl", this::accountStatus);
		routes.put("passwordCheckUrl", this::passwordCheck);
		routes.put("passwordChangeUrl", this::passwordChange);
		routes.put("gcmUpdateUrl", this::gcmUpdate);
		routes.put("gcmReportUrl", this::gcmReport);
		routes.put("photoUploadUrl", this::photoUpload);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		if (httpsPort >= 0) {
			https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpsPort), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(selfSigned()));
			https.createContext("/", this::handle);
			https.start();
		}
		http.start();
	}

	public static ServerReplacement start(int port) throws IOException {
		return new ServerReplacement(port, -1);
	}

	/** Also listens for HTTPS on httpsPort (0: any free port). */
	public static ServerReplacement start(int port, int httpsPort) throws IOException {
		return new ServerReplacement(port, httpsPort);
	}

	public static void main(String[] args) throws IOException {
		ServerReplacement server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089,
				args.length > 1 ? Integer.parseInt(args[1]) : -1);
		System.out.println("Server replacement at " + server.baseUrl());
		if (server.https != null) {
			System.out.println("and at " + server.httpsBaseUrl() + "; trust it with -Djavax.net.ssl.trustStore="
					+ server.keyStore() + " -Djavax.net.ssl.trustStorePassword=" + server.keyPassword());
		}
	}

	/** A new key pair and self-signed certificate for 127.0.0.1, made by keytool, as the server's TLS context. */
	private SSLContext selfSigned() throws IOException {
		keyStore = File.createTempFile("server-replacement", ".p12");
		keyStore.delete(); // keytool will not write into an existing empty file
		keyStore.deleteOnExit();
		try {
			Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
					"-genkeypair", "-alias", "server", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1",
					"-validity", "30", "-storetype", "PKCS12", "-keystore", keyStore.getPath(), "-storepass", keyPassword)
					.inheritIO().start();
			if (keytool.waitFor() != 0) {
				throw new IOException("keytool failed");
			}
			KeyStore store = KeyStore.getInstance(keyStore, keyPassword.toCharArray());
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(store, keyPassword.toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(keys.getKeyManagers(), null, null);
			return ssl;
		} catch (InterruptedException | GeneralSecurityException e) {
			throw new IOException("no HTTPS key", e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port() + "/";
	}

	public String httpsBaseUrl() {
		return "https://127.0.0.1:" + https.getAddress().getPort() + "/";
	}

	/** The temporary PKCS12 file with the HTTPS key and its certificate. */
	public String keyStore() {
		return keyStore.getPath();
	}

	public String keyPassword() {
		return keyPassword;
	}

	public void stop() {
		http.stop(0);
		if (https != null) {
			https.stop(0);
			keyStore.delete();
		}
	}

	/** The one-time code last issued for a number and not used yet, or null. */
	public synchronized String lastCode(String number) {
		String[] code = codes.get(key(number));
		return code == null ? null : code[0];
	}

	public synchronized Account account(String number) {
		return accounts.get(key(number));
	}

	public synchronized List<Map<String, String>> reports() {
		return new ArrayList<>(reports);
	}

	/** The photo uploads kept, each with its parts; the file part's text holds one char per byte. */
	public synchronized List<Map<String, String>> uploads() {
		return new ArrayList<>(uploads);
	}

	private String verifyRequest(Map<String, String> p) {
		String number = key(p.get("number"));
		if (number.isEmpty()) {
			return "result:0";
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(number, new String[] {code, p.get("imei")});
		System.out.println("SMS to " + number + ": one-time code " + code);
		return "result:1";
	}

	private String verifyOtp(Map<String, String> p) {
		String number = key(p.get("number"));
		String[] code = codes.get(number);
		if (code == null || !code[0].equals(p.get("otp"))) {
			return "result:0";
		}
		codes.remove(number);
		verified(number, code[1]);
		return "result:1";
	}

	/** The number verified from the device that asked for its code: a known account with that device id. */
	private void verified(String number, String imei) {
		accounts.computeIfAbsent(number, n -> {
			Account a = new Account();
			a.emei = trustedNumber;
			return a;
		}).imei = imei;
	}

	private String accountStatus(Map<String, String> p) {
		Account a = accounts.get(key(p.get("username")));
		if (a == null) {
			return "result:0";
		}
		return "result:" + (a.imei != null && a.imei.equals(p.get("imei")) ? 1 : 2)
				+ (a.email != null ? "\nemail:" + a.email : "") + (a.emei != null ? "\nemei:" + a.emei : "")
				+ "\ndate_end:" + (System.currentTimeMillis() - 86400000L) + "\nactive:0\nindex_billing_status:0";
	}

	private String passwordCheck(Map<String, String> p) {
		Account a = accounts.get(key(p.get("username")));
		String password = p.get("password");
		if (a == null || password == null || password.isEmpty()) {
			return "result:0";
		}
		if (a.password == null) {
			a.password = password;
		}
		return (a.password.equals(password) ? "result:1" : "result:0") + (a.email != null ? "\nemail:" + a.email : "");
	}

	/** username, password (the account's current one), new_password: kept when the current one matches. */
	private String passwordChange(Map<String, String> p) {
		Account a = accounts.get(key(p.get("username")));
		String password = p.get("new_password");
		if (a == null || a.password == null || !a.password.equals(p.get("password")) || password == null
				|| password.isEmpty()) {
			return "result:0";
		}
		a.password = password;
		return "result:1";
	}

	private String gcmUpdate(Map<String, String> p) {
		Account a = accounts.get(key(p.get("username")));
		if (a == null || a.password == null || !a.password.equals(p.get("password")) || p.get("reg_id") == null) {
			return "result:0";
		}
		a.pushId = p.get("reg_id");
		return "result:1";
	}

	private String gcmReport(Map<String, String> p) {
		reports.add(p);
		return "result:1";
	}

	private String photoUpload(Map<String, String> p) {
		if (p.get("file") == null) {
			return "result:3";
		}
		uploads.add(p);
		return "result:1";
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		byte[] body = exchange.getRequestBody().readAllBytes();
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		int status = 200;
		String answer;
		try {
			if (path.equals("soapServiceUrl")) {
				answer = soap(body);
			} else if (routes.containsKey(path)) {
				Map<String, String> params = type.startsWith("multipart/") ? multipart(type, body) : form(body);
				answer = routes.get(path).apply(params);
				System.out.println(path + " " + params + " -> " + answer.replace('\n', ' '));
			} else {
				status = 404;
				answer = "not found";
			}
		} catch (Exception e) {
			status = 500;
			answer = path.equals("soapServiceUrl") ? envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
					+ xml(String.valueOf(e.getMessage())) + "</faultstring></soap:Fault>") : "error: " + e;
		}
		byte[] out = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type",
				path.equals("soapServiceUrl") ? "text/xml; charset=utf-8" : "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(status, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	/**
	 * SOAP 1.1 MakeCall(number): answers the numbers that will call, as a JSON array text; the
	 * number called becomes an account with the device id that asked for its code.
	 */
	private String soap(byte[] body) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element call = firstElement(factory.newDocumentBuilder().parse(new ByteArrayInputStream(body))
				.getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0));
		if (call == null || !"MakeCall".equals(call.getLocalName())) {
			throw new IllegalArgumentException("unknown SOAP call");
		}
		StringBuilder json = new StringBuilder("[");
		for (String n : callNumbers.split("[,;]")) {
			if (!n.trim().isEmpty()) {
				json.append(json.length() > 1 ? "," : "").append("{\"PhoneNumber\":\"").append(n.trim()).append("\"}");
			}
		}
		json.append(']');
		Element number = firstElement(call);
		String called = key(number == null ? null : number.getTextContent());
		String[] code = codes.get(called);
		if (code != null) {
			verified(called, code[1]);
		}
		System.out.println("MakeCall " + called + " -> " + json);
		String ns = call.getNamespaceURI() == null ? "" : call.getNamespaceURI();
		return envelope("<MakeCallResponse xmlns=\"" + xml(ns) + "\"><MakeCallResult>" + xml(json.toString())
				+ "</MakeCallResult></MakeCallResponse>");
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body>" + body + "</soap:Body></soap:Envelope>";
	}

	private static Element firstElement(Node parent) {
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String xml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static Map<String, String> form(byte[] body) {
		Map<String, String> params = new LinkedHashMap<>();
		for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	/**
	 * multipart/form-data: each part's name and its text in the part's charset (UTF-8 if none); a
	 * file part's bytes as ISO-8859-1 text, one char per byte.
	 */
	private static Map<String, String> multipart(String type, byte[] body) {
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (!b.find()) {
			throw new IllegalArgumentException("no boundary");
		}
		Map<String, String> params = new LinkedHashMap<>();
		// ISO-8859-1 keeps one char per byte, so the parts can be cut as text and decoded after.
		String raw = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : raw.split("--" + Pattern.quote(b.group(1)))) {
			int end = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("(?i)content-disposition:[^\r\n]*\\bname=\"([^\"]*)\"").matcher(part);
			if (end < 0 || !name.find() || name.start() > end) {
				continue;
			}
			Matcher cs = Pattern.compile("(?i)charset=([^\\s;\r\n]+)").matcher(part.substring(0, end));
			String value = part.substring(end + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			params.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1),
					cs.find() ? Charset.forName(cs.group(1)) : part.substring(0, end).contains("filename=")
							? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8));
		}
		return params;
	}

	/** Accounts and codes are kept by number without a leading "+". */
	private static String key(String number) {
		return number == null ? "" : number.startsWith("+") ? number.substring(1) : number;
	}
}
