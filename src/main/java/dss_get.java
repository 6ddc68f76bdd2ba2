/*
 * Downloads a Digitized Sky Survey GIF from the SkyView pskcall service and saves it. main checks
 * for six arguments and parses them. get_url then builds the query string, and the HTTP response
 * is streamed to the named file, or to standard output when the name is "-".
 */
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.rmi.RemoteException;

class dss_get {
	public static String get_url(double ra, double dec, double scale,
			int nxPixels, int nyPixels) {
		// Coordinates are joined as "ra,dec" in VCOORD, doubles use Java's default formatting, and
		// nothing is URL-encoded.
		return "http://skyview.gsfc.nasa.gov/cgi-bin/pskcall?"
				+ "SURVEY=Digitized%20Sky%20Survey&RETURN=GIF&" + "PIXELX="
				+ nxPixels + "&PIXELY=" + nyPixels + "&VCOORD=" + ra + ","
				+ dec + "&SFACTR=" + scale;
	}

	@SuppressWarnings("unused")
	public static void main(String[] args) throws RemoteException, IOException,
			URISyntaxException {
		// Check command line args
		if (args.length != 6) {
			System.err
					.println("Wrong arguments!!!"
							+ "\njava -jar dss_get.jar [ra] [dec] [scale] [nxpixels] [nypixels] [filename]"
							+ "\n\n Written by Jan Novak (jnovak@mail.example)");
			System.exit(1);
		}
		String url = null;

		byte[] buf = new byte[1024];

		int len;
		try {
			double scale = Double.parseDouble(args[2]);
			int nxPixels = Integer.parseInt(args[3]);
			int nyPixels = Integer.parseInt(args[4]);

			// The scale factor depends on the width alone: scale 1.5 and 400 pixels give 600/3600
			// ≈ 0.167.
			url = get_url(Double.parseDouble(args[0]), Double.parseDouble(args[1]),
					scale * nxPixels / 3600., nxPixels,
					nyPixels);
		} catch (Exception e) {
			System.err.println("Error in executing the SIAP call");
			System.err.println("Exception: " + e);

			// Any parse failure ends here with status 3, before a connection is opened.
			System.exit(3);

		}
		InputStream in = new URL(url).openConnection().getInputStream();
		OutputStream out = null;
		if (args[5].compareTo("-") == 0)
			out = System.out;
		else
			out = new FileOutputStream(args[5]);
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
	}
}
