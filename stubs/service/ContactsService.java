/*
 * Loads the contact list from a JSON file, then serves it over local HTTPS behind a loopback proxy
 * whose port the caller reads from port(). The proxy thread reads each client's request headers up
 * to the blank line without looking at them, replies that the connection is established, and
 * relays bytes both ways to the HTTPS server on two daemon threads. handle passes each /api/ path,
 * query parameters and request body to answer. answer is synchronized, so calls on the shared
 * contacts map and captured set run one at a time; stop() closes the proxy, which ends the accept
 * loop.
 */
package service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the contacts service at Config.WS (not reachable here): an HTTPS server on this machine serving
 * AddContactCode, DameContactos and actualizaContactos under /api/. It knows the fair's contacts from the data file
 * (contacts.json beside this file; "Capturado": true marks those this exhibitor captured on another device) and keeps
 * what it is sent in memory. Its key and certificate for the service's host are in KEYS, made by the build, whose
 * tests trust it. The app reaches it through its proxy, https.proxyHost=127.0.0.1 and https.proxyPort=port().
 */
public class ContactsService {
    public static final String DATA = "stubs/service/contacts.json";
    public static final String KEYS = "target/service.p12";
    static final char[] KEYS_PASSWORD = "service".toCharArray();
    final Map<String, JSONObject> contacts = new LinkedHashMap<>(); // by RentadorCode
    final Set<String> captured = new LinkedHashSet<>();
    final HttpsServer server;
    final ServerSocket proxy = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());

    public ContactsService(String dataFile) throws IOException, JSONException, GeneralSecurityException {
        JSONArray data = new JSONArray(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        for (int i = 0; i < data.length(); i++) {
            JSONObject contact = data.getJSONObject(i);
            contacts.put(contact.getString("RentadorCode"), contact);
            if (contact.optBoolean("Capturado"))
                capture(contact);
            contact.remove("Capturado");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYS)) {
            keys.load(in, KEYS_PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, KEYS_PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/api/", this::handle);
        server.start();
        daemon(this::tunnel);
    }

    public int port() {
        return proxy.getLocalPort();
    }

    public void stop() throws IOException {
        proxy.close();
        server.stop(0);
    }

    // The proxy: answers each CONNECT and joins its connection to the HTTPS server, both ways
    void tunnel() {
        try {
            while (true) {
                Socket app = proxy.accept();
                Socket https = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort());
                String request = "";
                for (int c = 0; !request.endsWith("\r\n\r\n") && (c = app.getInputStream().read()) >= 0; )
                    request += (char) c;
                app.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                daemon(() -> pipe(app, https));
                daemon(() -> pipe(https, app));
            }
        } catch (IOException e) {
            // closed by stop()
        }
    }

    static void pipe(Socket from, Socket to) {
        try (from; to) {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException e) {
            // the other side closed
        }
    }

    static void daemon(Runnable run) {
        Thread thread = new Thread(run);
        thread.setDaemon(true);
        thread.start();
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
