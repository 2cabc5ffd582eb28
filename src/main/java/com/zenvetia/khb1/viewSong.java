/*
 * Shows one song from the Songs table and lets the user step through songs by ID, mark a
 * favourite, resize the text, switch the colour scheme and share. onCreate takes the numeric ID
 * from the leading token of the title passed by songList, loads that row and wires the buttons.
 * Later navigation goes through setInfoById, which reloads songText, SongTitle and myfav and
 * redraws. Touches on the scroll view feed a swipe detector, whose horizontal flings press next or
 * prev, and a pinch detector, whose repeated scale events press enlarge or reduce.
 */
package com.zenvetia.khb1;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

public class viewSong extends AppCompatActivity {
    GestureDetector swipeDetector;
    ScaleGestureDetector scaleGestureDetector;
    ScrollView scrollView1;
    SQLiteDatabase mydatabase;
    Button next, prev, favourite, darkmode;
    TextView title, lyrics;
    Button enlarge, reduce;
    Cursor resultSet;
    /**
     * Current song ID; next and prev step it by one, and favourite updates are keyed by it.
     */
    int SongID;
    /**
     * Text shown in the lyrics view and sent by share; it is rebuilt for each song.
     */
    String songText = "";
    String SongTitle;
    Button fav;
    /**
     * Lyrics size in sp, starting at 15; the enlarge and reduce handlers keep it between 11 and
     * 24.
     */
    float textsize = 15;
    WebView webview;
    WebSettings ws;
    /**
     * Favourite flag of the current row, 1 or 0, mirrored by the favourite icon through
     * setFavourite.
     */
    int myfav = 0;
    /**
     * 1 gives black text on white and 0 gives white text on black; onCreate loads it from
     * preferences, where a missing key yields 0.
     */
    int darkmode_status = 0;

    /**
     * Routes every touch on the scroll view to both detectors, swipe first, and returns the scale
     * detector's result. When that result is true the scroll view's own touch handling is skipped,
     * which is why onScroll scrolls the view by hand.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            // Within onTouch method, first send motion event to swipe
            // detector
            swipeDetector.onTouchEvent(event);
            // and then to scale detector
            return scaleGestureDetector.onTouchEvent(event);
        }
    };

    /**
     * Stores the colour flag in this activity's private preferences, under a key taken from a
     * string resource. commit writes synchronously, so the next onCreate reads the new value.
     */
    void updateDarkmode(int what2set){
        SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(getString(R.string.darkmode), what2set);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_song);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        scrollView1 = findViewById(R.id.scrollVIew1);
        scaleGestureDetector = new ScaleGestureDetector(this, new MyOnScaleGestureListener());
        swipeDetector = new GestureDetector(this, new SwipeGestureDetector());
        scrollView1.setOnTouchListener(touchListener);


        setTitle("Y.M.A Dinthar Branch");

        title = findViewById(R.id.songtitle);
        lyrics = findViewById(R.id.tv123);

        //Darkmode Button
        darkmode = findViewById(R.id.darkmodeButton);
        SharedPreferences sharedPref = this.getPreferences(Context.MODE_PRIVATE);
        darkmode_status = sharedPref.getInt(getString(R.string.darkmode), 0);
        if(darkmode_status == 1){
            darkmode.setBackgroundResource(R.mipmap.darkmode_on);
            lyrics.setTextColor(Color.BLACK);
            lyrics.setBackgroundColor(Color.WHITE);
            title.setTextColor(Color.BLACK);
            title.setBackgroundColor(Color.WHITE);
            scrollView1.setBackgroundColor(Color.WHITE);
        }else{
            darkmode.setBackgroundResource(R.mipmap.darkmode_off);
            lyrics.setTextColor(Color.WHITE);
            lyrics.setBackgroundColor(Color.BLACK);
            title.setTextColor(Color.WHITE);
            title.setBackgroundColor(Color.BLACK);
            scrollView1.setBackgroundColor(Color.BLACK);
        }

