package tv.drarazo.backend;

import java.util.List;
import java.util.Map;

/** Builds the answers the app's parsers read: a result block and one <DataInfo> per record. */
public class Xml {

	private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><Root>");

	public static Xml result(int code, String desc) {
		return new Xml().add("ResultCode", String.valueOf(code)).add("ResultDesc", desc);
	}

	public Xml add(String tag, Object value) {
		sb.append('<').append(tag).append('>').append(escape(value == null ? "" : value.toString()))
				.append("</").append(tag).append('>');
		return this;
	}

	/** One DataInfo with the given fields, in their order. */
	public Xml record(Map<String, ?> fields) {
		sb.append("<DataInfo>");
		for (Map.Entry<String, ?> f : fields.entrySet())
			add(f.getKey(), f.getValue());
		sb.append("</DataInfo>");
		return this;
	}

	public Xml records(List<? extends Map<String, ?>> list) {
		for (Map<String, ?> m : list)
			record(m);
		return this;
	}

	public Xml raw(String xml) {
		sb.append(xml);
		return this;
	}

	public String end() {
		return sb.append("</Root>").toString();
	}

	public static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
