/*
 * Client facade that ties a configuration object to encryption, authentication and web-service
 * helpers, and posts data to the configured system URI. A typical caller builds it with a config
 * path, which loads the config before the encryptor and authenticator are built from it. The
 * caller then calls auth to fetch a certificate if none is on disk and log in. Next, send stamps
 * identity and a unique key into the caller's property map, optionally compresses and encrypts the
 * content, and posts it with each property as a request header. Responses come back as a map of
 * response headers plus the body under "Result"; decodeStr and decodeObj reverse the encoding.
 */
package iros.gsb.sbe.api;

import iros.gsb.constant.AuthType;
import iros.gsb.constant.WebSvcType;
import iros.gsb.exception.WebSvcHeaderException;
import iros.gsb.sbe.client.config.impl.ClientAuthConfigImpl;
import iros.gsb.sbe.client.impl.ClientAuthenticationImpl;
import iros.gsb.sbe.client.impl.ClientWebSvcReqImpl;
import iros.gsb.sbe.sec.impl.EncryptImpl;
import iros.gsb.util.Base64Utils;
import iros.gsb.util.ZipUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Client API
 */

public class IntegrationClientAPI {

	private EncryptImpl enc;
	/**
	 * Set at declaration so it exists before either constructor body runs; the config-path
	 * constructor loads a file into this same instance.
	 */
	private ClientAuthConfigImpl conf = ClientAuthConfigImpl.getInstance();
	private ClientAuthenticationImpl auth;
	private ClientWebSvcReqImpl wsreq;

	public EncryptImpl getEnc() {
		return enc;
	}

	public void setEnc(EncryptImpl enc) {
		this.enc = enc;
	}

	public ClientAuthConfigImpl getConf() {
		return conf;
	}

	public void setConf(ClientAuthConfigImpl conf) {
		this.conf = conf;
	}

	public ClientAuthenticationImpl getAuth() {
		return auth;
	}

	public void setAuth(ClientAuthenticationImpl auth) {
		this.auth = auth;
	}

	public ClientWebSvcReqImpl getWsreq() {
		return wsreq;
	}

	public void setWsreq(ClientWebSvcReqImpl wsreq) {
		this.wsreq = wsreq;
	}

	public String send(WebSvcType wstype, String URI, String reqFile,
			Map headerCnt) {
		// Delegates a SOAP or REST request to wsreq; the header map can be built with setHeaderCnt
		// below.
		return wsreq.send(wstype, URI, reqFile, headerCnt);
	}

	public Map setHeaderCnt(String svcKey, String reqTime, String callbackURI,
			String reqMsgID) throws WebSvcHeaderException {
		return wsreq.setHeaderCnt(svcKey, reqTime, callbackURI, reqMsgID);
	}

	/**
	 * 생성자 메서드
	 * 
	 * @throws Exception
	 */
	public IntegrationClientAPI() throws Exception {
		// Uses the default helper constructors and loads no config file, so conf keeps whatever
		// state getInstance returned.
		enc = new EncryptImpl();
		auth = new ClientAuthenticationImpl();
		wsreq = new ClientWebSvcReqImpl();
	}

	public IntegrationClientAPI(String confPath) throws Exception {
		// The config is loaded first because EncryptImpl and ClientAuthenticationImpl are both
		// handed conf when they are built.
		conf.loadAuthConfig(confPath);
		enc = new EncryptImpl(conf);
		auth = new ClientAuthenticationImpl(conf);
		wsreq = new ClientWebSvcReqImpl();
	}

	/**
	 * Joins this object's hashCode, an underscore and the current epoch milliseconds; hash 12345
	 * at 1700000000000 ms gives "12345_1700000000000". Two calls on the same instance within one
	 * millisecond yield the same key.
	 */
	private String getUniqueKey() {
		StringBuilder uniqueKey = new StringBuilder();

		uniqueKey.append(hashCode());
		uniqueKey.append("_");
		uniqueKey.append(Calendar.getInstance().getTimeInMillis());

		return uniqueKey.toString();
	}

	public boolean auth() throws Exception {
		// A certificate is requested only when no file exists at the configured cert path; login
		// then uses key authentication with an empty user type.
		File certKey = new File(conf.getCertPath());
		if (!certKey.exists())
			auth.getCert();

		return auth.login(AuthType.KEY, "");
	}

	/**
	 * Same flow as auth(), but passes the caller's user type, such as UserType.USER ("U") or
	 * UserType.PROVIDER ("P").
	 */
	public boolean auth(String userType) throws Exception {
		File certKey = new File(conf.getCertPath());
		if (!certKey.exists())
			auth.getCert();

		return auth.login(AuthType.KEY, userType);
	}

	public String makeSessionKey() throws Exception {
		// The raw key from auth is passed through encrypt, so the caller receives the encrypted
		// form.
		return encrypt(auth.makeSessionKey());
	}

	public String makeMobileKey(String seqno, String id) throws Exception {
		return encrypt(auth.makeMobileKey(seqno, id));
	}

