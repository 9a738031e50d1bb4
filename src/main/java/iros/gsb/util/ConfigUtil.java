/*
 * Holds one shared properties configuration in a static field that load fills; load must run
 * before getProperty, setProperty or save, which dereference it. Changes made through setProperty
 * stay in memory until save writes them to a file.
 */
package iros.gsb.util;

import java.io.File;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

public class ConfigUtil {

	private static PropertiesConfiguration propertyConfig;

	/**
	 * Load configuration file
	 * 
	 * @param fileName
	 * @throws ConfigurationException
	 */
	public static void load(String fileName) throws ConfigurationException {
		// A fresh object on each call means a second load replaces earlier keys rather than
		// merging with them.
		propertyConfig = new PropertiesConfiguration();
		propertyConfig.load(new File(fileName));
	}

	public static String getProperty(String key) {
		// A missing key yields an empty string, so callers cannot tell it apart from a key set to
		// "".
		return propertyConfig.getProperty(key) == null ? "" : propertyConfig.getProperty(key).toString();
	}

	public static void setProperty(String key, Object value) {
		propertyConfig.setProperty(key, value);
	}

	public static void save(String fileName) throws ConfigurationException {
		propertyConfig.save(new File(fileName));
	}

	public static PropertiesConfiguration getpropertyConfig() {
		return propertyConfig;
	}
}
