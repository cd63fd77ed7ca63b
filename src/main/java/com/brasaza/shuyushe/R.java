package com.brasaza.shuyushe;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int bootsplash_background =
      2131099682;
    public static int bootsplash_logo_background =
      2131099683;
    public static int ic_launcher_background =
      2131099773;
    public static int ic_launcher_hui_background =
      2131099774;
    public static int iconBackground =
      2131099775;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_call_notification =
      2131230979;
    public static int logger =
      2131231002;
    public static int node_modules_reactnavigation_elements_lib_module_assets_backicon =
      2131231138;
    public static int node_modules_reactnavigation_elements_lib_module_assets_backiconmask =
      2131231139;
    public static int node_modules_reactnavigation_elements_lib_module_assets_clearicon =
      2131231140;
    public static int node_modules_reactnavigation_elements_lib_module_assets_closeicon =
      2131231141;
    public static int node_modules_reactnavigation_elements_lib_module_assets_searchicon =
      2131231142;
    public static int rn_edit_text_material =
      2131231160;
    public static int static_book_add =
      2131231162;
    public static int static_com_add =
      2131231163;
    public static int static_com_creategroup =
      2131231164;
    public static int static_com_empty =
      2131231165;
    public static int static_com_gou =
      2131231166;
    public static int static_com_no =
      2131231167;
    public static int static_com_scan =
      2131231168;
    public static int static_com_voicebottom =
      2131231169;
    public static int static_com_voicebottom2 =
      2131231170;
    public static int static_editor_books =
      2131231171;
    public static int static_editor_camera =
      2131231172;
    public static int static_editor_file =
      2131231173;
    public static int static_editor_keyboard =
      2131231174;
    public static int static_editor_more =
      2131231175;
    public static int static_editor_photo =
      2131231176;
    public static int static_editor_video =
      2131231177;
    public static int static_editor_voice =
      2131231178;
    public static int static_firend_edit =
      2131231179;
    public static int static_firend_r =
      2131231180;
    public static int static_firend_ts =
      2131231181;
    public static int static_group_del =
      2131231182;
    public static int static_group_edit =
      2131231183;
    public static int static_group_editnotice =
      2131231184;
    public static int static_group_imgadd =
      2131231185;
    public static int static_group_jia =
      2131231186;
    public static int static_group_qb =
      2131231187;
    public static int static_group_r =
      2131231188;
    public static int static_group_removemember =
      2131231189;
    public static int static_group_sjx =
      2131231190;
    public static int static_group_x =
      2131231191;
    public static int static_index_add =
      2131231192;
    public static int static_index_issend =
      2131231193;
    public static int static_index_mute =
      2131231194;
    public static int static_index_oksend =
      2131231195;
    public static int static_index_scan =
      2131231196;
    public static int static_index_search =
      2131231197;
    public static int static_login_back =
      2131231198;
    public static int static_login_bgb =
      2131231199;
    public static int static_login_bgw =
      2131231200;
    public static int static_login_check =
      2131231201;
    public static int static_login_checkgou =
      2131231202;
    public static int static_login_codebg =
      2131231203;
    public static int static_login_codereload =
      2131231204;
    public static int static_login_head =
      2131231205;
    public static int static_login_loginhead =
      2131231206;
    public static int static_login_passwordicon =
      2131231207;
    public static int static_login_scan =
      2131231208;
    public static int static_login_sllogo =
      2131231209;
    public static int static_login_usericon =
      2131231210;
    public static int static_login_x =
      2131231211;
    public static int static_menu_back =
      2131231212;
    public static int static_menu_copy =
      2131231213;
    public static int static_menu_edit =
      2131231214;
    public static int static_menu_ref =
      2131231215;
    public static int static_menu_save =
      2131231216;
    public static int static_menu_share =
      2131231217;
    public static int static_msg_audiopause =
      2131231218;
    public static int static_msg_audioplay =
      2131231219;
    public static int static_msg_call =
      2131231220;
    public static int static_msg_file =
      2131231221;
    public static int static_msg_more =
      2131231222;
    public static int static_msg_round =
      2131231223;
    public static int static_msg_sendfailed =
      2131231224;
    public static int static_msg_video =
      2131231225;
    public static int static_nav_n1 =
      2131231226;
    public static int static_nav_n1a =
      2131231227;
    public static int static_nav_n2 =
      2131231228;
    public static int static_nav_n2a =
      2131231229;
    public static int static_nav_n3 =
      2131231230;
    public static int static_nav_n3a =
      2131231231;
    public static int static_nav_n4 =
      2131231232;
    public static int static_nav_n4a =
      2131231233;
    public static int static_scan_guan =
      2131231234;
    public static int static_scan_kai =
      2131231235;
    public static int static_scan_zf =
      2131231236;
    public static int static_study_hua =
      2131231237;
    public static int static_study_nav0 =
      2131231238;
    public static int static_study_nav1 =
      2131231239;
    public static int static_study_photo =
      2131231240;
    public static int static_study_user =
      2131231241;
    public static int static_user_aq =
      2131231242;
    public static int static_user_bg =
      2131231243;
    public static int static_user_clear =
      2131231244;
    public static int static_user_edit =
      2131231245;
    public static int static_user_help =
      2131231246;
    public static int static_user_local =
      2131231247;
    public static int static_user_net =
      2131231248;
    public static int static_user_qrcode =
      2131231249;
    public static int static_user_qrcodebg =
      2131231250;
    public static int static_user_r =
      2131231251;
    public static int static_user_xy =
      2131231252;
    public static int static_user_ys =
      2131231253;
  }

  public static final class integer {
    private integer() {}

    public static int react_native_dev_server_port =
      2131427397;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int bootsplash_logo =
      2131755008;
    public static int bootsplash_logo_foreground =
      2131755009;
    public static int bootsplash_logo_round =
      2131755010;
    public static int ic_launcher =
      2131755011;
    public static int ic_launcher_foreground =
      2131755012;
    public static int ic_launcher_hui =
      2131755013;
    public static int ic_launcher_hui_foreground =
      2131755014;
    public static int ic_launcher_hui_round =
      2131755015;
    public static int ic_launcher_round =
      2131755016;
  }

  public static final class raw {
    private raw() {}

    public static int keep =
      2131886081;
  }

  public static final class string {
    private string() {}

    public static int agc_0692DAD5D21427E7CCE627E8DC1ED71FDB307EBDC4DFB3A554BC60FCCE38E034 =
      2131951643;
    public static int agc_109B7B0344C0EDE50A1F3332C0015C78281E801719F522B4F20FDF815A5BCC3F =
      2131951644;
    public static int agc_1DAF2070F644F3B6CEA88178D5DA98CE4A7A380B545F415B1A228519B1E134C8 =
      2131951645;
    public static int agc_1F79ACBA9BD8A7666759524C3052C88689CBB5873811854517CBBE65DC268EAA =
      2131951646;
    public static int agc_2CF9BE2236D08368B0649449A8546AA52B2038D467F630312C146F9EA821AC2E =
      2131951647;
    public static int agc_3C5E7223FA10AEB1FFA081C86F85F3C23A0526877FBC6A3A77C4D36A7BA9AAB3 =
      2131951648;
    public static int agc_42CFA4FE0F87541B3B3F9793F5D829BE381703BB99853CCC25D018996F251536 =
      2131951649;
    public static int agc_432BA784B7D2E3A6C73AB69659D3300DC6258E318543A10B50EA4B770C67DAB3 =
      2131951650;
    public static int agc_4E59F3D37D339A997CACA4A0C457DAA94A1F044555D950F1F9835B0B6F600D38 =
      2131951651;
    public static int agc_52C6C717F2BEA9936D7DEDC27E412B9E7AC9A6642A6D0AEE353B2B14737100F5 =
      2131951652;
    public static int agc_55A14C88686718883C90D427958F540EC05210E430ED915D772D8F34C350D08B =
      2131951653;
    public static int agc_56BB9FCDF7DAFDC12F18BE8BF765769B14E090D615353A1FF24238CC17EF2F2F =
      2131951654;
    public static int agc_5B5AF298A58B98DB86A04DB0E3B1924F7EAC7A14CA781F042E5F999BD413CC9E =
      2131951655;
    public static int agc_63F3255D837430EC4C799B2B5A8091A554A101C6FAC114907463E723AF33B544 =
      2131951656;
    public static int agc_66412D70318648FA3BDD00A3CB2E73EE439F788EBA8010232B3B145A1ADE18F4 =
      2131951657;
    public static int agc_69589FA8E5257AA8E3C477503B5586F4B4981C77F69B612318E3FC7AF1B00890 =
      2131951658;
    public static int agc_6D239E4C2FF1354F6DBB62ED715B0B2A4058A2C1B368EB9F5FAF8B457ED28FA6 =
      2131951659;
    public static int agc_6DC2F1E7B3508CE97B8A34B184EAD19FADAAC83160422DE0BA2F78B0438C6A98 =
      2131951660;
    public static int agc_7AE336DAB422A03E8E8A5A88C60ACA96939FAAC47AFC07F2870F0CAD9FB9C952 =
      2131951661;
    public static int agc_82EF8D63B2BE36159522C21C4D086D73D713FEEEE73A9F1FAF569DFCE12A4EAD =
      2131951662;
    public static int agc_840FE2348B9312C51373EFB2E2F030D10C43688DDE98467C8DD63AC7DC1855AB =
      2131951663;
    public static int agc_864E57EAF6D5DB70BE861700AFF6C17A93A9D202732BCB4048B0CDBB6EBF578F =
      2131951664;
    public static int agc_8CBEB54DD45F5D2D07C517A93D2C07AC37E088876F07FDDF2D74CEFF5500AE68 =
      2131951665;
    public static int agc_943F28EFD067BBA193A2BABED8B2DCC2AB346B483A7A7FFE4EEF97B6A6E8E95B =
      2131951666;
    public static int agc_A957AA80726AF0C438189B1E3703E5FF6FE072D7AEA1E90C98FC5AD863C11F19 =
      2131951667;
    public static int agc_B1D468BFE76734080F76B2B7AFCD4E74561AE0CB6D3E48BC35857EFB95EA0BA0 =
      2131951668;
    public static int agc_B306EDA810E24A85B9E96B29457CBA22E7AB7624F9F2D241D325EAA1B74DAB4B =
      2131951669;
    public static int agc_B9EAB77AB7FDFB9A9577EEAC5B15C13D00CD198883FD8D2BCF6CD048B1DB8EAC =
      2131951670;
    public static int agc_C3DED0D7C90067F30C634C6CDEFFC61344FA2694CC52ECE824A3F70C8CDFA666 =
      2131951671;
    public static int agc_C4330BAE8FC09BD4A959CF04DAEE8EFE115C9EDA57BA69F3289EE86FD4D9202E =
      2131951672;
    public static int agc_D96112F0F656550C8068DE16CF313478D253DDAF4E18EEE01F6D94CA6DD5013F =
      2131951673;
    public static int agc_EB3381D0A0BF05A68A3A3BB3A0A5F32CA98503EC69D0CA217FC3A1403801B633 =
      2131951674;
    public static int agc_F56D9E20C47154729D3F411FD73FA2BDDF0330EB0A9873ACC352CC371FC5A767 =
      2131951675;
    public static int agc_F8EBEB2E04C248348C1BA7F1864FC2965663846860E09D6B39E6EA5DE4E88862 =
      2131951676;
    public static int agc_plugin_0692DAD5D21427E7CCE627E8DC1ED71FDB307EBDC4DFB3A554BC60FCCE38E034 =
      2131951677;
    public static int agc_plugin_109B7B0344C0EDE50A1F3332C0015C78281E801719F522B4F20FDF815A5BCC3F =
      2131951678;
    public static int agc_plugin_1DAF2070F644F3B6CEA88178D5DA98CE4A7A380B545F415B1A228519B1E134C8 =
      2131951679;
    public static int agc_plugin_20C39C427C0DC45EDDE623F1961B39EF8692D82E13D5C53E83B87FE9C2545BE3 =
      2131951680;
    public static int agc_plugin_2CF9BE2236D08368B0649449A8546AA52B2038D467F630312C146F9EA821AC2E =
      2131951681;
    public static int agc_plugin_3C5E7223FA10AEB1FFA081C86F85F3C23A0526877FBC6A3A77C4D36A7BA9AAB3 =
      2131951682;
    public static int agc_plugin_42CFA4FE0F87541B3B3F9793F5D829BE381703BB99853CCC25D018996F251536 =
      2131951683;
    public static int agc_plugin_432BA784B7D2E3A6C73AB69659D3300DC6258E318543A10B50EA4B770C67DAB3 =
      2131951684;
    public static int agc_plugin_4E59F3D37D339A997CACA4A0C457DAA94A1F044555D950F1F9835B0B6F600D38 =
      2131951685;
    public static int agc_plugin_52C6C717F2BEA9936D7DEDC27E412B9E7AC9A6642A6D0AEE353B2B14737100F5 =
      2131951686;
    public static int agc_plugin_55A14C88686718883C90D427958F540EC05210E430ED915D772D8F34C350D08B =
      2131951687;
    public static int agc_plugin_56BB9FCDF7DAFDC12F18BE8BF765769B14E090D615353A1FF24238CC17EF2F2F =
      2131951688;
    public static int agc_plugin_5B5AF298A58B98DB86A04DB0E3B1924F7EAC7A14CA781F042E5F999BD413CC9E =
      2131951689;
    public static int agc_plugin_63F3255D837430EC4C799B2B5A8091A554A101C6FAC114907463E723AF33B544 =
      2131951690;
    public static int agc_plugin_66412D70318648FA3BDD00A3CB2E73EE439F788EBA8010232B3B145A1ADE18F4 =
      2131951691;
    public static int agc_plugin_69589FA8E5257AA8E3C477503B5586F4B4981C77F69B612318E3FC7AF1B00890 =
      2131951692;
    public static int agc_plugin_6D239E4C2FF1354F6DBB62ED715B0B2A4058A2C1B368EB9F5FAF8B457ED28FA6 =
      2131951693;
    public static int agc_plugin_6DC2F1E7B3508CE97B8A34B184EAD19FADAAC83160422DE0BA2F78B0438C6A98 =
      2131951694;
    public static int agc_plugin_7AE336DAB422A03E8E8A5A88C60ACA96939FAAC47AFC07F2870F0CAD9FB9C952 =
      2131951695;
    public static int agc_plugin_82EF8D63B2BE36159522C21C4D086D73D713FEEEE73A9F1FAF569DFCE12A4EAD =
      2131951696;
    public static int agc_plugin_840FE2348B9312C51373EFB2E2F030D10C43688DDE98467C8DD63AC7DC1855AB =
      2131951697;
    public static int agc_plugin_864E57EAF6D5DB70BE861700AFF6C17A93A9D202732BCB4048B0CDBB6EBF578F =
      2131951698;
    public static int agc_plugin_8CBEB54DD45F5D2D07C517A93D2C07AC37E088876F07FDDF2D74CEFF5500AE68 =
      2131951699;
    public static int agc_plugin_943F28EFD067BBA193A2BABED8B2DCC2AB346B483A7A7FFE4EEF97B6A6E8E95B =
      2131951700;
    public static int agc_plugin_A957AA80726AF0C438189B1E3703E5FF6FE072D7AEA1E90C98FC5AD863C11F19 =
      2131951701;
    public static int agc_plugin_B1D468BFE76734080F76B2B7AFCD4E74561AE0CB6D3E48BC35857EFB95EA0BA0 =
      2131951702;
    public static int agc_plugin_B306EDA810E24A85B9E96B29457CBA22E7AB7624F9F2D241D325EAA1B74DAB4B =
      2131951703;
    public static int agc_plugin_C3DED0D7C90067F30C634C6CDEFFC61344FA2694CC52ECE824A3F70C8CDFA666 =
      2131951704;
    public static int agc_plugin_C4330BAE8FC09BD4A959CF04DAEE8EFE115C9EDA57BA69F3289EE86FD4D9202E =
      2131951705;
    public static int agc_plugin_DA2F073E06F78938166F247273729DFE465BF7E46105C13CE7CC651047BF0CA4 =
      2131951706;
    public static int agc_plugin_EB3381D0A0BF05A68A3A3BB3A0A5F32CA98503EC69D0CA217FC3A1403801B633 =
      2131951707;
    public static int agc_plugin_F8EBEB2E04C248348C1BA7F1864FC2965663846860E09D6B39E6EA5DE4E88862 =
      2131951708;
    public static int app_name =
      2131951711;
    public static int gcm_defaultSenderId =
      2131951869;
    public static int google_api_key =
      2131951870;
    public static int google_app_id =
      2131951871;
    public static int google_crash_reporting_api_key =
      2131951872;
    public static int google_storage_bucket =
      2131951873;
    public static int project_id =
      2131952011;
    public static int react_native_dev_server_ip =
      2131952015;
  }

  public static final class style {
    private style() {}

    public static int AppTheme =
      2132017165;
    public static int BootTheme =
      2132017445;
  }

  public static final class xml {
    private xml() {}

    public static int provider_paths =
      2132148230;
  }
}
