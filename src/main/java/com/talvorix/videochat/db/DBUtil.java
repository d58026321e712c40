/*
 * Stores the signed-in user's profile, friend list, call log and friend requests in four tables of
 * one SQLite file, and offers insert, update, delete, count and search methods over them. Callers
 * get the shared object through getInstance, which builds it lazily from the application context
 * and reopens the static database handle whenever it is null or closed, so methods reached that
 * way find db open. Writes copy model getters into ContentValues one column at a time. Reads run a
 * query and pass the Cursor to a private Convert method, which builds model objects and closes the
 * cursor. Friend and call rows are tied to an owning user through their friendid column, and
 * friend requests tie to the receiving user through friendId.
 */
package com.talvorix.videochat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.talvorix.videochat.activity.MainApplication;
import com.talvorix.videochat.pojo.Call;
import com.talvorix.videochat.pojo.ClientUser;
import com.talvorix.videochat.pojo.FriendRequest;

import java.util.ArrayList;
import java.util.List;

public class DBUtil {
    /**
     * Raising this value makes DBOpenHelper.onUpgrade run on the next open, which drops all four
     * tables and recreates them empty, so every stored row is lost.
     */
    private static final int DB_VERSION = 1;
    /**
     * Lazily created singleton returned by getInstance; the public constructor can still make
     * other instances, and all of them share the static db below.
     */
    private static DBUtil dBUtil;
    private final Context context;
    private DBOpenHelper dbOpenHelper;
    /**
     * Static, so one open connection serves every DBUtil instance; close() sets it back to null so
     * the next getInstance reopens it.
     */
    private static SQLiteDatabase db = null;

    public DBUtil(Context _context) {
        this.context = _context;
    }

    /**
     * The null check is repeated inside the lock so that two threads passing the outer check
     * together still create only one instance. The reopen check runs on every call, outside the
     * lock, so a handle closed through close() is restored before any query runs.
     */
    public static DBUtil getInstance() {
        if (dBUtil == null) {
            synchronized (DBUtil.class) {
                if (dBUtil == null) {
                    dBUtil = new DBUtil(MainApplication.getInstance());
                }
            }
        }
        if (db == null || !db.isOpen()) {
            dBUtil.open();
        }
        return dBUtil;
    }

    /**
     * Makes a new helper on each call, so a reopen after close() gets a fresh SQLiteOpenHelper.
     * The first open of the file runs onCreate to build the tables.
     */
    public void open() throws SQLiteException {
        dbOpenHelper = new DBOpenHelper(context, "db_videochat.db", null, DB_VERSION);
        try {
            db = dbOpenHelper.getWritableDatabase();
        } catch (SQLiteException ex) {
            // If a writable handle cannot be had, db becomes the read-only handle. Reads still
            // work, but insert and update calls go through this same read-only handle.
            db = dbOpenHelper.getReadableDatabase();
        }

    }

    public void close() {
        if (db != null) {
            // Setting db to null afterwards is what makes isOpen report false and getInstance
            // reopen the file.
            db.close();
            db = null;
        }
    }

    /**
     * Returns the new row id, or -1 from SQLiteDatabase.insert when the row is rejected, for
     * example when userName, sex, birthday or phone is null, because those columns are NOT NULL in
     * DB_USER.
     */
    public long insertUser(ClientUser user) {
        ContentValues newValues = new ContentValues();
        newValues.put("userName", user.getUSERNAME());
        newValues.put("remarkname", user.getREMARKNAME());
        newValues.put("userPassword", user.getUSERPASSWORD());
        newValues.put("sex", user.getSEX());
        newValues.put("birthday", user.getBIRTHDAY());
        newValues.put("phone", user.getPHONE());
        newValues.put("des", user.getDES());
        newValues.put("headThumb", user.getHEADPICTHUMB());
        newValues.put("headPic", user.getHEADPIC());
        newValues.put("voipAccount", user.getVOIPACCOUNT());
        newValues.put("voipPwd", user.getVOIPPWD());
        newValues.put("userNum", user.getUSERNUM());
        newValues.put("uid", user.getUID());
        newValues.put("status", user.getSTATUS());
        return db.insert("userInfo", null, newValues);
    }


