/*
 * Runs a blocking HTTP GET and returns the whole response body as UTF-8 text. It must run off the
 * main thread; CategoriesQuery calls it from doInBackground.
 */
package tj.avera.mi.classes;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HttpHandler.java
 * Makes GET requests to the shop's API
 */
public class HttpHandler
{
    final String TAG = getClass().getSimpleName();

    /**
     * @return the response body as UTF-8 text, or null when the request fails or is refused
     */
    public String makeServiceCall(String reqUrl) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(reqUrl).openConnection();
            connection.setRequestMethod("GET");
            // Any status other than 200 gives null, including other 2xx codes.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "HTTP " + connection.getResponseCode());
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream, and the loop also stops on 0.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            // The body is decoded only after all of it is buffered, so a multibyte UTF-8 character
            // split across two 4096-byte reads still decodes correctly.
            return body.toString("UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "IOException: " + e.getMessage());
            return null;
        } finally {
            // This runs on every path, including the early return for a non-200 status and the
            // IOException path.
            if (connection != null) connection.disconnect();
        }
    }
}
