package xyz.zenvidex.shbwidget.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

/**
 * Maps Widget to WIDGET. The indexes in Properties must match the CREATE TABLE column order, the
 * bind positions and the cursor offsets.
 */
public class WidgetDao extends org.a.a.a_2 {

  public static final String TABLENAME = "WIDGET";

  public static class Properties {
    public static final org.a.a.g id = new org.a.a.g(0, Long.class, "id", true, "_id");
    public static final org.a.a.g appWidgetId =
        new org.a.a.g(1, int.class, "appWidgetId", false, "APP_WIDGET_ID");
    public static final org.a.a.g type = new org.a.a.g(2, int.class, "type", false, "TYPE");
    public static final org.a.a.g shbId = new org.a.a.g(3, long.class, "shbId", false, "SHB_ID");
    public static final org.a.a.g calendarType =
        new org.a.a.g(4, int.class, "calendarType", false, "CALENDAR_TYPE");
  }

  /**
   * Kept so attachEntity can pass it to each entity; the other DAOs here do not hold it.
   */
  private DaoSession daoSession;

  public WidgetDao(org.a.a.c.a_2 config, DaoSession daoSession) {
    super(config, daoSession);
    this.daoSession = daoSession;
  }

  /**
   * Creates the underlying database table.
   */
  public static void createTable(org.a.a.a.a_2 db, boolean ifNotExists) {
    String constraint = ifNotExists ? "IF NOT EXISTS " : "";
    // Every column except _id is NOT NULL, so each one is always bound.
    db.execSQL("CREATE TABLE " + constraint + "\"WIDGET\" (" +
        "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
        "\"APP_WIDGET_ID\" INTEGER NOT NULL ," + // 1: appWidgetId
        "\"TYPE\" INTEGER NOT NULL ," + // 2: type
        "\"SHB_ID\" INTEGER NOT NULL ," + // 3: shbId
        "\"CALENDAR_TYPE\" INTEGER NOT NULL );"); // 4: calendarType
  }

  /** Drops the underlying database table. */
  public static void dropTable(org.a.a.a.a_2 db, boolean ifExists) {
    String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WIDGET\"";
    db.execSQL(sql);
  }

  protected final void bindValues(org.a.a.a.c_2 stmt, Widget entity) {
    // Clears first so that a null id leaves _id unbound instead of keeping the previous value.
    stmt.clearBindings();
 
    Long id = entity.getRowId();
    if (id != null) {
      stmt.bindLong(1, id);
    }
    stmt.bindLong(2, entity.getAppWidgetId());
    stmt.bindLong(3, entity.getType());
    // SHB_ID is filled from getConfigId and CALENDAR_TYPE from getSize.
    stmt.bindLong(4, entity.getConfigId());
    stmt.bindLong(5, entity.getSize());
  }

  /**
   * Same binding as the overload above; keep the two in step.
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
    stmt.bindLong(5, entity.getSize());
  }

  public Long readKey(Cursor cursor, int offset) {
    return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
  }    

  public Widget readEntity(Cursor cursor, int offset) {
    // Columns are read relative to offset. SHB_ID is read as a long to match its long property.
    Widget entity = new Widget(
        cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
        cursor.getInt(offset + 1), // appWidgetId
        cursor.getInt(offset + 2), // type
        cursor.getLong(offset + 3), // shbId
        cursor.getInt(offset + 4) // calendarType
    );
    return entity;
  }

  protected final Long updateKey(Widget entity,long rowId) {
    // Copies the row id assigned on insert back into the entity.
    entity.setRowId(rowId);

    return rowId;
  }
  public Long keyOf(Widget entity) {
    return entity != null ? entity.getRowId() : null;
  }

  @Override
  protected Object A(Object entity, long rowId) {
    return updateKey((Widget) entity, rowId);
  }

  @Override
  public Object a(Cursor cursor, int offset) {
    return readEntity(cursor, offset);
  }

  @Override
  protected void a(SQLiteStatement stmt, Object entity) {
    bindValues(stmt, (Widget) entity);
  }

  @Override
  protected void a(org.a.a.a.c_2 stmt, Object entity) {
    bindValues(stmt, (Widget) entity);
  }

  @Override
  public Object b(Cursor cursor, int offset) {
    return readKey(cursor, offset);
  }

  @Override
  protected void bo(Object entity) {
    attachEntity((Widget) entity);
  }

  @Override
  public Object bp(Object entity) {
    return keyOf((Widget) entity);
  }
  
  protected final void attachEntity(Widget entity) {
    // The base call runs first, then the entity receives the session kept from the constructor.
    super.bo(entity);    
    entity.attachDaoSession(daoSession);
  }
}
