package iros.gsb.sbe.sec;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;

/**
 *	Messge Encrypt Interface
 *	Security Binary Element(SBE)에 적용되는 메시지의 암호화 인터페이스
 *
 */
public interface IEncrypt{
	
	/**
	 * @return encType
	 */
	public String getEncType();

	/**
	 * @param encType the encType to set
	 */
	public void setEncType(String encType);

	/**
	 * @return bitNum
	 */
	public int getBitNum();

	/**
	 * @param bitNum the bitNum to set
	 */
	public void setBitNum(int bitNum);

	/**
	 * @param secKey the secKey to set
	 */
	public void setSecKey(String secKey);

	/**
	 * @return secKey
	 */
	public String getSecKey();

	/**
	 * 입력된 평문 문자열을 지정된 암호화 알고리즘에 의해 암호화를 실시한다.
	 * @param inData
	 * @return
	 * @throws InvalidKeyException
	 * @throws UnsupportedEncodingException 
	 */
	public String encrypt(String inData) throws InvalidKeyException, UnsupportedEncodingException;

	/**
	 * 입력된 암호문 문자열을 지정된 암호화 알고리즘에 의해 복호화를 실시한다.
	 * @param inData
	 * @return
	 * @throws InvalidKeyException
	 * @throws UnsupportedEncodingException 
	 */
	public String decrypt(String inData) throws InvalidKeyException, UnsupportedEncodingException;
	
	/**
	 * 입력된 평문 문자열을 지정된 암호화 알고리즘에 의해 암호화를 실시한다.
	 * @param inData
	 * @return
	 * @throws InvalidKeyException 
	 */
	public byte[] encrypt(byte[] inData) throws InvalidKeyException;
	
	/**
	 * 입력된 암호문 문자열을 지정된 암호화 알고리즘에 의해 복호화를 실시한다.
	 * @param inData
	 * @return
	 * @throws InvalidKeyException
	 * @throws UnsupportedEncodingException 
	 */
	public byte[] decrypt(byte[] inData) throws InvalidKeyException, UnsupportedEncodingException;

}
