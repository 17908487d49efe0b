/*
 * Maps entity classes to SQLite tables by reflection. TABLES names each listed class's table and
 * key column, and any other class gets its lower-case simple name as its table. Before each query,
 * insert or delete, ensureTable creates the table from the class's storable fields if this
 * instance has not yet done so. Columns are named after fields: rows are written by reading the
 * fields and read back by matching column names to fields. All public methods are synchronized on
 * the one instance that getInstance hands out.
 */
package com.drabetro.cloud.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewReadedItem;
import com.drabetro.cloud.entities.SlideNewItem;
import com.drabetro.cloud.entities.SpecialEntity;
import com.drabetro.cloud.entities.SpecialNewsEntity;
import com.drabetro.cloud.entities.SpecialSlideEntity;
import com.drabetro.cloud.entities.ZanData;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The app's local cache and records in SQLite (app.db). Each entity class has its table, made from
 * the class's plain fields (text, numbers, booleans; lists and nested objects are not stored), and
 * a key column that delete clears by.
 */
public class DbManager {

    /**
     * Public, so callers can pass these names to query, which takes the table by name.
     */
    public static final String TABLE_READED = "readed";
    public static final String TABLE_ZAN = "zan";

    private static final String DB_NAME = "app.db";
    /**
     * Maps each class to its table and key column, filled once in the static block; a null key
     * makes delete do nothing for that class.
     */
    private static final Map<Class<?>, String[]> TABLES = new HashMap<>();

    static {
        // class -> {table, key column}
        TABLES.put(NewItem.class, new String[]{"news", "menuID"});
        TABLES.put(SlideNewItem.class, new String[]{"slides", "menuID"});
        TABLES.put(SpecialEntity.class, new String[]{"specialtype", "contentid"});
        TABLES.put(SpecialSlideEntity.class, new String[]{"specialslides", "specialid"});
        TABLES.put(SpecialNewsEntity.class, new String[]{"specials", "specialid"});
        // There is no key column here, so delete never removes zan rows; only deleteWhere can.
        TABLES.put(ZanData.class, new String[]{TABLE_ZAN, null});
        TABLES.put(NewReadedItem.class, new String[]{TABLE_READED, "contentid"});
    }

    /**
     * The one shared manager; it is replaced only when a call comes with a different application
     * context.
     */
    private static DbManager instance;

    private final Context appContext;
    private final SQLiteOpenHelper helper;
    /**
     * Holds the names of the tables already created through this instance, so ensureTable builds
     * and runs its create statement once per table per instance.
     */
    private final Set<String> tables = new HashSet<>();