	public boolean sendSessionKey(String key) {
		return auth.registAuthKey(key);
	}

	/**
	 * Mutates the caller's map by adding UniqueKey, ID and PW, and sets Encryption to "Y" when it
	 * is absent. Any other value, compared case-insensitively, sends the string untouched. The
	 * returned map holds the response headers and body, plus UniqueKey so the caller can match the
	 * reply to the request.
	 */
	public Map send(Map prop, String content) throws Exception {
		String uniqueKey = getUniqueKey();
		prop.put("UniqueKey", uniqueKey);
		prop.put("ID", conf.getId());
		prop.put("PW", conf.getPasswd());

		String encryptedContent = "";
		if (prop.get("Encryption") == null)
			prop.put("Encryption", "Y");

		// Encryption must hold a String; any other type fails here with a ClassCastException.
		if (((String) prop.get("Encryption")).equalsIgnoreCase("Y"))
			encryptedContent = encodeStr(content);
		else
			encryptedContent = content;

		Map map = httpSend(prop, encryptedContent);
		map.put("UniqueKey", uniqueKey);
		return map;
	}

	/**
	 * The charset is used twice: when compressing before encryption and when writing the HTTP
	 * body.
	 */
	public Map send(Map prop, String content, String charSet) throws Exception {
		String uniqueKey = getUniqueKey();
		prop.put("UniqueKey", uniqueKey);
		prop.put("ID", conf.getId());
		prop.put("PW", conf.getPasswd());

		String encryptedContent = "";
		if (prop.get("Encryption") == null)
			prop.put("Encryption", "Y");

		if (((String) prop.get("Encryption")).equalsIgnoreCase("Y"))
			encryptedContent = encodeStr(content, charSet);
		else
			encryptedContent = content;

		Map map = httpSend(prop, encryptedContent, charSet);
		map.put("UniqueKey", uniqueKey);
		return map;
	}

	/**
	 * An object cannot be sent as is, so with encryption off it is still compressed into a string
	 * instead of being passed through.
	 */
	public Map send(Map prop, Object content) throws Exception {
		String uniqueKey = getUniqueKey();
		prop.put("UniqueKey", uniqueKey);
		prop.put("ID", conf.getId());
		prop.put("PW", conf.getPasswd());

		String encryptedContent = "";
		if (prop.get("Encryption") == null)
			prop.put("Encryption", "Y");

		if (((String) prop.get("Encryption")).equalsIgnoreCase("Y"))
			encryptedContent = encodeObj(content);
		else
			encryptedContent = objectCompress(content);

		Map map = httpSend(prop, encryptedContent);
		map.put("UniqueKey", uniqueKey);
		return map;
	}

	/**
	 * Here charSet reaches only the HTTP body writer; encodeObj and objectCompress take no
	 * charset.
	 */
	public Map send(Map prop, Object content, String charSet) throws Exception {
		String uniqueKey = getUniqueKey();
		prop.put("UniqueKey", uniqueKey);
		prop.put("ID", conf.getId());
		prop.put("PW", conf.getPasswd());

		String encryptedContent = "";
		if (prop.get("Encryption") == null)
			prop.put("Encryption", "Y");

		if (((String) prop.get("Encryption")).equalsIgnoreCase("Y"))
			encryptedContent = encodeObj(content);
		else
			encryptedContent = objectCompress(content);

		Map map = httpSend(prop, encryptedContent, charSet);
		map.put("UniqueKey", uniqueKey);
		return map;
	}

	/**
	 * Opens a new client for each call and shuts its connection manager down at the end, so no
	 * connection carries over between sends.
	 */
	public Map httpSend(final Map prop, final String content,
			final String charSet) throws Exception {
		final Map retMap = new HashMap<Object, Object>();
		String respContent = "";

		HttpClient httpclient = new DefaultHttpClient();
		BasicCookieStore store = new BasicCookieStore();
		HttpContext localContext = new BasicHttpContext();

		localContext.setAttribute("http.cookie-store", store);

		HttpPost post = new HttpPost(conf.getSystemUri());
		// The body is produced only when the client executes the post. Encrypted content is
		// wrapped as <data>…</data>, and unencrypted content is written bare.
		ContentProducer cp = new ContentProducer() {
			@Override
			public void writeTo(OutputStream outstream) throws IOException {
				// An unsupported charset name surfaces here as an exception while the request body
				// is being written.
				Writer writer = new OutputStreamWriter(outstream, charSet);
				if (((String) prop.get("Encryption")).equalsIgnoreCase("Y")) {
					writer.write(new StringBuilder("<data>").append(content)
							.append("</data>").toString());
				} else {
					writer.write(content);
				}
				writer.flush();

			}
		};
		HttpEntity reqEntity = new EntityTemplate(cp);

		// Each map entry becomes a request header, including UniqueKey, ID, PW and Encryption, so
		// every value must be a String or the cast fails.
		Set keySet = prop.keySet();
		Iterator iter = keySet.iterator();
		String _key = "";
		while (iter.hasNext()) {
			_key = (String) iter.next();
			post.addHeader(_key, (String) prop.get(_key));
		}

		post.setEntity(reqEntity);
		HttpResponse response = httpclient.execute(post);

		HttpEntity entity = response.getEntity();
		Header[] headers = response.getAllHeaders();

		// A header name that appears more than once keeps only its last value in the map.
		for (int i = 0; i < headers.length; i++) {
			retMap.put(headers[i].getName(), headers[i].getValue());
		}

		if (entity != null) {
			// Reads with the platform default charset and joins lines without separators, so line
			// breaks in the body are lost. "Result" is set only when an entity exists, and it
			// replaces any response header of that name.
			BufferedReader br = new BufferedReader(new InputStreamReader(
					entity.getContent()));
			String line = "";
			while ((line = br.readLine()) != null) {
				respContent += line;
			}
			retMap.put("Result", respContent);
		}

		if (entity != null) {
			entity.consumeContent();
		}

		httpclient.getConnectionManager().shutdown();

		return retMap;
	}

