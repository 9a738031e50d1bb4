package iros.gsb.sbe.sec.config.impl;

import iros.gsb.constant.BitNumConstant;
import iros.gsb.sbe.sec.config.IEncryptConfig;
import iros.gsb.util.ConfigUtil;

import org.apache.commons.configuration.ConfigurationException;

/**
 * Encrypt를 위한 Configuration
 * 주 정보는 암호화 알고리즘, 비트수 그리고 (Symmetric, Private)암호화 키
 *
 */
public class EncryptConfigImpl implements IEncryptConfig {

	/* 암호화 알고리즘 */
	private String encodeType;
	
	/* 암호화 비트수 */
	private int bitNum;
	
	/* 암호화 키*/
	private String secKey;
	
	public EncryptConfigImpl() {
	}

	public EncryptConfigImpl(String encodeType, int bitNum, String secKey) {
		this.encodeType = encodeType;
		this.bitNum = bitNum;
		this.secKey = secKey;
	}

	/* (non-Javadoc)
	 * @see iros.gsb.sbe.sec.config.IEncryptConfig#getEncodeType()
	 */
	public String getEncodeType() {
		return encodeType;
	}

	/* (non-Javadoc)
	 * @see iros.gsb.sbe.sec.config.IEncryptConfig#setEncodeType(java.lang.String)
	 */
	public void setEncodeType(String encodeType) {
		this.encodeType = encodeType;
	}

	/* (non-Javadoc)
	 * @see iros.gsb.sbe.sec.config.IEncryptConfig#getBitNum()
	 */
	public int getBitNum() {
		return bitNum;
	}

	/* (non-Javadoc)
	 * @see iros.gsb.sbe.sec.config.IEncryptConfig#setBitNum(int)
	 */
	public void setBitNum(int bitNum) {
		this.bitNum = bitNum;
	}

	/* (non-Javadoc)
	 * @see iros.gsb.sbe.sec.config.IEncryptConfig#getSecKey()
	 */
	public String getSecKey() {
		return secKey;
	}

	/* (non-Javadoc)
	 * @see iros.gsb.sbe.sec.config.IEncryptConfig#setSecKey(java.lang.String)
	 */
	public void setSecKey(String secKey) {
		this.secKey = secKey;
	}
	
	
	/**
	 * 환경설정파일을 이용하여 EncryptConfigImpl의 상태정보 세팅
	 * @param fileName
	 * @throws ConfigurationException
	 */
	public void loadConfig(String fileName) throws ConfigurationException{
		// 설정파일로부터 설정정보를 읽어온다.
		ConfigUtil.load(fileName);
		
		// 알고리즘, 비트수 정보, 대칭키 정보를 얻어 각각의 속성값에 셋팅한다.
		Object[] key = new Object[3];
		key[0] = ConfigUtil.getProperty("encodeType");
		key[1] = ConfigUtil.getProperty("bitNum");
		key[2] = ConfigUtil.getProperty("secretKey");
		
		this.encodeType = key[0] == null?"":key[0].toString();
		this.bitNum = key[1] == null || "".equals(key[1])?BitNumConstant.LITTLEBIT.getBitNum():Integer.valueOf(key[1].toString()).intValue();
		this.secKey = key[2] == null?"":key[2].toString();
	}

	/**
	 * 암호화 설정 정보를 지정된 파일에 저장한다.
	 * @param fileName
	 * @throws ConfigurationException
	 */
	public void saveConfig(String fileName) throws ConfigurationException {
		try{
			//설정파일을 읽어 들임.
			ConfigUtil.load(fileName);
			
			// 암호화 설정 정보를 설정정보파일의 해당 항목에 세팅한다.
			ConfigUtil.setProperty("encodeType", this.encodeType);
			ConfigUtil.setProperty("bitNum", Integer.valueOf(this.bitNum).toString());
			ConfigUtil.setProperty("secretKey", this.secKey);
			
			// 설정정보를 파일로 저장
			ConfigUtil.save(fileName);
		}catch (Exception e) {
			throw new ConfigurationException(e.getMessage(), e);
		}
		
	}

}
