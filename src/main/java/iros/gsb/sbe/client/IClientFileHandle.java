/*
 * Declares a downloader that fetches a file from a URL into a local certificate path and reports
 * success as a boolean.
 */
package iros.gsb.sbe.client;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;


public interface IClientFileHandle {
	
	public String getUrl();
	public void setUrl(String url);
	public String getCertPath();
	public void setCertPath(String certPath);
	public boolean fileDownload()throws ClientProtocolException, IOException;
}
