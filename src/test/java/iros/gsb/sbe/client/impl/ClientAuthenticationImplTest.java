/*
 * Checks that makeKeyStore imports every certificate of a PEM file as a trusted entry, named
 * defaultalias and then defaultalias with 1 appended. It also checks that an empty keystorename
 * puts keystore.ImportKey in the user's home. The certificates come from the JDK's keytool, run as
 * a child process.
 */
package iros.gsb.sbe.client.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientAuthenticationImplTest {

	/**
	 * Runs the JDK's keytool on a scratch made.p12 with its output discarded; any nonzero exit
	 * fails the test.
	 */
	private static void keytool(Path dir, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(List.of(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
				"-keystore", dir.resolve("made.p12").toString(), "-storepass", "changeit", "-noprompt"));
		cmd.addAll(List.of(args));
		assertEquals(0, new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor());
	}

	/** Writes a file of two PEM certificates, made by keytool, and settings that name it. */
	private static Path settings(Path dir, String keystorename) throws Exception {
		Path certs = dir.resolve("certs.pem");
		for (String alias : List.of("one", "two")) {
			keytool(dir, "-genkeypair", "-alias", alias, "-keyalg", "EC", "-dname", "CN=" + alias);
			keytool(dir, "-exportcert", "-rfc", "-alias", alias, "-file", dir.resolve(alias + ".pem").toString());
			// Both exported certificates are appended to one file, so it holds two PEM blocks.
			Files.writeString(certs, Files.readString(dir.resolve(alias + ".pem")), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		}
		Path file = dir.resolve("client.properties");
		// keystorename is written as given, so an empty string stays an empty value.
		Files.writeString(file, "certPath=" + certs + "\nkeypass=changeit\ndefaultalias=gsb\nkeystorename=" + keystorename
				+ "\nsecretKey=0123456789abcdef\n");
		return file;
	}

	private static List<String> trustedAliases(Path keyStore) throws Exception {
		// Loads the made store as JKS with changeit, the keypass in the settings, and requires
		// every alias to be a certificate entry; sorting fixes the order for comparison.
		KeyStore ks = KeyStore.getInstance("JKS");
		try (FileInputStream in = new FileInputStream(keyStore.toFile())) {
			ks.load(in, "changeit".toCharArray());
		}
		List<String> aliases = Collections.list(ks.aliases());
		Collections.sort(aliases);
		for (String alias : aliases)
			assertTrue(ks.isCertificateEntry(alias));
		return aliases;
	}

	@Test
	void keyStoreHoldsEveryCertificateOfTheFile(@TempDir Path dir) throws Exception {
		Path keyStore = dir.resolve("client.jks");
		ClientAuthenticationImpl auth = new ClientAuthenticationImpl(settings(dir, keyStore.toString()).toString());
		assertTrue(auth.makeKeyStore());
		assertEquals(List.of("gsb", "gsb1"), trustedAliases(keyStore));
	}

	@Test
	void emptyKeyStoreNameMeansTheUsersHome(@TempDir Path dir) throws Exception {
		String home = System.getProperty("user.home");
		// user.home points at the temp folder only while makeKeyStore runs and is restored in
		// finally, so other tests see the real home.
		System.setProperty("user.home", dir.toString());
		try {
			assertTrue(new ClientAuthenticationImpl(settings(dir, "").toString()).makeKeyStore());
		} finally {
			System.setProperty("user.home", home);
		}
		assertEquals(List.of("gsb", "gsb1"), trustedAliases(dir.resolve("keystore.ImportKey")));
	}
}
