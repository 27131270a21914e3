// Stand-in for the app's server, search service and analytics collector, written for this
// project: a tiny JSON reader and writer (objects are LinkedHashMap, arrays ArrayList, whole
// numbers Long, other numbers Double).
package com.welvorio.standin;

import java.util.*;

/**
 * Parses JSON text into Obj maps, ArrayList, Long, Double, String, Boolean and null, and writes
 * such values back as JSON text; parse reads one value by recursive descent over a shared cursor
 * and rejects trailing non-whitespace text.
 */
final class Json {
    /** A JSON object. */
    static final class Obj extends LinkedHashMap<String, Object> {
    }

    private final String s;
    private int i;

    private Json(String s) { this.s = s; }

    static Object parse(String text) {
        Json p = new Json(text);
        try {
            Object v = p.value();
            if (p.skip() != p.s.length()) throw p.err("trailing characters");
            return v;
        } catch (IndexOutOfBoundsException | NumberFormatException e) {
            throw p.err("unexpected end or bad escape");
        }
    }

    private IllegalArgumentException err(String what) { return new IllegalArgumentException("Bad JSON at " + i + ": " + what); }

    private int skip() {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        return i;
    }

    private char next() {
        if (skip() >= s.length()) throw err("unexpected end");
        return s.charAt(i++);
    }

    private Object value() {
        char c = next();
        if (c == '{') {
            Obj m = new Obj();
            if (skip() < s.length() && s.charAt(i) == '}') { i++; return m; }
            do {
                if (next() != '"') throw err("expected a key");
                String k = string();
                if (next() != ':') throw err("expected :");
                m.put(k, value());
            } while ((c = next()) == ',');
            if (c != '}') throw err("expected , or }");
            return m;
        }
        if (c == '[') {
            List<Object> l = new ArrayList<>();
            if (skip() < s.length() && s.charAt(i) == ']') { i++; return l; }
            do l.add(value()); while ((c = next()) == ',');
            if (c != ']') throw err("expected , or ]");
            return l;
        }
        if (c == '"') return string();
        for (Object word : new Object[]{true, false, null})
            if (s.startsWith(String.valueOf(word), i - 1)) { i += String.valueOf(word).length() - 1; return word; }
        int start = --i;
        while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
        String t = s.substring(start, i);
        try {
            return t.matches("-?\\d+") ? (Object) Long.parseLong(t) : (Object) Double.parseDouble(t);
        } catch (NumberFormatException e) {
            throw err("unexpected '" + t + "'");
        }
    }

    private String string() {
        StringBuilder b = new StringBuilder();
        for (char c; (c = s.charAt(i++)) != '"'; ) {
            if (c != '\\') { b.append(c); continue; }
            // An escape outside JSON's set, such as \x, reads here as the character itself,
            // whereas standard JSON rejects it.
            char e = s.charAt(i++);
            int k = "nrtbf".indexOf(e);
            if (k >= 0) b.append("\n\r\t\b\f".charAt(k));
            else if (e == 'u') { b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
            else b.append(e);
        }
        return b.toString();
    }

    static String write(Object v) {
        StringBuilder b = new StringBuilder();
        write(b, v);
        return b.toString();
    }

    private static void write(StringBuilder b, Object v) {
        if (v instanceof Map || v instanceof Collection) {
            boolean map = v instanceof Map, first = true;
            b.append(map ? '{' : '[');
            for (Object o : map ? ((Map<?, ?>) v).entrySet() : (Collection<?>) v) {
                if (!first) b.append(',');
                first = false;
                if (map) {
                    quote(b, String.valueOf(((Map.Entry<?, ?>) o).getKey()));
                    b.append(':');
                    o = ((Map.Entry<?, ?>) o).getValue();
                }
                write(b, o);
            }
            b.append(map ? '}' : ']');
        } else if (v == null || (v instanceof Double && !Double.isFinite((Double) v))) {
            b.append("null");
        } else if (v instanceof Number || v instanceof Boolean) {
            b.append(v);
        } else {
            quote(b, v.toString());
        }
    }

    private static void quote(StringBuilder b, String s) {
        b.append('"');
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        b.append('"');
    }
}
