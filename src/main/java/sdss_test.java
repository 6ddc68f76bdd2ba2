/*
 * Requests a JPEG cutout through the ImgCutoutSoap interface and writes the returned bytes to a
 * file or to standard output. It exits with status 1 for a wrong argument count, 2 if the port
 * can't be obtained, and 3 if parsing or the call fails.
 */
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.rmi.RemoteException;

import org.obmemex.skyserver.ImgCutoutLocator;
import org.obmemex.skyserver.ImgCutoutSoap;

class sdss_test {
	public static void main(String[] args) throws RemoteException, IOException {
		ImgCutoutLocator locator = new ImgCutoutLocator();
		ImgCutoutSoap soap = null;
		// Check command line args
		if (args.length != 6) {
			System.err
					.println("Wrong arguments!!!"
							+ "\njava -jar sdss_cutout.jar [ra] [dec] [scale] [nxpixels] [nypixels] [filename]"
							+ "\n\n Written by Jan Novak (jnovak@mail.example)");
			System.exit(1);
		}

		try {
			soap = locator.getImgCutoutSoap();
		} catch (Exception e) {
			System.err.println("Error in getting the SOAP locator");
			System.err.println("Exception: " + e);

			System.exit(2);
		}

		byte[] img = null;
		try {
			// The last argument, opt, is sent as an empty string.
			img = soap.getJpeg(Double.valueOf(args[0]), Double.valueOf(args[1]), Double
					.valueOf(args[2]), Integer.parseInt(args[3]), Integer
					.parseInt(args[4]),"");
		} catch (Exception e) {
			System.err.println("Error in executing the SOAP call");
			System.err.println("Exception: " + e);

			System.exit(3);

		}
		OutputStream out = null;
		// "-" selects standard output, which is then closed after the write.
		if (args[5].compareTo("-") == 0)
			out = System.out;
		else
			out = new FileOutputStream(args[5]);
		out.write(img);
		out.close();
	}
}
