/*
 * Runs the client API against IntegrationServerStandIn, which is started once for the class on
 * ports picked at run time and stopped after all tests. Each test builds clients from the shared
 * settings text, sometimes with one value swapped. The tests check trust-store download and login,
 * session-key registration, posting encoded or plain data, and REST and SOAP calls to a service
 * that echoes its input.
 */
package iros.gsb.sbe.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import iros.gsb.constant.WebSvcType;
import iros.gsb.exception.WebSvcHeaderException;
import iros.gsb.sbe.client.impl.ClientFileHandleImpl;
import iros.gsb.sbe.client.impl.ClientWebSvcReqImpl;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.IntegrationServerStandIn;

/** Jobs that talk to the integration server and a web service, against the stand-in in stubs/. */
class IntegrationClientAPIServerTest {

	private static final String TEXT = "안녕하세요반갑";

	@TempDir
	static Path dir;
	private static String sample;
	private static Path settings;
	private static IntegrationServerStandIn standIn;

	/**
	 * Port 0 makes the OS pick a free port; the socket closes on return so the caller can bind
	 * that port.
	 */
	private static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** The sample settings pointed at free ports on this machine, with a trust store in the temporary folder. */
	@BeforeAll
	static void startStandIn() throws Exception {
		// Rewrites the sample's fixed ports and trust-store path, so the run needs neither 8080
		// nor 8443 free and writes only in the temporary folder.
		sample = Files.readString(Path.of("conf/client.properties")).replace("localhost:8080", "localhost:" + freePort())
				.replace("localhost:8443", "localhost:" + freePort()).replace("target/truststore.p12", dir.resolve("trust.p12").toString());
		settings = Files.writeString(dir.resolve("client.properties"), sample);
		standIn = IntegrationServerStandIn.start(settings);
	}

	@AfterAll
	static void stopStandIn() {
		standIn.stop();
	}

	/**
	 * Each variant gets its own temp file, so the shared settings file stays as startStandIn wrote
	 * it; if from is absent, the text is unchanged.
	 */
	private static IntegrationClientAPI api(String from, String to) throws Exception {
		Path file = Files.writeString(Files.createTempFile(dir, "client", ".properties"), sample.replace(from, to));
		return new IntegrationClientAPI(file.toString());
	}

	private static String service(IntegrationClientAPI api) {
		return URI.create(api.getConf().getSystemUri()).resolve(IntegrationServerStandIn.SERVICE_PATH).toString();
	}

	@Test
	void authDownloadsTheTrustStoreAndLogsIn() throws Exception {
		Path trust = dir.resolve("login.p12");
		// The trust-store path does not exist beforehand, so its presence afterwards shows that
		// auth downloaded it.
		IntegrationClientAPI api = api(dir.resolve("trust.p12").toString(), trust.toString());
		assertFalse(Files.exists(trust));
		assertTrue(api.auth());
		assertTrue(Files.size(trust) > 0);
	}

	@Test
	void trustStoreDownloadClosesTheFileAndSavesNoErrorPage() throws Exception {
		String certUri = new IntegrationClientAPI(settings.toString()).getConf().getCertUri();
		Path trust = dir.resolve("download.p12");
		assertTrue(new ClientFileHandleImpl(certUri, trust.toString()).fileDownload());
		// Lists this process's open file descriptors through Linux's /proc and requires that none
		// is the downloaded file, so fileDownload must have closed it.
		for (File fd : new File("/proc/self/fd").listFiles())
			assertNotEquals(trust.toFile().getCanonicalPath(), fd.getCanonicalPath());

		Files.delete(trust);
		// A path the server does not serve must give false and leave no file behind.
		assertFalse(new ClientFileHandleImpl(URI.create(certUri).resolve("/missing").toString(), trust.toString()).fileDownload());
		assertFalse(Files.exists(trust));
	}

	@Test
	void authWithAWrongPasswordFails() throws Exception {
		assertFalse(api("password=gsbpass", "password=wrong").auth());
	}

