/*
 * Maps CheckInLog entities to rows of the CHECK_IN_LOG SQLite table for greenDAO's AbstractDao,
 * which calls these methods when it inserts, loads and updates. Each Properties ordinal is the
 * column's index in a cursor row and one less than its bind position, so the create statement,
 * bindValues and both readEntity methods must list columns in the same order. The row id is the
 * key: it is null until insert, after which the generated id is written back to the entity.
 */
package xyz.zenvidex.shbwidget.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Date;

public class CheckInLogDao extends AbstractDao<CheckInLog, Long> {

  public static final String TABLENAME = "CHECK_IN_LOG";

  public static class Properties {
    public static final Property id = new Property(0, Long.class, "id", true, "_id");
    public static final Property date = new Property(1, Date.class, "date", false, "DATE");
    public static final Property days = new Property(2, int.class, "days", false, "DAYS");
  }

  public CheckInLogDao(DaoConfig config, DaoSession daoSession) {
    super(config, daoSession);
  }

  /**
   * Creates the underlying database table.
   */
  public static void createTable(Database db, boolean ifNotExists) {
    String constraint = ifNotExists ? "IF NOT EXISTS " : "";
    // _id is INTEGER PRIMARY KEY without AUTOINCREMENT, so it aliases SQLite's rowid and an id
    // freed by deleting the highest row can be handed out again.
    db.execSQL("CREATE TABLE " + constraint + "\"CHECK_IN_LOG\" (" +
        "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
        "\"DATE\" INTEGER," + // 1: date
        "\"DAYS\" INTEGER NOT NULL );"); // 2: days
  }

  /** Drops the underlying database table. */
  public static void dropTable(Database db, boolean ifExists) {
    String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHECK_IN_LOG\"";
    db.execSQL(sql);
  }

  protected final void bindValues(DatabaseStatement stmt, CheckInLog entity) {
    // greenDAO reuses prepared statements, so clearing stops a null field from inheriting the
    // previous entity's bound value; unbound parameters stay NULL.
    stmt.clearBindings();
 
    // A null id leaves parameter 1 NULL, letting SQLite pick the id on insert.
    Long id = entity.getRowId();
    if (id != null) {
      stmt.bindLong(1, id);
    }
 
    java.util.Date date = entity.getDate();
    if (date != null) {
      // Dates are stored as epoch milliseconds and rebuilt with new Date(long) when read.
      stmt.bindLong(2, date.getTime());
    }
    stmt.bindLong(3, entity.getDays());
  }

  /**
   * Same binding as the DatabaseStatement overload; keep the two in step.
   */
  protected final void bindValues(SQLiteStatement stmt, CheckInLog entity) {
    stmt.clearBindings();
 
    Long id = entity.getRowId();
    if (id != null) {
      stmt.bindLong(1, id);
    }
 
    java.util.Date date = entity.getDate();
    if (date != null) {
      stmt.bindLong(2, date.getTime());
    }
    stmt.bindLong(3, entity.getDays());
  }

  public Long readKey(Cursor cursor, int offset) {
    return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
  }    

  public CheckInLog readEntity(Cursor cursor, int offset) {
    CheckInLog entity = new CheckInLog(
        cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
        cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)), // date
        cursor.getInt(offset + 2) // days
    );
    return entity;
  }

  protected final Long updateKey(CheckInLog entity,long rowId) {
    entity.setRowId(rowId);

    return rowId;
  }
  public Long keyOf(CheckInLog entity) {
    return entity != null ? entity.getRowId() : null;
  }

  @Override
  protected final Long updateKeyAfterInsert(CheckInLog entity, long rowId) {
    return updateKey(entity, rowId);
  }

  @Override
  public void readEntity(Cursor cursor, CheckInLog entity, int offset) {
    entity.setRowId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    entity.setDate(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
    entity.setDays(cursor.getInt(offset + 2));
  }

  @Override
  public Long getKey(CheckInLog entity) {
    return keyOf(entity);
  }

  @Override
  public boolean hasKey(CheckInLog entity) {
    return entity.getRowId() != null;
  }

  @Override
  protected final boolean isEntityUpdateable() {
    return true;
  }
  
}
