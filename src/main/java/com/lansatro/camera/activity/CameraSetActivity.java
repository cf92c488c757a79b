/*
 * Shows one camera's picture, id and name with a menu of setting rows, and opens a settings screen
 * for each row tapped. Every row except the encrypt one passes the same list position, so each
 * child screen reads the same DeviceInfo from MainActivity.list. onResume points the device's
 * handler back at this screen and closes it unless the login status is admin or guest. A
 * NET_DISCONNECT message to that handler shows a toast and closes the screen. The encrypt row is
 * hidden unless the caller passes the encryptCardable extra as true.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lansaTro.camera.R;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.utils.BitmapUtil;
import com.lansaTro.camera.utils.Commond;
import com.lansaTro.camera.utils.Utils;
import com.lansaTro.camera.view.MenuItemWidget;

import java.io.File;

public class CameraSetActivity extends Activity implements MenuItemWidget.OnMenuClickListener
{

    private MenuItemWidget mediaSetBtn;
    private MenuItemWidget passwordSetBtn;
    private MenuItemWidget netSetBtn;
    private MenuItemWidget alertSetBtn;
    private MenuItemWidget recordSetBtn;
    private MenuItemWidget saveSetBtn;
    private MenuItemWidget timeSetBtn;
    private MenuItemWidget emailSetBtn;
    private MenuItemWidget ptzSetBtn;
    private MenuItemWidget encryptSetBtn;
    ImageView cameraImg;
    TextView cameraID;
    TextView cameraName;

    /**
     * Index into MainActivity.list, read from the "position" extra (0 when the extra is missing)
     * and forwarded to the child settings screens.
     */
    private int position;
    private DeviceInfo ipcInfo;

    /**
     * Fallback value for the encryptCardable extra.
     */
    boolean encryptCardableDefault;

    boolean encryptCardable;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_set_activity_layout);
        init();
        Intent intent = getIntent();
        position = intent.getIntExtra("position", 0);

        // The position must lie inside MainActivity.list, because list.get throws for an index out
        // of range.
        ipcInfo = MainActivity.list.get(position);
        String devicePic = ipcInfo.getDevicePic();
        // The fallback encryptCardableDefault is never assigned and so is false. The encrypt row
        // stays visible only when the caller passes true.
        encryptCardable = intent.getBooleanExtra("encryptCardable", encryptCardableDefault);

        // The saved picture is decoded only when its file exists and is non-empty; otherwise the
        // image view keeps what the layout gives it.
        File file = new File(Utils.Path_pic + File.separator + devicePic);
        if (file.exists() && file.length()>0) {
            cameraImg.setImageBitmap(BitmapUtil.decodeBitmap(this,
                    Utils.Path_pic + File.separator + devicePic, 100, 75));
        }
        cameraID.setText(ipcInfo.getDeviceId());
        // getDeviceName must not be null, since equals is called on it; an empty name leaves the
        // layout's default text in place.
        if (!ipcInfo.getDeviceName().equals("")) {
            cameraName.setText(ipcInfo.getDeviceName());
        }
        if (!encryptCardable){
            encryptSetBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Must run after setContentView, because findViewById searches the layout set there. Each menu
     * row gets this activity as its listener, so every tap arrives in onMenuClick.
     */
    private void init()
    {
        this.cameraImg = (ImageView) findViewById(R.id.cameraImg);
        this.cameraID = (TextView) findViewById(R.id.cameraID);
        this.cameraName = (TextView) findViewById(R.id.cameraName);

        this.mediaSetBtn = (MenuItemWidget) findViewById(R.id.mediaSetBtn);
        this.mediaSetBtn.setOnMenuClickListener(this);

        this.passwordSetBtn = (MenuItemWidget) findViewById(R.id.passwordSetBtn);
        this.passwordSetBtn.setOnMenuClickListener(this);

        this.netSetBtn = (MenuItemWidget) findViewById(R.id.netSetBtn);
        this.netSetBtn.setOnMenuClickListener(this);

        this.alertSetBtn = (MenuItemWidget) findViewById(R.id.alertSetBtn);
        this.alertSetBtn.setOnMenuClickListener(this);

        this.recordSetBtn = (MenuItemWidget) findViewById(R.id.recordSetBtn);
        this.recordSetBtn.setOnMenuClickListener(this);

        this.saveSetBtn = (MenuItemWidget) findViewById(R.id.saveSetBtn);
        this.saveSetBtn.setOnMenuClickListener(this);

        this.encryptSetBtn = (MenuItemWidget) findViewById(R.id.encryptSetBtn);
        this.encryptSetBtn.setOnMenuClickListener(this);

        this.timeSetBtn = (MenuItemWidget) findViewById(R.id.timeSetBtn);
        this.timeSetBtn.setOnMenuClickListener(this);

        this.emailSetBtn = (MenuItemWidget) findViewById(R.id.emailSetBtn);
        this.emailSetBtn.setOnMenuClickListener(this);

        this.ptzSetBtn = (MenuItemWidget) findViewById(R.id.ptzSetBtn);
        this.ptzSetBtn.setOnMenuClickListener(this);
    }

    @Override
    public void onMenuClick(View view)
    {
        // Dispatches on the tapped row's view id; an id with no case is ignored.
        switch (view.getId())
        {
            case R.id.mediaSetBtn:
                Intent intent = new Intent(this, MediaSetActivity.class);
                intent.putExtra("position", position);
                startActivity(intent);
                break;

            case R.id.passwordSetBtn:
                Intent intent1 = new Intent(this, PasswordSetActivity.class);
                intent1.putExtra("position", position);
                startActivity(intent1);
                break;

            case R.id.netSetBtn:
                Intent intent2 = new Intent(this, NetSetActivity.class);
                intent2.putExtra("position", position);
                startActivity(intent2);
                break;

            case R.id.alertSetBtn:
                Intent intent3 = new Intent(this, AlertSetActivity.class);
                intent3.putExtra("position", position);
                startActivity(intent3);
                break;

            case R.id.emailSetBtn:
                Intent intent4 = new Intent(this, EmailSetActivity.class);
                intent4.putExtra("position", position);
                startActivity(intent4);
                break;
            case R.id.recordSetBtn:
                Intent intent5 = new Intent(this, RecordTimeSetActivity.class);
                intent5.putExtra("position", position);
                // The record-time screen also gets an "activity" extra that names this screen as
                // its caller.
                intent5.putExtra("activity", "CameraSetActivity");
                startActivity(intent5);
                break;

            case R.id.saveSetBtn:
                Intent intent6 = new Intent(this, StorageSetActivity.class);
                intent6.putExtra("position", position);
                startActivity(intent6);
                break;

            case R.id.timeSetBtn:
                Intent intent7 = new Intent(this, TimeSetActivity.class);
                intent7.putExtra("position", position);
                startActivity(intent7);
                break;

            case R.id.ptzSetBtn:
                Intent intent8 = new Intent(this, PtzSetActivity.class);
                intent8.putExtra("position", position);
                startActivity(intent8);
                break;

            // The pairing screen is opened without the position extra.
            case R.id.encryptSetBtn:
                Intent intent10 = new Intent(this, EncryptCardPairActivity.class);
                startActivity(intent10);
                break;

            default:
                break;

        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Child screens such as EmailSetActivity register their own handler on the device, so this
        // call takes the device's messages back when the user returns here.
        ipcInfo.setHandlerActivity(m_handler);
        // Any status other than admin or guest login closes the screen at once, and the heartbeat
        // is started only on the logged-in branch.
        if (ipcInfo.getStatus() != Commond.LOGIN_STATUS_ADMIN && ipcInfo.getStatus() != Commond.LOGIN_STATUS_GUEST)
        {
            this.finish();
        }
        else
        {
            Utils.startHeartThread();
        }
    }

    /**
     * Created while the activity is built on the main thread, so messages are handled there. Only
     * NET_DISCONNECT is acted on, and other message codes are ignored.
     */
    Handler m_handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            switch (msg.what)
            {

                case Commond.NET_DISCONNECT:
                    Toast.makeText(CameraSetActivity.this, R.string.network_disconnect,
                            Toast.LENGTH_LONG).show();
                    CameraSetActivity.this.finish();
                    break;

                default:
                    break;
            }
        }
    };

}
