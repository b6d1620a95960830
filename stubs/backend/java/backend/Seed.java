package backend;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The seed data of the backend replacement, from backend-seed.txt: sections of tab-separated
 * rows, each row a map from column to value.
 */
public class Seed {

	final Map<String, List<Map<String, String>>> sections = new LinkedHashMap<>();

	static Seed load() {
		Seed seed = new Seed();
		try (InputStream in = Seed.class.getClassLoader().getResourceAsStream("backend-seed.txt");
			 BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			List<Map<String, String>> rows = null;
			String[] columns = null;
			for (String line; (line = r.readLine()) != null; ) {
				if (line.startsWith("#") || line.isBlank()) continue;
				if (line.startsWith("[")) {
					rows = new ArrayList<>();
					seed.sections.put(line.substring(1, line.length() - 1), rows);
					columns = null;
				} else if (columns == null) {
					columns = line.split("\t");
				} else {
					String[] cells = line.split("\t", -1);
					Map<String, String> row = new LinkedHashMap<>();
					for (int i = 0; i < columns.length; i++) row.put(columns[i], i < cells.length ? cells[i] : "");
					rows.add(row);
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("seed file unreadable", e);
		}
		return seed;
	}

	List<Map<String, String>> rows(String section) {
		return sections.get(section);
	}

	/** The row whose column has the value, or null. */
	Map<String, String> find(String section, String column, String value) {
		for (Map<String, String> row : rows(section)) if (row.get(column).equals(value)) return row;
		return null;
	}

	/** A key/value section as a map. */
	Map<String, String> pairs(String section) {
		Map<String, String> map = new LinkedHashMap<>();
		for (Map<String, String> row : rows(section)) map.put(row.get("key"), row.get("value"));
		return map;
	}
}