	@Test
	void sessionKeyIsRegisteredAndCarriesTheId() throws Exception {
		IntegrationClientAPI api = new IntegrationClientAPI(settings.toString());
		assertTrue(api.auth());
		String key = api.makeSessionKey();
		assertTrue(api.sendSessionKey(key));

		String plain = api.decrypt(key);
		// The decrypted key is read as fixed-width fields: characters 3 to 17 hold the padded host
		// address, 21 to 40 the id, and 44 to 59 fourteen digits followed by two spaces.
		assertEquals(InetAddress.getLocalHost().getHostAddress(), plain.substring(3, 18).trim());
		assertEquals("gsbuser", plain.substring(21, 41).trim());
		assertTrue(plain.substring(44, 60).matches("\\d{14}  "), plain);
	}

	@Test
	void sendPostsEncodedDataAndReturnsTheAnswer() throws Exception {
		IntegrationClientAPI api = new IntegrationClientAPI(settings.toString());
		Map result = api.send(new HashMap(), TEXT);
		assertEquals("SUCCESS", result.get("Status"));
		assertNotNull(result.get("UniqueKey"));
		String answer = (String) result.get("Result");
		assertTrue(answer.startsWith("<data>") && answer.endsWith("</data>"), answer);
		assertEquals(TEXT, api.decodeStr(answer.substring(6, answer.length() - 7)));
	}

	@Test
	void sendWithoutEncryptionCarriesTheObject() throws Exception {
		IntegrationClientAPI api = new IntegrationClientAPI(settings.toString());
		List<String> order = List.of(TEXT, "42");
		Map prop = new HashMap();
		prop.put("Encryption", "N");
		// With Encryption set to N, Result is compressed Base64 of the serialized list, which
		// objectDecompress must turn back into an equal list, both with and without a charset.
		assertEquals(order, api.objectDecompress((String) api.send(prop, (Object) order).get("Result")));
		assertEquals(order, api.objectDecompress((String) api.send(prop, (Object) order, "UTF-8").get("Result")));
	}

	@Test
	void sendWritesTheBodyInTheGivenCharset() throws Exception {
		IntegrationClientAPI api = new IntegrationClientAPI(settings.toString());
		Map prop = new HashMap();
		prop.put("Encryption", "N");
		Map result = api.send(prop, TEXT, "EUC-KR");
		// EUC-KR takes 2 bytes for each of the 7 Hangul characters, 14 in all, against 21 in
		// UTF-8, so the reported Content-length shows which charset wrote the body.
		assertEquals(String.valueOf(TEXT.getBytes("EUC-KR").length), result.get("Content-length"));
	}

	@Test
	void webServicesGetBackWhatTheServiceEchoed() throws Exception {
		IntegrationClientAPI api = new IntegrationClientAPI(settings.toString());
		Map headers = api.setHeaderCnt("service-key", "20261217120000", "http://localhost/callback", "msg-1");
		String request = "<order><id>42</id></order>";
		// A null body makes a GET, answered with the ServiceKey header; a body makes a POST,
		// answered with that same body.
		assertEquals("service-key", api.send(WebSvcType.REST, service(api), null, headers));
		assertEquals(request, api.send(WebSvcType.REST, service(api), request, headers));
		assertEquals(request, api.send(WebSvcType.SOAP, service(api), request, null));
		assertEquals(request, new ClientWebSvcReqImpl(WebSvcType.SOAP, service(api), request, null).send());

		// A freed port has no listener, so both calls to it must return null, as must a REST call
		// without headers.
		String closed = "http://localhost:" + freePort() + "/service";
		assertNull(api.send(WebSvcType.REST, closed, null, headers));
		assertNull(api.send(WebSvcType.REST, closed, request, headers));
		assertNull(api.send(WebSvcType.REST, service(api), null, null));

		// A null service key is refused when the headers are built.
		assertThrows(WebSvcHeaderException.class, () -> api.setHeaderCnt(null, "20261217120000", "http://localhost/callback", "msg-1"));
	}
}
