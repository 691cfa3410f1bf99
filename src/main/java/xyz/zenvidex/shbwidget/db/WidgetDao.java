/*
 * Maps Widget entities to the WIDGET SQLite table for greenDAO's AbstractDao; all four data
 * columns are NOT NULL integers, so only the id may be absent. Unlike the other DAOs it keeps its
 * DaoSession and hands it to each entity passed to attachEntity. Column order is shared by
 * createTable, Properties, bindValues and readEntity: bind position is ordinal plus one and cursor
 * index is offset plus ordinal.
 */
package xyz.zenvidex.shbwidget.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class WidgetDao extends AbstractDao<Widget, Long> {

  public static final String TABLENAME = "WIDGET";

  public static class Properties {
    public static final Property id = new Property(0, Long.class, "id", true, "_id");
    public static final Property appWidgetId =
        new Property(1, int.class, "appWidgetId", false, "APP_WIDGET_ID");
    public static final Property type = new Property(2, int.class, "type", false, "TYPE");
    public static final Property shbId = new Property(3, long.class, "shbId", false, "SHB_ID");
    public static final Property calendarType =
        new Property(4, int.class, "calendarType", false, "CALENDAR_TYPE");
  }

  /**
   * Kept so attachEntity can pass the session on to each entity.
   */
  private DaoSession daoSession;

  public WidgetDao(DaoConfig config, DaoSession daoSession) {
    super(config, daoSession);
    this.daoSession = daoSession;
  }

  /**
   * Creates the underlying database table.
   */
  public static void createTable(Database db, boolean ifNotExists) {
    String constraint = ifNotExists ? "IF NOT EXISTS " : "";
    // AUTOINCREMENT ids are never reused after deletion; SHB_ID is a 64-bit INTEGER holding a
    // long.
    db.execSQL("CREATE TABLE " + constraint + "\"WIDGET\" (" +
        "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
        "\"APP_WIDGET_ID\" INTEGER NOT NULL ," + // 1: appWidgetId
        "\"TYPE\" INTEGER NOT NULL ," + // 2: type
        "\"SHB_ID\" INTEGER NOT NULL ," + // 3: shbId
        "\"CALENDAR_TYPE\" INTEGER NOT NULL );"); // 4: calendarType
  }

  /** Drops the underlying database table. */
  public static void dropTable(Database db, boolean ifExists) {
    String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WIDGET\"";
    db.execSQL(sql);
  }

  protected final void bindValues(DatabaseStatement stmt, Widget entity) {
    // Clears bindings left from the previous entity on this reused statement.
    stmt.clearBindings();
 
    // A null id stays unbound so an insert gets a generated one.
    Long id = entity.getRowId();
    if (id != null) {
      stmt.bindLong(1, id);
    }
    // The remaining fields are primitives and always bound, matching the NOT NULL columns.
    stmt.bindLong(2, entity.getAppWidgetId());
    stmt.bindLong(3, entity.getType());
    // SHB_ID is filled from getConfigId and CALENDAR_TYPE from getCalendarType.
    stmt.bindLong(4, entity.getConfigId());
    stmt.bindLong(5, entity.getCalendarType());
  }

  /**
   * Kept identical to the DatabaseStatement overload.
   */
  protected final void bindValues(SQLiteStatement stmt, Widget entity) {
    stmt.clearBindings();
 
    Long id = entity.getRowId();
    if (id != null) {
      stmt.bindLong(1, id);
    }
    stmt.bindLong(2, entity.getAppWidgetId());
    stmt.bindLong(3, entity.getType());
    stmt.bindLong(4, entity.getConfigId());
    stmt.bindLong(5, entity.getCalendarType());
  }

  public Long readKey(Cursor cursor, int offset) {
    return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
  }    

  /**
   * Builds a new entity from the row at offset; the SHB_ID column is read with getLong because
   * shbId is a long.
   */
  public Widget readEntity(Cursor cursor, int offset) {
    Widget entity = new Widget(
        cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
        cursor.getInt(offset + 1), // appWidgetId
        cursor.getInt(offset + 2), // type
        cursor.getLong(offset + 3), // shbId
        cursor.getInt(offset + 4) // calendarType
    );
    return entity;
  }

  /**
   * Writes the generated row id into the entity and returns it as the key.
   */
  protected final Long updateKey(Widget entity,long rowId) {
    entity.setRowId(rowId);

    return rowId;
  }
  public Long keyOf(Widget entity) {
    return entity != null ? entity.getRowId() : null;
  }

  @Override
  protected final Long updateKeyAfterInsert(Widget entity, long rowId) {
    return updateKey(entity, rowId);
  }

  /**
   * Refreshes an existing instance; the SHB_ID column goes through setConfigId.
   */
  @Override
  public void readEntity(Cursor cursor, Widget entity, int offset) {
    entity.setRowId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    entity.setAppWidgetId(cursor.getInt(offset + 1));
    entity.setType(cursor.getInt(offset + 2));
    entity.setConfigId(cursor.getLong(offset + 3));
    entity.setCalendarType(cursor.getInt(offset + 4));
  }

  @Override
  public Long getKey(Widget entity) {
    return keyOf(entity);
  }

  @Override
  public boolean hasKey(Widget entity) {
    // A null id means the entity has not been inserted.
    return entity.getRowId() != null;
  }

  @Override
  protected final boolean isEntityUpdateable() {
    return true;
  }
  
  /**
   * Runs the base hook, then hands the entity this DAO's session.
   */
  @Override
  protected final void attachEntity(Widget entity) {
    super.attachEntity(entity);    
    entity.attachDaoSession(daoSession);
  }
}
