/*
 * Offers two choices for adding an encrypt card device: the scan button opens the QR capture
 * screen, and the ensure button opens the connecting screen. Neither choice puts extras on its
 * intent or waits for a result.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lansaTro.camera.R;
import com.lansaTro.zxing.activity.CaptureActivity;

public class EncryptCardInputActivity extends Activity implements View.OnClickListener{
    private Button scanBtn;
    private Button ensureBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.encrypt_card_input_activity_layout);
        init();
    }

    /**
     * Both buttons route to onClick, which dispatches on the view id and ignores any other id.
     */
    private void init(){
        scanBtn = (Button) findViewById(R.id.scanBtn);
        ensureBtn = (Button) findViewById(R.id.ensureBtn);
        scanBtn.setOnClickListener(this);
        ensureBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.scanBtn:
                Intent intent = new Intent(this, CaptureActivity.class);
                startActivity(intent);
                break;
            case R.id.ensureBtn:
                Intent intent1 = new Intent(this, EncryptCardConnectingActivity.class);
                startActivity(intent1);
                break;
            default:
                break;
        }
    }
}