    public int updateUserById(int userId, ClientUser user) {
        ContentValues newValues = new ContentValues();
        newValues.put("userName", user.getUSERNAME());
        newValues.put("remarkname", user.getREMARKNAME());
        newValues.put("userPassword", user.getUSERPASSWORD());
        newValues.put("sex", user.getSEX());
        newValues.put("birthday", user.getBIRTHDAY());
        newValues.put("phone", user.getPHONE());
        newValues.put("des", user.getDES());
        newValues.put("headThumb", user.getHEADPICTHUMB());
        newValues.put("headPic", user.getHEADPIC());
        newValues.put("voipAccount", user.getVOIPACCOUNT());
        newValues.put("voipPwd", user.getVOIPPWD());
        newValues.put("userNum", user.getUSERNUM());
        newValues.put("uid", user.getUID());
        newValues.put("status", user.getSTATUS());
        // Rows are matched on the uid column, not on the autoincrement id primary key. For
        // example, userId 42 gives the clause "uid=42", so every userInfo row with that uid is
        // overwritten and the count of such rows is returned.
        return db.update("userInfo", newValues, "uid=" + userId, null);
    }

    public ClientUser searchUserById(int userId) {
        ClientUser user = null;
        // A userId of 0 returns null without touching the database. ConvertToUserObject also
        // returns null when no row matches, so callers must handle null in both cases.
        if (userId != 0) {
            Cursor results = db.query("userInfo", null, " uid=" + userId, null, null, null, null, null);
            user = ConvertToUserObject(results);
        }
        return user;
    }

    public boolean searchIsFriendById(int userId, int friendid) {
        // The arguments are placed crosswise because friendInfo rows store the friend's own id in
        // uid and the owning user's id in friendid (see insertFriendUser). For example,
        // searchIsFriendById(5, 9) looks for a row owned by user 5 whose uid is 9.
        String sql = String.format(" select * from friendInfo where uid = '%s' and friendid ='%s' ", friendid, userId);
        Cursor cursor = db.rawQuery(sql, null);
        int count = cursor.getCount();
        CloseCursor(cursor);
        return count > 0;
    }

    public int deleteFriend(int userId, int friendid) {
        // Uses the same crosswise mapping as searchIsFriendById. executeUpdateDelete returns the
        // number of rows removed, which is 0 when the pair is not stored.
        String sql = String.format(" delete from friendInfo where uid = '%s' and friendid ='%s' ", friendid, userId);
        SQLiteStatement statement = db.compileStatement(sql);
        int count = statement.executeUpdateDelete();// 删除的行数
        statement.close();
        return count;
    }

    public long insertCall(Call call) {
        ContentValues newCallValues = new ContentValues();
        newCallValues.put("uid", call.getUid());
        newCallValues.put("userName", call.getUSERNAME());
        newCallValues.put("friendid", call.getFriendid());
        newCallValues.put("headThumb", call.getHEADPICTHUMB());
        newCallValues.put("voipaccount", call.getVOIPACCOUNT());
        newCallValues.put("callsign", call.getCallsign());
        newCallValues.put("status", call.getStatus());
        newCallValues.put("addtime", call.getAddtime());
        newCallValues.put("duration", call.getDuration());
        return db.insert("call", null, newCallValues);
    }

    public int updateCallById(Call call) {
        ContentValues newValues = new ContentValues();
        newValues.put("uid", call.getUid());
        newValues.put("userName", call.getUSERNAME());
        newValues.put("friendid", call.getFriendid());
        newValues.put("headThumb", call.getHEADPICTHUMB());
        newValues.put("voipaccount", call.getVOIPACCOUNT());
        newValues.put("callsign", call.getCallsign());
        newValues.put("status", call.getStatus());
        newValues.put("addtime", call.getAddtime());
        newValues.put("duration", call.getDuration());
        // A call is picked out by uid together with addtime. For example, uid 7 and addtime 12345
        // give "uid=7 and  addtime=12345", and every matching row gets all nine columns
        // overwritten.
        return db.update("call", newValues, "uid=" + call.getUid() + " and  addtime=" + call.getAddtime(), null);
    }

