/*
 * Reads and writes love codes in the PublicLoveCode table through an open SQLiteDatabase supplied
 * by the caller. Rows and LoveCode objects are mapped with the fields crossed: the object's name
 * travels in the CODE column and its code in the NAME column, both on read and on write, so any
 * new query or write must keep that pairing. The filtered read builds on the full read, and writes
 * run in transactions that log exceptions rather than throw, returning 0 when the database is
 * closed.
 */
package app.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import app.common.Logger;

import app.invoice.LoveCode;

import repository.LoveCodeStore;

public class PublicLoveCodeDaoImpl implements LoveCodeStore {

    /**
     * Filters the result of loadAll in memory, keeping codes whose used flag equals the argument,
     * in their NAME order; a closed database or a failed read gives an empty list.
     */
    @Override
    public List<LoveCode> loadByUsed(SQLiteDatabase db, boolean used) {
        List<LoveCode> codes = new ArrayList<>();

        List<LoveCode> allPublicCodes = loadAll(db);

        for (LoveCode c : allPublicCodes) {
            if (used) {
                if (c.isUsed()) {
                    codes.add(c);
                }
            } else {
                if (!c.isUsed()) {
                    codes.add(c);
                }
            }
        }

        return codes;
    }

    /**
     * Re-reads the row with this code and writes its values back with IS_USED set to 1 or 0. If
     * several rows match, the last one read supplies the values.
     */
    @Override
    public int updateUsed(SQLiteDatabase db, String code, boolean isUsed) {
        int rowCount = 0;
        if (!db.isOpen()) {
            return rowCount;
        }

        Cursor publicLoveCode = null;
        db.beginTransaction();

        try {
            publicLoveCode = db.query("PublicLoveCode", null, "CODE=?", new String[] { code }, null, null, null, null);

            int code_NAME = publicLoveCode.getColumnIndex("NAME");
            int code_SHORT_NAME = publicLoveCode.getColumnIndex("SHORT_NAME");
            int code_CODE = publicLoveCode.getColumnIndex("CODE");
            int code_IS_USED = publicLoveCode.getColumnIndex("IS_USED");

            publicLoveCode.moveToFirst();

            LoveCode lvCode = new LoveCode();

            while (!publicLoveCode.isAfterLast()) {
                lvCode.setCode(publicLoveCode.getString(code_NAME));
                lvCode.setName(publicLoveCode.getString(code_CODE));
                lvCode.setShortName(publicLoveCode.getString(code_SHORT_NAME));
                lvCode.setUsed(publicLoveCode.getInt(code_IS_USED) == 1);
                publicLoveCode.moveToNext();
            }

            ContentValues values = new ContentValues();

            values.put("CODE", lvCode.getName());
            values.put("NAME", lvCode.getCode());
            values.put("SHORT_NAME", lvCode.getShortName());

            // The flag is stored as 1 or 0, matching the == 1 test used when it is read back.
            if (isUsed) {
                values.put("IS_USED", Integer.valueOf(1));
            } else {
                values.put("IS_USED", Integer.valueOf(0));
            }

            String whereClause = "CODE=?";

            // The WHERE argument is the CODE column value that was read back and is held in the
            // object's name, so the update targets the same row the query found.
            String[] whereArgs = new String[] { lvCode.getName() };

            rowCount = db.update("PublicLoveCode", values, whereClause, whereArgs);

            db.setTransactionSuccessful();

            publicLoveCode.close();

        } catch (Exception e) {
            Logger.errorWithCause("PublicLoveCodeDaoImpl", e.getMessage(), e);
        } finally {
            // The cursor is closed before endTransaction runs, whether or not an exception was
            // thrown.
            if (publicLoveCode != null && !publicLoveCode.isClosed()) {
                publicLoveCode.close();
            }
            db.endTransaction();
        }

        return rowCount;
    }

    /**
     * Returns every row sorted by NAME ascending, treating an IS_USED of 1 as used and any other
     * value as unused; an empty list comes back if the database is closed or the query throws.
     */
    @Override
    public List<LoveCode> loadAll(SQLiteDatabase db) {
        List<LoveCode> codes = new ArrayList<>();
        Cursor publicLoveCode = null;

        try {
            if (db.isOpen()) {
                publicLoveCode = db.query("PublicLoveCode", null, null, null, null, null, "NAME ASC", null);
                int code_NAME = publicLoveCode.getColumnIndex("NAME");
                int code_SHORT_NAME = publicLoveCode.getColumnIndex("SHORT_NAME");
                int code_CODE = publicLoveCode.getColumnIndex("CODE");
                int code_IS_USED = publicLoveCode.getColumnIndex("IS_USED");

                publicLoveCode.moveToFirst();

                while (!publicLoveCode.isAfterLast()) {
                    LoveCode c = new LoveCode();
                    c.setCode(publicLoveCode.getString(code_NAME));
                    c.setName(publicLoveCode.getString(code_CODE));
                    c.setShortName(publicLoveCode.getString(code_SHORT_NAME));
                    c.setUsed(publicLoveCode.getInt(code_IS_USED) == 1);
                    codes.add(c);
                    publicLoveCode.moveToNext();
                }

                publicLoveCode.close();
            }

        } catch (Exception e) {
            Logger.errorWithCause("PublicLoveCodeDaoImpl", e.getMessage(), e);
        } finally {
            if (publicLoveCode != null && !publicLoveCode.isClosed()) {
                publicLoveCode.close();
            }
        }

        return codes;
    }

    /**
     * Inserts all codes in one transaction, so an exception rolls back every row added in this
     * call. IS_USED is not written here, and the count returned is the number of passes through
     * the loop.
     */
    @Override
    public int insertAll(SQLiteDatabase db, List<LoveCode> newCodes) {
        int rowCount = 0;

        if (!db.isOpen()) {
            return rowCount;
        }

        db.beginTransaction();

        try {
            for (LoveCode c : newCodes) {
                ContentValues values = new ContentValues();

                values.put("CODE", c.getName());
                values.put("NAME", c.getCode());
                values.put("SHORT_NAME", c.getShortName());

                db.insert("PublicLoveCode", null, values);

                rowCount++;
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.errorWithCause("PublicLoveCodeDaoImpl", e.getMessage(), e);
        } finally {
            db.endTransaction();
        }

        return rowCount;
    }

}
