/*
 * 说明：afinal 库 FinalDb 的小型替代实现，只按本应用的调用写成，不是原库代码。
 * 实体类 <-> SQLite 表（数据库文件 afinal.db）：表名为类全名（'.' 换成 '_'），
 * 主键为 @Id 字段，否则为 _id 或 id 字段；int/Integer 主键自增且不插入，其它主键照常插入。
 * 列为类中声明的所有非 static、非 transient 的基本类型字段（String、数字、boolean）。
 * 表在第一次使用时建立；findAll* 出错时返回 null。
 */
package net.tsz.afinal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.tsz.afinal.annotation.sqlite.Id;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class FinalDb {
	private static final String TAG = "FinalDb";
	// 每个数据库文件一个实例
	private static final Map<String, FinalDb> instances = new HashMap<String, FinalDb>();

	private final SQLiteDatabase db;
	private final Set<String> tables = new HashSet<String>();

	private FinalDb(SQLiteDatabase db) {
		this.db = db;
	}

	public static synchronized FinalDb create(Context context) {
		String path = context.getDatabasePath("afinal.db").getPath();
		FinalDb finalDb = instances.get(path);
		if (finalDb == null || !finalDb.db.isOpen()) {
			finalDb = new FinalDb(context.openOrCreateDatabase("afinal.db", Context.MODE_PRIVATE, null));
			instances.put(path, finalDb);
		}
		return finalDb;
	}

	public void save(Object entity) {
		Class<?> clazz = entity.getClass();
		db.insert(table(clazz), null, values(entity, false));
	}

	/** 只写非空属性；where 原样使用 */
	public void update(Object entity, String where) {
		Class<?> clazz = entity.getClass();
		ContentValues values = values(entity, true);
		if (values.size() > 0) {
			db.update(table(clazz), values, where, null);
		}
	}

	public void deleteById(Class<?> clazz, Object id) {
		db.delete(table(clazz), idField(clazz).getName() + "=?", new String[] { String.valueOf(id) });
	}

	public void deleteAll(Class<?> clazz) {
		db.delete(table(clazz), null, null);
	}

	public <T> List<T> findAll(Class<T> clazz) {
		return find(clazz, null, null);
	}

	public <T> List<T> findAll(Class<T> clazz, String orderBy) {
		return find(clazz, null, orderBy);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String where) {
		return find(clazz, where, null);
	}

	private <T> List<T> find(Class<T> clazz, String where, String orderBy) {
		Cursor cursor = null;
		try {
			cursor = db.query(table(clazz), null, where, null, null, null, orderBy);
			ArrayList<T> list = new ArrayList<T>();
			List<Field> fields = columns(clazz);
			while (cursor.moveToNext()) {
				T entity = clazz.newInstance();
				for (Field f : fields) {
					// Columns are looked up by field name only; afinal would use a column name
					// given in a @Property annotation, which this stub never reads.
					int i = cursor.getColumnIndex(f.getName());
					if (i < 0 || cursor.isNull(i)) {
						continue;
					}
					Class<?> t = f.getType();
					Object v;
					if (t == String.class) {
						v = cursor.getString(i);
					} else if (t == int.class || t == Integer.class) {
						v = cursor.getInt(i);
					} else if (t == long.class || t == Long.class) {
						v = cursor.getLong(i);
					} else if (t == short.class || t == Short.class) {
						v = cursor.getShort(i);
					} else if (t == byte.class || t == Byte.class) {
						v = (byte) cursor.getInt(i);
					} else if (t == float.class || t == Float.class) {
						v = cursor.getFloat(i);
					} else if (t == double.class || t == Double.class) {
						v = cursor.getDouble(i);
					} else {
						v = cursor.getInt(i) != 0;
					}
					f.set(entity, v);
				}
				list.add(entity);
			}
			return list;
		} catch (Exception e) {
			Log.e(TAG, "find " + clazz.getName(), e);
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/** 实体的列值；自增主键不写，onlyNotNull 时跳过空值 */
	private ContentValues values(Object entity, boolean onlyNotNull) {
		Class<?> clazz = entity.getClass();
		Field id = idField(clazz);
		ContentValues values = new ContentValues();
		try {
			for (Field f : columns(clazz)) {
				if (f.equals(id) && isInt(f.getType())) {
					continue;
				}
				Object v = f.get(entity);
				if (v == null) {
					if (!onlyNotNull) {
						values.putNull(f.getName());
					}
				} else if (v instanceof Boolean) {
					values.put(f.getName(), (Boolean) v);
				} else if (v instanceof Number && !(v instanceof Float || v instanceof Double)) {
					values.put(f.getName(), ((Number) v).longValue());
				} else if (v instanceof Number) {
					values.put(f.getName(), ((Number) v).doubleValue());
				} else {
					values.put(f.getName(), v.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return values;
	}

	/** 表名；第一次使用时建表 */
	private synchronized String table(Class<?> clazz) {
		// Unlike afinal, which takes the table name from a @Table annotation when the class has
		// one, this stub always derives the name from the class name.
		String name = clazz.getName().replace('.', '_');
		if (!tables.contains(name)) {
			Field id = idField(clazz);
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (");
			for (Field f : columns(clazz)) {
				Class<?> t = f.getType();
				String type = t == String.class ? "TEXT"
						: (t == float.class || t == Float.class || t == double.class || t == Double.class) ? "REAL"
						: "INTEGER";
				sql.append(f.getName()).append(' ').append(type);
				if (f.equals(id)) {
					sql.append(isInt(t) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
				}
				sql.append(',');
			}
			sql.setCharAt(sql.length() - 1, ')');
			db.execSQL(sql.toString());
			tables.add(name);
		}
		return name;
	}

	private static Field idField(Class<?> clazz) {
		Field byName = null;
		for (Field f : columns(clazz)) {
			if (f.isAnnotationPresent(Id.class)) {
				return f;
			}
			if (f.getName().equals("_id") || (byName == null && f.getName().equals("id"))) {
				byName = f;
			}
		}
		if (byName == null) {
			throw new IllegalArgumentException(clazz.getName() + " has no id field");
		}
		return byName;
	}

	private static List<Field> columns(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		for (Field f : clazz.getDeclaredFields()) {
			int m = f.getModifiers();
			// Fields of type java.util.Date or char are skipped here and get no column, whereas
			// afinal also stores those types.
			if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || !isBasic(f.getType())) {
				continue;
			}
			f.setAccessible(true);
			fields.add(f);
		}
		return fields;
	}

	private static boolean isInt(Class<?> t) {
		return t == int.class || t == Integer.class;
	}

	private static boolean isBasic(Class<?> t) {
		if (t.isPrimitive()) {
			return t != char.class && t != void.class;
		}
		return t == String.class || t == Integer.class || t == Long.class || t == Short.class || t == Byte.class
				|| t == Float.class || t == Double.class || t == Boolean.class;
	}
}
