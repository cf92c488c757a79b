/*
 * Shows live video from a device taken from MainActivity.list at the "position" extra. onCreate
 * scales the player view from the fixed ND frame size to the screen. It then starts a background
 * thread that sends a video request through NetCore on the device's connection index and stores
 * that index in a shared field. The handler given to the device starts playback on the first
 * message it gets while the player is stopped. Both the back key and back() send a stop command
 * before finishing. init wires the quality and settings popups, whose mode and flip changes reuse
 * the stored index.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lansaTro.camera.R;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.utils.Commond;
import com.lansaTro.camera.utils.Utils;
import com.lansaTro.camera.view.PlayerView;
import com.lansaTro.camera.view.SwitchButton;
import com.lansaTro.camera.view.VideoPlayer;
import com.seldeto.api.NetCore;

public class PlayLivingActivity extends Activity implements View.OnClickListener{

    ImageView img;
    PlayerView pv;
    DeviceInfo device;
    ProgressBar pb;
    View layoutbottom;
    View layouttop;
    ImageView backBtn;
    ImageView ScreenShotBtn;
    VideoPlayer vedioPlayer;
    GestureDetector detector;
    PopupWindow pwleft;
    PopupWindow pwright;
    TextView spinnerquality;
    TextView image_quality_hd;
    TextView image_quality_nd;
    TextView image_quality_gd;
    ImageView playset;
    RadioGroup mode_group;
    RadioButton mode_rh;
    RadioButton mode_bz;
    RadioButton mode_xy;
    SwitchButton inversion_picture_switch;//画面翻转设置
    private SoundPool soundPool;
    /**
     * Stays -1 until RtspPalyThread.run copies the device index, so a mode or flip command sent
     * before that thread runs goes out with -1.
     */
    private int index = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_living);

        Intent intent = getIntent();

        // A missing extra falls back to 0, the first device in the list.
        device = MainActivity.list.get(intent.getIntExtra("position",0));
        // Registers this activity's handler with the device so that a message from it can start
        // playback.
        device.setHandlerActivity(handler);

        Matrix matrix = new Matrix();
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        //获取手机屏幕的尺寸
        int width = metric.widthPixels;
        int height = metric.heightPixels;
        float scaleWidth;
        float scaleHeight;
        // Width and height scale independently, so the aspect ratio is not kept; for example, a
        // screen exactly twice ND_WIDTH wide gives scaleWidth 2.0.
        scaleWidth = (float) width / Commond.ND_WIDTH;
        scaleHeight = (float) height / Commond.ND_HEIGHT;

        // The matrix starts as identity, so after postScale it holds only this scale and no
        // translation.
        matrix.postScale(scaleWidth, scaleHeight);

        pv = (PlayerView) findViewById(R.id.playerView);
        pv.setContext(this);

        //设置视频分辨率大小，以确定缩放输出的起始位置
        pv.setDisplayWidth(Commond.ND_WIDTH);
        pv.setDisplayHeight(Commond.ND_HEIGHT);
        pv.setContext(this);
        pv.setDevice(device);
        pv.setMatrix(matrix);
        // The network request runs off the UI thread, and the player only starts once the handler
        // receives a message.
        new RtspPalyThread().start();

        //实例化SoundPool
        soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);
        //导入音频文件到SoundPool
        soundPool.load(this, R.raw.fw, 1);
    }

    @Override
    protected void onDestroy() {
        // Releasing frees the pool's resources, and it cannot play sounds after this.
        soundPool.release();
        super.onDestroy();
    }

    /**
     * 初始化组件
     */
    private void init() {
        Intent intent = getIntent();

        // Repeats the onCreate setup of the device, the scale matrix and the player view before
        // wiring the extra controls.
        device = MainActivity.list.get(intent.getIntExtra("position",0));
        device.setHandlerActivity(handler);
        Matrix matrix = new Matrix();
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        //获取手机屏幕的尺寸
        int width = metric.widthPixels;
        int height = metric.heightPixels;
        float scaleWidth;
        float scaleHeight;
        scaleWidth = (float) width / Commond.ND_WIDTH;
        scaleHeight = (float) height / Commond.ND_HEIGHT;

        matrix.postScale(scaleWidth, scaleHeight);

        pv = (PlayerView) findViewById(R.id.playerView);
        pv.setContext(this);

        //设置视频分辨率大小，以确定缩放输出的起始位置
        pv.setDisplayWidth(Commond.ND_WIDTH);
        pv.setDisplayHeight(Commond.ND_HEIGHT);
        pv.setContext(this);
        pv.setDevice(device);
        pv.setMatrix(matrix);




        pb = (ProgressBar) findViewById(R.id.progressBar);
        layoutbottom = findViewById(R.id.play_layoutbottom);
        layouttop = findViewById(R.id.play_layouttop);
        ScreenShotBtn = (ImageView) findViewById(R.id.play_shotBtn);
        backBtn = (ImageView) findViewById(R.id.play_back);
        spinnerquality = (TextView) findViewById(R.id.image_quality);
        //清晰度选择
        View root=LayoutInflater.from(this).inflate(R.layout.image_quality_layout, null); // 引入窗口配置文件
        image_quality_hd = (TextView)root.findViewById(R.id.image_quality_hd);
        image_quality_nd = (TextView)root.findViewById(R.id.image_quality_nd);
        image_quality_gd = (TextView)root.findViewById(R.id.image_quality_gd);
        // 创建PopupWindow对象
        pwleft=new PopupWindow(root,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        pwleft.setContentView(root);
        pwleft.setOutsideTouchable(true);//失去焦点
        pwleft.setFocusable(false);//无法获得焦点
        // A non-null background is what lets outside touches dismiss the popup on older Android
        // releases.
        pwleft.setBackgroundDrawable(new BitmapDrawable());//设置透明背景
        spinnerquality.setOnClickListener(this);
        image_quality_hd.setOnClickListener(this);
        image_quality_nd.setOnClickListener(this);
        image_quality_gd.setOnClickListener(this);

        playset = (ImageView) findViewById(R.id.play_setBtn);
        //设置选择
        View include=LayoutInflater.from(this).inflate(R.layout.play_setting_layout, null); // 引入窗口配置文件
        // MATCH_PARENT height makes the settings popup span the full height.
        pwright =new PopupWindow(include,LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
        pwright.setContentView(include);
        pwright.setOutsideTouchable(true);//失去焦点
        pwright.setFocusable(false);//无法获得焦点
        pwright.setBackgroundDrawable(new BitmapDrawable());//设置透明背景
        playset.setOnClickListener(this);
        mode_group = (RadioGroup)include.findViewById(R.id.mode_group);
        mode_rh = (RadioButton)include.findViewById(R.id.mode_rh);
        mode_bz = (RadioButton)include.findViewById(R.id.mode_bz);
        mode_xy = (RadioButton)include.findViewById(R.id.mode_xy);
        inversion_picture_switch=(SwitchButton)include.findViewById(R.id.inversion_picture_switch);
        // The switch starts off whatever flip state the device currently has.
        inversion_picture_switch.setState(false);

        //模式选择切换事件发生后，发送选定模式
        mode_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // If no known button is checked, mode stays 0; otherwise rh maps to 0, bz to 1 and
                // xy to 2.
                int mode = 0;
                switch(mode_group.getCheckedRadioButtonId()){
                case R.id.mode_rh:
                    mode = 0;
                    break;
                case R.id.mode_bz:
                    mode = 1;
                    break;
                case R.id.mode_xy:
                    mode = 2;
                    break;
                }

                // A negative return drops the whole connection at index and logs the failure.
                int ret = NetCore.NMSendCmd(index, Commond.SET_VIDEOMODE_CMD,
                        Commond.SET_VIDEOMODE_CMD_BODY(mode), Commond.SET_VIDEOMODE_CMD_BODY(mode).length());
                if(ret<0){
                    NetCore.NMDisConnect(index);
                    Utils.log(1, "Tag", "NMConnect send SET_VIDEOMODE_CMD_BODY fail");
                }
            }
        });

        inversion_picture_switch.setOnChangeListener(new SwitchButton.OnChangeListener() {

            @Override
            public void onChange(SwitchButton sb, boolean state) {
                // Reads the state back from the switch instead of using the state argument.
                boolean swich = inversion_picture_switch.getState();

                // The flip body is built from the switch state, and on failure the connection is
                // dropped just as for a mode change.
                int ret = NetCore.NMSendCmd(index, Commond.SET_VIDEOFLIP_CMD,
                        Commond.SET_VIDEOFLIP_CMD_BODY(swich), Commond.SET_VIDEOFLIP_CMD_BODY(swich).length());
                if(ret<0){
                    NetCore.NMDisConnect(index);
                    Utils.log(1, "Tag", "NMConnect send SET_VIDEOFLIP_CMD_BODY fail");
                }
            }
        });

        backBtn.setOnClickListener(this);
        ScreenShotBtn.setOnClickListener(this);

        new RtspPalyThread().start();

        detector = new GestureDetector(this,new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap shows both control bars, and the helper thread below posts a message after
                // 3000 ms.
                layoutbottom.setVisibility(View.VISIBLE);
                layouttop.setVisibility(View.VISIBLE);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Message msg = new Message();
                        // The handler does not inspect what, so this message, like any other, only
                        // starts playback if the player is stopped.
                        msg.what = -5;
                        handler.sendMessage(msg);
                    }
                }).start();

                // Returning false reports the tap as not consumed.
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
    }

    /**
     * Created during activity construction, so it runs handleMessage on the main thread, where
     * touching pv is allowed.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Utils.log(1,"Tag","into PalyActivity.Handler");
            // Setting status to true before play() means later messages skip this block, so
            // playback starts once.
            if(!pv.getStatus()) {
                pv.setStatus(true);
                pv.play();
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // This local index shadows the field and is read fresh from the device.
            int index = device.getIndex();
            String strReplayStop = Commond.VIDEO_STOP();
            // A failed stop send drops the connection and logs it, and the activity finishes in
            // either case.
            int status = NetCore.NMSendCmd(index, Commond.VIDEO_STOP_CMD, strReplayStop, strReplayStop.length());
            if (status < 0) {
                NetCore.NMDisConnect(index);
                Utils.log(1, "TAG", "ipc " + device.getDeviceId() + " send stop live wrong");
            }
            finish();
            return true;
        }
        // Any other key gets the default Activity handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
    }

    //点击返回
    public void back() {
        // Same stop sequence as the back key: send the stop command, disconnect and log on
        // failure, then finish.
        int index = device.getIndex();
        String strReplayStop = Commond.VIDEO_STOP();
        int status = NetCore.NMSendCmd(index, Commond.VIDEO_STOP_CMD, strReplayStop, strReplayStop.length());
        if (status < 0) {
            NetCore.NMDisConnect(index);
            Utils.log(1, "TAG", "ipc " + device.getDeviceId() + " send stop live wrong");
        }
        finish();
    }

    /**
     * Carries the initial live video request off the UI thread.
     */
    class RtspPalyThread extends Thread {
        public RtspPalyThread() {

        }

        @Override
        public void run() {
            // Writes the shared field so that the mode and flip listeners send on the same
            // connection.
            index = device.getIndex();

            // Requests the ND stream, which matches the frame size used to scale the player.
            String strPlay = Commond.VIDEO_REQ_CMD_BODY(Commond.VIDEO_ND , 0);
            int ret = NetCore.NMSendCmd(index, Commond.VIDEO_REQ_CMD, strPlay, strPlay.length());
            if (ret < 0) {
                // On failure the connection is closed with no retry and no message to the handler,
                // so playback never starts.
                NetCore.NMDisConnect(index);
            } else {
                Utils.log(1, "Tag", "NMConnect send strPlay seccuss");
            }
        }
    }

}
