package com.torretro.android;

public final class R {
  private R() {
  }

  public static final class array {
    public static int moduleOrder = 2130903046;

    private array() {
    }
  }

  public static final class drawable {
    public static int ic_home = 2131230992;

    public static int ic_launcher = 2131230999;

    public static int ic_launcher_background = 2131231000;

    public static int ic_launcher_foreground = 2131231001;

    public static int ic_launcher_qatar_foreground = 2131231002;

    public static int large_logo = 2131231044;

    public static int logo_long = 2131231051;

    private drawable() {
    }
  }

  public static final class id {
    public static int widgetSearchBox = 2131362975;

    private id() {
    }
  }

  public static final class layout {
    public static int widget_layout = 2131558715;

    public static int widget_layout_mini = 2131558716;

    private layout() {
    }
  }

  public static final class mipmap {
    public static int ic_launcher = 2131755008;

    public static int ic_launcher_adaptive_back = 2131755009;

    public static int ic_launcher_adaptive_fore = 2131755010;

    public static int ic_launcher_adaptive_fore_qatar = 2131755011;

    public static int ic_launcher_background = 2131755012;

    public static int ic_launcher_foreground = 2131755013;

    public static int ic_launcher_qatar = 2131755014;

    public static int ic_launcher_qatar_foreground = 2131755015;

    public static int ic_launcher_qatar_round = 2131755016;

    public static int ic_launcher_round = 2131755017;

    private mipmap() {
    }
  }

  public static final class string {
    public static int address1 = 2131951742;

    public static int address2 = 2131951743;

    public static int app_name = 2131951755;

    public static int append_to_international_phone = 2131951758;

    public static int append_to_tollfree_phone = 2131951759;

    public static int com_google_firebase_crashlytics_mapping_file_id = 2131951831;

    public static int com_google_firebase_crashlytics_version_control_info = 2131951832;

    public static int company_name = 2131951851;

    public static int default_web_client_id = 2131951907;

    public static int facebookURL = 2131952081;

    public static int firebase_database_url = 2131952092;

    public static int gcm_defaultSenderId = 2131952109;

    public static int google_api_key = 2131952112;

    public static int google_app_id = 2131952113;

    public static int google_crash_reporting_api_key = 2131952114;

    public static int google_storage_bucket = 2131952115;

    public static int internal_storage_appender = 2131952167;

    public static int intr_number = 2131952170;

    public static int lqnfPhoneNumber = 2131952215;

    public static int multiple_indexes = 2131952393;

    public static int project_id = 2131952529;

    public static int qnfAddress1 = 2131952533;

    public static int qnfAddress2 = 2131952534;

    public static int qnfEmail = 2131952535;

    public static int qnfPharmacyAndDrugControlDepartment = 2131952536;

    public static int renewal_server = 2131952554;

    public static int sdcard_storage_appender = 2131952576;

    public static int support_email = 2131952696;

    public static int theme7 = 2131952709;

    public static int twitterURL = 2131952727;

    public static int us_number = 2131952764;

    public static int user_agent = 2131952765;

    private string() {
    }
  }

  public static final class xml {
    public static int network_security_config = 2132148225;

    public static int widget_info = 2132148226;

    public static int widget_info_mini = 2132148227;

    private xml() {
    }
  }
}
