/*
 * Builds the text command bodies for a camera control protocol and parses its quoted text replies,
 * and holds the integer codes for commands, login and link states, video quality and frame sizes.
 * Each *_CMD_BODY method returns a command line of the form "tool -act action -flag value". Caller
 * values are appended as they are, with no quoting or escaping. The *_RESULT methods pull values
 * out of reply text through parse, parse2 or parse3 into an array of exactly size slots, then copy
 * them into a map or a list. Every member is static and no mutable state is shared, so calls can
 * be made in any order.
 */
package com.lansaTro.camera.utils;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 通信交互常量
 */
public class Commond
{

    public static final int DO_CLOSE = 0;
    public static final int DO_OPEN = 1;

    // 无效值
    public static final int INVAL_VALUE = -1;
    // 设备状态
    public static final int LOGIN_STATUS_OFFLINE = 0;
    /**
     * The login states are consecutive ints from 0 to 5 with no enum behind them, so any int is
     * accepted wherever one of these is expected.
     */
    public static final int LOGIN_STATUS_ONLINE = 1;
    public static final int LOGIN_STATUS_PSWERR = 2;
    public static final int LOGIN_STATUS_ADMIN = 3;
    public static final int LOGIN_STATUS_GUEST = 4;
    public static final int LOGIN_STATUS_BUSY = 5;

    // 权限检查
    public static final int CHECK_ADMIN = 0xFF;
    public static final int CHECK_GUEST = 0x03;

    // 链接状态
    public static final int CONNECT = 0x01;
    public static final int DISCONNECT = 0x02;
    public static final int NET_DISCONNECT = 0x03;
    public static final int NOT_SUPPORT = 0x04;                    // 不支持

    // 通讯CMD
    public static final int NO_CMD = 0x00;                            // 无命令
    /**
     * Most command codes are written as a small offset added to a group base, so related commands
     * share a base. Video mode and flip use 0x200, PTZ uses 0x300, motion detection uses 0x240,
     * Wi-Fi uses 0x280, recording uses 0x320, device time uses 0x2c0 and email uses 0x2d0. For
     * example, GET_VIDEOMODE_CMD is 0x06 + 0x200 = 0x206 (518).
     */
    public static final int HELLO_CMD = 0x06 + 0x840;                // 心跳
    public static final int LOGIN_CMD = 0x40 + 0x04;                // 用户登入
    public static final int GET_CURRENTPIC_CMD = 0x82 + 0x100;        // 获取当前画面
    public static final int VIDEO_REQ_CMD = 0x80 + 0x02;            // 请求视频传输
    public static final int VIDEO_STOP_CMD = 0x80 + 0x06;            // 停止视频传输
    public static final int VIDEO_FRAME_LINE = 0xA;                    // 视频帧结束标志
    public static final int GET_VIDEOMODE_CMD = 0x06 + 0x200;        // 获取场景模式
    public static final int SET_VIDEOMODE_CMD = 0x08 + 0x200;        // 设置场景模式
    public static final int SET_USRINFO_CMD = 0xC8 + 0x200;            // 用户管理
    public static final int GET_VIDEOFLIP_CMD = 0x02 + 0x200;        // 获取图像翻转
    public static final int SET_VIDEOFLIP_CMD = 0x04 + 0x200;        // 设置图像翻转

    public static final int GETPARA_PTZ_CMD = 0x06 + 0x300;            // 获取云台参数
    public static final int SETPARA_PTZ_CMD = 0x08 + 0x300;            // 设置云台参数
    public static final int SET_MOTION_CMD = 0x04 + 0x300;            // 云台转动
    public static final int GET_MD_CMD = 0x02 + 0x240;                // 获取报警参数
    public static final int SET_MD_CMD = 0x04 + 0x240;                // 设置报警参数

    public static final int GET_MF_CMD = 0x02 + 0x240;                // 获取人体感应
    public static final int SET_MF_CMD = 0x04 + 0x240;                // 设置人体感应

    public static final int GET_SD_INFO_CMD = 0x32 + 0x2a0;            //获取SD内存状态
    public static final int SET_SD_FORMAT_CMD = 0x34 + 0x2a0;        //设置SD内存格式化

    /**
     * These two codes sit outside the base-plus-offset scheme and differ only in their lowest bit.
     */
    public static final int WORK_CMD = 0xFFF1;                        // 刷新在线状态 - 设备工作模式
    public static final int SLEEP_CMD = 0XFFF0;                        // 刷新在线状态 - 设备待机模式

    // 报警 - 移动侦测
    public static final int SET_MD_SCENE_CMD = 0x06 + 0x240;        // 设置移动侦测灵敏度

    public static final int GET_WIFI_CMD = 0x06 + 0x280;            // 获取WIFI信息
    public static final int SET_WIFI_CMD = 0x08 + 0x280;            // 设置WIFI信息

