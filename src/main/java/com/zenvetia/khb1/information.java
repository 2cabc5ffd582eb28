/*
 * Displays one of three fixed messages, chosen by the integer "id" extra of the launching intent.
 * For ids 1, 2 and 3 it sets the window title, two images, the message body and a heading. Any
 * other value, including the default 0 when the extra is absent, leaves the layout's own content
 * untouched.
 */
package com.zenvetia.khb1;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

public class information extends Activity {
    private ImageView iv, iv2;
    private TextView tv, thuchah;
    int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);
        iv = findViewById(R.id.imageView4);
        iv2 = findViewById(R.id.imageView5);
        tv = findViewById(R.id.message);
        thuchah = findViewById(R.id.thuchah);

        Intent intent = getIntent();
        // The four views must already be looked up here, since each branch below writes to all of
        // them.
        id = intent.getIntExtra("id", 0);
        if (id == 1) {
            setTitle("Thuchah, Central Y.M.A.");
            iv.setImageResource(R.mipmap.message11);
            tv.setText(R.string.thuhma1);
            thuchah.setText("THUCHAH");
            iv2.setImageResource(R.mipmap.message12);
        } else if (id == 2) {
            setTitle("Thuchah, President, Y.M.A. Dinthar Branch");
            iv.setImageResource(R.mipmap.message21);
            tv.setText(R.string.thuhma2);
            thuchah.setText("THUCHAH");
            iv2.setImageResource(R.mipmap.message22);
        } else if (id == 3) {
            setTitle("Buatsaihtu thukhawchang");
            iv.setImageResource(R.mipmap.message31);
            tv.setText(R.string.thuhma3);
            thuchah.setText("BUATSAIHTU THUKHAWCHANG");
            iv2.setImageResource(R.mipmap.message32);
        }

    }
}
