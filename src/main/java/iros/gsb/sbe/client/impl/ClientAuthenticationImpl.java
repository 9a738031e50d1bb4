/*
 * Carries out the client side of key-based authentication: it downloads a certificate, builds a
 * JKS key store from it, and posts XML credentials over HTTPS to an auth or session URI, judging
 * success by a Status response header. Settings are copied once from a ClientAuthConfigImpl at
 * construction, so later changes to that config are not seen here, and the setters here do not
 * write back to it. Each network call builds its own HTTP client, loads its trust store from
 * certPath with keypass, and shuts the client down when done. The boolean methods print failures
 * and return false rather than throwing.
 */
package iros.gsb.sbe.client.impl;

import iros.gsb.constant.AuthType;
import iros.gsb.sbe.client.IClientAuthentication;
import iros.gsb.sbe.client.config.impl.ClientAuthConfigImpl;
import iros.gsb.util.IOUtil;
import iros.gsb.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.impl.client.DefaultHttpClient;

public class ClientAuthenticationImpl implements IClientAuthentication{
	private ClientAuthConfigImpl conf;
	private String certUrl;
	private String certPath;
	private String keypass;
	private String defaultalias;
	private String keystorename;
	private String authUrl;
	private String id;
	private String passwd;
	private String secKey;
	private String pkiPath;
	private String sessionUri;
	private String sessionKey;
	private String ip;
	private String fileName;
	
	/**
	 * Leaves every field null; the setters must fill certPath, keypass and the URIs before the key
	 * store or network methods can succeed.
	 */
	public ClientAuthenticationImpl() {}
	
	public ClientAuthenticationImpl(ClientAuthConfigImpl conf) {
		this.conf = conf;
		this.certUrl = conf.getCertUri();
		this.certPath = conf.getCertPath();
		this.keypass = conf.getKeypass();
		this.defaultalias = conf.getDefaultalias();
		this.keystorename = conf.getKeystorename();
		this.authUrl = conf.getAuthUri();
		this.id = conf.getId();
		this.passwd = conf.getPasswd();
		this.secKey = conf.getSecKey();
		this.pkiPath = conf.getPKIPath();
		this.sessionUri = conf.getSessionUri();
		this.sessionKey = conf.getSessionKey();
		this.ip = conf.getIp();
	}
	
	/**
	 * Loads the file into the shared ClientAuthConfigImpl instance, overwriting the settings every
	 * other holder of it sees, then copies its values here.
	 */
	public ClientAuthenticationImpl(String fileName) throws Exception {
		conf = ClientAuthConfigImpl.getInstance();
		conf.loadAuthConfig(fileName);
		this.certUrl = conf.getCertUri();
		this.certPath = conf.getCertPath();
		this.keypass = conf.getKeypass();
		this.defaultalias = conf.getDefaultalias();
		this.keystorename = conf.getKeystorename();
		this.authUrl = conf.getAuthUri();
		this.id = conf.getId();
		this.passwd = conf.getPasswd();
		this.secKey = conf.getSecKey();
		this.pkiPath = conf.getPKIPath();
		this.sessionUri = conf.getSessionUri();
		this.sessionKey = conf.getSessionKey();
		this.ip = conf.getIp();
		this.fileName = fileName;
	}
	
	protected String getIp() {
		return ip;
	}
	protected void setIp(String ip) {
		this.ip = ip;
	}
	
	public String getCertUrl() {
		return certUrl;
	}
	public void setCertUrl(String certUrl) {
		this.certUrl = certUrl;
	}
	public String getCertPath() {
		return certPath;
	}
	public void setCertPath(String certPath) {
		this.certPath = certPath;
	}
	public String getKeypass() {
		return keypass;
	}
	public void setKeypass(String keypass) {
		this.keypass = keypass;
	}
	public String getDefaultalias() {
		return defaultalias;
	}
	public void setDefaultalias(String defaultalias) {
		this.defaultalias = defaultalias;
	}
	public String getKeystorename() {
		return keystorename;
	}
	public void setKeystorename(String keystorename) {
		this.keystorename = keystorename;
	}
	public String getAuthUrl() {
		return authUrl;
	}
	public void setAuthUrl(String authUrl) {
		this.authUrl = authUrl;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPasswd() {
		return passwd;
	}
	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}
	public String getSecKey() {
		return secKey;
	}
	public void setSecKey(String secKey) {
		this.secKey = secKey;
	}
	public String getPKIPath() {
		return pkiPath;
	}
	public void setPKIPath(String path) {
		this.pkiPath = path;
	}

