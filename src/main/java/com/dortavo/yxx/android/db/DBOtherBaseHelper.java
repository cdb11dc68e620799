/*
 * Defines, creates and upgrades the SQLite database yxx_other.db, whose sixteen tables are given
 * as CREATE strings with a matching table-name constant each, plus interfaces naming their
 * columns. The framework calls onCreate on the first open of a new file, which runs every CREATE
 * string. It calls onUpgrade when the stored version is below DB_VERSION; that raises the
 * application's update flag, drops all sixteen tables and rebuilds them empty, so no local rows
 * survive a version bump. Column constants must match the names in the CREATE strings letter for
 * letter, and clearDB works through the public db field, which it opens lazily.
 */
package com.dortavo.yxx.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dortavo.yxx.android.application.IMApplication;

/**
 * The file is opened only when getWritableDatabase or getReadableDatabase is first called, and
 * that call is what runs onCreate or onUpgrade.
 */
public class DBOtherBaseHelper extends SQLiteOpenHelper {
    /**
     * Filled lazily by clearDB. Inside onCreate and onUpgrade the parameter also named db hides
     * this field, so those methods never touch it.
     */
    public SQLiteDatabase db;

    /**
     * Empties only the msg table, for all users and apps at once; the other fifteen tables keep
     * their rows.
     */
    public void clearDB() {
        // Opens the writable database on the first call and keeps it in the field, so later calls
        // reuse that handle; this first open may itself trigger onCreate or onUpgrade.
        if (db == null) {
            db = getWritableDatabase();
        }
        // Any exception from the delete is swallowed, so the caller gets no sign of whether rows
        // were removed.
        try {
            // A null where clause and null arguments make delete remove every row; the returned
            // row count is discarded.
            db.delete(TABLE_NAME_MSG, null, null);
        } catch (Exception e) {
        }
    }

    // Database Version
    public static final int DB_VERSION = 326;
    // Database Name
    public static final String DB_OTHER_NAME = "yxx_other.db";
    // table name
    public static final String TABLE_NAME_NOTICE_DIRECTORY = "notice_directory";
    /**
     * Each name must equal the table name inside its CREATE string. onUpgrade drops by these
     * constants but rebuilds from the strings, so a mismatch would keep the old table, rows and
     * schema included, because the CREATE uses if not exists.
     */
    public static final String TABLE_NAME_CHAT = "chattable";
    public static final String TABLE_NAME_INDEX = "index_db";
    public static final String TABLE_NAME_INDEX_TECHER = "index_techer_db";
    public static final String TABLE_NAME_INDEX_NOLOGIN = "index_no_login_db";
    public static final String TABLE_NAME_SESSION = "session";
    public static final String TABLE_NAME_MSG = "msg";
    public static final String TABLE_NAME_TAPP_LOG = "tapp_log";
    /**
     * The stored name ends in id, as in CREATE_TISHENG_DETAIL_INFO; the two must stay identical.
     */
    public static final String TABLE_NAME_TISHENG_DETAIL = "tsdetailtableid";
    public static final String TABLE_NAME_TISHENG = "tstable";
    public static final String STUDENT_XSKCB_TABLE_NAME = "xskcb";
    public static final String TABLE_NAME_SEND_ZY = "send_zy";
    public static final String TABLE_NAME_DYTC = "dytc";
    public static final String TABLE_NAME_FZ_UPLOAD_VOICE_FILE = "FzUploadVoiceFile";
    public static final String TABLE_NAME_INDEX_MOKUAI = "index_mokuai_db";
    public static final String TABLE_NAME_INDEX_NOLOGIN_MOKUAI = "index_mokuai_no_login_db";
    /**
     * SQLite does not enforce varchar lengths, so the sizes here and in the other CREATE strings
     * only give TEXT affinity. create_time_str is stored as text, so ordering by it compares
     * characters.
     */
    public static final String CREATE_FZ_UPLOAD_VOICE_FILE_INFO = "create  table if not exists FzUploadVoiceFile(id integer primary key autoincrement,create_time_str varchar(20),upload_state integer,voice_length varchar(10),voice_name varchar(100),voice_url varchar(500),docId varchar(500),userId varchar(36))";
    /**
     * senderId, userId and friendId use COLLATE NOCASE, so comparisons on them ignore letter case.
     * packedId and preId share one default, most flag and size columns default to 0 and sendStatus
     * to 1. Type names long and short contain no INT, so under SQLite's affinity rules they get
     * NUMERIC affinity.
     */
    public static final String CREATE_CHAT_INFO = "create table if not exists chattable(id integer  primary key autoincrement,"
            + "packedId varchar(120) default noPackedId,"
            + "preId varchar(120) default noPackedId," + "senderId \t"
            + "varchar(36) COLLATE NOCASE," + "content      varchar(2048),"
            + "chattime    long(20), " + "servertime   long(20), "
            + "userId       varchar(36) COLLATE NOCASE," + "appid        "
            + "varchar(36)," + "friendId     varchar(36) COLLATE NOCASE," + "path "
            + "        varchar(300) null," + "objid        "
            + "varchar(100) null,"
            + "fileSize        long(20) default 0," + "isUpload     "
            + "int(2) default 0," + "isDownload   "
            + "int(2) default 0," + "session_type int(2)  default 0 ,"
            + "sendStatus   short default 1," + "voicetime    int(3) default 0,"
            + "isShowHz int(2) default 0 ,"
            + "isReceiveMsg int(2) default 0 "
            + ")";
    // index表创始化创造出来呦
    public static final String CREATE_INDEX_INFO = "create table if not exists index_db(id varchar(30),"
            + "icon varchar(100),icondb varchar(60),title varchar(60),act varchar(100),"
            + "url varchar(100),userid varchar(20),appid varchar(20),version int,pxh short,ty short,"
            + "zt short,primary key(id,userid,appid))";

