/*
 * Builds records that describe a user action which may be gated, pairing a feature area, a paywall
 * trigger event and a B2B feature for the paywall and B2B code to read. Static factories create
 * one record per action. The Object-taking checks inspect a furniture or texture item to fill the
 * extra id and choose a basic, detailed or branded B2B feature, and createFromActionCode maps
 * action-name strings onto the factories. Each record stamps its creation time in milliseconds,
 * and shouldHandleCounterUpdate compares two records' B2B features and times. The counter and the
 * updating flag are only stored and read back, through setters and getters that callers use.
 */
package com.sm.sweethome3d.pro.features.models;

import com.ralranor.sweethome3d.model.CatalogPieceOfFurniture;
import com.ralranor.sweethome3d.model.CatalogTexture;
import com.ralranor.sweethome3d.model.HomePieceOfFurniture;
import com.ralranor.sweethome3d.model.HomeTexture;
import com.sm.sweethome3d.paywall.models.PaywallTriggerEvent;
import com.sm.sweethome3d.remoteconfig.monetization.B2BFeature;

import java.util.Date;

//from feature to paywall code and B2B code
public class ProFeatureBlockingData {

    /**
     * May be null: the import-2D, draw, text, dimension-line, photo and video render, and
     * texture-edit factories pass null here.
     */
    public ProFeatureBlocking feature;
    public ProFeatureInnerCheckEnum innerCheck = ProFeatureInnerCheckEnum.NONE ;
    /**
     * For a catalog piece this is a pro/free marker from ProConstants; for a home piece or a
     * texture it is the catalog id. It stays null when the checked object is of neither expected
     * type.
     */
    public String extraId ;
    /**
     * Null for edit3DView, editRoom and wallsDimentions, and whenever a check receives an object
     * of an unexpected type or a texture without an id.
     */
    public B2BFeature b2bFeature;
    public PaywallTriggerEvent optionalPaywallTrigger;
    public boolean updatingCounter = false;

    /**
     * Starts at 0 and changes only through setB2BCounter.
     */
    private int counter = 0;
    /**
     * Creation time in epoch milliseconds, set once in the constructor and compared in
     * shouldHandleCounterUpdate.
     */
    private long time = 0;

    public ProFeatureBlockingData(ProFeatureBlocking feature, PaywallTriggerEvent optionalPaywallTrigger) {
        this.feature = feature;
        this.optionalPaywallTrigger = optionalPaywallTrigger;
        time = new Date().getTime();
    }

    private void setExtraId(String id){
        this.extraId = id;
    }

    public boolean hasExtraId(){
        return this.extraId != null;
    }

    private void setInnerCheck(ProFeatureInnerCheckEnum innerCheckEnum){
        this.innerCheck = innerCheckEnum;
    }

    public boolean hasPaywallTrigger(){
        return optionalPaywallTrigger != null;
    }

    private void setB2BFeature(B2BFeature b2BFeature){
        this.b2bFeature = b2BFeature;
    }

    /**
     * A linked brand on a catalog piece takes precedence and gives BRANDED_FURNITURE; otherwise a
     * free piece gives BASIC_FURNITURE and a pro piece gives DETAILED_FURNITURE. Example: a pro
     * piece with no brand gets extraId IS_PRO_FURNITURE and DETAILED_FURNITURE. Home pieces always
     * get BASIC_FURNITURE. Any other object keeps only the feature and trigger.
     */
    public static ProFeatureBlockingData checkPieceOfFurnitureIsPro(Object toCheck){
        ProFeatureBlockingData data = new ProFeatureBlockingData(ProFeatureBlocking.ADD_FURNITURE, PaywallTriggerEvent.FORNITURE_TAPPED);
        if (toCheck instanceof CatalogPieceOfFurniture){
            data.setExtraId(((CatalogPieceOfFurniture) toCheck).getIsPro() ? ProConstants.IS_PRO_FURNITURE : ProConstants.IS_FREE_FURNITURE);
            if(((CatalogPieceOfFurniture) toCheck).hasLinkedBrand()){
                data.setB2BFeature(B2BFeature.BRANDED_FURNITURE);
            } else if (data.extraId == ProConstants.IS_FREE_FURNITURE) {
                data.setB2BFeature(B2BFeature.BASIC_FURNITURE);
            } else {
                data.setB2BFeature(B2BFeature.DETAILED_FURNITURE);
            }
        } else if (toCheck instanceof HomePieceOfFurniture ) {
            // Here extraId is the piece's catalog id rather than a ProConstants marker, and the
            // B2B feature does not depend on it.
            data.setExtraId(((HomePieceOfFurniture) toCheck).getCatalogId());
            data.setB2BFeature(B2BFeature.BASIC_FURNITURE);
        }
        return data;
    }

