/* Stand-in for the Bukkit API's YAML configuration, read with SnakeYAML; a dotted path walks nested sections. */
package org.bukkit.configuration.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {

	private final Object values;

	/** Reads the YAML and closes the stream. */
	public FileConfiguration(InputStream in) {
		try (in) {
			values = new Yaml().load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public Object get(String path) {
		Object value = values;
		for (String key : path.split("\\.")) {
			// A missing key gives null here; Bukkit would fall back to the defaults from the jar's
			// config.yml.
			value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
		}
		return value;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}

	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<>();
		for (Object item : get(path) instanceof List ? (List<?>) get(path) : List.of()) {
			list.add(String.valueOf(item));
		}
		return list;
	}
}
