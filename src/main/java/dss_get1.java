/*
 * Fetches a GIF of a square sky field from the STScI DSS search service. main requires five
 * arguments and passes the position, size and survey code to get_url. It then copies the HTTP
 * response into the named file, or to standard output when the name is "-".
 */
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.rmi.RemoteException;

class dss_get1 {
	public static String get_url(double ra, double dec, double size,
			String survey) {
		// The same arcminute value is used for both h and w, so the field is square: size 0.25
		// gives 15.0.
		double sizeArcmin = size * 60.;
		return "http://archive.stsci.edu/cgi-bin/dss_search?" + "&e=J2000"
				+ "&f=gif&c=none&fov=NONE&v3=" + "&v="+survey+"&r="
				+ ra + "&d=" + dec + "&h=" + sizeArcmin + "&w=" + sizeArcmin;
	}

	@SuppressWarnings("unused")
	public static void main(String[] args) throws RemoteException, IOException,
			URISyntaxException {
		// Check command line args
		if (args.length != 5)

			{
				System.err
						.println("Wrong arguments!!!"
								+ "\njava -jar dss_get1.jar [ra] [dec] [size] [survey] [filename]\n"
								+ "survey can be:\n"
								+ " \t'poss2ukstu_red' POSS2/UKSTU Red\n"
								+ "    'poss2ukstu_blue'POSS2/UKSTU Blue\n"
								+ "    'poss2ukstu_ir' POSS2/UKSTU IR\n"
								+ "    'poss1_red' POSS1 Red\n"
								+ "    'poss1_blue' POSS1 Blue\n"
								+ "    'quickv' Quick-V\n"
								+ "    'phase2_gsc2' HST Phase 2 (GSC2)\n"
								+ "    'phase2_gsc1' HST Phase 2 (GSC1)\n"
								+ "    '2b' DSS2 blue\n"
								+ "    '2r' DSS2 red\n"
								+ "    '1' DSS1\n"
								+ "\n Written by Jan Novak (jnovak@mail.example)");
				System.exit(1);
			}
		String url = null;

		byte[] buf = new byte[1024];

		int len;
		try {
			double size = Double.parseDouble(args[2]);
			// The survey code is sent unchecked; the usage text lists the values it may take.
			String survey = args[3];

			url = get_url(Double.parseDouble(args[0]), Double.parseDouble(args[1]),
					size, survey);
		} catch (Exception e) {
			System.err.println("Error in executing the SIAP call");
			System.err.println("Exception: " + e);

			System.exit(3);

		}
		InputStream in = new URL(url).openConnection().getInputStream();
		OutputStream out = null;
		if (args[4].compareTo("-") == 0)
			out = System.out;
		else
			out = new FileOutputStream(args[4]);
		// read returns -1 only at end of stream, and each pass writes just the len bytes read, so
		// a short final read adds no stale buffer bytes.
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
	}
}