    // 录像
    public static final int SET_REC_PARA_CMD = 0x28 + 0x320;        // 设置录像参数
    public static final int GET_REC_HISTORY = 0x38 + 0x320;         // 获取录像历史
    public static final int SET_REC_PLAN_CMD = 0x24 + 0x320;         // 设置录像计划
    public static final int GET_REC_PLAN_CMD = 0x22 + 0x320;         // 获取录像计划
    public static final int SET_REC_CMD_MDREC = 0x36 + 0x320;        // 设置报警录像参数
    public static final int REC_REQ = 0x2A + 0x320;                    // 录像回放请求
    public static final int REC_STOP = 0x2E + 0x320;                // 停止录像回放
    public static final int REC_PAUSE = 0x30 + 0x320;             // 录像回放暂停
    public static final int REC_CONTINUE = 0x32 + 0x320;            // 录像回放继续

    public static final int GET_DEV_TIME_CMD = 0x0E + 0x2c0;        // 获取设备时间
    public static final int SET_DEV_TIME_CMD = 0x10 + 0x2c0;        // 设置设备时间

    public static final int GET_EMAIL_CMD = 0x08 + 0x2d0;            // 获取邮件参数
    public static final int SET_EMAIL_CMD = 0x0A + 0x2d0;            // 设置邮件参数
    public static final int SET_EMAIL_TEST_CMD = 0x0C + 0x2d0;        // 测试邮件参数

    /**
     * The stream-transfer codes use their own bases, 0x800, 0x900 and 0xB00, rather than the
     * command bases above.
     */
    public static final int VIDEO_TRNS = 0x84 + 0x800;                // 视频传送
    public static final int TALK_REQ = 0x02 + 0x100;                //对讲请求
    public static final int AUDIO_TRNS = 0xC4 + 0x800;                // 音频传送
    public static final int TALK_DATA_TRANS = 0x04 + 0x900;                // 对讲传送
    public static final int CURRENTPIC_TRNS = 0x82 + 0x900;            // 截图传送
    public static final int REC_VIDEO_TRNS = 0x4C + 0xB00;            // 录像视频传送


    public static final int VIDEO_TRNS_HEAD = 0xFFFF;                // 视频传送头
    public static final int PLAY_RECMAX = 0x109;                    // 录像回放最大用户

    public static final int LOGIN_PWDERR = 0x101;                    // 密码错误
    public static final int LOGIN_USRMAX = 0x102;                    // 用户达到上限
    public static final int LOGIN_VODMAX = 0x103;                    // 视频点播达到上限


    // 视频类型
    public static final int VIDEO_CLOSE = 0x00;
    /**
     * VIDEO_HD, VIDEO_ND and VIDEO_GD are the keys GET_PIC_RECT switches on. VIDEO_CLOSE matches
     * none of its cases and yields an empty Rect.
     */
    public static final int VIDEO_HD = 0x1;
    public static final int VIDEO_ND = 0x2;
    public static final int VIDEO_GD = 0x3;

    // 录像回放类型
    public static final int PLAY_TYPE_LIVE = 0x00;                    // 点播
    public static final int PLAY_TYPE_REC = 0x01;                    // 录像回放
    // 录像回放 SDCard操作
    public static final int PLAY_REC_SDCARDOP = 0xD01;

    public static final int DISCONNECT_CMD = 0xF000;

    // 视频帧发送开始
    public final static int FRAME_SYNC = 1; // 视频帧同步
    public final static int FRAME_SEND_START = 128;

    // 低清分辨率
    public final static int GD_WIDTH = 320;
    /**
     * Each width/height pair is 16:9 (320x180, 640x360, 1280x720), and GET_PIC_RECT copies these
     * values into the Rect it returns.
     */
    public final static int GD_HEIGHT = 180;
    // 标清分辨率
    public final static int ND_WIDTH = 640;
    public final static int ND_HEIGHT = 360;
    // 720
    public final static int HD_WIDTH = 1280;
    public final static int HD_HEIGHT = 720;

    // 登入命令
    public static String LOGIN_CMD_BODY(String password)
    {

        // The password is appended raw after "-passwd ". For example, "abc" gives "authcfg -act
        // checkuser -passwd abc".
        String check_user_str = "authcfg -act checkuser -passwd ";
        check_user_str += password;

        return check_user_str;
    }

    // 获取当前画面命令
    public static String GET_CURRENTPIC_CMD_BODY()
    {
        // The two snapshot bodies differ only in the -qval value, 10 here and 50 in
        // GET_CURRENTPIC2_CMD_BODY.
        String snap_str = "snapcfg -act snap -qval 10";
        return snap_str;
    }
    // 获取当前画面命令2
    public static String GET_CURRENTPIC2_CMD_BODY()
    {
        String snap_str = "snapcfg -act snap -qval 50";
        return snap_str;
    }

