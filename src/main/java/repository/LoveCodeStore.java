package repository;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import app.invoice.LoveCode;

/** The public donation-code table's operations, as PublicLoveCodeDaoImpl implements them. */
public interface LoveCodeStore {
    List<LoveCode> loadByUsed(SQLiteDatabase db, boolean used);

    int updateUsed(SQLiteDatabase db, String code, boolean isUsed);

    List<LoveCode> loadAll(SQLiteDatabase db);

    int insertAll(SQLiteDatabase db, List<LoveCode> newCodes);
}
