/*
 * Lets the user edit a stored member card. onCreate opens a writable database and loads the card
 * by the code from the intent, and onStart fills the views from it. Button taps in fireEdit open
 * dialogs whose results arrive through onConfirm and onCancel2 and change the in-memory card. A
 * new number can come from a typed dialog or from a scan activity whose result reaches
 * onActivityResult. Changes are written back only when the complete-edit button calls update,
 * after which the activity finishes; the database stays open until onDestroy.
 */
package com.norrator.tonii;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.common.AppUtils;
import app.common.Logger;
import app.database.BasicRecordStore;
import app.dao.MemberCardDaoImpl;
import app.dialog.CustomDialogFragment;
import app.invoice.MemberCard;
import dao.CardEditor;

import com.norrator.view.BarcodeTextView;

import base.AppBaseActivity;

import java.lang.ref.WeakReference;

public class EditMemberCardActivity extends AppBaseActivity implements CustomDialogFragment.DialogCallback {

    /**
     * Opened in onCreate and closed in onDestroy; fireEdit writes through it only while it is
     * still open.
     */
    private SQLiteDatabase db = null;

    /**
     * Loaded once in onCreate. Every edit changes this object, and nothing reaches the database
     * until the complete-edit button runs update.
     */
    private MemberCard card = null;
    /**
     * name shows the stored name; code2 shows the code as plain text next to the asterisk-wrapped
     * barcode in code.
     */
    private TextView name = null, code2 = null;
    private ImageView icon = null;
    private BarcodeTextView code = null;
    private EditText nameEdit = null;
    private View rootView = null;

    /**
     * Used both to load the card by code in onCreate and to write it back with update.
     */
    private CardEditor cardEditor = null;

