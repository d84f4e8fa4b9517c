package com.elbeto.sdk.union.server;

import com.pelmetia.sdk.core.ConfigInfo;
import com.pelmetia.sdk.open.SYSDK;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * Stand-in for the union login server (a sign-in service, not rebuilt): a small HTTP server on
 * 127.0.0.1 at the token-check setting's address. It accepts a token that the channel SDK
 * stand-in issued and answers that account's union user; any other token is refused.
 */
public class LoginServer {

	private static HttpServer sServer;

	public static synchronized void start() throws IOException {
		if (sServer != null) {
			return;
		}
		URL url = new URL((String) ConfigInfo.getInstance().getConfigInfo().get("usdk_token_verify_url"));
		sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", url.getPort()), 0);
		sServer.createContext(url.getPath(), new HttpHandler() {

			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String account = null;
				for (String param : new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next().split("&")) {
					if (param.startsWith("token=")) {
						account = SYSDK.getInstance().getAccount(URLDecoder.decode(param.substring(6), "UTF-8"));
					}
				}
				String reply = account == null ? "{\"success\":false,\"msg\":\"token is invalid\"}"
						: "{\"success\":true,\"uid\":" + JSONObject.quote("u_" + account)
								+ ",\"userName\":" + JSONObject.quote(account) + "}";
				byte[] body = reply.getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		sServer.start();
	}

	public static synchronized void stop() {
		if (sServer != null) {
			sServer.stop(0);
			sServer = null;
		}
	}
}
