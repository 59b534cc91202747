/*
 * Reads and writes rows of the Basic table through the SQLite helper it extends, matching rows by
 * their bNumber value. saveBasic, updateRecord and the three delete methods each get a writable
 * database and run their write inside a transaction. That transaction is marked successful only
 * when no exception is thrown, and the database is closed in finally. The read methods follow the
 * same open-then-close pattern without a transaction and turn cursor rows into lists, maps or
 * arrays. Most errors are logged or printed and swallowed, so callers usually get an empty or
 * partial result instead of an exception.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.common.Logger;

public class BasicRecordStore extends DatabaseHelper {
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss",Locale.TAIWAN);
    public BasicRecordStore(Context context) {
        super(context);
    }

    /**
     * Reports whether any Basic row has this bNumber by running a bound-parameter query and
     * checking the row count. The cursor is closed on both branches so it never outlives the
     * check. saveBasic calls this while its own transaction is open, to choose between insert and
     * update.
     */
    private boolean exists(String bNumber) {
        String queryStr = "Select * from Basic where bNumber = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(queryStr, new String[]{String.valueOf(bNumber)});

        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }


    //統計期間內各類別的交易總金額
    public ArrayList<HashMap<String, Object>> getSummaryByPeriod(Date startDate, Date endDate){
        Logger.debug("DBOpenHelper_Basic", "getSummaryByPeriod(" + startDate +"/ "+ endDate + ") invoked!!");
        ArrayList<HashMap<String, Object>> results = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> result = null;
        Cursor cursor = null;

        SQLiteDatabase db = this.getReadableDatabase();
        // Only the day part is formatted, so both bounds are plain yyyy-MM-dd strings. The BETWEEN
        // below compares them as text against the stored bPurchaseDate values.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.TAIWAN);
        String startDateStr = dateFormat.format(startDate);
        String endDateStr = dateFormat.format(endDate);

        // Rows in range are grouped by category, and each group's bTotal is summed, largest sum
        // first. For example, category 1 rows of 100 and 50 and a category 2 row of 30 give two
        // result rows: total 150 for category 1, then total 30 for category 2.
        String queryStr = "select sum(bTotal) as total, bCategory as category from basic where bPurchaseDate between '"+startDateStr+"' and '"+endDateStr+"' group by category order by total desc;";
        try {
            //輸入query的語法並拿cursor接住。
            cursor = db.rawQuery(queryStr, null);
            // On a fresh cursor, moveToNext lands on the first row. On an empty result it moves
            // past the end, so the while loop is skipped and an empty list is returned.
            cursor.moveToNext();
            int colTotal = cursor.getColumnIndex("total");
            Logger.verbose("DBOpenHelper_Basic", "colTotal : " + colTotal);
            int colCategory = cursor.getColumnIndex("category");
            Logger.verbose("DBOpenHelper_Basic", "colCategory : " + colCategory);
            //將cursor裡面的值放到arrayList中
            while (!cursor.isAfterLast()) {
                result = new HashMap<String, Object>();

                Logger.verbose("DBOpenHelper_Basic", "date-total : " + cursor.getInt(colTotal));
                // The summed total is read with getInt and boxed as an Integer. The category is
                // read as text even though saveBasic stores it as an int.
                result.put("total", cursor.getInt(colTotal));
                result.put("category", cursor.getString(colCategory));
                results.add(result);

                Logger.verbose("DBOpenHelper_Basic", "date-category : " + cursor.getString(colCategory));
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            Logger.errorWithCause("DBOpenHelper_Basic", e.getMessage(), e);
        } finally {
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            // The database is closed after every call, so nothing is kept open between calls to
            // this class.
            if (db.isOpen()) {
                db.close();
            }
        }
        return results;
    }

    public boolean saveBasic(String bNumber, String bPurchaseDate, String bShopName, String bSellerNumber, String bSection,
                             String bRandom, String bType, int bTotal, String bFrom, String bTime, String bWin, String bQrCode,
                             String bStoreName, String bStoreID, String date, String bSellerAddress,String bLatitude, String bLongitude, int bCategory) {
        // Stays false unless a new row is inserted. An update of an existing bNumber, a closed
        // database and a caught exception all return false.
        boolean isBasicSaved = false;

        ContentValues values = new ContentValues();
        values.put("bNumber", bNumber);
        // The stored purchase date is the bPurchaseDate argument and the date argument joined by
        // one space. getScannedMonths later relies on its first seven characters being the year
        // and month.
        values.put("bPurchaseDate", bPurchaseDate + " " + date);
        values.put("bShopName", bShopName);
        values.put("bSellerNumber", bSellerNumber);
        values.put("bSellerAddress", bSellerAddress);
        Logger.verbose("DBOpenHelper_Basic", "insert(bSellerLatitude) : " + bLatitude);
        Logger.verbose("DBOpenHelper_Basic", "insert(bSellerLongitude) : " + bLongitude);
        values.put("bSellerLat",bLatitude);
        values.put("bSellerLon",bLongitude);
        values.put("bCategory",bCategory);
        values.put("bSection", bSection);
        values.put("bRandom", bRandom);
        values.put("bType", bType);
        values.put("bTotal", bTotal);
        values.put("bFrom", bFrom);
        Logger.verbose("DBOpenHelper_Basic", "bFrom : " + bFrom);
        values.put("bWin", bWin);
        values.put("bQrCode", bQrCode);
        values.put("bStoreName", bStoreName);
        values.put("bStoreID", bStoreID);

        SQLiteDatabase db = this.getWritableDatabase();

        // Returns false before any transaction is started when no usable database is available.
        if (db == null || !db.isOpen()) {
            return isBasicSaved;
        }

        // start transaction
        db.beginTransaction();
        try {
            // An unseen bNumber is inserted. An existing one has every column in values
            // overwritten on the row with that bNumber.
            if (!exists(bNumber)) {
                db.insert("Basic", null, values);
                isBasicSaved = true;
            } else {
                db.update("Basic", values, "bNumber = ?", new String[]{String.valueOf(bNumber)});
            }
            // Without this call, endTransaction rolls the work back, so an insert or update that
            // throws leaves the table unchanged.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.errorWithCause("DBOpenHelper_Basic", e.getMessage(), e);
        } finally {
            db.endTransaction();
            if (db.isOpen()) {
                db.close();
            }
        }
        return isBasicSaved;
    }

    /**
     * Deletes Basic rows matching the raw whereClause. The clause is passed with no bind
     * arguments, so any values must be written inline in it. Under Android's delete contract, a
     * null clause removes every row.
     */
    public void deleteWhere(String whereClause) {
        SQLiteDatabase db = this.getWritableDatabase();

        if (db == null || !db.isOpen()) {
            return;
        }

        // start transaction
        db.beginTransaction();
        try {
            db.delete("Basic", whereClause, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.errorWithCause("DBOpenHelper_Basic", e.getMessage(), e);
        } finally {
            db.endTransaction();
            if (db.isOpen()) {
                db.close();
            }
        }
    }
    /**
     * Builds a partial update from the map. A key is written only when its value is non-null and
     * its text form is non-empty, so absent or blank fields keep their stored values.
     */
    public void updateRecord(Map<String, Object> record) {
        ContentValues values = new ContentValues();
        if(record.get("bNumber") != null && !record.get("bNumber").toString().isEmpty()) {
            // Most values are cast to String, and bTotal to Integer, before the try block. A value
            // of another type therefore throws ClassCastException out to the caller. bSellerLat,
            // bSellerLon and bCategory go through String.valueOf instead and accept any type.
            values.put("bNumber", (String) record.get("bNumber"));
        }
        if(record.get("bPurchaseDate") != null && !record.get("bPurchaseDate").toString().isEmpty()) {
            values.put("bPurchaseDate", (String) record.get("bPurchaseDate"));
        }
        if(record.get("bTime") != null && !record.get("bTime").toString().isEmpty()) {
            values.put("bTime", (String) record.get("bTime"));
        }
        if(record.get("bShopName") != null && !record.get("bShopName").toString().isEmpty()) {
            values.put("bShopName", (String) record.get("bShopName"));
        }
        if(record.get("bSellerNumber") != null && !record.get("bSellerNumber").toString().isEmpty()) {
            values.put("bSellerNumber", (String) record.get("bSellerNumber"));
        }
        if(record.get("bSellerAddress") != null && !record.get("bSellerAddress").toString().isEmpty()) {
            values.put("bSellerAddress", (String) record.get("bSellerAddress"));
        }
        if(record.get("bSellerLat") != null && !record.get("bSellerLat").toString().isEmpty()) {
            values.put("bSellerLat", String.valueOf(record.get("bSellerLat")));
        }
        if(record.get("bSellerLon") != null && !record.get("bSellerLon").toString().isEmpty()) {
            values.put("bSellerLon", String.valueOf(record.get("bSellerLon")));
        }
        if(record.get("bCategory") != null && !record.get("bCategory").toString().isEmpty()) {
            values.put("bCategory", String.valueOf(record.get("bCategory")));
        }
        if(record.get("bSection") != null && !record.get("bSection").toString().isEmpty()) {
            values.put("bSection", (String) record.get("bSection"));
        }
        if(record.get("bRandom") != null && !record.get("bRandom").toString().isEmpty()) {
            values.put("bRandom", (String) record.get("bRandom"));
        }
        if(record.get("bType") != null && !record.get("bType").toString().isEmpty()) {
            values.put("bType", (String) record.get("bType"));
        }
        if(record.get("bTotal") != null && !record.get("bTotal").toString().isEmpty()) {
            values.put("bTotal", (Integer) record.get("bTotal"));
        }
        if(record.get("bFrom") != null && !record.get("bFrom").toString().isEmpty()) {
            values.put("bFrom", (String) record.get("bFrom"));
        }
        if(record.get("bWin") != null && !record.get("bWin").toString().isEmpty()) {
            values.put("bWin", (String) record.get("bWin"));
        }
        if(record.get("bQrCode") != null && !record.get("bQrCode").toString().isEmpty()) {
            values.put("bQrCode", (String) record.get("bQrCode"));
        }
        if(record.get("bStoreName") != null && !record.get("bStoreName").toString().isEmpty()) {
            values.put("bStoreName", (String) record.get("bStoreName"));
        }
        if(record.get("bStoreID") != null && !record.get("bStoreID").toString().isEmpty()) {
            values.put("bStoreID", (String) record.get("bStoreID"));
        }

        SQLiteDatabase db = this.getWritableDatabase();

        if (db == null || !db.isOpen()) {
            return;
        }

        // start transaction
        db.beginTransaction();
        try {
            // The row is matched by the map's bNumber. When no field passed the checks above,
            // values is empty. Android's update rejects empty values with an exception, which the
            // catch below logs.
            db.update("Basic", values, "bNumber = ?", new String[]{String.valueOf(record.get("bNumber"))});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.errorWithCause("DBOpenHelper_Basic", e.getMessage(), e);
        } finally {
            db.endTransaction();
            if (db.isOpen()) {
                db.close();
            }
        }
    }
    /**
     * The column name is joined into the clause as text, while the value is bound as an argument.
     * If column is not a column of Basic, the delete fails and the error is logged. A null value
     * is bound as the text "null".
     */
    public void deleteWhereEquals(String column, String value) {
        SQLiteDatabase db = this.getWritableDatabase();

        if (db == null || !db.isOpen()) {
            return;
        }

        // start transaction
        db.beginTransaction();
        try {
            db.delete("Basic", column + " = ?", new String[]{String.valueOf(value)});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.errorWithCause("DBOpenHelper_Basic", e.getMessage(), e);
        } finally {
            db.endTransaction();
            if (db.isOpen()) {
                db.close();
            }
        }
    }
    public void deleteOtherSources() {
        SQLiteDatabase db = this.getWritableDatabase();
        if (db == null || !db.isOpen()) {
            return;
        }
        // start transaction
        db.beginTransaction();
        try {
            // Keeps only rows whose bFrom is scan, inv or hand. Rows with a NULL bFrom are also
            // kept, because a != comparison with NULL is never true in SQL.
            db.execSQL("delete from Basic where bFrom !='scan' AND bFrom !='inv' AND bFrom !='hand' ");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.errorWithCause("DBOpenHelper_Basic", e.getMessage(), e);
        } finally {
            db.endTransaction();
            if (db.isOpen()) {
                db.close();
            }
        }
    }

    public List<String> getScannedMonths() {
        List<String> dateList = new ArrayList<String>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        try {
            // Only rows with bFrom 'scan' are considered. Grouping on the first seven characters
            // yields one row per yyyy-MM month, newest month first.
            cursor = db.rawQuery("SELECT bPurchaseDate FROM Basic where bFrom = 'scan'" + " GROUP BY substr(bPurchaseDate,1,7) order by substr(bPurchaseDate,1,7) desc", null);
            cursor.moveToFirst();
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // The date of the row chosen for the group is cut to the same seven
                    // characters. A stored value beginning yyyy-MM-dd becomes just its yyyy-MM
                    // part. A value shorter than seven characters throws, and the catch ends the
                    // loop.
                    String date = cursor.getString(cursor.getColumnIndex("bPurchaseDate")).substring(0, 7);
                    dateList.add(date);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            // Exceptions are only printed, so the caller gets whatever months were read before the
            // failure.
            e.printStackTrace();
        } finally {
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db.isOpen()) {
                db.close();
            }
        }
        return dateList;
    }

    //使用發票db多筆查詢（自訂sql）
    public ArrayList<HashMap<String, Object>> queryAllRows (String queryStr) {
        Logger.debug("DBOpenHelper_Basic", "getAllRows(" + queryStr + ") invoked!!");
        ArrayList<HashMap<String, Object>> results = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> result = null;
        Cursor cursor = null;

        SQLiteDatabase db = this.getReadableDatabase();

        try {
            // Only the exact prefixes SELECT and select count as full queries. Any other text,
            // even a mixed-case Select, is treated as a clause and placed after SELECT * FROM
            // Basic. For example, where bFrom = 'scan' becomes SELECT * FROM Basic where bFrom =
            // 'scan'.
            if (!(queryStr.startsWith("SELECT") || queryStr.startsWith("select"))) {
                String prefix = "SELECT * FROM Basic";
                // A space is added only when the clause doesn't already start with one. An empty
                // string becomes just SELECT * FROM Basic, which returns every row. A null
                // queryStr throws at startsWith, is caught, and yields an empty list.
                if (!queryStr.isEmpty() && !queryStr.substring(0, 1).equals(" ")) {
                    prefix += " ";
                }
                queryStr = prefix + queryStr;
            }
            Logger.debug("DBOpenHelper_Basic", "queryStr : " + queryStr);

            cursor = db.rawQuery(queryStr, null);
            cursor.moveToFirst();
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // Every row must expose all seventeen named columns. A missing column gives
                    // getColumnIndex -1, and reading that index throws, so the catch returns only
                    // the rows built so far.
                    String bNumberStr = cursor.getString(cursor.getColumnIndex("bNumber"));
                    String bPurchaseDateStr = cursor.getString(cursor.getColumnIndex("bPurchaseDate"));
                    String bShopNameStr = cursor.getString(cursor.getColumnIndex("bShopName"));
                    String bSellerNumberStr = cursor.getString(cursor.getColumnIndex("bSellerNumber"));
                    String bSellerAddressStr = cursor.getString(cursor.getColumnIndex("bSellerAddress"));
                    String bSectionStr = cursor.getString(cursor.getColumnIndex("bSection"));
                    String bRandomStr = cursor.getString(cursor.getColumnIndex("bRandom"));
                    String bTypeStr = cursor.getString(cursor.getColumnIndex("bType"));
                    // bTotal is stored in the map as an Integer. Every other field, including
                    // bCategory, bSellerLat and bSellerLon, comes back as a String.
                    int bTotal = cursor.getInt(cursor.getColumnIndex("bTotal"));
                    String bFromStr = cursor.getString(cursor.getColumnIndex("bFrom"));
                    String bWinStr = cursor.getString(cursor.getColumnIndex("bWin"));
                    String bQrCodeStr = cursor.getString(cursor.getColumnIndex("bQrCode"));
                    String bStoreNameStr = cursor.getString(cursor.getColumnIndex("bStoreName"));
                    String bStoreIDStr = cursor.getString(cursor.getColumnIndex("bStoreID"));
                    String bSellerLatitudeStr = cursor.getString(cursor.getColumnIndex("bSellerLat"));
                    String bSellerLongitudeStr = cursor.getString(cursor.getColumnIndex("bSellerLon"));
                    String bCategoryStr = cursor.getString(cursor.getColumnIndex("bCategory"));

                    result = new HashMap<String, Object>();
                    result.put("bNumber", bNumberStr);
                    result.put("bPurchaseDate", bPurchaseDateStr);
                    result.put("bShopName", bShopNameStr);
                    result.put("bSellerNumber", bSellerNumberStr);
                    result.put("bSellerAddress", bSellerAddressStr);
                    result.put("bSection", bSectionStr);
                    result.put("bRandom", bRandomStr);
                    result.put("bType", bTypeStr);
                    result.put("bTotal", bTotal);
                    result.put("bFrom", bFromStr);
                    result.put("bWin", bWinStr);
                    result.put("bQrCode", bQrCodeStr);
                    result.put("bStoreName", bStoreNameStr);
                    result.put("bStoreID", bStoreIDStr);
                    result.put("bSellerLat",bSellerLatitudeStr);
                    result.put("bSellerLon",bSellerLongitudeStr);
                    result.put("bCategory",bCategoryStr);
                    results.add(result);

                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db.isOpen()) {
                db.close();
            }
        }
        return results;
    }

    public String[] getShopAndStoreNames() {
        List<String> shopNames = new ArrayList<String>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        Cursor cursor2 = null;
        try {
            // GROUP BY returns each distinct shop name once, including a single NULL group. The
            // null and empty check below drops that group.
            cursor = db.rawQuery("SELECT bShopName FROM Basic GROUP BY bShopName", null);
            cursor.moveToFirst();
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String shopName = cursor.getString(cursor.getColumnIndex("bShopName"));
                    if ((shopName != null) && !shopName.isEmpty()) {
                        shopNames.add(shopName);
                    }
                    cursor.moveToNext();
                }
            }
            // Store names from a second query are appended after all the shop names. A name
            // present in both columns appears twice in the returned array.
            cursor2 = db.rawQuery("SELECT bStoreName FROM Basic GROUP BY bStoreName", null);
            cursor2.moveToFirst();
            if (cursor2.moveToFirst()) {
                while (!cursor2.isAfterLast()) {
                    String storeName = cursor2.getString(cursor2.getColumnIndex("bStoreName"));
                    if ((storeName != null) && !storeName.isEmpty()) {
                        shopNames.add(storeName);
                    }
                    cursor2.moveToNext();
                }
            }
        } catch (Exception e) {
            // A failure in either query is only printed. The names gathered before it are still
            // returned, and both cursors are closed in finally.
            e.printStackTrace();
        } finally {
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if(cursor2 != null && !cursor2.isClosed()) {
                cursor2.close();
            }
            if (db.isOpen()) {
                db.close();
            }
        }
        // The list is copied into a String array sized to the number of names kept. With no names,
        // the array is empty rather than null.
        return shopNames.toArray(new String[shopNames.size()]);
    }

}
