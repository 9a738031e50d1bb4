import iros.gsb.constant.WebSvcType;
import iros.gsb.sbe.api.IntegrationClientAPI;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * Example of a back-end program that uses the client library, run against the stand-in in stubs/
 * as the README says. Not part of the library.
 * 
 * Arguments: the settings file (conf/client.properties) and the text to send.
 */
public class ExampleClient {

	public static void main(String[] args) throws Exception {
		String settings = args.length > 0 ? args[0] : "conf/client.properties";
		String text = args.length > 1 ? args[1] : "안녕하세요, integration server";

		IntegrationClientAPI api = new IntegrationClientAPI(settings);
		System.out.println("auth: " + api.auth());
		System.out.println("sendSessionKey: " + api.sendSessionKey(api.makeSessionKey()));

		Map result = api.send(new HashMap(), text);
		String answer = (String) result.get("Result");
		String data = answer.substring(answer.indexOf("<data>") + 6, answer.indexOf("</data>"));
		System.out.println("send: Status " + result.get("Status") + ", UniqueKey " + result.get("UniqueKey")
				+ ", Result decodes to: " + api.decodeStr(data));

		String service = URI.create(api.getConf().getSystemUri()).resolve("/service").toString();
		Map headers = api.setHeaderCnt("example-service-key", "20261217120000", "http://localhost/callback", "msg-1");
		System.out.println("REST GET: " + api.send(WebSvcType.REST, service, null, headers));
		System.out.println("REST POST: " + api.send(WebSvcType.REST, service, "<order><id>42</id></order>", headers));
		System.out.println("SOAP: " + api.send(WebSvcType.SOAP, service,
				"<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"><soap:Body><ping/></soap:Body></soap:Envelope>",
				null));
	}
}
