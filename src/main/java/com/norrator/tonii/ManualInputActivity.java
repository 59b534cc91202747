package com.norrator.tonii;

import androidx.appcompat.app.AppCompatActivity;

// PLACEHOLDER
public class ManualInputActivity extends AppCompatActivity {
    public static final String EMPTY_PAGE_EXTRA = "_empty_page";
}
