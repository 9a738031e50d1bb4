package iros.gsb.constant;

/**
 * 비트 수를 결정하는 클래스
 */

public enum BitNumConstant {
	/** 128 bit */
	LITTLEBIT(128),

	/** 192 bit */
	MEDIUMBIT(192),

	/** 256 bit */
	BIGBIT(256);

	private final int bitNum;

	BitNumConstant(int bitNum) {
		this.bitNum = bitNum;
	}

	public int getBitNum() {
		return bitNum;
	}

}
