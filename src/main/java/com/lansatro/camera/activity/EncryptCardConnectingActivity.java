/*
 * Connects to a device by the id and password from the intent, logs in, fetches its current
 * picture, and adds the device to the local database. init connects and sends the login command,
 * and callBack handles each reply. An accepted login requests the picture; a rejected one shows a
 * toast, disconnects and closes the screen. The picture reply stores the bytes, disconnects, and
 * posts to dialogHandler, which writes a .jpg file and then saves the device if its id is new. The
 * CustomDialog shown after a save closes the screen through ensure.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.lansaTro.camera.R;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.utils.Commond;
import com.lansaTro.camera.view.CustomDialog;
import com.lansaTro.camera.view.LoadingDialog;
import com.seldeto.api.NetCore;
import com.wangli.FinalDb;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class EncryptCardConnectingActivity extends Activity implements View.OnClickListener, CustomDialog.OnClickListener {
    private int index;
    /**
     * Written by callBack when the picture arrives and read by dialogHandler after the message is
     * posted.
     */
    private byte[] image;
    private Button backBtn;
    private LoadingDialog loadingDialog;
    private WifiManager.MulticastLock multicastLock;
    private String deviceId;
    private String devicePass;
    private FinalDb finalDb;

    private CustomDialog customDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.encrypt_card_connecting_activity_layout);
        init();
    }

    private void init(){
        Intent intent = getIntent();
        deviceId = String.valueOf(intent.getStringExtra("deviceId"));
        devicePass = String.valueOf(intent.getStringExtra("devicePass"));
        backBtn = (Button) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        customDialog = CustomDialog.newInstance();
        customDialog.setOnClickListener(this);

        // A return of -1 counts as failure: the screen shows a toast and closes without sending a
        // login.
        index = NetCore.NMConnect(deviceId, this);
        if (index == -1) {
            Toast.makeText(this,
                    this.getResources().getString(
                            R.string.connect_device_fail_toast),
                    Toast.LENGTH_SHORT).show();
            this.finish();
        } else {
            // The send's return value is not checked; the login reply is handled in callBack under
            // LOGIN_CMD.
            NetCore.NMSendCmd(index, Commond.LOGIN_CMD,
                    Commond.LOGIN_CMD_BODY(devicePass), Commond
                            .LOGIN_CMD_BODY(devicePass).length());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_btn:
                this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Called when the dialog is confirmed: it dismisses the dialog and closes this screen.
     */
    @Override
    public void ensure() {
        customDialog.dismiss();
        this.finish();
    }

    public void callBack(int cmd, byte[] resp) throws IOException {
        String resultData;

        switch (cmd) {
            case Commond.LOGIN_CMD:
                resultData = new String(resp);
                // The reply must hold a "check" entry, because equals is called on it; only "0" or
                // "1" lets the picture request go out.
                HashMap<String, String> data = Commond.LOGIN_CMD_RESULT(
                        resultData, 2);
                System.out.println("data:" + data);
                if (data.get("check").equals("0")
                        || data.get("check").equals("1")) {
                    int res2 = NetCore.NMSendCmd(index,
                            Commond.GET_CURRENTPIC_CMD,
                            Commond.GET_CURRENTPIC_CMD_BODY(), Commond
                                    .GET_CURRENTPIC_CMD_BODY().length());
                    System.out.println("res:" + res2);
                } else {
                    // callBack runs on the library's thread: the toast goes to the main thread.
                    runOnUiThread(new Runnable() { public void run() {
                    Toast.makeText(
                            EncryptCardConnectingActivity.this,
                            getResources().getString(
                                    R.string.password_fail_toast),
                            Toast.LENGTH_SHORT).show();
                    } });
                    NetCore.NMDisConnect(index);
                    this.finish();
                }
                break;

            // The bytes are kept in the image field and the connection is closed before the main
            // thread is told to save them.
            case Commond.GET_CURRENTPIC_CMD:
                System.out.println("image return:" + resp.length);
                image = Commond
                        .GET_CURRENTPIC_CMD_RESULT(resp);
                System.out.println("image return:" + image);
                NetCore.NMDisConnect(index);

                // The file write, database lookup and dialog all run in dialogHandler on the main
                // thread.
                dialogHandler.sendEmptyMessage(0);
                break;
            default:
                break;
        }
    }

    // Handler ipc 图片
    private Handler dialogHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The file is written only when external storage is mounted and the picture is
            // non-empty; otherwise a toast shows. The database step below runs either way.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)
                    && image != null && image.length > 0) {
                File dir = new File(Environment.getExternalStorageDirectory(),
                        "camera");
                // mkdir creates only this one folder under the storage root.
                if (!dir.exists()) {
                    dir.mkdir();
                }
                // The file name is the current time in milliseconds plus ".jpg", so each saved
                // picture gets a new name.
                String imageName = System.currentTimeMillis() + ".jpg";

                File imageFile = new File(dir,imageName);

                try {
                    OutputStream os = new FileOutputStream(imageFile);
                    InputStream is = new ByteArrayInputStream(image);
                    IOUtils.copy(is,os);
                    os.close();

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(
                        EncryptCardConnectingActivity.this,
                        EncryptCardConnectingActivity.this
                                .getResources().getString(
                                        R.string.save_image_sdcard_toast),
                        Toast.LENGTH_SHORT).show();
            }

            finalDb = CameraApplication.instance.getFinalDb();
            // Any double quote in the id is doubled so it stays inside the quoted literal: the id
            // ab"c becomes deviceId = "ab""c".
            List<DeviceInfo> storedDevices = finalDb.findAllByWhere(DeviceInfo.class,
                    "deviceId = \"" + deviceId.replace("\"", "\"\"") + "\"");

            DeviceInfo deviceInfo = new DeviceInfo();
            // A null or empty result counts as a new device, saved with its id and password. A
            // match shows the exists toast and closes the screen.
            if (storedDevices == null || storedDevices.isEmpty()) {
                deviceInfo.setDeviceId(deviceId);
                deviceInfo.setDevicePass(devicePass);
                finalDb.save(deviceInfo);
                // Showing the dialog keeps the screen open until ensure closes it.
                customDialog.show(EncryptCardConnectingActivity.this);
            } else {
                Toast.makeText(
                        EncryptCardConnectingActivity.this,
                        getResources().getString(
                                R.string.device_exist_toast),
                        Toast.LENGTH_SHORT).show();
                EncryptCardConnectingActivity.this
                        .finish();
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
    }
}
