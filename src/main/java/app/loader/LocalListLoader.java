/*
 * Delivers the cards MemberCardDaoImpl.loadAll returns, read synchronously on every start, with no
 * caching and no background thread.
 */
package app.loader;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.loader.content.Loader;

import java.util.List;

import app.dao.MemberCardDaoImpl;
import app.invoice.MemberCard;

public class LocalListLoader extends Loader<List<MemberCard>> {

    private SQLiteDatabase db = null;

    public LocalListLoader(Context context, SQLiteDatabase db) {
        super(context);
        this.db = db;
    }

    @Override
    protected void onStartLoading() {
        deliverResult(new MemberCardDaoImpl().loadAll(db));
    }
}
