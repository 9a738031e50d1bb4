/*
 * Stand-in for the integration server and for an outside web service, so that the client library
 * can be tried and tested on this machine. It is not part of the library. JDK only:
 *
 *     java stubs/IntegrationServerStandIn.java conf/client.properties
 *
 * It reads the client's own settings file, so the two agree, and makes a key pair for localhost
 * (with the JDK's keytool) each time it starts. It serves:
 * - plain HTTP on the host and port of certUri and systemUri:
 *   GET certUri's path: a PKCS12 trust store, with keypass as its password, holding its certificate;
 *   POST systemUri's path: Status SUCCESS, and the body it received;
 *   /service: an outside web service; gives back a POST's body, or a GET's ServiceKey header.
 * - HTTPS, with that key pair, on the host and port of authUri and sessionUri:
 *   POST authUri's path: Status SUCCESS when <id>, <pass> and <secKey> match id, password and
 *   secretKey of the settings, else Status FAIL with a Cause;
 *   POST sessionUri's path: Status SUCCESS when <id> and <pass> match and <sessionKey> is not
 *   empty, else Status FAIL with a Cause.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class IntegrationServerStandIn {

	/** Path of the outside web service, on the host and port of systemUri. */
	public static final String SERVICE_PATH = "/service";

	private static final char[] KEY_PASSWORD = "stand-in".toCharArray();

	private final Properties settings = new Properties();
	private final Map<Integer, HttpServer> servers = new HashMap<Integer, HttpServer>();
	private SSLContext sslContext;
	private byte[] trustStore;

	public static void main(String[] args) throws Exception {
		IntegrationServerStandIn standIn = start(Path.of(args.length > 0 ? args[0] : "conf/client.properties"));
		for (HttpServer server : standIn.servers.values())
			System.out.println("stand-in listening on " + (server instanceof HttpsServer ? "https" : "http") + "://"
					+ server.getAddress().getHostString() + ":" + server.getAddress().getPort());
	}

	/**
	 * Starts the stand-in for the given client settings file.
	 */
	public static IntegrationServerStandIn start(Path settingsFile) throws Exception {
		IntegrationServerStandIn standIn = new IntegrationServerStandIn();
		try (InputStream in = Files.newInputStream(settingsFile)) {
			standIn.settings.load(in);
		}
		standIn.makeKeys();
		standIn.serve();
		return standIn;
	}

	public void stop() {
		for (HttpServer server : servers.values())
			server.stop(0);
	}

	private void makeKeys() throws Exception {
		Path dir = Files.createTempDirectory("stand-in");
		Path keyFile = dir.resolve("stand-in.p12");
		Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
				"-alias", "stand-in", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-validity", "30",
				"-storetype", "PKCS12", "-keystore", keyFile.toString(), "-storepass", new String(KEY_PASSWORD))
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		if (keytool.waitFor() != 0)
			throw new IOException("keytool could not make the stand-in's key pair");
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(keyFile)) {
			keys.load(in, KEY_PASSWORD);
		}
		Files.delete(keyFile);
		Files.delete(dir);

		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, KEY_PASSWORD);
		sslContext = SSLContext.getInstance("TLS");
		sslContext.init(kmf.getKeyManagers(), null, null);

		KeyStore trust = KeyStore.getInstance("PKCS12");
		trust.load(null, null);
		trust.setCertificateEntry("stand-in", keys.getCertificate("stand-in"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		trust.store(out, settings.getProperty("keypass", "").toCharArray());
		trustStore = out.toByteArray();
	}

	private void serve() throws IOException {
		server("certUri", false).createContext(path("certUri"), ex -> respond(ex, null, null, trustStore));
		server("systemUri", false).createContext(path("systemUri"), ex -> respond(ex, "SUCCESS", null, body(ex)));
		server("systemUri", false).createContext(SERVICE_PATH, ex -> respond(ex, null, null, "GET".equals(ex.getRequestMethod())
				? String.valueOf(ex.getRequestHeaders().getFirst("ServiceKey")).getBytes(StandardCharsets.UTF_8) : body(ex)));
		server("authUri", true).createContext(path("authUri"), ex -> {
			String auth = new String(body(ex), StandardCharsets.UTF_8);
			boolean ok = credentialsMatch(auth) && settings.getProperty("secretKey", "").equals(tag(auth, "secKey"));
			respond(ex, ok ? "SUCCESS" : "FAIL", ok ? null : "id, password or secret key does not match", new byte[0]);
		});
		server("sessionUri", true).createContext(path("sessionUri"), ex -> {
			String auth = new String(body(ex), StandardCharsets.UTF_8);
			String sessionKey = tag(auth, "sessionKey");
			boolean ok = credentialsMatch(auth) && sessionKey != null && !sessionKey.isEmpty();
			respond(ex, ok ? "SUCCESS" : "FAIL", ok ? null : "id or password does not match, or no session key", new byte[0]);
		});
		for (HttpServer server : servers.values())
			server.start();
	}

	/** The server on the host and port of the given settings URI, made on first use. */
	private HttpServer server(String key, boolean https) throws IOException {
		URI uri = URI.create(settings.getProperty(key));
		int port = uri.getPort() != -1 ? uri.getPort() : https ? 443 : 80;
		HttpServer server = servers.get(port);
		if (server == null) {
			InetSocketAddress address = new InetSocketAddress(uri.getHost(), port);
			if (https) {
				HttpsServer httpsServer = HttpsServer.create(address, 0);
				httpsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext));
				server = httpsServer;
			} else {
				server = HttpServer.create(address, 0);
			}
			servers.put(port, server);
		}
		return server;
	}

	private String path(String key) {
		return URI.create(settings.getProperty(key)).getPath();
	}

	private boolean credentialsMatch(String auth) {
		return settings.getProperty("id", "").equals(tag(auth, "id")) && settings.getProperty("password", "").equals(tag(auth, "pass"));
	}

	/** The text of an element of the client's request, without a CDATA wrapper; null when it is missing. */
	private static String tag(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">(?:<!\\[CDATA\\[)?(.*?)(?:\\]\\]>)?</" + name + ">", Pattern.DOTALL).matcher(xml);
		return m.find() ? m.group(1) : null;
	}

	private static byte[] body(HttpExchange ex) throws IOException {
		return ex.getRequestBody().readAllBytes();
	}

	private static void respond(HttpExchange ex, String status, String cause, byte[] body) throws IOException {
		if (status != null)
			ex.getResponseHeaders().add("Status", status);
		if (cause != null)
			ex.getResponseHeaders().add("Cause", cause);
		System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + (status != null ? " -> " + status : ""));
		ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
