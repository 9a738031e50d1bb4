/*
 * Downloads whatever the configured URL serves and writes it to the configured file path over a
 * single HTTP GET. The URL and path are set in the constructor and can be changed through the
 * setters before fileDownload() is called. The download outcome is reported only through the
 * boolean result.
 */
package iros.gsb.sbe.client.impl;

import iros.gsb.sbe.client.IClientFileHandle;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ClientFileHandleImpl implements IClientFileHandle{

	/* 인증서 다운로드를 위한 URL */
	private String certUrl;
	
	/* 다운로드 받은 인증서가 저장될 경로 */
	private String certPath;
	
	public ClientFileHandleImpl(String url, String path) {
		this.certUrl = url;
		this.certPath = path;
	}
	public String getUrl() {
		return certUrl;
	}

	public void setUrl(String url) {
		this.certUrl = url;
	}

	public String getCertPath() {
		return certPath;
	}

	public void setCertPath(String certPath) {
		this.certPath = certPath;
	}

	
	/**
	 * Streams the response body to certPath in chunks. Any failure, including a non-200 status, is
	 * printed and turned into false instead of being thrown. True means every byte was written.
	 */
	public boolean fileDownload() throws ClientProtocolException, IOException {
		DefaultHttpClient httpclient = new DefaultHttpClient();
		
		boolean bol = false;
		InputStream is = null;
		FileOutputStream fos = null;
        try {
            HttpGet httpget = new HttpGet(certUrl);
            HttpResponse response = httpclient.execute(httpget);
            // This IOException is thrown inside the try, so the catch below turns it into a false
            // result; nothing is written to disk in that case.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                throw new IOException(certUrl + ": " + response.getStatusLine());
            }
            HttpEntity entity = response.getEntity();
            is = entity.getContent();
            
            fos = new FileOutputStream(certPath);
            byte[] tmp = new byte[1024];
            
            int i;
            // Only the bytes actually read are written, so the last chunk is not padded. For
            // example, a 2500-byte body is written as 1024, 1024 and 452 bytes.
            while( (i = is.read(tmp)) != -1){
                fos.write(tmp, 0, i);
            }
            
            bol = true;
        } catch (Exception e) {
            e.printStackTrace();
            bol = false;  
        } finally {
            // The streams are closed before the connection manager shuts down. closeQuietly
            // ignores null, so this is still fine when a failure happened before either stream was
            // opened.
            IOUtils.closeQuietly(fos);
            IOUtils.closeQuietly(is);
            httpclient.getConnectionManager().shutdown();
        }
		
		return bol;
	}

    
	
}