    /**
     * A HomeTexture supplies its catalog id and a CatalogTexture its id. When an id is present,
     * isProItem's substring match chooses DETAILED_TEXTURE over BASIC_TEXTURE. Example: an id
     * containing "DESIGNER56" becomes DETAILED_TEXTURE.
     */
    public static ProFeatureBlockingData checkTextureIsPro(Object toCheck) {
        ProFeatureBlockingData data = new ProFeatureBlockingData(ProFeatureBlocking.CHOOSE_TEXTURE,PaywallTriggerEvent.TEXTURE_TAPPED);
        if (toCheck instanceof HomeTexture){
            data.setExtraId(((HomeTexture) toCheck).getCatalogId());
        }
        else if (toCheck instanceof CatalogTexture){
            data.setExtraId(((CatalogTexture) toCheck).getId());
        }
        // This guard keeps a null id out of isProItem, which would throw on it, and leaves
        // b2bFeature null in that case.
        if (data.hasExtraId()){
            if (isProItem(data.extraId, true)){
                data.setB2BFeature(B2BFeature.DETAILED_TEXTURE);
            } else {
                data.setB2BFeature(B2BFeature.BASIC_TEXTURE);
            }
        }

        return data;
    }

    /**
     * This factory and the draw, text, dimension-line and render factories up to createVideoRender
     * set only a trigger and its matching B2B feature, with no feature area.
     */
    public static ProFeatureBlockingData import2D() {
        ProFeatureBlockingData import2DPaywallEvent = new ProFeatureBlockingData(null, PaywallTriggerEvent.IMPORT_2D);
        import2DPaywallEvent.setB2BFeature(B2BFeature.IMPORT_2D);
        return import2DPaywallEvent;
    }

    public static ProFeatureBlockingData drawWall() {
        ProFeatureBlockingData drawWallPaywallEvent = new ProFeatureBlockingData(null, PaywallTriggerEvent.DRAW_WALL);
        drawWallPaywallEvent.setB2BFeature(B2BFeature.DRAW_WALL);
        return drawWallPaywallEvent;
    }

    public static ProFeatureBlockingData drawRoom() {
        ProFeatureBlockingData drawRoomPaywallEvent = new ProFeatureBlockingData(null, PaywallTriggerEvent.DRAW_ROOM);
        drawRoomPaywallEvent.setB2BFeature(B2BFeature.DRAW_ROOM);
        return drawRoomPaywallEvent;
    }

    public static ProFeatureBlockingData addText() {
        ProFeatureBlockingData addTextPaywallEvent = new ProFeatureBlockingData(null, PaywallTriggerEvent.ADD_TEXT);
        addTextPaywallEvent.setB2BFeature(B2BFeature.ADD_TEXT);
        return addTextPaywallEvent;
    }

    public static ProFeatureBlockingData createDimLine() {
        ProFeatureBlockingData addDimLinePaywallEvent = new ProFeatureBlockingData(null, PaywallTriggerEvent.CREATE_DIM_LINE);
        addDimLinePaywallEvent.setB2BFeature(B2BFeature.CREATE_DIM_LINE);
        return addDimLinePaywallEvent;
    }

    public static ProFeatureBlockingData createPhotoRender() {
        ProFeatureBlockingData addDimLinePaywallEvent = new ProFeatureBlockingData(null, PaywallTriggerEvent.CREATE_PHOTO_RENDER);
        addDimLinePaywallEvent.setB2BFeature(B2BFeature.PHOTO_RENDER);
        return addDimLinePaywallEvent;
    }

    public static ProFeatureBlockingData createVideoRender() {
        ProFeatureBlockingData addDimLinePaywallEvent = new ProFeatureBlockingData(null, PaywallTriggerEvent.CREATE_VIDEO_RENDER);
        addDimLinePaywallEvent.setB2BFeature(B2BFeature.VIDEO_RENDER);
        return addDimLinePaywallEvent;
    }

    /**
     * fromLibrary selects FURNITURE_LIB_IMPORT over FURNITURE_IMPORT; the B2B feature is
     * IMPORT_FURNITURE either way.
     */
    public static ProFeatureBlockingData importFurnite(boolean fromLibrary) {
        //PaywallTriggerEvent.FURNITURE_IMPORT and FURNITURE_LIB_IMPORT
        ProFeatureBlockingData import2DPaywallEvent = new ProFeatureBlockingData(ProFeatureBlocking.IMPORT_FURNITURE ,(fromLibrary) ? PaywallTriggerEvent.FURNITURE_LIB_IMPORT : PaywallTriggerEvent.FURNITURE_IMPORT);
        import2DPaywallEvent.setB2BFeature(B2BFeature.IMPORT_FURNITURE);
        return import2DPaywallEvent;
    }

