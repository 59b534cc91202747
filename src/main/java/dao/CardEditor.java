/*
 * Declares the member-card table's operations, each acting on the database it is passed. Cards are
 * named by their code for delete and findByCode, and by the whole record for insert and update.
 */
package dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import app.invoice.MemberCard;

/** The member-card table's operations, as MemberCardDaoImpl implements them. */
public interface CardEditor {
    int update(SQLiteDatabase db, MemberCard record);

    long insert(SQLiteDatabase db, MemberCard record);

    int delete(SQLiteDatabase db, String code);

    List<MemberCard> loadAll(SQLiteDatabase db);

    MemberCard findByCode(SQLiteDatabase db, String code);
}