    /**
     * 登录之前首页
     */
    public static final String CREATE_INDEX_INFO_NOLOGIN = "create table if not exists index_no_login_db(appid varchar(200),lx short,loginappid varchar(200),"
            + "dkfs short,mc varchar(64),ts varchar(64),ms varchar(64),dz varchar(200),cs varchar(200),"
            + "tb varchar(200),pxh int,fl varchar(32),gjz varchar(128),jccls varchar(128),ppcs "
            + "text,jccs varchar(128),bz varchar(200),xts varchar(32),pts varchar(32),bbh int,"
            + "wz varchar(32),userid varchar(64),xzdz varchar(200),primary key(mc,userid,appid)"
            + ")";

    /**
     * Has the same column list and composite key (mc, userid, appid) as index_no_login_db. One
     * name may appear once per user and app, and a second row with all three equal fails unless
     * the insert gives a conflict rule.
     */
    public static final String CREATE_INDEX_INFO_TECHER = "create table if not exists index_techer_db(appid varchar(200),lx short,loginappid varchar(200),"
            + "dkfs short,mc varchar(64),ts varchar(64),ms varchar(64),dz varchar(200),cs varchar(200),"
            + "tb varchar(200),pxh int,fl varchar(32),gjz varchar(128),jccls varchar(128),ppcs "
            + "text,jccs varchar(128),bz varchar(200),xts varchar(32),pts varchar(32),bbh int,"
            + "wz varchar(32),userid varchar(64),xzdz varchar(200),primary key(mc,userid,appid)"
            + ")";

    /**
     * content has no declared length; newMsgCount and isDelete default to 0 when an insert omits
     * them.
     */
    public static final String CREATE_SESSION_INFO = "create  table if not exists session(id integer primary key autoincrement,"
            + "ty short,senderid varchar(60),content varchar,sj varchar(20),zt short,friendid "
            + "varchar(36),appid varchar(36),userId varchar(36),newMsgCount int DEFAULT 0,"
            + "isDelete int DEFAULT 0)";