    private DbManager(Context appContext) {
        this.appContext = appContext;
        // Version 1 with empty callbacks: every table comes from ensureTable on first use, never
        // from onCreate.
        this.helper = new SQLiteOpenHelper(appContext, DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // tables are made on first use, from the entity classes
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized DbManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // Compares by identity: with the same application context, the existing instance and its
        // set of created tables are reused.
        if (instance == null || instance.appContext != appContext) {
            instance = new DbManager(appContext);
        }
        return instance;
    }

    SQLiteDatabase getDatabase() {
        // SQLiteOpenHelper opens the file on the first call and returns the same open database on
        // later calls.
        return helper.getWritableDatabase();
    }

    /** Rows of table as cls objects; where is the SQL after the table name (" where menuID=?") or null. */
    public synchronized <T> List<T> query(DbDao<T> dao, Class<T> cls, String table, String where, String[] args) {
        // The table name comes from the caller, not from cls, so a listed table can be read into
        // any class whose fields match its columns.
        SQLiteDatabase db = dao.getDatabase();
        // A query on a table not made yet creates it from cls and returns no rows, instead of
        // failing on a missing table.
        ensureTable(db, table, cls);
        List<T> rows = new ArrayList<>();
        // where is appended right after the table name, so it must begin with a space; args fill
        // its ? marks in order.
        Cursor cursor = db.rawQuery("select * from " + table + (where == null ? "" : where), args);
        try {
            // The field map is built once per query and shared by every row.
            Map<String, Field> fields = fieldsByColumn(cls);
            while (cursor.moveToNext()) {
                rows.add(readRow(cursor, cls, fields));
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    public synchronized <T> void insert(DbDao<T> dao, T item) {
        SQLiteDatabase db = dao.getDatabase();
        String table = tableOf(item.getClass());
        ensureTable(db, table, item.getClass());
        ContentValues values = new ContentValues();
        // Every storable field is written, with nulls stored as NULL; _id is left out so SQLite
        // assigns it.
        for (Field field : fieldsByColumn(item.getClass()).values()) {
            putValue(values, field, item);
        }
        db.insert(table, null, values);
    }

    /** Deletes the rows that share the item's key (its menu id, special id or content id). */
    public synchronized <T> void delete(DbDao<T> dao, T item) {
        // A class missing from TABLES, or mapped with a null key, returns before the database is
        // touched.
        String key = TABLES.containsKey(item.getClass()) ? TABLES.get(item.getClass())[1] : null;
        if (key == null) {
            return;
        }
        SQLiteDatabase db = dao.getDatabase();
        String table = tableOf(item.getClass());
        ensureTable(db, table, item.getClass());
        // The field is found by the lower-case key, so "menuID" matches a field named menuId or
        // menuid.
        Field field = fieldsByColumn(item.getClass()).get(key.toLowerCase(Locale.US));
        Object value = get(field, item);
        if (value == null) {
            // A null key deletes every row whose key is null, because "=?" never matches NULL in
            // SQL.
            db.delete(table, key + " is null", null);
        } else {
            // The value is sent as text, so a key of 7 goes as "7"; SQLite's column affinity
            // compares it as a number in an integer column.
            db.delete(table, key + "=?", new String[]{String.valueOf(value)});
        }
    }

    /** Deletes the rows of cls's table that match where ("menuID=?"). */
    public synchronized <T> void deleteWhere(DbDao<T> dao, Class<T> cls, String where, String[] args) {
        SQLiteDatabase db = dao.getDatabase();
        String table = tableOf(cls);
        ensureTable(db, table, cls);
        // where is a plain condition without the word "where", such as "menuID=?"; a null where
        // deletes every row of the table.
        db.delete(table, where, args);
    }

    private static String tableOf(Class<?> cls) {
        String[] table = TABLES.get(cls);
        // A class missing from TABLES gets its simple name in lower case as its table, so
        // AudioEntity is stored in "audioentity".
        return table != null ? table[0] : cls.getSimpleName().toLowerCase(Locale.US);
    }

    private void ensureTable(SQLiteDatabase db, String table, Class<?> cls) {
        if (tables.contains(table)) {
            return;
        }
        StringBuilder sql = new StringBuilder("create table if not exists ").append(table)
                .append(" (_id integer primary key autoincrement");
        for (Field field : fieldsByColumn(cls).values()) {
            // Columns keep the field's own case; SQLite treats column names without regard to
            // case, which is why the lookups use lower case.
            sql.append(", ").append(field.getName()).append(' ').append(columnType(field.getType()));
        }
        sql.append(')');
        db.execSQL(sql.toString());
        tables.add(table);
    }

    /** The stored fields of cls and its superclasses, by lower-case name (SQLite names ignore case). */
    private static Map<String, Field> fieldsByColumn(Class<?> cls) {
        Map<String, Field> fields = new HashMap<>();
        // Walks up to but not including Object, so inherited fields are stored as well.
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                // Static, transient and synthetic fields, and types columnType does not know, get
                // no column.
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                        || columnType(field.getType()) == null) {
                    continue;
                }
                String name = field.getName().toLowerCase(Locale.US);
                // The first field found wins, so a subclass field hides a superclass field with
                // the same name in any case.
                if (!fields.containsKey(name)) {
                    // Made accessible so private fields can be read and written.
                    field.setAccessible(true);
                    fields.put(name, field);
                }
            }
        }
        return fields;
    }

    private static String columnType(Class<?> type) {
        if (type == String.class) {
            return "text";
        }
        // Booleans are stored as integers 1 and 0; readRow turns any non-zero value back into
        // true.
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == boolean.class || type == Boolean.class) {
            return "integer";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "real";
        }
        // null marks a type that is not stored, such as char, byte, lists and nested objects.
        return null;
    }

    private static Object get(Field field, Object item) {
        try {
            return field == null ? null : field.get(item);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void putValue(ContentValues values, Field field, Object item) {
        String column = field.getName();
        Object value = get(field, item);
        if (value == null) {
            // A null field becomes NULL, and readRow then skips that column, leaving the field at
            // its default.
            values.putNull(column);
        } else if (value instanceof String) {
            values.put(column, (String) value);
        } else if (value instanceof Boolean) {
            values.put(column, ((Boolean) value) ? 1 : 0);
        } else if (value instanceof Float || value instanceof Double) {
            values.put(column, ((Number) value).doubleValue());
        } else {
            // What remains are the integer types (int, long, short and their boxes), because
            // fieldsByColumn lets through only types columnType knows.
            values.put(column, ((Number) value).longValue());
        }
    }

    private static <T> T readRow(Cursor cursor, Class<T> cls, Map<String, Field> fields) {
        T item;
        try {
            // The class needs a constructor without arguments that newInstance can call.
            item = cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no empty constructor: " + cls.getName(), e);
        }
        // Columns without a matching field, such as _id unless the class declares one, are
        // skipped.
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            Field field = fields.get(cursor.getColumnName(i).toLowerCase(Locale.US));
            // A NULL column leaves the field at whatever value the constructor set.
            if (field == null || cursor.isNull(i)) {
                continue;
            }
            Class<?> type = field.getType();
            try {
                if (type == String.class) {
                    field.set(item, cursor.getString(i));
                } else if (type == int.class || type == Integer.class) {
                    field.set(item, cursor.getInt(i));
                } else if (type == long.class || type == Long.class) {
                    field.set(item, cursor.getLong(i));
                } else if (type == short.class || type == Short.class) {
                    field.set(item, cursor.getShort(i));
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(item, cursor.getInt(i) != 0);
                } else if (type == float.class || type == Float.class) {
                    field.set(item, cursor.getFloat(i));
                } else if (type == double.class || type == Double.class) {
                    field.set(item, cursor.getDouble(i));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return item;
    }
}
