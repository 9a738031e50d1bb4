/*
 * Sends a request string to a URI with Apache HttpClient and returns the response body decoded as
 * UTF-8. send() picks the transport from the WebSvcType. SOAP always POSTs the string as XML. REST
 * POSTs when a request string is given and GETs when it is null, adding every entry of the header
 * map as a request header. Each request builds its own client and shuts it down afterwards, so no
 * connection is reused between calls. A failed request returns null, and a type that matches
 * neither SOAP nor REST returns an empty string.
 */
package iros.gsb.sbe.client.impl;

import iros.gsb.constant.WebSvcType;
import iros.gsb.exception.WebSvcHeaderException;
import iros.gsb.sbe.client.IClientWebSvcReq;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.CopyUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 클라이언트가 외부 웹서비스를 호출하기 위한 구현
 *
 */
public class ClientWebSvcReqImpl implements IClientWebSvcReq{
    
	/* 서비스를 호출하기 위한 웹서비스 방식(REST, SOAP)*/
	private WebSvcType wstype;
	/* 서비스 URI */
	private String uri;
	/* 전송될 요청 문자열*/
	private String reqStr;
	/*hearder의 content, SOAP 일때는 사용되지 않는다.*/
	private Map headerCnt;
	
	
    /**
     * With this constructor every field stays null until the setters run. Calling send() then
     * matches neither type and returns an empty string.
     */
    public ClientWebSvcReqImpl() {
    }

    public ClientWebSvcReqImpl(WebSvcType wstype, String URI, String reqStr, Map headerCnt) {
    	this.wstype = wstype;
    	this.uri = URI;
    	this.reqStr = reqStr;
    	this.headerCnt = headerCnt;
    }

    public WebSvcType getWstype() {
		return wstype;
	}

	public void setWstype(WebSvcType wstype) {
		this.wstype = wstype;
	}

	public String getURI() {
		return uri;
	}

	public void setURI(String uri) {
		this.uri = uri;
	}

	public String getReqStr() {
		return reqStr;
	}

	public void setReqStr(String reqStr) {
		this.reqStr = reqStr;
	}

	public Map getHeaderCnt() {
		return headerCnt;
	}

	public void setHeaderCnt(Map headerCnt) {
		this.headerCnt = headerCnt;
	}

	
	/**
	 * Uses the values stored in the fields, so the constructor or setters must run first.
	 * headerCnt is only consulted on the REST path.
	 */
	public String send() {
		String retval = "";
		
		if(WebSvcType.SOAP.equals(wstype)){
			retval = sendSOAPRequest(uri, reqStr);
		}else if(WebSvcType.REST.equals(wstype)){
			retval = sendRestRequest(uri, reqStr, headerCnt);
		}
		
		return retval;
	}

	
	/**
	 * Works only from its arguments and leaves the stored fields untouched. One instance can
	 * therefore serve unrelated calls.
	 */
	public String send(WebSvcType wstype, String URI, String reqStr, Map headerCnt) {
		String retval = "";
		
		if(WebSvcType.SOAP.equals(wstype)){
			retval = sendSOAPRequest(URI, reqStr);
		}else if(WebSvcType.REST.equals(wstype)){
			retval = sendRestRequest(URI, reqStr, headerCnt);
		}
		
		return retval;
	}

	/**
	 * Ignores any header map. The body is the request string encoded as UTF-8, and the reply is
	 * read fully into memory. Any exception, such as a bad URI or an unreachable host, yields null
	 * rather than propagating.
	 */
	public String sendSOAPRequest(String URI, String reqStr) {
		String retval = "";
       
        HttpClient httpclient = new DefaultHttpClient();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        
        try {
        	HttpPost post = new HttpPost(URI);
        	
        	//전송할 XML String에 대해 header에 Content-Type이 text/xml(text/soap+xml) 여야 함.
            post.addHeader("Accept", "text/xml");
            // XML을 전송할때 반드시 아래와 같아야 한다.
            post.addHeader("Content-Type", "application/xml");
            //ContentProducer클래스 interface method 재정의
            ContentProducer cp = new ContentProducer() {
                // The writer is flushed but not closed, so the underlying entity stream stays open
                // for HttpClient to finish. Without the flush, buffered characters could be lost.
                public void writeTo(OutputStream outstream) throws IOException {
                    Writer writer = new OutputStreamWriter(outstream, "UTF-8");
                    writer.write(reqStr); 
                    writer.flush();
                }
            };
            // The producer runs only when execute() writes the request body, not here.
            HttpEntity entity = new EntityTemplate(cp);
            post.setEntity(entity);
            
            HttpResponse response = httpclient.execute(post);
            
            
            HttpEntity resultEntity = response.getEntity();
            // A response without an entity makes getContent() fail. That is caught below, and the
            // method returns null.
            CopyUtils.copy(resultEntity.getContent(), baos);
            
            
            // The body is always decoded as UTF-8, whatever charset the server declares.
            retval = baos.toString("UTF-8");
            
            baos.close();
            
        } catch (Exception e) {
        	e.printStackTrace();
        	retval = null;
		} finally {
			// Runs on success and failure alike and releases the connection opened by this call's
			// own client.
			httpclient.getConnectionManager().shutdown();
		}
		return retval;
	}


