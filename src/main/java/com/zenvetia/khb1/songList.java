/*
 * Lists songs from the local SQLite table Songs as "ID Title" rows and opens the tapped song in
 * viewSong. The "Type" extra picks the mode. With 1 it shows only rows with Favourite=1, plus a
 * refresh button. Any other value shows every song, with a search box and a button that launches
 * this same activity in favourites mode. Each load opens the database, copies the cursor into two
 * parallel arrays, closes both, and installs a fresh adapter together with a click listener bound
 * to that load's ID array. Typing in the search box replaces the list with matches on title or
 * exact ID.
 */
package com.zenvetia.khb1;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

public class songList extends AppCompatActivity {
    EditText inputSearch;
    ListView listview1;
    /**
     * Opened and closed around every query rather than held open; each load reassigns this field.
     */
    SQLiteDatabase mydatabase;
    Button favourite;
    Button refresh;
    Cursor resultSet;
    String sql;
    int type;
    ArrayAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Khawhar Hlabu");
        inputSearch = findViewById(R.id.inputSearch);
        listview1 = findViewById(R.id.listView1);
        favourite = findViewById(R.id.favButton);
        refresh = findViewById(R.id.refreshButton);

        Intent intent = getIntent();
        type = intent.getIntExtra("Type", 0);

        if (type == 1) {
            setTitle("Favourites");
            favourite.setVisibility(View.GONE);
            inputSearch.setVisibility(View.GONE);
            // Favourites mode hides the search box, so searchData never runs in this mode and the
            // list stays filtered.
            sql = "Select ID, Favourite, Title, Body from Songs where Favourite=1";
        } else {
            setTitle("Song list");
            refresh.setVisibility(View.GONE);
            favourite.setVisibility(View.VISIBLE);
            sql = "Select ID, Favourite, Title, Body from Songs";
        }

        mydatabase = openOrCreateDatabase("BibleZLC", MODE_PRIVATE, null);
        resultSet = mydatabase.rawQuery(sql, null);
        // On an empty result moveToFirst returns false, but count is then 0, so the loop below
        // reads nothing.
        resultSet.moveToFirst();
        int count = resultSet.getCount();
        String[] listitems = new String[count];
        String[] listid = new String[count];
        // Column 0 is ID and column 2 is Title. For ID 7 titled "Abc" the row text becomes "7 Abc"
        // and listid holds "7". viewSong later parses the ID back from this leading token.
        for (int i = 0; i < count; i++) {
            listid[i] = resultSet.getString(0);
            listitems[i] = resultSet.getString(0) + " " + resultSet.getString(2);
            resultSet.moveToNext();
        }

        resultSet.close();
        mydatabase.close();

        adapter = new ArrayAdapter<String>(this, R.layout.rowlayout, R.id.label, listitems);
        listview1.setAdapter(adapter);
        // The listener reads the listid array from this same load, so click positions line up with
        // the adapter set just above.
        listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(songList.this, viewSong.class);
                // SongID is parsed from the stored ID text, so IDs must be numeric strings;
                // SongTitle carries the full row text.
                intent.putExtra("SongID", Integer.parseInt(listid[position]));
                intent.putExtra("SongTitle", listview1.getItemAtPosition(position).toString());
                startActivity(intent);

            }
        });

        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs a fresh database query on every text change, deletions included.
                searchData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        favourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts a new instance in favourites mode on top of this one.
                Intent intent = new Intent(songList.this, songList.class);
                intent.putExtra("Type", 1);
                startActivity(intent);
            }
        });

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Refreshed", Snackbar.LENGTH_SHORT).setAction("Action", null).show();
                // Re-reading from the database picks up favourite flags changed in viewSong since
                // this list was built.
                if (type == 1) {
                    sql = "Select ID, Favourite, Title, Body from Songs where Favourite=1";
                } else {
                    sql = "Select ID, Favourite, Title, Body from Songs";
                }

                mydatabase = openOrCreateDatabase("BibleZLC", MODE_PRIVATE, null);
                resultSet = mydatabase.rawQuery(sql, null);
                resultSet.moveToFirst();
                int count = resultSet.getCount();
                String[] listitems = new String[count];
                String[] listid = new String[count];

                for (int i = 0; i < count; i++) {
                    listid[i] = resultSet.getString(0);
                    listitems[i] = resultSet.getString(0) + " " + resultSet.getString(2);
                    resultSet.moveToNext();
                }

                resultSet.close();
                mydatabase.close();

                adapter = new ArrayAdapter<String>(songList.this, R.layout.rowlayout, R.id.label, listitems);
                listview1.setAdapter(adapter);
                // Rebinding is required here: the previous listener still points at the old listid
                // array, which may differ in length and order.
                listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        Intent intent = new Intent(songList.this, viewSong.class);
                        intent.putExtra("SongID", Integer.parseInt(listid[position]));
                        intent.putExtra("SongTitle", listview1.getItemAtPosition(position).toString());
                        startActivity(intent);

                    }
                });

            }
        });
    }

    /**
     * Replaces the list with rows whose Title contains the text or whose ID equals it, both passed
     * as bound arguments. Typing "12" gives the arguments "%12%" and "12", so song 12 and any
     * title containing "12" appear. Empty text gives "%%", which matches every non-null title. The
     * query ignores the mode.
     */
    void searchData(String title) {

        sql = "Select ID, Favourite, Title, Body from Songs where Title like ? or ID=?";

        mydatabase = openOrCreateDatabase("BibleZLC", MODE_PRIVATE, null);
        resultSet = mydatabase.rawQuery(sql, new String[]{"%" + title + "%", title});
        resultSet.moveToFirst();
        int count = resultSet.getCount();
        String[] listitems = new String[count];
        String[] listid = new String[count];


        for (int i = 0; i < count; i++) {
            listid[i] = resultSet.getString(0);
            listitems[i] = resultSet.getString(0) + " " + resultSet.getString(2);
            resultSet.moveToNext();
        }

        resultSet.close();
        mydatabase.close();

        adapter = new ArrayAdapter<String>(songList.this, R.layout.rowlayout, R.id.label, listitems);
        listview1.setAdapter(adapter);
        // Same rebinding as in refresh, keeping clicks tied to this search's results.
        listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(songList.this, viewSong.class);
                intent.putExtra("SongID", Integer.parseInt(listid[position]));
                intent.putExtra("SongTitle", listview1.getItemAtPosition(position).toString());
                startActivity(intent);

            }
        });

    }

}
