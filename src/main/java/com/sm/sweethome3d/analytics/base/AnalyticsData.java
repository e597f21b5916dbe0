/*
 * Builds analytics event records, each holding an event type, a message name, a creation time from
 * SystemUtility and a string-keyed parameter map. Static factories create the record, set the
 * message, add event-specific parameters, then call addOsParameters to append environment, user
 * and build values. Every factory path that returns a record calls addOsParameters, and only
 * proFeatureBlocking and createDataForUserAction can return null, so their callers must check. The
 * sender reads the record through getMessageName and getMapObject, and uses isDuplicated to
 * compare a new record with the last one sent.
 */
package com.sm.sweethome3d.analytics.base;

import com.ralranor.sweethome3d.model.CatalogPieceOfFurniture;
import com.ralranor.sweethome3d.model.HomePieceOfFurniture;
import com.sm.sweethome3d.paywall.models.PaywallTriggerEvent;
import com.sm.sweethome3d.pro.base.ProSource;
import com.sm.sweethome3d.pro.base.ProUtility;
import com.sm.sweethome3d.pro.base.StoreOperationData;
import com.sm.sweethome3d.pro.base.StoreProduct;
import com.sm.sweethome3d.pro.features.models.ProFeatureBlockingData;
import com.sm.sweethome3d.pro.features.models.ProFeatureInnerCheckEnum;
import com.sm.sweethome3d.remoteconfig.monetization.desktop.ProMonetizationOptionPair;
import com.sm.sweethome3d.utils.base.LogUtilityProvider;
import com.sm.sweethome3d.utils.base.SystemUtility;
import com.sm.sweethome3d.utils.base.TestContants;
import com.sm.sweethome3d.utils.base.UtilityConstants;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class AnalyticsData {
    /**
     * Parameter store shared by every factory. put replaces values, so when two steps write the
     * same key the later write wins, which makes the order of addOsParameters within a factory
     * significant.
     */
    private Map<String, Object> innerMap = new HashMap<String, Object>();
    /**
     * Public and reassignable. The only constructor overwrites this default with its argument, so
     * hasEvent reflects whatever event the caller passed in.
     */
    public AnalyticsEvent event = AnalyticsEvent.empty();
    /**
     * Starts empty and stays empty if a factory never calls setMessage, as userProSource does for
     * a source outside its four cases.
     */
    private String message = "";
    /**
     * The initial 1 is always replaced in the constructor, so a built record's time is the
     * SystemUtility clock value at creation, and isDuplicated compares those values.
     */
    private long time = 1l;

    /**
     * Reads the clock once, here, so the timestamp marks when the record was built rather than
     * when it is sent or printed.
     */
    public AnalyticsData(AnalyticsEvent event) {
        this.event = event;
        time = SystemUtility.getInstance().getTime();
    }

    /**
     * The containsKey guard and the get give the same answer for a missing key. A key stored with
     * a null value also yields null, so callers cannot tell "absent" from "stored as null".
     */
    public Object getParameter(String parameterName) {
        if (!innerMap.containsKey(parameterName)) {
            return null;
        }
        return innerMap.get(parameterName);
    }

    /**
     * Overwrites any earlier value for the same key. HashMap accepts null keys and values, so
     * nothing is filtered here, unlike getMapObject.
     */
    public void addParameter(String key, Object parameter) {
        innerMap.put(key, parameter);
    }

    /**
     * Adds the pair only when both key and value are non-null, then returns the live internal map
     * rather than a copy. Later changes a caller makes to the returned map also change this
     * record.
     */
    public Map<String, Object> getMapObject(String key, Object value) {
        if (key != null && value != null) {
            this.addParameter(key, value);
        }
        return this.innerMap;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Derived on each call. For example, a message "MS_X" yields "ms_x" followed by the
     * OS-specific suffix from SystemUtility. A message set with upper case, such as
     * "TAPPED_ON_UNK_URL", is therefore sent lowercased.
     */
    public String getMessageName() {
        return this.message.toLowerCase() + SystemUtility.getInstance().osSuffixName();
    }

    /**
     * Delegates to the event passed to the constructor. If that argument was null, this call
     * throws.
     */
    public boolean hasEvent() {
        return event.isNotEmpty();
    }

    /**
     * True when both records carry the same message and this record's time is no earlier than 50
     * clock units before the other's. Example: if last.time is 1000, a time of 960 passes because
     * 960 >= 950, a time of 1200 also passes, and 940 fails. Different messages are never
     * duplicates, whatever their times. lastEventSent must be non-null because its message is read
     * directly.
     */
    public boolean isDuplicated(AnalyticsData lastEventSent) {
        if (this.message.equals(lastEventSent.message) && (this.time == lastEventSent.time || this.time >= lastEventSent.time - 50)) return true;
        return false; // diffentes
    }

    /**
     * Appends system name, OS version, CPU architecture, UI mode, paid status, download source and
     * build code. App version and country are added only when AnalyticsManager reports the
     * alternative implementation. Because these keys overwrite on put, calling this after
     * event-specific parameters lets it replace any parameter that shares one of these keys.
     */
    public void addOsParameters() {
        addParameter(AnalyticsCons.SYSTEM_KEY, SystemUtility.getInstance().standardName());
        addParameter(AnalyticsCons.SYSTEM_VERSION_KEY, SystemUtility.getInstance().osVersion());
        addParameter(AnalyticsCons.CPU_KEY, SystemUtility.getInstance().systemArc());
        addParameter(AnalyticsCons.USING_NEW_UI, SystemUtility.getInstance().usingNewUi());
        addParameter(AnalyticsCons.USER_IS_PRO, ProUtility.getInstance().userIsPro().isPaid());
        addParameter(AnalyticsCons.DW_SOURCE, SystemUtility.getInstance().getDownloadSource());
        addParameter(AnalyticsCons.CP_BUILD, TestContants.BUILD_CODE);
        if (AnalyticsManager.getInstance().usingSegmentImplementation()) {
            addParameter(AnalyticsCons.APP_VERSION, SystemUtility.getInstance().getAppVersion());
            addParameter(AnalyticsCons.USER_COUNTRY, SystemUtility.getInstance().getUserCountryCode());

        }
    }

    @Override
    public String toString() {
        // Single-line form. Entries appear in HashMap iteration order, which follows no insertion
        // or key order, so two prints of equal maps can list parameters differently.
        String result = "Event (" + this.time + ") ->  message: " + this.message + " ; params -> { ";
        for (Map.Entry<String, Object> entry : innerMap.entrySet()) {
            result += entry.getKey() + " = " + entry.getValue() + " ; ";
        }
        return result + "}";
    }

    /**
     * Produces HTML with a bold message and one parameter per <BR> line, for display in
     * Swing-style components that render html-prefixed text. Keys and values are inserted
     * unescaped.
     */
    public String getMultilineString() {
        if (SystemUtility.getInstance().isMac()) {
            String result = "<html>Event (" + this.time + ") <b>" + this.message + "</b><BR>{ ";
            for (Map.Entry<String, Object> entry : innerMap.entrySet()) {
                result += entry.getKey() + " = " + entry.getValue() + " ; <BR>";
            }
            return result + "}</html>";
        }

        String result = "<html>Event (" + this.time + ") <b>" + this.message + "</b><BR>{ ";
        for (Map.Entry<String, Object> entry : innerMap.entrySet()) {
            result += entry.getKey() + " = " + entry.getValue() + " ; <BR>";
        }
        return result + "}</html>";
    }

    /**
     * One of only two factories using EVENT_MESSAGE; all other factories use EVENT_WITH_ARGS. No
     * parameters beyond the OS set are added.
     */
    public static AnalyticsData screen(String screenName) {
        AnalyticsEvent event = new AnalyticsEvent(EventType.EVENT_MESSAGE);
        AnalyticsData data = new AnalyticsData(event);

        data.setMessage(screenName);
        data.addOsParameters();

        return data;
    }

    /**
     * addOsParameters runs before the caller's entries are copied, so a caller key equal to an OS
     * key replaces the OS value. A null params map is allowed and just yields the OS parameters.
     */
    public static AnalyticsData event(String eventName, Map<String, String> params) {
        AnalyticsEvent event = new AnalyticsEvent(EventType.EVENT_MESSAGE);
        AnalyticsData data = new AnalyticsData(event);

        data.setMessage(eventName);
        data.addOsParameters();

        if (params != null) {
            for (Map.Entry entry : params.entrySet()) {
                data.addParameter((String) entry.getKey(), entry.getValue());
            }
        }
        return data;
    }

    /**
     * The brand key is added only for a non-empty brand id, and getBrandId must not return null
     * because isEmpty is called on it. Name and catalog id are stored as given, including null.
     */
    public static AnalyticsData furnitureAdded(HomePieceOfFurniture pieceAdded) {
        AnalyticsEvent event = new AnalyticsEvent(EventType.EVENT_WITH_ARGS);
        AnalyticsData data = new AnalyticsData(event);

        data.setMessage(AnalyticsCons.MS_FURNITURE_APPLIED);
        data.addParameter("name", pieceAdded.getName());
        data.addParameter("id", pieceAdded.getCatalogId());

        if (!pieceAdded.getBrandId().isEmpty()) {
            data.addParameter(AnalyticsCons.CP_BRAND_ID, pieceAdded.getBrandId());
        }

        data.addOsParameters();
        return data;
    }

    /**
     * The int counter is autoboxed, so getParameter("session_count") returns an Integer.
     */
    public static AnalyticsData sessionStart(int sessionCounter) {
        AnalyticsEvent event = new AnalyticsEvent(EventType.EVENT_WITH_ARGS);
        AnalyticsData data = new AnalyticsData(event);

        data.setMessage(AnalyticsCons.MS_SESSION_START);
        data.addParameter("session_count", sessionCounter);
        data.addOsParameters();
        return data;
    }

    /**
     * entryEvent must be non-null since name() is called on it. The trigger is stored as the enum
     * constant name.
     */
    public static AnalyticsData paywallAppear(PaywallTriggerEvent entryEvent, String paywallId) {
        AnalyticsEvent event = new AnalyticsEvent(EventType.EVENT_WITH_ARGS);
        AnalyticsData data = new AnalyticsData(event);

        data.setMessage(AnalyticsCons.PAYWALL_DID_APPEAR);
        data.addParameter(AnalyticsCons.PAYWALL_TRIGGER_KEY, entryEvent.name());
        data.addParameter(AnalyticsCons.PAYWALL_ID_KEY, paywallId);
        data.addOsParameters();
        return data;
    }

    public static AnalyticsData errorWhilePurchasing() {
        AnalyticsEvent event = new AnalyticsEvent(EventType.EVENT_WITH_ARGS);
        AnalyticsData data = new AnalyticsData(event);

        data.setMessage(AnalyticsCons.ERROR_WHILE_PURCHASING);
        data.addOsParameters();
        return data;
    }

    public static AnalyticsData restoreRequired() {
        AnalyticsEvent event = new AnalyticsEvent(EventType.EVENT_WITH_ARGS);
        AnalyticsData data = new AnalyticsData(event);

        data.setMessage(AnalyticsCons.MS_RESTORE_TAPPED);
        data.addOsParameters();
        return data;
    }

    public static AnalyticsData userProFromPurchaseDate() {
        AnalyticsEvent event = new AnalyticsEvent(EventType.EVENT_WITH_ARGS);
        AnalyticsData data = new AnalyticsData(event);

        data.setMessage(AnalyticsCons.MS_OLD_USER_OLD_INSTALL_DATE);
        data.addOsParameters();
        return data;
    }

    /**
     * Stores the address string as given under a literal key, not an AnalyticsCons constant.
     */
    public static AnalyticsData ipRetrieved(String ipv4) {
        AnalyticsEvent event = new AnalyticsEvent(EventType.EVENT_WITH_ARGS);
        AnalyticsData data = new AnalyticsData(event);

        data.setMessage(AnalyticsCons.MS_IP_RETRIEVED);
        data.addParameter("cp_ip_address", ipv4);
        data.addOsParameters();
        return data;
    }

    public static AnalyticsData errorWhileAssignResult() {
        AnalyticsEvent event = new AnalyticsEvent(EventType.EVENT_WITH_ARGS);
        AnalyticsData data = new AnalyticsData(event);

        data.setMessage(AnalyticsCons.MS_ERROR_ASSIGN_RESULT);
        data.addOsParameters();
        return data;
    }

    public static AnalyticsData errorWhileGettingSavedOptions() {
        AnalyticsEvent event = new AnalyticsEvent(EventType.EVENT_WITH_ARGS);
        AnalyticsData data = new AnalyticsData(event);

        data.setMessage(AnalyticsCons.MS_GETTING_SAVED_OPTION);
        data.addOsParameters();
        return data;
    }

    /**
     * Requires purchaseData, its purchasing product and that product's native product to be
     * non-null. The price id is added only when it is non-null and non-empty, so an empty id
     * leaves the key out rather than sending "".
     */
    public static AnalyticsData purchasedWithSuccess(StoreOperationData purchaseData, String paywallId) {
        AnalyticsEvent event = new AnalyticsEvent(EventType.EVENT_WITH_ARGS);
        AnalyticsData data = new AnalyticsData(event);

        data.setMessage(AnalyticsCons.MS_PURCHASE_SUCCESS);
        data.addParameter(AnalyticsCons.PAYWALL_TRIGGER_KEY, purchaseData.getPaywallTriggerEventName());
        data.addParameter(AnalyticsCons.PAYWALL_ID_KEY, paywallId);
        data.addParameter(AnalyticsCons.PRODUCT_ID_KEY, purchaseData.purchasingProduct.getLinkedId());

        String priceId = purchaseData.purchasingProduct.getNativeProduct().getPriceId();
        if (priceId != null && !priceId.isEmpty()) {
            data.addParameter(AnalyticsCons.PRICE_ID_KEY, priceId);
        }

        data.addOsParameters();
        return data;
    }

    /**
     * Both status strings are stored under literal keys. Unlike purchasedWithSuccess, no product
     * or paywall id is attached.
     */
    public static AnalyticsData restoredLicenseSuccess(StoreOperationData purchaseData, String purchaseStatus, String collectionStatus) {
        AnalyticsEvent event = new AnalyticsEvent(EventType.EVENT_WITH_ARGS);
        AnalyticsData data = new AnalyticsData(event);

        data.setMessage(AnalyticsCons.MS_LICENSE_RESTORED);
        data.addParameter(AnalyticsCons.PAYWALL_TRIGGER_KEY, purchaseData.getPaywallTriggerEventName());
        data.addParameter("cp_purchase_id_status", purchaseStatus);
        data.addParameter("cp_collection_id_status", collectionStatus);

        data.addOsParameters();
        return data;
    }

    /**
     * The message is chosen by the flag: true gives the segmentation event, false the per-user
     * one. addOsParameters runs before the loop, so an option whose enum name matches an OS key
     * overwrites that OS value. A later option with the same enum name replaces an earlier one.
     * options must be non-null.
     */
    public static AnalyticsData experimentalSegmentation(boolean results, Collection<ProMonetizationOptionPair> options) {
        AnalyticsEvent event = new AnalyticsEvent(EventType.EVENT_WITH_ARGS);
        AnalyticsData data = new AnalyticsData(event);

        data.setMessage(results ? AnalyticsCons.MS_EXPERIMENT_SEGMENTATION : AnalyticsCons.MS_EXP_FOR_USER);
        data.addOsParameters();

        for (ProMonetizationOptionPair entry : options) {
            data.addParameter(entry.monetizationOption.name(), entry.valueString);
        }

        return data;
    }

    /**
     * Chooses the message from b2bFeature when b2b is true, otherwise from feature. It returns
     * null, without OS parameters, when the selected field is missing or its value has no case
     * below. For example, b2b false with feature ADD_LEVELS and innerCheck ADD_LEVEL_SAME_HEIGHT
     * gives CE_ADD_LEVELS_2, while an unlisted feature gives null.
     */
    public static AnalyticsData proFeatureBlocking(ProFeatureBlockingData blocking, boolean b2b) {
        AnalyticsEvent event = new AnalyticsEvent(EventType.EVENT_WITH_ARGS);
        AnalyticsData data = new AnalyticsData(event);

        if (b2b) {
            // The b2b path relies on hasB2BFeature rather than a direct null test. The log line
            // records the whole blocking object before giving up.
            if (!blocking.hasB2BFeature()) {
                LogUtilityProvider.getInstance().log("Wont log proFeatureBlocking b2b as its null " + blocking);
                return null;
            }

            switch (blocking.b2bFeature) {
                case ADD_LEVEL:
                    // a level added at the same height gets its own event
                    if (blocking.innerCheck == ProFeatureInnerCheckEnum.ADD_LEVEL_SAME_HEIGHT) {
                        data.setMessage(AnalyticsCons.CE_ADD_LEVELS_2);
                    } else {
                        data.setMessage(AnalyticsCons.CE_ADD_LEVELS_1);
                    }

                    break;
                case IMPORT_FURNITURE:
                    // The generic import message is set first and replaced only when a paywall
                    // trigger exists and is the library-import trigger. Any other trigger keeps
                    // CE_IMPORT_3DMODELS.
                    data.setMessage(AnalyticsCons.CE_IMPORT_3DMODELS);
                    if (blocking.hasPaywallTrigger() && blocking.optionalPaywallTrigger == PaywallTriggerEvent.FURNITURE_LIB_IMPORT) {
                        data.setMessage(AnalyticsCons.CE_IMPORT_3DMODELS_LIB);
                    }
                    break;
                case DETAILED_FURNITURE:
                    data.setMessage(AnalyticsCons.CE_DETAILED_FURNITURE);
                    break;
                case CREATE_DIM_LINE:
                    data.setMessage(AnalyticsCons.CE_DIMENSION_LINES);
                    break;
                // Same override pattern as furniture import, keyed on the texture library trigger.
                case IMPORT_TEXTURE:
                    data.setMessage(AnalyticsCons.CE_IMPORT_TEXTURE);
                    if (blocking.hasPaywallTrigger() && blocking.optionalPaywallTrigger == PaywallTriggerEvent.TEXTURE_LIB_IMPORT) {
                        data.setMessage(AnalyticsCons.CE_IMPORT_TEXTURE_LIB);
                    }
                    break;
                case PHOTO_RENDER:
                    data.setMessage(AnalyticsCons.CE_CREATE_PHOTO_RENDER);
                    break;
                case VIDEO_RENDER:
                    data.setMessage(AnalyticsCons.CE_CREATE_VIDEO_RENDER);
                    break;
                case BRANDED_FURNITURE:
                    data.setMessage(AnalyticsCons.CE_BRANDED_FURNITURE);
                    break;
                case DRAW_ROOM:
                    data.setMessage(AnalyticsCons.CE_DRAW_ROOM);
                    break;
                case DRAW_WALL:
                    data.setMessage(AnalyticsCons.CE_DRAW_WALL);
                    break;
                case EDIT_TEXTURE:
                    data.setMessage(AnalyticsCons.CE_MODIFY_TEXTURE);
                    break;
                case IMPORT_2D:
                    data.setMessage(AnalyticsCons.CE_IMPORT_2D);
                    break;
                case BASIC_TEXTURE:
                    data.setMessage(AnalyticsCons.CE_BASIC_TEXTURE);
                    break;
                case EDIT_FURNITURE:
                    data.setMessage(AnalyticsCons.CE_MODIFY_FURNITURE);
                    break;
                case ADD_TEXT:
                    data.setMessage(AnalyticsCons.CE_ADD_TEXT);
                    break;
                case DETAILED_TEXTURE:
                    data.setMessage(AnalyticsCons.CE_DETAILED_TEXTURE);
                    break;
                case BASIC_FURNITURE:
                    data.setMessage(AnalyticsCons.CE_BASIC_FURNITURE);
                    break;
                case HIGH_QUALITY_PHOTO_RENDER:
                    data.setMessage(AnalyticsCons.CE_HIGH_QUALITY_PHOTO_RENDER);
                    break;
                case HIGH_QUALITY_VIDEO_RENDER:
                    data.setMessage(AnalyticsCons.CE_HIGH_QUALITY_VIDEO_RENDER);
                    break;
                // b2b features not listed above produce no event. The caller receives null.
                default:
                    return null;
            }
        } else {
            // The non-b2b path tests the field for null directly instead of through a has-method.
            if (blocking.feature == null) {
                LogUtilityProvider.getInstance().log("Wont log proFeatureBlocking mid as its null " + blocking);
                return null;
            }

            switch (blocking.feature) {
                case ROOMS_ADVANCED_EDIT:
                    data.setMessage(AnalyticsCons.CE_MODIFY_ROOMS);
                    break;
                case WALLS_ADVANCED_EDIT:
                    data.setMessage(AnalyticsCons.CE_MODIFY_WALLS);
                    break;
                case EDIT_3D_VIEW:
                    data.setMessage(AnalyticsCons.CE_MODIFY_3D_VIEW);
                    break;
                // Mirrors the b2b import case, so both paths map a library-triggered import to the
                // same message.
                case IMPORT_FURNITURE:
                    data.setMessage(AnalyticsCons.CE_IMPORT_3DMODELS);
                    if (blocking.hasPaywallTrigger() && blocking.optionalPaywallTrigger == PaywallTriggerEvent.FURNITURE_LIB_IMPORT) {
                        data.setMessage(AnalyticsCons.CE_IMPORT_3DMODELS_LIB);
                    }
                    break;
                case ADD_LEVELS:
                    // a level added at the same height gets its own event
                    if (blocking.innerCheck == ProFeatureInnerCheckEnum.ADD_LEVEL_SAME_HEIGHT)
                        data.setMessage(AnalyticsCons.CE_ADD_LEVELS_2);
                    else {
                        data.setMessage(AnalyticsCons.CE_ADD_LEVELS_1);
                    }
                    break;
                case FURNITURE_ADVANCED_EDIT:
                    data.setMessage(AnalyticsCons.CE_MODIFY_FURNITURE);
                    break;
                case IMPORT_TEXTURE:
                    data.setMessage(AnalyticsCons.CE_IMPORT_TEXTURE);
                    if (blocking.hasPaywallTrigger() && blocking.optionalPaywallTrigger == PaywallTriggerEvent.TEXTURE_LIB_IMPORT) {
                        data.setMessage(AnalyticsCons.CE_IMPORT_TEXTURE_LIB);
                    }
                    break;
                case VIDEO_RENDER_EXTRA_EDIT:
                    data.setMessage(AnalyticsCons.CE_VIDEO_RENDER);
                    break;
                case PHOTO_RENDER_EXTRA_EDIT:
                    data.setMessage(AnalyticsCons.CE_PHOTO_RENDER);
                    break;
                // Features not listed above produce no event.
                default:
                    return null;
            }
        }
        data.addOsParameters();
        return data;
    }

    /**
     * entryEvent may be null. The trigger key is then simply omitted, unlike paywallAppear, which
     * calls name() without a check.
     */
    public static AnalyticsData userClosedPaywall(PaywallTriggerEvent entryEvent) {
        AnalyticsEvent event = new AnalyticsEvent(EventType.EVENT_WITH_ARGS);
        AnalyticsData data = new AnalyticsData(event);

        data.setMessage(AnalyticsCons.MS_PAYWALL_CLOSED_BY_USER);
        if (entryEvent != null) {
            data.addParameter(AnalyticsCons.PAYWALL_TRIGGER_KEY, entryEvent.name());
        }

        data.addOsParameters();
        return data;
    }

    /**
     * The cancellation text is stored under a literal key exactly as passed, including null.
     */
    public static AnalyticsData purchaseCancelled(StoreOperationData purchaseData, String message) {
        AnalyticsEvent event = new AnalyticsEvent(EventType.EVENT_WITH_ARGS);
        AnalyticsData data = new AnalyticsData(event);

        data.setMessage(AnalyticsCons.MS_PURCHASE_CANCELLED);
        data.addParameter(AnalyticsCons.PAYWALL_TRIGGER_KEY, purchaseData.getPaywallTriggerEventName());
        data.addParameter("cp_cancelled_reason", message);

        data.addOsParameters();
        return data;
    }

    /**
     * Shares its message constant with testMessage. Only this factory also records the paywall
     * trigger.
     */
    public static AnalyticsData purchaseErrorDll(StoreOperationData purchaseData, String message) {
        AnalyticsEvent event = new AnalyticsEvent(EventType.EVENT_WITH_ARGS);
        AnalyticsData data = new AnalyticsData(event);

        data.setMessage(AnalyticsCons.MS_DLL_ERROR);
        data.addParameter(AnalyticsCons.PAYWALL_TRIGGER_KEY, purchaseData.getPaywallTriggerEventName());
        data.addParameter("cp_error_reason", message);

        data.addOsParameters();
        return data;
    }

    /**
     * Stores the load duration as a Long under LOADING_TIME_KEY. The unit is whatever the caller
     * measured; the key does not name one.
     */
    public static AnalyticsData errorWhileLoadingPaywall(long timeToLoadSeconds) {
        AnalyticsEvent event = new AnalyticsEvent(EventType.EVENT_WITH_ARGS);
        AnalyticsData data = new AnalyticsData(event);

        data.setMessage(AnalyticsCons.MS_PAYWALL_LOADING_ERROR);
        data.addParameter(AnalyticsCons.LOADING_TIME_KEY, timeToLoadSeconds);

        data.addOsParameters();
        return data;
    }

    public static AnalyticsData paywallSetupSuccess(long timeToLoadSeconds) {
        AnalyticsEvent event = new AnalyticsEvent(EventType.EVENT_WITH_ARGS);
        AnalyticsData data = new AnalyticsData(event);

        data.setMessage(AnalyticsCons.MS_PAYWALL_SETUP_DONE);
        data.addParameter(AnalyticsCons.LOADING_TIME_KEY, timeToLoadSeconds);

        data.addOsParameters();
        return data;
    }

    /**
     * selected and its native product must be non-null. Here the price id is skipped only when
     * null, so an empty string is still sent, unlike purchasedWithSuccess. The trigger is
     * optional.
     */
    public static AnalyticsData paywallContinuePressed(StoreProduct selected, PaywallTriggerEvent entry) {
        AnalyticsEvent event = new AnalyticsEvent(EventType.EVENT_WITH_ARGS);
        AnalyticsData data = new AnalyticsData(event);

        data.setMessage(AnalyticsCons.MS_PAYWALL_CONTINUE_PRESSED);
        data.addParameter(AnalyticsCons.PRODUCT_ID_KEY, selected.getLinkedId());
        data.addParameter(AnalyticsCons.CP_FREE_TRIAL_TOGGLE, selected.hasFreeTrial());

        if (selected.getNativeProduct().getPriceId() != null) {
            data.addParameter(AnalyticsCons.PRICE_ID_KEY, selected.getNativeProduct().getPriceId());
        }

        if (entry != null) {
            data.addParameter(AnalyticsCons.PAYWALL_TRIGGER_KEY, entry.name());
        }

        data.addOsParameters();
        return data;
    }

    public static AnalyticsData userChangedUI(boolean isNewUIEnabled) {
        AnalyticsEvent event = new AnalyticsEvent(EventType.EVENT_WITH_ARGS);
        AnalyticsData data = new AnalyticsData(event);

        data.setMessage(isNewUIEnabled ? AnalyticsCons.MS_NEW_UI_ENABLED : AnalyticsCons.MS_NEW_UI_DISABLED);
        data.addOsParameters();
        return data;
    }

    /**
     * A null source throws in the switch. A source with no matching case leaves the message empty
     * but still returns a record with OS parameters.
     */
    public static AnalyticsData userProSource(ProSource source) {
        AnalyticsEvent event = new AnalyticsEvent(EventType.EVENT_WITH_ARGS);
        AnalyticsData data = new AnalyticsData(event);

        switch (source) {
            case CONVERSION:
                data.setMessage(AnalyticsCons.MS_SOURCE_PRO_CONVERSION);
                break;
            case RESTORE:
                data.setMessage(AnalyticsCons.MS_SOURCE_PRO_RESTORE);
                break;
            case OLD_USER:
                data.setMessage(AnalyticsCons.MS_SOURCE_PRO_OLD_USER);
                break;
            case UNK:
                data.setMessage(AnalyticsCons.MS_SOURCE_PRO_UNK);
                break;
        }

        data.addOsParameters();
        return data;
    }

    /**
     * Produces the same message and reason key as purchaseErrorDll without needing purchase data,
     * so its events look like DLL errors downstream.
     */
    public static AnalyticsData testMessage(String message) {
        AnalyticsEvent event = new AnalyticsEvent(EventType.EVENT_WITH_ARGS);
        AnalyticsData data = new AnalyticsData(event);

        data.setMessage(AnalyticsCons.MS_DLL_ERROR);
        data.addParameter("cp_error_reason", message);

        data.addOsParameters();
        return data;
    }

    /**
     * Maps action names to event messages by exact, case-sensitive match. For example,
     * "EXPORT_TO_SVG" gives CE_EXPORT_TO_SVG, while "export_to_svg" or any unlisted name gives
     * null. actionName must be non-null because equals is called on it.
     */
    public static AnalyticsData createDataForUserAction(String actionName) {
        AnalyticsEvent event = new AnalyticsEvent(EventType.EVENT_WITH_ARGS);
        AnalyticsData data = new AnalyticsData(event);

        // The empty default is what the later isEmpty test uses to detect an unmatched action.
        String name = "";
        if (actionName.equals("CREATE_PHOTO")) {
            name = AnalyticsCons.CE_CREATE_PHOTO;
        } else if (actionName.equals("CREATE_VIDEO")) {
            name = AnalyticsCons.CE_CREATE_VIDEO;
        } else if (actionName.equals("CREATE_WALLS")) {
            name = AnalyticsCons.CE_CREATE_WALLS;
        } else if (actionName.equals("CREATE_ROOMS")) {
            name = AnalyticsCons.CE_CREATE_ROOMS;
        } else if (actionName.equals("IMPORT_BACKGROUND_IMAGE")) {
            name = AnalyticsCons.CE_IMPORT_PLAN;
        } else if (actionName.equals("CREATE_POLYLINES")) {
            name = AnalyticsCons.CE_CREATE_POLYLINES;
        } else if (actionName.equals("CREATE_LABELS")) {
            name = AnalyticsCons.CE_CREATE_LABELS;
        } else if (actionName.equals("CREATE_DIMENSION_LINES")) {
            name = AnalyticsCons.CE_CREATE_DIMENSION_LINES;
        } else if (actionName.equals("EXPORT_TO_OBJ")) {
            name = AnalyticsCons.CE_EXPORT_TO_OBJ;
        } else if (actionName.equals("EXPORT_TO_SVG")) {
            name = AnalyticsCons.CE_EXPORT_TO_SVG;
        }

        // actions without a matching event are not tracked
        if (name.isEmpty()) return null;

        data.setMessage(name);
        data.addOsParameters();

        return data;
    }

    /**
     * Exactly one flag key is set to true, chosen by precedence. collection wins, then purchase,
     * and the last key is used when both are false. Example: purchase=true with collection=true
     * records only the collection key.
     */
    public static AnalyticsData windowsTokenFailOccured(boolean purchase, boolean collection) {
        AnalyticsEvent event = new AnalyticsEvent(EventType.EVENT_WITH_ARGS);
        AnalyticsData data = new AnalyticsData(event);

        data.setMessage(AnalyticsCons.MS_FAIL_TO_REGISTER_JWT);
        if (collection) {
            data.addParameter(AnalyticsCons.MS_FAIL_TO_SAVE_JWT, true);
        } else if (purchase) {
            data.addParameter(AnalyticsCons.MS_FAIL_TO_GENERATE_PURCHASE_TOKEN, true);
        } else {
            data.addParameter(AnalyticsCons.MS_FAIL_TO_GENERATE_COLLECTION_TOKEN, true);
        }

        data.addOsParameters();
        return data;
    }

    public static AnalyticsData editFurnitureDialogAppear() {
        AnalyticsEvent event = new AnalyticsEvent(EventType.EVENT_WITH_ARGS);
        AnalyticsData data = new AnalyticsData(event);

        data.setMessage(AnalyticsCons.CE_MODIFY_FURNITURE_MODAL_APPEAR);
        data.addOsParameters();
        return data;
    }

    public static AnalyticsData edit3DViewDialogAppear() {
        AnalyticsEvent event = new AnalyticsEvent(EventType.EVENT_WITH_ARGS);
        AnalyticsData data = new AnalyticsData(event);

        data.setMessage(AnalyticsCons.CE_MODIFY_3DVIEW_MODAL_APPEAR);
        data.addOsParameters();
        return data;
    }

    public static AnalyticsData edit3DViewDialogConfirm() {
        AnalyticsEvent event = new AnalyticsEvent(EventType.EVENT_WITH_ARGS);
        AnalyticsData data = new AnalyticsData(event);

        data.setMessage(AnalyticsCons.CE_MODIFY_3D_VIEW);
        data.addOsParameters();
        return data;
    }

    public static AnalyticsData editWallsDialogAppear() {
        AnalyticsEvent event = new AnalyticsEvent(EventType.EVENT_WITH_ARGS);
        AnalyticsData data = new AnalyticsData(event);

        data.setMessage(AnalyticsCons.CE_MODIFY_WALLS_MODAL_APPEAR);
        data.addOsParameters();
        return data;
    }

    public static AnalyticsData editRoomsDialogAppear() {
        AnalyticsEvent event = new AnalyticsEvent(EventType.EVENT_WITH_ARGS);
        AnalyticsData data = new AnalyticsData(event);

        data.setMessage(AnalyticsCons.CE_MODIFY_ROOMS_MODAL_APPEAR);
        data.addOsParameters();
        return data;
    }

    /**
     * The message is a literal and is lowercase already, so getMessageName changes only the
     * suffix. A null response time omits res_time_ms, while the URL is stored even when null.
     */
    public static AnalyticsData logApiResponseTime(String targetUrl, Long responseTimeMs) {
        AnalyticsEvent event = new AnalyticsEvent(EventType.EVENT_WITH_ARGS);
        AnalyticsData data = new AnalyticsData(event);

        data.setMessage("ms_api_log_response");

        data.addParameter("url", targetUrl);
        if (responseTimeMs != null) {
            data.addParameter("res_time_ms", responseTimeMs);
        }

        data.addOsParameters();
        return data;
    }

    /**
     * Compares the URL with the known social-link constants by exact equality. Any other value,
     * for instance with a trailing slash, falls back to the unknown-URL message. URL must be
     * non-null.
     */
    public static AnalyticsData userTappedConnect(String URL) {
        AnalyticsEvent event = new AnalyticsEvent(EventType.EVENT_WITH_ARGS);
        AnalyticsData data = new AnalyticsData(event);

        String eventName = "TAPPED_ON_UNK_URL";
        if (URL.equals(UtilityConstants.INSTAGRAM_URL)) {
            eventName = AnalyticsCons.CE_INSTAGRAM;
        } else if (URL.equals(UtilityConstants.FACEBOOK_URL)) {
            eventName = AnalyticsCons.CE_FACEBOOK;
        } else if (URL.equals(UtilityConstants.TIKTOK_URL)) {
            eventName = AnalyticsCons.CE_TIKTOK;
        } else if (URL.equals(UtilityConstants.YOUTUBE_URL)) {
            eventName = AnalyticsCons.CE_YOUTUBE;
        } else if (URL.equals(UtilityConstants.X_URL)) {
            eventName = AnalyticsCons.CE_X;
        }

        data.setMessage(eventName);
        data.addOsParameters();
        return data;
    }

    public static AnalyticsData joinChallenge() {
        AnalyticsEvent event = new AnalyticsEvent(EventType.EVENT_WITH_ARGS);
        AnalyticsData data = new AnalyticsData(event);

        data.setMessage(AnalyticsCons.CE_JOIN_CHALLENGE);
        data.addOsParameters();
        return data;
    }

    public static AnalyticsData getInspired() {
        AnalyticsEvent event = new AnalyticsEvent(EventType.EVENT_WITH_ARGS);
        AnalyticsData data = new AnalyticsData(event);

        data.setMessage(AnalyticsCons.CE_GET_INSPIRED);
        data.addOsParameters();
        return data;
    }

    /**
     * The piece and its brand must both be non-null, since brand id and name are read through
     * getBrand().
     */
    public static AnalyticsData brandWebsiteClick(CatalogPieceOfFurniture pieceSelected) {
        AnalyticsEvent event = new AnalyticsEvent(EventType.EVENT_WITH_ARGS);
        AnalyticsData data = new AnalyticsData(event);

        data.setMessage(AnalyticsCons.CE_BRAND_WEBSITE_CLICK);
        data.addParameter(AnalyticsCons.CP_PIECE_ID, pieceSelected.getId());
        data.addParameter(AnalyticsCons.CP_BRAND_ID, pieceSelected.getBrand().getId());
        data.addParameter(AnalyticsCons.CP_BRAND_NAME, pieceSelected.getBrand().getName());
        data.addOsParameters();
        return data;
    }

    /**
     * Records the same three parameters as brandWebsiteClick, so the two events differ only in
     * message.
     */
    public static AnalyticsData prodcutDetailsClick(CatalogPieceOfFurniture pieceSelected) {
        AnalyticsEvent event = new AnalyticsEvent(EventType.EVENT_WITH_ARGS);
        AnalyticsData data = new AnalyticsData(event);

        data.setMessage(AnalyticsCons.CE_PRODUCT_DETAILS_CLICK);
        data.addParameter(AnalyticsCons.CP_PIECE_ID, pieceSelected.getId());
        data.addParameter(AnalyticsCons.CP_BRAND_ID, pieceSelected.getBrand().getId());
        data.addParameter(AnalyticsCons.CP_BRAND_NAME, pieceSelected.getBrand().getName());
        data.addOsParameters();
        return data;
    }

    /**
     * Uses PRODUCT_FREE_TRIAL for the trial flag, whereas paywallContinuePressed uses
     * CP_FREE_TRIAL_TOGGLE. The same flag therefore arrives under different keys depending on the
     * event, and no price id is recorded here.
     */
    public static AnalyticsData userClickedOnFreeTrial(StoreProduct selected, PaywallTriggerEvent entry) {
        AnalyticsEvent event = new AnalyticsEvent(EventType.EVENT_WITH_ARGS);
        AnalyticsData data = new AnalyticsData(event);

        data.setMessage(AnalyticsCons.MS_PAYWALL_FREETRIAL_PRESSED);
        data.addParameter(AnalyticsCons.PRODUCT_ID_KEY, selected.getLinkedId());
        data.addParameter(AnalyticsCons.PRODUCT_FREE_TRIAL, selected.hasFreeTrial());

        if (entry != null) {
            data.addParameter(AnalyticsCons.PAYWALL_TRIGGER_KEY, entry.name());
        }

        data.addOsParameters();
        return data;
    }

    /**
     * The boolean is autoboxed and stored under WILL_EXIT.
     */
    public static AnalyticsData userTappedOnDialogForceAppClosePaywall(boolean didUserExited) {
        AnalyticsEvent event = new AnalyticsEvent(EventType.EVENT_WITH_ARGS);
        AnalyticsData data = new AnalyticsData(event);

        data.setMessage(AnalyticsCons.MS_CLICK_FORCE_EXIT_PAYWALL);
        data.addParameter(AnalyticsCons.WILL_EXIT, didUserExited);
        data.addOsParameters();
        return data;
    }

    public static AnalyticsData showingOnboarding() {
        AnalyticsEvent event = new AnalyticsEvent(EventType.EVENT_WITH_ARGS);
        AnalyticsData data = new AnalyticsData(event);

        data.setMessage(AnalyticsCons.CE_SHOWING_ONBOARDING);
        data.addOsParameters();
        return data;
    }

    public static AnalyticsData onboardingLastContinuePressed() {
        AnalyticsEvent event = new AnalyticsEvent(EventType.EVENT_WITH_ARGS);
        AnalyticsData data = new AnalyticsData(event);

        data.setMessage(AnalyticsCons.CE_LAST_CONTINUE_PRESSED);
        data.addOsParameters();
        return data;
    }

    public static AnalyticsData onboardingClosedByUser() {
        AnalyticsEvent event = new AnalyticsEvent(EventType.EVENT_WITH_ARGS);
        AnalyticsData data = new AnalyticsData(event);

        data.setMessage(AnalyticsCons.CE_ONBOARDING_CLOSEDBY_USER);
        data.addOsParameters();
        return data;
    }

    /**
     * The length is stored as a Long under the delay key without conversion.
     */
    public static AnalyticsData paywallShowingAfterOnboardingDelay(long LengthOfOnboarding) {
        AnalyticsEvent event = new AnalyticsEvent(EventType.EVENT_WITH_ARGS);
        AnalyticsData data = new AnalyticsData(event);

        data.setMessage(AnalyticsCons.CE_PAYWALL_AFTER_ONBOARDING_DELAY);
        data.addParameter(AnalyticsCons.CP_DELAY_MS, LengthOfOnboarding);
        data.addOsParameters();
        return data;
    }

    /**
     * The entered code is stored verbatim as a parameter.
     */
    public static AnalyticsData userEnteredRedeemCode(String redeemCode) {
        AnalyticsEvent event = new AnalyticsEvent(EventType.EVENT_WITH_ARGS);
        AnalyticsData data = new AnalyticsData(event);

        data.setMessage(AnalyticsCons.CE_USER_ENTER_REDEEM_CODE);
        data.addParameter(AnalyticsCons.CP_REDEEM_CODE, redeemCode);
        data.addOsParameters();
        return data;
    }

    public static AnalyticsData redeemCodeCompleted() {
        AnalyticsEvent event = new AnalyticsEvent(EventType.EVENT_WITH_ARGS);
        AnalyticsData data = new AnalyticsData(event);

        data.setMessage(AnalyticsCons.CE_REDEEM_COMPLETED);
        data.addOsParameters();
        return data;
    }

    public static AnalyticsData redeemCodeWrong() {
        AnalyticsEvent event = new AnalyticsEvent(EventType.EVENT_WITH_ARGS);
        AnalyticsData data = new AnalyticsData(event);

        data.setMessage(AnalyticsCons.CE_REDEEM_WRONG);
        data.addOsParameters();
        return data;
    }

    public static AnalyticsData manageSubs() {
        AnalyticsEvent event = new AnalyticsEvent(EventType.EVENT_WITH_ARGS);
        AnalyticsData data = new AnalyticsData(event);

        data.setMessage(AnalyticsCons.CE_MANAGE_SUBS);
        data.addOsParameters();
        return data;
    }

    /**
     * Device id and email are stored as given. Null values are kept as null entries in the map.
     */
    public static AnalyticsData loginInstitutinalSuccess(String deviceId, String userEmail) {
        AnalyticsEvent event = new AnalyticsEvent(EventType.EVENT_WITH_ARGS);
        AnalyticsData data = new AnalyticsData(event);

        data.setMessage(AnalyticsCons.CE_LOGIN_INSTITUTIONAL_SUCCESS);
        data.addParameter(AnalyticsCons.CP_DEVICE_ID, deviceId);
        data.addParameter(AnalyticsCons.CP_EMAIL, userEmail);
        data.addOsParameters();
        return data;
    }

    /**
     * Shares its parameter keys with checkLicenseInstitutinalError; the two differ only in the
     * message.
     */
    public static AnalyticsData loginInstitutinalError(String deviceId, String userEmail, String error) {
        AnalyticsEvent event = new AnalyticsEvent(EventType.EVENT_WITH_ARGS);
        AnalyticsData data = new AnalyticsData(event);

        data.setMessage(AnalyticsCons.CE_LOGIN_INSTITUTIONAL_ERROR);
        data.addParameter(AnalyticsCons.CP_DEVICE_ID, deviceId);
        data.addParameter(AnalyticsCons.CP_EMAIL, userEmail);
        data.addParameter(AnalyticsCons.CP_ERROR_CODE, error);
        data.addOsParameters();
        return data;
    }

    /**
     * Only the device id is attached; no email is recorded on logout.
     */
    public static AnalyticsData logoutInstitutinal(String deviceId) {
        AnalyticsEvent event = new AnalyticsEvent(EventType.EVENT_WITH_ARGS);
        AnalyticsData data = new AnalyticsData(event);

        data.setMessage(AnalyticsCons.CE_LOGOUT_INSTITUTIONAL);
        data.addParameter(AnalyticsCons.CP_DEVICE_ID, deviceId);
        data.addOsParameters();
        return data;
    }

    public static AnalyticsData checkLicenseInstitutinalError(String deviceId, String userEmail, String error) {
        AnalyticsEvent event = new AnalyticsEvent(EventType.EVENT_WITH_ARGS);
        AnalyticsData data = new AnalyticsData(event);

        data.setMessage(AnalyticsCons.CE_CHECK_LICENSE_INSTITUTIONAL_ERROR);
        data.addParameter(AnalyticsCons.CP_DEVICE_ID, deviceId);
        data.addParameter(AnalyticsCons.CP_EMAIL, userEmail);
        data.addParameter(AnalyticsCons.CP_ERROR_CODE, error);
        data.addOsParameters();
        return data;
    }

    /**
     * Each null argument is replaced with "UNK", so all three keys are always present in this
     * event.
     */
    public static AnalyticsData errorWhileGeneratingStripeToken(String userId, String productId, String stripeId) {
        AnalyticsEvent event = new AnalyticsEvent(EventType.EVENT_WITH_ARGS);
        AnalyticsData data = new AnalyticsData(event);

        data.setMessage(AnalyticsCons.CE_ERROR_GEN_STRIPE_TOKEN);
        data.addParameter(AnalyticsCons.CP_USER_ID, userId == null ? "UNK" : userId);
        data.addParameter(AnalyticsCons.PRODUCT_ID_KEY, productId == null ? "UNK" : productId);
        data.addParameter(AnalyticsCons.PRICE_ID_KEY, stripeId == null ? "UNK" : stripeId);
        data.addOsParameters();
        return data;
    }

    /**
     * Carries only the OS parameters, so the message alone identifies the missing configuration.
     */
    public static AnalyticsData noStripeConfigFound() {
        AnalyticsEvent event = new AnalyticsEvent(EventType.EVENT_WITH_ARGS);
        AnalyticsData data = new AnalyticsData(event);

        data.setMessage(AnalyticsCons.CE_NO_STRIPE_CONFIG_FOUND);
        data.addOsParameters();
        return data;
    }

    /**
     * Like noStripeConfigFound, this event has no specific parameters beyond the OS set.
     */
    public static AnalyticsData userAlreadyProSkippingPurchase() {
        AnalyticsEvent event = new AnalyticsEvent(EventType.EVENT_WITH_ARGS);
        AnalyticsData data = new AnalyticsData(event);

        data.setMessage(AnalyticsCons.CE_USER_ALREADY_PRO_STRIPE);
        data.addOsParameters();
        return data;
    }
}
