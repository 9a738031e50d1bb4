/*
 * Checks EncryptImpl's ARIA and SEED block ciphers against fixed plaintext and ciphertext pairs,
 * and its refusal of a key shorter than the bit count needs. It also checks that encryption
 * settings saved by EncryptConfigImpl load back, with bitNum defaulting to 128.
 */
package iros.gsb.sbe.sec.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import iros.gsb.sbe.sec.config.impl.EncryptConfigImpl;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.InvalidKeyException;
import java.util.HexFormat;

import org.apache.commons.configuration.ConfigurationException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EncryptImplTest {

	private static byte[] hex(String hex) {
		return HexFormat.of().parseHex(hex);
	}

	/**
	 * ISO-8859-1 maps each byte to one char, so every byte value of the hex key survives as a
	 * 16-character string.
	 */
	private static String key(String hex) {
		return new String(hex(hex), StandardCharsets.ISO_8859_1);
	}

	@Test
	void ariaAndSeedGiveTheKnownAnswers() throws Exception {
		EncryptImpl aria = new EncryptImpl("ARIA", 128, key("000102030405060708090a0b0c0d0e0f"));
		byte[] ariaPlain = hex("00112233445566778899aabbccddeeff");
		// A 16-byte block encrypts to exactly 16 bytes, so a whole block gets no padding.
		byte[] ariaCipher = aria.encrypt(ariaPlain);
		assertArrayEquals(hex("d718fbd6ab644c739da95f3be6451778"), ariaCipher);
		assertArrayEquals(ariaPlain, aria.decrypt(ariaCipher));

		EncryptImpl seed = new EncryptImpl("SEED", 128, key("00000000000000000000000000000000"));
		byte[] seedPlain = hex("000102030405060708090a0b0c0d0e0f");
		byte[] seedCipher = seed.encrypt(seedPlain);
		assertArrayEquals(hex("5ebac6e0054e166819aff1cc6d346cdb"), seedCipher);
		assertArrayEquals(seedPlain, seed.decrypt(seedCipher));
	}

	@Test
	void ariaKeyShorterThanItsBitNumIsRefused() {
		// ARIA-256 needs 32 key bytes but gets 16; construction succeeds, and the refusal comes on
		// encrypt.
		EncryptImpl aria = new EncryptImpl("ARIA", 256, "0123456789abcdef");
		assertThrows(InvalidKeyException.class, () -> aria.encrypt(new byte[16]));
	}

	@Test
	void encryptionSettingsSaveAndLoadWithBitNumDefault(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("enc.properties");
		Files.writeString(file, "encodeType=SEED\nsecretKey=0123456789abcdef\n");
		EncryptImpl loaded = new EncryptImpl(file.toString());
		assertEquals("SEED", loaded.getEncType());
		assertEquals(128, loaded.getBitNum());

		// Overwrites the SEED settings, so the reload must show ARIA and 256.
		new EncryptConfigImpl("ARIA", 256, "0123456789abcdef0123456789abcdef").saveConfig(file.toString());
		EncryptImpl saved = new EncryptImpl(file.toString());
		assertEquals("ARIA", saved.getEncType());
		assertEquals(256, saved.getBitNum());
		assertEquals("plain text", saved.decrypt(saved.encrypt("plain text")).trim());

		// A file in a folder that does not exist cannot be saved.
		assertThrows(ConfigurationException.class, () -> new EncryptConfigImpl("ARIA", 128, "0123456789abcdef")
				.saveConfig(dir.resolve("missing/enc.properties").toString()));
	}
}
