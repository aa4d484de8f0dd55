/*
 * Creates and upgrades the pose.db schema at version 2. onCreate builds the Photo table by
 * reflection, and onUpgrade brings a version 1 database up to date by adding the tag column.
 */
package com.dorrovik.pose.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorrovik.pose.model.Photo;

import java.lang.reflect.Field;

public class DataBaseHelper extends SQLiteOpenHelper {
	private static final String dbName = "pose.db";
	private static final int version = 2;

	public DataBaseHelper(Context context) {
		// 下面的构造函数的工厂参数为null，表示使用默认参数
		super(context, dbName, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db, Photo.class);
	}

	/**
	 * Names the table after the class's simple name, with an autoincrement _id key followed by one
	 * text column per declared field in the order reflection returns them; fields a and b give
	 * "CREATE TABLE X ( _id integer primary key autoincrement  ,a text  ,b text )".
	 */
	private <T> void createTable(SQLiteDatabase db, Class<T> clazz) {
		String clazzName = clazz.getSimpleName();
		Field[] fields = clazz.getDeclaredFields();
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE ").append(clazzName).append(" (");
		builder.append(" _id integer primary key autoincrement ");
		if (fields != null) {
			for (Field field : fields) {
				String fieldName = field.getName();
				builder.append(" ," + fieldName + " text ");
			}
		}
		builder.append(")");
		String sql = builder.toString();
		db.execSQL(sql);
	}

	// 当数据库版本更改时，执行此方法
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 判断数据库现在的版本（低版本），由低版本向高版本升级
		switch (oldVersion) {
		case 1:// 1---->2,开始升级，增加一个字段
				// ALTER TABLE 语句：向表中增加一个新的字段
				// SQLite中ALTER TABLE 语句不支持在同一语句中添加多个列。
				// ALTER TABLE语句用于重命名表并向表中增加新的列。不能使用ALTER TABLE语句修改或移除表中的列。
			String sql = "Alter table 'Photo' add 'tag' text";
			db.execSQL(sql);
			break;
		}
	}
}
