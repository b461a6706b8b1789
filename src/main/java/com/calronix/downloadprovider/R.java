package com.calronix.downloadprovider;

/**
 * 该类包含了对项目相关资源文件的索引。利于对资源的访问与引用。
 */
public final class R {
    /**
     * 动画
     */
    public static final class anim {
        public static final int footer_appear=0x7f04000d;
        public static final int footer_disappear=0x7f04000e;
    };
    
    public static final class dimen {
        public static final int checkmark_area=0x7f080027;
    };
    
    /**
     * 图像
     */
    public static final class drawable {
        public static final int ic_download_misc_file_type=0x7f020213;
        
        public static final int ic_launcher=0x7f020219;
        public static final int ic_menu_desk_clock=0x7f020220;
        
    };
    
    /**
     * id
     */
    public static final class id {
        /**应用图标*/
        public static final int appIcon=0x7f0a0493;
        public static final int date_ordered_list=0x7f0a02af;
        /**描述信息*/
        public static final int description=0x7f0a00cb;
        public static final int deselect_all=0x7f0a02b3;
        public static final int download_checkbox=0x7f0a02b4;
        public static final int download_icon=0x7f0a023a;
        public static final int download_menu_sort_by_date=0x7f0a053a;
        public static final int download_menu_sort_by_size=0x7f0a0539;
        public static final int download_progress=0x7f0a02b6;
        public static final int download_title=0x7f0a02b5;
        public static final int empty=0x7f0a024f;
        public static final int last_modified_date=0x7f0a02b7;
        /**暂停信息*/
        public static final int paused_text=0x7f0a0495;
        /**进度条*/
        public static final int progress_bar=0x7f0a014a;
        /**进度信息*/
        public static final int progress_text=0x7f0a0494;
        public static final int selection_delete=0x7f0a02b2;
        /**菜单*/
        public static final int selection_menu=0x7f0a02b1;
        public static final int show_download_list_button=0x7f0a0327;
        public static final int size_ordered_list=0x7f0a02b0;
        public static final int size_text=0x7f0a02b9;
        public static final int start_download_button=0x7f0a0326;
        public static final int status_text=0x7f0a02b8;
        /** Title=标题 */
        public static final int title=0x7f0a0034;
        public static final int url_input_edittext=0x7f0a0325;
        
    };
    
    /**
     * 布局
     */
    public static final class layout {
        public static final int download_list=0x7f0300b8;
        public static final int download_list_item=0x7f0300b9;
        public static final int list_group_header=0x7f0300d4;
        /**主界面*/
        public static final int main=0x7f0300d8;
        public static final int status_bar_ongoing_event_progress_bar=0x7f030110;
        
    };
    
    /**
     * 菜单menu
     */
    public static final class menu {
        /**下载器*/
        public static final int download_ui_menu=0x7f0e000d;
        
    };
    
    /**
     * 字符串
     */
    public static final class string {
        /**应用程序名称*/
        public static final int app_name=0x7f06004c;
        
        public static final int button_cancel_download=0x7f06002b;
        
        public static final int button_queue_for_wifi=0x7f06002a;
        
        public static final int button_start_now=0x7f06002c;
        
        public static final int cancel_running_download=0x7f060049;
        
        public static final int delete_download=0x7f060045;
        
        public static final int deselect_all=0x7f06004b;
        
        public static final int dialog_cannot_resume=0x7f060040;
        /**对话框：下载文件失败*/
        public static final int dialog_failed_body=0x7f060038;
        
        public static final int dialog_file_already_exists=0x7f060041;
        public static final int dialog_file_missing_body=0x7f06003d;
        public static final int dialog_insufficient_space_on_cache=0x7f06003f;
        public static final int dialog_insufficient_space_on_external=0x7f06003e;
        
        public static final int dialog_media_not_found=0x7f060042;
        
        public static final int dialog_paused_body=0x7f06003a;
        public static final int dialog_queued_body=0x7f06003c;
        public static final int dialog_running_body=0x7f060039;
        public static final int dialog_title_not_available=0x7f060037;
        public static final int dialog_title_queued_body=0x7f06003b;
        public static final int download_error=0x7f060036;
        public static final int download_menu_sort_by_date=0x7f060031;
        public static final int download_menu_sort_by_size=0x7f060030;
        public static final int download_no_application_title=0x7f060043;
        public static final int download_paused=0x7f060034;
        public static final int download_queued=0x7f060032;
        public static final int download_running=0x7f060033;
        public static final int download_success=0x7f060035;
        public static final int download_title=0x7f06002d;
        public static final int download_unknown_title=0x7f060020;
        public static final int keep_queued_download=0x7f060048;
        public static final int missing_title=0x7f06002f;
        public static final int no_downloads=0x7f06002e;
        public static final int notification_download_complete=0x7f060023;
        public static final int notification_download_failed=0x7f060024;
        public static final int notification_filename_extras=0x7f060022;
        public static final int notification_filename_separator=0x7f060021;
        public static final int notification_need_wifi_for_size=0x7f060025;
        public static final int pause_download=0x7f060046;
        public static final int permdesc_accessAllDownloads=0x7f06001f;
        public static final int permdesc_downloadCacheNonPurgeable=0x7f06001d;
        public static final int permdesc_downloadCompletedIntent=0x7f06001b;
        public static final int permdesc_downloadManager=0x7f060017;
        public static final int permdesc_downloadManagerAdvanced=0x7f060019;
        public static final int permlab_accessAllDownloads=0x7f06001e;
        public static final int permlab_downloadCacheNonPurgeable=0x7f06001c;
        public static final int permlab_downloadCompletedIntent=0x7f06001a;
        public static final int permlab_downloadManager=0x7f060016;
        public static final int permlab_downloadManagerAdvanced=0x7f060018;
        public static final int remove_download=0x7f060044;
        public static final int resume_download=0x7f060047;
        public static final int retry_download=0x7f06004a;
        public static final int wifi_recommended_body=0x7f060029;
        public static final int wifi_recommended_title=0x7f060028;
        public static final int wifi_required_body=0x7f060027;
        
        /**对话框提示的标题，下载时需要使用WI-FI*/
        public static final int wifi_required_title=0x7f060026;
        
    };
    
    /**
     * 风格
     */
    public static final class style {
        public static final int Theme_Translucent=0x7f090090;
    };
}
