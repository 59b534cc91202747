/*
 * Robolectric tests of the storage layer against the app's SQLite database. Invoice rows and their
 * item details go through BasicRecordStore and DetailStore. Member cards go through the CardEditor
 * interface. Donation codes go through PublicLoveCodeDaoImpl and the loader that lists the used
 * ones. Each test writes through these classes and checks what it reads back.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.dao.MemberCardDaoImpl;
import app.dao.PublicLoveCodeDaoImpl;
import app.invoice.LoveCode;
import app.invoice.MemberCard;
import app.loader.LocalFilteredListLoader;
import dao.CardEditor;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private final Context context = ApplicationProvider.getApplicationContext();

    @Test
    public void scannedInvoiceIsSavedWithItsDetailsAndReadBack() {
        BasicRecordStore store = new BasicRecordStore(context);
        // The first save of a number returns true.
        assertTrue(store.saveBasic("KA12345678", "2026-09-15", "示範商店", "12345675", "11510", "1234", "一般",
                150, "scan", "12:30:00", "", "KA12345678115091512340000009600000096", "", "", "12:30:00",
                "台北市", "25.03", "121.56", 0));
        // Saving the same number again updates the row.
        assertFalse(store.saveBasic("KA12345678", "2026-09-15", "示範商店", "12345675", "11510", "1234", "一般",
                180, "scan", "12:30:00", "", "", "", "", "12:30:00", "台北市", "25.03", "121.56", 0));
        new DetailStore(context).saveDetail("KA12345678", "示範商店", "[{\"description\":\"牛奶\",\"amount\":\"90\"}]");

        ArrayList<HashMap<String, Object>> rows = store.queryAllRows("WHERE bNumber = 'KA12345678'");
        assertEquals(1, rows.size());
        // 180 rather than 150 shows that the second save replaced the first total.
        assertEquals(180, rows.get(0).get("bTotal"));
        assertEquals("scan", rows.get(0).get("bFrom"));

        // The details query also returns the invoice's seller fields. bSellerLat was saved only on
        // the basic row, so each detail comes back combined with its invoice row.
        ArrayList<HashMap<String, Object>> details = new DetailStore(context).queryDetails(" WHERE dDetail LIKE '%牛奶%'");
        assertEquals(1, details.size());
        assertEquals("25.03", details.get(0).get("bSellerLat"));
    }

    @Test
    public void memberCardsAreAddedFoundChangedAndDeleted() {
        SQLiteDatabase db = new BasicRecordStore(context).getWritableDatabase();
        CardEditor editor = new MemberCardDaoImpl();
        MemberCard card = new MemberCard();
        card.setName("示範超市");
        card.setCode("A1234567");
        card.setIcon("storedefault0.png");
        card.setColor(0xFF336699);
        // The colour is stored as a full ARGB int.
        editor.insert(db, card);

        // The card is found again by its code, the same key that delete uses.
        MemberCard found = editor.findByCode(db, "A1234567");
        assertEquals("示範超市", found.getName());
        found.setName("改名超市");
        editor.update(db, found);
        assertEquals("改名超市", editor.loadAll(db).get(0).getName());

        editor.delete(db, "A1234567");
        assertTrue(editor.loadAll(db).isEmpty());
    }

    @Test
    public void donationCodeIsMarkedUsedAndUnused() {
        SQLiteDatabase db = new BasicRecordStore(context).getWritableDatabase();
        PublicLoveCodeDaoImpl dao = new PublicLoveCodeDaoImpl();
        // The table already holds its shipped codes, so the counts below are taken relative to
        // this size rather than fixed.
        int shipped = dao.loadAll(db).size();
        assertTrue(shipped > 0);

        dao.updateUsed(db, "1002", true);
        List<LoveCode> used = new ArrayList<>();
        // Loader 0 lists the used codes. The asserts right after startLoading rely on the listener
        // being called within it.
        LocalFilteredListLoader inUse = new LocalFilteredListLoader(context, 0, db);
        inUse.registerListener(0, (loader, data) -> used.addAll(data));
        inUse.startLoading();
        assertEquals(1, used.size());
        assertEquals("1002", used.get(0).getName());
        // Marking one code used leaves shipped - 1 unused.
        assertEquals(shipped - 1, dao.loadByUsed(db, false).size());

        // Unmarking 1002 empties the used list, since it was the only code marked.
        dao.updateUsed(db, "1002", false);
        assertTrue(dao.loadByUsed(db, true).isEmpty());
    }
}
