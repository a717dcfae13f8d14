/*
 * Unit tests of the crypto helpers: MD5Utils digests bytes and renders them as upper-case hex, and
 * ImageCrypter encrypts image bytes with a 16-character key into whole 16-byte blocks that decrypt
 * back with that key and give null with any other.
 */
package hk.syratro.hktaxidriver.util.CryptoHelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import org.junit.Test;

public class CryptoHelperTest {

	@Test
	public void md5DigestIsUpperCaseHex() {
		byte[] digest = MD5Utils.digest("abc".getBytes(StandardCharsets.UTF_8));
		// The expected value is the standard MD5 of "abc" written in capitals, so bytesToHex must
		// emit upper-case digits.
		assertEquals("900150983CD24FB0D6963F7D28E17F72", MD5Utils.bytesToHex(digest));
	}

	@Test
	public void imageIsEncryptedWithTheDriversKeyAndDecryptsBack() {
		byte[] image = "\u0089PNG image bytes of a driving licence".getBytes(StandardCharsets.ISO_8859_1);
		ImageCrypter crypter = new ImageCrypter();
		byte[] sealed = crypter.encrypt("0123456789abcdef", image);

		// The 37 image bytes must come out as whole 16-byte blocks.
		assertEquals(0, sealed.length % 16);
		assertFalse(Arrays.equals(image, Arrays.copyOf(sealed, image.length)));
		// a zero IV: the same key gives the same bytes, so the server can decrypt with the key alone
		assertArrayEquals(sealed, crypter.encrypt("0123456789abcdef", image));
		assertArrayEquals(image, crypter.decrypt("0123456789abcdef", sealed));
		// another driver's key can't read it
		assertNull(crypter.decrypt("fedcba9876543210", sealed));
	}

	/**
	 * The 9-byte key "short key" must throw IllegalArgumentException.
	 */
	@Test(expected = IllegalArgumentException.class)
	public void aKeyThatIsNotSixteenBytesIsRefused() {
		new ImageCrypter().encrypt("short key", new byte[] { 1, 2, 3 });
	}
}
