/*
 * Lists cameras found two ways, from nearby Wi-Fi networks and from a LAN search, and opens the
 * add-device screen for the one the user taps. A worker thread runs scan, which fills devicesData
 * from the Wi-Fi list as type 0 entries and then starts the LAN search; searchBack later appends
 * LAN hits as type 1. devicesData and devicesType are parallel lists shared between threads and
 * guarded by the devicesData lock. Both scan and searchBack post to handler, which rebinds the
 * list to copies on the UI thread.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lansaTro.camera.R;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.db.MyWifiManager;
import com.lansaTro.camera.utils.Commond;
import com.lansaTro.camera.utils.Utils;
import com.seldeto.api.NetCore;

import java.util.ArrayList;
import java.util.List;

public class FindDeviceWifiActivity extends Activity{

    //声明Wifi管理类
    private WifiManager wifiMgr;
    //声明修改后的Wifi管理类
    MyWifiManager wifiManager;
    //声明wifi列表
    private ListView wifiList;
    //声明wifi适配器
    private WifiAdapter wifiAdapter;
    //声明局域网内所有的可用设备数据列表
    ArrayList<String> devicesData;
    //声明局域网内所有的可用设备的类型列表
    ArrayList<Integer> devicesType;
    //扫描按钮
    Button scanipc;
    private List<ScanResult> netData;
    String pwd_wifi;
    String ssid;
    /**
     * Set by myOnClick from the spinner text: 3 for WAP/WAP2, 2 for WEP, 1 for None; any other
     * text leaves the previous value.
     */
    int encrypt_wifi;

    //声明一个整形变量以及后面的重写函数，作用是开启wifi（只在第一次扫描时打开）
    int wifialert = 1;
    /**
     * Runs on a worker thread started from onResume or the scan button. Wi-Fi is opened only on
     * the first run: wifialert goes from 1 to 0 and the check fails afterwards.
     */
    private Runnable scan = new Runnable()
    {
        @Override
        public void run()
        {
            if(wifialert>=1){
                wifialert--;
                wifiManager.openWifi();
            }
            // devicesType is rebuilt with one 0 per entry in devicesData, so both lists have the
            // same length before LAN results are appended. Both change under the lock on
            // devicesData, as in searchBack and the handler.
            synchronized (devicesData) {
            wifiManager.getWifiList(devicesData,Utils.IPCWIFISYNTAX,Utils.WIFIHEAD,"",true);
            devicesType.clear();
            for(int i = 0; i < devicesData.size();i++){
                devicesType.add(0);
            }
            }
            // LAN hits are appended in searchBack, which posts its own refresh, so the list can be
            // redrawn twice per scan.
            lanSearch();
            // handler is created with the activity on the main thread, so this post is how the
            // worker thread gets the list redrawn.
            handler.sendMessage(new Message());
        }
    };
    /**
     * Any message does the same thing: it rebinds a fresh adapter to copies of the current lists
     * and hides the progress bar.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            synchronized (devicesData) {
            // Copies are passed so the adapter's lists don't change under the ListView while
            // worker threads keep editing the originals.
            wifiList.setAdapter(new WifiAdapter(FindDeviceWifiActivity.this, new ArrayList<String>(devicesData), new ArrayList<Integer>(devicesType)));
            }
            pb.setVisibility(View.GONE);
        }

    };
    private ProgressBar pb ;

    //获取到这个界面时系统会自动调用一个该方法
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_device_bywifi_activity_layout);//获取视图，主要用来显示列表
        init();//初始化数据
    }
    private void init(){
        wifiMgr = (WifiManager) getSystemService(WIFI_SERVICE);//用来管理wifi

        devicesData = new ArrayList<String>();//存放搜索到的设备列表
        devicesType = new ArrayList<Integer>();//存放对应设备的类型列表

        wifiList = (ListView) findViewById(R.id.net_list);
        wifiList.setOnItemClickListener(new myOnItemClickListener(FindDeviceWifiActivity.this, devicesData));

        //获取到扫描按钮，并且为其添加监听器
        scanipc = (Button) findViewById(R.id.scanipc);
        scanipc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the adapter empties the list while the new scan runs; the handler binds
                // a new one when results arrive.
                wifiList.setAdapter(null);
                pb.setVisibility(View.VISIBLE);
                new Thread(scan).start();
            }
        });
        pb = (ProgressBar) this.findViewById(R.id.progressBar1);
        wifiManager = new MyWifiManager(FindDeviceWifiActivity.this);
    }

    //在局域网内搜索设备，结果通过searchBack回调
    private void lanSearch(){
        NetCore.NMSearch(FindDeviceWifiActivity.this);
    }

    /**
     * Receives the LAN search response; the bytes are decoded with the platform default charset
     * and parsed by Commond.GET_CMD_RESULT into device IDs. nlen is only logged.
     */
    public void searchBack(int nlen,byte[] resp){
        Utils.log(1,"TAG","search dev " + nlen);
        String dev_search_response = new String(resp);
        Utils.log(1,"TAG","search dev :" + dev_search_response);
        ArrayList<String> lists = Commond.GET_CMD_RESULT(dev_search_response,dev_search_response.length());

        synchronized (devicesData) {
        for(int i=0;i<lists.size();i++){
            String devId = lists.get(i);
            if(devId == null)
                continue;
            // Skips IDs already stored in the database and IDs already listed, so each device
            // appears once; e.g. a second response carrying the same ID adds nothing.
            if(Utils.dbhelper.DeviceIsFind(devId)||devicesData.contains(devId))
                continue;

            devicesData.add(devId);
            // Type 1 marks a LAN result and selects the route icon in the adapter, keeping
            // devicesType the same length as devicesData.
            devicesType.add(1);
        }
        }

        handler.sendMessage(new Message());
    }

    /**
     * The stored list is not read; the clicked ID comes from the adapter through
     * parent.getItemAtPosition, so it matches what was shown.
     */
    class myOnItemClickListener implements AdapterView.OnItemClickListener{
        Context context;
        ArrayList<String> devicesData;
        public myOnItemClickListener(Context context,
                                     ArrayList<String> devicesData) {
            this.context = context;
            this.devicesData = devicesData;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            Intent intent = new Intent(FindDeviceWifiActivity.this, AddDeviceActivity.class);
            // Utils.WIFIHEAD is removed from the ID before it goes to AddDeviceActivity as the
            // scanResult extra; IDs without it pass unchanged.
            intent.putExtra("scanResult",((String) parent.getItemAtPosition(position)).replace(Utils.WIFIHEAD,"")+"");

            startActivity(intent);
            // Finishing means back from AddDeviceActivity does not return to this list.
            FindDeviceWifiActivity.this.finish();
        }
    }

    /**
     * Reads a Wi-Fi password and encryption type from a dialog's fields; an empty password only
     * shows a toast and keeps the dialog open.
     */
    class myOnClick implements View.OnClickListener{
        EditText editText;
        Spinner spinner;
        public myOnClick(EditText editText,Spinner spinner) {
            this.editText = editText;
            this.spinner = spinner;
        }


        @Override
        public void onClick(View v) {
            pwd_wifi = editText.getText().toString();
            String encryption = spinner.getSelectedItem().toString();
            Utils.log(1, "Tag", "pwd_wifi:"+pwd_wifi);
            if(pwd_wifi.equals("")){
                Toast.makeText(FindDeviceWifiActivity.this, R.string.password_null_toast, Toast.LENGTH_SHORT).show();
            }else{
                if(encryption.equals("WAP/WAP2"))
                    encrypt_wifi = 3;
                else if(encryption.equals("WEP"))
                    encrypt_wifi = 2;
                else if(encryption.equals("None"))
                    encrypt_wifi = 1;
                alertdialog.dismiss();
            }
        }
    }

    AlertDialog alertdialog;
    DeviceInfo device;
    /**
     * Renders one row per device ID; the two lists must be the same length, since getView reads
     * both at the same position.
     */
    class WifiAdapter extends BaseAdapter {
        ArrayList<String> devicesData;
        ArrayList<Integer> devicesType;
        private LayoutInflater layoutInflater;
        private Context context;
        public WifiAdapter(Context context,
                           ArrayList<String> devicesData,ArrayList<Integer> devicesType) {
            this.context = context;
            this.devicesData = devicesData;
            layoutInflater = LayoutInflater.from(context);
            this.devicesType = devicesType;
        }

        @Override
        public int getCount() {
            return devicesData.size();
        }

        @Override
        public Object getItem(int position) {
            return devicesData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Rows are inflated once and then reused through the ViewHolder tag.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.available_device_list, null);
                holder = new ViewHolder();
                holder.deviceImg = (ImageView) convertView.findViewById(R.id.device_img);
                holder.deviceTxt = (TextView) convertView.findViewById(R.id.device_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Type 0 (Wi-Fi entry) shows the AP icon; any other type, 1 from searchBack, shows the
            // route icon.
            if (devicesType.get(position) == 0) {
                holder.deviceImg.setImageResource(R.drawable.device_ap);
            } else {
                holder.deviceImg.setImageResource(R.drawable.device_route);
            }
            holder.deviceTxt.setText("ID " +devicesData.get(position));
            return convertView;
        }
            class ViewHolder {
            ImageView deviceImg;
            TextView deviceTxt;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //获取搜索到的IPC设备前先将滚动圆圈打开
        pb.setVisibility(View.VISIBLE);
        // devicesData is emptied before the rescan and scan rebuilds devicesType to match. This
        // adapter wraps the live lists, not copies, until the handler replaces it.
        devicesData.clear();
        wifiList.setAdapter(new WifiAdapter(FindDeviceWifiActivity.this, devicesData, devicesType));
        new Thread(scan).start();

    }
}
