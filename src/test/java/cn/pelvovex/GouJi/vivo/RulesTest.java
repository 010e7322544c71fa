/*
 * Checks two helpers. VivoSignUtils.getVivoSign should leave out empty values and the signature
 * and signMethod pairs, join the rest in key order, append md5 of the key and hash the whole.
 * MD5.getFileDigest should give the hex MD5 of a readable file and an empty string for a path that
 * can't be read.
 */
package cn.pelvovex.GouJi.vivo;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.cocos2dx.lib.MD5;
import org.cocos2dx.lib.VivoSignUtils;
import org.junit.Test;

public class RulesTest {
	@Test
	public void vivoSignLeavesOutEmptyValuesAndSignatureKeysAndSortsKeys() {
		// md5("a=1&b=2&" + md5("k")), worked out apart from the code
		assertEquals("b78fd3acead1737015dc5df9236fe3ad",
			VivoSignUtils.getVivoSign(GameTest.params("b", "2", "signature", "x", "c", "", "a", "1", "signMethod", "MD5"), "k"));
	}
	
	@Test
	public void fileDigestIsHexMd5OrEmptyWhenUnreadable() throws Exception {
		File file = File.createTempFile("md5", ".so");
		file.deleteOnExit();
		Files.write(file.toPath(), "abc".getBytes("UTF-8"));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.getFileDigest(file.getPath()));
		assertEquals("", MD5.getFileDigest(file.getPath() + ".missing"));
	}
}
