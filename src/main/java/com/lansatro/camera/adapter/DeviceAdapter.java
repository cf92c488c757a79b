/*
 * Binds a list of DeviceInfo cameras to rows of a ListView and wires each row's controls to
 * actions. getView fills a recycled row from the device at that position (id, name, login-status
 * icon and text, AP-mode badge, snapshot from Utils.Path_pic) and attaches new listeners that
 * carry the position. Play, settings, edit and the image tap open an activity only while
 * Utils.workDev equals Utils.NO_DEV, and then store the position there. An image tap on a device
 * that is not logged in can start a thread that joins a Wi-Fi network and may then post a message
 * to listhandler. The menu button and a long press toggle a per-row action bar and scroll the list
 * through that same handler.
 */
package com.lansaTro.camera.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansaTro.camera.R;
import com.lansaTro.camera.activity.CameraEditActivity;
import com.lansaTro.camera.activity.CameraSetActivity;
import com.lansaTro.camera.activity.MainActivity;
import com.lansaTro.camera.activity.PlayActivity;
import com.lansaTro.camera.activity.PlaybackActivity;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.db.MyAlertDialog;
import com.lansaTro.camera.db.MyWifiManager;
import com.lansaTro.camera.utils.BitmapUtil;
import com.lansaTro.camera.utils.Commond;
import com.lansaTro.camera.utils.Utils;
import com.lansaTro.camera.view.RoundImageView;

import java.io.File;
import java.util.Calendar;
import java.util.List;

