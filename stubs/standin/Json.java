/*
 * Part of the stand-in servers in stubs/standin (see BackendServer): JSON text from maps, lists,
 * strings, numbers and booleans, and back, with no library, so that the servers run on a bare JVM.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns nested maps, lists, strings, numbers, booleans and null into JSON text and parses such
 * text back; write walks the value recursively, while parse reads by recursive descent with a
 * one-element position array that each helper advances in place, and it rejects text left over
 * after the first value.
 */
final class Json {
    private Json() {
    }

    /** A map from alternating keys and values, kept in order. */
    static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    static String write(Object value) {
        StringBuilder out = new StringBuilder();
        write(out, value);
        return out.toString();
    }

    private static void write(StringBuilder out, Object value) {
        if (value == null) {
            out.append("null");
        } else if (value instanceof Map) {
            out.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (!first) {
                    out.append(',');
                }
                first = false;
                string(out, String.valueOf(e.getKey()));
                out.append(':');
                write(out, e.getValue());
            }
            out.append('}');
        } else if (value instanceof List) {
            out.append('[');
            boolean first = true;
            for (Object item : (List<?>) value) {
                if (!first) {
                    out.append(',');
                }
                first = false;
                write(out, item);
            }
            out.append(']');
        } else if (value instanceof Number || value instanceof Boolean) {
            out.append(value);
        } else {
            string(out, value.toString());
        }
    }

    private static void string(StringBuilder out, String s) {
        out.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        out.append('"');
    }

    /** Maps, lists, strings, longs or doubles, booleans and null from JSON text. */
    static Object parse(String text) {
        int[] pos = {0};
        Object value = value(text, pos);
        skip(text, pos);
        if (pos[0] != text.length()) {
            throw new IllegalArgumentException("trailing text at " + pos[0]);
        }
        return value;
    }

    private static void skip(String t, int[] p) {
        while (p[0] < t.length() && Character.isWhitespace(t.charAt(p[0]))) {
            p[0]++;
        }
    }

    private static Object value(String t, int[] p) {
        skip(t, p);
        if (p[0] >= t.length()) {
            throw new IllegalArgumentException("unexpected end");
        }
        char c = t.charAt(p[0]);
        if (c == '{') {
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            p[0]++;
            skip(t, p);
            if (t.charAt(p[0]) == '}') {
                p[0]++;
                return map;
            }
            while (true) {
                skip(t, p);
                String key = (String) value(t, p);
                skip(t, p);
                expect(t, p, ':');
                map.put(key, value(t, p));
                skip(t, p);
                if (t.charAt(p[0]) == ',') {
                    p[0]++;
                } else {
                    expect(t, p, '}');
                    return map;
                }
            }
        }
        if (c == '[') {
            List<Object> list = new ArrayList<Object>();
            p[0]++;
            skip(t, p);
            if (t.charAt(p[0]) == ']') {
                p[0]++;
                return list;
            }
            while (true) {
                list.add(value(t, p));
                skip(t, p);
                if (t.charAt(p[0]) == ',') {
                    p[0]++;
                } else {
                    expect(t, p, ']');
                    return list;
                }
            }
        }
        if (c == '"') {
            StringBuilder sb = new StringBuilder();
            p[0]++;
            while (t.charAt(p[0]) != '"') {
                char ch = t.charAt(p[0]++);
                if (ch == '\\') {
                    char e = t.charAt(p[0]++);
                    switch (e) {
                        case 'n': sb.append('\n'); break;
                        case 't': sb.append('\t'); break;
                        case 'r': sb.append('\r'); break;
                        case 'b': sb.append('\b'); break;
                        case 'f': sb.append('\f'); break;
                        case 'u': sb.append((char) Integer.parseInt(t.substring(p[0], p[0] + 4), 16)); p[0] += 4; break;
                        default: sb.append(e);
                    }
                } else {
                    sb.append(ch);
                }
            }
            p[0]++;
            return sb.toString();
        }
        if (t.startsWith("true", p[0])) {
            p[0] += 4;
            return Boolean.TRUE;
        }
        if (t.startsWith("false", p[0])) {
            p[0] += 5;
            return Boolean.FALSE;
        }
        if (t.startsWith("null", p[0])) {
            p[0] += 4;
            return null;
        }
        int start = p[0];
        while (p[0] < t.length() && "+-0123456789.eE".indexOf(t.charAt(p[0])) >= 0) {
            p[0]++;
        }
        String num = t.substring(start, p[0]);
        if (num.isEmpty()) {
            throw new IllegalArgumentException("unexpected '" + c + "' at " + start);
        }
        if (num.contains(".") || num.contains("e") || num.contains("E")) {
            double d = Double.parseDouble(num);
            // A number with a point or exponent and a whole value comes back as a Long, so 2.0 and
            // 1e3 parse to 2 and 1000, although JSON itself makes no such split between integers
            // and fractions.
            return d == Math.rint(d) ? (Object) (long) d : (Object) d;
        }
        return Long.parseLong(num);
    }

    private static void expect(String t, int[] p, char c) {
        if (t.charAt(p[0]) != c) {
            throw new IllegalArgumentException("expected '" + c + "' at " + p[0]);
        }
        p[0]++;
    }
}