    // 视频传输请求命令 CMD
    public static String VIDEO_REQ_CMD_BODY(int video, int audio)
    {
        // Both ints are appended in decimal. For example, video 2 and audio 1 give "vlive -act set
        // -speed 2 -audio 1". VIDEO_STOP returns the same string with both values set to 0.
        String vlive_str = "vlive -act set -speed ";
        vlive_str += video;
        vlive_str += " -audio ";
        vlive_str += audio;

        return vlive_str;
    }

    // 发送对讲请求命令
    public static String TALK_REQ_CMD_BODY(int video, int audio)
    {
        // This has the same shape as VIDEO_REQ_CMD_BODY, but the tool is talkcfg and the second
        // value goes under -speech instead of -audio.
        String talkcfg_str = "talkcfg -act set -speed ";
        talkcfg_str += video;
        talkcfg_str += " -speech ";
        talkcfg_str += audio;

        return talkcfg_str;
    }

    public static String GET_REC_HISTORY_CMD_BODY(String year, String month,
                                                  String day)
    {
        // This lists recordings for one day. The four-argument overload below adds "-hour" to
        // narrow the listing to one hour.
        String replay_str = "replay -act list -year ";
        replay_str += year;
        replay_str += " -month ";
        replay_str += month;
        replay_str += " -day ";
        replay_str += day;

        return replay_str;
    }

    public static String GET_REC_HISTORY_CMD_BODY(
            String year, String month, String day, String hour)
    {
        String replay_str = "replay -act list -year ";
        replay_str += year;
        replay_str += " -month ";
        replay_str += month;
        replay_str += " -day ";
        replay_str += day;
        replay_str += " -hour ";
        replay_str += hour;

        return replay_str;
    }

    public static String REC_REQ_CMD_BODY(String year, String month, String day, String hour, String min, String sec)
    {
        // This asks playback to start at the exact second given. The "-buffmode 0 -duration 0"
        // suffix is fixed for every call.
        String replay_str = "replay -act play  -year ";
        replay_str += year;
        replay_str += " -month ";
        replay_str += month;
        replay_str += " -day ";
        replay_str += day;
        replay_str += " -hour ";
        replay_str += hour;
        replay_str += " -min ";
        replay_str += min;
        replay_str += " -sec ";
        replay_str += sec;
        replay_str += " -buffmode 0 -duration 0";

        return replay_str;
    }

    public static String REC_STOP()
    {
        // Stop, pause and continue take no arguments and return fixed strings that share the
        // "replay -act" prefix with REC_REQ_CMD_BODY.
        String replay_str = "replay -act stop";
        return replay_str;
    }

    public static String REC_PAUSE()
    {
        String replay_str = "replay -act pause";
        return replay_str;
    }

    public static String REC_CONTINUE()
    {
        String replay_str = "replay -act cont";
        return replay_str;
    }

    public static String VIDEO_STOP()
    {
        // This is identical to the result of VIDEO_REQ_CMD_BODY(0, 0).
        String vlive_str = "vlive -act set -speed 0 -audio 0";
        return vlive_str;
    }

    // 获取场景模式命令
    public static String GET_VIDEOMODE_CMD_BODY()
    {
        String snap_str = "ispcfg -act list -videomode";
        return snap_str;
    }

    // 设置场景模式命令
    public static String SET_VIDEOMODE_CMD_BODY(int mode)
    {
        String ispcfg_str = "ispcfg -act set -videomode ";
        ispcfg_str += mode;

        return ispcfg_str;
    }

    // 设置场景模式命令2
    public static String SET_VIDEOMODE_CMD_BODY2(int mode)
    {
        String snap_str = "";
        // Modes 0, 1 and 2 are mapped to fixed hue, brightness, saturation and contrast presets on
        // channel 0. Any other mode falls back to the plain -videomode form. For example, 5 gives
        // "ispcfg -act set -videomode 5", the same as SET_VIDEOMODE_CMD_BODY(5).
        switch (mode)
        {
            case 0:
                snap_str = "ispcfg -chn 0 -act set  -hue 40 -brightness 40 -saturation 40 -contrast 45";
                break;
            case 1:
                snap_str = "ispcfg -chn 0 -act set  -hue 50 -brightness 50 -saturation 50 -contrast 50";
                break;
            case 2:
                snap_str = "ispcfg -chn 0 -act set  -hue 70 -brightness 70 -saturation 65 -contrast 60";
                break;
            default:
                snap_str = "ispcfg -act set -videomode " + mode;
        }
        return snap_str;
    }

    // 获取视频翻转命令
    public static String GET_VIDEOFLIP_CMD_BODY()
    {
        String snap_str = "vicfg -act list -flip";
        return snap_str;
    }

    // 设置视频翻转命令
    public static String SET_VIDEOFLIP_CMD_BODY(Boolean swich)
    {
        String set_str = "";
        // One on/off word drives both -flip and -mirror, so the two always change together. The
        // Boolean is unboxed here, so it must not be null.
        if (swich)
        {
            set_str = "on";
        }
        else
        {
            set_str = "off";
        }

        String videoflip_str = "vicfg -act set -flip " + set_str
                + " -mirror " + set_str;

        return videoflip_str;

    }

