package iros.gsb.sbe.sec.impl;

import iros.gsb.constant.BitNumConstant;
import iros.gsb.sbe.client.config.impl.ClientAuthConfigImpl;
import iros.gsb.sbe.sec.IEncrypt;
import iros.gsb.sbe.sec.config.IEncryptConfig;
import iros.gsb.sbe.sec.config.impl.EncryptConfigImpl;
import iros.gsb.sbe.sec.lib.ARIAEngine;
import iros.gsb.sbe.sec.lib.SEEDEngine;
import iros.gsb.util.Base64Utils;
import iros.gsb.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;

import org.apache.commons.configuration.ConfigurationException;

/**
 * Security Binary Element(SBE)에 적용되는 메시지의 암호화 클래스
 *
 */
public class EncryptImpl implements IEncrypt {

	/* 암호화 알고리즘*/
	private String encType;
	
	/* 암호화 비트수*/
	private int bitNum;
	
	/* Symmetric, Private 암호화 키값 */
	private String secKey;
	
	public EncryptImpl() {
	}

    public EncryptImpl(ClientAuthConfigImpl conf) {
		this.encType = conf.getEncodeType();
		this.bitNum = "".equals(conf.getBitNum())?BitNumConstant.LITTLEBIT.getBitNum():Integer.parseInt(conf.getBitNum());
		this.secKey = conf.getSecKey();
	}

	
	public EncryptImpl(String encType, int bitNum, String secKey) {
		this.encType = encType;
		this.bitNum = bitNum;
		this.secKey = secKey;
	}
    
    
    public EncryptImpl(String fileName) throws ConfigurationException {
		IEncryptConfig encryptcfg = new EncryptConfigImpl();
		encryptcfg.loadConfig(fileName);
		
		this.encType = encryptcfg.getEncodeType();
		this.bitNum = encryptcfg.getBitNum();
		this.secKey = encryptcfg.getSecKey();
	}


	/**
	 * @return encType
	 */
	public String getEncType() {
		return encType;
	}

	/**
	 * @param encType the encType to set
	 */
	public void setEncType(String encType) {
		this.encType = encType;
	}

	/**
	 * @return bitNum
	 */
	public int getBitNum() {
		return bitNum;
	}

	/**
	 * @param bitNum the bitNum to set
	 */
	public void setBitNum(int bitNum) {
		this.bitNum = bitNum;
	}

	/**
	 * @param secKey the secKey to set
	 */
	public void setSecKey(String secKey) {
		this.secKey = secKey;
	}

	/**
	 * @return secKey
	 */
	public String getSecKey() {
		return secKey;
	}

	/**
	 * 입력된 평문 문자열을 지정된 암호화 알고리즘에 의해 암호화를 실시한다.
	 * @param inData
	 * @return
	 * @throws InvalidKeyException
	 */
	public String encrypt(String inData) throws InvalidKeyException, UnsupportedEncodingException {
		
		//16byte 블록 단위 처리, 평문의 바이트 수가 16의 배수가 아닐시 공백으로 우측 padding 
		byte[] indt = encrypt(StringUtil.strPadding16(inData, " ").getBytes());
		
		//Base64 인코딩 실시, String으로 형변환하여 반환
		return new String(Base64Utils.encode(indt));
	}
    
	
	/**
	 * 입력된 암호문 문자열을 지정된 암호화 알고리즘에 의해 복호화를 실시한다.
	 * @param inData
	 * @return
	 * @throws InvalidKeyException
	 */
	public String decrypt(String inData) throws InvalidKeyException, UnsupportedEncodingException {
		/* Base64 디코딩 실시 */
		byte[] indt = Base64Utils.decode(inData);
		
		
		/* 복호화 후 String으로 형변환하여 반환 */
		return new String(decrypt(indt));
	}
	
	/**
	 * 입력된 평문 문자열을 지정된 암호화 알고리즘에 의해 암호화를 실시한다.
	 * @param inData
	 * @return
	 * @throws InvalidKeyException
	 */
	public byte[] encrypt(byte[] inData) throws InvalidKeyException {
		
		byte[] retval = null;
		
		/* 1. ARIA 암호화를 수행하는 경우 */
		if("ARIA".equals(this.getEncType())){
			retval = encryptARIA(inData);
		}else if("SEED".equals(this.getEncType())){
		/* 2. SEED 암호화를 수행하는 경우 */
			retval = encryptSEED(inData);
		}
		
		return retval;
	}

	
	/**
	 * 입력된 암호문 문자열을 지정된 암호화 알고리즘에 의해 복호화를 실시한다.
	 * @param inData
	 * @return
	 * @throws InvalidKeyException
	 */
	public byte[] decrypt(byte[] inData) throws InvalidKeyException {

		byte[] retval = null;
	
		/* 1. ARIA 복호화를 수행하는 경우 */
		if("ARIA".equals(this.getEncType())){
			retval = decryptARIA(inData);
		}else if("SEED".equals(this.getEncType())){
		/* 2. SEED 복호화를 수행하는 경우 */ 
			retval = decryptSEED(inData);
		}
		
		return retval;
	}
    
	
	/**
	 * ARIA 암호화 알고리즘 수행
	 * @param inData 평문 바이트 배열
	 * @return
	 * @throws InvalidKeyException
	 */
	private byte[] encryptARIA(byte[] inData) throws InvalidKeyException {

		int bitNum = getBitNum();           // key length 128(default), 192, 256
		
		ARIAEngine ariaInstance = new ARIAEngine(bitNum);   // ARIA 인스턴스 생성
		
		byte[] sKey = null;       // sKey secret key
		byte[] plainData = null;  // plainData plain text
		byte[] cypherData = null; // cypherData cypher text
	
		sKey = this.secKey.getBytes();    	
	
		plainData = inData;
		
		int dataLen = plainData.length;
		cypherData = new byte[dataLen];
		
		//16byte 블록 단위 처리	
		byte[] tmpPlainData = new byte[16];
		byte[] tmpCypherData = new byte[16];
			
		ariaInstance.setKey(sKey);      // set secret key for plaintext/cypertext
		ariaInstance.setupRoundKeys();  // generate round keys form secret key
		
		int index = 0;
		//블록 단위 처리
		for(int i=0; i<(plainData.length/16); i++){
			index = (16*i);
			for(int j=0; j<16; j++){	
				tmpPlainData[j] = plainData[index +j];	
			}
			ariaInstance.encrypt(tmpPlainData, 0, tmpCypherData, 0);

			for(int j=0; j<16; j++){
				cypherData[index + j] = tmpCypherData[j];
			}
		}//for
		
		return cypherData;
	}
	

