/*
 * Holds the strings used as analytics event names and property keys, grouped by area: start,
 * session and device, paywall and purchase, restore, experiments, editing actions, onboarding,
 * redeem, institutional login and product page. Most values begin with ms_, ce_ or cp_, and a few
 * have no prefix. Callers receive the value, not the field name, and the two often differ.
 * Changing a value changes the string at every use; renaming a field changes no string.
 */
package com.sm.sweethome3d.analytics.base;

public class AnalyticsCons {

    /**
     * First-open and home-appeared events; each value is its field name in lower case.
     */
    public static String MS_FIRST_OPEN = "ms_first_open";
    public static String MS_HOME_APPEARED = "ms_home_appeared";

    /**
     * The field name begins with MS_, but the value callers get is ce_furniture_add.
     */
    public static String MS_FURNITURE_APPLIED = "ce_furniture_add";

    /**
     * Review prompt events: the prompt appearing, the no-thanks tap and the leave-review tap.
     */
    public static String MS_LEAVE_REVIEW_APPEARED = "ms_leave_review_appeared";

    public static String MS_NO_THANKS_TAPPED = "ms_no_thanks_tapped";

    public static String MS_LEAVE_REVIEW_TAPPED = "ms_leave_review_tapped";

    public static String MS_SESSION_START = "ms_session_start";


    /**
     * Device keys with no prefix, system and os_version; cpu follows below.
     */
    public static String SYSTEM_KEY = "system";
    public static String SYSTEM_VERSION_KEY = "os_version";

    /**
     * Session id and count keys, which carry the cp_ prefix, unlike system and cpu.
     */
    public static String CP_SESSION_ID = "cp_session_id";
    public static String CP_SESSION_COUNT= "cp_session_count";

    public static String CPU_KEY = "cpu";

    /**
     * app_version has no prefix, while the build key beside it is cp_build.
     */
    public static String APP_VERSION = "app_version";
    public static String CP_BUILD = "cp_build";

    public static String DW_SOURCE = "dw_source";

    public static String USING_NEW_UI = "using_new_ui";

    /**
     * The field name says COUNTRY, but the key is cp_user_region.
     */
    public static String USER_COUNTRY = "cp_user_region";

    /**
     * Four events around the free-app flag: about to assign, assigned true, assigned false and
     * already assigned.
     */
    public static String MS_WILL_ASSIGN_IS_APP_FREE = "ms_will_assign_is_app_free";
    public static String MS_USER_APP_FREE_TRUE = "ms_user_app_free_true";
    public static String MS_USER_APP_FREE_FALSE = "ms_user_app_free_false";
    public static String MS_IS_APP_FREE_ALREADY_ASSIGNED = "ms_is_app_free_already_assigned";

    /**
     * The paywall-appeared and purchase-error values carry no ms_ or ce_ prefix.
     */
    public static String PAYWALL_DID_APPEAR = "paywall_did_appear";

    public static String ERROR_WHILE_PURCHASING = "error_while_purchasing";

    /**
     * Restore events. The forced-by-id value is ms_restore_force_pro_by_id.
     */
    public static String MS_RESTORE_TAPPED = "ms_restore_tapped";
    public static String MS_RESTORE_FORCED_PRO = "ms_restore_forced_pro";
    public static String MS_RESTORE_FORCED_PRO_BY_ID = "ms_restore_force_pro_by_id";
    public static String MS_OLD_USER_OLD_INSTALL_DATE = "ms_old_user_old_install_date";

    /**
     * IP lookup events: about to retrieve, error and retrieved.
     */
    public static String MS_WILL_RETRIEVE_IP = "ms_will_retrieve_ip";

    public static String MS_ERROR_GETTING_IP = "ms_error_getting_ip";

    public static String MS_IP_RETRIEVED = "ms_ip_retrieved";

