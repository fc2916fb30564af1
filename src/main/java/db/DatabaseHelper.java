/*
 * Maps models to SQLite by reflection: the table is the lowercased class name, and every public
 * field but _id is a column. query, values and the JSON methods all share that one field list.
 * save inserts when _id is 0 and keeps the new row id, and otherwise updates by _id. Dates travel
 * to and from JSON as /Date(ms)/.
 */
package db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import es.rentador.iventcontact.CodeUtils;
import es.rentador.iventcontact.model.Contacto;
import es.rentador.iventcontact.model.Tabla;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// Base de datos local: una tabla por modelo, una columna por campo público (fechas en milisegundos, Boolean 0/1)
public class DatabaseHelper extends SQLiteOpenHelper {
    public SQLiteDatabase db;

    public DatabaseHelper(Context context) {
        super(context, "iventcontact.db", null, 1);
        // Opening the database here runs onCreate on first use and leaves db ready for every other
        // method.
        db = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only the Contacto table is made; its columns carry no declared type, so each value keeps
        // the type it was bound with.
        String sql = "create table " + table(Contacto.class) + " (_id integer primary key autoincrement";
        for (Field f : fields(Contacto.class))
            sql += ", " + f.getName();
        db.execSQL(sql + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static List<Field> fields(Class<?> c) { // Campos del modelo sin el _id local
        List<Field> res = new ArrayList<Field>();
        for (Field f : c.getFields())
            if (!f.getName().equals("_id"))
                res.add(f);
        return res;
    }

    static String table(Class<?> c) {
        return c.getSimpleName().toLowerCase();
    }

    public <T> List<T> query(Class<T> c, String where, String orderBy, String... args) {
        List<T> res = new ArrayList<T>();
        // where and orderBy are appended as given, so each brings its own leading space and
        // keyword, e.g. " where _id=?" and ""; only args are bound.
        Cursor cursor = db.rawQuery("select * from " + table(c) + where + orderBy, args);
        try {
            while (cursor.moveToNext()) {
                T t = c.newInstance();
                for (Field f : c.getFields()) {
                    int i = cursor.getColumnIndex(f.getName());
                    // A field with no column or a NULL value keeps its default, so an unset
                    // Boolean comes back null.
                    if (i < 0 || cursor.isNull(i))
                        continue;
                    Class<?> type = f.getType();
                    // Any field type other than String, Date or Boolean is read as an Integer.
                    f.set(t, type == String.class ? cursor.getString(i) : type == Date.class ? new Date(cursor.getLong(i))
                            : type == Boolean.class ? Boolean.valueOf(cursor.getInt(i) != 0) : Integer.valueOf(cursor.getInt(i)));
                }
                res.add(t);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return res;
    }

    ContentValues values(Tabla t, List<String> exclude) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : fields(t.getClass())) {
                Object v = f.get(t);
                // A Date goes in as its milliseconds, e.g. 1000 for new Date(1000); excluded names
                // are left out of the values entirely.
                if (!exclude.contains(f.getName()))
                    values.putObject(f.getName(), v instanceof Date ? ((Date) v).getTime() : v);
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    public int insert(Tabla t) {
        return (int) db.insert(table(t.getClass()), null, values(t, Collections.<String>emptyList()));
    }

    public void save(Tabla t) {
        // An _id of 0 marks a model not yet stored; after the insert it holds the row id, so the
        // next save updates that row.
        if (t._id == 0)
            t._id = insert(t);
        else
            db.update(table(t.getClass()), values(t, Collections.<String>emptyList()), "_id=?", new String[]{String.valueOf(t._id)});
    }

    public void update(Tabla t, String where, List<String> exclude) {
        // The clause may keep its leading where: " where RentadorCode='C1'" becomes
        // "RentadorCode='C1'". Nothing is bound, so values go in the text. Excluded columns keep
        // what each matching row already had.
        db.update(table(t.getClass()), values(t, exclude), where.replaceFirst("^\\s*where\\s", ""), null);
    }

    public static <T> T fromJson(Class<T> c, JSONObject json) {
        try {
            T t = c.newInstance();
            for (Field f : fields(c)) {
                String name = f.getName();
                if (!json.has(name) || json.isNull(name))
                    continue;
                Class<?> type = f.getType();
                f.set(t, type == String.class ? json.getString(name) : type == Date.class ? new Date(CodeUtils.parseDate(json.getString(name)))
                        : type == Boolean.class ? Boolean.valueOf(json.getBoolean(name)) : Integer.valueOf(json.getInt(name)));
            }
            return t;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public <T> JSONArray toJsonArray(List<T> list) {
        JSONArray res = new JSONArray();
        try {
            for (T t : list) {
                JSONObject json = new JSONObject();
                for (Field f : fields(t.getClass())) {
                    Object v = f.get(t);
                    // Dates go out as /Date(ms)/, e.g. "/Date(1234)/", the form fromJson reads
                    // back. A null field is passed to put, which drops the key, so the field comes
                    // back as null.
                    json.put(f.getName(), v instanceof Date ? "/Date(" + ((Date) v).getTime() + ")/" : v);
                }
                res.put(json);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return res;
    }
}