    public int deleteCall(String addtime) {
        String sql = " delete from call where addtime = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{"" + addtime});
        int count = cursor.getCount();
        CloseCursor(cursor);
        return count;
    }

    /**
     * Null and empty entries are skipped and never reported. An entry is added to the returned
     * list when its delete removes no rows.
     */
    public List<String> deleteSomeCall(String[] addtime) {
        List notDeleted = new ArrayList();
        for (int i = 0; i < addtime.length; i++) {
            if (addtime[i] != null && !addtime[i].equals("")) {
                String sql = " delete from call where addtime = ?";
                // A statement is compiled and closed for each entry. The value is bound as a
                // string, so the addtime text goes through a bound parameter and is never pasted
                // into the SQL.
                SQLiteStatement statement = db.compileStatement(sql);
                statement.bindString(1, addtime[i]);
                // executeUpdateDelete returns the number of rows removed. For example, with input
                // {"a", "", "b"}, where only "a" is stored, the empty entry is skipped and the
                // result is ["b"].
                if (statement.executeUpdateDelete() <= 0) {
                    notDeleted.add(addtime[i]);
                }
                statement.close();
            }
        }
        return notDeleted;
    }

    public int deleteAllCall() {
        String sql = " delete from call  ";
        Cursor cursor = db.rawQuery(sql, null);
        int count = cursor.getCount();
        CloseCursor(cursor);
        return count;
    }


    public int deleteAllFriends() {
        String sql = " delete from friendInfo  ";
        Cursor cursor = db.rawQuery(sql, null);
        int count = cursor.getCount();
        CloseCursor(cursor);
        return count;
    }

    public int deleteAllRequests(int userId) {
        // Removes the requests received by userId, since friendId holds the receiving user in
        // friendRequst rows.
        String sql = String.format(" delete from friendRequst  where friendId=%s ", userId);
        Cursor cursor = db.rawQuery(sql, null);
        int count = cursor.getCount();
        CloseCursor(cursor);
        return count;
    }

    public int deleteOneRequests(int userid, int friendid) {
        // Targets the single request from sender userid to receiver friendId, the same pair that
        // insertAndUpdateListFriendRequest writes.
        String sql = String.format(" delete from friendRequst  where userid=%s  and friendId=%s", userid, friendid);
        Cursor cursor = db.rawQuery(sql, null);
        int count = cursor.getCount();
        CloseCursor(cursor);
        return count;
    }


    public int isNoData() {
        int num = 0;
        // count(*) always yields one row, so resultCounts is 1 here and num takes the friend-row
        // count for all users together, not just one owner.
        Cursor cursor = db.rawQuery("select count(*) from friendInfo ", null);
        int resultCounts = cursor.getCount();
        if (resultCounts != 0 && cursor.moveToFirst()) {
            num = cursor.getInt(0);
            CloseCursor(cursor);
        }
        return num;
    }

    public int isRequestExistData(int userid) {
        int num = 0;
        // Counts only requests received by userid whose messagetype is still the literal
        // 'FRIENDREQUEST'. updateFriendRequest changes messagetype, so a request whose type has
        // been updated is no longer counted here.
        Cursor cursor = db.rawQuery("select count(messagetype) from friendRequst where messagetype = 'FRIENDREQUEST'  and  friendId=" + userid, null);
        int resultCounts = cursor.getCount();
        if (resultCounts != 0 && cursor.moveToFirst()) {
            num = cursor.getInt(0);
            CloseCursor(cursor);
        }
        return num;
    }

    public int isExistData(int userId) {
        int num = 0;
        // Counts friendInfo rows whose uid equals userId, whichever user owns them. The result is
        // above 1 when several owners have the same friend.
        Cursor cursor = db.rawQuery("select count(uid) from friendInfo where uid = " + userId, null);
        int resultCounts = cursor.getCount();
        if (resultCounts != 0 && cursor.moveToFirst()) {
            num = cursor.getInt(0);
            CloseCursor(cursor);
        }
        return num;
    }