	public String getSessionUri() {
		return sessionUri;
	}

	public void setSessionUri(String sessionUri) {
		this.sessionUri = sessionUri;
	}
	
	public String getSessionKey() {
		return sessionKey;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}
	
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	
	/**
	 * Downloads from certUrl into certPath; any exception, including one from the download, yields
	 * false.
	 */
	public boolean getCert() {
		boolean bol = false;
		try {
			bol = new ClientFileHandleImpl(this.certUrl, this.certPath).fileDownload();
		} catch (Exception e) {
			e.printStackTrace();
			bol = false;
		}
		return bol;
	}
	
	public boolean makeKeyStore() {
		boolean bol = false;
		try {
			// An empty or missing keystorename falls back to keystore.ImportKey in the user's home
			// directory; the field is overwritten, so later calls use that path.
			if(keystorename == null || keystorename.equals("")) keystorename = System.getProperty("user.home")+System.getProperty("file.separator")+"keystore.ImportKey"; 
			KeyStore ks = KeyStore.getInstance("JKS","SUN");
			// Loading null creates an empty store, which is written to keystorename and read back,
			// so the file exists before any certificate is added.
			ks.load(null, this.keypass.toCharArray());
			ks.store(new FileOutputStream(this.keystorename), this.keypass.toCharArray());
			ks.load(new FileInputStream(this.keystorename), this.keypass.toCharArray());
			KeyFactory.getInstance("RSA");
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			InputStream certstream = IOUtil.fileToInstream(this.certPath);
			Collection c = cf.generateCertificates(certstream);
			Certificate[] certs = new Certificate[c.toArray().length];
			// With exactly one certificate the file is opened and parsed again with
			// generateCertificate, because generateCertificates has already consumed the first
			// stream.
			if(c.size() == 1)
			{
			    certstream = IOUtil.fileToInstream(this.certPath);
			    Certificate cert = cf.generateCertificate(certstream);
			    certs[0] = cert;				
			}
			else
			{
			    certs =(Certificate[]) c.toArray(certs);				
			}
			// The first certificate takes defaultalias and each later one gets its index appended;
			// for example, alias ca with three certificates gives ca, ca1 and ca2.
			for(int i = 0; i < certs.length; i++)
				ks.setCertificateEntry(i == 0 ? this.defaultalias : this.defaultalias + i, certs[i]);
			// Storing again makes the file hold the certificates, not just the empty store written
			// earlier.
			ks.store(new FileOutputStream(this.keystorename), this.keypass.toCharArray());
			bol = true;
		} catch (Exception e) {
			e.printStackTrace();
			bol = false;
		}
		return bol;
	}
	
	public boolean login(AuthType authType, String userType) {
		boolean bol = false;
		// Only AuthType.KEY is handled; every other type returns false without contacting the
		// server.
		if(AuthType.KEY.equals(authType)) {
			bol = loginAuthKey(userType);
		}
		return bol;
	}
	
