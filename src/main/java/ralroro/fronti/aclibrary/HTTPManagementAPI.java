/*
 * Sends one blocking HTTP request per call: each public method passes its method, headers and
 * parameters to request, which opens the connection, sets the timeouts and headers and writes any
 * form body, and then body or getResponseCode reads the answer. The instance keeps no per-call
 * state, so the one singleton is shared by all callers, and calls must run off Android's main
 * thread.
 */
package ralroro.fronti.aclibrary;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * The cloud's HTTP calls: form-encoded parameters, the given headers. getMethodPOST, GET and PUT
 * return the body of a 2xx answer and null otherwise; getMethodPOST2 returns the status code as text.
 */
public class HTTPManagementAPI {
    private static HTTPManagementAPI instance;

    /**
     * Synchronized on the class, so two first callers cannot each create an instance.
     */
    public static synchronized HTTPManagementAPI getInstance() {
        if (instance == null) {
            instance = new HTTPManagementAPI();
        }
        return instance;
    }

    public String getMethodPOST(String url, Map<String, String> params, Map<String, String> headers) throws Exception {
        HttpURLConnection conn = request("POST", url, headers, params);
        return body(conn);
    }

    public String getMethodPOST2(String url, Map<String, String> params, Map<String, String> headers) throws Exception {
        HttpURLConnection conn = request("POST", url, headers, params);
        return String.valueOf(conn.getResponseCode());
    }

    /**
     * Here parameters come after headers, unlike getMethodPOST; they go into the query string, and
     * an empty or null map leaves the URL bare.
     */
    public String getMethodGET(String url, Map<String, String> headers, Map<String, String> params) throws Exception {
        String query = encode(params);
        HttpURLConnection conn = request("GET", query.isEmpty() ? url : url + "?" + query, headers, null);
        return body(conn);
    }

    public String getMethodPUT(String url, Map<String, String> headers, Map<String, String> params) throws Exception {
        HttpURLConnection conn = request("PUT", url, headers, params);
        return body(conn);
    }

    private HttpURLConnection request(String method, String url, Map<String, String> headers, Map<String, String> params) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        // Ten-second limits on connecting and on each read make a silent server throw an exception
        // rather than hang the caller.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                conn.setRequestProperty(h.getKey(), h.getValue());
            }
        }
        // A non-null map always produces a form body, even an empty one; GET passes null, so it
        // never writes a body.
        if (params != null) {
            byte[] form = encode(params).getBytes("UTF-8");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream os = conn.getOutputStream();
            os.write(form);
            os.close();
        }
        return conn;
    }

    /**
     * Example: {a="x y", b=null} gives a=x+y&b= in the map's iteration order, since URLEncoder
     * turns spaces into '+'.
     */
    private static String encode(Map<String, String> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> p : params.entrySet()) {
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static String body(HttpURLConnection conn) throws Exception {
        // getResponseCode sends the request if it has not gone yet; a 401 and a 500 both come back
        // as null, so of these methods only getMethodPOST2 reports the status.
        int code = conn.getResponseCode();
        if (code < 200 || code > 299) {
            conn.disconnect();
            return null;
        }
        InputStream is = conn.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // Reads 4 KB chunks until the stream ends and decodes the whole body as UTF-8.
        while ((n = is.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        is.close();
        return out.toString("UTF-8");
    }
}