    public ClientUser searchFriendUserById(int userId) {
        ClientUser friend = null;
        // Only the first matching row is converted. Because uid is the friend's id, with several
        // owners the row returned is whichever the query yields first.
        Cursor results = db.query("friendInfo", null, " uid=" + userId, null, null, null, null, null);
        friend = ConvertToFriendObject(results);
        CloseCursor(results);
        return friend;
    }

    /**
     * Reads only the first row. It closes the cursor on both branches, so the caller must not use
     * it again. Columns are found by name, which ties these strings to the column names in
     * DB_USER.
     */
    private ClientUser ConvertToUserObject(Cursor cursor) {
        int resultCounts = cursor.getCount();
        ClientUser user = null;
        if (resultCounts != 0 && cursor.moveToFirst()) {
            user = new ClientUser();
            user.setUSERNAME(cursor.getString(cursor.getColumnIndex("userName")));
            user.setREMARKNAME(cursor.getString(cursor.getColumnIndex("remarkname")));
            user.setUSERPASSWORD(cursor.getString(cursor.getColumnIndex("userPassword")));
            user.setSEX(cursor.getString(cursor.getColumnIndex("sex")));
            user.setBIRTHDAY(cursor.getString(cursor.getColumnIndex("birthday")));
            user.setPHONE(cursor.getString(cursor.getColumnIndex("phone")));
            user.setDES(cursor.getString(cursor.getColumnIndex("des")));
            user.setHEADPICTHUMB(cursor.getString(cursor.getColumnIndex("headThumb")));
            user.setHEADPIC(cursor.getString(cursor.getColumnIndex("headPic")));
            user.setVOIPACCOUNT(cursor.getString(cursor.getColumnIndex("voipAccount")));
            user.setVOIPPWD(cursor.getString(cursor.getColumnIndex("voipPwd")));
            user.setUSERNUM(cursor.getInt(cursor.getColumnIndex("userNum")));
            user.setUID(cursor.getInt(cursor.getColumnIndex("uid")));
            user.setSTATUS(cursor.getInt(cursor.getColumnIndex("status")));
            CloseCursor(cursor);
        } else {
            CloseCursor(cursor);
        }
        return user;
    }





    public List<ClientUser> searchAllFriends(int userId) {
        List friends = null;
        // Gets the friends owned by userId through the friendid column. The result is null, not an
        // empty list, when there are none. CloseCursor checks isClosed first, so this second close
        // after ConvertToFriends does nothing.
        Cursor results = db.query("friendInfo", null, " friendid=" + userId, null, null, null, null, null);
        friends = ConvertToFriends(results);
        CloseCursor(results);
        return friends;
    }



    public List<Call> searchAllCall(int userId) {
        List calls = null;
        // Rows are sorted by addtime descending. The limit "0,30" means offset 0 and at most 30
        // rows, so only the 30 newest calls for the owner are returned.
        Cursor results = db.query("call", null, " friendid=" + userId, null, null, null, " addtime desc ", "0,30");
        calls = ConvertToCall(results);
        CloseCursor(results);
        return calls;
    }


    public List<FriendRequest> searchAllRequest(int friendid) {
        // Requests received by friendid, newest first by addtime. Returns null when none exist.
        String sql = String.format(" select *  from friendRequst where  friendid ='%s' order by addtime desc ", friendid);
        Cursor cursor = db.rawQuery(sql, null);
        List requests = ConvertToFriendRequestObjects(cursor);
        CloseCursor(cursor);
        return requests;
    }




    public ClientUser searchVoipFriends(String voipAccount) {
        ClientUser clientUser;
        // The account is passed as a bound selection argument, not joined into the clause. Only
        // the first matching friend row is returned, or null if there is none.
        Cursor results = db.query("friendInfo", null, " voipAccount = ?", new String[]{String.valueOf(voipAccount)}, null, null, null, null);
        clientUser = ConvertToFriendObject(results);
        CloseCursor(results);
        return clientUser;
    }

