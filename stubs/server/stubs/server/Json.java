// Replacement for the vendor cloud HTTP server: a small JSON writer and parser.
package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Minimal JSON for the stub server: write Map/List/String/Number/Boolean/null, parse into the same. */
public final class Json {

    private Json() {
    }

    /** Writes a store file whole (through a temporary file, so a crash leaves the old one). */
    static void save(java.io.File store, Object all) {
        try {
            java.io.File tmp = new java.io.File(store.getPath() + ".tmp");
            java.nio.file.Files.writeString(tmp.toPath(), write(all));
            java.nio.file.Files.move(tmp.toPath(), store.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } catch (java.io.IOException e) {
            StubServer.log("cannot save " + store + ": " + e);
        }
    }

    /** A store file's object, or null when there is none or it cannot be read. */
    static Map<String, Object> load(java.io.File store) {
        if (store == null || !store.isFile()) {
            return null;
        }
        try {
            return parseObject(java.nio.file.Files.readString(store.toPath()));
        } catch (Exception e) {
            StubServer.log("cannot read " + store + ": " + e);
            return null;
        }
    }

    public static String write(Object v) {
        StringBuilder sb = new StringBuilder();
        write(sb, v);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object v) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof Iterable) {
            sb.append('[');
            boolean first = true;
            for (Object o : (Iterable<?>) v) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                write(sb, o);
            }
            sb.append(']');
        } else {
            String s = v.toString();
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20) {
                            sb.append(String.format("\\u%04x", (int) c));
                        } else {
                            sb.append(c);
                        }
                }
            }
            sb.append('"');
        }
    }

    /** Parses a JSON object; nested objects/arrays come back as Map/List, numbers as Long or Double. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> parseObject(String s) {
        // Text after the first complete value is never checked, so "{} x" parses to an empty map;
        // standard JSON (RFC 8259) allows nothing but whitespace after the value.
        Object v = new Json.Parser(s).value();
        if (!(v instanceof Map)) {
            throw new IllegalArgumentException("not a JSON object");
        }
        return (Map<String, Object>) v;
    }

    public static Object parse(String s) {
        return new Json.Parser(s).value();
    }

    private static final class Parser {
        private final String s;
        private int i;

        Parser(String s) {
            this.s = s;
        }

        private char next() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
            if (i >= s.length()) {
                throw new IllegalArgumentException("unexpected end of JSON");
            }
            return s.charAt(i);
        }

        private void expect(char c) {
            if (next() != c) {
                throw new IllegalArgumentException("expected '" + c + "' at " + i);
            }
            i++;
        }

        Object value() {
            char c = next();
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                if (next() == '}') {
                    i++;
                    return m;
                }
                do {
                    String k = string();
                    expect(':');
                    m.put(k, value());
                } while (comma());
                expect('}');
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                if (next() == ']') {
                    i++;
                    return l;
                }
                do {
                    l.add(value());
                } while (comma());
                expect(']');
                return l;
            }
            if (c == '"') {
                return string();
            }
            int start = i;
            while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) {
                i++;
            }
            String w = s.substring(start, i);
            switch (w) {
                case "true": return Boolean.TRUE;
                case "false": return Boolean.FALSE;
                case "null": return null;
                default:
                    // Any bare word that is not true, false or null becomes a Long when it is all
                    // digits, else a Double: "12" gives 12L and "1.5" gives 1.5. Double.valueOf
                    // also takes forms JSON does not allow, such as NaN, Infinity and 1d. An
                    // integer beyond the long range throws NumberFormatException, where standard
                    // JSON puts no limit on size.
                    return w.matches("-?\\d+") ? (Object) Long.valueOf(w) : (Object) Double.valueOf(w);
            }
        }

        private boolean comma() {
            if (next() == ',') {
                i++;
                return true;
            }
            return false;
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') {
                    return sb.toString();
                }
                if (c != '\\') {
                    sb.append(c);
                    continue;
                }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': sb.append('\n'); break;
                    case 'r': sb.append('\r'); break;
                    case 't': sb.append('\t'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    // An unknown escape keeps the letter after the backslash, so "\q" gives "q",
                    // while standard JSON allows only the escapes listed.
                    default: sb.append(e);
                }
            }
        }
    }
}
