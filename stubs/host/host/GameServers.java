package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.lib.MD5;

// Stand-in for the game's servers, which can't be had here: a JDK HttpServer on 127.0.0.1 that answers update.php
// with the url and md5 of the game library stand-in (the "game.library" setting), serves that library zipped, and
// answers hwechat.php and halipay.php with the pay type a test's own call set (0, the plugins' pay, unless set).
// The app's https requests to the servers' host names are routed to it; other https requests go out as usual.
public class GameServers {
	private static final String[] HOSTS = { "init.publisher.example", "open.gamesite.example" };
	private static final String PORT = "gameservers.port";
	
	public int mPayType = 0;
	private final HttpServer mServer;
	
	public GameServers() throws IOException {
		route();
		
		String str_library = System.getProperty("game.library");
		final String str_md5 = MD5.getFileDigest(str_library);
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream zos = new ZipOutputStream(zip)) {
			zos.putNextEntry(new ZipEntry("libcocos2dcpp.so"));
			zos.write(Files.readAllBytes(Paths.get(str_library)));
		}
		final byte[] zip_bytes = zip.toByteArray();
		
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/mobile/update.php", exchange -> answer(exchange, String.format(
			"{\"resdata\":{\"url\":\"https://%s/mobile/libcocos2dcpp.zip\",\"md5\":\"%s\"}}", HOSTS[0], str_md5)
			.getBytes(StandardCharsets.UTF_8)));
		mServer.createContext("/mobile/libcocos2dcpp.zip", exchange -> answer(exchange, zip_bytes));
		mServer.createContext("/mobile/hwechat.php", exchange -> answer(exchange, pay_type()));
		mServer.createContext("/mobile/halipay.php", exchange -> answer(exchange, pay_type()));
		mServer.start();
		System.setProperty(PORT, String.valueOf(mServer.getAddress().getPort()));
	}
	
	public void stop() {
		mServer.stop(0);
	}
	
	private byte[] pay_type() {
		return String.format("{\"type\":%d}", mPayType).getBytes(StandardCharsets.UTF_8);
	}
	
	private static void answer(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(body);
		}
	}
	
	// once a JVM: the table lives in System properties, as each Robolectric sandbox has its own statics
	private static synchronized void route() throws IOException {
		if(System.getProperty(PORT) != null)
			return;
		System.setProperty(PORT, "0");
		
		final URL https = new URL("https://localhost/");
		URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
			@Override
			protected URLConnection openConnection(URL url) throws IOException {
				for (String host : HOSTS) {
					if(host.equals(url.getHost()))
						return new URL("http", "127.0.0.1", Integer.parseInt(System.getProperty(PORT)), url.getFile()).openConnection();
				}
				return new URL(https, url.toString()).openConnection();
			}
		});
	}
}
