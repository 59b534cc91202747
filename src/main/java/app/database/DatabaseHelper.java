/*
 * Creates the schema of the app's single SQLite database the first time it is opened. Tables Basic
 * and Detail are linked by invoice number through view_detail, and the member card and love code
 * tables take their SQL from their model classes. onCreate then fills the public love code table
 * from the bundled CSV in the same call, so the codes exist before anything queries them. If the
 * CSV cannot be read, the error is logged and only the lines read before the failure are inserted,
 * possibly none.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.common.Logger;
import app.dao.PublicLoveCodeDaoImpl;
import app.invoice.LoveCode;
import app.invoice.MemberCard;

/**
 * The one database under BasicRecordStore and DetailStore: tables Basic, Detail, MemberCard and
 * PublicLoveCode, and the view view_detail. PublicLoveCode is filled from assets/public_love_code.csv
 * (code,name,short name a line).
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        // The file is invoice.db with the default cursor factory at schema version 1; onCreate
        // runs only when the file does not exist yet.
        super(context, "invoice.db", null, 1);
        this.context = context;
    }

    /**
     * Kept for the asset manager, which onCreate needs later, when the database is first opened.
     */
    private final Context context;

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Basic (bNumber TEXT PRIMARY KEY, bPurchaseDate TEXT, bTime TEXT, bShopName TEXT,"
                + " bSellerNumber TEXT, bSellerAddress TEXT, bSellerLat TEXT, bSellerLon TEXT, bCategory INTEGER,"
                + " bSection TEXT, bRandom TEXT, bType TEXT, bTotal INTEGER, bFrom TEXT, bWin TEXT, bQrCode TEXT,"
                + " bStoreName TEXT, bStoreID TEXT)");
        db.execSQL("CREATE TABLE Detail (dNumber TEXT PRIMARY KEY, dShopName TEXT, dDetail TEXT)");
        // The LEFT JOIN keeps every Detail row; items whose invoice has no Basic row get null
        // seller coordinates.
        db.execSQL("CREATE VIEW view_detail AS SELECT d.dNumber, d.dShopName, d.dDetail, b.bSellerLat, b.bSellerLon"
                + " FROM Detail AS d LEFT JOIN Basic AS b ON d.dNumber = b.bNumber");
        db.execSQL(MemberCard.createTableSql());
        db.execSQL(LoveCode.getCreateTableSql());
        // The database being created is passed in, since the helper cannot open itself again while
        // onCreate is running.
        new PublicLoveCodeDaoImpl().insertAll(db, readPublicLoveCodes());
    }

    private List<LoveCode> readPublicLoveCodes() {
        List<LoveCode> codes = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open("public_love_code.csv"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // The limit 3 splits only at the first two commas, so a short name with commas
                // stays whole: "a,b,c,d" gives "a", "b" and "c,d". Lines with fewer than two
                // commas, such as blank lines, are skipped.
                String[] fields = line.split(",", 3);
                if (fields.length < 3) continue;
                // LoveCode.name holds the CODE column and LoveCode.code the NAME column.
                LoveCode code = new LoveCode();
                code.setName(fields[0]);
                code.setCode(fields[1]);
                code.setShortName(fields[2]);
                codes.add(code);
            }
        } catch (IOException e) {
            Logger.errorWithCause("DatabaseHelper", e.getMessage(), e);
        }
        return codes;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