	/**
	 * ARIA 복호화 알고리즘 수행
	 * @param inData 암호문 바이트 배열
	 * @return
	 * @throws InvalidKeyException
	 */
	private byte[] decryptARIA(byte[] inData) throws InvalidKeyException {

		int bitNum = getBitNum();           // key length 128(default), 192, 256

		ARIAEngine ariaInstance = new ARIAEngine(bitNum);   // ARIA 인스턴스 생성
		
		byte[] sKey = null;       // sKey secret key
		byte[] cypherData = null;  // cypherData cypher text
		byte[] decryptedData = null;

		sKey = this.secKey.getBytes();   
		
		cypherData = inData;
		
		int dataLen = cypherData.length;
		decryptedData = new byte[dataLen];
		
		//16byte 블록 단위 처리
		byte[] tmpCypherData = new byte[16];
		byte[] tmpDecryptedData = new byte[16];

		ariaInstance.setKey(sKey);          // set secret key for plaintext/cypertext
		ariaInstance.setupRoundKeys();      // generate round keys form secret key
		
		int index = 0;
		for(int i=0; i<(cypherData.length/16); i++){
			index = (16*i);
			for(int j=0; j<16; j++){	
				tmpCypherData[j] = cypherData[index + j];
			}
			ariaInstance.decrypt(tmpCypherData, 0, tmpDecryptedData, 0);
			
			for(int j=0; j<16; j++){
				decryptedData[index + j] = tmpDecryptedData[j];
			}
		}
		
		return decryptedData;
	}
 
	/**
	 * SEED 암호화 알고리즘 수행
	 * @param inData
	 * @return
	 * @throws InvalidKeyException 
	 */
	private byte[] encryptSEED(byte[] inData) throws InvalidKeyException {
		int[] pdwRoundKey = new int[32];
		byte[] pbUserKey = null;       // sKey secret key
		byte[] pbData = null;  // pbData plain text
		byte[] cypherData = null; // cypherData cypher text
	
		pbUserKey = secKey.getBytes();    	
		pbData = inData;
		
		int dataLen = pbData.length;
		cypherData = new byte[dataLen];
		
		//16byte 블록 단위 처리	
		byte[] tmpCypherData = new byte[16];
		byte[] tmpPlainData = new byte[16];
		 
		SEEDEngine.SeedRoundKey(pdwRoundKey, pbUserKey);
		
		int index = 0;
		//블록 단위 처리
		for(int i=0; i<(pbData.length/16); i++){
			index = (16*i);
			for(int j=0; j<16; j++){	
				tmpPlainData[j] = pbData[index +j];	
			}
			SEEDEngine.SeedEncrypt(tmpPlainData, pdwRoundKey, tmpCypherData);

			for(int j=0; j<16; j++){
				cypherData[index + j] = tmpCypherData[j];
			}
		}//for
		
		return cypherData;
	}

	
	
	/**
	 * SEED 복호화 알고리즘 수행 
	 * @param inData
	 * @return
	 * @throws InvalidKeyException
	 */
	private byte[] decryptSEED(byte[] inData) throws InvalidKeyException {
		int[] pdwRoundKey = new int[32];
		byte[] pbUserKey = null;       // sKey secret key
		byte[] cypherData = null;  // cypherData cypher text
		byte[] decryptedData = null;

		pbUserKey = this.secKey.getBytes();   
		
		cypherData = inData;
		
		int dataLen = cypherData.length;
		decryptedData = new byte[dataLen];
		
		//16byte 블록 단위 처리
		byte[] tmpCypherData = new byte[16];
		byte[] tmpDecryptedData = new byte[16];

		SEEDEngine.SeedRoundKey(pdwRoundKey, pbUserKey);
		
		int index = 0;
		for(int i=0; i<(cypherData.length/16); i++){
			index = (16*i);
			for(int j=0; j<16; j++){	
				tmpCypherData[j] = cypherData[index + j];
			}
			SEEDEngine.SeedDecrypt(tmpCypherData, pdwRoundKey, tmpDecryptedData);
			
			for(int j=0; j<16; j++){
				decryptedData[index + j] = tmpDecryptedData[j];
			}
		} //for
		
		return decryptedData;
	}

}
