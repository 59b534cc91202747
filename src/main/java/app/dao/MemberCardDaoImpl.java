/*
 * Stores and reads member cards in the MemberCard table, keyed by the CODE column, through an open
 * SQLiteDatabase the caller supplies. Each write first checks that the database is open, runs in
 * its own transaction and logs exceptions instead of throwing, so a closed database or a failed
 * write shows up only as a zero result. The readers turn rows into MemberCard objects; findByCode
 * fills both code and barcode from CODE, and update later compares those two to decide whether a
 * card is being given a new code.
 */
package app.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import app.common.Logger;

import app.invoice.MemberCard;

import dao.CardEditor;

public class MemberCardDaoImpl implements CardEditor {
    /**
     * Finds the row by the card's current code and writes name, icon, color and the barcode as the
     * new CODE, returning the number of rows changed. Example: code "A" and barcode "B": if a row
     * with CODE "B" already exists, nothing is written and 0 comes back; otherwise row "A" becomes
     * "B". When code and barcode are equal, the existence check is skipped and the row keeps its
     * code.
     */
    @Override
    public int update(SQLiteDatabase db, MemberCard record) {
        int rowCount = 0;

        if (!db.isOpen()) {
            return rowCount;
        }

        // A changed code must not collide with an existing card
        if (!record.getCode().equals(record.getBarcode())) {
            if (existsByCode(db, record.getBarcode())) {
                return rowCount;
            }
        }

        db.beginTransaction();

        try {
            ContentValues values = new ContentValues();

            values.put("NAME", record.getName());
            values.put("ICON", record.getIcon());
            values.put("COLOR", Integer.valueOf(record.getColor()));
            values.put("CODE", record.getBarcode());

            String whereClause = "CODE=?";

            String[] whereArgs = new String[] { record.getCode() };

            // Gives 0 when no row has the old code; the transaction is marked successful only if
            // update did not throw, otherwise endTransaction rolls it back.
            rowCount = db.update("MemberCard", values, whereClause, whereArgs);

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.errorWithCause("MemberCardDaoImpl", e.getMessage(), e);
        } finally {
            db.endTransaction();
        }

        return rowCount;
    }

    /**
     * Returns the row id from SQLiteDatabase.insert, which reports a failed insert as -1, or 0
     * when the database is closed, a card with this code already exists, or the insert throws.
     */
    @Override
    public long insert(SQLiteDatabase db, MemberCard record) {
        long rowId = 0;
        ContentValues values = new ContentValues();

        Logger.debug("MemberCardDaoImpl", "save.database.isOpen() ? " + db.isOpen());

        if (!db.isOpen()) {
            return rowId;
        }

        if (existsByCode(db, record.getCode())) {
            return rowId;
        }

        db.beginTransaction();

        try {
            values.put("CODE", record.getCode());
            values.put("COLOR", Integer.valueOf(record.getColor()));
            values.put("ICON", record.getIcon());
            values.put("NAME", record.getName());

            rowId = db.insert("MemberCard", null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.errorWithCause("MemberCardDaoImpl", e.getMessage(), e);
        } finally {
            db.endTransaction();
        }

        return rowId;
    }

    /**
     * Removes every card with this code and returns how many rows went.
     */
    @Override
    public int delete(SQLiteDatabase db, String code) {
        int rowCount = 0;
        if (db.isOpen()) {
            db.beginTransaction();
            try {
                String whereClause = "CODE=?";
                String[] whereArgs = new String[] { code };

                rowCount = db.delete("MemberCard", whereClause, whereArgs);

                db.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.errorWithCause("MemberCardDaoImpl", e.getMessage(), e);
            } finally {
                db.endTransaction();
            }
        }
        return rowCount;
    }

    /**
     * Returns every card sorted by NAME ascending, or an empty list when the database is closed or
     * the query throws. Only name, code, color and icon are copied; setBarcode is not called here,
     * unlike findByCode.
     */
    @Override
    public List<MemberCard> loadAll(SQLiteDatabase db) {
        List<MemberCard> memberCards = new ArrayList<>();
        Cursor memberCard = null;

        try {
            Logger.debug("MemberCardDaoImpl", "loadMemberCards.database.isOpen() ? " + db.isOpen());
            if (db.isOpen()) {
                memberCard = db.query("MemberCard", null, null, null, null, null, "NAME ASC", null);
                int memberCard_NAME = memberCard.getColumnIndex("NAME");
                int memberCard_CODE = memberCard.getColumnIndex("CODE");
                int memberCard_COLOR = memberCard.getColumnIndex("COLOR");
                int memberCard_ICON = memberCard.getColumnIndex("ICON");

                memberCard.moveToFirst();
                while (!memberCard.isAfterLast()) {
                    MemberCard card = new MemberCard();
                    card.setIcon(memberCard.getString(memberCard_ICON));
                    card.setColor(memberCard.getInt(memberCard_COLOR));
                    card.setCode(memberCard.getString(memberCard_CODE));
                    card.setName(memberCard.getString(memberCard_NAME));
                    memberCards.add(card);
                    memberCard.moveToNext();
                }

                memberCard.close();
            }
        } catch (Exception e) {
            Logger.errorWithCause("MemberCardDaoImpl", e.getMessage(), e);
        } finally {
            // The cursor is normally closed inside the try block; this check closes it only when
            // an exception skipped that line.
            if (memberCard != null && !memberCard.isClosed()) {
                memberCard.close();
            }
        }

        return memberCards;
    }

    /**
     * Returns null only when the database is closed or the query throws before the object is
     * created. When no row matches, an empty MemberCard is still returned, and when several rows
     * match, the last one read supplies the values.
     */
    @Override
    public MemberCard findByCode(SQLiteDatabase db, String code) {
        MemberCard memberCard = null;

        if (!db.isOpen()) {
            return memberCard;
        }

        Cursor memberCards = null;
        try {
            memberCards = db.query("MemberCard", null, "CODE=?", new String[] { code }, null, null, null, null);

            int memberCard_NAME = memberCards.getColumnIndex("NAME");
            int memberCard_CODE = memberCards.getColumnIndex("CODE");
            int memberCard_COLOR = memberCards.getColumnIndex("COLOR");
            int memberCard_ICON = memberCards.getColumnIndex("ICON");

            memberCards.moveToFirst();

            memberCard = new MemberCard();

            while (!memberCards.isAfterLast()) {
                memberCard.setName(memberCards.getString(memberCard_NAME));
                memberCard.setCode(memberCards.getString(memberCard_CODE));
                // The barcode starts equal to the code, so update keeps the row's code unless the
                // caller changes the barcode.
                memberCard.setBarcode(memberCards.getString(memberCard_CODE));
                memberCard.setColor(memberCards.getInt(memberCard_COLOR));
                memberCard.setIcon(memberCards.getString(memberCard_ICON));
                memberCards.moveToNext();
            }

            memberCards.close();
        } catch (Exception e) {
            Logger.errorWithCause("MemberCardDaoImpl", e.getMessage(), e);
        } finally {
            if (memberCards != null && !memberCards.isClosed()) {
                memberCards.close();
            }
        }
        return memberCard;
    }

    /**
     * Counts matching rows with a parameterised query and closes the cursor on both branches. It
     * does not check db.isOpen(); both callers do that first.
     */
    private boolean existsByCode(SQLiteDatabase db, String code) {
        Cursor memberCard = db.rawQuery("Select * from MemberCard where CODE = ?",
                new String[] { String.valueOf(code) });

        if (memberCard.getCount() <= 0) {
            memberCard.close();
            return false;
        }

        memberCard.close();
        return true;
    }
}
