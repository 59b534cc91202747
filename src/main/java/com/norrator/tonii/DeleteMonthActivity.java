package com.norrator.tonii;

import androidx.appcompat.app.AppCompatActivity;

// PLACEHOLDER
public class DeleteMonthActivity extends AppCompatActivity {
}