    /**
     * The loop runs getCount times and calls moveToNext after each row, so it visits every row
     * starting from the first. The result is null, not empty, when the cursor has no rows.
     */
    private List<Call> ConvertToCall(Cursor cursor) {
        int resultCounts = cursor.getCount();
        List callList = null;
        if (resultCounts != 0 && cursor.moveToFirst()) {
            callList = new ArrayList();
            for (int i = 0; i < resultCounts; i++) {
                Call call = new Call();
                call.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
                call.setUSERNAME(cursor.getString(cursor.getColumnIndex("userName")));
                call.setFriendid(cursor.getInt(cursor.getColumnIndex("friendid")));
                call.setHEADPICTHUMB(cursor.getString(cursor.getColumnIndex("headThumb")));
                call.setVOIPACCOUNT(cursor.getString(cursor.getColumnIndex("voipaccount")));
                call.setCallsign(cursor.getInt(cursor.getColumnIndex("callsign")));
                call.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                call.setAddtime(cursor.getLong(cursor.getColumnIndex("addtime")));
                call.setDuration(cursor.getLong(cursor.getColumnIndex("duration")));
                callList.add(call);
                cursor.moveToNext();
            }
        }
        CloseCursor(cursor);
        return callList;
    }

    /**
     * Same row-by-row walk as ConvertToCall. addtime is read as a string here, while ConvertToCall
     * reads its addtime column with getLong.
     */
    private List<FriendRequest> ConvertToFriendRequestObjects(Cursor cursor) {
        int resultCounts = cursor.getCount();
        List requestList = null;
        if (resultCounts != 0 && cursor.moveToFirst()) {
            requestList = new ArrayList();
            for (int i = 0; i < resultCounts; i++) {
                FriendRequest request = new FriendRequest();
                request.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
                request.setUserId(cursor.getInt(cursor.getColumnIndex("userid")));
                request.setHeadPic(cursor.getString(cursor.getColumnIndex("headPic")));
                request.setVoipAccount(cursor.getString(cursor.getColumnIndex("voipaccount")));
                request.setMessageType(cursor.getString(cursor.getColumnIndex("messagetype")));
                request.setFinendid(cursor.getInt(cursor.getColumnIndex("friendId")));
                request.setAbType(cursor.getInt(cursor.getColumnIndex("abtype")));
                request.setAddtime(cursor.getString(cursor.getColumnIndex("addtime")));
                requestList.add(request);
                cursor.moveToNext();
            }
            CloseCursor(cursor);
        } else {
            CloseCursor(cursor);
        }
        return requestList;
    }

    /**
     * Fills only the columns in friendInfo. Fields such as sex, birthday and status stay at the
     * ClientUser defaults on the objects it returns.
     */
    private List<ClientUser> ConvertToFriends(Cursor cursor) {
        int resultCounts = cursor.getCount();
        List friendList = null;
        if (resultCounts != 0 && cursor.moveToFirst()) {
            friendList = new ArrayList();
            for (int i = 0; i < resultCounts; i++) {
                ClientUser user = new ClientUser();
                user.setUSERNAME(cursor.getString(cursor.getColumnIndex("userName")));
                user.setREMARKNAME(cursor.getString(cursor.getColumnIndex("remarkname")));
                user.setPHONE(cursor.getString(cursor.getColumnIndex("phone")));
                user.setHEADPICTHUMB(cursor.getString(cursor.getColumnIndex("headThumb")));
                user.setHEADPIC(cursor.getString(cursor.getColumnIndex("headPic")));
                user.setVOIPACCOUNT(cursor.getString(cursor.getColumnIndex("voipAccount")));
                user.setUSERNUM(cursor.getInt(cursor.getColumnIndex("userNum")));
                user.setUID(cursor.getInt(cursor.getColumnIndex("uid")));
                user.setTYPE(cursor.getInt(cursor.getColumnIndex("type")));
                user.setISFRIEND(cursor.getInt(cursor.getColumnIndex("isfriend")));
                user.setFRIENDID(cursor.getInt(cursor.getColumnIndex("friendid")));
                friendList.add(user);
                cursor.moveToNext();
            }
        }
        CloseCursor(cursor);
        return friendList;
    }


