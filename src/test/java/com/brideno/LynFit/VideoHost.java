package com.brideno.LynFit;

import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** The video host of the shipped data, stubs/videos served on localhost:8642, for a test class. */
public class VideoHost extends ExternalResource {

	public static final Path VIDEOS = Paths.get("stubs/videos");
	private HttpServer server;

	@Override
	protected void before() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8642), 0);
		server.createContext("/", exchange -> {
			Path file = VIDEOS.resolve(exchange.getRequestURI().getPath().substring(1));
			if (Files.isRegularFile(file)) {
				exchange.sendResponseHeaders(200, Files.size(file));
				try (OutputStream out = exchange.getResponseBody()) {
					Files.copy(file, out);
				}
			} else {
				// A length of -1 tells the server the 404 has no body.
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
	}

	@Override
	protected void after() {
		server.stop(0);
	}
}
