package iros.gsb.constant;

/**
 * Result Status 를 정의하는 클래스
 */

public class ResultStatus {

	public static final String SUCCESS = "SUCCESS";
	public static final String FAIL = "FAIL";
}
