package iros.gsb.sbe.sec.lib;

import java.nio.ByteBuffer;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * SEED 블록 암호 (128 bit 키, 16 byte 블록).
 * 암호 연산 자체는 Bouncy Castle의 SEEDEngine에 맡긴다. Bouncy Castle은 라운드키를 키로부터
 * 직접 만들므로, 라운드키 배열의 앞 4개 int가 128 bit 사용자 키를 SeedEncrypt, SeedDecrypt로 전달한다.
 */
public class SEEDEngine {

	/**
	 * @param roundKey 라운드키 배열 (int 4개 이상)
	 * @param userKey 16 byte 사용자 키
	 */
	public static void SeedRoundKey(int[] roundKey, byte[] userKey) {
		ByteBuffer.wrap(userKey, 0, 16).asIntBuffer().get(roundKey, 0, 4);
	}

	/**
	 * 16 byte 한 블록을 암호화한다.
	 */
	public static void SeedEncrypt(byte[] in, int[] roundKey, byte[] out) {
		engine(true, roundKey).processBlock(in, 0, out, 0);
	}

	/**
	 * 16 byte 한 블록을 복호화한다.
	 */
	public static void SeedDecrypt(byte[] in, int[] roundKey, byte[] out) {
		engine(false, roundKey).processBlock(in, 0, out, 0);
	}

	private static BlockCipher engine(boolean forEncryption, int[] roundKey) {
		ByteBuffer userKey = ByteBuffer.allocate(16);
		userKey.asIntBuffer().put(roundKey, 0, 4);
		BlockCipher engine = new org.bouncycastle.crypto.engines.SEEDEngine();
		engine.init(forEncryption, new KeyParameter(userKey.array()));
		return engine;
	}
}
