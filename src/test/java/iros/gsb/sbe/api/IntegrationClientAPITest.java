/*
 * Checks, without any server, that the client API round-trips Korean text through encryption and
 * through encoding. It also checks that settings lacking bitNum fall back to 128-bit ARIA.
 */
package iros.gsb.sbe.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IntegrationClientAPITest {

	private static final String TEXT = "안녕하세요반갑";

	@Test
	void encryptsNonAsciiTextWholly() throws Exception {
		IntegrationClientAPI api = new IntegrationClientAPI("conf/client.properties");
		// trim drops the padding spaces that come back with the last 16-byte block.
		assertEquals(TEXT, api.decrypt(api.encrypt(TEXT)).trim());
	}

	@Test
	void settingsWithoutBitNumMeanAria128(@TempDir Path dir) throws Exception {
		// Deleting the bitNum=128 text leaves the settings with no bitNum at all.
		Path file = Files.writeString(dir.resolve("client.properties"),
				Files.readString(Path.of("conf/client.properties")).replace("bitNum=128", ""));
		IntegrationClientAPI api = new IntegrationClientAPI(file.toString());
		assertEquals(128, api.getEnc().getBitNum());
		assertEquals(TEXT, api.decrypt(api.encrypt(TEXT)).trim());
	}

	@Test
	void encodesAndDecodesTextAndObjects() throws Exception {
		IntegrationClientAPI api = new IntegrationClientAPI("conf/client.properties");
		assertEquals(TEXT, api.decodeStr(api.encodeStr(TEXT)));

		Map<String, Object> obj = new HashMap<String, Object>();
		obj.put("name", TEXT);
		obj.put("count", 3);
		assertEquals(obj, api.decodeObj(api.encodeObj(obj)));
	}
}
