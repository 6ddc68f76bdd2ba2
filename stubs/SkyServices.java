// Stand-in for the outside image services (pskcall, dss_search and the image-cutout SOAP *.asmx), which
// can't be reached from here. Start: java stubs/SkyServices.java 8089; programs use it as their HTTP proxy.
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class SkyServices {
	static final String SDSS = "http://skyserver.sdss.org/";
	static volatile URI lastRequest;

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", SkyServices::handle);
		server.start();
		return server;
	}

	static void handle(HttpExchange ex) throws IOException {
		URI uri = lastRequest = ex.getRequestURI();
		String path = uri.getPath();
		if (path.endsWith(".asmx") && ex.getRequestMethod().equals("POST")) {
			soap(ex);
			return;
		}
		try {
			Map<String, String> q = new HashMap<>();
			for (String pair : String.valueOf(uri.getQuery()).split("&"))
				if (pair.indexOf('=') > 0)
					q.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
			byte[] gif;
			// Only VCOORD, PIXELX and PIXELY are read; SURVEY, SFACTR and any other parameter are
			// ignored. The real SkyView service uses them to choose the survey and the field.
			if (path.equals("/cgi-bin/pskcall")) {
				String[] position = param(q, "VCOORD").split(",");
				gif = sky(Double.parseDouble(position[0]), Double.parseDouble(position[1]),
						Integer.parseInt(param(q, "PIXELX")), Integer.parseInt(param(q, "PIXELY")), "gif");
			} else if (path.equals("/cgi-bin/dss_search")) {
				// w and h are in arcminutes, drawn at one pixel an arcsecond
				gif = sky(Double.parseDouble(param(q, "r")), Double.parseDouble(param(q, "d")),
						(int) Math.round(Double.parseDouble(param(q, "w")) * 60), (int) Math.round(Double.parseDouble(param(q, "h")) * 60), "gif");
			} else {
				throw new IllegalArgumentException("no such service: " + path);
			}
			reply(ex, 200, "image/gif", gif);
		} catch (RuntimeException e) {
			reply(ex, 400, "text/plain", ("Cannot read the request: " + e).getBytes());
		}
	}

	static String param(Map<String, String> q, String name) {
		if (q.get(name) == null)
			throw new IllegalArgumentException("missing parameter " + name);
		return q.get(name);
	}

	/**
	 * Draws a dark field with 3 to 10 white dots seeded from the coordinates, so a position always
	 * yields the same picture. This is not survey imagery like the real services return.
	 */
	static byte[] sky(double ra, double dec, int width, int height, String format) throws IOException {
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(5, 5, 20));
		g.fillRect(0, 0, width, height);
		g.setColor(Color.WHITE);
		Random random = new Random(Double.hashCode(ra) * 31L + Double.hashCode(dec));
		for (int stars = 3 + random.nextInt(8); stars > 0; stars--) {
			int size = 1 + random.nextInt(4);
			g.fillOval(random.nextInt(width), random.nextInt(height), size, size);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, format, out);
		return out.toByteArray();
	}

	// Answers GetJpeg, GetJpegQuery and Revisions in the SOAP version the request came in.
	static void soap(HttpExchange ex) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		boolean soap12 = type != null && type.startsWith("application/soap+xml");
		String ns = soap12 ? "http://www.w3.org/2003/05/soap-envelope" : "http://schemas.xmlsoap.org/soap/envelope/";
		String body;
		int status = 200;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document doc = factory.newDocumentBuilder().parse(ex.getRequestBody());
			NodeList nodes = doc.getElementsByTagNameNS(SDSS, "*");
			String op = nodes.getLength() == 0 ? null : nodes.item(0).getLocalName();
			Map<String, String> q = new HashMap<>();
			for (int i = 1; i < nodes.getLength(); i++)
				q.put(nodes.item(i).getLocalName(), nodes.item(i).getTextContent());
			if ("Revisions".equals(op)) {
				body = "<string>SkyServices stand-in, revision 1</string>";
			} else if ("GetJpeg".equals(op) || "GetJpegQuery".equals(op)) {
				// Only the position and the size are used; scale_, opt_ and query_ are ignored,
				// whereas the real cutout service uses scale and options to shape the image.
				body = Base64.getEncoder().encodeToString(sky(Double.parseDouble(param(q, "ra_")), Double.parseDouble(param(q, "dec_")),
						Integer.parseInt(param(q, "width_")), Integer.parseInt(param(q, "height_")), "jpeg"));
			} else {
				throw new IllegalArgumentException("no operation this service knows: " + op);
			}
			body = "<" + op + "Response xmlns=\"" + SDSS + "\"><" + op + "Result>" + body + "</" + op + "Result></" + op + "Response>";
		} catch (Exception e) {
			String reason = ("Cannot read the request: " + e).replace("&", "&amp;").replace("<", "&lt;");
			body = soap12 ? "<s:Fault><s:Code><s:Value>s:Sender</s:Value></s:Code><s:Reason><s:Text xml:lang=\"en\">" + reason + "</s:Text></s:Reason></s:Fault>"
					: "<s:Fault><faultcode>s:Client</faultcode><faultstring>" + reason + "</faultstring></s:Fault>";
			status = 500;
		}
		reply(ex, status, (soap12 ? "application/soap+xml" : "text/xml") + "; charset=utf-8",
				("<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"" + ns + "\"><s:Body>" + body + "</s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8));
	}

	static void reply(HttpExchange ex, int status, String type, byte[] content) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, content.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(content);
		}
	}
}
