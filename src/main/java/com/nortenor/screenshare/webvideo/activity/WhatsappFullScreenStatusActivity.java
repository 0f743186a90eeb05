package com.nortenor.screenshare.webvideo.activity;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

/**
 * Hosts StatusVideoFragment pages; statuses are saved into savedFolder.
 */
public class WhatsappFullScreenStatusActivity extends AppCompatActivity {
    public File savedFolder;
}
