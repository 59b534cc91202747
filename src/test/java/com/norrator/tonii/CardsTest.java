/*
 * Robolectric tests of the card screens: CardContainerActivity with its carrier and member-card
 * tabs, the donation-code picker, the member-card display and edit screens, and the one-time
 * barcode scan. Helpers idle the main looper and fetch a tab's fragment through the
 * TabPagerAdapter. They also lay out its RecyclerView at a fixed size, so its rows get view
 * holders that can be clicked. Changes are checked through the DAOs on the app's database, which
 * is opened once for each test instance.
 */
package com.norrator.tonii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.norrator.view.CameraSourcePreview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import app.adapter.TabPagerAdapter;
import app.common.AppUtils;
import app.dao.MemberCardDaoImpl;
import app.dao.PublicLoveCodeDaoImpl;
import app.database.BasicRecordStore;
import app.dialog.CarrierFragment;
import app.dialog.MemberCardFragment;
import app.invoice.MemberCard;
import v1.CameraSource;

@RunWith(RobolectricTestRunner.class)
public class CardsTest {
    private final Context context = ApplicationProvider.getApplicationContext();
    /**
     * The activities built later read the same database, so writes through this handle show up in
     * them.
     */
    private final SQLiteDatabase db = new BasicRecordStore(context).getWritableDatabase();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog shown last, checked by its id, answered with the given button. */
    private static AlertDialog dialog(FragmentActivity activity, int id) {
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertEquals(id, dialog.getArguments().getInt("title"));
        return (AlertDialog) dialog.getDialog();
    }

    /**
     * Clicks the given button, then idles so the next dialog or screen change is ready.
     */
    private static void answer(FragmentActivity activity, int id, int button) {
        dialog(activity, id).getButton(button).performClick();
        idle();
    }

    /**
     * Idles first so the pager has created its fragments before one is fetched by position.
     */
    private static Fragment page(CardContainerActivity cards, int position) {
        idle();
        return ((TabPagerAdapter) ((ViewPager) cards.findViewById(R.id.tab_pagers)).getAdapter()).getFragment(position);
    }

    private static RecyclerView list(CardContainerActivity cards, int position, int listId) {
        RecyclerView list = page(cards, position).getView().findViewById(listId);
        // Without a measure and layout pass the RecyclerView creates no view holders, so no row
        // could be found or clicked. A width of 1080 and a height of at most 4000 fit every row
        // these tests make.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list;
    }

    private static View row(RecyclerView list, int position) {
        // Null for a position that has no laid-out holder, so callers use list() first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void cardScreenHasTwoTabsAndShowsMemberCardsOnRequest() {
        ActivityController<CardContainerActivity> controller = Robolectric.buildActivity(CardContainerActivity.class).setup();
        CardContainerActivity cards = controller.get();
        TabLayout tabs = cards.findViewById(R.id.tab_cards);
        // Two tabs: position 0 is the carrier page and position 1 the member cards.
        assertEquals(2, tabs.getTabCount());
        assertTrue(InvoiceFixtures.readable((TextView) tabs.getTabAt(0).getCustomView()));
        // The drawer's store rows (dialog 9995) open the market page from this screen too.
        ListView drawer = cards.findViewById(R.id.left_drawer);
        // Clicks drawer row 8 by its position, as the ListView does on a tap.
        drawer.performItemClick(drawer.getAdapter().getView(8, null, drawer), 8, 8);
        answer(cards, 9995, AlertDialog.BUTTON_POSITIVE);
        assertEquals("market", shadowOf(cards).getNextStartedActivity().getData().getScheme());
        assertTrue(page(cards, 0) instanceof CarrierFragment);

        // the drawer's "my cards" and a second delivery ask for the member card page
        controller.newIntent(new Intent().putExtra(CardContainerActivity.SHOW_MYCARD_PAGE_EXTRA, true));
        assertEquals(1, ((ViewPager) cards.findViewById(R.id.tab_pagers)).getCurrentItem());
        assertTrue(page(cards, 1) instanceof MemberCardFragment);
        dialog(cards, 9971);
    }

