/*
 * Drives the camera settings screens end to end under Robolectric, checking each change against
 * what the camera reports back afterwards. Each test writes a cameras file and starts home with
 * matching rows through openMenu, waits for the login, then opens the settings menu from the row's
 * settings button. From there a screen is opened, changed and confirmed, and the test checks the
 * toast and that the screen finishes. Reopening the screen then shows the values read back from
 * the camera. The static fields are set by openMenu and read by the later helpers, so openMenu
 * must run first in every test.
 */
package com.lansaTro.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lansaTro.camera.R;
import com.lansaTro.camera.Stage;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.view.AbNumberClock;
import com.lansaTro.camera.view.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

/** Camera settings (job 7): the menu and each screen behind it, a round trip with the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest {

    /**
     * The first camera's id, used in both the cameras line and the home row so the two refer to
     * the same camera.
     */
    static final String ID = "INEW-000010-NUZZM";
    /**
     * Set by openMenu. Tests rewrite this file to change what the camera reports while the app is
     * running.
     */
    static File cams;
    /**
     * Kept so relogin and the guest test can pause and resume home to trigger its next login.
     */
    static ActivityController<MainActivity> home;

    /** Home with the cameras ("id,password,name"), then the settings button of row `row` once it is logged in as admin. */
    static CameraSetActivity openMenu(int row, String[] lines, String... rows) throws Exception {
        // The cameras file is written before home starts, so the first login already finds the
        // cameras.
        cams = Stage.cameras(lines);
        home = Stage.home(rows);
        // Status 3 is the state these tests treat as logged in as admin; relogin(4) is used for a
        // guest login. The wait gives up after 5000 ms and fails the assertion rather than
        // hanging.
        assertTrue(Stage.await(() -> MainActivity.list.get(row).getStatus() == 3, 5000));
        // Lets queued work run for a while before the list's child views are looked up.
        Stage.run(300);
        ListView list = (ListView) home.get().findViewById(R.id.devicesListView);
        // getChildAt indexes the list's visible children, so row must be a row that is on screen.
        list.getChildAt(row).findViewById(R.id.setBtn).performClick();
        return open(home.get(), CameraSetActivity.class);
    }

    /**
     * One camera at row 0. The settings are appended to its line: "videomode=1 flip=on" becomes
     * "id=… admin=admin123 guest=guest1 videomode=1 flip=on". The row's password equals the admin
     * password, so the login is an admin one.
     */
    static CameraSetActivity openMenu(String settings) throws Exception {
        return openMenu(0, new String[] {"id=" + ID + " admin=admin123 guest=guest1 " + settings}, ID + ",admin123,Door");
    }

    /** Builds the activity that `from` started last, with the intent it used. */
    static <T extends Activity> T open(Activity from, Class<T> cls) {
        // getNextStartedActivity takes the intent off the queue, so each started activity can be
        // opened only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, so the views are inflated before the test reads
        // them.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Clicks a menu row of the settings menu and opens its screen, letting the camera answer. */
    static <T extends Activity> T row(Activity menu, int id, Class<T> cls) throws Exception {
        menu.findViewById(id).performClick();
        T screen = open(menu, cls);
        // Gives the new screen time to get the camera's answer and fill its fields before the test
        // asserts on them.
        Stage.run(500);
        return screen;
    }

    static boolean closes(Activity a) throws Exception {
        // The screens finish only after the camera confirms a change, so this polls isFinishing
        // for up to 10 s.
        return Stage.await(a::isFinishing, 10000);
    }

    static String toast() {
        // Only the most recent toast is read, so each check comes directly after the action that
        // shows it.
        return ShadowToast.getTextOfLatestToast().toString();
    }

    static String str(int id) {
        // Toasts are compared against string resources, not literal text.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void menuShowsTheCameraAndOpensEachScreenForIt() throws Exception {
        // Two cameras, and the menu is opened for row 1, so the test shows the menu uses the
        // chosen row and not the first one.
        String[] lines = {"id=INEW-000010-NUZZM admin=admin123", "id=INEW-123456-ABCDE admin=abc"};
        CameraSetActivity menu = openMenu(1, lines, ID + ",admin123,Door", "INEW-123456-ABCDE,abc,Garden");
        Stage.show("camera-settings", menu);
        assertEquals("INEW-123456-ABCDE", text(menu, R.id.cameraID));
        assertEquals("Garden", text(menu, R.id.cameraName));
        // A BitmapDrawable shows the menu set an image for the camera.
        assertTrue(((ImageView) menu.findViewById(R.id.cameraImg)).getDrawable() instanceof BitmapDrawable);
        // rows and screens are paired by index: clicking rows[i] must start screens[i].
        int[] rows = {R.id.mediaSetBtn, R.id.passwordSetBtn, R.id.netSetBtn, R.id.alertSetBtn, R.id.recordSetBtn,
                R.id.saveSetBtn, R.id.timeSetBtn, R.id.emailSetBtn, R.id.ptzSetBtn};
        Class<?>[] screens = {MediaSetActivity.class, PasswordSetActivity.class, NetSetActivity.class,
                AlertSetActivity.class, RecordTimeSetActivity.class, StorageSetActivity.class, TimeSetActivity.class,
                EmailSetActivity.class, PtzSetActivity.class};
        for (int i = 0; i < rows.length; i++) {
            menu.findViewById(rows[i]).performClick();
            // Each click's intent is read at once, so the queue never holds more than the one from
            // that click.
            Intent intent = shadowOf(menu).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // Every screen is handed the row index through the "position" extra, here 1 for the
            // second camera.
            assertEquals(1, intent.getIntExtra("position", -1));
        }
    }

    @Test
    public void mediaShowsAndStoresModeAndFlip() throws Exception {
        // videomode=1 must check mode_bz, and flip=on must turn the switch on.
        CameraSetActivity menu = openMenu("videomode=1 flip=on");
        MediaSetActivity media = row(menu, R.id.mediaSetBtn, MediaSetActivity.class);
        Stage.show("media", media);
        assertEquals(R.id.mode_bz, media.mode_group.getCheckedRadioButtonId());
        assertTrue(media.inversion_picture_switch.getState());
        // Both values are flipped before confirming, so the reopened screen can only match if the
        // camera stored the new ones.
        media.mode_xy.performClick();
        media.inversion_picture_switch.performClick();
        media.btn_ensure.performClick();
        assertTrue(closes(media));
        assertEquals(str(R.string.success_modify_toast), toast());
        // A fresh screen reads the camera again, so the next assertions check the stored values,
        // not the old views.
        media = row(menu, R.id.mediaSetBtn, MediaSetActivity.class);
        assertEquals(R.id.mode_xy, media.mode_group.getCheckedRadioButtonId());
        assertFalse(media.inversion_picture_switch.getState());
    }
    /**
     * Puts text straight into an EditText, the same way typing would fill the field.
     */
    static void fill(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /** After a password change the link is dropped; home's next resume logs in again with the stored password. */
    static void relogin(int status) throws Exception {
        // The camera is captured once so both waits watch the same entry.
        DeviceInfo camera = MainActivity.list.get(0);
        // An index of -1 is what this waits for as the dropped link after the change.
        assertTrue(Stage.await(() -> camera.getIndex() == -1, 5000));
        Stage.run(200);
        // Pausing and resuming home is what starts its next login.
        home.pause().resume();
        // status is 3 after an admin login and 4 after a guest login.
        assertTrue(Stage.await(() -> camera.getStatus() == status, 5000));
    }

    @Test
    public void managerPasswordRefusesBadInput() throws Exception {
        CameraSetActivity menu = openMenu("");
        PasswordSetActivity passwords = row(menu, R.id.passwordSetBtn, PasswordSetActivity.class);
        ManagerPasswordActivity manager = row(passwords, R.id.passwordMgrBtn, ManagerPasswordActivity.class);
        // Paired with toasts by index: an empty old password, a wrong old password, a mismatched
        // repeat, a new password with a hyphen, and one of two characters each give their own
        // refusal.
        String[][] cases = {{"", "abc456", "abc456"}, {"wrong", "abc456", "abc456"}, {"admin123", "abc456", "abc457"},
                {"admin123", "abc-456", "abc-456"}, {"admin123", "ab", "ab"}};
        int[] toasts = {R.string.device_info_input_toast, R.string.password_fail_toast, R.string.new_password_fail_toast,
                R.string.new_password_invalid, R.string.new_password_invalid};
        for (int i = 0; i < cases.length; i++) {
            fill(manager, R.id.old_password_edt, cases[i][0]);
            fill(manager, R.id.new_password_edt, cases[i][1]);
            fill(manager, R.id.password_again_edt, cases[i][2]);
            manager.findViewById(R.id.manager_password_btn).performClick();
            Stage.run(300);
            assertEquals(str(toasts[i]), toast());
            // A refused attempt leaves the screen open for another try.
            assertFalse(manager.isFinishing());
        }
        // None of the refusals changed the stored password or the login state.
        assertEquals("admin123", MainActivity.list.get(0).getDevicePass());
        assertEquals(3, MainActivity.list.get(0).getStatus());
        // another phone changed the camera's password meanwhile: the camera refuses, nothing is stored
        DeviceInfo camera = MainActivity.list.get(0);
        // written aside and moved in, so the stand-in never reads a half-written file
        File changed = new File(cams.getPath() + ".new");
        // The new line keeps the guest password but changes the admin one, so the camera no longer
        // accepts admin123.
        Files.write(changed.toPath(), ("id=" + ID + " admin=other1 guest=guest1\n").getBytes());
        Files.move(changed.toPath(), cams.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        // The modification time is pushed 2 s ahead so a reader comparing modification times sees
        // the file as changed even within the same second.
        cams.setLastModified(cams.lastModified() + 2000);
        // The old password field still holds admin123 from the last case above, so only the new
        // fields are refilled.
        fill(manager, R.id.new_password_edt, "abc456");
        fill(manager, R.id.password_again_edt, "abc456");
        // Cleared so the wait below can only end on the toast for this attempt.
        ShadowToast.reset();
        manager.findViewById(R.id.manager_password_btn).performClick();
        // The camera's answer comes later, so the test waits for a toast instead of reading one at
        // once.
        assertTrue(Stage.await(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
        Stage.run(300);
        assertEquals(str(R.string.failure_modify_toast), toast());
        assertFalse(manager.isFinishing());
        // The camera refused, so the stored password and the login state must stay as they were.
        assertEquals("admin123", camera.getDevicePass());
        assertEquals(3, camera.getStatus());
    }

    @Test
    public void managerPasswordIsChangedAndUsedAtTheNextLogin() throws Exception {
        CameraSetActivity menu = openMenu("");
        PasswordSetActivity passwords = row(menu, R.id.passwordSetBtn, PasswordSetActivity.class);
        ManagerPasswordActivity manager = row(passwords, R.id.passwordMgrBtn, ManagerPasswordActivity.class);
        Stage.show("manager-password", manager);
        fill(manager, R.id.old_password_edt, "admin123");
        fill(manager, R.id.new_password_edt, "abc456");
        fill(manager, R.id.password_again_edt, "abc456");
        manager.findViewById(R.id.manager_password_btn).performClick();
        assertTrue(closes(manager));
        assertTrue(ShadowToast.showedToast(str(R.string.success_modify_toast)));
        // The row's stored password is updated before the link is dropped, so the next login uses
        // it.
        assertEquals("abc456", MainActivity.list.get(0).getDevicePass());
        // Status 3 again shows the new password logs in as admin.
        relogin(3);
    }

    @Test
    public void guestPasswordIsChangedAndLogsInAsGuest() throws Exception {
        CameraSetActivity menu = openMenu("");
        PasswordSetActivity passwords = row(menu, R.id.passwordSetBtn, PasswordSetActivity.class);
        GuestPasswordActivity guest = row(passwords, R.id.gustMgrBtn, GuestPasswordActivity.class);
        Stage.show("guest-password", guest);
        fill(guest, R.id.enter_password_edt, "visit9");
        fill(guest, R.id.ensure_password_edt, "visit8");
        guest.findViewById(R.id.guest_password_btn).performClick();
        // A mismatched repeat is refused with the same toast the manager screen uses.
        assertEquals(str(R.string.new_password_fail_toast), toast());
        fill(guest, R.id.ensure_password_edt, "visit9");
        guest.findViewById(R.id.guest_password_btn).performClick();
        assertTrue(closes(guest));
        assertEquals(str(R.string.success_modify_toast), toast());
        // The row's password edited to the new guest password: the next login is a guest's.
        home.pause().resume();
        // Lets the resumed home settle before its row's edit button is clicked.
        Stage.run(300);
        ((ListView) home.get().findViewById(R.id.devicesListView)).getChildAt(0).findViewById(R.id.editBtn).performClick();
        CameraEditActivity edit = open(home.get(), CameraEditActivity.class);
        fill(edit, R.id.camera_pwd, "visit9");
        // Saving the row makes its password the new guest password.
        edit.findViewById(R.id.camera_edt_btn).performClick();
        // Status 4 shows the login now happens as a guest.
        relogin(4);
    }

    @Test
    public void wifiShowsTheCameraNetworkAndSendsTheChosenOne() throws Exception {
        // The scan results are set before the screen opens, so its list starts with one network.
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        ScanResult office = ShadowScanResult.newInstance("Office", "00:11:22:33:44:55", "[WPA2-PSK-CCMP]", -50, 2412);
        shadowOf(wifi).setScanResults(Arrays.asList(office));
        CameraSetActivity menu = openMenu("wifi_ssid=Office wifi_type=3");
        NetSetActivity net = row(menu, R.id.netSetBtn, NetSetActivity.class);
        // device_wifi_text shows the network the camera reports through wifi_ssid.
        assertEquals("Office", text(net, R.id.device_wifi_text));
        ListView nets = (ListView) net.findViewById(R.id.net_list);
        assertEquals(1, nets.getAdapter().getCount());
        // the scan started on opening ends: its results fill the list
        shadowOf(wifi).setScanResults(Arrays.asList(office,
                ShadowScanResult.newInstance("Home", "00:11:22:33:44:66", "[WPA2-PSK-CCMP]", -40, 2437)));
        // The broadcast stands for the end of the scan, so the list must reload and now hold both
        // networks.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        Stage.run(300);
        Stage.show("wifi", net);
        assertEquals(2, nets.getAdapter().getCount());
        // Position 1 is the "Home" network. Choosing it opens a dialog for the encryption and the
        // key.
        nets.performItemClick(nets.getChildAt(1), 1, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.builder_encrypt_spinner)).setSelection(1);
        ((EditText) dialog.findViewById(R.id.builder_psw)).setText("key12345");
        // Confirming sends the network to the camera. The screen closes only after the camera
        // accepts it.
        dialog.findViewById(R.id.builder_ok).performClick();
        assertTrue(closes(net));
        assertEquals(str(R.string.wifi_config_success), toast());
        net = row(menu, R.id.netSetBtn, NetSetActivity.class);
        // The reopened screen shows the chosen network as the camera's current one.
        assertEquals("Home", text(net, R.id.device_wifi_text));
    }

    @Test
    public void storageShowsTheCardAndFormatsItAfterAsking() throws Exception {
        // The sizes are in bytes and shown in binary gigabytes: 1073741824 / 1024³ gives "1.0GB"
        // and 4294967296 / 1024³ gives "4.0GB".
        CameraSetActivity menu = openMenu("sd=Ready sd_free=1073741824 sd_total=4294967296");
        StorageSetActivity storage = row(menu, R.id.saveSetBtn, StorageSetActivity.class);
        Stage.show("storage", storage);
        assertEquals(str(R.string.sdcard_ready_text), text(storage, R.id.sdcard_status_text));
        assertEquals("4.0GB", text(storage, R.id.storage_capacity_text));
        assertEquals("1.0GB", text(storage, R.id.storage_rest_capacity_text));
        storage.findViewById(R.id.format_sdcart_btn).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // While the question is unanswered nothing is sent, so the screen stays open.
        Stage.run(300);
        assertFalse(storage.isFinishing());
        // Only the yes button starts the format.
        ask.findViewById(R.id.btn_yes).performClick();
        assertTrue(closes(storage));
        assertEquals(str(R.string.success_format_sdcard_text), toast());
        storage = row(menu, R.id.saveSetBtn, StorageSetActivity.class);
        // After a format the free space equals the total, 4.0GB.
        assertEquals("4.0GB", text(storage, R.id.storage_rest_capacity_text));
    }

    @Test
    public void timeIsSetQuicklyOrFromThePicker() throws Exception {
        CameraSetActivity menu = openMenu("");
        TimeSetActivity time = row(menu, R.id.timeSetBtn, TimeSetActivity.class);
        Stage.show("time", time);
        LinearLayout clock = (LinearLayout) time.findViewById(R.id.timecontentLayout);
        // A width above zero shows the clock view was laid out, not only added.
        assertTrue(clock.getChildAt(0) instanceof AbNumberClock && clock.getChildAt(0).getWidth() > 0);
        // The quick button sets the time without going through the picker.
        time.findViewById(R.id.time_set_quick_btn).performClick();
        assertTrue(closes(time));
        assertEquals(str(R.string.success_modify_toast), toast());

        time = row(menu, R.id.timeSetBtn, TimeSetActivity.class);
        time.findViewById(R.id.date_editText).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(2024, 2, 7);
        // DatePicker months count from zero, so the month argument 2 appears as 03 in the field,
        // which reads month-day-year hour:minute.
        TimePicker clockPicker = (TimePicker) picker.findViewById(R.id.timePicker);
        clockPicker.setHour(9);
        clockPicker.setMinute(5);
        picker.findViewById(R.id.ensure).performClick();
        // Confirming closes the picker and writes the chosen values into the field.
        assertFalse(picker.isShowing());
        assertEquals("03-07-2024 09:05", text(time, R.id.date_editText));
        ((Spinner) time.findViewById(R.id.spinner)).setSelection(3);
        // Sends the picked time together with the spinner choice.
        time.findViewById(R.id.time_set_btn).performClick();
        assertTrue(closes(time));
        assertEquals(str(R.string.success_modify_toast), toast());
    }

    @Test
    public void ptzShowsAndStoresSwitchAndInterval() throws Exception {
        // ptz_reset=1 must turn the switch on, and the given interval must select spinner position
        // 3.
        CameraSetActivity menu = openMenu("ptz_reset=1 ptz_interval=86400 ptz_md=1");
        PtzSetActivity ptz = row(menu, R.id.ptzSetBtn, PtzSetActivity.class);
        Stage.show("ptz", ptz);
        SwitchButton on = (SwitchButton) ptz.findViewById(R.id.Switch_attentionpoint);
        Spinner interval = (Spinner) ptz.findViewById(R.id.spinner_adjusttime);
        assertTrue(on.getState());
        assertEquals(3, interval.getSelectedItemPosition());
        // Both values are changed, so the reopened screen proves the camera stored them.
        on.performClick();
        interval.setSelection(1);
        ptz.findViewById(R.id.ensureBtn).performClick();
        assertTrue(closes(ptz));
        assertEquals(str(R.string.success_modify_toast), toast());
        ptz = row(menu, R.id.ptzSetBtn, PtzSetActivity.class);
        assertFalse(((SwitchButton) ptz.findViewById(R.id.Switch_attentionpoint)).getState());
        // The reopened screen shows the switch off and the interval at position 1.
        assertEquals(1, ((Spinner) ptz.findViewById(R.id.spinner_adjusttime)).getSelectedItemPosition());
    }

    @Test
    public void emailShowsStoresAndTestsTheAccount() throws Exception {
        // The two addresses in mail_to fill the first two receiver fields, so the third starts
        // empty.
        CameraSetActivity menu = openMenu("mail_server=smtp.a.com mail_port=465 mail_ssl=1 mail_user=cam@a.com "
                + "mail_pwd=pw1 mail_to=x@a.com,y@a.com");
        EmailSetActivity email = row(menu, R.id.emailSetBtn, EmailSetActivity.class);
        Stage.show("email", email);
        assertEquals("smtp.a.com", text(email, R.id.et_server_name));
        assertEquals("465", text(email, R.id.et_port));
        assertTrue(((SwitchButton) email.findViewById(R.id.cb_encrypt)).getState());
        assertEquals("cam@a.com", text(email, R.id.et_sender));
        assertEquals("pw1", text(email, R.id.et_pwd));
        assertEquals("y@a.com", text(email, R.id.et_receiver2));
        assertEquals("", text(email, R.id.et_receiver3));
        // The test button only shows the tip toast here and does not close the screen.
        email.findViewById(R.id.email_test_btn).performClick();
        assertEquals(str(R.string.email_set_tip), toast());
        fill(email, R.id.et_server_name, "smtp.b.com");
        fill(email, R.id.et_port, "25");
        // Clicking the switch turns the encryption off.
        email.findViewById(R.id.cb_encrypt).performClick();
        fill(email, R.id.et_receiver3, "z@b.com");
        // Confirming sends every field at once, including the new third receiver.
        email.findViewById(R.id.ensureBtn).performClick();
        assertTrue(closes(email));
        assertEquals(str(R.string.success_modify_toast), toast());
        email = row(menu, R.id.emailSetBtn, EmailSetActivity.class);
        assertEquals("smtp.b.com", text(email, R.id.et_server_name));
        assertEquals("25", text(email, R.id.et_port));
        // The reopened screen shows the stored server, the port, the switch off and the third
        // receiver.
        assertFalse(((SwitchButton) email.findViewById(R.id.cb_encrypt)).getState());
        assertEquals("z@b.com", text(email, R.id.et_receiver3));
    }

    @Test
    public void screensCloseWhenTheCameraDropsOrIsLoggedOut() throws Exception {
        CameraSetActivity menu = openMenu("");
        EmailSetActivity email = row(menu, R.id.emailSetBtn, EmailSetActivity.class);
        // online=0 makes the camera go offline. The time bump makes the change visible as in the
        // password test.
        Files.write(cams.toPath(), ("id=" + ID + " admin=admin123 online=0\n").getBytes());
        cams.setLastModified(cams.lastModified() + 2000);
        // An open settings screen closes by itself with the disconnect toast.
        assertTrue(closes(email));
        assertEquals(str(R.string.network_disconnect), toast());
        // Status 0 is the state home's camera reaches once it is offline.
        assertTrue(Stage.await(() -> MainActivity.list.get(0).getStatus() == 0, 5000));
        // PtzSetActivity has neither check in its code and stays.
        Class<?>[] screens = {CameraSetActivity.class, MediaSetActivity.class, PasswordSetActivity.class,
                ManagerPasswordActivity.class, GuestPasswordActivity.class, NetSetActivity.class,
                StorageSetActivity.class, TimeSetActivity.class, EmailSetActivity.class};
        // Each screen is started for the offline camera at row 0 and must finish during setup.
        for (Class<?> screen : screens) {
            Intent intent = new Intent(menu, screen).putExtra("position", 0);
            Activity a = Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
            // The class name is the assertion message, so a failure names the screen that stayed
            // open.
            assertTrue(screen.getSimpleName(), a.isFinishing());
        }
    }
}