public class DeviceAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Rows are read from this list by index at bind and click time. DeleteClick removes from it
     * directly, so the caller's list object is what changes.
     */
    private List<DeviceInfo> data;
    private ListView listview;
    /**
     * Shared by the scroll runnables and by the two connect threads, which post empty messages
     * with what -6 or -5 to it.
     */
    private Handler listhandler;

    public DeviceAdapter(Context context, List<DeviceInfo> data,ListView listview,Handler listhandler){
        this.context=context;
        this.data=data;
        this.layoutInflater = LayoutInflater.from(context);
        this.listview=listview;
        this.listhandler=listhandler;
    }

    public int getCount(){
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * One pair of timestamps for the whole adapter, so the double-tap guard in intoplayClick
     * covers image taps on every row, not just one.
     */
    private long lastClickTime = 0;
    private long currentTime = 1001;

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        final ViewHolder holder;
        // Inflation and view lookups happen only for a new row. The holder is kept as the view's
        // tag, so a recycled view reuses its lookups.
        if(convertView==null){
            holder=new ViewHolder();
            convertView= layoutInflater.inflate(R.layout.device_adapter_layout,null);
            holder.cameraImg=(RoundImageView) convertView.findViewById(R.id.cameraImg);
            holder.cameraID=(TextView)convertView.findViewById(R.id.cameraID);
            holder.cameraTxt=(TextView)convertView.findViewById(R.id.cameraTxt);
            holder.stateImg=(ImageView)convertView.findViewById(R.id.stateImg);
            holder.stateTxt=(TextView)convertView.findViewById(R.id.stateTxt);
            holder.playBtn=(RelativeLayout)convertView.findViewById(R.id.playBtn);
            holder.setBtn=(RelativeLayout)convertView.findViewById(R.id.setBtn);
            holder.editBtn=(RelativeLayout)convertView.findViewById(R.id.editBtn);
            holder.deleteBtn=(RelativeLayout)convertView.findViewById(R.id.deleteBtn);
            holder.menu=(ImageView)convertView.findViewById(R.id.menu);
            holder.deviceInfoLayout=(RelativeLayout)convertView.findViewById(R.id.deviceInfoLayout);
            holder.setLayout=(LinearLayout)convertView.findViewById(R.id.setLayout);
            holder.aplayout=(LinearLayout)convertView.findViewById(R.id.aplayout);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }

        // Listeners are replaced on every bind because a recycled view may last have shown another
        // position; each new listener captures the current one.
        holder.playBtn.setOnClickListener(new playbtnClick(position));

        holder.setBtn.setOnClickListener(new setbtnClick(position));

        holder.editBtn.setOnClickListener(new editbtnClick(position));

        holder.deleteBtn.setOnClickListener(new DeleteClick(position));

        holder.menu.setOnClickListener(new menuClick(holder,position));

        holder.deviceInfoLayout.setOnLongClickListener(new showlayoutClick(holder,position));

        holder.cameraImg.setOnClickListener(new intoplayClick(position));

        DeviceInfo device = data.get(position);
        String cameraId = String.valueOf(device.getDeviceId());
        String cameraName = String.valueOf(device.getDeviceName());
        String cameraPic=String.valueOf(device.getDevicePic());

        holder.cameraID.setText(cameraId);

        // An empty name leaves cameraTxt as it was, which on a recycled view is the previous row's
        // name.
        if(!cameraName.equals("")){
            holder.cameraTxt.setText(cameraName);
        }

        // Offline shows grey (218,218,218) text; admin or guest login shows blue (0,180,234);
        // wrong password and busy both use the error icon in red. A status matching none of these
        // four leaves the icon and text from the view's previous use.
        if(data.get(position).getStatus()==Commond.LOGIN_STATUS_OFFLINE){
            holder.stateImg.setImageResource(R.drawable.offline_icon);
            holder.stateTxt.setTextColor(Color.rgb(218, 218, 218));
            holder.stateTxt.setText(context.getResources().getString(R.string.main_offline_text));
        }else if(data.get(position).getStatus()==Commond.LOGIN_STATUS_ADMIN||data.get(position).getStatus()==Commond.LOGIN_STATUS_GUEST){
            holder.stateImg.setImageResource(R.drawable.online_icon);
            holder.stateTxt.setTextColor(Color.rgb(0, 180, 234));
            holder.stateTxt.setText(context.getResources().getString(R.string.main_online_text));
        }else if(data.get(position).getStatus()==Commond.LOGIN_STATUS_PSWERR){
            holder.stateImg.setImageResource(R.drawable.logineorro_icon);
            holder.stateTxt.setTextColor(Color.RED);
            holder.stateTxt.setText(context.getResources().getString(R.string.main_invalid_text));
        }else if(data.get(position).getStatus()==Commond.LOGIN_STATUS_BUSY){
            holder.stateImg.setImageResource(R.drawable.logineorro_icon);
            holder.stateTxt.setTextColor(Color.RED);
            holder.stateTxt.setText(context.getResources().getString(R.string.main_busy_text));
        }

        // The AP-mode badge is set both ways because recycled views keep their old visibility.
        if(data.get(position).isapmode){
            holder.aplayout.setVisibility(View.VISIBLE);
        }else {
            holder.aplayout.setVisibility(View.GONE);
        }

        // The snapshot is decoded only when the file exists and is non-empty, at a 200 by 150
        // target size. Otherwise the placeholder image is shown.
        File pic=new File(Utils.Path_pic+File.separator+cameraPic);
        if(pic.exists()&&pic.length()>0){
            holder.cameraImg.setImageBitmap(BitmapUtil.decodeBitmap(context,
                    Utils.Path_pic+File.separator+cameraPic, 200, 150));
        }else{
            holder.cameraImg.setImageResource(R.drawable.temp_camera);
        }

        // Every bind resets the menu icon and hides the action bar, so a recycled row always
        // starts collapsed even if the row it came from was open.
        holder.menu.setImageDrawable(context.getResources().getDrawable(R.drawable.menu));
        holder.setLayout.setVisibility(View.GONE);

        return convertView;
    }

    /**
     * Scroll distance in pixels, used as +144 for listScrollUp and -144 for listScrollDown.
     */
    int heigh=144;

    public void listScrollUp(){
        // A zero delay still queues the runnable on the handler's thread instead of running it
        // inside the click.
        listhandler.postDelayed(run_scroll_up,0);
    }

    public void listScrollDown(){
        listhandler.postDelayed(run_scroll_down,0);
    }

    Runnable run_scroll_up=new Runnable() {
        @Override
        public void run() {
            // smoothScrollBy takes a pixel distance and a duration, here one second.
            listview.smoothScrollBy(heigh,1000);
        }
    };

    Runnable run_scroll_down=new Runnable() {
        @Override
        public void run() {
            listview.smoothScrollBy(-heigh,1000);
        }
    };

    /**
     * Caches the row's child views so getView looks each one up only once per inflated row.
     */
    class ViewHolder{

        RoundImageView cameraImg;
        TextView cameraID;
        TextView cameraTxt;
        ImageView stateImg;
        TextView stateTxt;
        RelativeLayout playBtn;
        RelativeLayout setBtn;
        RelativeLayout editBtn;
        RelativeLayout deleteBtn;
        ImageView menu;
        RelativeLayout deviceInfoLayout;
        LinearLayout setLayout;
        LinearLayout aplayout;
    }

    /**
     * Opens PlaybackActivity for the given position, but only when the device is logged in as
     * admin or guest.
     */
    class playbtnClick implements View.OnClickListener{

        int position;

        public playbtnClick(int position){
            this.position=position;
        }

        @Override
        public void onClick(View v) {
            if(data.get(position).getStatus()==Commond.LOGIN_STATUS_ADMIN||data.get(position).getStatus()==Commond.LOGIN_STATUS_GUEST){
                // Acts as a one-at-a-time lock: the first accepted tap stores its position in
                // workDev, and any later tap that reaches this check does nothing until workDev is
                // back at NO_DEV.
                if (Utils.workDev == Utils.NO_DEV) {
                    Utils.workDev = position;
                    Intent intent = new Intent(context, PlaybackActivity.class);
                    intent.putExtra("position", position);
                    context.startActivity(intent);
                }
            }
        }
    }

    class setbtnClick implements View.OnClickListener{

        int position;

        public setbtnClick(int position){
            this.position=position;
        }

        @Override
        public void onClick(View v) {
            // Settings open only for an admin login; a guest login is ignored here as well as
            // being dimmed in the action bar.
            if(data.get(position).getStatus()==Commond.LOGIN_STATUS_ADMIN){
                Intent intent=new Intent(context, CameraSetActivity.class);
                if (Utils.workDev == Utils.NO_DEV) {
                    Utils.workDev = position;
                    intent.putExtra("position", position);
                    // The device's encryptCardable flag travels with the intent alongside the
                    // position.
                    intent.putExtra("encryptCardable", data.get(position).isEncryptCardable());
                    context.startActivity(intent);
                }
            }
        }
    }

    class editbtnClick implements View.OnClickListener{

        int position;

        public editbtnClick(int position){
            this.position=position;
        }

        @Override
        public void onClick(View v) {
            // Unlike play and settings, edit has no status check and opens for any device, subject
            // only to the workDev lock.
            Intent intent=new Intent(context, CameraEditActivity.class);
            if (Utils.workDev == Utils.NO_DEV) {
                Utils.workDev = position;
                intent.putExtra("position", position);
                context.startActivity(intent);
            }
        }
    }

    class DeleteClick implements View.OnClickListener{

        int position;

        public DeleteClick(int position){
            this.position=position;
        }

        @Override
        public void onClick(View v) {
            // Deletion waits for confirmation; only the yes button is given a listener here.
            final MyAlertDialog al=new MyAlertDialog(context,
                    context.getResources().getString(R.string.alert_deletedevice),
                    context.getResources().getString(R.string.yes),
                    context.getResources().getString(R.string.no));
            al.setYesClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the database has no entry for this id, nothing is removed and the dialog
                    // stays open.
                    if(Utils.dbhelper.DeviceIsFind(data.get(position).getDeviceId())){
                        Utils.dbhelper.DeviceDelete(data.get(position).getDeviceId());
                        // The device's handler is messaged and its thread interrupted before it
                        // leaves the list, because both calls reach it through data.get(position).
                        data.get(position).getM_handlerActivity().sendMessage(new Message());
                        data.get(position).setThreadInterrupt();
                        // Removing shifts every later device down one index, while listeners
                        // already attached to other rows still hold their old positions.
                        data.remove(position);
                        al.getDialog().dismiss();
                    }
                }
            });
            al.show();
        }
    }

    class intoplayClick implements View.OnClickListener{

        int position;

        public intoplayClick(int position){
            this.position=position;
        }

        @Override
        public void onClick(View v) {

            // Taps closer than Utils.MIN_CLICK_DELAY_TIME to the last accepted tap return early
            // without updating lastClickTime, so the interval counts from the last accepted tap.
            currentTime = Calendar.getInstance().getTimeInMillis();
            if (currentTime - lastClickTime > Utils.MIN_CLICK_DELAY_TIME) {
                // 超过点击间隔后再将lastClickTime重置为当前点击时间
                lastClickTime = currentTime;
            } else {
                return;
            }

            // The device is read from MainActivity.list at this position, not from the adapter's
            // own data list.
            final DeviceInfo device=MainActivity.list.get(position);

            // A logged-in device opens live play; otherwise an AP-mode device offers to join its
            // hotspot, and any other device offers to rejoin MainActivity.initWIFI.
            if (device.getStatus() == Commond.LOGIN_STATUS_ADMIN||device.getStatus()==Commond.LOGIN_STATUS_GUEST) {
                Intent intent = new Intent(context, PlayActivity.class);
                if (Utils.workDev == Utils.NO_DEV) {
                    Utils.workDev = position;
                    intent.putExtra("position", position);
                    context.startActivity(intent);
                }
            } else if (device.isapmode) {//状态为ap模式
                final MyAlertDialog al=new MyAlertDialog(context,
                        context.getResources().getString(R.string.apmode_connecting),
                        context.getResources().getString(R.string.yes),
                        context.getResources().getString(R.string.no));
                al.setYesClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new connectApThread(device).start();
                        al.getDialog().dismiss();
                    }
                });
                al.show();
            }else{
                MyWifiManager myWifiManager = new MyWifiManager(context);
                myWifiManager.isNowConnecting(MainActivity.initWIFI);
                // The rejoin prompt appears only when initWIFI is set and the phone is not already
                // on it. If it is already connected, the tap does nothing.
                if (!myWifiManager.isNowConnecting(MainActivity.initWIFI)
                    && MainActivity.initWIFI != null) {
                    final MyAlertDialog al=new MyAlertDialog(context,
                        context.getResources().getString(R.string.initwifi_connecting),
                        context.getResources().getString(R.string.yes),
                        context.getResources().getString(R.string.no));
                    al.setYesClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new connectAllThread().start();
                            al.getDialog().dismiss();
                        }
                    });
                    al.show();
                }
            }

        }
    }

    /**
     * Joins the camera's own access point, then either starts the device's heartbeat or sets the
     * CONNECT command and posts -6.
     */
    class connectApThread extends Thread{
        DeviceInfo ondoIpc;
        public connectApThread(DeviceInfo device){
            this.ondoIpc=device;
        }

        public void run(){
            MyWifiManager myWifiManager = new MyWifiManager(context);
            // The SSID is wrapped in double quotes and built from Utils.WIFIHEAD followed by the
            // device id.
            String wifiName = "\"" + Utils.WIFIHEAD + ondoIpc.getDeviceId() + "\"";
            // Retries every 6 seconds with no limit. The thread moves on only once the phone
            // reports this network. An interrupt ends the thread.
            while (!myWifiManager.isNowConnecting(wifiName)) {
                myWifiManager.connectWifi(wifiName);

                try {
                    sleep(6000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
            }

            // After joining, an already logged-in device only gets its heartbeat thread started
            // and no message is posted.
            try {
            if (ondoIpc.getStatus() == Commond.LOGIN_STATUS_ADMIN||ondoIpc.getStatus()==Commond.LOGIN_STATUS_GUEST) {
                ondoIpc.startHeartThread();
                return;
            } else {
                ondoIpc.setCmd(Commond.CONNECT);
            }
            }catch (Exception e){

            }
            // Reached after setCmd, and also when the status check or either call throws, since
            // the catch swallows the exception.
            listhandler.sendEmptyMessage(-6);
        }

    }

    /**
     * Joins the network named in MainActivity.initWIFI, retrying every 6 seconds, then posts -5 to
     * listhandler.
     */
    class connectAllThread extends Thread{

        public void run(){

            MyWifiManager myWifiManager = new MyWifiManager(context);

            String wifiName = MainActivity.initWIFI;
            while (!myWifiManager.isNowConnecting(wifiName)) {
                myWifiManager.connectWifi(wifiName);

                try {
                    sleep(6000);
                } catch (InterruptedException e) {
                    // An interrupt here is only printed and the loop keeps retrying, so this
                    // thread ends only once the network is joined.
                    e.printStackTrace();
                }
            }

            listhandler.sendEmptyMessage(-5);
        }
    }

    /**
     * Toggles the row's action bar from the menu button and sets which buttons in it are usable.
     */
    class menuClick implements View.OnClickListener{
        ViewHolder holder;
        int position;

        public menuClick(ViewHolder holder, int position) {
            this.holder = holder;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // findViewById on a view whose own id matches returns that view, so this is
            // holder.setLayout itself.
            LinearLayout setLayout = (LinearLayout) holder.setLayout.findViewById(R.id.setLayout);

            if(setLayout.getVisibility()!=View.VISIBLE){
                holder.menu.setImageDrawable(context.getResources().getDrawable(R.drawable.menu_reverse));
                setLayout.setVisibility(View.VISIBLE);
                // Opening the bar scrolls the list 144 pixels so the expanded row has room to
                // show.
                listScrollUp();

                DeviceInfo device = MainActivity.list.get(position);


                // Admin: play and settings both at full opacity and clickable. Guest: play
                // enabled, settings at 0.25 alpha and not clickable. Any other status: both dimmed
                // and not clickable.
                if(device.getStatus()==Commond.LOGIN_STATUS_ADMIN){


                    View btn =holder.setLayout.findViewById(R.id.playBtn);

                    btn.setAlpha(1);
                    btn.setClickable(true);

                    btn =holder.setLayout.findViewById(R.id.setBtn);

                    btn.setAlpha(1);
                    btn.setClickable(true);



                }else if(device.getStatus()==Commond.LOGIN_STATUS_GUEST){

                    View btn =holder.setLayout.findViewById(R.id.playBtn);

                    btn.setAlpha(1);
                    btn.setClickable(true);

                    btn =holder.setLayout.findViewById(R.id.setBtn);

                    btn.setAlpha(0.25f);
                    btn.setClickable(false);

                }else {//非在线状态


                    View btn =holder.setLayout.findViewById(R.id.playBtn);

                    btn.setAlpha(0.25f);
                    btn.setClickable(false);

                    btn =holder.setLayout.findViewById(R.id.setBtn);

                    btn.setAlpha(0.25f);
                    btn.setClickable(false);
                }

            }else{
                holder.menu.setImageDrawable(context.getResources().getDrawable(R.drawable.menu));
                setLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same toggle as menuClick, triggered by a long press on the device info area.
     */
    class showlayoutClick implements View.OnLongClickListener{
        ViewHolder holder;
        int position;

        public showlayoutClick(ViewHolder holder, int position) {
            this.holder = holder;
            this.position = position;
        }


        @Override
        public boolean onLongClick(View v) {
            LinearLayout setLayout = (LinearLayout) holder.setLayout.findViewById(R.id.setLayout);

            if(setLayout.getVisibility()!=View.VISIBLE){
                holder.menu.setImageDrawable(context.getResources().getDrawable(R.drawable.menu_reverse));
                setLayout.setVisibility(View.VISIBLE);
                listScrollUp();

                DeviceInfo device = MainActivity.list.get(position);


                if(device.getStatus()==Commond.LOGIN_STATUS_ADMIN){


                    View btn =holder.setLayout.findViewById(R.id.playBtn);

                    btn.setAlpha(1);
                    btn.setClickable(true);

                btn =holder.setLayout.findViewById(R.id.setBtn);

                    btn.setAlpha(1);
                    btn.setClickable(true);



                }else if(device.getStatus()==Commond.LOGIN_STATUS_GUEST){

                    View btn =holder.setLayout.findViewById(R.id.playBtn);

                    btn.setAlpha(1);
                    btn.setClickable(true);

                    btn =holder.setLayout.findViewById(R.id.setBtn);

                    btn.setAlpha(0.25f);
                    btn.setClickable(false);

                }else {//非在线状态


                    View btn =holder.setLayout.findViewById(R.id.playBtn);

                    btn.setAlpha(0.25f);
                    btn.setClickable(false);

                    btn =holder.setLayout.findViewById(R.id.setBtn);

                    btn.setAlpha(0.25f);
                    btn.setClickable(false);
                }

            }else{
                holder.menu.setImageDrawable(context.getResources().getDrawable(R.drawable.menu));
                setLayout.setVisibility(View.GONE);
            }
            // Returning false reports the long press as not consumed.
            return false;
        }
    }
}
