// Stand-in for Mojang's authlib property map (the library is not available here): properties by name.
package com.mojang.authlib.properties;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PropertyMap {
    private final Map<String, List<Property>> properties = new LinkedHashMap<>();

    public List<Property> get(String name) {
        return properties.getOrDefault(name, List.of());
    }

    public boolean put(String name, Property property) {
        return properties.computeIfAbsent(name, ignored -> new ArrayList<>()).add(property);
    }

    public void putAll(PropertyMap other) {
        other.properties.forEach((name, values) -> values.forEach(value -> put(name, value)));
    }
}
