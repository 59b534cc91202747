/*
 * Shows a member card code passed in the launching intent twice: once as barcode text wrapped in
 * asterisks and once as plain text, each only when its view exists in the layout.
 */
package com.norrator.tonii;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.norrator.view.BarcodeTextView;

import base.AppBaseActivity;

public class DisplayMemberCardActivity extends AppBaseActivity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_display_member_card);

        Intent intent = getIntent();
        // If the extra is missing this is null, and the concatenation below then turns it into the
        // text "*null*".
        String memberCard = intent.getStringExtra("_id_xxx???");


        BarcodeTextView barcodeTextView = findViewById(R.id.member_card_card);
        // barcode text is wrapped in start/stop asterisks
        String memberCode = "*" + memberCard + "*";

        if (barcodeTextView != null)
            barcodeTextView.setText(memberCode);

        TextView codeTextView = findViewById(R.id.member_card_card_code);
        if (codeTextView != null)
            codeTextView.setText(memberCard);
    }
}
