package com.dalretor.appsupervisor;

public final class R {
  private R() {}

  public static final class color {
    public static int black = 0x7f050021;

    public static int purple_200 = 0x7f050057;

    public static int purple_500 = 0x7f050058;

    public static int purple_700 = 0x7f050059;

    public static int teal_200 = 0x7f050066;

    public static int teal_700 = 0x7f050067;

    public static int white = 0x7f05006c;

    private color() {}
  }

  public static final class drawable {
    public static int active = 0x7f070139;

    public static int arrow = 0x7f07013a;

    public static int arrow_chevron_down = 0x7f07013b;

    public static int arrow_down = 0x7f07013c;

    public static int arrow_left = 0x7f07013d;

    public static int arrow_right = 0x7f07013e;

    public static int arrow_top = 0x7f07013f;

    public static int background_auth = 0x7f070140;

    public static int bag_eventuales = 0x7f070141;

    public static int bag_fuera_ruta = 0x7f070142;

    public static int bag_no_pedidos = 0x7f070143;

    public static int bag_pedido = 0x7f070144;

    public static int bars = 0x7f070145;

    public static int bars_menu = 0x7f070146;

    public static int bell_menu = 0x7f070147;

    public static int bg = 0x7f070148;

    public static int bonus_product = 0x7f070149;

    public static int box = 0x7f07014a;

    public static int calendar = 0x7f070153;

    public static int calendar_black = 0x7f070154;

    public static int cancel_order = 0x7f070155;

    public static int cart = 0x7f070156;

    public static int cart_grocery = 0x7f070157;

    public static int check = 0x7f070158;

    public static int check_green = 0x7f070159;

    public static int check_menu = 0x7f07015a;

    public static int close_menu = 0x7f07015b;

    public static int customer = 0x7f07016f;

    public static int danger = 0x7f070170;

    public static int discount = 0x7f070171;

    public static int ejecucion_ventas = 0x7f070172;

    public static int empty_face = 0x7f070173;

    public static int exclamation = 0x7f070174;

    public static int filter = 0x7f070175;

    public static int flete_product = 0x7f070176;

    public static int freight = 0x7f070177;

    public static int gift_product = 0x7f070178;

    public static int grocery_empty = 0x7f07017b;

    public static int happy_icon = 0x7f07017c;

    public static int headphone = 0x7f07017d;

    public static int home = 0x7f07017e;

    public static int house = 0x7f07017f;

    public static int ic_launcher_background = 0x7f070186;

    public static int ic_launcher_foreground = 0x7f070187;

    public static int inactive = 0x7f070188;

    public static int key_menu = 0x7f070189;

    public static int lef_top_square = 0x7f07018a;

    public static int left_bottom_square = 0x7f07018b;

    public static int location = 0x7f07018c;

    public static int location_gray = 0x7f07018d;

    public static int lock = 0x7f07018e;

    public static int lock_color = 0x7f07018f;

    public static int logo = 0x7f070190;

    public static int logo_gps = 0x7f070191;

    public static int logout_menu = 0x7f070192;

    public static int mail = 0x7f070193;

    public static int mail_gray = 0x7f070194;

    public static int map_pin = 0x7f070195;

    public static int matinal = 0x7f070196;

    public static int minus = 0x7f070197;

    public static int money = 0x7f070198;

    public static int new_headphones = 0x7f070199;

    public static int new_order = 0x7f07019a;

    public static int new_store = 0x7f07019b;

    public static int no_matinal = 0x7f07019c;

    public static int not_found = 0x7f07019d;

    public static int order = 0x7f0701ab;

    public static int pause = 0x7f0701ac;

    public static int person = 0x7f0701ad;

    public static int person_circle = 0x7f0701ae;

    public static int phone = 0x7f0701af;

    public static int phone_gray = 0x7f0701b0;

    public static int pils = 0x7f0701b1;

    public static int pin = 0x7f0701b2;

    public static int pin_blue = 0x7f0701b3;

    public static int pin_customer = 0x7f0701b4;

    public static int pin_customer_2 = 0x7f0701b5;

    public static int pin_green = 0x7f0701b6;

    public static int pin_menu = 0x7f0701b7;

    public static int pin_tracking = 0x7f0701b8;

    public static int play = 0x7f0701b9;

    public static int plus = 0x7f0701ba;

    public static int point = 0x7f0701bb;

    public static int right_arrow = 0x7f0701bc;

    public static int right_center_square = 0x7f0701bd;

    public static int sad_face = 0x7f0701be;

    public static int sales_card_background = 0x7f0701bf;

    public static int sales_product = 0x7f0701c0;

    public static int search = 0x7f0701c1;

    public static int search_color = 0x7f0701c2;

    public static int search_filter = 0x7f0701c3;

    public static int search_tomapedido = 0x7f0701c4;

    public static int sellers = 0x7f0701c5;

    public static int sheet = 0x7f0701c6;

    public static int store = 0x7f0701c7;

    public static int tracking_empty = 0x7f0701cb;

    public static int trash = 0x7f0701cc;

    public static int user_menu = 0x7f0701cd;

    public static int vespertina = 0x7f0701ce;

    public static int wsp_menu = 0x7f0701cf;

    private drawable() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0c0000;

    public static int ic_launcher_foreground = 0x7f0c0001;

    public static int ic_launcher_round = 0x7f0c0002;

    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 0x7f0d001c;

    public static int title_activity_home = 0x7f0d0082;

    public static int title_activity_login = 0x7f0d0083;

    public static int title_activity_main2 = 0x7f0d0084;

    public static int title_activity_register_password = 0x7f0d0085;

    public static int title_activity_register_search = 0x7f0d0086;

    public static int title_activity_sellers = 0x7f0d0087;

    public static int title_activity_splash = 0x7f0d0088;

    private string() {}
  }

  public static final class style {
    public static int CustomDatePicker = 0x7f0e00a1;

    public static int CustomDatePickerDialog = 0x7f0e00a2;

    public static int Theme_AppSupervisor = 0x7f0e010f;

    private style() {}
  }

  public static final class xml {
    public static int backup_rules = 0x7f100000;

    public static int data_extraction_rules = 0x7f100001;

    public static int network_security_config = 0x7f100002;

    private xml() {}
  }
}