    @Test
    public void theEmptyBarcodesRowReusedForALoveCodeShowsItsLabels() {
        // One donation code in use makes the carrier list build a second row type.
        new PublicLoveCodeDaoImpl().updateUsed(db, "1001", true);
        RecyclerView list = list(Robolectric.buildActivity(CardContainerActivity.class).setup().get(), 0, R.id.carrier_list);
        RecyclerView.ViewHolder barcodeRow = list.findViewHolderForAdapterPosition(0);
        // As scrolling does, the row of the barcode not yet set is bound again to the love code.
        list.getAdapter().bindViewHolder(barcodeRow, 1);
        // Binding position 1 must leave both labels visible, whatever the holder showed before.
        assertEquals(View.VISIBLE, barcodeRow.itemView.findViewById(R.id.label_carrier).getVisibility());
        assertEquals(View.VISIBLE, barcodeRow.itemView.findViewById(R.id.label_name_carrier).getVisibility());
    }

    @Test
    public void carrierTabShowsTheBarcodeAndTheLoveCodesInUse() {
        CardContainerActivity cards = Robolectric.buildActivity(CardContainerActivity.class).setup().get();
        RecyclerView list = list(cards, 0, R.id.carrier_list);
        // With no saved barcode and no codes in use there is a single row. Tapping it asks 9993,
        // and confirming that opens LoginActivity.
        assertEquals(1, list.getAdapter().getItemCount());
        row(list, 0).performClick();
        answer(cards, 9993, DialogInterface.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), shadowOf(cards).getNextStartedActivity().getComponent().getClassName());

        AppUtils.saveLoginData(context, "K7p2Vq9x", "/AB+12CD", "0912345678");
        new PublicLoveCodeDaoImpl().updateUsed(db, "1001", true);
        // A new activity is built so its list reads the saved login and the used code, giving two
        // rows.
        cards = Robolectric.buildActivity(CardContainerActivity.class).setup().get();
        list = list(cards, 0, R.id.carrier_list);
        assertEquals(2, list.getAdapter().getItemCount());
        row(list, 0).performClick();
        Intent profile = shadowOf(cards).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The barcode row opens the carrier profile.
        assertTrue(profile.getBooleanExtra("_type_carrier", false));

        row(list, 1).performClick();
        // Confirming 9985 on the donation-code row marks it unused. The rebuilt list then holds
        // only the barcode row.
        answer(cards, 9985, DialogInterface.BUTTON_POSITIVE);
        assertTrue(new PublicLoveCodeDaoImpl().loadByUsed(db, true).isEmpty());
        assertEquals(1, list(cards, 0, R.id.carrier_list).getAdapter().getItemCount());