    //Social
    public static String CE_INSTAGRAM = "ce_instagram";
    /**
     * Social link events; CE_X holds the short value ce_x.
     */
    public static String CE_FACEBOOK = "ce_facebook";
    public static String CE_TIKTOK = "ce_tiktok";
    public static String CE_YOUTUBE = "ce_youtube";
    public static String CE_X = "ce_x";

    public static String CE_JOIN_CHALLENGE = "ce_join_challenge";
    public static String CE_GET_INSPIRED = "ce_get_inspired";

    /**
     * Experiment and config events: missing config, no test assigned, segmentation, assignment
     * error, reading a saved option and the experiment for a user.
     */
    public static String MS_ERROR_NO_CONFIG = "ms_error_no_config";
    public static String MS_NO_TEST_ASSIGNED =  "ms_no_test_assigned";
    public static String MS_EXPERIMENT_SEGMENTATION = "ms_experiment_segmentation";
    public static String MS_ERROR_ASSIGN_RESULT = "ms_error_assign_result";
    public static String MS_GETTING_SAVED_OPTION = "ms_getting_saved_option";
    public static String MS_EXP_FOR_USER = "ms_exp_for_user";


    /**
     * Confirm events for editing. The import values say furniture and textures instead of 3DMODELS
     * and TEXTURE, and the modify values contain confirm_.
     */
    public static String CE_IMPORT_3DMODELS = "ce_import_furniture";
    public static String CE_IMPORT_TEXTURE = "ce_import_textures";
    public static String CE_MODIFY_FURNITURE = "ce_confirm_modify_furniture";
    public static String CE_MODIFY_WALLS = "ce_confirm_modify_walls";
    public static String CE_MODIFY_ROOMS = "ce_confirm_modify_rooms";
    public static String CE_MODIFY_3D_VIEW = "ce_confirm_modify_3dview";
    /**
     * Two separate values: ce_add_levels1 and ce_add_levels2.
     */
    public static String CE_ADD_LEVELS_1 = "ce_add_levels1";
    public static String CE_ADD_LEVELS_2 = "ce_add_levels2";
    public static String CE_PHOTO_RENDER= "ce_confirm_photo_render";
    public static String CE_VIDEO_RENDER = "ce_confirm_video_render";

    /**
     * Library imports and create or export actions. In the values, LIB becomes library and
     * 3DMODELS becomes furniture; the rest match their names in lower case.
     */
    public static String CE_IMPORT_3DMODELS_LIB = "ce_import_furniture_library";
    public static String CE_IMPORT_TEXTURE_LIB = "ce_import_texture_library";
    public static String CE_CREATE_PHOTO = "ce_create_photo";
    public static String CE_CREATE_VIDEO = "ce_create_video";
    public static String CE_CREATE_WALLS = "ce_create_walls";
    public static String CE_CREATE_ROOMS = "ce_create_rooms";
    public static String CE_IMPORT_PLAN = "ce_import_plan";
    public static String CE_CREATE_POLYLINES = "ce_create_polylines";
    public static String CE_CREATE_LABELS = "ce_create_labels";
    public static String CE_CREATE_DIMENSION_LINES = "ce_create_dimension_lines";
    public static String CE_EXPORT_TO_OBJ= "ce_export_to_obj";
    public static String CE_EXPORT_TO_SVG = "ce_export_to_svg";

    /**
     * Values of the ce_modify_* form, without the confirm_ part of the CE_MODIFY_* values above,
     * so the two sets stay distinct strings.
     */
    public static String CE_MODIFY_3DVIEW_MODAL_APPEAR = "ce_modify_3dview";
    public static String CE_MODIFY_FURNITURE_MODAL_APPEAR = "ce_modify_furniture";
    public static String CE_MODIFY_WALLS_MODAL_APPEAR = "ce_modify_walls";
    public static String CE_MODIFY_ROOMS_MODAL_APPEAR = "ce_modify_rooms";