        darkmode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag and the styling flip together, so the next click takes the other
                // branch. The stored value is written first so that it survives recreation.
                if(darkmode_status == 0){
                    //Dark mode is currently OFF, turn it on.
                    updateDarkmode(1);
                    darkmode.setBackgroundResource(R.mipmap.darkmode_on);
                    lyrics.setTextColor(Color.BLACK);
                    lyrics.setBackgroundColor(Color.WHITE);
                    title.setTextColor(Color.BLACK);
                    title.setBackgroundColor(Color.WHITE);
                    scrollView1.setBackgroundColor(Color.WHITE);
                    darkmode_status = 1;
                }else{
                    //Dark mode is currently ON, turn it off.
                    updateDarkmode(0);
                    darkmode.setBackgroundResource(R.mipmap.darkmode_off);
                    lyrics.setTextColor(Color.WHITE);
                    lyrics.setBackgroundColor(Color.BLACK);
                    title.setTextColor(Color.WHITE);
                    title.setBackgroundColor(Color.BLACK);
                    scrollView1.setBackgroundColor(Color.BLACK);
                    darkmode_status = 0;
                }
            }
        });

        // Keeps the display awake while this window is visible, so the screen does not time out
        // during a long song.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Button share = findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares the title, song text and a store link as plain text. SongTitle and
                // songText are read at click time, so they reflect the latest navigation.
                sendIntent.putExtra(Intent.EXTRA_TEXT, SongTitle + "\n\n" + songText + "\n\n" + "https://play.google.com/store/apps/details?id=com.zenvetia.khb1");
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
        });

        mydatabase = openOrCreateDatabase("BibleZLC", MODE_PRIVATE, null);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            Intent intent = getIntent();

            SongTitle = intent.getStringExtra("SongTitle");
            // The SongID extra is not read. The ID is the token before the first space of the
            // title, so "12 Abc" gives 12; a title that does not start with a number makes
            // parseInt throw.
            SongID = Integer.parseInt(SongTitle.split(" ")[0]);
            next = findViewById(R.id.button_next);
            prev = findViewById(R.id.button_prev);
            favourite = findViewById(R.id.favouriteButton);

            resultSet = mydatabase.rawQuery("Select ID, Favourite, Title, Body, Author, Note from Songs where ID=" + SongID, null);
            resultSet.moveToFirst();
            // Column 5 is Note. A note longer than one character goes above the body; otherwise
            // the body stands alone. Both forms end with an indented dash followed by the Author
            // column.
            if (resultSet.getString(5).length() > 1) {
                songText = resultSet.getString(5) + "\n\n" + resultSet.getString(3) + "\n\n \t-" + resultSet.getString(4) + "\n";
            } else {
                songText = resultSet.getString(3) + "\n\n\n \t-" + resultSet.getString(4) + "\n";
            }
            myfav = resultSet.getInt(1);
            resultSet.close();
            mydatabase.close();
            title.setText(SongTitle);
            lyrics.setText(songText);
            lyrics.setTextSize(textsize);
            // Must follow the favourite lookup, because setFavourite reads myfav and the favourite
            // button found above.
            setFavourite();

            //Web View
            webview = findViewById(R.id.webView);
            ws = webview.getSettings();
            ws.setJavaScriptEnabled(true);
            webview.setWebViewClient(new myWebClient());

            // On a load error the page is replaced by an empty HTML document with a mobile
            // viewport. Tapped links open in an external viewer through ACTION_VIEW, and returning
            // true stops the web view from navigating itself.
            webview.setWebViewClient(new WebViewClient() {

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    webview.loadData("<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"></head><body></body></html>", "text/html", "utf-8");
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }

            });
            webview.loadUrl("http://ads.songbook.example/khb/ads.php?id=c81e728d9d4c2f636f067f89cc14862c&target=cfcd208495d565ef66e7dff9f98764da");

            // The load has already started; without a connection the view is hidden rather than
            // left blank.
            if (!isNetworkAvailable()) {
                webview.setVisibility(View.GONE);
            }
            //Web View End

            enlarge = findViewById(R.id.button_enlarge);
            reduce = findViewById(R.id.button_reduce);

            enlarge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Refuses only above 23, so size 23 still grows to 24 and the next press is
                    // refused.
                    if (textsize > 23) {
                        Snackbar.make(view, "Cannot increase font size anymore.", Snackbar.LENGTH_LONG).setAction("Action", null).show();

                    } else {

                        textsize++;

                        lyrics.setTextSize(textsize);
                        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout);
                        lyrics.startAnimation(animation);
                    }
                }
            });

            reduce.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Refuses only below 12, so 12 still shrinks to 11, the smallest reachable
                    // size.
                    if (textsize < 12) {
                        Snackbar.make(view, "Cannot reduce font size anymore.", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    } else {

                        textsize--;

                        lyrics.setTextSize(textsize);
                        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein);
                        lyrics.startAnimation(animation);
                    }
                }
            });
            next.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // IDs 1 and 214 bound navigation. setInfoById reads the first row of its
                    // result, so each ID between them needs a row.
                    if (SongID == 214) {
                        Toast.makeText(viewSong.this, "This is the last page.", Toast.LENGTH_SHORT).show();
                    } else {
                        SongID++;
                        setInfoById(SongID);
                        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slidelr);
                        lyrics.startAnimation(animation);
                        title.startAnimation(animation);
                    }

                }
            });
            prev.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (SongID == 1) {
                        Toast.makeText(viewSong.this, "This is the first page.", Toast.LENGTH_SHORT).show();
                    } else {
                        SongID--;
                        setInfoById(SongID);
                        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sliderl);
                        lyrics.startAnimation(animation);
                        title.startAnimation(animation);
                    }
                }
            });

            // Found again by the same ID as favourite. A click toggles the database flag for the
            // current SongID and then redraws the icon. songList shows the change once it reloads.
            fav = findViewById(R.id.favouriteButton);
            fav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (myfav == 0) {
                        mydatabase = openOrCreateDatabase("BibleZLC", MODE_PRIVATE, null);
                        mydatabase.execSQL("Update Songs set Favourite=1 where ID='" + SongID + "'");
                        mydatabase.close();
                        myfav = 1;
                        Toast.makeText(viewSong.this, "Added to favourite list.", Toast.LENGTH_SHORT).show();
                        setFavourite();
                    } else {
                        mydatabase = openOrCreateDatabase("BibleZLC", MODE_PRIVATE, null);
                        mydatabase.execSQL("Update Songs set Favourite=0 where ID='" + SongID + "'");
                        mydatabase.close();
                        myfav = 0;
                        Toast.makeText(viewSong.this, "Removed from favourite list.", Toast.LENGTH_SHORT).show();
                        setFavourite();
                    }

                }
            });

    }

    /**
     * Loads the row for id into songText, SongTitle and myfav, using the same note-first layout as
     * onCreate. The title is rebuilt as the id plus the Title column, matching the list format.
     * Text size and colour scheme carry over from the previous song.
     */
    void setInfoById(int id) {
        mydatabase = openOrCreateDatabase("BibleZLC", MODE_PRIVATE, null);
        resultSet = mydatabase.rawQuery("Select ID, Favourite, Title, Body, Author, Note from Songs where ID='" + id + "'", null);
        resultSet.moveToFirst();
        if (resultSet.getString(5).length() > 1) {
            songText = resultSet.getString(5) + "\n\n" + resultSet.getString(3) + "\n\n \t-" + resultSet.getString(4) + "\n";
        } else {
            songText = resultSet.getString(3) + "\n\n\n \t-" + resultSet.getString(4) + "\n";
        }
        myfav = resultSet.getInt(1);
        SongTitle = Integer.toString(id) + " " + resultSet.getString(2);
        title.setText(SongTitle);
        lyrics.setText(songText);
        myfav = resultSet.getInt(1);
        resultSet.close();
        mydatabase.close();
        setFavourite();

    }

    /**
     * Swaps the favourite button's icon to match myfav; any value other than 1 shows the off icon.
     */
    void setFavourite() {
        if (myfav == 1) {
            favourite.setBackgroundResource(R.mipmap.fav_on);
        } else {
            favourite.setBackgroundResource(R.mipmap.fav_off);
        }
    }

    /**
     * True only when an active network exists and reports itself connected; with no active network
     * it returns false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleGestureDetector.onTouchEvent(event);
        return (true);
    }


    public class MyOnScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        int counter = 0;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            counter++;
            float scaleFactor = detector.getScaleFactor();
            if (counter % 10 == 0) {
                if (scaleFactor > 1.0f) {
                    enlarge.callOnClick();
                } else {
                    reduce.callOnClick();
                }
            }

            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return (true);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }

    }

    class SwipeGestureDetector
            extends GestureDetector.SimpleOnGestureListener {
        int y = 0;
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Drags scroll the view by the detector's distance, truncated to whole pixels.
            scrollView1.smoothScrollBy((int) distanceX, (int) distanceY);
            return true;
        }
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // A leftward fling goes to the next song and a rightward one to the previous. Both
            // work by pressing the buttons, so the buttons' limits and animations apply. Returns
            // false when no direction matched.
            switch (getSlope(e1.getX(), e1.getY(), e2.getX(), e2.getY())) {
                case 1:
                    y += 30;
                    return true;

                case 2:

                    next.callOnClick();

                    return true;

                case 3:
                    if (y > 0) {
                        y -= 30;
                    }
                    return true;

                case 4:

                    prev.callOnClick();
                    return true;
            }
            return false;
        }

        private int getSlope(float x1, float y1, float x2, float y2) {
            // The y difference is reversed because screen y grows downward, so upward comes out
            // positive. A fling from (100,500) to (100,200) gives atan2(300,0)=90°, which is
            // region 1. A fling from (300,100) to (100,100) gives 180°, which is region 2. Exactly
            // 135° counts as 1 because that test runs first, and exactly -45° matches no test and
            // returns 0.
            Double angle = Math.toDegrees(Math.atan2(y1 - y2, x2 - x1));
            if (angle > 45 && angle <= 135)
                // top
                return 1;
            if (angle >= 135 && angle <= 180 || angle < -135 && angle > -180)
                // left
                return 2;
            if (angle < -45 && angle >= -135)
                // down
                return 3;
            if (angle > -45 && angle <= 45)
                // right
                return 4;
            return 0;
        }
    }
}
