package service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the contacts service at Config.WS (not reachable here): an HTTP server on this machine serving
 * AddContactCode, DameContactos and actualizaContactos under /api/. It knows the fair's contacts from the data file
 * (contacts.json beside this file; "Capturado": true marks those this exhibitor captured on another device) and keeps
 * what it is sent in memory. The app reaches it through http.proxyHost=127.0.0.1 and http.proxyPort=port().
 */
public class ContactsService {
    public static final String DATA = "stubs/service/contacts.json";
    final Map<String, JSONObject> contacts = new LinkedHashMap<>(); // by RentadorCode
    final Set<String> captured = new LinkedHashSet<>();
    final HttpServer server;

    public ContactsService(String dataFile) throws IOException, JSONException {
        JSONArray data = new JSONArray(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        for (int i = 0; i < data.length(); i++) {
            JSONObject contact = data.getJSONObject(i);
            contacts.put(contact.getString("RentadorCode"), contact);
            if (contact.optBoolean("Capturado"))
                capture(contact);
            contact.remove("Capturado");
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    void handle(HttpExchange exchange) throws IOException {
        String answer;
        try (Scanner in = new Scanner(exchange.getRequestBody(), "UTF-8")) {
            in.useDelimiter("\\A");
            answer = answer(exchange.getRequestURI().getPath().substring("/api/".length()),
                    params(exchange.getRequestURI().getRawQuery()), in.hasNext() ? in.next() : "");
        } catch (JSONException e) {
            answer = "error: " + e.getMessage();
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null)
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        return params;
    }

    synchronized String answer(String call, Map<String, String> params, String body) throws JSONException {
        switch (call) {
            case "AddContactCode":
                String code = params.getOrDefault("x", "").trim();
                for (JSONObject contact : contacts.values())
                    if (code.equalsIgnoreCase(contact.getString("RentadorCode")) || code.equalsIgnoreCase(contact.optString("XCode"))) {
                        if (params.containsKey("co"))
                            contact.put("Comercial", params.get("co"));
                        if (!captured.contains(contact.getString("RentadorCode")))
                            capture(contact).put("FechaCreacion", "/Date(" + System.currentTimeMillis() + ")/");
                        return contact.toString();
                    }
                return "error: unknown code " + code;
            case "DameContactos":
                Set<String> held = new LinkedHashSet<>();
                JSONArray codes = new JSONObject(body).getJSONArray("rentadorCodes");
                for (int i = 0; i < codes.length(); i++)
                    held.add(codes.getString(i));
                JSONArray missing = new JSONArray();
                for (String capturedCode : captured)
                    if (!held.contains(capturedCode))
                        missing.put(contacts.get(capturedCode));
                return missing.toString();
            case "actualizaContactos":
                JSONArray sent = new JSONArray(body);
                for (int i = 0; i < sent.length(); i++)
                    capture(sent.getJSONObject(i));
                return "ok";
            default:
                return "error: unknown call " + call;
        }
    }

    // Held by the service for this exhibitor: uploaded, not local to a device
    JSONObject capture(JSONObject contact) throws JSONException {
        contacts.put(contact.getString("RentadorCode"), contact);
        captured.add(contact.getString("RentadorCode"));
        return contact.put("Local", false).put("Subido", true).put("Modificado", false);
    }
}
