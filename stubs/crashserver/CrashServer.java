// Stand-in for the crash-report server (the maker's server is not to be had): a JDK HttpServer on
// loopback. GET /settings answers the settings it was given; each body posted to /report or
// /networklog is saved in the folder as NNNN-report.json or NNNN-networklog.json, in arrival order.
package crashserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

public final class CrashServer
{
	/** Arguments: port, folder, settings as a JSON object (default {}). */
	public static void main(String[] args) throws IOException
	{
		start(Integer.parseInt(args[0]), new File(args[1]), args.length > 2 ? args[2] : "{}");
		System.out.println("Crash server on 127.0.0.1:" + args[0] + ", saving to " + args[1]);
	}

	public static HttpServer start(int port, final File folder, final String settings) throws IOException
	{
		folder.mkdirs();
		final AtomicInteger count = new AtomicInteger();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/settings", exchange -> reply(exchange, settings));
		HttpHandler save = exchange -> {
			String name = String.format("%04d-%s.json", count.incrementAndGet(), exchange.getHttpContext().getPath().substring(1));
			Files.write(new File(folder, name).toPath(), exchange.getRequestBody().readAllBytes());
			reply(exchange, "{}");
		};
		server.createContext("/report", save);
		server.createContext("/networklog", save);
		server.start();
		return server;
	}

	private static void reply(HttpExchange exchange, String text) throws IOException
	{
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}
}