	/**
	 * Only null selects GET. An empty string still sends a POST with an empty body.
	 */
	public String sendRestRequest(String URI, String reqStr, Map headerCnt) {
		String retval = "";
		
		//POST
		if(reqStr != null){
			retval = sendRestPOSTRequest(URI, reqStr, headerCnt);
		}else{ //GET
			retval = sendRestGETRequest(URI, headerCnt);
		}
		return retval;
	}
	
	public String sendRestGETRequest(String URI, Map headerCnt) {
		String retval = "";
        
        HttpClient httpclient = new DefaultHttpClient();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        
        try {
        	HttpGet get = new HttpGet(URI);
        	
        	// Every key and value must be a String. A null map or a non-String entry throws inside
        	// the try, so the method returns null without sending anything.
        	Set keySet = headerCnt.keySet();
        	Iterator iter = keySet.iterator();
        	
        	String _key = "";
        	while(iter.hasNext()){
        		_key = (String)iter.next();
        		get.addHeader(_key, (String)headerCnt.get(_key));
        	}
            
            
            HttpResponse response = httpclient.execute(get);
            
            
            HttpEntity resultEntity = response.getEntity();
            CopyUtils.copy(resultEntity.getContent(), baos);
            
            
            retval = baos.toString("UTF-8");
            
            baos.close();
            
        } catch (Exception e) {
        	e.printStackTrace();
        	retval = null;
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return retval;
		
	}

	public String sendRestPOSTRequest(String URI, String reqStr, Map headerCnt) {
		String retval = "";
        
        HttpClient httpclient = new DefaultHttpClient();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        
        try {
        	HttpPost post = new HttpPost(URI);
        	
        	//전송할 XML String에 대해 header에 Content-Type이 text/xml(text/soap+xml) 여야 함.
            post.addHeader("Accept", "text/xml");
            // XML을 전송할때 반드시 아래와 같아야 한다.
            post.addHeader("Content-Type", "application/xml");
            //ContentProducer클래스 interface method 재정의
            ContentProducer cp = new ContentProducer() {
                public void writeTo(OutputStream outstream) throws IOException {
                    Writer writer = new OutputStreamWriter(outstream, "UTF-8");
                    writer.write(reqStr); 
                    writer.flush();
                }
            };
            HttpEntity entity = new EntityTemplate(cp);
            
            // Map headers are appended after the fixed Accept and Content-Type. A map entry with
            // one of those names adds a second header instead of replacing it.
            Set keySet = headerCnt.keySet();
        	Iterator iter = keySet.iterator();
        	
        	String _key = "";
        	while(iter.hasNext()){
        		_key = (String)iter.next();
        		post.addHeader(_key, (String)headerCnt.get(_key));
        	}
            
            // The entity is attached after the headers, but nothing is sent until execute() below.
            post.setEntity(entity);
            
            HttpResponse response = httpclient.execute(post);
            
            
            HttpEntity resultEntity = response.getEntity();
            CopyUtils.copy(resultEntity.getContent(), baos);
            
            retval = baos.toString("UTF-8");
            
            baos.close();
            
        } catch (Exception e) {
        	e.printStackTrace();
        	retval = null;
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return retval;
	}
	
	/**
	 * Builds and returns a new header map without storing it in headerCnt. Only svcKey is
	 * required. The other three values may be null and are still put under their keys. For
	 * example, ("k", null, null, "m1") gives four entries, two of them null.
	 */
	public Map setHeaderCnt(String svcKey, String reqTime, String callbackURI,
			String reqMsgID) throws WebSvcHeaderException {
		Map retval = new HashMap();
		
		if(svcKey == null){
			throw new WebSvcHeaderException("ServiceKey");
		}
		retval.put("ServiceKey", svcKey);
		retval.put("RequestTime", reqTime);
		retval.put("CallBackURI", callbackURI);
		retval.put("RequestMsgID", reqMsgID);
		
		return retval;
	}
	
}
