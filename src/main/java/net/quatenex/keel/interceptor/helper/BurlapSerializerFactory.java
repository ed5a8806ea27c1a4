/*
 * Picks Burlap serializers and deserializers either by Java class or by the type name read from
 * the stream. Lookups use static tables built once in the static initializer and fall back to
 * generic map, collection, array and bean handlers. A type name missing from the tables becomes a
 * class only when it starts with "java." or with a configured package. Otherwise the lookup
 * returns null, and readList, readMap and getObjectDeserializer fall back to ArrayList or HashMap.
 */
package net.quatenex.keel.interceptor.helper;

import com.caucho.burlap.io.AbstractBurlapInput;
import com.caucho.burlap.io.ArrayDeserializer;
import com.caucho.burlap.io.ArraySerializer;
import com.caucho.burlap.io.BasicDeserializer;
import com.caucho.burlap.io.BasicSerializer;
import com.caucho.burlap.io.BurlapProtocolException;
import com.caucho.burlap.io.BurlapRemoteObject;
import com.caucho.burlap.io.ClassDeserializer;
import com.caucho.burlap.io.ClassSerializer;
import com.caucho.burlap.io.CollectionDeserializer;
import com.caucho.burlap.io.CollectionSerializer;
import com.caucho.burlap.io.Deserializer;
import com.caucho.burlap.io.JavaDeserializer;
import com.caucho.burlap.io.JavaSerializer;
import com.caucho.burlap.io.MapDeserializer;
import com.caucho.burlap.io.MapSerializer;
import com.caucho.burlap.io.RemoteSerializer;
import com.caucho.burlap.io.Serializer;
import com.caucho.burlap.io.SerializerFactory;
import com.caucho.burlap.io.SqlDateDeserializer;
import com.caucho.burlap.io.StackTraceElementDeserializer;
import com.caucho.burlap.io.StringValueDeserializer;
import com.caucho.burlap.io.StringValueSerializer;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.quatenex.keel.config.PropertyConfigHelper;
import net.quatenex.keel.util.Validators;

public class BurlapSerializerFactory extends SerializerFactory {

    /**
     * A registered class is found first; after that the first matching check decides, so a class
     * that is both a Map and a Collection gets a MapSerializer. The handlers below are created
     * anew on each call.
     */
    public Serializer getSerializer(Class cl) throws BurlapProtocolException {
        Serializer serializer = (Serializer)_serializerMap.get(cl);

        if (serializer != null) {
            return serializer;
        }

        if (BurlapRemoteObject.class.isAssignableFrom(cl)) {
            return new RemoteSerializer();
        }

        if (Map.class.isAssignableFrom(cl)) {
            return new MapSerializer();
        }

        if (Collection.class.isAssignableFrom(cl)) {
            return new CollectionSerializer();
        }

        if (cl.isArray()) {
            return new ArraySerializer();
        }

        return getDefaultSerializer(cl);
    }

    /**
     * Holds one JavaSerializer per factory instance, created on first use and reused for every
     * class with no other match.
     */
    public Serializer getDefaultSerializer(Class cl) {
        if (_defaultSerializer == null) {
            _defaultSerializer = new JavaSerializer();
        }

        return _defaultSerializer;
    }

    public Deserializer getDeserializer(Class cl)
        throws BurlapProtocolException {
        Deserializer deserializer = (Deserializer)_deserializerMap.get(cl);

        if (deserializer != null) {
            return deserializer;
        }

        // A null or Object class gives an untyped MapDeserializer.
        if ((cl == null) || Object.class.equals(cl)) {
            return new MapDeserializer(null);
        }

        // Collection is tested before Map here, the reverse of the order in getSerializer.
        if (Collection.class.isAssignableFrom(cl)) {
            return new CollectionDeserializer(cl);
        }

        if (Map.class.isAssignableFrom(cl)) {
            return new MapDeserializer(cl);
        }

        if (cl.isArray()) {
            // Recurses on the component type, so int[][] becomes an ArrayDeserializer around the
            // registered int[] deserializer.
            return new ArrayDeserializer(getDeserializer(cl.getComponentType()));
        }

        return new JavaDeserializer(cl);
    }

