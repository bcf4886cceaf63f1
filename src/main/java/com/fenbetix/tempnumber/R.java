package com.fenbetix.tempnumber;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
	public static final class array {
		public static final int choice = 0x7f070000;
	}
	public static final class attr {
	}
	public static final class bool {
		public static final int ga_autoActivityTracking = 0x7f060000;
		public static final int ga_reportUncaughtExceptions = 0x7f060001;
	}
	public static final class drawable {
		public static final int back = 0x7f020000;
		public static final int back_icon = 0x7f020001;
		public static final int box_bg = 0x7f020002;
		public static final int btn = 0x7f020003;
		public static final int btn_back = 0x7f020004;
		public static final int call = 0x7f020005;
		public static final int call_icon = 0x7f020006;
		public static final int contacterase_icon = 0x7f020007;
		public static final int del_icon = 0x7f020008;
		public static final int dropdown = 0x7f020009;
		public static final int edit_del_bar = 0x7f02000a;
		public static final int edit_del_icon = 0x7f02000b;
		public static final int edit_seltor = 0x7f02000c;
		public static final int finish_bg = 0x7f02000d;
		public static final int ic_launcher = 0x7f02000e;
		public static final int icon_bg_rep = 0x7f02000f;
		public static final int import_icon = 0x7f020010;
		public static final int main_bg = 0x7f020011;
		public static final int minus = 0x7f020012;
		public static final int moreapp_icon = 0x7f020013;
		public static final int navigation_bar = 0x7f020014;
		public static final int nevigator = 0x7f020015;
		public static final int out = 0x7f020016;
		public static final int out_icon = 0x7f020017;
		public static final int restore_icon = 0x7f020018;
		public static final int selctor = 0x7f020019;
		public static final int shap1 = 0x7f02001a;
		public static final int shap2 = 0x7f02001b;
		public static final int sp1 = 0x7f02001c;
		public static final int sp2 = 0x7f02001d;
		public static final int spinner_selector = 0x7f02001e;
		public static final int splash_back = 0x7f02001f;
		public static final int star = 0x7f020020;
		public static final int tab_bar = 0x7f020021;
	}
	public static final class layout {
		public static final int activity_deleted_number = 0x7f030000;
		public static final int activity_splash = 0x7f030001;
		public static final int finish_options = 0x7f030002;
		public static final int main = 0x7f030003;
		public static final int options = 0x7f030004;
		public static final int ph_number_list = 0x7f030005;
		public static final int spinner_dialog = 0x7f030006;
		public static final int spinner_item = 0x7f030007;
	}
	public static final class anim {
		public static final int rt = 0x7f040000;
		public static final int rt1 = 0x7f040001;
		public static final int transtale = 0x7f040002;
		public static final int transtale1 = 0x7f040003;
	}
	public static final class id {
		public static final int add_address = 0x7f090020;
		public static final int adview = 0x7f09000d;
		public static final int b_call = 0x7f090007;
		public static final int b_exit = 0x7f09000b;
		public static final int b_new = 0x7f09000a;
		public static final int b_rate = 0x7f090008;
		public static final int b_rateTxt = 0x7f090005;
		public static final int btn_done = 0x7f090028;
		public static final int btn_edit = 0x7f090011;
		public static final int d_btn1 = 0x7f090029;
		public static final int d_btn2 = 0x7f09002a;
		public static final int d_btn3 = 0x7f09002b;
		public static final int del_list = 0x7f090001;
		public static final int del_rl1 = 0x7f090000;
		public static final int edit_city = 0x7f090023;
		public static final int edit_comp = 0x7f09001a;
		public static final int edit_email = 0x7f09001c;
		public static final int edit_exp = 0x7f090026;
		public static final int edit_family = 0x7f090015;
		public static final int edit_fax = 0x7f09001e;
		public static final int edit_icon = 0x7f090012;
		public static final int edit_mobile = 0x7f090017;
		public static final int edit_name = 0x7f090014;
		public static final int edit_phone = 0x7f090019;
		public static final int edit_state = 0x7f090024;
		public static final int edit_street = 0x7f090022;
		public static final int edit_title = 0x7f09001b;
		public static final int edit_zip = 0x7f090025;
		public static final int id1 = 0x7f09000f;
		public static final int iv_import = 0x7f090016;
		public static final int iv_import2 = 0x7f090018;
		public static final int layoutContainer = 0x7f090006;
		public static final int layoutContainer2 = 0x7f090009;
		public static final int liner_address = 0x7f090021;
		public static final int list_date = 0x7f09002d;
		public static final int list_number = 0x7f09002c;
		public static final int list_type = 0x7f09002e;
		public static final int main_rl = 0x7f09000e;
		public static final int more = 0x7f090004;
		public static final int progressBar1 = 0x7f090002;
		public static final int rel_edit = 0x7f090010;
		public static final int rl1 = 0x7f090003;
		public static final int rl_banner = 0x7f09000c;
		public static final int sc = 0x7f090013;
		public static final int spinner_exp = 0x7f090027;
		public static final int text5 = 0x7f09001d;
		public static final int text6 = 0x7f09001f;
	}
	public static final class string {
		public static final int Per = 0x7f05001b;
		public static final int address_details = 0x7f05000d;
		public static final int app_name = 0x7f050002;
		public static final int atn = 0x7f050003;
		public static final int availInPro = 0x7f050027;
		public static final int buy = 0x7f050022;
		public static final int call = 0x7f05002f;
		public static final int cancel = 0x7f050026;
		public static final int cell = 0x7f050008;
		public static final int city = 0x7f05000f;
		public static final int comp = 0x7f05000b;
		public static final int dailog_tital = 0x7f050015;
		public static final int deleted = 0x7f050013;
		public static final int done = 0x7f050012;
		public static final int edl = 0x7f050004;
		public static final int email = 0x7f050009;
		public static final int enterNew = 0x7f05002d;
		public static final int error = 0x7f050014;
		public static final int error_email = 0x7f050018;
		public static final int error_exp = 0x7f050019;
		public static final int error_mobile = 0x7f05001a;
		public static final int error_name1 = 0x7f050016;
		public static final int error_name2 = 0x7f050017;
		public static final int error_phone = 0x7f050031;
		public static final int exit = 0x7f05002e;
		public static final int exp = 0x7f05000c;
		public static final int family = 0x7f050006;
		public static final int fax = 0x7f05000a;
		public static final int ga_trackingId = 0x7f050000;
		public static final int menu_settings = 0x7f050001;
		public static final int menu_title = 0x7f05001e;
		public static final int month = 0x7f05001d;
		public static final int msg = 0x7f05001f;
		public static final int msg1 = 0x7f050020;
		public static final int msg_restore = 0x7f050024;
		public static final int msg_suc = 0x7f050023;
		public static final int name = 0x7f050005;
		public static final int phone = 0x7f050007;
		public static final int prompt = 0x7f050021;
		public static final int rate = 0x7f05002c;
		public static final int rateMe = 0x7f050030;
		public static final int restore = 0x7f050025;
		public static final int state = 0x7f050010;
		public static final int street = 0x7f05000e;
		public static final int title = 0x7f050028;
		public static final int title_activity_contact_remver = 0x7f05002b;
		public static final int title_activity_deleted_number = 0x7f05002a;
		public static final int title_activity_main_screen = 0x7f050029;
		public static final int week = 0x7f05001c;
		public static final int zip = 0x7f050011;
	}
	public static final class style {
		public static final int DialogAnimation = 0x7f080000;
		public static final int DialogSlideAnim = 0x7f080001;
	}
}