    /**
     * id is a text primary key, so inserting a message whose id already exists fails with a
     * constraint error unless a conflict rule such as replace is used.
     */
    public static final String CREATE_MSG_INFO = "create table if not exists msg(id varchar(50) primary key not "
            + "null,msgtype int,msgtitle varchar(60),msgcenter varchar(1000),pushtime "
            + "varchar(20),msgupdatatime varchar(20),target varchar(36),url varchar(120),appid varchar(36)"
            + ",userId varchar(36),status int,oper_status int,usestatus int)";

    /**
     * Names the columns of index_mokuai_db and index_mokuai_no_login_db, which share one schema.
     * The constant named value maps to the voice_name column; no column called value exists.
     */
    public interface IndexMokuaiColumns {
        public static final String ID = "id";
        public static final String module = "module";//模块名称 首页 学业管理 协同  我的
        public static final String key = "key"; //名称
        public static final String value = "voice_name";
    }
    /**
     * The autoincrement id is the only key, so nothing stops two rows with the same module and
     * key.
     */
    public static final String CREATE_INDEX_MOKUAI = "create  table if not exists index_mokuai_db(id integer primary key autoincrement,"
            + "module TEXT,key TEXT,voice_name TEXT);";
    public static final String CREATE_INDEX_MOKUAI_NOLOGIN = "create  table if not exists index_mokuai_no_login_db(id integer primary key autoincrement,"
            + "module TEXT,key TEXT,voice_name TEXT);";
    /**
     * classId is declared short and so gets NUMERIC affinity; isDelete defaults to 0.
     */
    public static final String CREATE_SEND_BY_INFO = "create  table if not exists send_zy(id integer primary key autoincrement,"
            + "classId short,className varchar(100),day varchar,appId varchar(136),userId varchar(136),kmh "
            + "varchar(100),kmmc varchar(100),bjh varchar(100),njh varchar(100),xdh varchar(100),isDelete "
            + "int DEFAULT 0)";
    /**
     * SQLite accepts the type names varchar2, number and timestamp as written, giving varchar2
     * TEXT affinity and the other two NUMERIC. id, userId, appid, oper and opertime are NOT NULL,
     * so an insert missing any of them fails.
     */
    public static final String CREATE_TAPP_LOG_INFO = "create table if not exists tapp_log(id varchar2(32) primary key not "
            + "null,userId varchar2(32) not null,appid varchar2(32) not null,module varchar2(36),"
            + "func varchar2(36),oper number(4) " + " not null,operty varchar2(48),operobj "
            + "varchar2(128)," + "opertime timestamp  not null,zt number(4),synctime timestamp)";
    /**
     * xdh, xxh, njh, bjh, kcbmz and xz are NOT NULL; cjr, cjsj, userid and xml may be left null.
     */
    public static final String CREATE_STUDENT_INFO = "create table if not exists xskcb( id integer  primary key autoincrement,"
            + "xdh int(4) not null,"
            + "xxh int(4) not null,"
            + "njh int(4) not null,"
            + "bjh int(4) not null,"
            + "kcbmz  varchar not null,"
            + "xz  int(4) not null," + "cjr varchar," + "cjsj varchar," + "userid varchar,"
            + "xml varchar)";
    /**
     * id is a text primary key. jg is declared double and gets REAL affinity, while the other
     * numeric fields are int.
     */
    public static final String CREATE_DYTC_INFO = "create table if not exists dytc(id varchar(30),sxh int ,"
            + "xxh int,mc varchar(60),kmh varchar(30),jg double,qx int,cs int,zt int,pxh int,ms varchar(100)"
            + ",cjsj varchar(30),crj varchar(30),xgsj varchar(30),xgr varchar(30),cateid varchar(30),primary key(id))";
    /**
     * The tab characters in the string are plain whitespace to SQLite; cs defaults to 0.
     */
    public static final String CREATE_TISHENG_INFO = "create table if not exists tstable(id integer  primary key autoincrement,"
            + "key \tvarchar(36),bt      varchar(36),cs      int(2) default 0,userid  varchar(36),lxjcjid varchar(100)) ";
    /**
     * Detail rows share lxjcjid, key and userid with tstable, but no foreign key is declared, so
     * deleting a tstable row leaves its detail rows in place.
     */
    public static final String CREATE_TISHENG_DETAIL_INFO = "create table if not exists tsdetailtableid(id integer  primary key autoincrement,lxjcjid \t"
            + "varchar(100),key \tvarchar(20),userid  varchar(36),zylx     varchar(20),sth     "
            + "varchar(20),fs     varchar(20),kgda    varchar(100),tmjx    varchar(100),pxh    "
            + "varchar(100),zdda     varchar(100)) ";
    /**
     * userId and appid are NOT NULL. isshow defaults to 0, while nums and noreadnums have no
     * default and stay null when omitted.
     */
    public static final String CREATE_NOTICE_DIRECTORY = "create table if not exists notice_directory(id integer  primary key autoincrement,"
            + "name varchar(10),userId varchar2(32) not null,appid varchar2(32) not null,"
            + "noticetype int(10) ,lastnotice varchar(100),lastnoticetime varchar(20),"
            + "isshow int(2) default 0," + "nums int,noreadnums int)";
    /**
     * The four codes take the values 0 to 3, but SUCCESS is 2 and OTHER_TYPE is 3, so their order
     * in the source does not follow their values.
     */
    public static final int UNDO = 0;
    public static final int FAIL = 1;
    public static final int OTHER_TYPE = 3;
    public static final int SUCCESS = 2;
    public static final String SETUPLOAD = "setupload" ;
    public static final String SETDOWNLOAD = "setdownload";