    /**
     * Single-row form of ConvertToFriends, with the same column set. It closes the cursor whether
     * or not a row was found.
     */
    private ClientUser ConvertToFriendObject(Cursor cursor) {
        int resultCounts = cursor.getCount();
        ClientUser user = null;
        if (resultCounts != 0 && cursor.moveToFirst()) {
            user = new ClientUser();
            user.setUSERNAME(cursor.getString(cursor.getColumnIndex("userName")));
            user.setREMARKNAME(cursor.getString(cursor.getColumnIndex("remarkname")));
            user.setPHONE(cursor.getString(cursor.getColumnIndex("phone")));
            user.setHEADPICTHUMB(cursor.getString(cursor.getColumnIndex("headThumb")));
            user.setHEADPIC(cursor.getString(cursor.getColumnIndex("headPic")));
            user.setVOIPACCOUNT(cursor.getString(cursor.getColumnIndex("voipAccount")));
            user.setUSERNUM(cursor.getInt(cursor.getColumnIndex("userNum")));
            user.setUID(cursor.getInt(cursor.getColumnIndex("uid")));
            user.setTYPE(cursor.getInt(cursor.getColumnIndex("type")));
            user.setISFRIEND(cursor.getInt(cursor.getColumnIndex("isfriend")));
            user.setFRIENDID(cursor.getInt(cursor.getColumnIndex("friendid")));
            CloseCursor(cursor);
        } else {
            CloseCursor(cursor);
        }
        return user;
    }

    private FriendRequest ConvertToFriendRequest(Cursor cursor) {
        int resultCounts = cursor.getCount();
        FriendRequest request = null;
        if (resultCounts != 0 && cursor.moveToFirst()) {
            request = new FriendRequest();
            request.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
            request.setUserId(cursor.getInt(cursor.getColumnIndex("userid")));
            request.setHeadPic(cursor.getString(cursor.getColumnIndex("headPic")));
            request.setVoipAccount(cursor.getString(cursor.getColumnIndex("voipaccount")));
            request.setMessageType(cursor.getString(cursor.getColumnIndex("messagetype")));
            request.setFinendid(cursor.getInt(cursor.getColumnIndex("friendId")));
            request.setAbType(cursor.getInt(cursor.getColumnIndex("abtype")));
            request.setAddtime(cursor.getString(cursor.getColumnIndex("addtime")));
            CloseCursor(cursor);
        } else {
            CloseCursor(cursor);
        }
        return request;
    }

    public FriendRequest searchFriendRequestById(int friendId, int userId) {
        FriendRequest request = null;
        // The parameters are taken as (friendId, userId), but the clause reads userid first.
        // Callers pass the receiver first and the sender second.
        Cursor results = db.query("friendRequst", null, " userid=" + userId + " and friendId=" + friendId, null, null, null, null, null);
        request = ConvertToFriendRequest(results);
        CloseCursor(results);
        return request;
    }



    public int updateCallUserName(String userId, String friendId, String userName) {
        String sql = " update call set userName = ? where uid = ? and friendid=? ";
        SQLiteStatement statement = db.compileStatement(sql);
        // All three values are bound as text. uid and friendid have INTEGER affinity, so SQLite
        // converts text such as "7" to a number before comparing, and numeric strings still match.
        // String.valueOf turns a null argument into the text "null".
        statement.bindAllArgsAsStrings(new String[]{String.valueOf(userName), String.valueOf(userId), String.valueOf(friendId)});
        int count = statement.executeUpdateDelete();// 修改的行数
        statement.close();
        return count;
    }

