// Stand-in for the Renbedor backend: /GET_STORE answers the store, other paths apply the body's actions to its one user.
package com.renbedor.server;

import com.sun.net.httpserver.HttpServer;

import org.json.*;

import java.io.IOException;
import java.net.*;
import java.nio.file.*;

public class RenbedorServer {

    public static HttpServer start(int port, String storeFile) throws Exception {
        byte[] store = Files.readAllBytes(Paths.get(storeFile));
        JSONObject user = new JSONObject("{\"balance\":[0,0,0],\"goods\":{}}");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            byte[] answer = store;
            try {
                if (!exchange.getRequestURI().getPath().equals("/GET_STORE")) {
                    String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
                    JSONArray actions = new JSONObject(body.isEmpty() ? "{\"actions\":[]}" : body).getJSONArray("actions");
                    JSONArray balance = user.getJSONArray("balance");
                    JSONObject goods = user.getJSONObject("goods");
                    for (int i = 0; i < actions.length(); i++) {
                        JSONObject action = actions.getJSONObject(i);
                        int currency = action.getInt("currency");
                        balance.put(currency, balance.getInt(currency) + action.getInt("amount"));
                        if (!action.isNull("id"))
                            goods.put(action.getString("id"), goods.optInt(action.getString("id")) + action.getInt("quantity"));
                    }
                    answer = user.toString().getBytes("UTF-8");
                }
            } catch (Exception e) {
                throw new IOException(e);
            }
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        return server;
    }
}
