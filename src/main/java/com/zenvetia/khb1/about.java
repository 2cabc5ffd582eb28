/*
 * Shows a static about screen by inflating its layout, with no behavior beyond the base activity.
 */
package com.zenvetia.khb1;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class about extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }
}