    public static ProFeatureBlockingData importTexture(boolean fromLibrary) {
        //PaywallTriggerEvent.TEXTURE_IMPORT / TEXTURE_LIB_IMPORT   B2B={IMPORT_TEXTURE}
        ProFeatureBlockingData import2DPaywallEvent = new ProFeatureBlockingData(ProFeatureBlocking.IMPORT_TEXTURE ,(fromLibrary) ? PaywallTriggerEvent.TEXTURE_LIB_IMPORT : PaywallTriggerEvent.TEXTURE_IMPORT);
        import2DPaywallEvent.setB2BFeature(B2BFeature.IMPORT_TEXTURE);
        return import2DPaywallEvent;
    }

    /**
     * No B2B feature is set, so hasB2BFeature returns false for this record; editRoom and
     * wallsDimentions behave the same way.
     */
    public static ProFeatureBlockingData edit3DView() {
        //trigger EDIT_3D_VIEW
        ProFeatureBlockingData edit3DViewPwData = new ProFeatureBlockingData(ProFeatureBlocking.EDIT_3D_VIEW, PaywallTriggerEvent.EDIT_3D_VIEW);
        return edit3DViewPwData;
    }

    public static ProFeatureBlockingData addingLevel() {
        //B2B=[ADD_LEVEL]    - trigger ADD_LEVEL,
        ProFeatureBlockingData addLevelAction = new ProFeatureBlockingData(ProFeatureBlocking.ADD_LEVELS, PaywallTriggerEvent.ADD_LEVEL);
        addLevelAction.setB2BFeature(B2BFeature.ADD_LEVEL);
        return addLevelAction;
    }

    /**
     * Same as addingLevel except for innerCheck; this is the only factory that moves innerCheck
     * off NONE.
     */
    public static ProFeatureBlockingData addingLevelSameHeight() {
        //trigger ADD_LEVEL with the same-height inner check
        ProFeatureBlockingData addLevelAction = new ProFeatureBlockingData(ProFeatureBlocking.ADD_LEVELS, PaywallTriggerEvent.ADD_LEVEL);
        addLevelAction.setInnerCheck(ProFeatureInnerCheckEnum.ADD_LEVEL_SAME_HEIGHT);
        addLevelAction.setB2BFeature(B2BFeature.ADD_LEVEL);
        return addLevelAction;
    }

    public static ProFeatureBlockingData editRoom() {
        //trigger EDIT_ROOM
        ProFeatureBlockingData drawRoomPaywallEvent = new ProFeatureBlockingData(ProFeatureBlocking.ROOMS_ADVANCED_EDIT, PaywallTriggerEvent.EDIT_ROOM);
        return drawRoomPaywallEvent;
    }

    public static ProFeatureBlockingData wallsDimentions() {
        //trigger WALLS_DIMENS
        ProFeatureBlockingData wallsDimsPaywallEvent = new ProFeatureBlockingData(ProFeatureBlocking.WALLS_ADVANCED_EDIT, PaywallTriggerEvent.WALLS_DIMENS);
        return wallsDimsPaywallEvent;
    }

    public static ProFeatureBlockingData editFurniture() {
        //EDIT_FURNITURE ,   - trigger FURNITURE_DIMENS
        ProFeatureBlockingData editFurnitureAction = new ProFeatureBlockingData(ProFeatureBlocking.FURNITURE_ADVANCED_EDIT, PaywallTriggerEvent.FURNITURE_DIMENS);
        editFurnitureAction.setB2BFeature(B2BFeature.EDIT_FURNITURE);
        return editFurnitureAction;
    }

    public static ProFeatureBlockingData editTexture() {
        //trigger EDIT_TEXTURE
        ProFeatureBlockingData editTexturePaywallEvent = new ProFeatureBlockingData(null, PaywallTriggerEvent.EDIT_TEXTURE);
        editTexturePaywallEvent.setB2BFeature(B2BFeature.EDIT_TEXTURE);
        return editTexturePaywallEvent;
    }

    /**
     * Resolution changes map to HIGH_QUALITY_PHOTO_RENDER, not to the PHOTO_RENDER feature that
     * createPhotoRender uses.
     */
    public static ProFeatureBlockingData renderResolution() {
        //trigger RENDER_DIMENS
        ProFeatureBlockingData renderResolutionPw = new ProFeatureBlockingData(ProFeatureBlocking.PHOTO_RENDER_EXTRA_EDIT, PaywallTriggerEvent.RENDER_DIMENS);
        renderResolutionPw.setB2BFeature(B2BFeature.HIGH_QUALITY_PHOTO_RENDER);
        return renderResolutionPw;
    }

