package tv.drarazo.backend;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * The backend's state, in memory: tables of rows (each row its fields by name), loaded at start from
 * every seed file, and the files uploaded to it.
 * A seed file is <seed><TABLE field="value" .../>...</seed>: one element a row, named by its table.
 */
public class Store {

	final Map<String, List<Map<String, String>>> tables = new ConcurrentHashMap<>();
	public final Map<String, byte[]> files = new ConcurrentHashMap<>();
	private int nextId = 1000;

	static Store load(File dir) {
		Store s = new Store();
		File[] seeds = dir.listFiles((d, n) -> n.endsWith(".xml"));
		java.util.Arrays.sort(seeds);
		for (File f : seeds) {
			try {
				Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getDocumentElement();
				NodeList rows = root.getChildNodes();
				for (int i = 0; i < rows.getLength(); i++) {
					if (!(rows.item(i) instanceof Element))
						continue;
					Element e = (Element) rows.item(i);
					Map<String, String> row = new LinkedHashMap<>();
					NamedNodeMap attrs = e.getAttributes();
					for (int a = 0; a < attrs.getLength(); a++)
						row.put(attrs.item(a).getNodeName(), attrs.item(a).getNodeValue());
					s.table(e.getTagName()).add(row);
				}
			} catch (Exception e) {
				throw new IllegalStateException("bad seed file " + f, e);
			}
		}
		return s;
	}

	/** The rows of a table, created empty when it has none; lock it while changing it. */
	public synchronized List<Map<String, String>> table(String name) {
		return tables.computeIfAbsent(name, k -> java.util.Collections.synchronizedList(new ArrayList<>()));
	}

	public List<Map<String, String>> find(String table, Predicate<Map<String, String>> where) {
		List<Map<String, String>> out = new ArrayList<>();
		synchronized (table(table)) {
			for (Map<String, String> row : table(table))
				if (where.test(row))
					out.add(row);
		}
		return out;
	}

	public Map<String, String> first(String table, String field, String value) {
		List<Map<String, String>> rows = find(table, r -> value != null && value.equals(r.get(field)));
		return rows.isEmpty() ? null : rows.get(0);
	}

	public Map<String, String> insert(String table, Map<String, String> row) {
		table(table).add(row);
		return row;
	}

	public synchronized String newId() {
		return String.valueOf(nextId++);
	}

	/** Rows of one page (pages count from 1); a page past the last is empty. */
	public static <T> List<T> page(List<T> rows, int pageNo, int pageSize) {
		int from = Math.max(0, (pageNo - 1) * pageSize);
		return from >= rows.size() ? new ArrayList<>() : new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + pageSize)));
	}

	public static int pageCount(int size, int pageSize) {
		return Math.max(1, (size + pageSize - 1) / pageSize);
	}
}
