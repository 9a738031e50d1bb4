/*
 * Declares a web-service request client that holds a service type, target URI, request body and
 * header map, sends them as SOAP or REST, and returns the reply as a string.
 */
package iros.gsb.sbe.client;

import iros.gsb.constant.WebSvcType;
import iros.gsb.exception.WebSvcHeaderException;

import java.util.Map;

public interface IClientWebSvcReq {
	public WebSvcType getWstype();

	public void setWstype(WebSvcType wstype);

	public String getURI();

	public void setURI(String uri);

	public String getReqStr();

	public void setReqStr(String reqStr);

	public Map getHeaderCnt();

	public void setHeaderCnt(Map headerCnt);
	
	public String send();
	
	public String sendSOAPRequest(String uri, String reqStr);
	
	public String sendRestRequest(String uri, String reqStr, Map headerCnt);
	
	public Map setHeaderCnt(String svcKey, String reqTime, String callbackURI, String reqMsgID) throws WebSvcHeaderException;
}