    /**
     * Click handler shared by the edit buttons, chosen by view id. A fresh bundle and dialog are
     * built on every call, and the title number put into the bundle selects the dialog; the same
     * numbers are matched as dialog ids in onConfirm and onCancel2.
     */
    public void fireEdit(View v) {
        int viewId = v.getId();

        // Stays 0 when nothing was written, and that is the value logged when the editor is null
        // or the database is closed.
        int rowId = 0;
        final Bundle bundle = new Bundle();
        final DialogFragment dialog = CustomDialogFragment.newInstance(bundle);

        switch (viewId) {
            case R.id.btn_complete_edit:
                if ((cardEditor != null) && db.isOpen()) {
                    // An empty name field keeps the existing name, so only a typed name replaces
                    // it.
                    if ((null != nameEdit) && (!nameEdit.getText().toString().isEmpty())) {
                        Logger.verbose("EditMemberCard", "name >>> " + nameEdit.getText().toString());
                        card.setName(nameEdit.getText().toString());
                    }

                    rowId = cardEditor.update(db, card);
                }

                Logger.trace(getBaseContext(), "EditMemberCard", "rowId : " + rowId);
                // Finishes whether or not the update ran, which leads on to onDestroy closing the
                // database.
                finish();
                break;
            case R.id.btn_pick_color:
                bundle.putInt("title", 9973);
                // The show call is posted to the UI thread and any exception from it is dropped,
                // so a show that fails leaves the screen unchanged.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dialog.show(getSupportFragmentManager(), "dialog");
                        } catch (Exception ex) {
                            // ignored
                        }
                    }
                });
                break;
            case R.id.btn_pick_icon:
                bundle.putInt("title", 9972);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dialog.show(getSupportFragmentManager(), "dialog");
                        } catch (Exception ex) {
                            // ignored
                        }
                    }
                });
                break;
            case R.id.btn_edit_new_member_number:
                bundle.putInt("title", 9976);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dialog.show(getSupportFragmentManager(), "dialog");
                        } catch (Exception ex) {
                            // Unlike the colour and icon dialogs, an exception here is reported to
                            // Crashlytics instead of being dropped.
                            FirebaseCrashlytics.getInstance().recordException(ex);
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * The uri carries the chosen value as a string: an icon reference, a colour resource id or a
     * typed member number. The card is changed only in memory here.
     */
    @Override
    public void onConfirm(int dialogId, Uri uri) {
        Logger.verbose("EditMemberCard", "caseNum " + dialogId);
        Logger.verbose("EditMemberCard", "uri.toString : " + uri.toString());
        switch (dialogId) {
            case 9972:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The preview is updated and the same uri string is stored on the card, so
                        // onStart and update see the chosen icon.
                        icon.setImageDrawable(AppUtils.loadStoreIcon(getBaseContext(), uri.toString()));
                        card.setIcon(uri.toString());
                    }
                });
                break;
            case 9973:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // the uri carries a color resource id
                        int color;
                        // API 23 added the theme-aware getColor overload; older versions use the
                        // one-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        {
                            color = getResources().getColor(Integer.valueOf(uri.toString()), null);
                        } else {
                            color =  getResources().getColor(Integer.valueOf(uri.toString()));
                        }

                        rootView.setBackgroundColor(color);
                        card.setColor(color);
                    }
                });
                break;
            // Confirming this dialog sets no number itself; it opens a second dialog titled 9975,
            // whose confirmation is handled by the next case.
            case 9976:
                Bundle bundle = new Bundle();
                bundle.putInt("title", 9975);
                final DialogFragment dialog = CustomDialogFragment.newInstance(bundle);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dialog.show(getSupportFragmentManager(), "dialog");
                        } catch (Exception ex) {
                            // ignored
                        }
                    }
                });
                break;
            case 9975:
                String memberCode = uri.toString();
                // The barcode is set on the card only when the barcode view exists; the plain-text
                // view is filled separately.
                if (null != code) {
                    card.setBarcode(memberCode);
                    code.setText("*" + memberCode + "*");
                }

                if (null != code2)
                    code2.setText(memberCode);
                break;
            default:
                break;
        }
    }

    /**
     * Handles the scan started by onCancel2 with request code 114; a cancelled scan or any other
     * request code leaves the card unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.verbose("EditMemberCard", "requestCode : " + requestCode);
        Logger.verbose("EditMemberCard", "resultCode : " + resultCode);

        if ((requestCode == 114) && (resultCode == RESULT_OK)) {
            String memberCode = data.getStringExtra("_member_code_numberXX");

            Logger.verbose("EditMemberCard", "memberNumber : " + memberCode);
            if (null != code) {
                // Same update as the 9975 dialog case, so a scanned number and a typed number are
                // stored the same way.
                card.setBarcode(memberCode);
                code.setText("*" + memberCode + "*");
            }

            if (null != code2)
                code2.setText(memberCode);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_edit_member_card);

        name = findViewById(R.id.name_member_card);
        code2 = findViewById(R.id.code2_member_card);
        icon = findViewById(R.id.icon_preview);
        code = findViewById(R.id.code_member_card);
        rootView = findViewById(R.id.card_root);
        nameEdit = findViewById(R.id.edit_member_card_code);

        Intent intent = getIntent();
        String memberCard = intent.getStringExtra("_id_xxx???");

        // The database must be open before the lookup, and the lookup must finish here because
        // onStart reads card straight after.
        db = new BasicRecordStore(getBaseContext()).getWritableDatabase();
        cardEditor = new MemberCardDaoImpl();
        card = cardEditor.findByCode(db, memberCard);
    }

    @Override
    protected void onDestroy() {
        // Closes the database opened in onCreate; the finish after the update in fireEdit also
        // ends up here.
        if (db != null) {
            db.close();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Wraps the base context, which is read back through get for the icon and dimension
        // lookups below.
        WeakReference<Context> contextRef = new WeakReference<Context>(getBaseContext());
        // Runs again whenever the activity returns to the foreground, such as after the scan
        // activity, so the views are refilled from the card each time, including edits not yet
        // saved.
        if (null != rootView)
            rootView.setBackgroundColor(card.getColor());

        if (null != name)
            name.setText(card.getName());

        if (null != icon)
            icon.setImageDrawable(AppUtils.loadStoreIcon(contextRef.get(), card.getIcon()));

        if (null != nameEdit) {
            // The stored name goes in as a hint rather than as text, so an untouched field stays
            // empty and fireEdit leaves the name alone.
            nameEdit.setHint(card.getName());
            Logger.verbose("EditMemberCard", "memberCode : " + nameEdit.getText());
            Logger.verbose("EditMemberCard", "memberCodeHint : " + nameEdit.getHint());
        }

        // Sizes are in pixels, matching getDimensionPixelSize. Length 12 or more gets the mini size,
        // 9 to 11 small, and 8 or fewer full size.
        if (null != code) {
            // longer codes get a smaller barcode font
            if (card.getCode().length() > 11)
                code.setTextSize(TypedValue.COMPLEX_UNIT_PX, contextRef.get().getResources().getDimensionPixelSize(R.dimen.size_card_barcode_mini));
            else if (card.getCode().length() > 8)
                code.setTextSize(TypedValue.COMPLEX_UNIT_PX, contextRef.get().getResources().getDimensionPixelSize(R.dimen.size_card_barcode_small));
            else
                code.setTextSize(TypedValue.COMPLEX_UNIT_PX, contextRef.get().getResources().getDimensionPixelSize(R.dimen.size_card_barcode));
            // For example, code 1234567890 has length 10, so it fails the check for more than 11,
            // passes the check for more than 8, gets the small size and shows as *1234567890*.
            code.setText("*" + card.getCode() + "*");

            code2.setText(card.getCode());
        }
    }

    @Override
    public void onCancel2(int dialogId) {
        // Cancelling the number dialog 9976 starts the scan activity instead, with request code
        // 114 so onActivityResult can pick out its result; other cancellations do nothing.
        if (dialogId == 9976) {
            Intent intent = new Intent();
            intent.setClass(getBaseContext(), OneTimeScanActivity.class);
            startActivityForResult(intent, 114);
        }
    }
}
