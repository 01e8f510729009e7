package com.test;

import android.os.Bundle;

import com.jaldatec.common.MainActivity;

/**
 * Adds nothing beyond forwarding onCreate, so all behaviour comes from MainActivity.
 */
public class Main extends MainActivity {

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
