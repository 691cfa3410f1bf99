package xyz.zenvidex.shbwidget.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

/**
 * Maps ShBConfig to SH_BCONF. The indexes in Properties must match the CREATE TABLE column order,
 * the bind positions and the cursor offsets.
 */
public class ShBConfDao extends org.a.a.a_2 {

  public static final String TABLENAME = "SH_BCONF";

  public static class Properties {
    public static final org.a.a.g id = new org.a.a.g(0, Long.class, "id", true, "_id");
    public static final org.a.a.g appWidgetId =
        new org.a.a.g(1, int.class, "appWidgetId", false, "APP_WIDGET_ID");
    public static final org.a.a.g userId = new org.a.a.g(2, String.class, "userId", false, "USER_ID");
    public static final org.a.a.g title = new org.a.a.g(3, String.class, "title", false, "TITLE");
    public static final org.a.a.g color = new org.a.a.g(4, int.class, "color", false, "COLOR");
    public static final org.a.a.g checkInDays =
        new org.a.a.g(5, int.class, "checkInDays", false, "CHECK_IN_DAYS");
  }

  public ShBConfDao(org.a.a.c.a_2 config, DaoSession daoSession) {
    super(config, daoSession);
  }

  /**
   * Creates the underlying database table.
   */
  public static void createTable(org.a.a.a.a_2 db, boolean ifNotExists) {
    String constraint = ifNotExists ? "IF NOT EXISTS " : "";
    // APP_WIDGET_ID, COLOR and CHECK_IN_DAYS are NOT NULL, so they are always bound. USER_ID and
    // TITLE may be NULL.
    db.execSQL("CREATE TABLE " + constraint + "\"SH_BCONF\" (" +
        "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
        "\"APP_WIDGET_ID\" INTEGER NOT NULL ," + // 1: appWidgetId
        "\"USER_ID\" TEXT," + // 2: userId
        "\"TITLE\" TEXT," + // 3: title
        "\"COLOR\" INTEGER NOT NULL ," + // 4: color
        "\"CHECK_IN_DAYS\" INTEGER NOT NULL );"); // 5: checkInDays
  }

  /** Drops the underlying database table. */
  public static void dropTable(org.a.a.a.a_2 db, boolean ifExists) {
    String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SH_BCONF\"";
    db.execSQL(sql);
  }

  protected final void bindValues(org.a.a.a.c_2 stmt, ShBConfig entity) {
    // Clears first so that a null user id or title leaves its column NULL instead of keeping the
    // previous entity's value.
    stmt.clearBindings();
 
    Long id = entity.getRowId();
    if (id != null) {
      // Bind positions are 1-based, one above the column index. A null id lets SQLite assign one.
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
    // Position 6 fills CHECK_IN_DAYS from getOpacity. readEntity passes that column as the
    // constructor's last argument.
    stmt.bindLong(6, entity.getOpacity());
  }

  /**
   * Same binding as the overload above; keep the two in step.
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
    stmt.bindLong(6, entity.getOpacity());
  }

  public Long readKey(Cursor cursor, int offset) {
    return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
  }    

  public ShBConfig readEntity(Cursor cursor, int offset) {
    // Columns are read relative to offset. The NOT NULL integer columns are read without a null
    // check.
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

  protected final Long updateKey(ShBConfig entity,long rowId) {
    // Copies the row id assigned on insert back into the entity.
    entity.setRowId(rowId);

    return rowId;
  }
  public Long keyOf(ShBConfig entity) {
    return entity != null ? entity.getRowId() : null;
  }

  @Override
  protected Object A(Object entity, long rowId) {
    return updateKey((ShBConfig) entity, rowId);
  }

  @Override
  public Object a(Cursor cursor, int offset) {
    return readEntity(cursor, offset);
  }

  @Override
  protected void a(SQLiteStatement stmt, Object entity) {
    bindValues(stmt, (ShBConfig) entity);
  }

  @Override
  protected void a(org.a.a.a.c_2 stmt, Object entity) {
    bindValues(stmt, (ShBConfig) entity);
  }

  @Override
  public Object b(Cursor cursor, int offset) {
    return readKey(cursor, offset);
  }

  @Override
  public Object bp(Object entity) {
    return keyOf((ShBConfig) entity);
  }
  
}
