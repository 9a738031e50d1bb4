/*
 * Checks that ClientAuthConfigImpl writes changed settings back to the file and reads them again,
 * keeping the untouched values. It also checks that a secret key of any length other than 16 bytes
 * is refused on load and on save.
 */
package iros.gsb.sbe.client.config.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import iros.gsb.exception.SecKeyLengthException;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientAuthConfigImplTest {

	@Test
	void settingsSaveAndLoadBack(@TempDir Path dir) throws Exception {
		// Works on a copy, so saving never alters the shared sample settings.
		Path file = Files.copy(Path.of("conf/client.properties"), dir.resolve("client.properties"));
		ClientAuthConfigImpl conf = new ClientAuthConfigImpl();
		conf.loadAuthConfig(file.toString());
		assertEquals("https://localhost:8443/auth", conf.getAuthUri());
		conf.setId("another");
		conf.setSecKey("fedcba9876543210");
		conf.saveAuthConfig(file.toString());

		ClientAuthConfigImpl reloaded = new ClientAuthConfigImpl();
		reloaded.loadAuthConfig(file.toString());
		assertEquals("another", reloaded.getId());
		assertEquals("fedcba9876543210", reloaded.getSecKey());
		assertEquals("ARIA", reloaded.getEncodeType());
	}

	@Test
	void secretKeyOtherThanSixteenBytesIsRefused(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("client.properties");
		// Fifteen ASCII characters make a 15-byte key, one byte short, and the message reports
		// that length.
		Files.writeString(file, "secretKey=0123456789abcde\n");
		ClientAuthConfigImpl conf = new ClientAuthConfigImpl();
		SecKeyLengthException e = assertThrows(SecKeyLengthException.class, () -> conf.loadAuthConfig(file.toString()));
		assertEquals("secretKey must be 16 bytes, but is 15 bytes", e.getMessage());

		conf.setSecKey("0123456789abcde");
		// Saving checks the key length too, not only loading.
		assertThrows(SecKeyLengthException.class, () -> conf.saveAuthConfig(file.toString()));
	}
}
