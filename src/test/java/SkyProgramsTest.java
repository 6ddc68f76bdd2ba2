/*
 * Tests the command-line programs and the SOAP client end to end against SkyServices, which is
 * started once on a free local port and set as the JVM's HTTP proxy. Plain-HTTP requests therefore
 * reach it whatever host they name. written runs a program in-process with a temp output file
 * appended, assertImage checks the magic bytes and the decoded size, and assertAsked checks the
 * query the server last received. The exit-code test instead starts child JVMs, because an exit
 * code can only be read from a separate process.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;
import org.obmemex.skyserver.ImgCutoutLocator;
import org.obmemex.skyserver.ImgCutoutSoap;

// The programs run against the stand-in stubs/SkyServices.java, reached as their HTTP proxy.
public class SkyProgramsTest {
	/**
	 * GIF files begin with the text GIF8 and JPEG files with the bytes 0xFF 0xD8; the JPEG prefix
	 * is written as chars so that ISO-8859-1 turns it back into those two bytes.
	 */
	static final String GIF = "GIF8", JPEG = "\u00ff\u00d8";
	/**
	 * Set by startStandIn before any test runs; child reuses it to pass the proxy to other JVMs.
	 */
	static int port;

	/**
	 * Lets a static main such as dss_get::main be passed as a value and run in this JVM.
	 */
	interface Program {
		void main(String[] args) throws Exception;
	}

	@BeforeClass
	public static void startStandIn() throws Exception {
		// Port 0 lets the system pick any free port, which is then read back from the bound
		// address.
		port = SkyServices.start(0).getAddress().getPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
	}

	static byte[] written(Program program, String... args) throws Exception {
		File file = File.createTempFile("sky", ".img");
		file.deleteOnExit();
		// The temp path becomes the last argument, so five position and size values become six
		// arguments.
		String[] all = Arrays.copyOf(args, args.length + 1);
		all[args.length] = file.getPath();
		program.main(all);
		return Files.readAllBytes(file.toPath());
	}

	static void assertImage(byte[] data, String magic, int width, int height) throws Exception {
		// Only the first magic.length bytes are compared, so the check fits both the 4-byte GIF
		// prefix and the 2-byte JPEG prefix.
		assertArrayEquals(magic.getBytes("ISO-8859-1"), Arrays.copyOf(data, magic.length()));
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
		assertEquals(width, img.getWidth());
		assertEquals(height, img.getHeight());
	}

	static void assertAsked(String query) {
		// The query only has to contain the fragment, and the full URI is the failure message when
		// it doesn't.
		assertTrue(SkyServices.lastRequest.toString(), SkyServices.lastRequest.getQuery().contains(query));
	}

	@Test
	public void dssGetWritesTheGifAsked() throws Exception {
		assertImage(written(dss_get::main, "10.68", "41.27", "1.5", "300", "200"), GIF, 300, 200);
		assertAsked("VCOORD=10.68,41.27&SFACTR=0.125");
	}

	@Test
	public void dssGet1WritesASquareGifOfTheSizeInArcminutes() throws Exception {
		// The query carries 3.0 for an input of 0.05, and SkyServices draws round(3.0 * 60) = 180
		// pixels per side, hence 180 by 180.
		assertImage(written(dss_get1::main, "10.68", "41.27", "0.05", "poss2ukstu_red"), GIF, 180, 180);
		assertAsked("v=poss2ukstu_red&r=10.68&d=41.27&h=3.0&w=3.0");
	}

	@Test
	public void twomassGetWritesTheGifAsked() throws Exception {
		assertImage(written(twomass_get::main, "266.4", "-29.0", "2", "90", "60"), GIF, 90, 60);
		assertAsked("VCOORD=266.4,-29.0&SFACTR=0.05");
		assertAsked("SURVEY=2MASS-K&");
	}

	@Test
	public void sdssTestWritesTheJpegAsked() throws Exception {
		assertImage(written(sdss_test::main, "10.68", "41.27", "0.4", "320", "240"), JPEG, 320, 240);
	}

	@Test
	public void soap12PortAnswersTheOtherCalls() throws Exception {
		// The host is never resolved: the proxy carries the POST to SkyServices, which answers any
		// path ending in .asmx.
		ImgCutoutSoap soap = new ImgCutoutLocator().getImgCutoutSoap12(new URL("http://cutout.example/ImgCutout/imgcutout.asmx"));
		assertImage(soap.getJpegQuery(10.68, 41.27, 0.4, 64, 48, "", "select 1"), JPEG, 64, 48);
		assertTrue(soap.revisions().length > 0);
	}

	static Process child(String program, String... args) throws Exception {
		// The proxy goes in as -D options, because System.setProperty in this JVM does not reach a
		// child process.
		List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=" + port, program));
		command.addAll(Arrays.asList(args));
		return new ProcessBuilder(command).start();
	}

	@Test
	public void checkedMistakesExitWithTheirCodes() throws Exception {
		String[][] programs = { { "dss_get", "dss_get.jar", "1", "2", "x", "90", "60", "-" },
				{ "dss_get1", "dss_get1.jar", "1", "x", "0.05", "2r", "-" },
				{ "twomass_get", "twomass_get.jar", "1", "2", "2", "x", "60", "-" },
				{ "sdss_test", "sdss_cutout.jar", "x", "2", "0.4", "90", "60", "-" } };
		for (String[] p : programs) {
			Process wrongCount = child(p[0], "1", "2");
			// stderr is drained before waitFor so that a full pipe cannot block the child.
			String usage = new String(wrongCount.getErrorStream().readAllBytes());
			assertEquals(p[0], 1, wrongCount.waitFor());
			assertTrue(usage, usage.contains("java -jar " + p[1] + " [ra] [dec]"));
			// Each argument set has the right count but holds a value such as x or 2r where a
			// number is expected, and exit code 3 is required. The final dash is the output path.
			Process unparsable = child(p[0], Arrays.copyOfRange(p, 2, p.length));
			unparsable.getErrorStream().readAllBytes();
			assertEquals(p[0], 3, unparsable.waitFor());
		}
		// A dash as the output path makes the program write the image to stdout, which is read
		// here.
		Process toStdout = child("twomass_get", "266.4", "-29.0", "2", "90", "60", "-");
		assertImage(toStdout.getInputStream().readAllBytes(), GIF, 90, 60);
		assertEquals(0, toStdout.waitFor());
	}
}