    public int updateFriendRequest(String userId, String friendId, String messageType) {
        String sql = " update friendRequst set messagetype = ? where userId = ? and friendId=? ";
        // The three values are bound in the order the placeholders appear: messagetype, then
        // userId, then friendId.
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(messageType), String.valueOf(userId), String.valueOf(friendId)});
        int count = cursor.getCount();
        CloseCursor(cursor);
        return count;
    }




    public void insertFriendUser(ClientUser user, int userID) {
        ContentValues newValues = new ContentValues();
        newValues.put("userName", user.getUSERNAME());
        newValues.put("remarkname", user.getREMARKNAME());
        newValues.put("type", user.getTYPE());
        newValues.put("phone", user.getPHONE());
        newValues.put("headThumb", user.getHEADPICTHUMB());
        newValues.put("headPic", user.getHEADPIC());
        newValues.put("voipAccount", user.getVOIPACCOUNT());
        newValues.put("userNum", user.getUSERNUM());
        newValues.put("isfriend", user.getISFRIEND());
        newValues.put("uid", user.getUID());
        // friendid records the owning user, not the friend. This is the column that
        // searchAllFriends and searchIsFriendById filter on.
        newValues.put("friendid", userID);
        db.insert("friendInfo", null, newValues);
    }

    /**
     * Mode 1 inserts every user and mode 2 updates userID's rows whose uid matches; any other value writes
     * nothing but still commits an empty transaction. An exception part way through leaves the
     * transaction unmarked, so endTransaction rolls back every row of the batch and the caller is
     * not told.
     */
    public void insertAndUpdateListFriendToDataBases(List<ClientUser> users, int userID, int insertAndUpdate) {
        db.beginTransaction();
        try {
            for (int i = 0; i < users.size(); i++) {
                ContentValues newValues = new ContentValues();
                newValues.put("userName", users.get(i).getUSERNAME());
                newValues.put("remarkname", users.get(i).getREMARKNAME());
                newValues.put("type", users.get(i).getTYPE());
                newValues.put("phone", users.get(i).getPHONE());
                newValues.put("headThumb", users.get(i).getHEADPICTHUMB());
                newValues.put("headPic", users.get(i).getHEADPIC());
                newValues.put("voipAccount", users.get(i).getVOIPACCOUNT());
                newValues.put("userNum", users.get(i).getUSERNUM());
                newValues.put("isfriend", users.get(i).getISFRIEND());
                newValues.put("uid", users.get(i).getUID());
                // Every row in the batch gets the same owner. In mode 2 the update matches on this
                // owner together with each user's uid, so friends not already stored for userID
                // are left unwritten.
                newValues.put("friendid", userID);
                if (insertAndUpdate == 1) {
                    db.insert("friendInfo", null, newValues);
                }
                if (insertAndUpdate == 2) {
                    db.update("friendInfo", newValues, "uid=? and friendid=?",
                            new String[]{String.valueOf(users.get(i).getUID()), String.valueOf(userID)});
                }
            }
            // Reached only after every row was written. This mark is what lets endTransaction
            // commit instead of rolling back.
            db.setTransactionSuccessful();
        } catch (Exception exception) {
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Handles a single request. Mode 1 inserts and mode 2 updates the sender's request to the
     * receiving user's id passed in (friendId); other values do nothing.
     */
    public void insertAndUpdateListFriendRequest(FriendRequest request, int userID, int insertAndUpdate) {
        ContentValues newValues = new ContentValues();
        newValues.put("userName", request.getUserName());
        newValues.put("userid", request.getUserId());
        newValues.put("headPic", request.getHeadPic());
        newValues.put("voipaccount", request.getVoipAccount());
        newValues.put("messagetype", request.getMessageType());
        // The receiving user's id, which searchAllRequest, isRequestExistData and
        // deleteAllRequests filter on.
        newValues.put("friendId", userID);
        newValues.put("abtype", request.getAbType());
        newValues.put("addtime", request.getAddtime());
        if (insertAndUpdate == 1) {
            db.insert("friendRequst", null, newValues);
        }
        if (insertAndUpdate == 2) {
            // The sender id and the receiver id together select the row. In mode 2 all eight
            // columns are overwritten with the request's current values, including messagetype and
            // addtime.
            db.update("friendRequst", newValues, "userid=? and friendId=?",
                    new String[]{String.valueOf(request.getUserId()), String.valueOf(userID)});
        }
    }


    /**
     * Expects a non-null cursor. Checking isClosed lets callers close a cursor that a Convert
     * method already closed without harm.
     */
    public void CloseCursor(Cursor cursor) {
        if (!cursor.isClosed()) {
            cursor.close();
        }
    }


    /**
     * Reports the state of the shared static handle, so it answers the same for every DBUtil
     * instance.
     */
    public boolean isOpen() {
        if (db != null) {
            return db.isOpen();
        } else {
            return false;
        }
    }

    /**
     * Creates the schema the first time the file is opened and rebuilds it when DB_VERSION rises.
     * SQLiteOpenHelper calls onCreate or onUpgrade from inside getWritableDatabase or
     * getReadableDatabase.
     */
    private static class DBOpenHelper extends SQLiteOpenHelper {


        public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }


        /**
         * The NOT NULL columns here (userName, sex, birthday, phone) are the ones insertUser and
         * updateUserById must always supply.
         */
        private static final String DB_USER = " CREATE TABLE userInfo ( "
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "userName VARCHAR NOT NULL, "
                + "remarkname text, "
                + "userPassword VARCHAR, "
                + "sex VARCHAR NOT NULL, "
                + "birthday VARCHAR NOT NULL, "
                + "phone VARCHAR NOT NULL, "
                + "des text, "
                + "headThumb text, "
                + "headPic text, "
                + "voipAccount text, "
                + "voipPwd text, "
                + "userNum integer, "
                + "uid integer, "
                + "status integer  ); ";

        /**
         * Unlike userInfo, only userName is NOT NULL here. The type, isfriend and friendid columns
         * exist only in this table.
         */
        private static final String DB_FRIEND = " CREATE TABLE friendInfo ( "
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "userName VARCHAR NOT NULL, "
                + "remarkname text, "
                + "phone VARCHAR , "
                + "headThumb text, "
                + "headPic text, "
                + "voipAccount text, "
                + "userNum integer, "
                + "uid integer, "
                + "type integer, "
                + "isfriend integer, "
                + "friendid integer ); ";

        /**
         * addtime and duration are declared as text, and ConvertToCall reads both back with
         * getLong.
         */
        private static final String DB_CALL = " CREATE TABLE call ( "
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "uid integer, "
                + "userName VARCHAR NOT NULL, "
                + "friendid integer, "
                + "headThumb text, "
                + "voipaccount text, "
                + "callsign integer, "
                + "status integer, "
                + "addtime text, "
                + "duration text ); ";

        /**
         * The table name is spelled friendRequst, and every query in this class uses that same
         * spelling.
         */
        private static final String DB_FRIEND_REQUEST = " CREATE TABLE friendRequst ( "
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "userName VARCHAR NOT NULL, "
                + "userid integer, "
                + "headPic text, "
                + "voipaccount text, "
                + "messagetype text, "
                + "friendId integer, "
                + "abtype integer,"
                + "addtime text );";


        @Override
        public void onCreate(SQLiteDatabase db) {
            // All four tables are created in one pass. A new table must be added both here and in
            // onUpgrade's drop list, or an upgrade would fail with "table already exists".
            db.execSQL(DB_USER);
            db.execSQL(DB_FRIEND);
            db.execSQL(DB_CALL);
            db.execSQL(DB_FRIEND_REQUEST);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Drops all four tables before recreating them, so an upgrade keeps no user, friend,
            // call or request data.
            db.execSQL("DROP TABLE IF EXISTS "
                    + "userInfo");
            db.execSQL("DROP TABLE IF EXISTS "
                    + "friendInfo");
            db.execSQL("DROP TABLE IF EXISTS "
                    + "call");
            db.execSQL("DROP TABLE IF EXISTS "
                    + "friendRequst");
            onCreate(db);
        }
    }
}
