/*
 * Opens or creates the private "BibleZLC" SQLite database, makes sure the Songs table exists, and
 * fills it from the bundled songs.txt asset only while the table is empty. It then closes the
 * connection. The remaining handlers are click targets that start the song list, information and
 * about screens. The information screen gets an integer id taken from the clicked view's tag.
 */
package com.zenvetia.khb1;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class MainActivity extends AppCompatActivity {
    /**
     * Open only inside onCreate: closed at the end of it, so fillSongs must run before that close.
     */
    SQLiteDatabase mydatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mydatabase = openOrCreateDatabase("BibleZLC", MODE_PRIVATE, null);
        mydatabase.execSQL("Create table if not exists Songs (ID integer primary key, Favourite integer, Title text, Body text, Author text, Note text)");
        // Seeding only an empty table keeps later starts from resetting Favourite flags the user
        // has set.
        if (DatabaseUtils.queryNumEntries(mydatabase, "Songs") == 0) {
            fillSongs();
        }
        mydatabase.close();
    }

    // One tab-separated line a song: ID, Favourite, Title, Body, Author, Note
    void fillSongs() {
        // All inserts share one transaction: if reading fails, endTransaction runs without
        // setTransactionSuccessful and rolls back, so the table stays empty and the next start
        // seeds again.
        mydatabase.beginTransaction();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open("songs.txt"), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // The limit -1 keeps trailing empty fields, so "3\t0\tT\tB\tA\t" gives six values
                // with an empty Note instead of five; the text values go into integer-affinity
                // columns as numbers.
                mydatabase.execSQL("Insert into Songs values (?, ?, ?, ?, ?, ?)", line.split("\t", -1));
            }
            mydatabase.setTransactionSuccessful();
        } catch (IOException e) {
            // Turns a missing or unreadable asset into a crash of onCreate; the finally block
            // still ends the transaction first.
            throw new IllegalStateException(e);
        } finally {
            mydatabase.endTransaction();
        }
    }

    public void openSongList(View view) {
        startActivity(new Intent(this, songList.class));
    }

    public void openInformation(View view) {
        Intent intent = new Intent(this, information.class);
        // The clicked view's tag must hold integer text; a missing tag or non-numeric text throws
        // here.
        intent.putExtra("id", Integer.parseInt(view.getTag().toString()));
        startActivity(intent);
    }

    public void openAbout(View view) {
        startActivity(new Intent(this, about.class));
    }
}
