package iros.gsb.sbe.sec.config;

import org.apache.commons.configuration.ConfigurationException;

/**
 * Message Encrypt를 위한 Configuration 인터페이스
 *
 */
public interface IEncryptConfig {

	/**
	 * @return encodeType
	 */
	public String getEncodeType();

	/**
	 * @param encodeType the encodeType to set
	 */
	public void setEncodeType(String encodeType);

	/**
	 * @return bitNum
	 */
	public int getBitNum();

	/**
	 * @param bitNum the bitNum to set
	 */
	public void setBitNum(int bitNum);

	/**
	 * @return secKey
	 */
	public String getSecKey();

	/**
	 * @param secKey the secKey to set
	 */
	public void setSecKey(String secKey);
	
	/**
	 * 환경설정파일을 이용하여 EncryptConfigImpl의 상태정보 세팅
	 * @param fileName
	 * @throws ConfigurationException
	 */
	public void loadConfig(String fileName) throws ConfigurationException;
	
	/**
	 * 설정정보를 파일에 저장한다..
	 * @param fileName
	 * @throws ConfigurationException
	 */
	public void saveConfig(String fileName) throws ConfigurationException;

}
