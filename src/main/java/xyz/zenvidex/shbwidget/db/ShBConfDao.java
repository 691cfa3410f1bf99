/*
 * Maps ShBConfig entities to the SH_BCONF SQLite table for greenDAO's AbstractDao. Each row holds
 * the widget id, an optional user id and title, a color and a check-in day count; the three int
 * columns are NOT NULL and always bound, while the two strings may be NULL. Columns keep one order
 * across createTable, Properties, the bindValues overloads and both readEntity methods, with
 * cursor index offset plus ordinal and bind position ordinal plus one.
 */
package xyz.zenvidex.shbwidget.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class ShBConfDao extends AbstractDao<ShBConfig, Long> {

  public static final String TABLENAME = "SH_BCONF";

  public static class Properties {
    public static final Property id = new Property(0, Long.class, "id", true, "_id");
    public static final Property appWidgetId =
        new Property(1, int.class, "appWidgetId", false, "APP_WIDGET_ID");
    public static final Property userId = new Property(2, String.class, "userId", false, "USER_ID");
    public static final Property title = new Property(3, String.class, "title", false, "TITLE");
    public static final Property color = new Property(4, int.class, "color", false, "COLOR");
    public static final Property checkInDays =
        new Property(5, int.class, "checkInDays", false, "CHECK_IN_DAYS");
  }

  public ShBConfDao(DaoConfig config, DaoSession daoSession) {
    super(config, daoSession);
  }

  /**
   * Creates the underlying database table.
   */
  public static void createTable(Database db, boolean ifNotExists) {
    String constraint = ifNotExists ? "IF NOT EXISTS " : "";
    // With AUTOINCREMENT, ids of deleted rows are never reused.
    db.execSQL("CREATE TABLE " + constraint + "\"SH_BCONF\" (" +
        "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
        "\"APP_WIDGET_ID\" INTEGER NOT NULL ," + // 1: appWidgetId
        "\"USER_ID\" TEXT," + // 2: userId
        "\"TITLE\" TEXT," + // 3: title
        "\"COLOR\" INTEGER NOT NULL ," + // 4: color
        "\"CHECK_IN_DAYS\" INTEGER NOT NULL );"); // 5: checkInDays
  }

  /** Drops the underlying database table. */
  public static void dropTable(Database db, boolean ifExists) {
    String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SH_BCONF\"";
    db.execSQL(sql);
  }

  protected final void bindValues(DatabaseStatement stmt, ShBConfig entity) {
    // Statements are reused, so old bindings are cleared before this entity's values go in.
    stmt.clearBindings();
 
    // Left unbound when null, so SQLite generates the id on insert.
    Long id = entity.getRowId();
    if (id != null) {
      stmt.bindLong(1, id);
    }
    // Primitive fields are bound unconditionally, matching their NOT NULL columns.
    stmt.bindLong(2, entity.getAppWidgetId());
 
    // A null user id or title stays unbound and is stored as NULL.
    String userId = entity.getUserId();
    if (userId != null) {
      stmt.bindString(3, userId);
    }
 
    String title = entity.getTitle();
    if (title != null) {
      stmt.bindString(4, title);
    }
    stmt.bindLong(5, entity.getColor());
    // Position 6 fills CHECK_IN_DAYS from getCheckInDays. readEntity passes that column as the
    // constructor's last argument.
    stmt.bindLong(6, entity.getCheckInDays());
  }

  /**
   * Same positions as the DatabaseStatement overload; a change to one must be made in both.
   */
  protected final void bindValues(SQLiteStatement stmt, ShBConfig entity) {
    stmt.clearBindings();
 
    Long id = entity.getRowId();
    if (id != null) {
      stmt.bindLong(1, id);
    }
    stmt.bindLong(2, entity.getAppWidgetId());
 
    String userId = entity.getUserId();
    if (userId != null) {
      stmt.bindString(3, userId);
    }
 
    String title = entity.getTitle();
    if (title != null) {
      stmt.bindString(4, title);
    }
    stmt.bindLong(5, entity.getColor());
    stmt.bindLong(6, entity.getCheckInDays());
  }

  /**
   * Returns the _id at the row's offset, or null when that column is NULL.
   */
  public Long readKey(Cursor cursor, int offset) {
    return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
  }    

  /**
   * Creates a fresh entity from one cursor row, where offset is the index of this row's _id
   * column; the ints use getInt directly since their columns cannot be NULL.
   */
  public ShBConfig readEntity(Cursor cursor, int offset) {
    ShBConfig entity = new ShBConfig(
        cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
        cursor.getInt(offset + 1), // appWidgetId
        cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userId
        cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
        cursor.getInt(offset + 4), // color
        cursor.getInt(offset + 5) // checkInDays
    );
    return entity;
  }

  /**
   * Copies the row id SQLite assigned into the entity so later updates and deletes can find the
   * row.
   */
  protected final Long updateKey(ShBConfig entity,long rowId) {
    entity.setRowId(rowId);

    return rowId;
  }
  public Long keyOf(ShBConfig entity) {
    return entity != null ? entity.getRowId() : null;
  }

  @Override
  protected final Long updateKeyAfterInsert(ShBConfig entity, long rowId) {
    return updateKey(entity, rowId);
  }

  /**
   * Refreshes an existing instance in place, using the same column order as the constructor call
   * above.
   */
  @Override
  public void readEntity(Cursor cursor, ShBConfig entity, int offset) {
    entity.setRowId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    entity.setAppWidgetId(cursor.getInt(offset + 1));
    entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    entity.setColor(cursor.getInt(offset + 4));
    entity.setCheckInDays(cursor.getInt(offset + 5));
  }

  @Override
  public Long getKey(ShBConfig entity) {
    return keyOf(entity);
  }

  @Override
  public boolean hasKey(ShBConfig entity) {
    // False means the entity has not been inserted yet.
    return entity.getRowId() != null;
  }

  @Override
  protected final boolean isEntityUpdateable() {
    return true;
  }
  
}