    /**
     * Stripe events, with the cp_ key CP_USER_ID placed among them.
     */
    public static String CE_ERROR_GEN_STRIPE_TOKEN = "ce_error_gen_stripe_token";
    public static String CP_USER_ID = "cp_user_id";
    public static String CE_NO_STRIPE_CONFIG_FOUND = "ce_no_stripe_config_found";
    public static String CE_USER_ALREADY_PRO_STRIPE = "ce_user_already_pro_stripe";

    public static String CE_ADD_TEXT = "ce_add_text";


    /**
     * Feature events. CE_DIMENSION_LINES is ce_dimen_lines, a different string from
     * ce_create_dimension_lines above.
     */
    public static String CE_BASIC_FURNITURE = "ce_basic_furniture";
    public static String CE_BASIC_TEXTURE = "ce_basic_texture";
    public static String CE_BRANDED_FURNITURE = "ce_branded_furniture";
    public static String CE_DIMENSION_LINES = "ce_dimen_lines";
    public static String CE_DETAILED_FURNITURE = "ce_detailed_furniture";
    public static String CE_DETAILED_TEXTURE = "ce_detailed_texture";
    public static String CE_DRAW_ROOM = "ce_draw_room";
    public static String CE_DRAW_WALL = "ce_draw_wall";
    public static String CE_MODIFY_TEXTURE = "ce_modify_texture";

    /**
     * ce_create_photo_render is distinct from both ce_create_photo and ce_confirm_photo_render.
     */
    public static String CE_HIGH_QUALITY_PHOTO_RENDER = "ce_high_quality_photo";
    public static String CE_HIGH_QUALITY_VIDEO_RENDER = "ce_high_quality_video";

    public static String CE_IMPORT_2D = "ce_import_2d";
    public static String CE_CREATE_PHOTO_RENDER = "ce_create_photo_render";
    public static String CE_CREATE_VIDEO_RENDER = "ce_create_video_render";


    public static String MS_LICENSE_RESTORED = "ms_license_restored";

    //success of purchase
    public static String MS_PURCHASE_SUCCESS = "ms_purchase_success";

    //paywall results
    public static String MS_PAYWALL_CLOSED_BY_USER = "ms_paywall_closed_by_user";
    /**
     * Paywall outcomes: purchase cancelled, loading error and setup done, next to the
     * closed-by-user event.
     */
    public static String MS_PURCHASE_CANCELLED = "ms_purchase_cancelled";
    public static String MS_PAYWALL_LOADING_ERROR = "ms_paywall_loading_error";
    public static String MS_PAYWALL_SETUP_DONE = "ms_paywall_setup_done";

    //button pressed paywall
    public static String MS_PAYWALL_CONTINUE_PRESSED = "ms_paywall_continue_pressed";
    /**
     * The field name begins with MS_, but the value uses ce_.
     */
    public static String MS_PAYWALL_FREETRIAL_PRESSED = "ce_paywall_freetrial_pressed";

    /**
     * Paywall keys; every one uses cp_ except trigger.
     */
    public static String PAYWALL_TRIGGER_KEY = "trigger";
    public static String PAYWALL_ID_KEY = "cp_paywall_id";
    public static String PRODUCT_ID_KEY = "cp_product_id";
    public static String PRICE_ID_KEY = "cp_price_id";
    public static String CP_FREE_TRIAL_TOGGLE = "cp_free_trial_toggled";
    public static String LOADING_TIME_KEY = "cp_loading_time";


    /**
     * Events for the new UI being enabled or disabled.
     */
    public static String MS_NEW_UI_ENABLED = "ms_new_ui_enabled";
    public static String MS_NEW_UI_DISABLED = "ms_new_ui_disabled";


    //windows
    public static String FETCHED_WINDOWS_ID = "fetched";
    /**
     * Short values with no prefix: fetched and unk.
     */
    public static String UNK_WINDOWS_ID = "unk";

    public static String MS_DLL_ERROR = "ms_dll_error";


