package iros.gsb.exception;

/**
 * 웹서비스 호출에 필요한 header 항목이 없을 때 발생하는 예외
 */
public class WebSvcHeaderException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param headerName 값이 없는 header 이름
	 */
	public WebSvcHeaderException(String headerName) {
		super("Web service header is missing: " + headerName);
	}
}
