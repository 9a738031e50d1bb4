/*
 * Declares the client authentication steps: fetch a certificate, build a key store from it, log in
 * or register a key with a server, and compose session and mobile key strings.
 */
package iros.gsb.sbe.client;

import iros.gsb.constant.AuthType;

import java.net.UnknownHostException;

public interface IClientAuthentication {
	public boolean getCert();
	
	public boolean makeKeyStore();
	
	public boolean login(AuthType authType, String userType);
	
	public boolean loginAuthKey(String userType);
	
	public boolean registAuthKey(String sessionKey);
	
	public String makeSessionKey() throws UnknownHostException;
	
	public String makeMobileKey(String seqNo, String id) throws UnknownHostException;

}
