/*
 * Holds client authentication settings in memory and moves them to and from a properties file
 * through ConfigUtil. Some property names differ from the field names: password maps to passwd,
 * secretKey to secKey and PKIPath to pkiPath. getInstance hands out one lazily created shared
 * instance, so every holder of it sees the effect of a later loadAuthConfig. Loading and saving
 * both require the secret key to be exactly 16 bytes and throw SecKeyLengthException otherwise.
 * The session key and IP are also kept here, but only this class exposes them, not
 * IClientAuthConfig.
 */
package iros.gsb.sbe.client.config.impl;

import iros.gsb.exception.SecKeyLengthException;
import iros.gsb.sbe.client.config.IClientAuthConfig;
import iros.gsb.util.ConfigUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.commons.configuration.ConfigurationException;

public class ClientAuthConfigImpl implements IClientAuthConfig {
	
	/**
	 * Shared instance returned by getInstance; it is created on the first call and never replaced.
	 */
	private static ClientAuthConfigImpl ref;
	private String systemUri;
	private String certUri;
	private String certPath;
	private String keypass;
	private String defaultalias;
	private String keystorename;
	private String authUri;
	private String id;
	private String passwd;
	private String secKey;
	private String encodeType;
	private String bitNum;
	private String sessionUri;
	private String sessionKey;
	private String pkiPath;
	/**
	 * Client IP that authentication requests carry; it comes from the file or, when absent there,
	 * from the local host.
	 */
	private String ip;
	
	public ClientAuthConfigImpl() throws Exception{
		
	}
	
	/**
	 * The first call builds the instance, and every later call returns that same object.
	 */
	public static ClientAuthConfigImpl getInstance() throws Exception {
		if(ref == null) {
			ref = new ClientAuthConfigImpl();
		}
		return ref;
	}
	
	
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getSessionUri() {
		return sessionUri;
	}


	public void setSessionUri(String sessionUri) {
		this.sessionUri = sessionUri;
	}

	public String getSystemUri() {
		return systemUri;
	}



	public void setSystemUri(String systemUri) {
		this.systemUri = systemUri;
	}



	public String getEncodeType() {
		return encodeType;
	}



	public void setEncodeType(String encodeType) {
		this.encodeType = encodeType;
	}



	public String getBitNum() {
		return bitNum;
	}



	public void setBitNum(String bitNum) {
		this.bitNum = bitNum;
	}
	
	public void setInitCert(String url, String path) {
		setCertUri(url);
		setCertPath(path);
	}
	
	public void setInitKeyStore(String keypass, String defaultAlias, String keyStoreName) {
		setKeypass(keypass);
		setDefaultalias(defaultAlias);
		setKeystorename(keyStoreName);
	}
	
	public void setInitAuth(String url) {
		setAuthUri(url);
	}
	
	
	public String getCertUri() {
		return certUri;
	}

