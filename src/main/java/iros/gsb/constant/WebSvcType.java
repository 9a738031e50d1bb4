package iros.gsb.constant;

/**
 * 웹서비스 형태 정의
 */

public enum WebSvcType {

	/**
	 * Soap Web Service Type
	 */
	SOAP("SOAP"),

	/**
	 * ReST Web Service Type
	 */
	REST("REST");

	private final String svcType;

	/**
	 * 서비스 타입
	 * 
	 * @param svcType 서비스 타입 문자열
	 */
	WebSvcType(String svcType) {
		this.svcType = svcType;
	}

	/**
	 * 서비스 타입에 해당한는 실제 문자열을 반환하는 메서드
	 * 
	 * @return 서비스 타입 문자열
	 */
	public String getSvbType() {
		return svcType;
	}
}
