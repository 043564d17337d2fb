/*
 * Copies the incoming intent so that its data, type and extras carry over, retargets it at
 * OpenItemActivity, and finishes at once.
 */
package com.obdetor.filesecure.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Receives the VIEW intents of other apps (files, attachments, links) and hands each one, with its
 * data, type and read grant, to OpenItemActivity. It shows nothing and closes at once;
 * OpenItemActivity.showResult leaves it out of the chooser so the app does not offer its own
 * output to itself.
 */
public class AcceptContentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(getIntent());
        intent.setClass(this, OpenItemActivity.class);
        // The read grant flag goes out with the forwarded intent; with no animation and
        // overridePendingTransition(0, 0), no blank screen flashes between the two activities.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }
}
