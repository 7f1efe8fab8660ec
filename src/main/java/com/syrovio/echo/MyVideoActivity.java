/*
 * Lists the .jpg files of the external storage folder "Text On Photo DAS", newest modification
 * time first, as Image entries. It shows a centred message when there are none, or else a
 * three-column grid. Each entry's id is its index in images, so grid position, list index and id
 * agree. A tap passes that entry's path to InsertBackgroundDoneActivity under
 * AddTextToTemplate.LINK_PHOTO.
 */
package com.syrovio.echo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.syrovio.echo.selectphoto.adapter.CustomImageSelectAdapter;
import com.syrovio.echo.selectphoto.model.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The photos the editor saved in "Text On Photo DAS", newest first, three to a row. A tap opens
 * the done screen on that photo.
 */
public class MyVideoActivity extends Activity {

    public GridView gridView;
    public ArrayList<Image> images = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        FrameLayout layoutMain = new FrameLayout(this);
        layoutMain.setBackgroundColor(Color.parseColor("#616161"));
        setContentView(layoutMain);

        // listFiles returns null when the folder is missing or unreadable; the check below treats
        // that like an empty folder.
        File[] files = new File(Environment.getExternalStorageDirectory(), "Text On Photo DAS").listFiles();
        if (files != null) {
            // The comparator is reversed so the newest file comes first; filtering afterwards
            // keeps that order.
            Arrays.sort(files, Comparator.comparingLong(File::lastModified).reversed());
            for (File file : files) {
                if (file.getName().endsWith(AppConst.prefixImageJPG)) {
                    // images.size() is read before the add, so ids run 0, 1, 2… in grid order.
                    images.add(new Image(images.size(), file.getName(), file.getPath(), false));
                }
            }
        }
        if (images.isEmpty()) {
            TextView textEmpty = new TextView(this);
            textEmpty.setText("No saved photos yet");
            textEmpty.setTextColor(Color.WHITE);
            textEmpty.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            layoutMain.addView(textEmpty);
            // Returning here means gridView is never created.
            return;
        }
        gridView = new GridView(this);
        gridView.setNumColumns(3);
        // Each cell is a third of Intro.width, matching the three columns.
        gridView.setAdapter(new CustomImageSelectAdapter(this, images, Intro.width / 3));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyVideoActivity.this, InsertBackgroundDoneActivity.class);
                // position indexes images directly because the adapter was built on this same
                // list.
                intent.putExtra(AddTextToTemplate.LINK_PHOTO, images.get(position).path);
                startActivity(intent);
            }
        });
        layoutMain.addView(gridView);
    }
}