	public void setCertUri(String url) {
		this.certUri = url;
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

	public void setDefaultalias(String defaultAlias) {
		this.defaultalias = defaultAlias;
	}

	public String getKeystorename() {
		return keystorename;
	}

	public void setKeystorename(String keystorename) {
		this.keystorename = keystorename;
	}

	public String getAuthUri() {
		return authUri;
	}

	public void setAuthUri(String url) {
		this.authUri = url;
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
	
	public String getSessionKey() {
		return sessionKey;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}
	
	public void loadAuthConfig(String fileName) throws ConfigurationException,SecKeyLengthException,UnknownHostException {
		
		// Slots are indexed to match the assignments below (index 8 is the secret key, 15 the IP),
		// so reads and assignments must keep the same order when a property is added.
		Object[] property = new Object[16];
		
		// Loads the file into ConfigUtil first; the reads below take their values from it.
		ConfigUtil.load(fileName);
		
		property[0] = ConfigUtil.getProperty("certUri");
		property[1] = ConfigUtil.getProperty("certPath");
		property[2] = ConfigUtil.getProperty("keypass");
		property[3] = ConfigUtil.getProperty("defaultalias");
		property[4] = ConfigUtil.getProperty("keystorename");
		property[5] = ConfigUtil.getProperty("authUri");
		property[6] = ConfigUtil.getProperty("id");
		property[7] = ConfigUtil.getProperty("password");
		property[8] = ConfigUtil.getProperty("secretKey");
		property[9] = ConfigUtil.getProperty("systemUri");
		property[10] = ConfigUtil.getProperty("encodeType");
		property[11] = ConfigUtil.getProperty("bitNum");
		property[12] = ConfigUtil.getProperty("PKIPath");
		property[13] = ConfigUtil.getProperty("sessionUri");
		property[14] = ConfigUtil.getProperty("sessionKey");
		property[15] = ConfigUtil.getProperty("ip");

		
		
		// This check runs before any field is assigned, so a key of the wrong length throws and
		// leaves the previous settings in place. Example: a 16-character ASCII key is 16 bytes and
		// passes, while a 15-character key throws with length 15. getBytes uses the platform
		// default charset, so a non-ASCII character can count as more than one byte.
		if(!checkByteLength("secretKey", property[8])) {
			int secKeyLength = property[8].toString().getBytes().length;
			throw new SecKeyLengthException(secKeyLength);
		}
		
		// Missing properties become empty strings rather than null, so later string calls such as
		// keypass.toCharArray() still get a value.
		this.certUri = property[0]==null?"":property[0].toString();
		this.certPath = property[1]==null?"":property[1].toString();
		this.keypass = property[2]==null?"":property[2].toString();
		this.defaultalias = property[3]==null?"":property[3].toString();
		this.keystorename = property[4]==null?"":property[4].toString();
		this.authUri = property[5]==null?"":property[5].toString();
		this.id = property[6]==null?"":property[6].toString();
		this.passwd = property[7]==null?"":property[7].toString();
		this.secKey = property[8]==null?"":property[8].toString();
		this.systemUri = property[9]==null?"":property[9].toString();
		this.encodeType = property[10]==null?"":property[10].toString();
		this.bitNum = property[11]==null?"":property[11].toString();
		this.pkiPath = property[12]==null?"":property[12].toString();
		this.sessionUri = property[13]==null?"":property[13].toString();
		this.sessionKey = property[14]==null?"":property[14].toString();
		
		// Only the IP falls back to something other than empty: a missing or empty value is
		// replaced by the local host's address, and that lookup may throw UnknownHostException.
		if(property[15] == null || property[15].equals(""))
			this.ip = getLocalIPAddress();
		else
			this.ip = property[15].toString();
	}
	
	private String getLocalIPAddress() throws UnknownHostException {
		return InetAddress.getLocalHost().getHostAddress();
		
	}
	
	public void saveAuthConfig(String fileName) throws ConfigurationException,SecKeyLengthException {
		
		// Loads the target file first so the properties are set onto its current contents before
		// saving.
		ConfigUtil.load(fileName);
		
		ConfigUtil.setProperty("certUri", this.certUri);
		ConfigUtil.setProperty("certPath", certPath);
		ConfigUtil.setProperty("keypass", keypass);
		ConfigUtil.setProperty("defaultalias", defaultalias);
		ConfigUtil.setProperty("keystorename", keystorename);
		ConfigUtil.setProperty("authUri", authUri);
		ConfigUtil.setProperty("id", id);
		ConfigUtil.setProperty("password", passwd);
		ConfigUtil.setProperty("secretKey", secKey);
		ConfigUtil.setProperty("systemUri", systemUri);
		ConfigUtil.setProperty("encodeType", encodeType);
		ConfigUtil.setProperty("bitNum", bitNum);
		ConfigUtil.setProperty("PKIPath", pkiPath);
		ConfigUtil.setProperty("sessionUri", sessionUri);
		ConfigUtil.setProperty("sessionKey", sessionKey);
		ConfigUtil.setProperty("ip", ip);
		
		// The check reads the secret key back from ConfigUtil after it was set; on failure the
		// exception is thrown before ConfigUtil.save is reached.
		if(!checkByteLength("secretKey", ConfigUtil.getProperty("secretKey"))) {
			int secKeyLength = ConfigUtil.getProperty("secretKey").getBytes().length;
			
			throw new SecKeyLengthException(secKeyLength);
		} 
		ConfigUtil.save(fileName);
	}
	
	/**
	 * Only the key secretKey has a rule, exactly 16 bytes; any other key returns false.
	 */
	public   boolean checkByteLength(String key, Object value) {
		boolean bol = false;
		if("secretKey".equals(key)) {
			if(value.toString().getBytes().length != 16) {
				bol = false;
			} else bol = true;
		}
		return bol;
	}
}
