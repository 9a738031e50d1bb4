package iros.gsb.util;

import java.util.Base64;

/**
 * Base64 인코딩, 디코딩
 */
public class Base64Utils {

	/**
	 * @param data 인코딩할 바이트 배열
	 * @return Base64 문자의 바이트 배열
	 */
	public static byte[] encode(byte[] data) {
		return Base64.getEncoder().encode(data);
	}

	/**
	 * Base64 문자열을 디코딩한다. 암호화 전에 덧붙인 공백 같은 Base64 외의 문자는 무시한다.
	 * 
	 * @param data Base64 문자열
	 * @return 디코딩된 바이트 배열
	 */
	public static byte[] decode(String data) {
		return Base64.getMimeDecoder().decode(data);
	}
}