    /**
     * A null cursor factory selects the default cursors. On the first open, DB_VERSION 326 is
     * compared with the version stored in the file: a lower stored version runs onUpgrade, and a
     * higher one reaches the framework's default onDowngrade, which throws.
     */
    public DBOtherBaseHelper(Context context) {
        super(context, DB_OTHER_NAME, null, DB_VERSION);
    }


    /**
     * Runs once, when the file is new, and creates all sixteen tables. A table added here must
     * also be dropped and recreated in onUpgrade, or installs that upgrade will never get it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Order does not matter here, because no table declares a foreign key to another.
        db.execSQL(CREATE_INDEX_INFO);
        db.execSQL(CREATE_INDEX_INFO_TECHER);
        db.execSQL(CREATE_MSG_INFO);
        db.execSQL(CREATE_TAPP_LOG_INFO);
        db.execSQL(CREATE_STUDENT_INFO);
        db.execSQL(CREATE_TISHENG_INFO);
        db.execSQL(CREATE_TISHENG_DETAIL_INFO);
        db.execSQL(CREATE_CHAT_INFO);
        db.execSQL(CREATE_SESSION_INFO);
        db.execSQL(CREATE_SEND_BY_INFO);
        db.execSQL(CREATE_DYTC_INFO);
        db.execSQL(CREATE_FZ_UPLOAD_VOICE_FILE_INFO);
        db.execSQL(CREATE_NOTICE_DIRECTORY);
        db.execSQL(CREATE_INDEX_INFO_NOLOGIN);
        db.execSQL(CREATE_INDEX_MOKUAI);
        db.execSQL(CREATE_INDEX_MOKUAI_NOLOGIN);
    }

    /**
     * 删除所有表并重新创建
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The flag is raised before any drop. The framework runs this callback in a transaction,
        // so if a later statement throws, the drops roll back but the flag stays set.
        IMApplication.getInstance().setUpdate(true);
        // Every table is dropped whatever oldVersion is, so an upgrade from any version discards
        // all stored rows. IF EXISTS stops a failure when an older schema lacked one of the
        // tables.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_CHAT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_INDEX);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_INDEX_TECHER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_INDEX_NOLOGIN);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_SESSION);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_MSG);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_TAPP_LOG);
        db.execSQL("DROP TABLE IF EXISTS " + STUDENT_XSKCB_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_TISHENG);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_TISHENG_DETAIL);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_SEND_ZY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_DYTC);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_FZ_UPLOAD_VOICE_FILE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_NOTICE_DIRECTORY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_INDEX_MOKUAI);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_INDEX_NOLOGIN_MOKUAI);
        // The tables are rebuilt in a different order from onCreate, which is harmless without
        // foreign keys; the set must stay the same sixteen tables.
        db.execSQL(CREATE_CHAT_INFO);
        db.execSQL(CREATE_SESSION_INFO);
        db.execSQL(CREATE_INDEX_INFO);
        db.execSQL(CREATE_INDEX_INFO_TECHER);
        db.execSQL(CREATE_INDEX_INFO_NOLOGIN);
        db.execSQL(CREATE_MSG_INFO);
        db.execSQL(CREATE_TAPP_LOG_INFO);
        db.execSQL(CREATE_STUDENT_INFO);
        db.execSQL(CREATE_TISHENG_INFO);
        db.execSQL(CREATE_TISHENG_DETAIL_INFO);
        db.execSQL(CREATE_SEND_BY_INFO);
        db.execSQL(CREATE_DYTC_INFO);
        db.execSQL(CREATE_FZ_UPLOAD_VOICE_FILE_INFO);
        db.execSQL(CREATE_NOTICE_DIRECTORY);
        db.execSQL(CREATE_INDEX_MOKUAI);
        db.execSQL(CREATE_INDEX_MOKUAI_NOLOGIN);
    }


    /**
     * Each string must match a column in CREATE_SEND_BY_INFO; the schema has no column that this
     * interface lacks.
     */
    public interface SendZyColumns {
        public static final String ID = "id";
        public static final String CLASS_ID = "classId";
        public static final String CLASS_NAME = "className";
        public static final String DAY = "day";
        public static final String APP_ID = "appId";
        public static final String USER_ID = "userId";
        public static final String KMH = "kmh";
        public static final String KMMC = "kmmc";
        public static final String BJH = "bjh";
        public static final String NJH = "njh";
        public static final String XDH = "xdh";
        public static final String IS_DELETE = "isDelete";
    }