    public Object readList(AbstractBurlapInput in, int length, String type)
            throws BurlapProtocolException, IOException {
        // Null means the type name was empty, unknown, not allowed or not loadable; the list is
        // then read as an ArrayList.
        Deserializer deserializer = getDeserializer(type);

        if (deserializer != null) {
            return deserializer.readList(in, length);
        } else {
            return new CollectionDeserializer(ArrayList.class).readList(in, length);
        }
    }

    public Object readMap(AbstractBurlapInput in, String type)
            throws BurlapProtocolException, IOException {
        // The same fallback as readList applies, with the map read as a HashMap.
        Deserializer deserializer = getDeserializer(type);

        if (deserializer != null) {
            return deserializer.readMap(in);
        } else {
            return new MapDeserializer(HashMap.class).readMap(in);
        }
    }

    public Deserializer getObjectDeserializer(String type)
            throws BurlapProtocolException {
        Deserializer deserializer = getDeserializer(type);

        if (deserializer != null) {
            return deserializer;
        } else {
            return new MapDeserializer(HashMap.class);
        }
    }

    public Deserializer getDeserializer(String type)
        throws BurlapProtocolException {
        // An empty or missing type name resolves to null, so callers use their defaults.
        if ((type == null) || type.equals("")) {
            return null;
        }

        // Only the basic names registered by addBasic are found here, such as "int" or "[string".
        Deserializer deserializer = (Deserializer)_typeMap.get(type);
        if (deserializer != null) {
            return deserializer;
        }

        // Each leading "[" adds one array level. "[[int" misses the table and is stripped to
        // "[int", which is found, so the result is wrapped once. The element lookup may return
        // null, and that null is passed to ArrayDeserializer as is.
        if (type.startsWith("[")) {
            Deserializer subDeserializer = getDeserializer(type.substring(1));

            return new ArrayDeserializer(subDeserializer);
        }

        // 只加载JDK及keel.burlap.allowed.packages中的类, 其他类型按参数类型或Map读取
        if (!isAllowed(type)) {
            return null;
        }

        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            // initialize is false, so the class's static initializers don't run just because its
            // name was looked up.
            Class cl = Class.forName(type, false, loader);

            return getDeserializer(cl);
        } catch (Exception e) {
            // A class that can't be loaded gives null, which callers treat like an unknown type.
            return null;
        }
    }

    /**
     * These tables are shared by all instances and filled only by the static block below. They are
     * declared before it because static initializers run in source order.
     */
    private static HashMap _serializerMap = new HashMap();
    private static HashMap _deserializerMap = new HashMap();
    private static HashMap _typeMap = new HashMap();
    /**
     * Each entry ends in ".", so "org.example" matches "org.example.Foo" but not
     * "org.examplex.Foo".
     */
    private static Set<String> _allowedPackageNames = new HashSet<String>();

    private Serializer _defaultSerializer;

    static {
        // The setting is a comma-separated list; entries that Validators.isEmpty rejects are
        // skipped, and each kept entry is trimmed and given a trailing dot.
        String packageNames = PropertyConfigHelper.getBurlapAllowedPackages();
        if (!Validators.isEmpty(packageNames)) {
            for (String packageName : packageNames.split(",")) {
                if (!Validators.isEmpty(packageName)) {
                    _allowedPackageNames.add(packageName.trim() + ".");
                }
            }
        }

        addBasic(Boolean.class, "boolean", BasicSerializer.BOOLEAN);
        addBasic(Byte.class, "byte", BasicSerializer.BYTE);
        addBasic(Short.class, "short", BasicSerializer.SHORT);
        addBasic(Integer.class, "int", BasicSerializer.INTEGER);
        addBasic(Long.class, "long", BasicSerializer.LONG);
        addBasic(Float.class, "float", BasicSerializer.FLOAT);
        addBasic(Double.class, "double", BasicSerializer.DOUBLE);
        addBasic(Character.class, "char", BasicSerializer.CHARACTER);
        addBasic(String.class, "string", BasicSerializer.STRING);
        addBasic(Date.class, "date", BasicSerializer.DATE);

        // Primitives share their type names with the wrappers above, so these calls replace the
        // _typeMap entries with BasicDeserializers of the same kind.
        addBasic(Boolean.TYPE, "boolean", BasicSerializer.BOOLEAN);
        addBasic(Byte.TYPE, "byte", BasicSerializer.BYTE);
        addBasic(Short.TYPE, "short", BasicSerializer.SHORT);
        addBasic(Integer.TYPE, "int", BasicSerializer.INTEGER);
        addBasic(Long.TYPE, "long", BasicSerializer.LONG);
        addBasic(Float.TYPE, "float", BasicSerializer.FLOAT);
        addBasic(Double.TYPE, "double", BasicSerializer.DOUBLE);
        addBasic(Character.TYPE, "char", BasicSerializer.CHARACTER);

        // Array type names start with "[" to match the prefix handling in getDeserializer(String).
        addBasic(boolean[].class, "[boolean", BasicSerializer.BOOLEAN_ARRAY);
        addBasic(byte[].class, "[byte", BasicSerializer.BYTE_ARRAY);
        addBasic(short[].class, "[short", BasicSerializer.SHORT_ARRAY);
        addBasic(int[].class, "[int", BasicSerializer.INTEGER_ARRAY);
        addBasic(long[].class, "[long", BasicSerializer.LONG_ARRAY);
        addBasic(float[].class, "[float", BasicSerializer.FLOAT_ARRAY);
        addBasic(double[].class, "[double", BasicSerializer.DOUBLE_ARRAY);
        addBasic(char[].class, "[char", BasicSerializer.CHARACTER_ARRAY);
        addBasic(String[].class, "[string", BasicSerializer.STRING_ARRAY);
        addBasic(Object[].class, "[object", BasicSerializer.OBJECT_ARRAY);

        _serializerMap.put(Class.class, new ClassSerializer());
        _deserializerMap.put(Class.class, new ClassDeserializer());

        // BigDecimal is written and read as a string value.
        _serializerMap.put(BigDecimal.class,
                           new StringValueSerializer());

        try {
            Class bigDecimalClass = BigDecimal.class;
            _deserializerMap.put(bigDecimalClass,
                                 new StringValueDeserializer(bigDecimalClass));
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // The three java.sql date types use FixedSqlDateSerializer for writing and
        // SqlDateDeserializer for reading.
        _serializerMap.put(java.sql.Date.class, new FixedSqlDateSerializer());
        _serializerMap.put(Time.class, new FixedSqlDateSerializer());
        _serializerMap.put(Timestamp.class, new FixedSqlDateSerializer());

        try {
            Class sqlDateClass = java.sql.Date.class;
            _deserializerMap.put(sqlDateClass,
                                 new SqlDateDeserializer(sqlDateClass));
            Class timeClass = Time.class;
            _deserializerMap.put(timeClass, new SqlDateDeserializer(timeClass));
            Class timestampClass = Timestamp.class;
            _deserializerMap.put(timestampClass,
                                 new SqlDateDeserializer(timestampClass));
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            // The class is loaded by name, and if that fails the entry is simply left out.
            Class stackTraceElementClass =
                Class.forName("java.lang.StackTraceElement");
            _deserializerMap.put(stackTraceElementClass,
                                 new StackTraceElementDeserializer());
        } catch (Throwable e) {
        }
    }

    private static boolean isAllowed(String type) {
        // The "java." prefix is accepted whatever the configuration says.
        if (type.startsWith("java.")) {
            return true;
        }
        for (String packageName : _allowedPackageNames) {
            if (type.startsWith(packageName)) {
                return true;
            }
        }
        return false;
    }

    private static void addBasic(Class cl, String typeName, int type) {
        // Registers one serializer and one deserializer per class, and the same deserializer also
        // under the stream type name.
        _serializerMap.put(cl, new BasicSerializer(type));

        BasicDeserializer deserializer = new BasicDeserializer(type);

        _deserializerMap.put(cl, deserializer);
        _typeMap.put(typeName, deserializer);
    }

}
