// Server stand-in for the app's backend: one parsed HTTP request (query, form, multipart, JSON body).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/** Every field of a request under one map, whichever way it was sent; file parts apart. */
final class Request {
    /** A file part of a multipart body. */
    static final class Upload {
        final String fileName, contentType;
        final byte[] data;

        Upload(String fileName, String contentType, byte[] data) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    final String method, path, lang, token;
    final Map<String, String> params = new LinkedHashMap<>();
    final Map<String, Upload> files = new LinkedHashMap<>();
    /** True when the body carried fields (form, multipart or JSON), even empty ones. */
    boolean hasBody;

    Request(HttpExchange ex) throws IOException {
        method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        path = ex.getRequestURI().getPath();
        String l = ex.getRequestHeaders().getFirst("lang");
        lang = "ar".equals(l) ? "ar" : "en";
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        token = auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : null;
        parseUrlEncoded(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length == 0 || type == null) return;
        String lower = type.toLowerCase(Locale.ROOT);
        if (lower.startsWith("application/x-www-form-urlencoded")) {
            hasBody = true;
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
        } else if (lower.startsWith("multipart/")) {
            hasBody = true;
            parseMultipart(body, boundary(type));
        } else if (lower.contains("json")) {
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (e.isJsonObject()) {
                hasBody = true;
                for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                    if (f.getValue().isJsonPrimitive()) params.put(f.getKey(), f.getValue().getAsString());
                }
            }
        }
    }

    /** The trimmed value, or null when absent or blank. */
    String get(String name) {
        String v = params.get(name);
        return v == null || v.trim().isEmpty() ? null : v.trim();
    }

    int getInt(String name, int def) {
        try {
            String v = get(name);
            return v == null ? def : (int) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    Double getDouble(String name) {
        try {
            String v = get(name);
            return v == null ? null : Double.valueOf(v);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private void parseUrlEncoded(String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static String boundary(String contentType) {
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                String b = p.substring(9);
                return b.startsWith("\"") ? b.substring(1, b.length() - 1) : b;
            }
        }
        throw new IllegalArgumentException("multipart without boundary");
    }

    /** Splits on "--boundary"; each part is headers, a blank line, then its bytes up to CRLF. */
    private void parseMultipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String headers = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataStart = headEnd + 4, dataEnd = next - 2; // CRLF before the next delimiter
            byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(body, dataStart, data, 0, data.length);
            String name = null, fileName = null, type = null;
            for (String h : headers.split("\r\n")) {
                String lower = h.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-disposition:")) {
                    name = attribute(h, "name");
                    fileName = attribute(h, "filename");
                } else if (lower.startsWith("content-type:")) {
                    type = h.substring(13).trim();
                }
            }
            if (name != null) {
                if (fileName != null) {
                    files.put(name, new Upload(fileName, type == null ? "application/octet-stream" : type, data));
                } else {
                    String v = new String(data, StandardCharsets.UTF_8);
                    // Retrofit's Gson converter writes @Part values as JSON: "text" keeps its quotes.
                    if (type != null && type.contains("json") && v.startsWith("\"")) v = JsonParser.parseString(v).getAsString();
                    params.put(name, v);
                }
            }
            pos = next;
        }
    }

    private static String attribute(String header, String attr) {
        for (String p : header.split(";")) {
            p = p.trim();
            if (p.startsWith(attr + "=")) {
                String v = p.substring(attr.length() + 1);
                return v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2 ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
