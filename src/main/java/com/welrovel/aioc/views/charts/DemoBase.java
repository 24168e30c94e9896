package com.welrovel.aioc.views.charts;

import android.support.v7.app.AppCompatActivity;

/**
 * Base activity of the chart screens.
 */
public abstract class DemoBase extends AppCompatActivity {
}
