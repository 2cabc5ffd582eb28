/*
 * Robolectric tests that drive the song book as a user would. MainActivity is clicked through to
 * songList, and rows are tapped to open viewSong. At each step, follow takes the intent the
 * previous activity recorded and builds the target with it, so extras pass on as on a device.
 * Assertions read screen text, drawable resource ids, toasts and snackbars. They also read the
 * "BibleZLC" database directly through query. The expected counts and titles depend on the bundled
 * songs.txt, which holds 214 songs numbered 1 to 214.
 */
package com.zenvetia.khb1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SongBookTest {

    // Starts the activity that the last one asked for, as the system would
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the recorded intent, so each start can be followed once;
        // the class check fails fast if the wrong screen was asked for.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, so views exist before the test touches them.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static songList songList() {
        MainActivity main = start();
        // Works only while the layout wires this button to openSongList.
        main.findViewById(R.id.button_songs).performClick();
        return follow(main, songList.class);
    }

    static viewSong open(songList list, int position) {
        // No row view is passed; the position also serves as the row id.
        list.listview1.performItemClick(null, position, position);
        // Peeking leaves the intent queued for follow below; for filtered row 1, "17 Mercy",
        // SongID must be 17.
        Intent intent = shadowOf(list).peekNextStartedActivity();
        // The SongID extra is the tapped row's song number, not its position
        assertEquals(intent.getStringExtra("SongTitle").split(" ")[0], Integer.toString(intent.getIntExtra("SongID", 0)));
        return follow(list, viewSong.class);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String snackbar(Activity activity) {
        // Runs posted work so the snackbar is laid out before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        return text(activity, R.id.snackbar_text);
    }

    static String query(String sql, String... args) {
        // Same name and mode as MainActivity, so this reads what the activities wrote.
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("BibleZLC", Context.MODE_PRIVATE, null);
        Cursor c = db.rawQuery(sql, args);
        // Only column 0 of the first row is returned; a query with no rows is not handled.
        c.moveToFirst();
        String first = c.getString(0);
        c.close();
        db.close();
        return first;
    }

    static String favourite(int id) {
        return query("Select Favourite from Songs where ID=?", Integer.toString(id));
    }

    static int drawable(View view) {
        // The resource id the background was inflated from tells the on and off icons apart.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void startFillsSongsOnceAndKeepsFavourites() {
        songList list = songList();
        // Three values are joined into one column because query returns only the first one.
        assertEquals("214 1 214", query("Select count(*) || ' ' || min(ID) || ' ' || max(ID) from Songs"));
        // Position 4 is song 5; restarting MainActivity must not reseed, since the table is no
        // longer empty.
        open(list, 4).favourite.performClick();
        start();
        assertEquals("214", query("Select count(*) from Songs"));
        assertEquals("1", favourite(5));
    }

    @Test
    public void messagesAndAboutOpenFromTheMainScreen() {
        // Parallel arrays: index i describes what button i should open.
        int[] buttons = {R.id.button_message1, R.id.button_message2, R.id.button_message3};
        String[] titles = {"Thuchah, Central Y.M.A.", "Thuchah, President, Y.M.A. Dinthar Branch", "Buatsaihtu thukhawchang"};
        String[] headings = {"THUCHAH", "THUCHAH", "BUATSAIHTU THUKHAWCHANG"};
        int[] messages = {R.string.thuhma1, R.string.thuhma2, R.string.thuhma3};
        int[][] images = {{R.mipmap.message11, R.mipmap.message12}, {R.mipmap.message21, R.mipmap.message22}, {R.mipmap.message31, R.mipmap.message32}};
        MainActivity main = start();
        for (int i = 0; i < 3; i++) {
            main.findViewById(buttons[i]).performClick();
            information info = follow(main, information.class);
            assertEquals(titles[i], info.getTitle());
            assertEquals(headings[i], text(info, R.id.thuchah));
            assertEquals(info.getString(messages[i]), text(info, R.id.message));
            assertEquals(images[i][0], shadowOf(((ImageView) info.findViewById(R.id.imageView4)).getDrawable()).getCreatedFromResId());
            assertEquals(images[i][1], shadowOf(((ImageView) info.findViewById(R.id.imageView5)).getDrawable()).getCreatedFromResId());
        }
        main.findViewById(R.id.button_about).performClick();
        about about = follow(main, about.class);
        // The about text has no id of its own, so it is taken as the first child of the content
        // frame.
        TextView aboutText = (TextView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(about.getString(R.string.about), aboutText.getText().toString());
    }

    @Test
    public void songListShowsEverySong() {
        songList list = songList();
        assertEquals("Song list", list.getTitle());
        assertEquals(214, list.listview1.getCount());
        assertEquals("1 Grace", list.listview1.getItemAtPosition(0));
        assertEquals("214 Hope", list.listview1.getItemAtPosition(213));
        // The refresh button is hidden on the full list and used on the favourites list.
        assertEquals(View.GONE, list.refresh.getVisibility());
    }

    @Test
    public void searchMatchesTitleOrNumber() {
        songList list = songList();
        list.inputSearch.setText("erc");
        // Title matching finds 21 songs containing "erc".
        assertEquals(21, list.listview1.getCount());
        assertEquals("17 Mercy", list.listview1.getItemAtPosition(1));
        viewSong song = open(list, 1);
        assertEquals("17 Mercy", text(song, R.id.songtitle));
        list.inputSearch.setText("10");
        // Only one hit shows the number is not matched as a substring, or 100, 110 and 210 would
        // appear too.
        assertEquals(1, list.listview1.getCount());
        assertEquals("10 Love", list.listview1.getItemAtPosition(0));
        list.inputSearch.setText("Nothing like this");
        assertEquals(0, list.listview1.getCount());
    }

    @Test
    public void viewSongShowsNoteBodyAndAuthor() {
        songList list = songList();
        viewSong song = open(list, 9);
        assertEquals("10 Love", text(song, R.id.songtitle));
        // Song 10 has a note, shown before the words; song 11 has none, so its text starts with
        // the words.
        assertEquals("Placeholder note.\n\nPlaceholder words.\n\n \t-Anon\n", text(song, R.id.tv123));
        song = open(list, 10);
        assertEquals("11 Grace", text(song, R.id.songtitle));
        assertEquals("Placeholder words.\n\n\n \t-Anon\n", text(song, R.id.tv123));
    }

    // A quick horizontal swipe from fromX to toX
    static void fling(View view, float fromX, float toX) {
        // y stays at 200, so the gesture is purely horizontal.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        for (int i = 1; i <= 3; i++) {
            // Three moves 10 ms apart; for 50 to 250, x goes 116.67, 183.33, 250, and UP follows
            // at 40 ms.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 3, 200, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, toX, 200, 0));
    }

    @Test
    public void nextAndPreviousStopAtBothEnds() {
        songList list = songList();
        // Position 212 is song 213, so one next reaches 214, the last song.
        viewSong song = open(list, 212);
        song.next.performClick();
        assertEquals("214 Hope", text(song, R.id.songtitle));
        song.next.performClick();
        assertEquals("This is the last page.", ShadowToast.getTextOfLatestToast());
        // A left-to-right swipe goes back one song, and right-to-left goes forward.
        fling(song.scrollView1, 50, 250);
        assertEquals("213 Joy", text(song, R.id.songtitle));
        fling(song.scrollView1, 250, 50);
        assertEquals("214 Hope", text(song, R.id.songtitle));

        // Position 1 is song 2, so one prev reaches song 1.
        song = open(list, 1);
        song.prev.performClick();
        assertEquals("1 Grace", text(song, R.id.songtitle));
        song.prev.performClick();
        assertEquals("This is the first page.", ShadowToast.getTextOfLatestToast());
    }

    // Two fingers that spread (or close) by step pixels in each of twelve moves
    static void pinch(View view, int step) {
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        fingers[0].id = 0;
        fingers[1].id = 1;
        at[0].x = 100;
        at[1].x = 500;
        // The first finger goes down at x 100; pass 0 adds the second finger at x 500, then twelve
        // moves widen the gap by step each, e.g. step 20 ends at x 740, a span of 640.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, fingers, at, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
        for (int i = 0; i <= 12; i++) {
            at[1].x = 500 + step * i;
            // The shifted 1 marks pointer index 1 as the finger going down.
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(0, i, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
        }
    }

    @Test
    public void textSizeStopsAtBothLimits() {
        viewSong song = open(songList(), 0);
        TextView body = song.findViewById(R.id.tv123);
        pinch(song.scrollView1, 20);
        // Starting at 15, a spreading pinch gives 16 and a closing one returns to 15.
        assertEquals(16f, body.getTextSize(), 0);
        pinch(song.scrollView1, -20);
        assertEquals(15f, body.getTextSize(), 0);
        for (int i = 0; i < 9; i++) {
            song.enlarge.performClick();
        }
        // Nine enlarges from 15 reach 24, one per click; a tenth is refused and the size stays.
        assertEquals(24f, body.getTextSize(), 0);
        song.enlarge.performClick();
        assertEquals("Cannot increase font size anymore.", snackbar(song));
        assertEquals(24f, body.getTextSize(), 0);
        // Moves the main looper five seconds on, so the first snackbar's timed work runs before
        // the next clicks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        for (int i = 0; i < 13; i++) {
            song.reduce.performClick();
        }
        // Thirteen reductions from 24 reach 11, the lower limit.
        assertEquals(11f, body.getTextSize(), 0);
        song.reduce.performClick();
        assertEquals("Cannot reduce font size anymore.", snackbar(song));
        assertEquals(11f, body.getTextSize(), 0);
    }

    @Test
    public void darkModeIsKeptForTheNextSong() {
        songList list = songList();
        viewSong song = open(list, 0);
        TextView body = song.findViewById(R.id.tv123);
        // Body text starts white and turns black on a white background when dark mode is toggled.
        assertEquals(Color.WHITE, body.getCurrentTextColor());
        assertEquals(R.mipmap.darkmode_off, drawable(song.darkmode));
        song.darkmode.performClick();
        assertEquals(Color.BLACK, body.getCurrentTextColor());
        assertEquals(Color.WHITE, ((ColorDrawable) body.getBackground()).getColor());
        assertEquals(R.mipmap.darkmode_on, drawable(song.darkmode));

        song = open(list, 1);
        body = song.findViewById(R.id.tv123);
        // A newly opened song keeps the last choice, so the setting outlives the viewSong that set
        // it.
        assertEquals(Color.BLACK, body.getCurrentTextColor());
        assertEquals(R.mipmap.darkmode_on, drawable(song.darkmode));
        song.darkmode.performClick();
        assertEquals(Color.WHITE, body.getCurrentTextColor());
        assertEquals(Color.BLACK, ((ColorDrawable) body.getBackground()).getColor());
    }

    @Test
    public void favouriteIsSetAndCleared() {
        viewSong song = open(songList(), 2);
        assertEquals(R.mipmap.fav_off, drawable(song.favourite));
        song.favourite.performClick();
        assertEquals("Added to favourite list.", ShadowToast.getTextOfLatestToast());
        // Position 2 is song 3; the flag is read back as text, "1" or "0".
        assertEquals("1", favourite(3));
        assertEquals(R.mipmap.fav_on, drawable(song.favourite));
        song.favourite.performClick();
        assertEquals("Removed from favourite list.", ShadowToast.getTextOfLatestToast());
        assertEquals("0", favourite(3));
        assertEquals(R.mipmap.fav_off, drawable(song.favourite));
    }

    @Test
    public void favouritesListAndItsRefresh() {
        songList list = songList();
        open(list, 4).favourite.performClick();
        viewSong song = open(list, 7);
        song.favourite.performClick();
        song.next.performClick();
        // next and prev reload the icon for each song: song 9 is not a favourite, song 8 is.
        assertEquals(R.mipmap.fav_off, drawable(song.favourite));
        song.prev.performClick();
        assertEquals(R.mipmap.fav_on, drawable(song.favourite));

        list.favourite.performClick();
        songList favourites = follow(list, songList.class);
        assertEquals("Favourites", favourites.getTitle());
        // The favourites list holds songs 5 and 8, in number order.
        assertEquals(2, favourites.listview1.getCount());
        assertEquals("8 Glory", favourites.listview1.getItemAtPosition(1));
        song = open(favourites, 1);
        assertEquals("8 Glory", text(song, R.id.songtitle));
        song.favourite.performClick();
        // Un-favouriting song 8 in the opened screen shows in the list only after this refresh.
        favourites.refresh.performClick();
        assertEquals("Refreshed", snackbar(favourites));
        assertEquals(1, favourites.listview1.getCount());
        assertEquals("5 Light", favourites.listview1.getItemAtPosition(0));
        assertEquals("5 Light", text(open(favourites, 0), R.id.songtitle));
    }

    @Test
    public void shareSendsTitleTextAndLink() {
        viewSong song = open(songList(), 9);
        song.findViewById(R.id.share).performClick();
        Intent sent = shadowOf(song).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        // Title, a blank line, the body as shown on screen, two blank lines, then the store link.
        assertEquals("10 Love\n\nPlaceholder note.\n\nPlaceholder words.\n\n \t-Anon\n\n\nhttps://play.google.com/store/apps/details?id=com.zenvetia.khb1",
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void adBannerLoadsWithNetworkAndHidesWithout() {
        songList list = songList();
        viewSong song = open(list, 0);
        WebView web = song.findViewById(R.id.webView);
        // The ad page is loaded as soon as viewSong opens while a network is active.
        assertEquals("http://ads.songbook.example/khb/ads.php?id=c81e728d9d4c2f636f067f89cc14862c&target=cfcd208495d565ef66e7dff9f98764da",
                shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.getVisibility());
        // Returning true means the link is not loaded in the banner; the browser intent below
        // opens it instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://ads.songbook.example/offer"));
        Intent browser = shadowOf(song).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://ads.songbook.example/offer", browser.getDataString());
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", "http://ads.songbook.example/");
        // After a load error, the banner shows an empty page with only a viewport tag.
        assertEquals("<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"></head><body></body></html>",
                shadowOf(web).getLastLoadData().data);

        ConnectivityManager connectivity = (ConnectivityManager) song.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        song = open(list, 0);
        // With no active network, the next viewSong hides the banner entirely.
        assertEquals(View.GONE, song.findViewById(R.id.webView).getVisibility());
    }

    @Test
    public void upLeadsBackToTheSongList() {
        viewSong song = open(songList(), 0);
        // Robolectric records no navigateUpTo: the click is taken, towards the parent that the manifest names
        assertTrue(shadowOf(song).clickMenuItem(android.R.id.home));
        // The parent named for viewSong is the song list.
        assertEquals(songList.class.getName(), song.getSupportParentActivityIntent().getComponent().getClassName());
    }
}
