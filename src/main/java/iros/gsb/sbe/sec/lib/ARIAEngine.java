package iros.gsb.sbe.sec.lib;

import iros.gsb.constant.BitNumConstant;

import java.security.InvalidKeyException;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * ARIA 블록 암호 (128, 192, 256 bit 키, 16 byte 블록).
 * 암호 연산 자체는 Bouncy Castle의 ARIAEngine에 맡긴다.
 */
public class ARIAEngine {

	private final int keySize;
	private byte[] masterKey;
	private BlockCipher encEngine;
	private BlockCipher decEngine;

	/**
	 * @param keySize 키 비트 수 (128, 192, 256)
	 * @throws InvalidKeyException 그 외의 비트 수
	 */
	public ARIAEngine(int keySize) throws InvalidKeyException {
		if (keySize != BitNumConstant.LITTLEBIT.getBitNum() && keySize != BitNumConstant.MEDIUMBIT.getBitNum()
				&& keySize != BitNumConstant.BIGBIT.getBitNum()) {
			throw new InvalidKeyException("ARIA key size must be 128, 192 or 256: " + keySize);
		}
		this.keySize = keySize;
	}

	/**
	 * @param masterKey 비밀키, 앞의 keySize/8 byte를 사용한다.
	 * @throws InvalidKeyException 키가 keySize/8 byte보다 짧은 경우
	 */
	public void setKey(byte[] masterKey) throws InvalidKeyException {
		if (masterKey.length < keySize / 8) {
			throw new InvalidKeyException("ARIA-" + keySize + " needs a key of " + keySize / 8 + " bytes, not " + masterKey.length);
		}
		this.masterKey = new byte[keySize / 8];
		System.arraycopy(masterKey, 0, this.masterKey, 0, keySize / 8);
	}

	/**
	 * 비밀키로부터 암호화, 복호화 라운드키를 만든다.
	 */
	public void setupRoundKeys() {
		encEngine = new org.bouncycastle.crypto.engines.ARIAEngine();
		encEngine.init(true, new KeyParameter(masterKey));
		decEngine = new org.bouncycastle.crypto.engines.ARIAEngine();
		decEngine.init(false, new KeyParameter(masterKey));
	}

	/**
	 * 16 byte 한 블록을 암호화한다.
	 */
	public void encrypt(byte[] in, int inOff, byte[] out, int outOff) {
		encEngine.processBlock(in, inOff, out, outOff);
	}

	/**
	 * 16 byte 한 블록을 복호화한다.
	 */
	public void decrypt(byte[] in, int inOff, byte[] out, int outOff) {
		decEngine.processBlock(in, inOff, out, outOff);
	}
}
