/*
 * Stores free-text details per invoice number in the Detail table and reads them back, with seller
 * latitude and longitude, from view_detail. Each write opens the writable database, runs inside a
 * transaction, logs any exception through Logger and closes the database in finally, so a failure
 * rolls back instead of propagating. saveDetail calls exists to choose between insert and update,
 * so saving a number again updates its row rather than adding one.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

import app.common.Logger;

public class DetailStore extends DatabaseHelper {

    public DetailStore(Context context) {
        super(context);
    }

    /**
     * Deletes the detail row for one invoice number. On error the transaction is not marked
     * successful, so the delete rolls back and is only logged.
     */
    public void deleteDetail(String number)
    {
        SQLiteDatabase db = getWritableDatabase();
        if (db != null && db.isOpen()) {
            db.beginTransaction();
            try {
                db.delete("Detail", "dNumber = ?", new String[]{String.valueOf(number)});
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                Logger.errorWithCause("DBOpenHelper_Detail", ex.getMessage(), ex);
            } finally {
                db.endTransaction();
                if (db.isOpen()) {
                    db.close();
                }
            }
        }
    }

    /**
     * Removes Detail rows whose number belongs to a Basic row with a bFrom other than 'scan',
     * 'inv' or 'hand'. Detail rows with no matching Basic row are kept. Under SQL rules a NULL
     * bFrom fails every != test, so those details are kept too.
     */
    public void deleteOrphans()
    {
        SQLiteDatabase db = getWritableDatabase();
        if (db != null && db.isOpen()) {
            db.beginTransaction();
            try {
                db.execSQL("delete from Detail where dNumber in (select bNumber from Basic" +
                        " where bFrom != 'scan' AND bFrom != 'inv' AND bFrom != 'hand')");
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                Logger.errorWithCause("DBOpenHelper_Detail", ex.getMessage(), ex);
            } finally {
                db.endTransaction();
                if (db.isOpen()) {
                    db.close();
                }
            }
        }
    }

    /**
     * Runs a full SELECT or a clause for view_detail and returns one map per row with keys
     * dNumber, dShopName, dDetail, bSellerLat and bSellerLon, all read as strings. No arguments
     * are bound, so values must already be in the statement text.
     */
    public ArrayList<HashMap<String, Object>> queryDetails(String statement)
    {
        String number, shopName, detail, sellerLat, sellerLon;
        ArrayList<HashMap<String,Object>> detailsList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            // A bare clause is appended to a select on the detail view
            if ((!statement.startsWith("SELECT")) && (!statement.startsWith("select"))) {
                // Example: "where dNumber = 'A1'" becomes "SELECT * FROM view_detail where dNumber
                // = 'A1'", and an empty statement becomes the bare select.
                if (!statement.isEmpty() && !statement.substring(0,1).equals(" ")) {
                    statement = " " + statement;
                }
                statement = "SELECT * FROM view_detail" + statement;
            }

            Logger.verbose("DBOpenHelper_Detail", statement);

            cursor = db.rawQuery(statement, null);
            cursor.moveToFirst();

            // moveToFirst returns false on an empty result, which leaves the list empty.
            if(cursor.moveToFirst()) {
                // A full statement must return these five columns; getColumnIndex gives -1 for any
                // column it lacks.
                int numberIndex = cursor.getColumnIndex("dNumber");
                int shopIndex = cursor.getColumnIndex("dShopName");
                int detailIndex = cursor.getColumnIndex("dDetail");
                int sellerLatIndex = cursor.getColumnIndex("bSellerLat");
                int sellerLonIndex = cursor.getColumnIndex("bSellerLon");
                while (!cursor.isAfterLast()) {
                    number = cursor.getString(numberIndex);
                    shopName = cursor.getString(shopIndex);
                    detail = cursor.getString(detailIndex);
                    sellerLat = cursor.getString(sellerLatIndex);
                    sellerLon = cursor.getString(sellerLonIndex);
                    HashMap<String, Object> detailMap = new HashMap<>();
                    detailMap.put("dNumber", number);
                    detailMap.put("dShopName", shopName);
                    detailMap.put("dDetail", detail);
                    detailMap.put("bSellerLat", sellerLat);
                    detailMap.put("bSellerLon", sellerLon);
                    detailsList.add(detailMap);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            // Any failure, including a null statement, is printed, and the rows collected before
            // it are still returned.
            e.printStackTrace();
        } finally {

            if (db.isOpen()) {
                db.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        return detailsList;
    }

    /**
     * Inserts the shop name and detail for a number when no row exists, and otherwise overwrites
     * that number's row, within one transaction.
     */
    public void saveDetail(String number, String shopname, String detail)
    {
        ContentValues values = new ContentValues();
        values.put("dNumber", number);
        values.put("dShopName", shopname);
        values.put("dDetail", detail);
        SQLiteDatabase db = getWritableDatabase();
        if (db != null && db.isOpen()) {
            db.beginTransaction();
            try {
                if (!exists(number)) {
                    db.insert("Detail", null, values);
                }
                else {
                    db.update("Detail", values, "dNumber = ?", new String[]{String.valueOf(number)});
                }
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                Logger.errorWithCause("DBOpenHelper_Detail", ex.getMessage(), ex);
            } finally {
                db.endTransaction();
                if (db.isOpen()) {
                    db.close();
                }
            }
        }
    }

    /**
     * Returns true when at least one Detail row has this number. String.valueOf turns a null
     * number into the text "null", and that text is what gets queried.
     */
    public boolean exists(String number) {
        String query = "Select * from Detail where dNumber = ?";
        Cursor cursor = getWritableDatabase().rawQuery(query, new String[]{String.valueOf(number)});
        if (cursor.getCount() <= 0) {
            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }
}
