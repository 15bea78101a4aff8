package org.cocos2dx.lib;

public final class R {
    public static final class drawable {
        public static final int bkgnd=0x7f050009;
        public static final int btn=0x7f05000b;
        public static final int ic_launcher=0x7f050028;
    }
    public static final class layout {
        public static final int apkxdownloader=0x7f08000a;
        public static final int crashhandler=0x7f08000e;
        public static final int status_bar_ongoing_event_progress_bar=0x7f08001c;
        public static final int videoplayer=0x7f08001d;
        public static final int webview=0x7f08001e;
    }
    public static final class id {
        public static final int NowPlaying=0x7f06001b;
        public static final int PlayerLayout=0x7f06001c;
        public static final int VideoView=0x7f060031;
        public static final int appIcon=0x7f060039;
        public static final int approveCellular=0x7f06003a;
        public static final int buttonRow=0x7f06003f;
        public static final int cancelButton=0x7f060040;
        public static final int close=0x7f060045;
        public static final int crashHandlerLayout=0x7f06004d;
        public static final int crashText=0x7f06004e;
        public static final int description=0x7f060052;
        public static final int downloaderDashboard=0x7f060054;
        public static final int downloaderDashboard1=0x7f060055;
        public static final int pauseButton=0x7f0600c1;
        public static final int paused_text=0x7f0600c2;
        public static final int progressAsFraction=0x7f0600c3;
        public static final int progressAsPercentage=0x7f0600c4;
        public static final int progressAverageSpeed=0x7f0600c5;
        public static final int progressBar=0x7f0600c6;
        public static final int progressTimeRemaining=0x7f0600c7;
        public static final int progress_bar=0x7f0600c8;
        public static final int progress_bar_frame=0x7f0600c9;
        public static final int progress_text=0x7f0600ca;
        public static final int report=0x7f0600ce;
        public static final int resumeOverCellular=0x7f0600cf;
        public static final int statusText=0x7f0600da;
        public static final int textPausedParagraph1=0x7f0600e5;
        public static final int textPausedParagraph2=0x7f0600e6;
        public static final int time_remaining=0x7f0600fd;
        public static final int title=0x7f0600fe;
        public static final int webviewbackbutton=0x7f060111;
        public static final int webviewlinear=0x7f060112;
        public static final int webviewobject=0x7f060113;
        public static final int wifiSettingsButton=0x7f060114;
    }
    public static final class style {
        public static final int ButtonBackground=0x7f0b0000;
        public static final int NotificationText=0x7f0b000f;
        public static final int NotificationTextShadow=0x7f0b0010;
        public static final int NotificationTitle=0x7f0b0011;
        public static final int VideoFullScreen=0x7f0b0012;
    }
    public static final class string {
        public static final int app_name=0x7f0a0071;
        public static final int author_email=0x7f0a0072;
        public static final int close=0x7f0a0073;
        public static final int crash_preamble=0x7f0a0085;
        public static final int crash_subject=0x7f0a0086;
        public static final int crash_title=0x7f0a0087;
        public static final int crashed=0x7f0a0088;
        public static final int get_log_failed=0x7f0a0089;
        public static final int getting_log=0x7f0a008a;
        public static final int kilobytes_per_second=0x7f0a008b;
        public static final int m_determine=0x7f0a008c;
        public static final int notification_download_complete=0x7f0a008e;
        public static final int notification_download_failed=0x7f0a008f;
        public static final int report=0x7f0a0090;
        public static final int starting_email=0x7f0a0091;
        public static final int state_completed=0x7f0a0092;
        public static final int state_connecting=0x7f0a0093;
        public static final int state_downloading=0x7f0a0094;
        public static final int state_failed=0x7f0a0095;
        public static final int state_failed_cancelled=0x7f0a0096;
        public static final int state_failed_fetching_url=0x7f0a0097;
        public static final int state_failed_sdcard_full=0x7f0a0098;
        public static final int state_failed_unlicensed=0x7f0a0099;
        public static final int state_fetching_url=0x7f0a009a;
        public static final int state_idle=0x7f0a009b;
        public static final int state_paused_by_request=0x7f0a009c;
        public static final int state_paused_need_cellular_permission=0x7f0a009d;
        public static final int state_paused_network_setup_failure=0x7f0a009e;
        public static final int state_paused_network_unavailable=0x7f0a009f;
        public static final int state_paused_roaming=0x7f0a00a0;
        public static final int state_paused_sdcard_unavailable=0x7f0a00a1;
        public static final int state_paused_wifi_disabled=0x7f0a00a2;
        public static final int state_unknown=0x7f0a00a3;
        public static final int text_button_cancel=0x7f0a00a4;
        public static final int text_button_cancel_verify=0x7f0a00a5;
        public static final int text_button_pause=0x7f0a00a6;
        public static final int text_button_resume=0x7f0a00a7;
        public static final int text_button_resume_cellular=0x7f0a00a8;
        public static final int text_button_wifi_settings=0x7f0a00a9;
        public static final int text_paused_cellular=0x7f0a00aa;
        public static final int text_paused_cellular_2=0x7f0a00ab;
        public static final int text_validation_complete=0x7f0a00ac;
        public static final int text_validation_failed=0x7f0a00ad;
        public static final int text_verifying_download=0x7f0a00ae;
        public static final int time_remaining=0x7f0a00af;
        public static final int time_remaining_notification=0x7f0a00b0;
        public static final int unknown_version=0x7f0a00b1;
    }
}
