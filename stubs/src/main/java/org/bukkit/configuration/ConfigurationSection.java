package org.bukkit.configuration;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the Bukkit API's YAML configuration: dotted paths into nested maps, with keys kept as strings,
 * and values missing here looked up in the defaults.
 */
public class ConfigurationSection {
	private final Map<String, Object> map;
	private final ConfigurationSection defaults;

	private ConfigurationSection(Map<String, Object> map, ConfigurationSection defaults) {
		this.map = map;
		this.defaults = defaults;
	}

	public ConfigurationSection(InputStream in, ConfigurationSection defaults) throws IOException {
		this(strings(new Yaml().load(in)), defaults);
		in.close();
	}

	private static Map<String, Object> strings(Object yaml) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		if (yaml instanceof Map)
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) yaml).entrySet())
				map.put(String.valueOf(entry.getKey()), entry.getValue() instanceof Map ? strings(entry.getValue()) : entry.getValue());
		return map;
	}

	public void save(File file) throws IOException {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer out = new FileWriter(file)) {
			new Yaml(options).dump(map, out);
		}
	}

	public Object get(String path) {
		Object value = map;
		for (String key : path.split("\\."))
			value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
		return value == null && defaults != null ? defaults.get(path) : value;
	}

	@SuppressWarnings("unchecked")
	public void set(String path, Object value) {
		Map<String, Object> section = map;
		String[] keys = path.split("\\.");
		for (int i = 0; i < keys.length - 1; i++) {
			if (!(section.get(keys[i]) instanceof Map))
				section.put(keys[i], new LinkedHashMap<String, Object>());
			section = (Map<String, Object>) section.get(keys[i]);
		}
		section.put(keys[keys.length - 1], value);
	}

	public int getInt(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	@SuppressWarnings("unchecked")
	public ConfigurationSection getConfigurationSection(String path) {
		Object value = get(path);
		// The returned section has no defaults, so missing values under it read as 0, false or
		// null, unlike Bukkit, whose sections still fall back to the defaults.
		return value instanceof Map ? new ConfigurationSection((Map<String, Object>) value, null) : null;
	}

	public ConfigurationSection createSection(String path) {
		Map<String, Object> section = new LinkedHashMap<String, Object>();
		set(path, section);
		return new ConfigurationSection(section, null);
	}

	/**
	 * The deep argument is ignored and only top-level keys come back; Bukkit also lists nested
	 * paths when deep is true.
	 */
	public Set<String> getKeys(boolean deep) {
		return new LinkedHashSet<String>(map.keySet());
	}
}
