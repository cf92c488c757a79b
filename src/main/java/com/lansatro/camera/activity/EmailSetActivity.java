/*
 * Edits a device's email alert settings through the NetCore command channel. onCreate registers
 * the handler on the device and starts getThread, which sends the get request. Its reply reaches
 * the handler as GET_EMAIL_CMD and is written into the form by fillFields. The save and test
 * buttons copy the form into the string fields with readFields, set action, and start setThread,
 * which sends the set or the test command. A set reply shows a success toast and closes the
 * screen, and a disconnect closes it too.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lansaTro.camera.R;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.utils.Commond;
import com.lansaTro.camera.utils.Utils;
import com.lansaTro.camera.view.SwitchButton;
import com.seldeto.api.NetCore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmailSetActivity extends Activity implements View.OnClickListener
{
    EditText et_server_name, et_port, et_sender,
    et_pwd, et_receiver1, et_receiver2, et_receiver3;
    Button ensureBtn, cancelBtn;
    TextView email_test_btn;
    SwitchButton cb_encrypt;

    DeviceInfo device;
    /**
     * position indexes MainActivity.list; index is the device's connection number, passed to every
     * NetCore call.
     */
    int position, index;

    /**
     * These strings are written on the main thread by readFields and read by setThread.run on its
     * own thread.
     */
    String server = "";
    /**
     * Defaults apply only until the 728 reply fills the fields or readFields copies them from the
     * form.
     */
    String port = "25";
    String encrypt = "0";
    String sender = "";
    String pwd = "123456";
    String receiver1 = "";
    String receiver2 = "";
    String receiver3 = "";

    /**
     * 1 sends the save command and 2 sends the test command; setThread sends nothing for any other
     * value.
     */
    int action = 0;

    /**
     * Throttle state for the test button. lastClickTime starts at 0, so the first test tap always
     * passes; currentTime is overwritten before it is read.
     */
    long lastClickTime = 0;
    long currentTime = 10001;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_email_set);

        init();

        Intent intent = getIntent();
        position = intent.getIntExtra("position", 0);
        device = MainActivity.list.get(position);
        // The handler is registered before getThread sends its request, so the reply finds this
        // screen.
        device.setHandlerActivity(handler);
        index = device.getIndex();

        new getThread(this).start();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Registers again on return from another screen that may have set its own handler, then
        // closes the screen unless logged in as admin or guest.
        device.setHandlerActivity(handler);
        if (device.getStatus() != Commond.LOGIN_STATUS_ADMIN && device.getStatus() != Commond.LOGIN_STATUS_GUEST)
        {
            this.finish();
        }
        else
        {
            Utils.startHeartThread();
        }
    }

    void init()
    {
        et_server_name = (EditText) findViewById(R.id.et_server_name);
        et_port = (EditText) findViewById(R.id.et_port);
        cb_encrypt = (SwitchButton) findViewById(R.id.cb_encrypt);
        et_sender = (EditText) findViewById(R.id.et_sender);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        et_receiver1 = (EditText) findViewById(R.id.et_receiver1);
        et_receiver2 = (EditText) findViewById(R.id.et_receiver2);
        et_receiver3 = (EditText) findViewById(R.id.et_receiver3);
        email_test_btn = (TextView) findViewById(R.id.email_test_btn);

        ensureBtn = (Button) findViewById(R.id.ensureBtn);
        cancelBtn = (Button) findViewById(R.id.cancelBtn);

        email_test_btn.setOnClickListener(this);
        ensureBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    void readFields()
    {
        // Appending "" turns each Editable into a String.
        server = et_server_name.getText() + "";
        port = et_port.getText() + "";
        // The switch is saved as "1" or "0", the same encoding fillFields reads from list item 2.
        encrypt = cb_encrypt.getState() ? "1" : "0";
        sender = et_sender.getText() + "";
        pwd = et_pwd.getText() + "";

        receiver1 = et_receiver1.getText() + "";
        receiver2 = et_receiver2.getText() + "";
        receiver3 = et_receiver3.getText() + "";
    }

    /**
     * Reads the parsed reply by position: 0 server, 1 port, 2 encrypt flag, 5 password, 6 sender,
     * 7 comma-separated receivers; items 3 and 4 are not used here. An encrypt value other than
     * "0" or "1" leaves the switch as it was.
     */
    void fillFields(ArrayList<String> list)
    {

        et_server_name.setText(list.get(0));
        et_port.setText(list.get(1));
        if (list.get(2).equals("0"))
        {
            cb_encrypt.setState(false);
        }
        else if (list.get(2).equals("1"))
        {
            cb_encrypt.setState(true);
        }

        et_sender.setText(list.get(6));
        et_pwd.setText(list.get(5));

        // at least three slots, one per receiver field
        String[] data = new String[Math.max(list.get(7).length() + 1, 3)];
        // The lazy group stops at the first comma, and the comma appended to the input makes the
        // last address match too. With "a@x,b@y" the matches are "a@x," and "b@y,", giving data
        // {"a@x","b@y",null}. Each match takes at least one comma, so there are at most length + 1
        // matches. An empty list gives one empty match.
        Pattern p = Pattern.compile("(.*?),");
        Matcher m = p.matcher(list.get(7) + ",");
        int i = 0;
        while (m.find())
        {
            // The match still holds its trailing comma, which is stripped here.
            data[i] =
                    m.group().replaceAll(",", "");
            i++;
        }

        et_receiver1.setText(data[0]);
        et_receiver2.setText(data[1]);
        et_receiver3.setText(data[2]);
    }

    @Override
    public void onClick(View v)
    {

        switch (v.getId())
        {
            case R.id.email_test_btn:
                // A test tap that comes within Utils.MID_CLICK_DELAY_TIME milliseconds of the last
                // accepted one only shows the repeat toast.
                currentTime = Calendar.getInstance().getTimeInMillis();
                if (currentTime - lastClickTime > Utils.MID_CLICK_DELAY_TIME)
                {
                    lastClickTime = currentTime;
                    Toast.makeText(this, R.string.email_set_tip, Toast.LENGTH_SHORT)
                            .show();
                    // action and the copied fields must be set before the thread starts, because
                    // run() reads them from this activity.
                    action = 2;
                    readFields();
                    new setThread(this).start();
                }
                else
                {
                    Toast.makeText(this, R.string.repeatalert, Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case R.id.cancelBtn:
                finish();
                break;
            // Save is not throttled, so each tap starts another setThread.
            case R.id.ensureBtn:
                action = 1;
                readFields();
                new setThread(this).start();
                break;
        }
    }

    /**
     * Runs the network send off the main thread, using the action and the strings that onClick set
     * just before start().
     */
    class setThread extends Thread
    {
        private EmailSetActivity emailSetActivity;

        public setThread(EmailSetActivity emailSetActivity)
        {
            this.emailSetActivity = emailSetActivity;
        }

        @Override
        public void run()
        {

            switch (action)
            {
                case 1:

                    // The same body is built once for the data and once more for its length
                    // argument.
                    int ret = NetCore.NMSendCmd(index, Commond.SET_EMAIL_CMD,
                            Commond.SET_EMAIL_CMD_BODY(server, sender, pwd, receiver1,
                                    receiver2, receiver3, port, encrypt),
                            Commond.SET_EMAIL_CMD_BODY(server, sender, pwd, receiver1,
                                    receiver2, receiver3, port, encrypt).length());

                    // A negative return drops the device connection and logs it. The success path
                    // is handled in the handler under SET_EMAIL_CMD.
                    if (ret < 0)
                    {
                        NetCore.NMDisConnect(index);
                        Utils.log(1, "Tag", "send set emailset cmd fail");
                    }
                    break;
                // The test command carries the same eight values as the save command.
                case 2:
                    int testRet = NetCore.NMSendCmd(index, Commond.SET_EMAIL_TEST_CMD,
                            Commond.SET_EMAIL_TEST_CMD_BODY(server, sender, pwd,
                                    receiver1, receiver2, receiver3, port, encrypt),
                            Commond.SET_EMAIL_TEST_CMD_BODY(server, sender, pwd,
                                    receiver1, receiver2, receiver3, port, encrypt)
                                    .length());

                    if (testRet < 0)
                    {
                        NetCore.NMDisConnect(index);
                        Utils.log(1, "Tag", "send set emailset cmd fail");
                    }
                    break;

                default:
                    break;
            }

        }
    }

    /**
     * Sends the get request off the main thread; the reply comes back through the handler.
     */
    class getThread extends Thread
    {
        private EmailSetActivity emailSetActivity;

        public getThread(EmailSetActivity emailSetActivity)
        {
            this.emailSetActivity = emailSetActivity;
        }

        @Override
        public void run()
        {
            // A negative return disconnects the device, so no GET_EMAIL_CMD reply will fill the
            // form.
            int ret = NetCore.NMSendCmd(index, Commond.GET_EMAIL_CMD,
                    Commond.GET_EMAIL_CMD_BODY(), Commond.GET_EMAIL_CMD_BODY().length());

            if (ret < 0)
            {
                NetCore.NMDisConnect(index);
                Utils.log(1, "Tag", "send get sdinfo cmd fail");
            }

        }
    }

    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            Utils.log(1, "Tag", "into EmailSetActivity.Handler");
            ArrayList<String> list = null;
            switch (msg.what)
            {
                case Commond.GET_EMAIL_CMD:
                    // For this message, msg.obj holds the reply text.
                    String retStr = (String) msg.obj;
                    // GET_CMD_RESULT splits the reply into the ordered list that fillFields reads
                    // by index.
                    list = Commond.GET_CMD_RESULT(retStr, retStr.length());
                    fillFields(list);
                    break;

                case Commond.NET_DISCONNECT:
                    Toast.makeText(EmailSetActivity.this,
                            R.string.network_disconnect,
                            Toast.LENGTH_LONG).show();
                    EmailSetActivity.this.finish();
                    break;

                // The reply to the save command shows a success toast and closes the screen.
                case Commond.SET_EMAIL_CMD:
                    Toast.makeText(EmailSetActivity.this,
                            R.string.success_modify_toast,
                            Toast.LENGTH_SHORT).show();
                    finish();
                    break;

                default:
                    break;
            }
        }
    };
}
