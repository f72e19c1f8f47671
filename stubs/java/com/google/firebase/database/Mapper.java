/* Part of the stand-in for the Firebase Realtime Database client: maps Java objects to tree nodes
 * and back. Written are public fields and public getters (getX, isX) that are not static and not
 * marked @Exclude; read back are public setters (setX) and public fields, through the class's
 * no-argument constructor. Enums are stored by name, numbers as Long or Double, lists as maps keyed
 * "0", "1", ...; stored properties the class doesn't have are skipped. */
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Mapper {

    /** Per class: property name -> getter or field to write it from, setter or field to read it into. */
    private static class Properties {
        final Map<String, Member> readers = new LinkedHashMap<>();
        final Map<String, Member> writers = new HashMap<>();
    }

    private static final Map<Class<?>, Properties> sProperties = new ConcurrentHashMap<>();

    private Mapper() {
    }

    // Java -> tree

    @SuppressWarnings("unchecked")
    static Object toNode(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            return Nodes.number((Number) value);
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        Map<String, Object> map = Nodes.newMap();
        if (value instanceof Map) {
            for (Map.Entry<Object, Object> entry : ((Map<Object, Object>) value).entrySet()) {
                // Any key type is turned into its string here; the real client rejects a map whose
                // keys are not strings with a DatabaseException.
                putChild(map, String.valueOf(entry.getKey()), entry.getValue());
            }
        } else if (value instanceof Collection) {
            int index = 0;
            for (Object element : (Collection<Object>) value) {
                putChild(map, String.valueOf(index++), element);
            }
        } else if (value.getClass().isArray()) {
            throw new DatabaseException("Arrays can't be stored; use a List: " + value.getClass());
        } else {
            for (Map.Entry<String, Member> property : properties(value.getClass()).readers.entrySet()) {
                putChild(map, property.getKey(), read(value, property.getValue()));
            }
        }
        return Nodes.seal(map);
    }

    private static void putChild(Map<String, Object> map, String key, Object value) {
        Object child = toNode(value);
        if (child != null) {
            map.put(key, child);
        }
    }

    private static Object read(Object bean, Member member) {
        try {
            return member instanceof Method ? ((Method) member).invoke(bean) : ((Field) member).get(bean);
        } catch (IllegalAccessException e) {
            throw new DatabaseException("Can't read " + member.getName() + " of " + bean.getClass(), e);
        } catch (InvocationTargetException e) {
            throw new DatabaseException("Getter " + member.getName() + " of " + bean.getClass() + " failed", e.getCause());
        }
    }

    // tree -> plain Java (getValue()): maps, lists, String, Long, Double, Boolean

    @SuppressWarnings("unchecked")
    static Object toPlain(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> map = (Map<String, Object>) node;
        int size = listSize(map);
        if (size >= 0) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                list.add(toPlain(map.get(String.valueOf(i))));
            }
            return list;
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            out.put(entry.getKey(), toPlain(entry.getValue()));
        }
        return out;
    }

    /**
     * A map whose keys are all indexes 0..n with few gaps reads as a list of n + 1 elements (gaps as
     * null), as the database does; any other map gives -1.
     */
    private static int listSize(Map<String, Object> map) {
        int max = -1;
        for (String key : map.keySet()) {
            Integer index = Nodes.intKey(key);
            if (index == null || index < 0) {
                return -1;
            }
            max = Math.max(max, index);
        }
        return max < 2 * map.size() ? max + 1 : -1;
    }

    // tree -> typed Java (getValue(Class))

    @SuppressWarnings("unchecked")
    static Object convert(Object node, Type type) {
        if (type instanceof ParameterizedType) {
            ParameterizedType parameterized = (ParameterizedType) type;
            Class<?> raw = (Class<?>) parameterized.getRawType();
            Type[] arguments = parameterized.getActualTypeArguments();
            if (Map.class.isAssignableFrom(raw)) {
                return toMap(node, raw, arguments[1]);
            }
            if (Collection.class.isAssignableFrom(raw)) {
                return toCollection(node, raw, arguments[0]);
            }
            return convert(node, raw);
        }
        if (type instanceof WildcardType) {
            return convert(node, ((WildcardType) type).getUpperBounds()[0]);
        }
        if (!(type instanceof Class)) {
            return toPlain(node);
        }
        Class<?> cls = (Class<?>) type;
        if (node == null) {
            return null;
        }
        if (cls == Object.class) {
            return toPlain(node);
        }
        if (cls == String.class) {
            if (node instanceof String) {
                return node;
            }
        } else if (cls == Boolean.class || cls == boolean.class) {
            if (node instanceof Boolean) {
                return node;
            }
        } else if (cls.isPrimitive() || Number.class.isAssignableFrom(cls)) {
            if (node instanceof Number) {
                return toNumber((Number) node, cls);
            }
        } else if (cls.isEnum()) {
            if (node instanceof String) {
                try {
                    return Enum.valueOf((Class<Enum>) cls, (String) node);
                } catch (IllegalArgumentException e) {
                    throw new DatabaseException("No constant " + node + " in " + cls.getName());
                }
            }
        } else if (Map.class.isAssignableFrom(cls)) {
            return toMap(node, cls, Object.class);
        } else if (Collection.class.isAssignableFrom(cls)) {
            return toCollection(node, cls, Object.class);
        } else if (cls.isArray()) {
            throw new DatabaseException("Arrays can't be read; use a List: " + cls);
        } else if (node instanceof Map) {
            return toBean((Map<String, Object>) node, cls);
        }
        throw new DatabaseException("Can't convert a value of type " + node.getClass().getName()
                + " to " + cls.getName());
    }

    private static Object toNumber(Number number, Class<?> cls) {
        if (cls == double.class || cls == Double.class) {
            return number.doubleValue();
        }
        if (cls == float.class || cls == Float.class) {
            return number.floatValue();
        }
        if (number instanceof Double) {
            throw new DatabaseException("Can't convert " + number + " to " + cls.getName());
        }
        if (cls == long.class || cls == Long.class) {
            return number.longValue();
        }
        if (cls == int.class || cls == Integer.class) {
            // An int is cut from the stored Long with no range check, so 3000000000 comes back as
            // -1294967296; the real client throws a DatabaseException for a value outside the
            // 32-bit range.
            return number.intValue();
        }
        if (cls == short.class || cls == Short.class) {
            return number.shortValue();
        }
        if (cls == byte.class || cls == Byte.class) {
            return number.byteValue();
        }
        throw new DatabaseException("Can't convert " + number + " to " + cls.getName());
    }

    @SuppressWarnings("unchecked")
    private static Object toMap(Object node, Class<?> cls, Type valueType) {
        if (!(node instanceof Map)) {
            throw new DatabaseException("Expected a map for " + cls.getName() + ", got " + node);
        }
        Map<String, Object> out = cls.isInterface() || Modifier.isAbstract(cls.getModifiers())
                ? new HashMap<String, Object>()
                : (Map<String, Object>) instantiate(cls);
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) node).entrySet()) {
            out.put(entry.getKey(), convert(entry.getValue(), valueType));
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private static Object toCollection(Object node, Class<?> cls, Type elementType) {
        if (node == null) {
            return null;
        }
        if (!(node instanceof Map)) {
            throw new DatabaseException("Expected a list for " + cls.getName() + ", got " + node);
        }
        Map<String, Object> map = (Map<String, Object>) node;
        Collection<Object> out = cls.isInterface() || Modifier.isAbstract(cls.getModifiers())
                ? new ArrayList<Object>()
                : (Collection<Object>) instantiate(cls);
        int size = listSize(map);
        if (size >= 0) {
            for (int i = 0; i < size; i++) {
                out.add(convert(map.get(String.valueOf(i)), elementType));
            }
        } else {
            // A map whose keys don't read as indexes still fills the collection with its values,
            // in the node's key order; the real client throws when a list is expected and the node
            // is such a map.
            for (Object child : map.values()) {
                out.add(convert(child, elementType));
            }
        }
        return out;
    }

    private static Object toBean(Map<String, Object> node, Class<?> cls) {
        Object bean = instantiate(cls);
        Map<String, Member> writers = properties(cls).writers;
        // The node's keys come in key order, so a later property can overwrite what an earlier
        // setter did as a side effect.
        for (Map.Entry<String, Object> entry : node.entrySet()) {
            Member member = writers.get(entry.getKey());
            if (member == null) {
                // A stored property with no setter or field is dropped silently here; the real
                // client logs a warning for each one.
                continue;
            }
            try {
                if (member instanceof Method) {
                    Method setter = (Method) member;
                    setter.invoke(bean, convert(entry.getValue(), setter.getGenericParameterTypes()[0]));
                } else {
                    Field field = (Field) member;
                    field.set(bean, convert(entry.getValue(), field.getGenericType()));
                }
            } catch (IllegalAccessException e) {
                throw new DatabaseException("Can't set " + entry.getKey() + " of " + cls.getName(), e);
            } catch (InvocationTargetException e) {
                throw new DatabaseException("Setter for " + entry.getKey() + " of " + cls.getName() + " failed", e.getCause());
            }
        }
        return bean;
    }

    private static Object instantiate(Class<?> cls) {
        try {
            Constructor<?> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (NoSuchMethodException e) {
            throw new DatabaseException("Class " + cls.getName() + " does not define a no-argument constructor.");
        } catch (InvocationTargetException e) {
            throw new DatabaseException("Constructor of " + cls.getName() + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Can't create " + cls.getName(), e);
        }
    }

    private static Properties properties(Class<?> cls) {
        Properties properties = sProperties.get(cls);
        if (properties != null) {
            return properties;
        }
        properties = new Properties();
        for (Method method : cls.getMethods()) {
            if (Modifier.isStatic(method.getModifiers()) || method.isBridge() || method.isSynthetic()
                    || method.getDeclaringClass() == Object.class
                    || method.isAnnotationPresent(Exclude.class)) {
                continue;
            }
            String name = method.getName();
            int parameters = method.getParameterTypes().length;
            Class<?> returns = method.getReturnType();
            if (parameters == 0 && returns != void.class && name.startsWith("get") && name.length() > 3) {
                properties.readers.put(propertyName(name.substring(3)), method);
            } else if (parameters == 0 && (returns == boolean.class || returns == Boolean.class)
                    && name.startsWith("is") && name.length() > 2) {
                properties.readers.put(propertyName(name.substring(2)), method);
            } else if (parameters == 1 && name.startsWith("set") && name.length() > 3) {
                properties.writers.put(propertyName(name.substring(3)), method);
            }
        }
        // Public fields fill in what no getter or setter covers.
        for (Field field : cls.getFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                    || field.isAnnotationPresent(Exclude.class)) {
                continue;
            }
            if (!properties.readers.containsKey(field.getName())) {
                properties.readers.put(field.getName(), field);
            }
            if (!Modifier.isFinal(modifiers) && !properties.writers.containsKey(field.getName())) {
                properties.writers.put(field.getName(), field);
            }
        }
        sProperties.put(cls, properties);
        return properties;
    }

    private static String propertyName(String suffix) {
        return Character.toLowerCase(suffix.charAt(0)) + suffix.substring(1);
    }
}
