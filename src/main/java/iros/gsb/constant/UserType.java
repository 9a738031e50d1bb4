package iros.gsb.constant;

/**
 * 서비스 인증을 수행할때 사용하는 서비스 사용자 유형
 *
 */

public class UserType {

	/**
	 * 서비스를 실제 사용할 사용자
	 */
	public static final String USER = "U";
	
	/**
	 * 서비스를 제공해주는 사용자
	 */
	public static final String PROVIDER = "P";
	
}
