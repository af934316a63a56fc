package app.engine;

/**
 * Groups int identifiers under readable names. The class is final, so it cannot be subclassed, and
 * every member is static. Its values are listed in strictly ascending order, so no two names share
 * a value. Most fields are compile-time constants. The five cpop_ fields are blank finals that are
 * given their values in the static initializer.
 */
public final class ResourceIds {
	/**
	 * A static final int initialized with a constant expression is inlined by javac into every
	 * class that reads it. If such a value changes here, those classes must be recompiled to pick
	 * up the new value.
	 */
	public static final int action_bar = 0x7f080028;
	public static final int action_bar_activity_content = 0x7f080029;
	public static final int action_bar_container = 0x7f08002a;
	public static final int action_bar_root = 0x7f08002b;
	public static final int action_bar_spinner = 0x7f08002c;
	public static final int action_bar_subtitle = 0x7f08002d;
	public static final int action_bar_title = 0x7f08002e;
	public static final int action_container = 0x7f08002f;
	public static final int action_context_bar = 0x7f080030;
	public static final int action_divider = 0x7f080031;
	public static final int action_image = 0x7f080032;
	public static final int action_menu_divider = 0x7f080033;
	public static final int action_menu_presenter = 0x7f080034;
	public static final int action_mode_bar = 0x7f080035;
	public static final int action_mode_bar_stub = 0x7f080036;
	public static final int action_mode_close_button = 0x7f080037;
	public static final int action_text = 0x7f080038;
	public static final int actions = 0x7f080039;
	public static final int activity_chooser_view_content = 0x7f08003a;
	public static final int add = 0x7f08003b;
	public static final int alertTitle = 0x7f08003c;
	public static final int async = 0x7f08003f;
	public static final int blocking = 0x7f080041;
	public static final int bottom = 0x7f080042;
	public static final int buttonPanel = 0x7f080048;
	public static final int checkbox = 0x7f08004c;
	public static final int chronometer = 0x7f08004e;
	public static final int content = 0x7f080052;
	public static final int contentPanel = 0x7f080053;
	/**
	 * This and the next four fields have no initializer. That makes them blank finals and not
	 * constant expressions. So they cannot be used as switch case labels, and callers read them at
	 * run time rather than having the value copied into their own class files.
	 */
	public static final int cpop_bg;
	public static final int cpop_no;
	public static final int cpop_root;
	public static final int cpop_title;
	public static final int cpop_yes;
	public static final int custom = 0x7f080059;
	public static final int customPanel = 0x7f08005a;
	public static final int decor_content_parent = 0x7f08005b;
	public static final int default_activity_button = 0x7f08005c;
	public static final int edit_query = 0x7f08005f;
	public static final int end = 0x7f080060;
	public static final int expand_activities_button = 0x7f080061;
	public static final int expanded_menu = 0x7f080062;
	public static final int forever = 0x7f080066;
	public static final int group_divider = 0x7f080080;
	public static final int home = 0x7f080081;
	public static final int icon = 0x7f080083;
	public static final int icon_group = 0x7f080084;
	public static final int image = 0x7f080086;
	public static final int info = 0x7f080087;
	public static final int italic = 0x7f080088;
	public static final int left = 0x7f080089;
	public static final int line1 = 0x7f08008a;
	public static final int line3 = 0x7f08008b;
	public static final int listMode = 0x7f08008c;
	public static final int list_item = 0x7f08008d;
	public static final int message = 0x7f08008e;
	public static final int multiply = 0x7f080090;
	public static final int none = 0x7f080092;
	public static final int normal = 0x7f080093;
	public static final int notification_background = 0x7f080094;
	public static final int notification_main_column = 0x7f080095;
	public static final int notification_main_column_container = 0x7f080096;
	public static final int parentPanel = 0x7f080099;
	public static final int progress_circular = 0x7f08009a;
	public static final int progress_horizontal = 0x7f08009b;
	public static final int radio = 0x7f08009c;
	public static final int right = 0x7f08009d;
	public static final int right_icon = 0x7f08009e;
	public static final int right_side = 0x7f08009f;
	public static final int screen = 0x7f0800a0;
	public static final int scrollIndicatorDown = 0x7f0800a1;
	public static final int scrollIndicatorUp = 0x7f0800a2;
	public static final int scrollView = 0x7f0800a3;
	public static final int search_badge = 0x7f0800a4;
	public static final int search_bar = 0x7f0800a5;
	public static final int search_button = 0x7f0800a6;
	public static final int search_close_btn = 0x7f0800a7;
	public static final int search_edit_frame = 0x7f0800a8;
	public static final int search_go_btn = 0x7f0800a9;
	public static final int search_mag_icon = 0x7f0800aa;
	public static final int search_plate = 0x7f0800ab;
	public static final int search_src_text = 0x7f0800ac;
	public static final int search_voice_btn = 0x7f0800ad;
	public static final int select_dialog_listview = 0x7f0800ae;
	public static final int shortcut = 0x7f0800af;
	public static final int spacer = 0x7f0800b3;
	public static final int split_action_bar = 0x7f0800b6;
	public static final int src_atop = 0x7f0800b7;
	public static final int src_in = 0x7f0800b8;
	public static final int src_over = 0x7f0800b9;
	public static final int start = 0x7f0800ba;
	public static final int submenuarrow = 0x7f0800bb;
	public static final int submit_area = 0x7f0800bc;
	public static final int tabMode = 0x7f0800bd;
	public static final int tag_transition_group = 0x7f0800c4;
	public static final int tag_unhandled_key_event_manager = 0x7f0800c5;
	public static final int tag_unhandled_key_listeners = 0x7f0800c6;
	public static final int text = 0x7f0800c7;
	public static final int text2 = 0x7f0800c8;
	public static final int textSpacerNoButtons = 0x7f0800c9;
	public static final int textSpacerNoTitle = 0x7f0800ca;
	public static final int time = 0x7f0800cb;
	public static final int title = 0x7f0800cc;
	public static final int titleDividerNoCustom = 0x7f0800cd;
	public static final int title_template = 0x7f0800ce;
	public static final int top = 0x7f0800cf;
	public static final int topPanel = 0x7f0800d0;
	public static final int uniform = 0x7f0800d2;
	public static final int up = 0x7f0800d3;
	public static final int wrap_content = 0x7f0800d6;

	static {
		 // Runs once, when the class is initialized. Java requires each blank static final to be
		 // assigned exactly once before this block ends, or the class does not compile. The values
		 // set here fit into the ascending order of the other fields, between contentPanel and
		 // custom.
		 cpop_bg=					0x7f080054 ; 
		 cpop_no=					0x7f080055 ; 
		 cpop_root=					0x7f080056 ; 
		 cpop_title=				0x7f080057 ; 
		 cpop_yes=					0x7f080058 ; 
	}
}
