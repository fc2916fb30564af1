/*
 * get and post share request: a non-null body makes a JSON POST, a null one leaves a GET, and the
 * response is read whole into one string. A timeout or an error status surfaces as an IOException.
 */
package common;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

// Peticiones al servicio: devuelven el cuerpo de la respuesta, o "" si la petición falla
public class HttpHelper {
    public static String get(String url) {
        return request(url, null);
    }

    public static String post(String url, String body) {
        return request(url, body);
    }

    static String request(String url, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // setDoOutput(true) is what makes HttpURLConnection send a POST, so even an empty body
            // is posted.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes("UTF-8"));
                }
            }
            try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
                // \A matches only at the start of input, so the one token is the whole body; an
                // empty body gives no token.
                in.useDelimiter("\\A");
                return in.hasNext() ? in.next() : "";
            }
        } catch (IOException e) {
            return "";
        }
    }
}
