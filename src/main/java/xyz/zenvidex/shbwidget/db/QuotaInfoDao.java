/*
 * Maps QuotaEntry entities to the QUOTA_INFO SQLite table for greenDAO's AbstractDao: four
 * nullable text columns plus a creation time stored as epoch milliseconds. bindValues writes an
 * entity's fields into an insert or update statement at positions 1 to 6, and the readEntity
 * methods read them back from a cursor at offset plus 0 to 5, so the column order in createTable,
 * Properties, binding and reading must match. The row id starts null and is filled in by
 * updateKeyAfterInsert once SQLite assigns it.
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

public class QuotaInfoDao extends AbstractDao<QuotaEntry, Long> {

  public static final String TABLENAME = "QUOTA_INFO";

  public static class Properties {
    public static final Property id = new Property(0, Long.class, "id", true, "_id");
    public static final Property recommendThing =
        new Property(1, String.class, "recommendThing", false, "RECOMMEND_THING");
    public static final Property quotaContent =
        new Property(2, String.class, "quotaContent", false, "QUOTA_CONTENT");
    public static final Property quotaAuthor =
        new Property(3, String.class, "quotaAuthor", false, "QUOTA_AUTHOR");
    public static final Property keyWord =
        new Property(4, String.class, "keyWord", false, "KEY_WORD");
    public static final Property createTime =
        new Property(5, Date.class, "createTime", false, "CREATE_TIME");
  }

  public QuotaInfoDao(DaoConfig config, DaoSession daoSession) {
    super(config, daoSession);
  }

  /**
   * Creates the underlying database table.
   */
  public static void createTable(Database db, boolean ifNotExists) {
    // With ifNotExists true, calling this on a database that already has the table does nothing
    // instead of failing.
    String constraint = ifNotExists ? "IF NOT EXISTS " : "";
    // AUTOINCREMENT makes SQLite never reuse an id, even after the highest row is deleted.
    db.execSQL("CREATE TABLE " + constraint + "\"QUOTA_INFO\" (" +
        "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
        "\"RECOMMEND_THING\" TEXT," + // 1: recommendThing
        "\"QUOTA_CONTENT\" TEXT," + // 2: quotaContent
        "\"QUOTA_AUTHOR\" TEXT," + // 3: quotaAuthor
        "\"KEY_WORD\" TEXT," + // 4: keyWord
        "\"CREATE_TIME\" INTEGER);"); // 5: createTime
  }

  /** Drops the underlying database table. */
  public static void dropTable(Database db, boolean ifExists) {
    String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"QUOTA_INFO\"";
    db.execSQL(sql);
  }

  protected final void bindValues(DatabaseStatement stmt, QuotaEntry entity) {
    // Prepared statements are reused between entities, so bindings are cleared first; each null
    // field below is then left as SQL NULL rather than keeping a stale value.
    stmt.clearBindings();
 
    // A null id leaves parameter 1 unbound, so an insert gets a generated id.
    Long id = entity.getRowId();
    if (id != null) {
      stmt.bindLong(1, id);
    }
 
    String recommendThing = entity.getRecommendThing();
    if (recommendThing != null) {
      stmt.bindString(2, recommendThing);
    }
 
    String quotaContent = entity.getQuotaContent();
    if (quotaContent != null) {
      stmt.bindString(3, quotaContent);
    }
 
    String quotaAuthor = entity.getQuotaAuthor();
    if (quotaAuthor != null) {
      stmt.bindString(4, quotaAuthor);
    }
 
    String keyWord = entity.getKeyWord();
    if (keyWord != null) {
      stmt.bindString(5, keyWord);
    }
 
    // The CREATE_TIME column is filled from getDate and read back through setDate.
    java.util.Date createTime = entity.getDate();
    if (createTime != null) {
      stmt.bindLong(6, createTime.getTime());
    }
  }

  /**
   * Mirrors the DatabaseStatement overload position for position.
   */
  protected final void bindValues(SQLiteStatement stmt, QuotaEntry entity) {
    stmt.clearBindings();
 
    Long id = entity.getRowId();
    if (id != null) {
      stmt.bindLong(1, id);
    }
 
    String recommendThing = entity.getRecommendThing();
    if (recommendThing != null) {
      stmt.bindString(2, recommendThing);
    }
 
    String quotaContent = entity.getQuotaContent();
    if (quotaContent != null) {
      stmt.bindString(3, quotaContent);
    }
 
    String quotaAuthor = entity.getQuotaAuthor();
    if (quotaAuthor != null) {
      stmt.bindString(4, quotaAuthor);
    }
 
    String keyWord = entity.getKeyWord();
    if (keyWord != null) {
      stmt.bindString(5, keyWord);
    }
 
    java.util.Date createTime = entity.getDate();
    if (createTime != null) {
      stmt.bindLong(6, createTime.getTime());
    }
  }

  /**
   * Reads only the key column; a NULL _id yields null.
   */
  public Long readKey(Cursor cursor, int offset) {
    return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
  }    

  /**
   * Builds a new entity, passing columns to the constructor in table order, with each NULL text or
   * time column turning into a null field.
   */
  public QuotaEntry readEntity(Cursor cursor, int offset) {
    QuotaEntry entity = new QuotaEntry(
        cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
        cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // recommendThing
        cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // quotaContent
        cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // quotaAuthor
        cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // keyWord
        cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)) // createTime
    );
    return entity;
  }

  /**
   * Stores the generated row id on the entity and returns it as the key.
   */
  protected final Long updateKey(QuotaEntry entity,long rowId) {
    entity.setRowId(rowId);

    return rowId;
  }
  public Long keyOf(QuotaEntry entity) {
    return entity != null ? entity.getRowId() : null;
  }

  @Override
  protected final Long updateKeyAfterInsert(QuotaEntry entity, long rowId) {
    return updateKey(entity, rowId);
  }

  /**
   * Refills an existing instance in place from the cursor; the order of setters matches the
   * columns at offset plus 0 to 5.
   */
  @Override
  public void readEntity(Cursor cursor, QuotaEntry entity, int offset) {
    entity.setRowId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    entity.setRecommendThing(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    entity.setQuotaContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    entity.setQuotaAuthor(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    entity.setKeyWord(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    entity.setDate(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
  }

  @Override
  public Long getKey(QuotaEntry entity) {
    return keyOf(entity);
  }

  @Override
  public boolean hasKey(QuotaEntry entity) {
    // Entities that were never inserted have a null id, so this reports false for them.
    return entity.getRowId() != null;
  }

  @Override
  protected final boolean isEntityUpdateable() {
    return true;
  }
  
}
