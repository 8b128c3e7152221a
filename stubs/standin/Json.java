/*
 * Part of the stand-in servers (StandInServer): the small JSON reader and writer they use for their
 * data files, the request bodies and the answers, so that they need nothing but the JDK.
 * Objects are read as LinkedHashMap, arrays as ArrayList, numbers as Long or Double.
 */
package standin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {
	private final String s;
	private int i;

	private Json(String s) {
		this.s = s;
	}

	/** 解析一段 JSON 文本；格式不对时抛出 IllegalArgumentException */
	static Object parse(String text) {
		Json p = new Json(text);
		Object value = p.value();
		p.skip();
		if (p.i != text.length()) {
			throw p.error();
		}
		return value;
	}

	/** 把 Map / Iterable / String / Number / Boolean / null 写成 JSON 文本 */
	static String write(Object value) {
		StringBuilder sb = new StringBuilder();
		write(sb, value);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object value) {
		if (value instanceof Map) {
			sb.append('{');
			Iterator<? extends Map.Entry<?, ?>> it = ((Map<?, ?>) value).entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<?, ?> e = it.next();
				quote(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
				if (it.hasNext()) {
					sb.append(',');
				}
			}
			sb.append('}');
		} else if (value instanceof Iterable) {
			sb.append('[');
			Iterator<?> it = ((Iterable<?>) value).iterator();
			while (it.hasNext()) {
				write(sb, it.next());
				if (it.hasNext()) {
					sb.append(',');
				}
			}
			sb.append(']');
		} else if (value instanceof Number || value instanceof Boolean) {
			sb.append(value);
		} else if (value == null) {
			sb.append("null");
		} else {
			quote(sb, value.toString());
		}
	}

	private static void quote(StringBuilder sb, String str) {
		sb.append('"');
		for (int k = 0; k < str.length(); k++) {
			char c = str.charAt(k);
			switch (c) {
			case '"':
				sb.append("\\\"");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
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

	private Object value() {
		skip();
		if (i >= s.length()) {
			throw error();
		}
		char c = s.charAt(i);
		switch (c) {
		case '{':
			return object();
		case '[':
			return array();
		case '"':
			return string();
		case 't':
			return literal("true", Boolean.TRUE);
		case 'f':
			return literal("false", Boolean.FALSE);
		case 'n':
			return literal("null", null);
		default:
			return number();
		}
	}

	private Map<String, Object> object() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		i++;
		skip();
		if (next('}')) {
			return map;
		}
		do {
			skip();
			if (i >= s.length() || s.charAt(i) != '"') {
				throw error();
			}
			String key = string();
			skip();
			if (!next(':')) {
				throw error();
			}
			map.put(key, value());
			skip();
		} while (next(','));
		if (!next('}')) {
			throw error();
		}
		return map;
	}

	private List<Object> array() {
		List<Object> list = new ArrayList<Object>();
		i++;
		skip();
		if (next(']')) {
			return list;
		}
		do {
			list.add(value());
			skip();
		} while (next(','));
		if (!next(']')) {
			throw error();
		}
		return list;
	}

	private String string() {
		StringBuilder sb = new StringBuilder();
		i++;
		while (i < s.length()) {
			char c = s.charAt(i++);
			if (c == '"') {
				return sb.toString();
			}
			// Raw control characters inside a string are kept as they are, where standard JSON
			// requires them to be escaped.
			if (c != '\\') {
				sb.append(c);
				continue;
			}
			if (i >= s.length()) {
				break;
			}
			char e = s.charAt(i++);
			switch (e) {
			case 'b':
				sb.append('\b');
				break;
			case 'f':
				sb.append('\f');
				break;
			case 'n':
				sb.append('\n');
				break;
			case 'r':
				sb.append('\r');
				break;
			case 't':
				sb.append('\t');
				break;
			case 'u':
				if (i + 4 > s.length()) {
					throw error();
				}
				try {
					sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
				} catch (NumberFormatException ex) {
					throw error();
				}
				i += 4;
				break;
			// An unknown escape such as \q yields the character itself, where standard JSON
			// rejects the text.
			default:
				sb.append(e);
			}
		}
		throw error();
	}

	private Object number() {
		int from = i;
		// Wider than JSON's number grammar: any run of these characters is tried, so +1 or 012 is
		// accepted as a Long (1 and 12), where standard JSON rejects both.
		while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
			i++;
		}
		String num = s.substring(from, i);
		try {
			if (num.indexOf('.') >= 0 || num.indexOf('e') >= 0 || num.indexOf('E') >= 0) {
				return Double.valueOf(num);
			}
			return Long.valueOf(num);
		} catch (NumberFormatException e) {
			throw error();
		}
	}

	private Object literal(String word, Object value) {
		if (!s.startsWith(word, i)) {
			throw error();
		}
		i += word.length();
		return value;
	}

	private boolean next(char c) {
		if (i < s.length() && s.charAt(i) == c) {
			i++;
			return true;
		}
		return false;
	}

	private void skip() {
		while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
			i++;
		}
	}

	private IllegalArgumentException error() {
		return new IllegalArgumentException("bad JSON at " + i);
	}
}
