/*
 * Maps objects to SQLite rows by reflection: the table is named after the class's simple name, and
 * each supported declared field is a column of the same name, written as its string form and
 * parsed back by field type on read. Each public method gets the shared connection from BaseDao
 * and pairs openDatabase with closeDatabase. Exceptions are printed and swallowed, so a failure
 * shows up only as a missing row or an empty list. Every query overload builds its SQL through
 * buildQueryString, asking for DISTINCT rows in descending order.
 */
package com.dorrovik.pose.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class PhotoDao<T> {
	/**
	 * Accepts a bare count or "offset,count" with optional spaces: "0,1" and " 5 " match, while
	 * "-1,5" and "5,x" do not.
	 */
	private static final Pattern sLimitPattern = Pattern
			.compile("\\s*\\d+\\s*(,\\s*\\d+\\s*)?");
	private Context context;

	public PhotoDao(Context context) {
		this.context = context;
	}

	/**
	 * 是否已存在
	 * 
	 * @param clazz
	 * @param columeNames
	 * @param columeValues
	 * @return
	 */
	public boolean isContain(Class<T> clazz, String[] columeNames,
			String[] columeValues) {
		// Asks for at most one row (offset 0, count 1), so the result is true as soon as any row
		// matches all the name/value pairs.
		List<T> ts = query(clazz, columeNames, columeValues, 0, 1, "_id");
		return ts != null && ts.size() > 0;
	}

	public void removeOldNews() {
		try {
			BaseDao instance = BaseDao.newInstance(context);
			SQLiteDatabase db = instance.openDatabase();
			// SQLite date arithmetic removes rows whose createtime is at or before 30 days
			// (2592000 seconds) earlier than the current local time; rows are compared as text, so
			// createtime must use the same "YYYY-MM-DD HH:MM:SS" form.
			String sql = "delete from Photo where createtime <= datetime('now', '-2592000 seconds', 'localtime')";
			db.execSQL(sql);
			instance.closeDatabase();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null object is ignored without opening the database.
	 */
	public void insert(T t) {
		if (t != null) {
			try {
				BaseDao baseDao = BaseDao.newInstance(context);
				SQLiteDatabase db = baseDao.openDatabase();
				insert(t, db);
				baseDao.closeDatabase();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shares the caller's open connection, so insertList can write many rows under one
	 * openDatabase call. The table comes from the runtime class rather than from T, and a field
	 * that fails to read is left out of the row while the rest are still inserted.
	 */
	private void insert(T t, SQLiteDatabase db) {
		try {
			Field[] fields = t.getClass().getDeclaredFields();
			if (db != null && db.isOpen() && fields != null) {
				ContentValues values = new ContentValues();
				for (Field field : fields) {
					try {
						setFieldValues(t, values, field);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
				db.insert(t.getClass().getSimpleName(), null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据唯一字段删除一条记录
	 * 
	 * @param columnName
	 * @param columnValue
	 */
	public void remove(String columnName, String columnValue, Class<T> clazz) {
		try {
			BaseDao baseDao = BaseDao.newInstance(context);
			SQLiteDatabase db = baseDao.openDatabase();
			String whereClause = new StringBuilder(String.valueOf(columnName))
					.append(" = ?").toString();
			String[] whereArgs = { columnValue };
			// The value is bound as an argument, but columnName is concatenated directly into the
			// WHERE text; every row with that value is deleted, not just the first.
			db.delete(clazz.getSimpleName(), whereClause, whereArgs);
			baseDao.closeDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据唯一的字段更新记录
	 * 
	 * @param t
	 * @param columnName
	 * @param columnValue
	 */
	public void update(T t, String columnName, String columnValue) {
		// All supported fields of t overwrite every matching row, including null fields, which are
		// written as NULL.
		if (t != null) {
			try {
				BaseDao baseDao = BaseDao.newInstance(context);
				SQLiteDatabase db = baseDao.openDatabase();
				Field[] fields = t.getClass().getDeclaredFields();
				ContentValues values = new ContentValues();
				for (Field field : fields) {
					try {
						setFieldValues(t, values, field);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
				String whereClause = new StringBuilder(String.valueOf(columnName))
						.append(" = ?").toString();
				String[] whereArgs = { columnValue };
				db.update(t.getClass().getSimpleName(), values, whereClause,
						whereArgs);
				baseDao.closeDatabase();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Matches rows on several columns joined with "and"; columeValues must line up one-to-one with
	 * columeNames, because each "?" is bound in order.
	 */
	public void update(T t, String[] columeNames, String[] columeValues) {
		if (t != null) {
			try {
				BaseDao baseDao = BaseDao.newInstance(context);
				SQLiteDatabase db = baseDao.openDatabase();
				Field[] fields = t.getClass().getDeclaredFields();
				ContentValues values = new ContentValues();
				for (Field field : fields) {
					try {
						setFieldValues(t, values, field);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
				// When columeNames is null the where clause stays empty, and SQLiteDatabase.update
				// then applies the values to every row of the table.
				String whereClause = "";
				if (columeNames != null) {
					int n = columeNames.length;
					for (int i = 0; i < n; i++) {
						String column = columeNames[i];
						// For names {"a","b"} this yields "a = ?  and b = ? ", bound to
						// columeValues[0] and columeValues[1].
						if (i != 0) {
							whereClause = new StringBuilder(whereClause)
									.append(" and ").toString();
						}
						whereClause = new StringBuilder(whereClause)
								.append(column).append(" = ? ").toString();
					}
				}
				String[] whereArgs = columeValues;
				db.update(t.getClass().getSimpleName(), values, whereClause,
						whereArgs);
				baseDao.closeDatabase();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Every supported type is stored as its string form, and a null field as NULL; fields of other
	 * types are not written.
	 */
	private void setFieldValues(Object obj, ContentValues values, Field field)
			throws IllegalAccessException {
		field.setAccessible(true);
		// Every supported type goes through string concatenation, so int 5 becomes "5" and boolean
		// true becomes "true"; this matches the text columns created by DataBaseHelper.
		String value = field.get(obj) == null ? null : "" + field.get(obj);
		Type type = field.getType();
		String key = field.getName();
		if (String.class.equals(type)) {
			values.put(key, value);
		}
		if (Integer.class.equals(type)) {
			values.put(key, value);
		}
		// The checks are independent ifs, and at most one can match a given type, so each field is
		// put at most once; a field of any other type, such as a nested object, adds nothing to
		// the row.
		if (int.class.equals(type)) {
			values.put(key, value);
		}
		if (Long.class.equals(type)) {
			values.put(key, value);
		}
		if (long.class.equals(type)) {
			values.put(key, value);
		}
		if (Double.class.equals(type)) {
			values.put(key, value);
		}
		if (double.class.equals(type)) {
			values.put(key, value);
		}
		if (Float.class.equals(type)) {
			values.put(key, value);
		}
		if (float.class.equals(type)) {
			values.put(key, value);
		}
		if (Short.class.equals(type)) {
			values.put(key, value);
		}
		if (short.class.equals(type)) {
			values.put(key, value);
		}
		if (Boolean.class.equals(type)) {
			values.put(key, value);
		}
		if (boolean.class.equals(type)) {
			values.put(key, value);
		}
	}

	/**
	 * 插入多条记录
	 * 
	 * @param ts
	 */
	public void insertList(List<T> ts) {
		if (ts != null) {
			try {
				BaseDao baseDao = BaseDao.newInstance(context);
				// One connection is held for the whole list instead of one per item.
				SQLiteDatabase db = baseDao.openDatabase();
				T t;
				int len = ts.size();
				// 按倒序插入，列表最后一项最先插入
				for (int i = 0; i < len; i++) {
					// With len 3, i = 0, 1, 2 reads indices 2, 1, 0.
					t = ts.get(len - i - 1);
					insert(t, db);
				}
				baseDao.closeDatabase();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 根据多个属性进行查询
	 * 
	 * @param clazz
	 * @param columeNames
	 * @param columeValues
	 * @param start
	 * @param len
	 * @param orderBy
	 * @return
	 */
	public List<T> query(Class<T> clazz, String[] columeNames,
			String[] columeValues, int start, int len, String orderBy) {
		List<T> ts = new ArrayList<T>();
		try {
			BaseDao baseDao = BaseDao.newInstance(context);
			SQLiteDatabase db = baseDao.openDatabase();
			if (db != null && db.isOpen()) {
				// start and len become SQLite's "offset,count" form; start 20 and len 10 give
				// "20,10", which returns rows 21 to 30 of the ordered result.
				String limit = new StringBuilder(String.valueOf(start))
						.append(",").append(len).toString();
				String selection = "";
				if (columeNames != null) {
					int n = columeNames.length;
					for (int i = 0; i < n; i++) {
						String column = columeNames[i];
						if (i != 0) {
							selection = new StringBuilder(selection).append(
									" and ").toString();
						}
						// Each column adds "name = ? ", so selectionArgs must hold exactly one
						// value per name, in the same order.
						selection = new StringBuilder(selection).append(column)
								.append(" = ? ").toString();
					}
				}
				String[] selectionArgs = columeValues;
				String sql = buildQueryString(true, clazz.getSimpleName(),
						null, selection, null, null, orderBy, true, limit);
				Cursor cursor = db.rawQuery(sql, selectionArgs);
				T t;
				Field[] fields = clazz.getDeclaredFields();
				if (cursor != null && fields != null) {
					while (cursor.moveToNext()) {
						t = null;
						try {
							// Needs an accessible no-argument constructor; if instantiation fails,
							// that row is skipped rather than aborting the query.
							t = clazz.newInstance();
						} catch (InstantiationException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						}
						if (t != null) {
							int index = -1;
							for (Field field : fields) {
								// Fields with no column of the same name (index -1) keep the value
								// set by the constructor.
								index = cursor.getColumnIndex(field.getName());
								if (index != -1) {
									String value = cursor.getString(index);
									try {
										// A value that fails to parse, such as "abc" for an int
										// field, is logged and leaves only that field unset; the
										// object is still added.
										setValueByReflect(t, field, value);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
							ts.add(t);
						}
					}
				}
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
			// Reached even when the connection was not open, keeping the open count balanced.
			baseDao.closeDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ts;
	}

	/**
	 * 根据某个属性进行查询
	 * 
	 * @param clazz
	 * @param columeValue
	 * @return
	 */
	public List<T> query(Class<T> clazz, String columeName,
			String columeValue, int start, int len, String orderBy) {
		List<T> ts = new ArrayList<T>();
		try {
			BaseDao baseDao = BaseDao.newInstance(context);
			SQLiteDatabase db = baseDao.openDatabase();
			if (db != null && db.isOpen()) {
				// Same row mapping as the multi-column overload, but with one "name = ?" condition
				// bound to columeValue.
				String limit = new StringBuilder(String.valueOf(start))
						.append(",").append(len).toString();
				String selection = new StringBuilder(String.valueOf(columeName))
						.append(" = ?").toString();
				String[] selectionArgs = { columeValue };
				String sql = buildQueryString(true, clazz.getSimpleName(),
						null, selection, null, null, orderBy, true, limit);

				Cursor cursor = db.rawQuery(sql, selectionArgs);
				T t;
				Field[] fields = clazz.getDeclaredFields();
				if (cursor != null && fields != null) {
					while (cursor.moveToNext()) {
						t = null;
						try {
							t = clazz.newInstance();
						} catch (InstantiationException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						}
						if (t != null) {
							int index = -1;
							for (Field field : fields) {
								index = cursor.getColumnIndex(field.getName());
								if (index != -1) {
									String value = cursor.getString(index);
									try {
										setValueByReflect(t, field, value);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
							ts.add(t);
						}
					}
				}
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
			baseDao.closeDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ts;
	}

	public List<T> query(Class<T> clazz, int start, int len, String orderBy) {
		List<T> ts = new ArrayList<T>();
		try {
			BaseDao baseDao = BaseDao.newInstance(context);
			SQLiteDatabase db = baseDao.openDatabase();
			if (db != null && db.isOpen()) {
				// Passing -1 for either start or len leaves limit null, so buildQueryString adds
				// no LIMIT clause and every row is returned.
				String limit = null;
				if (start != -1 && len != -1) {
					limit = new StringBuilder(String.valueOf(start))
							.append(",").append(len).toString();
				}
				String sql = buildQueryString(true, clazz.getSimpleName(),
						null, null, null, null, orderBy, true, limit);
				// There are no placeholders here, so null selection arguments are passed.
				Cursor cursor = db.rawQuery(sql, null);
				T t;
				Field[] fields = clazz.getDeclaredFields();
				if (cursor != null && fields != null) {
					while (cursor.moveToNext()) {
						t = null;
						try {
							t = clazz.newInstance();
						} catch (InstantiationException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						}
						if (t != null) {
							int index = -1;
							for (Field field : fields) {
								index = cursor.getColumnIndex(field.getName());
								if (index != -1) {
									String value = cursor.getString(index);
									try {
										setValueByReflect(t, field, value);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
							ts.add(t);
						}
					}
				}
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
			baseDao.closeDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ts;
	}

	private void setValueByReflect(Object t, Field field, String value)
			throws Exception {
		// A NULL column leaves the field at its existing value instead of setting it to null or
		// zero.
		if (value == null) {
			return;
		}
		field.setAccessible(true);
		Type type = field.getType();
		// Only String and the integer and floating-point number types are filled here; a field of
		// any other type is left untouched. The parse calls throw NumberFormatException on bad
		// text, which query catches field by field.
		if (String.class.equals(type)) {
			field.set(t, value);
		} else if (Integer.class.equals(type)) {
			field.set(t, Integer.valueOf(value));
		} else if (int.class.equals(type)) {
			field.set(t, Integer.parseInt(value));
		} else if (Long.class.equals(type)) {
			field.set(t, Long.valueOf(value));
		} else if (long.class.equals(type)) {
			field.set(t, Long.parseLong(value));
		} else if (Float.class.equals(type)) {
			field.set(t, Float.valueOf(value));
		} else if (float.class.equals(type)) {
			field.set(t, Float.parseFloat(value));
		} else if (Double.class.equals(type)) {
			field.set(t, Double.valueOf(value));
		} else if (double.class.equals(type)) {
			field.set(t, Double.parseDouble(value));
		}

	}

	/**
	 * Produces, for isContain with column tag, "SELECT DISTINCT * FROM Photo WHERE tag = ?  ORDER
	 * BY _id desc  LIMIT 0,1". The limit is checked against sLimitPattern before anything is
	 * built, so a malformed value throws IllegalArgumentException instead of reaching SQL.
	 */
	private String buildQueryString(boolean distinct, String tables,
			String[] columns, String where, String groupBy, String having,
			String orderBy, boolean isDesc, String limit) {
		if (TextUtils.isEmpty(groupBy) && !TextUtils.isEmpty(having)) {
			throw new IllegalArgumentException(
					"HAVING clauses are only permitted when using a groupBy clause");
		}
		if (!TextUtils.isEmpty(limit) && !sLimitPattern.matcher(limit).matches()) {
			throw new IllegalArgumentException("invalid LIMIT clauses:" + limit);
		}

		StringBuilder query = new StringBuilder(120);

		query.append("SELECT ");
		if (distinct) {
			query.append("DISTINCT ");
		}
		if (columns != null && columns.length != 0) {
			appendColumns(query, columns);
		} else {
			query.append("* ");
		}
		query.append("FROM ");
		query.append(tables);
		appendClause(query, " WHERE ", where);
		if (!TextUtils.isEmpty(groupBy)) {
			appendClause(query, " GROUP BY ", groupBy);
		}
		if (!TextUtils.isEmpty(having)) {
			appendClause(query, " HAVING ", having);
		}
		if (!TextUtils.isEmpty(orderBy)) {
			appendClause(query, " ORDER BY ", orderBy);
		}
		// " desc " is appended whenever isDesc is set, and it follows the ORDER BY text, so it
		// reverses the sort on the last orderBy column.
		if (isDesc) {
			query.append(" desc ");
		}
		// appendClause skips null or empty text, so a null limit adds nothing.
		appendClause(query, " LIMIT ", limit);
		return query.toString();
	}

	/**
	 * Keeps optional clauses out of the SQL entirely when they are null or empty, so a null where
	 * produces no " WHERE ".
	 */
	private void appendClause(StringBuilder s, String name, String clause) {
		if (!TextUtils.isEmpty(clause)) {
			s.append(name);
			s.append(clause);
		}
	}

	/**
	 * Null entries are skipped, but the separator depends on the index rather than on a column
	 * having been written, so a null first entry still lets ", " precede the next column.
	 */
	private void appendColumns(StringBuilder s, String[] columns) {
		int n = columns.length;
		for (int i = 0; i < n; i++) {
			String column = columns[i];
			if (column != null) {
				if (i > 0) {
					s.append(", ");
				}
				s.append(column);
			}
		}
		s.append(' ');
	}
}
