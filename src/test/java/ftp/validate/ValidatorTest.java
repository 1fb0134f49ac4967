/*
 * Exercises the static Validator methods on single-entry Properties from prop, checking the value
 * each returns on good input and the ValidateException, with its message, on bad input.
 */
package ftp.validate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Properties;

import org.junit.Test;

public class ValidatorTest {

	/**
	 * Builds a Properties holding only the given key, so each assertion feeds exactly one setting.
	 */
	private static Properties prop(String key, String value) {
		Properties prop = new Properties();
		prop.setProperty(key, value);
		return prop;
	}

	@Test
	public void missingOrEmptyValuesAreRejected() throws Exception {
		assertEquals("v", Validator.validateNullCheck(prop("k", "v"), "k"));
		assertEquals("k is null.", assertThrows(ValidateException.class,
				() -> Validator.validateNullCheck(prop("k", ""), "k")).getMessage());
		assertThrows(ValidateException.class, () -> Validator.validateNullCheck(new Properties(), "k"));
	}

	@Test
	public void baseDirKeepsOnlyItsFirstLevel() throws Exception {
		// A relative and an absolute path both reduce to their first segment with one leading
		// slash; a bare slash has no segment and is rejected.
		assertEquals("/data", Validator.validateBaseDir(prop("baseDir", "data/img/x")));
		assertEquals("/data", Validator.validateBaseDir(prop("baseDir", "/data/img")));
		assertThrows(ValidateException.class, () -> Validator.validateBaseDir(prop("baseDir", "/")));
	}

	@Test
	public void quotaFallsBackToItsMinimum() throws Exception {
		assertEquals("2000000", Validator.validateQuota(prop("quota", "2000000")));
		// A value past the int range is still accepted, while 500, an all-zero string and a
		// non-numeric string each yield 1000000 rather than an exception.
		assertEquals("5000000000", Validator.validateQuota(prop("quota", "5000000000")));
		assertEquals("1000000", Validator.validateQuota(prop("quota", "500")));
		assertEquals("1000000", Validator.validateQuota(prop("quota", "000")));
		assertEquals("1000000", Validator.validateQuota(prop("quota", "12a")));
	}

	@Test
	public void portMustBeDigits() throws Exception {
		// Leading zeros survive, since the port comes back as the same string.
		assertEquals("0021", Validator.validatePort(prop("port", "0021")));
		assertEquals("port is not Number.", assertThrows(ValidateException.class,
				() -> Validator.validatePort(prop("port", "21a"))).getMessage());
	}
}