        // The add button opens the picker.
        page(cards, 0).getView().findViewById(R.id.btn_add_love_code).performClick();
        assertEquals(PublicLoveCodePickerActivity.class.getName(), shadowOf(cards).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pickerFiltersUnusedCodesAndMarksTheChosenOneUsed() {
        PublicLoveCodePickerActivity picker = Robolectric.buildActivity(PublicLoveCodePickerActivity.class).setup().get();
        idle();
        RecyclerView list = picker.findViewById(R.id.code_picker_carrier);
        // Five unused codes are listed at first, and the search query narrows them to one.
        assertEquals(5, list.getAdapter().getItemCount());
        ((SearchView) picker.findViewById(R.id.searchView)).setQuery("動物", false);
        assertEquals(1, list.getAdapter().getItemCount());

        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        row(list, 0).performClick();
        // Confirming 9986 marks the chosen code used. The list then shows the four still unused,
        // and 1003 is the one stored as used.
        answer(picker, 9986, DialogInterface.BUTTON_POSITIVE);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("1003", new PublicLoveCodeDaoImpl().loadByUsed(db, true).get(0).getName());
    }

    @Test
    public void memberCardTabAddsShowsAndDeletesCards() {
        CardContainerActivity cards = Robolectric.buildActivity(CardContainerActivity.class,
                new Intent().putExtra(CardContainerActivity.SHOW_MYCARD_PAGE_EXTRA, true)).setup().get();
        // Adding a card goes through 9976, then the number dialog 9975, and ends with 9970.
        page(cards, 1).getView().findViewById(R.id.btn_add_member_card).performClick();
        answer(cards, 9976, DialogInterface.BUTTON_POSITIVE);
        ((EditText) dialog(cards, 9975).findViewById(R.id.edit_device_number)).setText("4710001");
        answer(cards, 9975, DialogInterface.BUTTON_POSITIVE);
        dialog(cards, 9970);

        RecyclerView list = list(cards, 1, R.id.member_card_list);
        assertEquals(1, list.getAdapter().getItemCount());
        row(list, 0).performClick();
        Intent show = shadowOf(cards).getNextStartedActivity();
        // The card's code travels under the extra _id_xxx???, and this intent is passed to
        // DisplayMemberCardActivity as it is.
        assertEquals("4710001", show.getStringExtra("_id_xxx???"));
        DisplayMemberCardActivity display = Robolectric.buildActivity(DisplayMemberCardActivity.class, show).setup().get();
        // The code is shown between asterisks.
        assertEquals("*4710001*", ((TextView) display.findViewById(R.id.member_card_card)).getText().toString());

        row(list, 0).findViewById(R.id.btn_delete_member_card).performClick();
        // Confirming 9974 deletes the card, so the rebuilt list is empty.
        answer(cards, 9974, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, list(cards, 1, R.id.member_card_list).getAdapter().getItemCount());
    }

    @Test
    public void editMemberCardSavesNameNumberColourAndIcon() {
        // The card is stored first so the edit screen can load it by the code in _id_xxx???.
        new MemberCardDaoImpl().insert(db, new MemberCard("4710002"));
        EditMemberCardActivity edit = Robolectric.buildActivity(EditMemberCardActivity.class,
                new Intent().putExtra("_id_xxx???", "4710002")).setup().get();
        ((EditText) edit.findViewById(R.id.edit_member_card_code)).setText("咖啡店");
        // the answers of the colour (9973), icon (9972) and number (9975) dialogs
        edit.onConfirm(9973, Uri.parse(String.valueOf(R.color.teal)));
        edit.onConfirm(9972, Uri.parse("store2.png"));
        // The number answer replaces the code, so after saving the card is looked up by 4710003,
        // not 4710002.
        edit.onConfirm(9975, Uri.parse("4710003"));
        edit.findViewById(R.id.btn_complete_edit).performClick();

        MemberCard card = new MemberCardDaoImpl().findByCode(db, "4710003");
        assertEquals("咖啡店", card.getName());
        // The colour answer is a resource id, and the card stores that resource's colour value.
        assertEquals(context.getColor(R.color.teal), card.getColor());
        assertEquals("store2.png", card.getIcon());
        assertTrue(edit.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void oneTimeScanReturnsTheScannedCode() throws Exception {
        // Encodes the EAN-13 text into a 400 by 120 bit matrix and paints it black on white, so
        // the saved PNG holds a readable barcode.
        BitMatrix bars = new MultiFormatWriter().encode("4710088012340", BarcodeFormat.EAN_13, 400, 120);
        android.graphics.Bitmap image = android.graphics.Bitmap.createBitmap(400, 120, android.graphics.Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 120; y++) {
                image.setPixel(x, y, bars.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        File frame = File.createTempFile("card", ".png");
        try (FileOutputStream out = new FileOutputStream(frame)) {
            image.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // The PNG's path goes to CameraSource through its FRAMES_PROPERTY system property. The
        // finally block clears it so later tests are unaffected.
        System.setProperty(CameraSource.FRAMES_PROPERTY, frame.getPath());
        try {
            OneTimeScanActivity scan = Robolectric.buildActivity(OneTimeScanActivity.class).setup().get();
            TextureView preview = (TextureView) ((CameraSourcePreview) scan.findViewById(R.id.barcode_scanner_firebase_vision)).getChildAt(0);
            // The surface listener is called directly with a 640 by 480 size. After that the scan
            // must finish the screen by itself, which the await waits for.
            preview.getSurfaceTextureListener().onSurfaceTextureAvailable(null, 640, 480);
            testing.LocalServers.await(scan::isFinishing);
            // The decoded text comes back unchanged under _member_code_numberXX, with RESULT_OK.
            assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
            assertEquals("4710088012340", shadowOf(scan).getResultIntent().getStringExtra("_member_code_numberXX"));
        } finally {
            System.clearProperty(CameraSource.FRAMES_PROPERTY);
        }
    }
}
