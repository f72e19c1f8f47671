/* Part of the stand-in for the Firebase Realtime Database client: the tree itself. A node is null
 * (nothing stored), a leaf (String, Long, Double or Boolean) or an unmodifiable map of child key to
 * node, sorted in the database's key order and never empty. Nodes are never changed once built: a
 * write builds new maps along the written path and shares the rest, so snapshots stay valid on any
 * thread. */
package com.google.firebase.database;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Nodes {

    /**
     * Keys that read as 32-bit integers come first, in numeric order; all other keys follow in
     * string order.
     */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = intKey(a), ib = intKey(b);
            if (ia != null && ib != null) {
                return ia.compareTo(ib);
            }
            if (ia != null) {
                return -1;
            }
            if (ib != null) {
                return 1;
            }
            return a.compareTo(b);
        }
    };

    private Nodes() {
    }

    static Integer intKey(String key) {
        if (key.isEmpty() || key.length() > 11) {
            return null;
        }
        try {
            int value = Integer.parseInt(key);
            return String.valueOf(value).equals(key) ? value : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Splits "a/b//c/" into [a, b, c]: leading, trailing and doubled slashes are ignored.
     */
    static List<String> parsePath(String path) {
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        return segments;
    }

    static List<String> join(List<String> base, List<String> more) {
        List<String> path = new ArrayList<>(base);
        path.addAll(more);
        return Collections.unmodifiableList(path);
    }

    static Map<String, Object> newMap() {
        return new TreeMap<>(KEY_ORDER);
    }

    /**
     * Freezes a map built with newMap; an empty map is no node at all.
     */
    static Object seal(Map<String, Object> map) {
        return map.isEmpty() ? null : Collections.unmodifiableMap(map);
    }

    @SuppressWarnings("unchecked")
    static Object get(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<String, Object>) node).get(key);
        }
        return node;
    }

    /**
     * Returns a new node equal to node with value put at path (null removes it, and parents left
     * empty disappear). Leaves on the way are replaced by maps.
     */
    @SuppressWarnings("unchecked")
    static Object set(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        Map<String, Object> map = newMap();
        if (node instanceof Map) {
            map.putAll((Map<String, Object>) node);
        }
        String key = path.get(index);
        Object child = set(map.get(key), path, index + 1, value);
        if (child == null) {
            map.remove(key);
        } else {
            map.put(key, child);
        }
        return seal(map);
    }

    /**
     * Whole numbers become Long, others Double, as numbers come back from the database.
     */
    static Object number(Number number) {
        if (number instanceof Long || number instanceof Integer || number instanceof Short
                || number instanceof Byte) {
            return number.longValue();
        }
        double value = number.doubleValue();
        if (value == Math.rint(value) && Math.abs(value) < 9.0E18) {
            return (long) value;
        }
        return value;
    }

    /**
     * Turns parsed JSON (org.json objects and values) into a node.
     */
    static Object fromJson(Object json) {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = newMap();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object child = fromJson(object.opt(key));
                if (child != null) {
                    map.put(key, child);
                }
            }
            return seal(map);
        }
        if (json instanceof Number) {
            return number((Number) json);
        }
        if (json instanceof String || json instanceof Boolean) {
            return json;
        }
        return null;
    }

    /**
     * The database's order of values for orderByChild: missing first, then false and true, then
     * numbers ascending, then strings, then objects.
     */
    static int compareValues(Object a, Object b) {
        int rankA = rank(a), rankB = rank(b);
        if (rankA != rankB) {
            return rankA < rankB ? -1 : 1;
        }
        if (a instanceof Boolean) {
            return ((Boolean) a).compareTo((Boolean) b);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return 1;
        }
        if (value instanceof Number) {
            return 2;
        }
        if (value instanceof String) {
            return 3;
        }
        return 4;
    }
}