	public boolean loginAuthKey(String userType) {
		boolean bol = false;

		DefaultHttpClient httpclient = new DefaultHttpClient();
		FileInputStream instream = null;
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // The trust store is loaded from the file at certPath, not from keystorename, using
            // keypass as its password.
            instream = new FileInputStream(new File(this.certPath));
            trustStore.load(instream, this.keypass.toCharArray());
            SSLSocketFactory socketFactory = new SSLSocketFactory(trustStore);
            // The socket factory backed by that trust store is registered for https on port 443
            // for this client only.
            Scheme sch = new Scheme("https", socketFactory, 443);
            httpclient.getConnectionManager().getSchemeRegistry().register(sch);
			
			HttpPost post = new HttpPost(this.authUrl);
			
			// The body is written when the request executes, reading id, passwd, secKey and ip
			// from the fields at that moment; values are inserted as they are, with secKey wrapped
			// in CDATA.
			ContentProducer cp = new ContentProducer() {
				@Override
				public void writeTo(OutputStream outstream) throws IOException {
					Writer writer = new OutputStreamWriter(outstream);
					writer.write("<auth>");
					writer.write("  <id>"+id+"</id>");
					writer.write("  <pass>"+passwd+"</pass>");
					writer.write("  <secKey><![CDATA["+secKey+"]]></secKey>");
					writer.write("  <ip>"+ip+"</ip>");
					writer.write("</auth>");
					writer.flush();
				}
			};
			post.setEntity(new EntityTemplate(cp));
			
			// The caller's userType travels as a UserType header, not in the XML body.
			post.addHeader("UserType", userType);
			
			HttpResponse response = httpclient.execute(post);
			
			// Success needs the first Status header to equal SUCCESS; a reply without that header
			// makes header[0] throw, and the catch turns that into false.
			Header[] header = response.getHeaders("Status");
			if(header[0].getValue().equals("SUCCESS")) {
				bol = true;
			} else {
				bol = false;
				response.getHeaders("Cause");
			}
		} catch (Exception e) {
			bol = false;
			e.printStackTrace();
		} finally {
			// Runs on every path: it closes the trust store file and shuts down this call's
			// connection manager, so the client is never reused.
			IOUtils.closeQuietly(instream);
			httpclient.getConnectionManager().shutdown();
		}
		return bol;
	}

	
	public boolean registAuthKey(String key) {
		boolean ret = false;

		DefaultHttpClient httpclient = new DefaultHttpClient();
		FileInputStream instream = null;
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            instream = new FileInputStream(new File(this.certPath));
            trustStore.load(instream, this.keypass.toCharArray());
            SSLSocketFactory socketFactory = new SSLSocketFactory(trustStore);
            Scheme sch = new Scheme("https", socketFactory, 443);
            httpclient.getConnectionManager().getSchemeRegistry().register(sch);
			
			// Posts to sessionUri with the same trust setup as loginAuthKey but without a UserType
			// header.
			HttpPost post = new HttpPost(this.sessionUri);
			
			// This must come before execute, because the body reads the sessionKey field when it
			// is written; the new key stays on this object even if the request fails, and the
			// config object is not updated.
			this.sessionKey = key;
			
			ContentProducer cp = new ContentProducer() {
				@Override
				public void writeTo(OutputStream outstream) throws IOException {
					Writer writer = new OutputStreamWriter(outstream);
					writer.write("<auth>");
					writer.write("  <id>"+id+"</id>");
					writer.write("  <pass>"+passwd+"</pass>");
					writer.write("  <sessionKey><![CDATA["+sessionKey+"]]></sessionKey>");
					writer.write("  <ip>"+ip+"</ip>");
					writer.write("</auth>");
					writer.flush();
				}
			};
			post.setEntity(new EntityTemplate(cp));
			
			HttpResponse response = httpclient.execute(post);
			
			Header[] header = response.getHeaders("Status");
			if(header[0].getValue().equals("SUCCESS")) {
				ret = true;
			} else {
				ret = false;
				response.getHeaders("Cause");
			}
		} catch (Exception e) {
			ret = false;
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(instream);
			httpclient.getConnectionManager().shutdown();
		}
		return ret;
	}

	
	public String makeSessionKey() throws UnknownHostException {
		// Looks up the local host address afresh instead of using the ip field.
		String IPAddr = InetAddress.getLocalHost().getHostAddress();
		String strTT = StringUtil.getDateFormatStr("yyyyMMddHHmmss", new Timestamp(new Date().getTime()));
		// Fields are right-padded to fixed widths: IP to 15, id to 20 and the 14-digit timestamp
		// to 16, separated by StringUtil.getRandomStr(3) parts. Padding never truncates, so a
		// longer value such as an IPv6 address shifts every later field; an 8-character IP gets 7
		// trailing spaces.
		String sessionKey = 		StringUtil.getRandomStr(3)
								+	StringUtils.rightPad(IPAddr, 15, ' ')
								+	StringUtil.getRandomStr(3)
								+	StringUtils.rightPad(id, 20, ' ')
								+	StringUtil.getRandomStr(3)
								+	StringUtils.rightPad(strTT, 16, ' ');

		return sessionKey;
	}

	
	/**
	 * The id parameter hides the id field, so the key uses the caller's id, not the configured
	 * one.
	 */
	public String makeMobileKey(String seqNo, String id) throws UnknownHostException {
		String strTT = StringUtil.getDateFormatStr("yyyyMMddHHmmss", new Timestamp(new Date().getTime()));
		// The layout matches makeSessionKey with seqNo padded to 10 in place of the IP; the
		// 14-digit timestamp ends with two spaces.
		String mobileKey = 		StringUtil.getRandomStr(3)
								+	StringUtils.rightPad(seqNo, 10, ' ')
								+	StringUtil.getRandomStr(3)
								+	StringUtils.rightPad(id, 20, ' ')
								+	StringUtil.getRandomStr(3)
								+	StringUtils.rightPad(strTT, 16, ' ');

		return mobileKey;
	}
}
