/*
 * Opens the app's SQLite database file, creates the whole schema at version 3 on first use or
 * passes an older stored version to migration, and hands out one DAO per table. Row classes report
 * table codes 1 to 8, which must agree with the two switches here, tableName and queryRecord;
 * findById chains them to load a single row by _Id. Each DAO is built on first request and then
 * cached for the life of this object.
 */
package cmsp.obmevo.dao;

import android.database.Cursor;

import cmsp.sdk.database.DatabaseHelper;
import cmsp.sdk.database.DbRow;
import cmsp.sdk.exception.DatabaseException;
import cmsp.sdk.util.AndroidUtils;
import cmsp.sdk.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ObmeVoDatabase extends DatabaseHelper {

  /**
   * A zero-length array used only as a monitor around the migration step.
   */
  private final byte[] lock = new byte[0];

  private String dbName = null;

  private UserDao userDao = null;
  private AlbumDao albumDao = null;
  private PhotoDao photoDao = null;
  private TagDao tagDao = null;
  private CommentDao commentDao = null;
  private LikeDao likeDao = null;
  private TaskDao taskDao = null;
  private TaskObjectDao taskObjectDao = null;

  public ObmeVoDatabase(String dbName) throws DatabaseException {
    // Set first because getDatabasePath builds the file path from it. Existence is checked before
    // the open call, so the flag reflects the file as it was before this constructor ran.
    this.dbName = dbName;
    // check database exists
    boolean exists = super.databaseExists();
    // create database
    if (super.getDatabase() == null || !super.getDatabase().isOpen())
      super.openDatabase();
    // create tables
    if (!exists)
      createTables();
    else {
      // Any stored version other than 3 goes to migrate; for example, a file saved at version 1 is
      // passed to DatabaseUpgrader.
      Integer version = super.getDatabase().getVersion();
      synchronized (lock) {
        if (version != 3)
          migrate(version, 3);
      }
    }
  }

  /**
   * Creates all eight tables and runs the index statements held by Photo, Tag, Comment, Like and
   * TaskObjectRecord, each right after its own table because the indexes name it. It then stamps
   * version 3 so that later opens skip both creation and migration. Comment is the only table with
   * a text key, and Tag, Like, Task and TaskObject let the database assign theirs.
   */
  private void createTables() {
    super.getDatabase().execSQL("create table User (_Id INTEGER PRIMARY KEY,Name TEXT,PictureUrl TEXT);");
    super.getDatabase().execSQL("create table Album (_Id INTEGER PRIMARY KEY,Name TEXT,CreatedTime INTEGER,UpdatedTime INTEGER,Type TEXT,PhotoCount INTEGER,CoverPhotoId INTEGER,LikeCount INTEGER,CommentCount INTEGER,LikeIsFull INTEGER,CommentIsFull INTEGER,CommentTime INTEGER);");
    super.getDatabase().execSQL("create table Photo (_Id INTEGER PRIMARY KEY,Name TEXT,CreatedTime INTEGER,UpdatedTime INTEGER,AlbumId INTEGER,FromUserId INTEGER,ImageSource TEXT,LikeCount INTEGER,CommentCount INTEGER,LikeIsFull INTEGER,CommentIsFull INTEGER,CommentTime INTEGER,Invalid INTEGER,IconSource TEXT);");
    for (String sql : Photo.indexSql)
      super.getDatabase().execSQL(sql);
    super.getDatabase().execSQL("create table Tag (_Id INTEGER PRIMARY KEY AUTOINCREMENT,TagUserId INTEGER,ObjectId INTEGER);");
    for (String sql : Tag.indexSql)
      super.getDatabase().execSQL(sql);
    super.getDatabase().execSQL("create table Comment (_Id TEXT PRIMARY KEY,CreatedTime INTEGER,FromUserId INTEGER,ObjectId INTEGER);");
    for (String sql : Comment.indexSql)
      super.getDatabase().execSQL(sql);
    super.getDatabase().execSQL("create table Like (_Id INTEGER PRIMARY KEY AUTOINCREMENT,FromUserId INTEGER,ObjectId INTEGER);");
    for (String sql : Like.indexSql)
      super.getDatabase().execSQL(sql);
    super.getDatabase().execSQL("create table Task (_Id INTEGER PRIMARY KEY AUTOINCREMENT,Offset INTEGER,EdgeLimit INTEGER,TaskCode INTEGER);");
    super.getDatabase().execSQL("create table TaskObject (_Id INTEGER PRIMARY KEY AUTOINCREMENT,TaskId INTEGER,ObjectId INTEGER);");
    for (String sql : TaskObjectRecord.indexStatements)
      super.getDatabase().execSQL(sql);
    super.getDatabase().setVersion(3);
  }

  /**
   * Only a stored version of 1 has a case. Any upgrade failure is wrapped in a DatabaseException
   * carrying a db.error entry that names both versions, for example "upgrade error oldVersion=1,
   * newVersion=3".
   */
  private void migrate(int oldVersion, int newVersion) throws DatabaseException {
    switch (oldVersion) {
    case 1:
      try {
        new DatabaseUpgrader(super.getDatabase()).upgrade();
      } catch (Exception e) {
        List args = new ArrayList();
        String message = String.format(Locale.US, "upgrade error oldVersion=%d, newVersion=%d",
            oldVersion, newVersion);
        args.add(new Pair("db.error", message));
        throw new DatabaseException(e, args);
      }
    }
  }

  @Override
  public String getDatabasePath() {
    // For example, a dbName of "main" gives the app's files directory followed by /main.db.
    return AndroidUtils.getFilesDirPath() + "/" + dbName + ".db";
  }

  /**
   * Each DAO getter builds its DAO on the first call and returns the same instance afterward; the
   * tag, comment and like getters hold this object's monitor while they do so.
   */
  public UserDao userDao() {
    if (userDao == null)
      userDao = new UserDao(this);
    return userDao;
  }

  public AlbumDao albumDao() {
    if (albumDao == null)
      albumDao = new AlbumDao(this);
    return albumDao;
  }

  public PhotoDao photoDao() {
    if (photoDao == null)
      photoDao = new PhotoDao(this);
    return photoDao;
  }

  public synchronized TagDao tagDao() {
    if (tagDao == null)
      tagDao = new TagDao(this);
    return tagDao;
  }

  public synchronized CommentDao commentDao() {
    if (commentDao == null)
      commentDao = new CommentDao(this);
    return commentDao;
  }

  public synchronized LikeDao likeDao() {
    if (likeDao == null)
      likeDao = new LikeDao(this);
    return likeDao;
  }

  public TaskDao taskDao() {
    if (taskDao == null)
      taskDao = new TaskDao(this);
    return taskDao;
  }

  public TaskObjectDao taskObjectDao() {
    if (taskObjectDao == null)
      taskObjectDao = new TaskObjectDao(this);
    return taskObjectDao;
  }

  /**
   * Resolves the table name from the code, then reads the row whose _Id matches; returns null when
   * no row has that id.
   */
  public DbRow findById(int tableVersion, String id) {
    String sql = String.format("select * from %s where _Id=?", tableName(tableVersion));
    return queryRecord(tableVersion, sql, new String[] { id });
  }

  /**
   * Runs the query and turns only the first result row into the row class chosen by the table
   * code. Returns null when the cursor is null, the result is empty, or the code is outside 1 to
   * 8. A non-null cursor is closed before returning.
   */
  public DbRow queryRecord(int table, String sql, String[] args) {
    DbRow dbRow = null;
    Cursor cursor = getDatabase().rawQuery(sql, args);
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        switch (table) {
        case 1:
          dbRow = new UserRecord(cursor);
          break;
        case 2:
          dbRow = new Album(cursor);
          break;
        case 3:
          dbRow = new Photo(cursor);
          break;
        case 4:
          dbRow = new Tag(cursor);
          break;
        case 5:
          dbRow = new Comment(cursor);
          break;
        case 6:
          dbRow = new Like(cursor);
          break;
        case 7:
          dbRow = new Task(cursor);
          break;
        case 8:
          dbRow = new TaskObjectRecord(cursor);
          break;
        }
      }
      cursor.close();
    }
    return dbRow;
  }

  /**
   * Maps each table code to its table name, using the same numbers each row class returns from
   * getTableCode; an unknown code yields null.
   */
  private static String tableName(int tableVersion) {
    String tableName = null;
    switch (tableVersion) {
    case 1:
      tableName = "User";
      break;
    case 2:
      tableName = "Album";
      break;
    case 3:
      tableName = "Photo";
      break;
    case 4:
      tableName = "Tag";
      break;
    case 5:
      tableName = "Comment";
      break;
    case 6:
      tableName = "Like";
      break;
    case 7:
      tableName = "Task";
      break;
    case 8:
      tableName = "TaskObject";
      break;
    }
    return tableName;
  }

}
