package com.rentafen.android.broker;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class anim {
        public static final int push_left_in=0x7f040000;
        public static final int push_left_out=0x7f040001;
        public static final int push_right_in=0x7f040002;
        public static final int push_right_out=0x7f040003;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f050006;
        public static final int detail_rent_background=0x7f050010;
        public static final int detail_sale_background=0x7f05000f;
        public static final int grey=0x7f050008;
        public static final int light_blue=0x7f050009;
        public static final int light_grey=0x7f05000c;
        public static final int light_grey2=0x7f05000a;
        public static final int orange=0x7f050007;
        public static final int rent_background=0x7f05000e;
        public static final int sale_background=0x7f05000d;
        public static final int solid_blue=0x7f050001;
        public static final int solid_green=0x7f050002;
        public static final int solid_red=0x7f050000;
        public static final int solid_yellow=0x7f050003;
        public static final int tab_selected=0x7f050004;
        public static final int tab_unselected=0x7f050005;
        public static final int white=0x7f05000b;
    }
    public static final class drawable {
        public static final int about=0x7f020000;
        public static final int aboutus_bg=0x7f020001;
        public static final int bg=0x7f020002;
        public static final int blue=0x7f02001b;
        public static final int capture_choosen=0x7f020003;
        public static final int capture_unchoosen=0x7f020004;
        public static final int editicon=0x7f020005;
        public static final int exit=0x7f020006;
        public static final int gray=0x7f02001f;
        public static final int green=0x7f02001c;
        public static final int ic_tab_ajkbroker=0x7f020007;
        public static final int icon=0x7f020008;
        public static final int loadpic=0x7f020009;
        public static final int menu_quit=0x7f02000a;
        public static final int menu_refresh=0x7f02000b;
        public static final int nopic=0x7f02000c;
        public static final int picture_frame=0x7f02000d;
        public static final int red=0x7f02001a;
        public static final int refresh=0x7f02000e;
        public static final int rent=0x7f02000f;
        public static final int sale=0x7f020010;
        public static final int screen_background_green=0x7f020023;
        public static final int screen_background_white=0x7f020022;
        public static final int screen_text_black=0x7f020020;
        public static final int screen_text_white=0x7f020021;
        public static final int sdcard_choosen=0x7f020011;
        public static final int sdcard_unchoosen=0x7f020012;
        public static final int shape=0x7f020013;
        public static final int shape_tab=0x7f020014;
        public static final int tab_bottom=0x7f020015;
        public static final int tab_selected=0x7f020016;
        public static final int tab_unselected=0x7f020017;
        public static final int tmp_ic_tab_ajkbroker=0x7f020018;
        public static final int welcome=0x7f020019;
        public static final int white=0x7f02001e;
        public static final int yellow=0x7f02001d;
        public static final int translucent_background=0x7f020024;
        public static final int transparent_background=0x7f020025;
    }
    public static final class id {
        public static final int about=0x7f090040;
        public static final int aboutus1=0x7f090000;
        public static final int aboutus2=0x7f090003;
        public static final int aboutus3=0x7f090004;
        public static final int aboutusbold=0x7f090002;
        public static final int aboutusversion=0x7f090001;
        public static final int addphoto=0x7f09000f;
        public static final int area=0x7f090023;
        public static final int capture_photo=0x7f09003a;
        public static final int current_action=0x7f090008;
        public static final int description=0x7f09002f;
        public static final int description_lable=0x7f09002e;
        public static final int detail_year_lable=0x7f090026;
        public static final int fitment_lable=0x7f09002a;
        public static final int fitment_text=0x7f09002b;
        public static final int floor_text=0x7f090029;
        public static final int fullscreen_loading_indicator=0x7f090007;
        public static final int gallery=0x7f090009;
        public static final int id=0x7f090031;
        public static final int imagecount=0x7f090016;
        public static final int input_price=0x7f090005;
        public static final int lable_login=0x7f09000a;
        public static final int lable_pass=0x7f09000c;
        public static final int login_button=0x7f09000e;
        public static final int louceng_lable=0x7f090028;
        public static final int mainui=0x7f090012;
        public static final int more_property=0x7f090030;
        public static final int myGrid=0x7f090011;
        public static final int name=0x7f09001f;
        public static final int newphoto=0x7f090041;
        public static final int orientation_lable=0x7f09002c;
        public static final int orientation_text=0x7f09002d;
        public static final int password=0x7f09000d;
        public static final int perprice=0x7f090025;
        public static final int perprice_lable=0x7f090024;
        public static final int photo=0x7f090015;
        public static final int preview_photo=0x7f09003b;
        public static final int price=0x7f09001c;
        public static final int price_lable=0x7f09001b;
        public static final int progress=0x7f090013;
        public static final int prop_comm=0x7f09001e;
        public static final int property_list_view=0x7f090034;
        public static final int quit=0x7f09003f;
        public static final int refresh=0x7f09003e;
        public static final int sdcard_photo=0x7f090039;
        public static final int switcher=0x7f090036;
        public static final int tabBackground=0x7f090035;
        public static final int text=0x7f090037;
        public static final int title=0x7f090017;
        public static final int top_layout=0x7f090014;
        public static final int trade_type_icon=0x7f09001d;
        public static final int type=0x7f090021;
        public static final int type_area=0x7f090022;
        public static final int type_lable=0x7f090020;
        public static final int unit=0x7f090006;
        public static final int upload=0x7f09003c;
        public static final int upload_photo=0x7f090010;
        public static final int username=0x7f09000b;
        public static final int views=0x7f090033;
        public static final int views_content_lastday=0x7f090018;
        public static final int views_content_month=0x7f09001a;
        public static final int views_content_week=0x7f090019;
        public static final int views_layout=0x7f090032;
        public static final int welcome=0x7f09003d;
        public static final int widget110=0x7f090038;
        public static final int year_text=0x7f090027;
    }
    public static final class layout {
        public static final int aboutus=0x7f030000;
        public static final int alert_dialog_change_price=0x7f030001;
        public static final int fullscreen_loading=0x7f030002;
        public static final int gallery=0x7f030003;
        public static final int login=0x7f030004;
        public static final int photolist=0x7f030005;
        public static final int property_detail=0x7f030006;
        public static final int property_footer=0x7f030007;
        public static final int property_item=0x7f030008;
        public static final int property_list=0x7f030009;
        public static final int property_tab=0x7f03000a;
        public static final int show_photo=0x7f03000b;
        public static final int tab_style=0x7f03000c;
        public static final int title=0x7f03000d;
        public static final int upload_photo=0x7f03000e;
        public static final int welcome=0x7f03000f;
    }
    public static final class menu {
        public static final int detailmenu=0x7f080000;
        public static final int listmenu=0x7f080001;
        public static final int uploadphoto=0x7f080002;
    }
    public static final class string {
        public static final int aboutus1=0x7f060022;
        public static final int aboutus2=0x7f060023;
        public static final int api_change_photo=0x7f060029;
        public static final int api_change_prop=0x7f060028;
        public static final int api_check_version=0x7f06002c;
        public static final int api_click_info=0x7f06002a;
        public static final int api_login=0x7f060024;
        public static final int api_new_version_url=0x7f06002d;
        public static final int api_photo_view=0x7f06002b;
        public static final int api_property_list=0x7f060025;
        public static final int api_property_list_limit=0x7f060026;
        public static final int api_property_view=0x7f060027;
        public static final int app_name=0x7f060000;
        public static final int cancel=0x7f060004;
        public static final int loading=0x7f060002;
        public static final int login_hint=0x7f06000b;
        public static final int login_login_button=0x7f060008;
        public static final int login_password_empty=0x7f06000a;
        public static final int login_password_lable=0x7f060007;
        public static final int login_title=0x7f060005;
        public static final int login_username_empty=0x7f060009;
        public static final int login_username_lable=0x7f060006;
        public static final int more_property=0x7f060020;
        public static final int more_property_showing=0x7f060021;
        public static final int ok=0x7f060003;
        public static final int prop_area=0x7f06000f;
        public static final int prop_comm=0x7f060013;
        public static final int prop_description=0x7f06001c;
        public static final int prop_detail_change_price=0x7f060016;
        public static final int prop_detail_change_price_dialog_title=0x7f06001d;
        public static final int prop_detail_fitment=0x7f060019;
        public static final int prop_detail_floor=0x7f060017;
        public static final int prop_detail_orientation=0x7f06001a;
        public static final int prop_detail_upload_photo=0x7f060015;
        public static final int prop_detail_view_stats=0x7f06001b;
        public static final int prop_detail_year=0x7f060018;
        public static final int prop_louceng=0x7f060012;
        public static final int prop_perprice=0x7f060011;
        public static final int prop_price=0x7f06000e;
        public static final int prop_type=0x7f060010;
        public static final int prop_yesterday_views=0x7f060014;
        public static final int sdcard_not_exist=0x7f06001f;
        public static final int tab1=0x7f06000c;
        public static final int tab2=0x7f06000d;
        public static final int upload_photo_submit=0x7f06001e;
        public static final int welcome=0x7f060001;
    }
    public static final class style {
        public static final int AjkTextAppearanceWidgetTabWidget=0x7f070003;
        public static final int AjkTitleBackground=0x7f070001;
        public static final int AjkWidgetTabWidget=0x7f070002;
        public static final int ListOtherStyle=0x7f070009;
        public static final int ListPriceStyle=0x7f070008;
        public static final int ListTitleStyle=0x7f070007;
        public static final int ThemeAjk=0x7f070000;
        public static final int ThemeAjk_textAppearance=0x7f070004;
        public static final int WindowTitle=0x7f070005;
        public static final int customtitle=0x7f070006;
    }
}
