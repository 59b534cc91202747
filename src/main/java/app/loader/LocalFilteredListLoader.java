/*
 * Reads love codes from the given database on the thread that starts the loader and delivers the
 * list at once, with no background work; a forced load repeats the same read.
 */
package app.loader;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.loader.content.Loader;

import java.util.List;

import app.dao.PublicLoveCodeDaoImpl;
import app.invoice.LoveCode;
import repository.LoveCodeStore;

public class LocalFilteredListLoader extends Loader<List<LoveCode>> {

    private SQLiteDatabase db = null;
    private int mode = 1;

    public LocalFilteredListLoader(Context context, int mode, SQLiteDatabase db) {
        super(context);
        this.db = db;
        this.mode = mode;
    }

    @Override
    protected void onStartLoading() {
        final LoveCodeStore repository = new PublicLoveCodeDaoImpl();
        // Mode 0 loads entries with used set to true. Any other mode, including the default 1,
        // loads those with false.
        deliverResult(mode == 0 ? repository.loadByUsed(db, true) : repository.loadByUsed(db, false));
    }

    @Override
    protected void onForceLoad() {
        // A forced load (the picker after adding a code) reads the table again.
        onStartLoading();
    }
}