    /**
     * VOICE_NAME holds the same string as IndexMokuaiColumns.value, since both tables have a
     * voice_name column.
     */
    public interface FzUploadVoiceFileColumns {
        public static final String ID = "id";
        public static final String CREATE_TIME_STR = "create_time_str";
        public static final String USER_ID = "userId";
        public static final String UPLOAD_STATE = "upload_state";
        public static final String VOICE_LENGTH = "voice_length";
        public static final String VOICE_NAME = "voice_name";
        public static final String VOICE_URL = "voice_url";
        public static final String DOC_ID = "docId";
    }

    /**
     * Covers all ten notice_directory columns. USER_ID and APP_ID must be supplied on insert
     * because the schema marks them NOT NULL.
     */
    public interface NoticeDirectoryColumns {
        public static final String ID = "id";
        public static final String USER_ID = "userId";
        public static final String APP_ID = "appid";
        public static final String NOTICE_TYPE = "noticetype";
        public static final String LAST_NOTICE = "lastnotice";
        public static final String LAST_NOTICE_TIME = "lastnoticetime";
        public static final String NAME = "name";
        public static final String IS_SHOW = "isshow";
        public static final String NUMS = "nums";
        public static final String NOREADNUMS = "noreadnums";

    }

    /**
     * Each constant equals its own lowercase name, one for each of the sixteen dytc columns.
     */
    public interface DyTcColumn {
        public static final String ID = "id";
        public static final String sxh = "sxh";
        public static final String xxh = "xxh";
        public static final String mc = "mc";
        public static final String kmh = "kmh";
        public static final String jg = "jg";
        public static final String qx = "qx";
        public static final String cs = "cs";
        public static final String zt = "zt";
        public static final String pxh = "pxh";
        public static final String ms = "ms";
        public static final String cjsj = "cjsj";
        public static final String crj = "crj";
        public static final String xgsj = "xgsj";
        public static final String xgr = "xgr";
        public static final String cateid = "cateid";
    }

