package com.zhaoss.weixinrecorded.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the recorder library's screen, a camera's UI: it takes no real shot. It creates an
 * empty capture file in the folder it is given, a photo for type 1, else a video with a cover,
 * and finishes with result code 1002.
 */
public class RecordedActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File dir = new File(Environment.getExternalStorageDirectory(), getIntent().getStringExtra("folder"));
        String name = String.valueOf(System.currentTimeMillis());
        boolean photo = getIntent().getIntExtra("type", 3) == 1;
        File file = new File(dir, name + (photo ? ".jpg" : ".mp4"));
        File cover = new File(dir, name + ".jpg");
        Intent data = new Intent().putExtra("image", "");
        try {
            dir.mkdirs();
            file.createNewFile();
            data.putExtra("type", photo ? "photo" : "video");
            data.putExtra("path", file.getAbsolutePath());
            if (!photo) {
                cover.createNewFile();
                data.putExtra("image", cover.getAbsolutePath());
            }
        } catch (IOException e) {
            data.putExtra("info", e.getMessage());
        }
        setResult(1002, data);
        finish();
    }
}
