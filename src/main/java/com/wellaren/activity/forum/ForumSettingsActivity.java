package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/** The forum's settings screen; nothing opens it yet. */
public final class ForumSettingsActivity extends AppCompatActivity {
}
