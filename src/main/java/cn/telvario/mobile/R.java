package cn.telvario.mobile;

public final class R {
    public static final class attr {
        public static final int backgroundColor=0x7f010001;
        public static final int isGoneWithoutAd=0x7f010005;
        public static final int keywords=0x7f010003;
        public static final int refreshInterval=0x7f010004;
        public static final int testing=0x7f010000;
        public static final int textColor=0x7f010002;
    }
    public static final class drawable {
        public static final int conect=0x7f020000;
        public static final int ctba_landscape=0x7f020001;
        public static final int ctbawriter=0x7f020002;
        public static final int ctlogo_mini=0x7f020003;
        public static final int ctmini=0x7f020004;
        public static final int def_user=0x7f020005;
        public static final int list=0x7f020006;
        public static final int say=0x7f020007;
        public static final int table_edit=0x7f020008;
    }
    public static final class id {
        public static final int ButtonCancel=0x7f050015;
        public static final int ButtonSubmit=0x7f050014;
        public static final int CopyrightextView=0x7f050019;
        public static final int EditTextContent=0x7f050013;
        public static final int EditTextPassword=0x7f05000c;
        public static final int EditTextServiceUrl=0x7f05000e;
        public static final int EditTextTitle=0x7f050011;
        public static final int EditTextUsername=0x7f05000a;
        public static final int ImageViewListIcon=0x7f050003;
        public static final int ImageViewPostIcon=0x7f05000f;
        public static final int LoadingTextView=0x7f05001b;
        public static final int LoginLayout=0x7f050009;
        public static final int RelativeLayoutSplash=0x7f050018;
        public static final int SpinnerCategory=0x7f050012;
        public static final int SplashImageView=0x7f050017;
        public static final int TextListHint=0x7f050004;
        public static final int TextViewHint=0x7f050010;
        public static final int TextViewPassword=0x7f05000b;
        public static final int TextViewServiceUrl=0x7f05000d;
        public static final int TopiclistLayout=0x7f050002;
        public static final int VersionTextView=0x7f05001a;
        public static final int ad=0x7f050016;
        public static final int ad_list=0x7f050005;
        public static final int item=0x7f050007;
        public static final int item_icon=0x7f050006;
        public static final int item_updatetime=0x7f050008;
        public static final int loading_memo=0x7f050001;
        public static final int progressbar_updown=0x7f050000;
    }
    public static final class layout {
        public static final int dialog_loading=0x7f030000;
        public static final int list=0x7f030001;
        public static final int list_row=0x7f030002;
        public static final int login=0x7f030003;
        public static final int post=0x7f030004;
        public static final int splash=0x7f030005;
        public static final int splash_landscape=0x7f030006;
    }
    public static final class string {
        public static final int about=0x7f040002;
        public static final int about_message=0x7f04000d;
        public static final int app_copyright=0x7f040016;
        public static final int app_name=0x7f040017;
        public static final int app_version=0x7f040015;
        public static final int button_cancel=0x7f040012;
        public static final int button_login=0x7f040013;
        public static final int button_submit=0x7f040011;
        public static final int delete_done=0x7f040022;
        public static final int delete_no_item_selected=0x7f040021;
        public static final int dialog_alert_title=0x7f04000c;
        public static final int dialog_ok=0x7f04001e;
        public static final int error_common=0x7f040026;
        public static final int error_login_invalid=0x7f04000b;
        public static final int error_no_category=0x7f040025;
        public static final int error_post_content=0x7f040024;
        public static final int error_post_title=0x7f040023;
        public static final int hello=0x7f040000;
        public static final int hint_reg=0x7f040001;
        public static final int list=0x7f040007;
        public static final int loading=0x7f040027;
        public static final int login=0x7f040005;
        public static final int login_password=0x7f040009;
        public static final int login_serviceurl=0x7f04000a;
        public static final int login_username=0x7f040008;
        public static final int main_welcome=0x7f04001f;
        public static final int menu_about=0x7f04001d;
        public static final int menu_back=0x7f04001a;
        public static final int menu_delete=0x7f040006;
        public static final int menu_exit=0x7f040019;
        public static final int menu_list=0x7f04001c;
        public static final int menu_login=0x7f040018;
        public static final int menu_logout=0x7f040004;
        public static final int menu_post=0x7f04001b;
        public static final int post=0x7f040010;
        public static final int post_category=0x7f040014;
        public static final int post_content=0x7f04000f;
        public static final int post_done=0x7f040020;
        public static final int post_title=0x7f04000e;
        public static final int splash_loading=0x7f040003;
    }
    public static final class styleable {
        public static final int[] com_admob_android_ads_AdView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005
        };
        public static final int com_admob_android_ads_AdView_backgroundColor = 1;
        public static final int com_admob_android_ads_AdView_isGoneWithoutAd = 5;
        public static final int com_admob_android_ads_AdView_keywords = 3;
        public static final int com_admob_android_ads_AdView_refreshInterval = 4;
        public static final int com_admob_android_ads_AdView_testing = 0;
        public static final int com_admob_android_ads_AdView_textColor = 2;
    };
}
