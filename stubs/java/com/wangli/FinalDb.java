// Stand-in for the outside FinalDb ORM (com.wangli): only the members this app calls, backed by
// android.database.sqlite. A class maps to the table named by its @Table; its columns are its
// non-static String, int, long and boolean fields (other fields are not stored), named as the fields
// (quoted, since DeviceInfo has a field named index).
package com.wangli;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.wangli.annotation.sqlite.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class FinalDb {
	private static final String DB_NAME = "afinal.db";
	private final SQLiteDatabase db;

	private FinalDb(SQLiteDatabase db) {
		this.db = db;
	}

	public static FinalDb create(Context context) {
		return new FinalDb(context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null));
	}

	/** Rows of clazz's table matching the SQL condition strWhere (all rows when it is empty). */
	public synchronized <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		List<Field> fields = columns(clazz);
		String table = tableOf(clazz);
		createTable(table, fields);
		List<T> list = new ArrayList<T>();
		Cursor c = db.rawQuery("SELECT * FROM " + table
				+ (TextUtils.isEmpty(strWhere) ? "" : " WHERE " + strWhere), null);
		try {
			Constructor<T> ctor = clazz.getDeclaredConstructor();
			ctor.setAccessible(true);
			while (c.moveToNext()) {
				T obj = ctor.newInstance();
				for (Field f : fields) {
					int i = c.getColumnIndex(f.getName());
					if (i < 0 || c.isNull(i))
						continue;
					Class<?> t = f.getType();
					if (t == String.class)
						f.set(obj, c.getString(i));
					else if (t == int.class)
						f.setInt(obj, c.getInt(i));
					else if (t == long.class)
						f.setLong(obj, c.getLong(i));
					else
						f.setBoolean(obj, c.getInt(i) != 0);
				}
				list.add(obj);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			c.close();
		}
		return list;
	}

	/** Inserts entity as a new row of its table; null is ignored. */
	public synchronized void save(Object entity) {
		if (entity == null)
			return;
		List<Field> fields = columns(entity.getClass());
		String table = tableOf(entity.getClass());
		createTable(table, fields);
		ContentValues values = new ContentValues();
		try {
			for (Field f : fields) {
				Object v = f.get(entity);
				String name = '"' + f.getName() + '"';
				if (v == null)
					values.putNull(name);
				else if (v instanceof Boolean)
					values.put(name, (Boolean) v ? 1 : 0);
				else if (v instanceof Integer)
					values.put(name, (Integer) v);
				else if (v instanceof Long)
					values.put(name, (Long) v);
				else
					values.put(name, (String) v);
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		db.insert(table, null, values);
	}

	private static String tableOf(Class<?> clazz) {
		Table t = clazz.getAnnotation(Table.class);
		return t != null ? t.name() : clazz.getName().replace('.', '_');
	}

	private static List<Field> columns(Class<?> clazz) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : clazz.getDeclaredFields()) {
			Class<?> t = f.getType();
			if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic())
				continue;
			if (t == String.class || t == int.class || t == long.class || t == boolean.class) {
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	private void createTable(String table, List<Field> fields) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table + " (");
		for (int i = 0; i < fields.size(); i++) {
			Class<?> t = fields.get(i).getType();
			sql.append(i > 0 ? ", " : "").append('"').append(fields.get(i).getName()).append('"')
					.append(t == String.class ? " TEXT" : " INTEGER");
		}
		db.execSQL(sql.append(")").toString());
	}
}