    // 设置用户信息
    public static String SET_USRINFO_CMD_BODY(int who, String OLD, String NEW)
    {
        String user_str = "";
        // Who 0 changes the admin password and must supply the old one. Who 1 changes the guest
        // password with only the new one. Any other value leaves user_str empty, so an empty
        // command is returned.
        switch (who)
        {
            case 0:
                // admin
                user_str = "authcfg -act modify -name admin -passwd " + OLD + " -newpwd " + NEW;
                break;
            case 1:
                // guest
                user_str = "authcfg -act modify -name guest -newpwd " + NEW;
                break;
        }
        return user_str;
    }

    // 获取报警参数
    public static String GET_MD_CMD_BODY()
    {
        // Reading the alarm parameters uses the "vda" tool. The setter below uses "vdacfg" and
        // chooses between -act enable and -act disable instead of a value flag.
        String md_str = "vda -act list -type md -name 1";

        return md_str;
    }

    // 设置报警参数
    public static String SET_MD_CMD_BODY(boolean swich)
    {
        String set_str = "";
        if (swich)
        {
            set_str = "enable";
        }
        else
        {
            set_str = "disable";
        }

        String md_str = "vdacfg -act " + set_str + " -type md -name 1";

        return md_str;
    }

    // 设置报警参数 - 移动侦测
    public static String SET_MD_SCENE_CMD_BODY(int sensitivity)
    {
        // The sensitivity is appended unchecked, so its range is whatever the caller passes.
        String md_str = "vdacfg -act set -type md -name 1 -s " + sensitivity;

        return md_str;
    }

    // 获取报警录像参数
    public static String GET_REC_MDREC_CMD_BODY(int key)
    {
        String mdrec_str = "";
        String actionName = "";
        // Keys 1 to 4 select the action name. Any other key leaves actionName empty, so the
        // command ends with "-aname " and no value.
        switch (key)
        {
            case 1:
                actionName = "email";
                break;

            case 2:
                actionName = "snap";
                break;

            case 3:
                actionName = "record";
                break;

            case 4:
                actionName = "playaudio";
                break;
        }
        mdrec_str = "emngcfg -act list -type relation -ename md -aname "
                + actionName;

        return mdrec_str;
    }

    // 设置报警录像参数
    public static String SET_REC_MDREC_CMD_BODY(int key, Boolean swich)
    {
        String mdrec_str = "";
        String actionName = "";
        // This is the same key-to-action mapping as GET_REC_MDREC_CMD_BODY, with the same
        // empty-name outcome for keys outside 1 to 4.
        switch (key)
        {
            case 1:
                actionName = "email";
                break;

            case 2:
                actionName = "snap";
                break;

            case 3:
                actionName = "record";
                break;

            case 4:
                actionName = "playaudio";
                break;
        }

        String set_str = "";
        if (swich)
        {
            set_str = "on";
        }
        else
        {
            set_str = "off";
        }

        mdrec_str = "emngcfg -act set -type relation -ename md -aname "
                + actionName + " -switch " + set_str;

        return mdrec_str;
    }

    // 获取报警区域
    public static String GET_AREA_CMD_MDREC()
    {
        return "vda -type md -act list -chn 1 -name 1";
    }

    // 设置报警区域
    public static String SET_AREA_CMD_MDREC(int[] region)
    {
        // The region array must hold at least 30 entries, indexes 0 to 29, or
        // ArrayIndexOutOfBoundsException is thrown. Entries past index 29 are ignored, and
        // region30 and region31 are always sent as 0. The channel, enable, -s and name flags are
        // fixed.
        String area_str = "vdacfg -act set -type md -chn 1 -enable 1 -s 1 -name 1 ";
        area_str += "-region0 " + region[0];
        area_str += " -region1 " + region[1];
        area_str += " -region2 " + region[2];
        area_str += " -region3 " + region[3];
        area_str += " -region4 " + region[4];
        area_str += " -region5 " + region[5];
        area_str += " -region6 " + region[6];
        area_str += " -region7 " + region[7];
        area_str += " -region8 " + region[8];
        area_str += " -region9 " + region[9];
        area_str += " -region10 " + region[10];
        area_str += " -region11 " + region[11];
        area_str += " -region12 " + region[12];
        area_str += " -region13 " + region[13];
        area_str += " -region14 " + region[14];
        area_str += " -region15 " + region[15];
        area_str += " -region16 " + region[16];
        area_str += " -region17 " + region[17];
        area_str += " -region18 " + region[18];
        area_str += " -region19 " + region[19];
        area_str += " -region20 " + region[20];
        area_str += " -region21 " + region[21];
        area_str += " -region22 " + region[22];
        area_str += " -region23 " + region[23];
        area_str += " -region24 " + region[24];
        area_str += " -region25 " + region[25];
        area_str += " -region26 " + region[26];
        area_str += " -region27 " + region[27];
        area_str += " -region28 " + region[28];
        area_str += " -region29 " + region[29];
        area_str += " -region30 " + 0;
        area_str += " -region31 " + 0;
        return area_str;
    }

