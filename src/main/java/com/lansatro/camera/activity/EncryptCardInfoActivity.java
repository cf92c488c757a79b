/*
 * Shows a fixed information layout and has no behaviour of its own.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.os.Bundle;

import com.lansaTro.camera.R;

public class EncryptCardInfoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.encrypt_card_info_activity_layout);
    }
}