    /**
     * Names all thirteen msg columns; USER_ID is mixed-case userId while APP_ID is lowercase
     * appid, as in the schema.
     */
    public interface MsgColumns {
        public static final String ID = "id";
        public static final String MSG_TYPE = "msgtype";
        public static final String MSG_TITLE = "msgtitle";
        public static final String MSG_CENTER = "msgcenter";
        public static final String PUSHTIME = "pushtime";
        public static final String MSG_UPDATATIME = "msgupdatatime";
        public static final String USER_ID = "userId";
        public static final String APP_ID = "appid";
        public static final String TARGET = "target";
        public static final String URL = "url";
        public static final String STATUS = "status";
        public static final String OPER_STATUS = "oper_status";
        public static final String USE_STATUS = "usestatus";
    }

    /**
     * These strings are msg table columns: the same values as MsgColumns but without oper_status.
     * notice_directory has none of msgtype, msgtitle or msgcenter.
     */
    public interface NoticeColumns {
        public static final String ID = "id";
        public static final String NOTICE_TYPE = "msgtype";
        public static final String NOTICE_TITLE = "msgtitle";
        public static final String NOTICE_CENTER = "msgcenter";
        public static final String PUSHTIME = "pushtime";
        public static final String NOTICE_UPDATATIME = "msgupdatatime";
        public static final String USER_ID = "userId";
        public static final String APP_ID = "appid";
        public static final String TARGET = "target";
        public static final String URL = "url";
        public static final String STATUS = "status";
        public static final String USE_STATUS = "usestatus";
    }

    /**
     * ZT and SYNCTIME may be left out of an insert; the other columns besides MODULE, FUNC,
     * OPER_TY and OPER_OBJ are NOT NULL.
     */
    public interface TappLogColumns {
        public static final String ID = "id";
        public static final String USER_ID = "userId";
        public static final String APP_ID = "appid";
        public static final String MODULE = "module";
        public static final String FUNC = "func";
        public static final String OPER = "oper";
        public static final String OPER_TY = "operty";
        public static final String OPER_OBJ = "operobj";
        public static final String OPER_TIME = "opertime";
        public static final String SYNCTIME = "synctime";
        public static final String ZT = "zt";
    }

    /**
     * USER_ID is lowercase userid here, unlike the mixed-case userId of the chat, session and msg
     * tables.
     */
    public interface StudentXskcbColumns {
        public static final String ID = "id";
        public static final String XDH = "xdh";
        public static final String XXH = "xxh";
        public static final String NJH = "njh";
        public static final String BJH = "bjh";
        public static final String KCBMZ = "kcbmz";
        public static final String XZ = "xz";
        public static final String CJR = "cjr";
        public static final String CJSJ = "cjsj";
        public static final String USER_ID = "userid";
        public static final String XML = "xml";
    }

    /**
     * tstable and tsdetailtableid both carry lxjcjid, key and userid, and these plain values are
     * the only tie between their rows.
     */
    public interface TishengColumns {
        public static final String ID = "id";
        public static final String KEY = "key";
        public static final String BT = "bt";
        public static final String CS = "cs";
        public static final String USER_ID = "userid";
        public static final String LXJCJID = "lxjcjid";
    }