    // 获取报警时间
    public static String GET_ALERT_TIME_CMD_BODY()
    {
        String time_cmd = "emngcfg -act list -type event -ename md";
        return time_cmd;
    }

    // 设置报警时间
    public static String SET_ALERT_TIME_CMD_BODY(String time0, String time1,
                                                 String time2, String time3, String time4, String time5, String time6)
    {
        // The seven strings are written in argument order after "-etm 0", separated by single
        // spaces. Each must already be in the form the device expects, since nothing here formats
        // or checks it.
        String time_cmd = "emngcfg -act set -type event -ename md -etm 0 ";
        time_cmd += time0;
        time_cmd += " ";
        time_cmd += time1;
        time_cmd += " ";
        time_cmd += time2;
        time_cmd += " ";
        time_cmd += time3;
        time_cmd += " ";
        time_cmd += time4;
        time_cmd += " ";
        time_cmd += time5;
        time_cmd += " ";
        time_cmd += time6;
        return time_cmd;
    }

    // 获取人体感应
    public static String GET_MF_CMD_BODY()
    {
        String result_cmd = "vda -act motionf -type md -name 1";

        return result_cmd;
    }

    // 设置人体感应
    public static String SET_MF_CMD_BODY(boolean swich)
    {
        // The boolean becomes 1 or 0 for the -motionf flag rather than a word like the other
        // switches.
        int set_value = 0;
        if (swich)
        {
            set_value = 1;
        }
        else
        {
            set_value = 0;
        }
        String set_str = "vdacfg -act set -type md -name 1 -motionf " + set_value;
        return set_str;
    }

    // 获取SD卡内存状态
    public static String GET_SD_INFO_CMD_BODY()
    {
        String sdcardinfo_cmd = "sdcfg -act list";
        return sdcardinfo_cmd;
    }

    // 设置SD卡内存格式化
    public static String SET_SD_FORMAT_CMD_BODY()
    {
        // The returned string keeps a trailing space after "setformat".
        String sdformat_cmd = "sdcfg -act setformat ";
        return sdformat_cmd;
    }

    // 获取WIFI信息命令
    public static String GET_WIFI_CMD_BODY()
    {
        String snap_str = "wificfg -act list";
        return snap_str;
    }

    // 设置WIFI信息
    public static String SET_WIFI_CMD_BODY(int enctyp, String ssid, String key)
    {
        // For example, enctyp 3, ssid "home" and key "pw" give "wificfg -act set -wktype 3
        // -enable 1 -ssid home -key pw -wepid 0". The -enable and -wepid values are fixed.
        String wificgf_str = "wificfg -act set -wktype ";
        wificgf_str += enctyp;
        wificgf_str += "  -enable 1 -ssid ";
        wificgf_str += ssid;
        wificgf_str += " -key ";
        wificgf_str += key;
        wificgf_str += " -wepid 0";

        return wificgf_str;
    }

    // 设置录像参数
    public static String SET_REC_PARA_CMD_BODY()
    {
        // All parameters are fixed: channel 11, trigger 1 and action start.
        String rec_para_str = "recpara rec -act start -chn 11 -triger 1";
        return rec_para_str;

    }

    // 获取录像计划参数
    public static String GET_REC_PLAN_CMD_BODY()
    {
        String time_cmd = "schedule -act list -timesheetname timesheet1";
        return time_cmd;
    }

    // 设置 定时 录像时间
    public static String SET_REC_PLAN_CMD_BODY(String time0, String time1,
                                               String time2, String time3, String time4, String time5, String time6)
    {
        // This has the same seven-slot layout as SET_ALERT_TIME_CMD_BODY, but it targets the
        // schedule tool and timesheet1 instead of the md event.
        String time_cmd = "schedule -act set -timesheetname timesheet1 -etm 0 ";
        time_cmd += time0;
        time_cmd += " ";
        time_cmd += time1;
        time_cmd += " ";
        time_cmd += time2;
        time_cmd += " ";
        time_cmd += time3;
        time_cmd += " ";
        time_cmd += time4;
        time_cmd += " ";
        time_cmd += time5;
        time_cmd += " ";
        time_cmd += time6;
        return time_cmd;
    }

    // 设置设备时间
    public static String SET_DEV_TIME_CMD_BODY(String time, String timezone)
    {
        // The time and timezone strings are passed through unformatted, with two spaces before
        // -timezone.
        String dev_set_time_str = "date -act set -time ";
        dev_set_time_str += time;
        dev_set_time_str += "  -timezone ";
        dev_set_time_str += timezone;

        return dev_set_time_str;
    }