	/**
	 * Same steps as the public httpSend, except the body writer uses the platform default charset.
	 */
	private Map httpSend(final Map prop, final String content) throws Exception {
		final Map retMap = new HashMap<Object, Object>();
		String respContent = "";

		HttpClient httpclient = new DefaultHttpClient();
		BasicCookieStore store = new BasicCookieStore();
		HttpContext localContext = new BasicHttpContext();

		localContext.setAttribute("http.cookie-store", store);

		HttpPost post = new HttpPost(conf.getSystemUri());
		ContentProducer cp = new ContentProducer() {
			@Override
			public void writeTo(OutputStream outstream) throws IOException {
				Writer writer = new OutputStreamWriter(outstream);
				if (((String) prop.get("Encryption")).equalsIgnoreCase("Y")) {
					writer.write(new StringBuilder("<data>").append(content)
							.append("</data>").toString());
				} else {
					writer.write(content);
				}
				writer.flush();

			}
		};
		HttpEntity reqEntity = new EntityTemplate(cp);

		Set keySet = prop.keySet();
		Iterator iter = keySet.iterator();
		String _key = "";
		while (iter.hasNext()) {
			_key = (String) iter.next();
			post.addHeader(_key, (String) prop.get(_key));
		}

		post.setEntity(reqEntity);
		HttpResponse response = httpclient.execute(post);

		HttpEntity entity = response.getEntity();
		Header[] headers = response.getAllHeaders();

		for (int i = 0; i < headers.length; i++) {
			retMap.put(headers[i].getName(), headers[i].getValue());
		}

		if (entity != null) {
			BufferedReader br = new BufferedReader(new InputStreamReader(
					entity.getContent()));
			String line = "";
			while ((line = br.readLine()) != null) {
				respContent += line;
			}

			retMap.put("Result", respContent);
		}

		if (entity != null) {
			entity.consumeContent();
		}

		httpclient.getConnectionManager().shutdown();

		return retMap;
	}

	public String stringCompress(String data) throws Exception {
		return ZipUtil.stringCompressBase64(data);
	}

	public String stringCompress(String data, String charSet) throws Exception {
		return ZipUtil.stringCompressBase64(data, charSet);
	}

	public String objectCompress(Object data) throws Exception {
		return ZipUtil.objectCompressBase64(data);
	}

	public byte[] decompress(byte[] data) throws Exception {
		return ZipUtil.decompress(data);
	}

	public String stringDecompress(String data) throws Exception {
		return ZipUtil.stringDecompressBase64(data);
	}

	public Object objectDecompress(String data) throws Exception {
		return ZipUtil.objectDecompressBase64(data);
	}

	public String encrypt(String inData) throws Exception {
		return enc.encrypt(inData);
	}

	/**
	 * Reverses encrypt: Base64-decodes the text, decrypts the bytes and builds a String with the
	 * platform default charset.
	 */
	public String decrypt(String inData) throws Exception {

		byte[] encByte = Base64Utils.decode(inData);
		byte[] decByte = enc.decrypt(encByte);

		return new String(decByte);
	}

	/**
	 * Compresses before encrypting; decodeStr undoes the two steps in reverse order.
	 */
	public String encodeStr(String inData) throws Exception {
		String zippedStr = stringCompress(inData);
		return encrypt(zippedStr);
	}

	public String encodeStr(String inData, String charSet) throws Exception {
		String zippedStr = stringCompress(inData, charSet);
		return encrypt(zippedStr);
	}

	public String encodeObj(Object inData) throws Exception {
		String compressedStr = objectCompress(inData);
		return encrypt(compressedStr);
	}

	/**
	 * Expects input made by encodeStr without a charset: decrypt first, then decompress.
	 */
	public String decodeStr(String inData) throws Exception {
		String decryptedStr = decrypt(inData);
		return stringDecompress(decryptedStr);
	}

	/**
	 * Counterpart of encodeObj: decrypts, then decompresses back into an object.
	 */
	public Object decodeObj(String inData) throws Exception {
		String decryptedStr = decrypt(inData);
		return objectDecompress(decryptedStr);
	}
}
