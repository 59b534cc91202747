package com.norrator.tonii;

import androidx.appcompat.app.AppCompatActivity;

// PLACEHOLDER
public class CustChartActivity extends AppCompatActivity {
}