    // 设置邮件参数
    public static String SET_EMAIL_CMD_BODY(String mailserver,
                                            String userName, String password, String email1, String email2, String email3,
                                            String port, String ssl)
    {
        // The three recipients are joined with commas. userName is used both as the sender (-from)
        // and as the login name. The subject and text are fixed to "+", and -logintype is fixed to
        // 1.
        String email_str = "email -act set -emailserver ";
        email_str += mailserver;
        email_str += " -from ";
        email_str += userName;

        email_str += " -to ";
        email_str += email1;
        email_str += ",";
        email_str += email2;
        email_str += ",";
        email_str += email3;

        email_str += " -subject + -text + -logintype 1 -emailusername ";
        email_str += userName;
        email_str += " -emailpassword ";
        email_str += password;

        email_str += " -emailport ";
        email_str += port;

        email_str += " -ssl ";
        email_str += ssl;
        return email_str;
    }

    // 获取邮件参数
    public static String GET_EMAIL_CMD_BODY()
    {
        String email_str = "email -act list";

        return email_str;
    }

    // 测试邮件参数
    public static String SET_EMAIL_TEST_CMD_BODY(String mailserver,
                                                 String userName, String password, String email1, String email2, String email3,
                                                 String port, String ssl)
    {
        // Unlike SET_EMAIL_CMD_BODY, the recipients here are joined with semicolons and -ssl is
        // written before -emailport. The subject and text are fixed test strings.
        String email_test = "email -act test  -emailserver ";
        email_test += mailserver;
        email_test += " -from ";
        email_test += userName;

        email_test += " -to ";
        email_test += email1;
        email_test += ";";
        email_test += email2;
        email_test += ";";
        email_test += email3;

        email_test += " -subject ipc_email_test -text test_email_function";
        email_test += " -emailusername ";
        email_test += userName;
        email_test += " -emailpassword ";
        email_test += password;

        email_test += " -logintype 1 -ssl ";
        email_test += ssl;

        email_test += " -emailport ";
        email_test += port;

        return email_test;
    }

    // 获取云台参数
    public static String GETPARA_PTZ_CMD_BODY()
    {
        String ptzctrl_get = "ptzctrl -act get -reset -md_enable";
        return ptzctrl_get;
    }

    // 设置云台参数
    public static String SETPARA_PTZ_CMD_BODY(int time, Boolean swich)
    {
        // The Boolean becomes 1 or 0 for -md_enable. It is unboxed, so it must not be null.
        int enable = 0;
        if (swich)
        {
            enable = 1;
        }
        else
        {
            enable = 0;
        }

        int interval = 3600; // 默认 1 小时
        int reset = 0;
        // Time 1 to 4 sets reset 1 with an interval of 3600, 21600, 86400 or 604800 seconds. For
        // example, time 2 gives "ptzctrl -act set -reset 1 -interval 21600 -md_enable 1" when
        // swich is true. Time 0, or any other value, keeps reset 0 with the default 3600.
        switch (time)
        {
            case 0:
                reset = 0;
                break;
            case 1:
                interval = 3600; // 1 小时
                reset = 1;
                break;
            case 2:
                interval = 3600 * 6; // 6 小时
                reset = 1;
                break;
            case 3:
                interval = 3600 * 24; // 1 天
                reset = 1;
                break;
            case 4:
                interval = 3600 * 24 * 7; // 1 周
                reset = 1;
                break;
        }

        String ptzctrl_set = "ptzctrl -act set -reset " + reset;
        ptzctrl_set += " -interval ";
        ptzctrl_set += interval;
        ptzctrl_set += " -md_enable ";
        ptzctrl_set += enable;

        return ptzctrl_set;
    }

    // 发送到指定位置
    public static String SETPARA_PTZ_CMD_BODY()
    {
        // This no-argument overload ignores interval and switch settings and only sends the fixed
        // "-preset 1" request.
        String ptzctrl_set = "ptzctrl -act set -preset 1";

        return ptzctrl_set;
    }

