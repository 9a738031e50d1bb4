package iros.gsb.sbe.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class IntegrationClientAPITest {

	private static final String TEXT = "안녕하세요반갑";

	@Test
	void encryptsNonAsciiTextWholly() throws Exception {
		IntegrationClientAPI api = new IntegrationClientAPI("conf/client.properties");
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
