package iros.gsb.exception;

/**
 * 암호화 키(secretKey)의 길이가 16 byte가 아닐 때 발생하는 예외
 */
public class SecKeyLengthException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param length 설정된 secretKey의 byte 길이
	 */
	public SecKeyLengthException(int length) {
		super("secretKey must be 16 bytes, but is " + length + " bytes");
	}
}