    public static ProFeatureBlockingData renderVideoResolution() {
        //trigger VIDEO_RENDER_DIMES
        ProFeatureBlockingData renderResolutionPw =  new ProFeatureBlockingData(ProFeatureBlocking.VIDEO_RENDER_EXTRA_EDIT, PaywallTriggerEvent.VIDEO_RENDER_DIMES);
        renderResolutionPw.setB2BFeature(B2BFeature.HIGH_QUALITY_VIDEO_RENDER);
        return renderResolutionPw;
    }

    /**
     * Non-string input and any unlisted name return null, so callers must handle null. Matching is
     * exact and case-sensitive. Example: "IMPORT_TEXTURES_LIBRARY" gives importTexture(true),
     * while "IMPORT_TEXTURE" gives importTexture(false).
     */
    public static ProFeatureBlockingData createFromActionCode(Object actionCode){
        if (!(actionCode instanceof String)){
            return null;
        }
        String action = (String) actionCode;
        if (action.equals("ADD_LEVEL")){
            return addingLevel();
        } else if (action.equals("ADD_LEVEL_AT_SAME_ELEVATION")) {
            return addingLevelSameHeight();
        } else if (action.equals("IMPORT_FURNITURE")|| action.equals("IMPORT_FURNITURE_LIBRARY")) {
            return importFurnite(action.equals("IMPORT_FURNITURE_LIBRARY"));
        } else if (action.equals("IMPORT_TEXTURE") || action.equals("IMPORT_TEXTURES_LIBRARY")) {
            return importTexture(action.equals("IMPORT_TEXTURES_LIBRARY"));
        } else if (action.equals("MODIFY_3D_ATTRIBUTES")){
            return edit3DView();
        } else if (action.equals("IMPORT_BACKGROUND_IMAGE")) {
            return import2D();
        } else if (action.equals("CREATE_ROOMS")) {
            return drawRoom();
        } else if (action.equals("CREATE_WALLS")) {
            return drawWall();
        } else if (action.equals("CREATE_DIMENSION_LINES")) {
            return createDimLine();
        } else if (action.equals("CREATE_LABELS")) {
            return addText();
        }
        return null;
    }

    /**
     * False until a caller sets the flag through setUpdateCounter.
     */
    public boolean shouldUpdateCounter() {
        return updatingCounter;
    }

    public void setUpdateCounter(boolean toUpdate) {
        updatingCounter = toUpdate;
    }

    public boolean hasB2BFeature() {
        return b2bFeature != null;
    }

    /**
     * Only stores the value; nothing in this class increments or checks it.
     */
    public void setB2BCounter(int counter) {
        this.counter = counter;
    }

    public int getB2BCounter(){
        return counter;
    }

    public long getTime() {
        return time;
    }

    /**
     * B2B features are compared by enum identity, and two null features count as equal. The time
     * gap is this record's time minus the argument's time, so an argument newer than this record
     * yields a negative gap that never passes. Example: both records are DRAW_WALL, this one at
     * 1020 ms and the other at 995 ms, giving a gap of 25 and a result of true. At 1000 ms the gap
     * is 5 and the result is false.
     */
    public boolean shouldHandleCounterUpdate(ProFeatureBlockingData newBlockingData) {
        //should update counter IF:
        //newBlockingData == null OR
        //its B2B feature differs from this one OR
        //this one was created more than 10 ms after it
        if (newBlockingData == null
                || (this.b2bFeature != newBlockingData.b2bFeature)
                || ((this.getTime() - newBlockingData.getTime()) > 10)) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        // Includes only the B2B feature, counter, time and flag; the feature area and trigger are
        // left out.
        return "b2b("+b2bFeature+") counter:" + getB2BCounter() + " time:"+ getTime() + " updatingC:"+ updatingCounter;
    }

    /**
     * For textures, the id is pro when it contains any PRO_TEXTURE_IDS fragment, ignoring case;
     * "oak_designer14_x" matches "Designer14". For furniture, the id is pro only when it equals
     * IS_PRO_FURNITURE, so a plain catalog id does not count. The id must not be null in either
     * branch.
     */
    public static boolean isProItem(String furnitureId, boolean isTexture){
        if (isTexture){
            for (int i = 0; i< ProConstants.PRO_TEXTURE_IDS.length;i++){
                if(furnitureId.toUpperCase().contains(ProConstants.PRO_TEXTURE_IDS[i].toUpperCase())){
                    return true;
                }
            }
            return false;
        }  else {
            return furnitureId.equals(ProConstants.IS_PRO_FURNITURE);
        }
    }
}