    //if a user is already PRO for some reason and the source
    public static String MS_SOURCE_PRO_CONVERSION = "ms_pro_from_license";
    /**
     * Pro-source values: ms_pro_from_license for CONVERSION, ms_pro_from_old_user and
     * ms_pro_from_restore_tap. USER_IS_PRO holds ms_user_pro.
     */
    public static String MS_SOURCE_PRO_OLD_USER = "ms_pro_from_old_user";
    public static String MS_SOURCE_PRO_RESTORE = "ms_pro_from_restore_tap";
    public static String MS_SOURCE_PRO_UNK = "ms_pro_source_unk";
    public static String USER_IS_PRO = "ms_user_pro";


    /**
     * Failure events. The two token values end in _with_purchase_token and _with_collection_token;
     * they do not contain GENERATE.
     */
    public static String MS_FAIL_TO_REGISTER_JWT = "ms_fail_to_register_jwt";
    public static String MS_FAIL_TO_SAVE_JWT = "ms_fail_to_save_jwt";
    public static String MS_FAIL_TO_GENERATE_PURCHASE_TOKEN = "ms_fail_with_purchase_token";
    public static String MS_FAIL_TO_GENERATE_COLLECTION_TOKEN = "ms_fail_with_collection_token";

    public static String PRODUCT_FREE_TRIAL = "cp_is_freetrial";

    public static String MS_CLICK_FORCE_EXIT_PAYWALL = "ms_click_force_exit_paywall";

    /**
     * WILL_EXIT holds the key cp_will_exit.
     */
    public static String WILL_EXIT = "cp_will_exit";

    //ONBOARDING
    public static String CE_SHOWING_ONBOARDING = "ce_showing_onboarding";
    /**
     * Onboarding events, with the cp_delay_ms key after them.
     */
    public static String CE_LAST_CONTINUE_PRESSED = "ce_last_continue_pressed";
    public static String CE_ONBOARDING_CLOSEDBY_USER = "ce_onboarding_closedby_user";
    public static String CE_PAYWALL_AFTER_ONBOARDING_DELAY = "ce_paywall_after_onboarding_delay";

    public static String CP_DELAY_MS = "cp_delay_ms";

    // REDEEM

    public static String CE_USER_ENTER_REDEEM_CODE = "ce_redeem_code";
    /**
     * The redeem event is ce_redeem_code and its key is cp_code.
     */
    public static String CP_REDEEM_CODE = "cp_code";

    public static String CE_REDEEM_COMPLETED = "ce_redeem_completed";
    public static String CE_REDEEM_WRONG = "ce_redeem_wrong";

    public static String CE_MANAGE_SUBS = "ce_manage_subscription";

    // INSTITUTIONAL

    public static String CE_LOGIN_INSTITUTIONAL_SUCCESS = "ce_login_institutional_success";
    /**
     * Institutional login events, followed by the device, email and error-code keys, all with cp_.
     */
    public static String CE_LOGIN_INSTITUTIONAL_ERROR = "ce_login_institutional_error";
    public static String CE_LOGOUT_INSTITUTIONAL = "ce_logout_institutional";
    public static String CE_CHECK_LICENSE_INSTITUTIONAL_ERROR = "ce_check_license_institutional_error";

    public static String CP_DEVICE_ID = "cp_device_id";
    public static String CP_EMAIL = "cp_email";

    public static String CP_ERROR_CODE = "cp_error_code";

    // PRODUCT PAGE

    public static String CE_BRAND_WEBSITE_CLICK = "ce_brand_website_click";
    /**
     * Product-page keys for piece id, brand id and brand name, between the two click events.
     */
    public static String CP_PIECE_ID = "cp_piece_id";
    public static String CP_BRAND_ID = "cp_brand_id";
    public static String CP_BRAND_NAME = "cp_brand_name";
    public static String CE_PRODUCT_DETAILS_CLICK = "ce_product_details_click";

}
