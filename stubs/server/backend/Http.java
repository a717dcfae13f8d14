// Part of the backend stand-in: it stands in for the app's own HTTP server (and the mPay payment
// gateway's PayRequest.jsp), which can't be had. This file holds the plumbing: reading a request
// (query, JSON body, multipart form, url-encoded form) and writing a reply.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

final class Http {

    private Http() {
    }

    /** Envelope writer: keeps "error": null in a success reply, as the app's server sends it. */
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** An error the app shows or matches: answered as {"error": message}. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;

        ApiError(String message) {
            super(message);
        }
    }

    /** One part of a multipart form. */
    static final class Part {
        final String name;
        final String filename;
        final String contentType;
        final byte[] bytes;

        Part(String name, String filename, String contentType, byte[] bytes) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.bytes = bytes;
        }

        String text() {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    /** A request as read off the wire. */
    static final class Req {
        final String method;
        final String path;
        final Map<String, String> query;
        final String contentType;
        final byte[] body;
        /** The JSON body, when the request has one (else null). */
        final JsonObject json;
        /** Multipart parts or url-encoded form fields, by name (empty when neither). */
        final Map<String, Part> parts;

        Req(String method, String path, Map<String, String> query, String contentType, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.contentType = contentType == null ? "" : contentType;
            this.body = body;
            String ct = this.contentType.toLowerCase();
            JsonObject j = null;
            Map<String, Part> p = new LinkedHashMap<>();
            if (ct.startsWith("multipart/")) {
                p = parseMultipart(body, boundaryOf(this.contentType));
            } else if (ct.startsWith("application/x-www-form-urlencoded")) {
                for (Map.Entry<String, String> e : parseUrlEncoded(new String(body, StandardCharsets.UTF_8)).entrySet()) {
                    p.put(e.getKey(), new Part(e.getKey(), null, null,
                            e.getValue() == null ? null : e.getValue().getBytes(StandardCharsets.UTF_8)));
                }
            } else if (body.length > 0) {
                try {
                    JsonElement el = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                    if (el.isJsonObject()) {
                        j = el.getAsJsonObject();
                    }
                } catch (RuntimeException ignored) {
                    // not JSON: left to the endpoint
                }
            }
            this.json = j;
            this.parts = p;
        }

        boolean isMultipart() {
            return contentType.toLowerCase().startsWith("multipart/");
        }

        boolean has(String name) {
            return str(name) != null;
        }

        /** A field by name from the JSON body, the form parts or the query, as text. */
        String str(String name) {
            if (json != null && json.has(name) && !json.get(name).isJsonNull()) {
                JsonElement e = json.get(name);
                return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
            Part part = parts.get(name);
            if (part != null && part.filename == null && part.bytes != null) {
                return part.text();
            }
            return query.get(name);
        }

        /** A required text field; a missing one is answered with the given error. */
        String need(String name, String error) {
            String v = str(name);
            if (v == null || v.trim().isEmpty()) {
                throw new ApiError(error);
            }
            return v;
        }

        Integer integer(String name) {
            String v = str(name);
            if (v == null || v.trim().isEmpty()) {
                return null;
            }
            try {
                return (int) Double.parseDouble(v.trim());
            } catch (NumberFormatException e) {
                throw new ApiError("參數格式不正確：" + name);
            }
        }

        Double number(String name) {
            String v = str(name);
            if (v == null || v.trim().isEmpty()) {
                return null;
            }
            try {
                return Double.parseDouble(v.trim());
            } catch (NumberFormatException e) {
                throw new ApiError("參數格式不正確：" + name);
            }
        }

        /** The file part of a multipart form, or null. */
        Part file(String name) {
            Part part = parts.get(name);
            return part != null && part.filename != null ? part : null;
        }

        JsonObject object(String name) {
            if (json != null && json.has(name) && json.get(name).isJsonObject()) {
                return json.getAsJsonObject(name);
            }
            return null;
        }
    }

    /** A reply: always HTTP 200, as the app never looks at the status code. */
    static final class Reply {
        final String contentType;
        final byte[] bytes;

        Reply(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }

        static Reply ok(JsonElement data) {
            JsonObject o = new JsonObject();
            o.add("data", data);
            o.add("error", null);
            return json(o);
        }

        static Reply error(String message) {
            JsonObject o = new JsonObject();
            o.addProperty("error", message);
            return json(o);
        }

        static Reply json(JsonElement o) {
            return new Reply("application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
        }

        static Reply html(String html) {
            return new Reply("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    static Req read(HttpExchange ex) throws IOException {
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        String rawQuery = ex.getRequestURI().getRawQuery();
        Map<String, String> query = rawQuery == null ? new LinkedHashMap<>() : parseUrlEncoded(rawQuery);
        return new Req(ex.getRequestMethod().toUpperCase(), ex.getRequestURI().getPath(), query,
                ex.getRequestHeaders().getFirst("Content-Type"), body);
    }

    static void write(HttpExchange ex, Reply reply) throws IOException {
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(200, reply.bytes.length == 0 ? -1 : reply.bytes.length);
        if (reply.bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.bytes);
            }
        }
        ex.close();
    }

    /** name=value pairs; a bare name (no '=') maps to null, as a form entity sends a null value. */
    static Map<String, String> parseUrlEncoded(String s) {
        Map<String, String> map = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) {
            return map;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? null : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), v == null ? null : URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String boundaryOf(String contentType) {
        for (String piece : contentType.split(";")) {
            String p = piece.trim();
            if (p.toLowerCase().startsWith("boundary=")) {
                String b = p.substring("boundary=".length());
                if (b.startsWith("\"") && b.endsWith("\"") && b.length() >= 2) {
                    b = b.substring(1, b.length() - 1);
                }
                return b;
            }
        }
        throw new ApiError("multipart 格式不正確");
    }

    /** Splits a multipart/form-data body; byte for byte, so file parts stay exactly as sent. */
    private static Map<String, Part> parseMultipart(byte[] body, String boundary) {
        Map<String, Part> parts = new LinkedHashMap<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            start += 2; // CRLF after the delimiter
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd < 0) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int dataStart = headersEnd + 4;
            int next = indexOf(body, delimiter, dataStart);
            if (next < 0) {
                break;
            }
            int dataEnd = next - 2; // CRLF before the next delimiter
            byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(body, dataStart, data, 0, data.length);
            String name = null;
            String filename = null;
            String type = null;
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    name = headerParam(line, "name");
                    filename = headerParam(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    type = line.substring("content-type:".length()).trim();
                }
            }
            if (name != null) {
                parts.put(name, new Part(name, filename, type, data));
            }
            pos = next;
        }
        return parts;
    }

    private static String headerParam(String line, String param) {
        String needle = param + "=\"";
        int i = 0;
        while ((i = line.indexOf(needle, i)) >= 0) {
            char before = i == 0 ? ';' : line.charAt(i - 1);
            if (before == ' ' || before == ';') {
                int end = line.indexOf('"', i + needle.length());
                return end < 0 ? null : line.substring(i + needle.length(), end);
            }
            i += needle.length();
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
