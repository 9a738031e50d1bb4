/*
 * Declares the settings client authentication relies on: certificate, auth, session and system
 * URIs, key store password, alias and file name, credentials, secret key and encoding values, plus
 * loading them from and saving them to a named configuration file.
 */
package iros.gsb.sbe.client.config;

import iros.gsb.exception.SecKeyLengthException;

import java.net.UnknownHostException;

import org.apache.commons.configuration.ConfigurationException;

public interface IClientAuthConfig {

	public String getSessionUri();

	public void setSessionUri(String sessionUrl);

	public String getSystemUri();

	public void setSystemUri(String systemUrl);

	public String getEncodeType();

	public void setEncodeType(String encodeType);

	public String getBitNum();

	public void setBitNum(String bitNum);

	/**
	 * Sets the certificate download URI and the local path it is stored at in one call.
	 */
	public void setInitCert(String url, String path);

	public void setInitKeyStore(String keypass, String defaultAlias,
			String keyStoreName);

	public void setInitAuth(String url);

	public String getCertUri();

	public void setCertUri(String url);

	public String getCertPath();

	public void setCertPath(String certPath);

	public String getKeypass();

	public void setKeypass(String keypass);

	public String getDefaultalias();

	public void setDefaultalias(String defaultAlias);

	public String getKeystorename();

	public void setKeystorename(String keystorename);

	public String getAuthUri();

	public void setAuthUri(String url);

	public String getId();

	public void setId(String id);

	public String getPasswd();

	public void setPasswd(String passwd);

	public String getSecKey();

	public void setSecKey(String secKey);
	
	public String getPKIPath();
	
	public void setPKIPath(String path);

	/**
	 * The declared exceptions cover a bad configuration file, a secret key of the wrong length and
	 * a failed host lookup.
	 */
	public void loadAuthConfig(String fileName) throws ConfigurationException,SecKeyLengthException,UnknownHostException;

	public void saveAuthConfig(String fileName) throws ConfigurationException,
			SecKeyLengthException;
	
	/**
	 * Reports whether value meets the byte-length rule for the property named by key.
	 */
	public boolean checkByteLength(String key, Object value);
	
}