    // 云台转动
    public static String SET_MOTION_CMD_BODY(int PtzTouchMotion, Float Step)
    {
        String motion = "up";
        Boolean isHrztl = false;
        // Direction codes 8, 6, 2 and 4 map to up, right, down and left. Any other code keeps the
        // initial "up" and is treated as vertical.
        switch (PtzTouchMotion)
        {
            case 8:
                motion = "up";
                isHrztl = false;
                break;
            case 6:
                motion = "right";
                isHrztl = true;
                break;
            case 2:
                motion = "down";
                isHrztl = false;
                break;
            case 4:
                motion = "left";
                isHrztl = true;
                break;
        }

        int interval = 0;
        // Step is bucketed by inclusive upper bounds into a fixed step size, and anything above
        // 10000 gets 800. For example, Step 750 falls in the (500, 1000] bucket and gets 30. Step
        // is unboxed, so a null Float throws NullPointerException.
        if (Step <= 100.0f)
        {
            interval = 10;
        }
        else if (Step <= 500.0f)
        {
            interval = 20;
        }
        else if (Step <= 1000.0f)
        {
            interval = 30;
        }
        else if (Step <= 2000.0f)
        {
            interval = 50;
        }
        else if (Step <= 3000.0f)
        {
            interval = 60;
        }
        else if (Step <= 4000.0f)
        {
            interval = 100;
        }
        else if (Step <= 5000.0f)
        {
            interval = 200;
        }
        else if (Step <= 6000.0f)
        {
            interval = 300;
        }
        else if (Step <= 7000.0f)
        {
            interval = 400;
        }
        else if (Step <= 8000.0f)
        {
            interval = 500;
        }
        else if (Step <= 9000.0f)
        {
            interval = 600;
        }
        else if (Step <= 10000.0f)
        {
            interval = 700;
        }
        else
        {
            interval = 800;
        }

        if (!isHrztl)
        {
            // Vertical moves use half the horizontal step, with integer division. Continuing the
            // example, direction 8 with Step 750 gives 30 / 2 = 15, so the result is "ptzctrl -act
            // up -step 15".
            interval = interval / 2;
        }

        String motion_cmd = "ptzctrl -act " + motion + " -step " + interval;
        return motion_cmd;
    }


    // 解析参数 输入CMDString result 循环 size 当前count
    public static HashMap<String, String> LOGIN_CMD_RESULT(String result, int size) throws IllegalArgumentException
    {
        // The quoted values are read in order. The reply must contain at least size of them, or
        // the last slot stays null and IllegalArgumentException is thrown. For example,
        // x="1";y="2" with size 2 gives check=1 and level=2. Size must be at least 2.
        String[] str_array = parse(result, size);

        if (str_array == null || str_array[size - 1] == null)
        {
            // 返回意外状态
            throw new IllegalArgumentException();
        }

        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("check", str_array[0]);
        hashMap.put("level", str_array[1]);

        return hashMap;
    }

    // 当前截屏命令
    public static byte[] GET_CURRENTPIC_CMD_RESULT(byte[] picData)
    {
        // The first 24 bytes are dropped and the rest is returned as the image data. For example,
        // a 1024-byte buffer yields 1000 bytes. A buffer shorter than 24 bytes gives a negative
        // size and throws NegativeArraySizeException. A null buffer returns null.
        if (picData != null)
        {
            int jpg_start_position = 24;
            int jpgSize = picData.length - jpg_start_position;

            byte[] jpgBytes = new byte[jpgSize];

            int index = 0;
            for (int i = jpg_start_position; i < picData.length; i++)
            {
                jpgBytes[index] = picData[i];
                index++;
            }

            return jpgBytes;
        }
        else
        {
            return null;
        }
    }

    // 视频传输请求命令
    public static HashMap<String, String> VIDEO_REQ_CMD_RESULT(String result, int size) throws IllegalArgumentException
    {
        // parse always returns exactly size slots, so missing values appear as null entries in the
        // map rather than raising the exception. The first two slots become speed and audio, so
        // size must be at least 2.
        String[] str_array = parse(result, size);

        if (str_array == null || str_array.length != size)
        {
            // 返回意外状态
            throw new IllegalArgumentException();
        }

        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("speed", str_array[0]);
        hashMap.put("audio", str_array[1]);

        return hashMap;
    }

    // 解析录像列表
    public static HashMap<String, String> GET_REC_HISTORY_CMD_RESULT(String result,
                                                                     int size) throws IllegalArgumentException
    {
        // This uses the same parse flow as VIDEO_REQ_CMD_RESULT. Only the first two quoted values
        // are kept, as month and day. Any later ones are dropped.
        String[] str_array = parse(result, size);

        if (str_array == null || str_array.length != size)
        {
            // 返回意外状态
            throw new IllegalArgumentException();
        }

        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("month", str_array[0]);
        hashMap.put("day", str_array[1]);

        return hashMap;
    }

    // 解析时分秒
    public static HashMap<String, String> GET_REC_FTS(String result,
                                                      int size) throws IllegalArgumentException
    {
        // The first three quoted values become hour, min and sec, in that order. Size must be at
        // least 3.
        String[] str_array = parse(result, size);

        if (str_array == null || str_array.length != size)
        {
            // 返回意外状态
            throw new IllegalArgumentException();
        }

        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("hour", str_array[0]);
        hashMap.put("min", str_array[1]);
        hashMap.put("sec", str_array[2]);

        return hashMap;
    }

    // 获取场景模式
    public static HashMap<String, String> GET_VIDEOMODE_CMD_RESULT(String result, int size) throws IllegalArgumentException
    {
        // Only the first quoted value is kept, under "videomode".
        String[] str_array = parse(result, size);

        if (str_array == null || str_array.length != size)
        {
            // 返回意外状态
            throw new IllegalArgumentException();
        }

        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("videomode", str_array[0]);

        return hashMap;
    }