    /**
     * pxh is varchar here, so sorting on it compares text: "10" sorts before "9".
     */
    public interface TishengDetailColumns {
        public static final String ID = "id";
        public static final String LXJCJID = "lxjcjid";
        public static final String KEY = "key";
        public static final String USER_ID = "userid";
        public static final String ZYLX = "zylx";
        public static final String STH = "sth";
        public static final String FS = "fs";
        public static final String KGDA = "kgda";
        public static final String TMJX = "tmjx";
        public static final String PXH = "pxh";
        public static final String ZDDA = "zdda";
    }

    /**
     * Covers all twenty chattable columns. Filters on SENDER_ID, FRIEND_ID or USER_ID ignore case
     * because of the NOCASE collation, so "A1" and "a1" match.
     */
    public interface ChatColumns {
        public static final String ID = "id";
        public static final String CONTENT = "content";
        public static final String CHATTIME = "chattime";
        public static final String SERVERTIME = "servertime";
        public static final String SENDER_ID = "senderId";
        public static final String FRIEND_ID = "friendId";
        public static final String USER_ID = "userId";
        public static final String APP_ID = "appid";
        public static final String PATH = "path";
        public static final String OBJ_ID = "objid";
        public static final String IS_UPLOAD = "isUpload";
        public static final String IS_DOWNLOAD = "isDownload";
        public static final String SESSION_TYPE = "session_type";
        public static final String SEND_STATUS = "sendStatus";
        public static final String FILE_SIZE = "fileSize";
        public static final String VOICETIME = "voicetime";
        public static final String PRE_ID = "preId";
        public static final String PACKED_ID = "packedId";
        public static final String IS_SHOW_HZ = "isShowHz";
        public static final String IS_RECEIVE_MSG = "isReceiveMsg";
    }

    /**
     * Covers all eleven session columns. sj is stored as text up to 20 characters, so ordering by
     * it sorts characters, not time values.
     */
    public interface SessionColumns {
        public static final String ID = "id";
        public static final String TY = "ty";
        public static final String SENDER_ID = "senderid";
        public static final String CONTENT = "content";
        public static final String SJ = "sj";
        public static final String ZT = "zt";
        public static final String FRIEND_ID = "friendid";
        public static final String APP_ID = "appid";
        public static final String USER_ID = "userId";
        public static final String NEW_MSG_COUNT = "newMsgCount";
        public static final String IS_DELETE = "isDelete";
    }


    /**
     * ICONPATH maps to the icondb column, and rows are unique per ID, USERID and APPID together.
     */
    public interface IndexColumns {
        public static final String ID = "id";
        public static final String ICON = "icon";
        public static final String ICONPATH = "icondb";
        public static final String TITLE = "title";
        public static final String ACT = "act";
        public static final String URL = "url";
        public static final String USERID = "userid";
        public static final String APPID = "appid";
        public static final String VERSION = "version";
        public static final String PXH = "pxh";
        public static final String TY = "ty";

        public static final String ZT = "zt";
    }


    /**
     * Its twenty-three strings name every column of both index_techer_db and index_no_login_db,
     * whose schemas are identical; neither table has an id column.
     */
    public interface IndexTecherColumns {

        public static final String LX = "lx";
        public static final String BBH = "bbh";
        public static final String BZ = "bz";
        public static final String CS = "cs";
        public static final String DKFS = "dkfs";
        public static final String DZ = "dz";
        public static final String FL = "fl";
        public static final String GJZ = "gjz";
        public static final String JCCLS = "jccls";
        public static final String JCCS = "jccs";
        public static final String LOGIN_APPID = "loginappid";
        public static final String APPID = "appid";
        public static final String MC = "mc";
        public static final String MS = "ms";
        public static final String PPCS = "ppcs";
        public static final String PTS = "pts";
        public static final String PXH = "pxh";
        public static final String TB = "tb";
        public static final String TS = "ts";
        public static final String USERID = "userid";
        public static final String WZ = "wz";
        public static final String XTS = "xts";
        public static final String XZDZ = "xzdz";
    }
}
