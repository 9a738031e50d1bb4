package iros.gsb.constant;

/**
 * 서비스 인증 방식을 정의하는 클래스
 */

public enum AuthType {
	/** 비밀키(secretKey)를 이용한 인증 */
	KEY
}
