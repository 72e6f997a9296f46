/*
 * Static helpers for plain GET requests, header maps and values in parsed JSON. fetch opens an
 * HttpURLConnection and applies the caller's headers. It reads the body through readDecompressed,
 * which handles gzip or deflate with a 1 MiB cap, then through decodeText, which takes the charset
 * from Content-Type and falls back to UTF-8. Non-2xx statuses and blank bodies become IOException.
 * The header helpers treat a LinkedHashMap as a case-insensitive header set. findStringByKeys
 * searches a JSON tree depth first for a non-empty primitive under any of the given keys.
 */
package app.api;

import json.internal.JsonEntryIterator;
import app.net.Response;
import json.tree.JsonArray;
import json.tree.JsonElement;
import json.tree.JsonNull;
import json.tree.JsonObject;
import json.tree.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

public final class HttpUtil {
    /**
     * Each array groups spelling variants of one header name.
     */
    public static final String[] cookieHeaders = {"Cookie", "cookie"};
    public static final String[] originHeaders = {"Origin", "origin"};
    public static final String[] refererHeaders = {"referer", "Referer", "From_Url", "from_url", "From", "from"};
    public static final String[] userAgentHeaders = {"UA", "User-Agent", "user-agent"};

    /**
     * Takes the first charset parameter, e.g. text/html; charset="ISO-8859-1", and strips one pair
     * of matching single or double quotes. A null content type, no charset parameter, or a name
     * Charset.forName rejects all decode as UTF-8.
     */
    public static String decodeText(String contentType, byte[] body) {
        Charset charset = StandardCharsets.UTF_8;
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                // indexOf > 0 skips parts with no name before '=', such as the media type itself,
                // which has no '=' at all.
                int indexOf = part.indexOf('=');
                if (indexOf > 0 && "charset".equalsIgnoreCase(part.substring(0, indexOf).trim())) {
                    String charsetName = part.substring(indexOf + 1).trim();
                    // Requiring length 2 or more keeps a lone quote character, which both starts
                    // and ends with a quote, from reaching substring(1, 0) and throwing.
                    if (charsetName.length() >= 2 && ((charsetName.startsWith("\"") && charsetName.endsWith("\"")) || (charsetName.startsWith("'") && charsetName.endsWith("'")))) {
                        charsetName = charsetName.substring(1, charsetName.length() - 1).trim();
                    }
                    try {
                        charset = Charset.forName(charsetName);
                        break;
                    } catch (IllegalArgumentException unused) {
                        charset = StandardCharsets.UTF_8;
                        break;
                    }
                }
            }
        }
        return new String(body, charset);
    }

    /**
     * Sends a GET with a 3 s connect timeout and an 8 s read timeout, following redirects and not
     * using caches. Keys and values in the map must be Strings, or the cast throws
     * ClassCastException.
     */
    public static Response fetch(String url, LinkedHashMap linkedHashMap) throws IOException {
        HttpURLConnection httpURLConnection = null;
        Response response;
        try {
            httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setConnectTimeout(3000);
            httpURLConnection.setReadTimeout(8000);
            httpURLConnection.setInstanceFollowRedirects(true);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setDoInput(true);
            for (Map.Entry entry : (Set<Map.Entry>) linkedHashMap.entrySet()) {
                httpURLConnection.setRequestProperty((String) entry.getKey(), (String) entry.getValue());
            }
            // Advertises gzip and deflate only when the caller set no Accept-Encoding; these are
            // the two encodings readDecompressed can undo.
            if (httpURLConnection.getRequestProperty("Accept-Encoding") == null) {
                httpURLConnection.setRequestProperty("Accept-Encoding", "gzip, deflate");
            }
            int responseCode = httpURLConnection.getResponseCode();
            // Non-2xx responses are read from the error stream, which can be null. A null stream
            // counts as an empty body, and an error body is read and decoded even though only the
            // status goes into the exception.
            InputStream responseStream = (responseCode < 200 || responseCode >= 300) ? httpURLConnection.getErrorStream() : httpURLConnection.getInputStream();
            byte[] readDecompressed = responseStream == null ? new byte[0] : readDecompressed(responseStream, httpURLConnection.getContentEncoding());
            String decodeText = decodeText(httpURLConnection.getContentType(), readDecompressed);
            // A status of 404 throws "Client parser HTTP status 404". A 2xx body that is empty
            // after trimming, e.g. only whitespace, also throws.
            if (responseCode < 200 || responseCode >= 300) {
                StringBuilder sb = new StringBuilder();
                sb.append("Client parser HTTP status ");
                sb.append(responseCode);
                throw new IOException(sb.toString());
            } else if (decodeText.trim().isEmpty()) {
                throw new IOException("Client parser returned an empty response");
            }
            response = new Response(decodeText, responseCode);
        } catch (Throwable th) {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            throw th;
        }
        httpURLConnection.disconnect();
        return response;
    }

    /**
     * Linear scan in insertion order that returns the value of the first key equal to name
     * ignoring case, or null if none matches. A null key in the map throws NullPointerException.
     */
    public static String findHeaderIgnoreCase(String name, LinkedHashMap linkedHashMap) {
        Iterator it = linkedHashMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry next = (Map.Entry) it.next();
            if (((String) next.getKey()).equalsIgnoreCase(name)) {
                return (String) next.getValue();
            }
        }
        return null;
    }

    public static boolean isHttpUrl(String url) {
        if (url == null || url.trim().isEmpty()) {
            return false;
        }
        try {
            URI uri = new URI(url.trim());
            String scheme = uri.getScheme();
            if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                return false;
            }
            String rawAuthority = uri.getRawAuthority();
            if (rawAuthority == null || rawAuthority.isEmpty()) {
                return false;
            }
            return true;
        } catch (URISyntaxException unused) {
            return false;
        }
    }

    /**
     * Passes every entry through putHeaderReplacing. Null values and null or blank names are
     * dropped, and a name already present in another case is replaced. A null map does nothing.
     */
    public static void putAllHeaders(LinkedHashMap linkedHashMap, Map map) {
        if (map != null) {
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                putHeaderReplacing(linkedHashMap, (String) entry.getKey(), (String) entry.getValue());
            }
        }
    }

    /**
     * Stores the trimmed value only when it has non-whitespace text, so null or blank values leave
     * the map unchanged. putHeaderReplacing on its own would store an empty string.
     */
    public static void putTrimmedHeader(LinkedHashMap linkedHashMap, String name, String value) {
        if (value != null && !value.trim().isEmpty()) {
            putHeaderReplacing(linkedHashMap, name, value.trim());
        }
    }

    /**
     * Picks the decoder by a case-insensitive substring match on Content-Encoding, and gzip is
     * checked before deflate. The 1 MiB cap counts decoded bytes. The possibly wrapped stream is
     * closed on both paths, and a close failure during an earlier error is added to it as
     * suppressed.
     */
    public static byte[] readDecompressed(InputStream inputStream, String contentEncoding) throws IOException {
        String encoding;
        if (contentEncoding == null) {
            encoding = "";
        } else {
            encoding = contentEncoding.toLowerCase(Locale.US);
        }
        if (encoding.contains("gzip")) {
            inputStream = new GZIPInputStream(inputStream);
        } else if (encoding.contains("deflate")) {
            inputStream = new InflaterInputStream(inputStream);
        }
        byte[] byteArray;
        try {
            try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
                byte[] buffer = new byte[8192];
                int total = 0;
                while (true) {
                    int read = inputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    total += read;
                    // After 128 full reads of 8192 bytes the total is exactly 1048576 and still
                    // passes. One more byte makes 1048577, which throws before that chunk is
                    // written.
                    if (total > 1048576) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("Client parser response exceeds ");
                        sb.append(1048576);
                        sb.append(" bytes");
                        throw new IOException(sb.toString());
                    }
                    byteArrayOutputStream.write(buffer, 0, read);
                }
                byteArray = byteArrayOutputStream.toByteArray();
            }
        } catch (Throwable th) {
            try {
                inputStream.close();
            } catch (Throwable closeError) {
                th.addSuppressed(closeError);
            }
            throw th;
        }
        inputStream.close();
        return byteArray;
    }

    /**
     * On an object, the keys are tried in array order against direct members first, and the first
     * non-empty trimmed primitive is returned. Only then are nested objects and arrays searched in
     * member order. Arrays are searched element by element. Null, JsonNull, a top-level primitive
     * or a tree with no match gives null.
     */
    public static String findStringByKeys(JsonElement jsonElement, String[] keys) {
        if (jsonElement == null || (jsonElement instanceof JsonNull)) {
            return null;
        }
        if (jsonElement instanceof JsonObject) {
            JsonObject asJsonObject = jsonElement.getAsJsonObject();
            int length = keys.length;
            int i = 0;
            while (i < length) {
                String asPrimitiveString = asPrimitiveString(asJsonObject.c(keys[i]));
                // A key holding an empty string, or a non-primitive value, counts as no match, so
                // the next key is tried.
                if (asPrimitiveString == null || asPrimitiveString.isEmpty()) {
                    i++;
                } else {
                    return asPrimitiveString;
                }
            }
            Iterator it = asJsonObject.members.entrySet().iterator();
            while (true) {
                JsonEntryIterator jsonEntryIterator = (JsonEntryIterator) it;
                if (!jsonEntryIterator.hasNext()) {
                    return null;
                }
                JsonElement child = (JsonElement) jsonEntryIterator.nextEntry().getValue();
                // Only object and array members are searched recursively; primitive members were
                // already checked against the keys above.
                if (child != null && ((child instanceof JsonObject) || (child instanceof JsonArray))) {
                    String found = findStringByKeys(child, keys);
                    if (found != null && !found.isEmpty()) {
                        return found;
                    }
                }
            }
        } else if (!(jsonElement instanceof JsonArray)) {
            return null;
        } else {
            if (jsonElement instanceof JsonArray) {
                ArrayList elements = ((JsonArray) jsonElement).elements;
                int size = elements.size();
                int i2 = 0;
                while (i2 < size) {
                    Object element = elements.get(i2);
                    i2++;
                    String found = findStringByKeys((JsonElement) element, keys);
                    if (found != null && !found.isEmpty()) {
                        return found;
                    }
                }
                return null;
            }
            throw new IllegalStateException("Not a JSON Array: " + jsonElement);
        }
    }

    /**
     * Returns trimmed text for a string, number or boolean primitive, e.g. " 12 " gives "12" and
     * true gives "true". Objects, arrays, JsonNull and other primitive payloads give null.
     */
    public static String asPrimitiveString(JsonElement jsonElement) {
        if (jsonElement == null || (jsonElement instanceof JsonNull) || !(jsonElement instanceof JsonPrimitive)) {
            return null;
        }
        JsonPrimitive asJsonPrimitive = jsonElement.getAsJsonPrimitive();
        Serializable value = asJsonPrimitive.value;
        if ((value instanceof String) || (value instanceof Number) || (value instanceof Boolean)) {
            return asJsonPrimitive.getAsString().trim();
        }
        return null;
    }

    /**
     * Removes any key equal to name ignoring case before the put. For example, "cookie" replaces
     * an earlier "Cookie", and the entry moves to the end of the map's order with the new
     * spelling. Null names or values and blank names are ignored, but an empty value is stored.
     */
    public static void putHeaderReplacing(LinkedHashMap linkedHashMap, String name, String value) {
        if (name != null && value != null && !name.trim().isEmpty()) {
            Iterator it = linkedHashMap.keySet().iterator();
            Object existing;
            while (true) {
                if (it.hasNext()) {
                    existing = it.next();
                    if (((String) existing).equalsIgnoreCase(name)) {
                        break;
                    }
                } else {
                    existing = null;
                    break;
                }
            }
            if (existing != null) {
                linkedHashMap.remove(existing);
            }
            linkedHashMap.put(name, value);
        }
    }
}