    // 通用命令返回,如获取WIFI信息
    public static ArrayList<String> GET_CMD_RESULT(String result, int size) throws IllegalArgumentException
    {
        // The values are copied in reply order, including null entries for slots that no quoted
        // value filled.
        String[] str_array = parse(result, size);

        if (str_array == null || str_array.length != size)
        {
            // 返回意外状态
            throw new IllegalArgumentException();
        }

        ArrayList<String> arrayList = new ArrayList<String>();

        for (int i = 0; i < str_array.length; i++)
        {
            arrayList.add(str_array[i]);

        }

        return arrayList;
    }

    // 获取录像计划
    public static ArrayList<String> GET_REC_PLAN_CMD_RESULT(String result, int size) throws IllegalArgumentException
    {
        // This uses parse2 instead of parse, so each element still carries its surrounding double
        // quotes, with only '=' and ';' removed.
        String[] str_array = parse2(result, size);

        if (str_array == null || str_array.length != size)
        {
            // 返回意外状态
            throw new IllegalArgumentException();
        }

        ArrayList<String> arrayList = new ArrayList<String>();

        for (int i = 0; i < str_array.length; i++)
        {
            arrayList.add(str_array[i]);

        }

        return arrayList;
    }


    // 取出引号内的内容,去掉 '=' 和 ';'
    private static String[] parse2(String result, int size)
    {
        // group() returns the whole match including the quote characters, and only '=' and ';' are
        // stripped from it. For example, "a=b;" becomes "ab" with its quotes kept. More quoted
        // values than size throws ArrayIndexOutOfBoundsException.
        String[] array = new String[size];

        Pattern p = Pattern.compile("\"(.*?)\"");
        Matcher m = p.matcher(result);

        int count = 0;
        while (m.find())
        {
            array[count] = m.group().replaceAll("=", "");
            array[count] = array[count].replaceAll(";", "");
            count++;
        }

        return array;
    }

    // 获取报警录像
    public static ArrayList<String> GET_REC_MDREC_CMD_RESULT(String result, int size)
            throws IllegalArgumentException
    {
        // parse3 fills the slots with underscore-delimited values first and quoted values after
        // them, so list positions follow that split rather than text order.
        String[] str_array = parse3(result, size);

        if (str_array == null || str_array.length != size)
        {
            // 返回意外状态
            throw new IllegalArgumentException();
        }

        ArrayList<String> arrayList = new ArrayList<String>();

        for (int i = 0; i < str_array.length; i++)
        {
            arrayList.add(str_array[i]);

        }

        return arrayList;
    }

    // 先取出下划线之间的内容,再取出引号内的内容
    private static String[] parse3(String result, int size)
    {
        String[] array = new String[size];

        // Both patterns run over the whole input independently. Text between underscores is
        // matched even when it also lies inside quotes.
        Pattern p = Pattern.compile("_(.*?)_");
        Matcher m = p.matcher(result);

        Pattern p2 = Pattern.compile("\"(.*?)\"");
        Matcher m2 = p2.matcher(result);

        int count = 0;
        // Underscore matches are stored first, and the quoted matches continue from the same
        // count. For example, _md_ "on" with size 2 gives ["md", "on"]. The two totals together
        // must not exceed size, or ArrayIndexOutOfBoundsException is thrown.
        while (m.find())
        {
            array[count] = m.group().replaceAll("_", "");
            count++;
        }

        while (m2.find())
        {
            array[count] = m2.group().replaceAll("\"", "");
            count++;
        }

        return array;
    }

    // 取出引号内的内容
    private static String[] parse(String result, int size)
    {
        // The reluctant .*? makes each match end at the next quote, so a="1" b="2" gives two
        // values, 1 and 2. Unfilled slots stay null. More matches than size throws
        // ArrayIndexOutOfBoundsException. A null result string throws NullPointerException from
        // matcher.
        String[] array = new String[size];

        Pattern p = Pattern.compile("\"(.*?)\"");
        Matcher m = p.matcher(result);

        int count = 0;
        while (m.find())
        {
            array[count] = m.group().replaceAll("\"", "");
            count++;
        }

        return array;
    }

    public static Rect GET_PIC_RECT(int ClickedVideoScaling)
    {
        // A new Rect starts at all zeros, so a scaling code that matches no case returns an empty
        // 0x0 rectangle.
        Rect rect = new Rect();

        switch (ClickedVideoScaling)
        {
            case VIDEO_HD:
                rect.set(0, 0, HD_WIDTH, HD_HEIGHT);
                break;
            case VIDEO_ND:
                rect.set(0, 0, ND_WIDTH, ND_HEIGHT);
                break;
            case VIDEO_GD:
                rect.set(0, 0, GD_WIDTH, GD_HEIGHT);
                break;
        }

        return rect;
    }
}
