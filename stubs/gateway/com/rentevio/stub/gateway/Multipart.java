package com.rentevio.stub.gateway;

import java.nio.charset.StandardCharsets;
import java.util.TreeMap;

/** Reads the named text parts of a multipart/form-data body; "file" parts are left out. */
final class Multipart {
    private Multipart() {
    }

    static TreeMap<String, String> fields(byte[] raw, String contentType) {
        TreeMap<String, String> out = new TreeMap<>();
        int b = contentType.indexOf("boundary=");
        if (b < 0) return out;
        String boundary = "--" + contentType.substring(b + "boundary=".length()).replace("\"", "").split(";")[0].trim();
        // ISO-8859-1 keeps one char per byte, so part bodies can be cut out and decoded as UTF-8.
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String headers = part.substring(0, split);
            String name = between(headers, "name=\"", "\"");
            if (name == null || name.equals("file")) continue;
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            value = new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            // The interceptor signs the part text as sent.
            out.put(name, value);
        }
        return out;
    }

    private static String between(String s, String start, String end) {
        int i = s.indexOf(start);
        if (i < 0) return null;
        int j = s.indexOf(end, i + start.length());
        return j < 0 ? null : s.substring(i + start.length(), j);
    }
}
