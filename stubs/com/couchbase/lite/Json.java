// Stand-in for Couchbase Lite 1.x written for this project (a small working replacement, not the real
// library). Json: a small JSON writer/reader, the JSON round trip of stored values and the key collation.
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts values to and from JSON text and orders view keys. normalize passes a value through
 * write and parse, so what gets stored has the types that parsing gives: whole numbers without a
 * point or exponent become Integer when they fit, else Long; other numbers become Double; enums
 * become their names; collections and object arrays become lists. copy deep-copies maps and lists.
 * compare orders keys by rank (null, booleans, numbers, strings, lists, then maps) and then within
 * a rank.
 */
final class Json {

    private Json() {
    }

    /** What a value becomes once stored: an enum its name, an int an Integer, a collection a List... */
    static Object normalize(Object value) {
        return parse(write(value));
    }

    /** Deep copy of maps and lists, so callers cannot change stored state. */
    static Object copy(Object value) {
        if (value instanceof Map) {
            Map<Object, Object> res = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                res.put(e.getKey(), copy(e.getValue()));
            }
            return res;
        }
        if (value instanceof List) {
            List<Object> res = new ArrayList<>();
            for (Object o : (List<?>) value) {
                res.add(copy(o));
            }
            return res;
        }
        return value;
    }

    static String write(Object value) {
        StringBuilder sb = new StringBuilder();
        write(value, sb);
        return sb.toString();
    }

    private static void write(Object o, StringBuilder sb) {
        if (o == null || o instanceof Boolean) {
            sb.append(o);
        } else if (o instanceof Number) {
            double d = ((Number) o).doubleValue();
            sb.append(Double.isNaN(d) || Double.isInfinite(d) ? "null" : o.toString());
        } else if (o instanceof Map) {
            String sep = "{";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                sb.append(sep);
                sep = ",";
                writeString(String.valueOf(e.getKey()), sb);
                sb.append(':');
                write(e.getValue(), sb);
            }
            sb.append(sep.equals("{") ? "{}" : "}");
        } else if (o instanceof Collection || o instanceof Object[]) {
            Object[] items = o instanceof Collection ? ((Collection<?>) o).toArray() : (Object[]) o;
            sb.append('[');
            for (int i = 0; i < items.length; i++) {
                sb.append(i == 0 ? "" : ",");
                write(items[i], sb);
            }
            sb.append(']');
        } else {
            writeString(o instanceof Enum ? ((Enum<?>) o).name() : o.toString(), sb);
        }
    }

    private static void writeString(String s, StringBuilder sb) {
        sb.append('"');
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        sb.append('"');
    }

    static Object parse(String text) {
        int[] pos = {0};
        Object res = read(text, pos);
        if (skipWs(text, pos) != text.length()) {
            throw new IllegalArgumentException("Trailing characters in JSON at " + pos[0]);
        }
        return res;
    }

    private static int skipWs(String s, int[] pos) {
        while (pos[0] < s.length() && Character.isWhitespace(s.charAt(pos[0]))) {
            pos[0]++;
        }
        return pos[0];
    }

    private static Object read(String s, int[] pos) {
        char c = s.charAt(skipWs(s, pos));
        if (c == '{' || c == '[') {
            Map<String, Object> map = new LinkedHashMap<>();
            List<Object> list = new ArrayList<>();
            pos[0]++;
            char close = c == '{' ? '}' : ']';
            boolean more = s.charAt(skipWs(s, pos)) != close;
            if (!more) {
                pos[0]++;
            }
            while (more) {
                if (c == '{') {
                    String key = (String) read(s, pos);
                    if (s.charAt(skipWs(s, pos)) != ':') {
                        throw new IllegalArgumentException("Expected ':' in JSON at " + pos[0]);
                    }
                    pos[0]++;
                    map.put(key, read(s, pos));
                } else {
                    list.add(read(s, pos));
                }
                char sep = s.charAt(skipWs(s, pos));
                pos[0]++;
                more = sep == ',';
                if (!more && sep != close) {
                    throw new IllegalArgumentException("Expected ',' or '" + close + "' in JSON at " + (pos[0] - 1));
                }
            }
            return c == '{' ? map : list;
        }
        if (c == '"') {
            StringBuilder sb = new StringBuilder();
            for (char ch = s.charAt(++pos[0]); ch != '"'; ch = s.charAt(++pos[0])) {
                if (ch == '\\') {
                    ch = s.charAt(++pos[0]);
                    int i = "nrtbf".indexOf(ch);
                    if (i >= 0) {
                        ch = "\n\r\t\b\f".charAt(i);
                    } else if (ch == 'u') {
                        ch = (char) Integer.parseInt(s.substring(pos[0] + 1, pos[0] + 5), 16);
                        pos[0] += 4;
                    }
                }
                sb.append(ch);
            }
            pos[0]++;
            return sb.toString();
        }
        for (String lit : new String[] {"null", "true", "false"}) {
            if (s.startsWith(lit, pos[0])) {
                pos[0] += lit.length();
                return lit.equals("null") ? null : Boolean.valueOf(lit);
            }
        }
        int start = pos[0];
        while (pos[0] < s.length() && "+-0123456789.eE".indexOf(s.charAt(pos[0])) >= 0) {
            pos[0]++;
        }
        String num = s.substring(start, pos[0]);
        if (!num.matches(".*[.eE].*")) {
            try {
                long l = Long.parseLong(num);
                return (l == (int) l) ? (Object) Integer.valueOf((int) l) : (Object) Long.valueOf(l);
            } catch (NumberFormatException tooBigOrBad) {
                // parsed below as a double, which reports bad input
            }
        }
        return Double.valueOf(num);
    }

    /** View key order: null, false, true, numbers, strings, then arrays and objects by their JSON text. */
    static int compare(Object a, Object b) {
        int ra = rank(a);
        int rb = rank(b);
        if (ra != rb) {
            return ra < rb ? -1 : 1;
        }
        if (ra == 1) {
            return Boolean.compare((Boolean) a, (Boolean) b);
        } else if (ra == 2) {
            boolean integral = (a instanceof Integer || a instanceof Long) && (b instanceof Integer || b instanceof Long);
            return integral ? Long.compare(((Number) a).longValue(), ((Number) b).longValue())
                    : Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        } else if (ra == 3) {
            // ignoring case first; on a tie lowercase sorts before uppercase
            int c = ((String) a).compareToIgnoreCase((String) b);
            return c != 0 ? c : -((String) a).compareTo((String) b);
        }
        // Lists and maps of the same rank are ordered by their JSON text, so [10] sorts before
        // [9]. Couchbase Lite's own collation compares arrays element by element instead.
        return ra >= 4 ? write(a).compareTo(write(b)) : 0;
    }

    private static int rank(Object o) {
        return o == null ? 0 : o instanceof Boolean ? 1 : o instanceof Number ? 2 : o instanceof String ? 3
                : o instanceof List ? 4 : 5;
    }
}
