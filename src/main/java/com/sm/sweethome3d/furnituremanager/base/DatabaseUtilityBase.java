/*
 * Turns cloud catalog models into database models, and turns database models into ordered SqlParam
 * lists. The getDb* methods pair each cloud record's entity object with its translation object in
 * a HashMap. Output order therefore does not follow input order, and a later record replaces an
 * earlier one whose key is equal. Every *InsertParams method puts SqlParam.empty() at position 0
 * and the record id (or furniture id) at position 1, then adds the remaining values in a fixed
 * order. flatStringList and expandStringToList convert between string lists and comma-joined text.
 */
package com.sm.sweethome3d.furnituremanager.base;

import com.sm.sweethome3d.furnituremanager.database.base.SqlParam;
import com.sm.sweethome3d.furnituremanager.database.models.DatabaseBrand;
import com.sm.sweethome3d.furnituremanager.database.models.DatabaseCategory;
import com.sm.sweethome3d.furnituremanager.database.models.DatabaseCategoryName;
import com.sm.sweethome3d.furnituremanager.database.models.DatabaseFurniture;
import com.sm.sweethome3d.furnituremanager.database.models.DatabaseFurnitureName;
import com.sm.sweethome3d.furnituremanager.database.models.DatabaseFurnitureToBrand;
import com.sm.sweethome3d.furnituremanager.database.models.DatabaseFurnitureToTags;
import com.sm.sweethome3d.furnituremanager.database.models.DatabaseSubCategory;
import com.sm.sweethome3d.furnituremanager.database.models.DatabaseSubCategoryName;
import com.sm.sweethome3d.furnituremanager.database.models.DatabaseTag;
import com.sm.sweethome3d.furnituremanager.database.models.DatabaseTagName;
import com.sm.sweethome3d.furnituremanager.database.models.LanguageTranslation;
import com.sm.sweethome3d.furnituremanager.database.models.MultiLanguageTranslation;
import com.sm.sweethome3d.furnituremanager.network.models.CloudBrand;
import com.sm.sweethome3d.furnituremanager.network.models.CloudCategory;
import com.sm.sweethome3d.furnituremanager.network.models.CloudFurniture;
import com.sm.sweethome3d.furnituremanager.network.models.CloudSubCategory;
import com.sm.sweethome3d.furnituremanager.network.models.CloudTag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static methods and no fields, so calls share no state and need no particular order.
 */
public class DatabaseUtilityBase {

    /**
     * Builds one category and name pair per cloud category, copying the user-created flag from
     * isLocalUserCategory into the category object. An empty list gives an empty map, and a null
     * list throws NullPointerException in the for-each loop.
     */
    public static Map<DatabaseCategory, DatabaseCategoryName> getDbCategories(List<CloudCategory> categories) {
        Map<DatabaseCategory, DatabaseCategoryName> categoriesWithTranslations = new HashMap<>();
        for (CloudCategory cloud : categories) {
            categoriesWithTranslations.put(new DatabaseCategory(cloud, cloud.isLocalUserCategory()), new DatabaseCategoryName(cloud));
        }
        return categoriesWithTranslations;
    }


    /**
     * Uses the same pairing as getDbCategories for subcategories: both objects are built from the
     * same cloud record, with no extra arguments.
     */
    public static Map<DatabaseSubCategory, DatabaseSubCategoryName> getDbSubCategories(List<CloudSubCategory> cloudSubCategories) {
        Map<DatabaseSubCategory, DatabaseSubCategoryName> subCategoriesWithTranslations = new HashMap<>();
        for (CloudSubCategory cloud : cloudSubCategories) {
            subCategoriesWithTranslations.put(new DatabaseSubCategory(cloud), new DatabaseSubCategoryName(cloud));
        }
        return subCategoriesWithTranslations;
    }

    /**
     * Unlike the category and subcategory paths, the name object here gets a 21-entry translation
     * list built by parseMultiLanguageToListOfLanguageTranslations. The second DatabaseTag
     * argument is the constant false, not a value read from the cloud tag.
     */
    public static Map<DatabaseTag, DatabaseTagName> getDbTags(List<CloudTag> cloudTags) {
        Map<DatabaseTag, DatabaseTagName> tagAndTranslations = new HashMap<>();
        for (CloudTag cloud : cloudTags) {
            tagAndTranslations.put(new DatabaseTag(cloud, false), new DatabaseTagName(cloud, parseMultiLanguageToListOfLanguageTranslations(cloud.getMultilangugeTranslations())));
        }
        return tagAndTranslations;
    }

    /**
     * Uses the same pairing for furniture: one DatabaseFurniture key and one DatabaseFurnitureName
     * value per cloud record.
     */
    public static Map<DatabaseFurniture, DatabaseFurnitureName> getDbFurniture(List<CloudFurniture> cloudFurniture) {
        Map<DatabaseFurniture, DatabaseFurnitureName> furnitureAndTranslations = new HashMap<>();

        for (CloudFurniture cloud : cloudFurniture) {
            furnitureAndTranslations.put(new DatabaseFurniture(cloud), new DatabaseFurnitureName(cloud));
        }

        return furnitureAndTranslations;
    }

    /**
     * Wraps a single brand; unlike the other getDb* methods, it takes one record and returns no
     * map.
     */
    public static DatabaseBrand getDbBrand(CloudBrand cloudBrand) {
        return new DatabaseBrand(cloudBrand);
    }

    /**
     * Produces one LanguageTranslation per code, in the order written below, 21 in all, whatever
     * the input holds. A language with a null list still gets an entry with "" as its text, and a
     * list such as ["sofa", "couch"] becomes "sofa,couch". The translation argument must not be
     * null, since each field is read directly.
     */
    private static List<LanguageTranslation> parseMultiLanguageToListOfLanguageTranslations(MultiLanguageTranslation translation) {
        List<LanguageTranslation> languageTranslations = new ArrayList<>();

        languageTranslations.add(new LanguageTranslation("bg", flatStringList(translation.bg)));
        languageTranslations.add(new LanguageTranslation("cs", flatStringList(translation.cs)));
        languageTranslations.add(new LanguageTranslation("de", flatStringList(translation.de)));
        languageTranslations.add(new LanguageTranslation("el", flatStringList(translation.el)));
        languageTranslations.add(new LanguageTranslation("en", flatStringList(translation.en)));
        languageTranslations.add(new LanguageTranslation("es", flatStringList(translation.es)));
        languageTranslations.add(new LanguageTranslation("fi", flatStringList(translation.fi)));
        languageTranslations.add(new LanguageTranslation("fr", flatStringList(translation.fr)));
        languageTranslations.add(new LanguageTranslation("hu", flatStringList(translation.hu)));
        languageTranslations.add(new LanguageTranslation("ja", flatStringList(translation.ja)));
        languageTranslations.add(new LanguageTranslation("it", flatStringList(translation.it)));
        languageTranslations.add(new LanguageTranslation("nl", flatStringList(translation.nl)));
        languageTranslations.add(new LanguageTranslation("pt", flatStringList(translation.pt)));
        languageTranslations.add(new LanguageTranslation("pt_BR", flatStringList(translation.pt_BR)));
        languageTranslations.add(new LanguageTranslation("pl", flatStringList(translation.pl)));
        languageTranslations.add(new LanguageTranslation("ru", flatStringList(translation.ru)));
        languageTranslations.add(new LanguageTranslation("sv", flatStringList(translation.sv)));
        languageTranslations.add(new LanguageTranslation("tr", flatStringList(translation.tr)));
        languageTranslations.add(new LanguageTranslation("vi", flatStringList(translation.vi)));
        languageTranslations.add(new LanguageTranslation("zh_TW", flatStringList(translation.zh_TW)));
        languageTranslations.add(new LanguageTranslation("zh_CN", flatStringList(translation.zh_CN)));

        return languageTranslations;
    }

    /**
     * Joins with "," (what expandStringToList splits on) and puts no separator after the last
     * item. ["a", "b", "c"] gives "a,b,c" and ["a"] gives "a". Null or an empty list gives "".
     */
    private static String flatStringList(List<String> stringList) {
        if (stringList == null) {
            return "";
        }
        String flatString = "";
        for (int i = 0; i < stringList.size(); i++) {
            // Builds the result by repeated string concatenation, so a null element is appended as
            // the text "null". An element that itself contains "," comes back from
            // expandStringToList as several items.
            flatString += stringList.get(i);
            if (i < (stringList.size() - 1)) {
                flatString += ",";
            }
        }
        return flatString;
    }

    /**
     * Reverses flatStringList for items without commas. Null gives an immutable empty list;
     * otherwise the list is fixed-size and backed by the split array, so add and remove throw
     * UnsupportedOperationException. String.split drops trailing empty strings, so "a,b," gives
     * ["a", "b"], while "" gives [""], a one-element list. Flattening null and expanding again
     * therefore does not give back an empty list.
     */
    public static List<String> expandStringToList(String stringList) {
        if (stringList == null) {
            return Collections.emptyList();
        }
        return Arrays.asList(stringList.split(","));
    }

    /**
     * Fills six positions: 0 empty, 1 id, 2 update date as text, 3 update time as Long, 4
     * user-created flag, 5 order index. ArrayList.add(index, value) throws
     * IndexOutOfBoundsException when the index is beyond the current size, so positions must stay
     * consecutive. Reordering these lines changes which value each position carries.
     */
    public static List<SqlParam> categoryInsertParams(DatabaseCategory object) {
        List<SqlParam> params = new ArrayList<>();
        params.add(0, SqlParam.empty());
        params.add(1, SqlParam.create(object.getDbId(), String.class));
        params.add(2, SqlParam.create(object.getUpdateDate(), String.class));
        params.add(3, SqlParam.create(object.getUpdateTime(), Long.class));
        params.add(4, SqlParam.create(object.isLocalUserCategory(), Boolean.class));
        params.add(5, SqlParam.create(object.getOrderIndex(), Long.class));
        return params;
    }

    /**
     * Fills positions 0 and 1 as in categoryInsertParams, then adds one String per code in
     * DatabaseCategoryName.AVAILABLE_LANGS, in iteration order. The size is always 2 plus the
     * language count; with three languages, for example, the list holds positions 0 to 4.
     */
    public static List<SqlParam> categoryNameInsertParams(DatabaseCategoryName object) {
        List<SqlParam> params = new ArrayList<>();
        params.add(0, SqlParam.empty());
        params.add(1, SqlParam.create(object.getDbId(), String.class));
        int langIndex = 2;
        for (String lang : DatabaseCategoryName.AVAILABLE_LANGS) {
            params.add(langIndex, SqlParam.create(object.getTranslationFor(lang), String.class));
            langIndex++;
        }
        return params;
    }

    /**
     * Fills seven positions: 0 empty, 1 id, 2 parent id, 3 the getIsAll flag, 4 update date text,
     * 5 update timestamp, 6 order index.
     */
    public static List<SqlParam> subcategoryInsertParams(DatabaseSubCategory object) {
        List<SqlParam> params = new ArrayList<>();
        params.add(0, SqlParam.empty());
        params.add(1, SqlParam.create(object.getDbId(), String.class));
        params.add(2, SqlParam.create(object.getParentId(), String.class));
        params.add(3, SqlParam.create(object.getIsAll(), Boolean.class));
        params.add(4, SqlParam.create(object.getUpdatedAtDate(), String.class));
        params.add(5, SqlParam.create(object.getUpdatedTimestamp(), Long.class));
        params.add(6, SqlParam.create(object.getOrderIndex(), Long.class));
        return params;
    }

    /**
     * Uses the same layout as categoryNameInsertParams, driven by
     * DatabaseSubCategoryName.AVAILABLE_LANGS.
     */
    public static List<SqlParam> subcategoryNameInsertParams(DatabaseSubCategoryName object) {
        List<SqlParam> params = new ArrayList<>();
        params.add(0, SqlParam.empty());
        params.add(1, SqlParam.create(object.getDbId(), String.class));
        int langIndex = 2;
        for (String lang : DatabaseSubCategoryName.AVAILABLE_LANGS) {
            params.add(langIndex, SqlParam.create(object.getTranslationFor(lang), String.class));
            langIndex++;
        }
        return params;
    }

    /**
     * Fills five positions: empty, id, update date text, update time, and the getLocalUserTag
     * flag. Unlike categories, it has no order index.
     */
    public static List<SqlParam> tagInsertParams(DatabaseTag object) {
        List<SqlParam> params = new ArrayList<>();
        params.add(0, SqlParam.empty());
        params.add(1, SqlParam.create(object.getDbId(), String.class));
        params.add(2, SqlParam.create(object.getUpdatedDate(), String.class));
        params.add(3, SqlParam.create(object.getUpdateTime(), Long.class));
        params.add(4, SqlParam.create(object.getLocalUserTag(), Boolean.class));
        return params;
    }

    /**
     * Uses the same layout as categoryNameInsertParams, driven by DatabaseTagName.AVAILABLE_LANGS,
     * with each value taken from getTranslationFor for that code.
     */
    public static List<SqlParam> tagNameInsertParams(DatabaseTagName object) {
        List<SqlParam> params = new ArrayList<>();
        params.add(0, SqlParam.empty());
        params.add(1, SqlParam.create(object.getDbId(), String.class));
        int langIndex = 2;
        for (String lang : DatabaseTagName.AVAILABLE_LANGS) {
            params.add(langIndex, SqlParam.create(object.getTranslationFor(lang), String.class));
            langIndex++;
        }
        return params;
    }

    /**
     * Uses the same layout again, driven by DatabaseFurnitureName.AVAILABLE_LANGS.
     */
    public static List<SqlParam> furnitureNameInsertParams(DatabaseFurnitureName object) {
        List<SqlParam> params = new ArrayList<>();
        params.add(0, SqlParam.empty());
        params.add(1, SqlParam.create(object.getDbId(), String.class));
        int langIndex = 2;
        for (String lang : DatabaseFurnitureName.AVAILABLE_LANGS) {
            params.add(langIndex, SqlParam.create(object.getTranslationFor(lang), String.class));
            langIndex++;
        }
        return params;
    }

    /**
     * Builds 52 positions, 0 to 51: SqlParam.empty() first, then the id, the category id and every
     * furniture attribute in the order written, ending with getTimeMillis at 51. The running index
     * keeps each add at the end of the list, so inserting a line anywhere shifts every later
     * position by one. Sash, light and shelf values are passed as String, and sizes such as width,
     * depth, height and elevation as Float.
     */
    public static List<SqlParam> furnitureInsertParams(DatabaseFurniture object) {
        List<SqlParam> params = new ArrayList<>();
        int index = 0;
        params.add(index, SqlParam.empty());
        index++;
        params.add(index, SqlParam.create(object.getDbId(), String.class));
        index++;
        params.add(index, SqlParam.create(object.getCategoryId(), String.class));
        index++;
        params.add(index, SqlParam.create(object.getCreationDateString(), String.class));
        index++;
        params.add(index, SqlParam.create(object.getCreator(), String.class));
        index++;
        params.add(index, SqlParam.create(object.getDepth(), Float.class));
        index++;
        params.add(index, SqlParam.create(object.getDoorOrWindow(), Boolean.class));
        index++;
        params.add(index, SqlParam.create(object.getHeight(), Float.class));
        index++;
        params.add(index, SqlParam.create(object.getIcon(), String.class));
        index++;
        params.add(index, SqlParam.create(object.getLibraryId(), String.class));
        index++;
        params.add(index, SqlParam.create(object.getLicense(), String.class));
        index++;
        params.add(index, SqlParam.create(object.getModel(), String.class));
        index++;
        params.add(index, SqlParam.create(object.getMovable(), Boolean.class));
        index++;
        params.add(index, SqlParam.create(object.getMultiPartValue(), Boolean.class));
        index++;
        params.add(index, SqlParam.create(object.getSubCategoryId(), String.class));
        index++;
        params.add(index, SqlParam.create(object.getUpdatedDate(), String.class));
        index++;
        params.add(index, SqlParam.create(object.getWidth(), Float.class));
        index++;
        params.add(index, SqlParam.create(object.getModelSize(), Long.class));
        index++;
        params.add(index, SqlParam.create(object.getDoorOrWindowCutOutShape(), String.class));
        index++;
        params.add(index, SqlParam.create(object.getDoorWallThicknessValue(), Float.class));
        index++;
        params.add(index, SqlParam.create(object.getWallDistanceValue(), Float.class));
        index++;
        params.add(index, SqlParam.create(object.getWidthDepthDeformable(), Boolean.class));
        index++;
        params.add(index, SqlParam.create(object.getDoorWindowSashX(), String.class));
        index++;
        params.add(index, SqlParam.create(object.getDoorWindowSashY(), String.class));
        index++;
        params.add(index, SqlParam.create(object.getDoorWindowSashWidth(), String.class));
        index++;
        params.add(index, SqlParam.create(object.getDoorWindowSashStart(), String.class));
        index++;
        params.add(index, SqlParam.create(object.getDoorWindowSashEnd(), String.class));
        index++;
        params.add(index, SqlParam.create(object.getLightSourceX(), String.class));
        index++;
        params.add(index, SqlParam.create(object.getLightSourceY(), String.class));
        index++;
        params.add(index, SqlParam.create(object.getLightSourceZ(), String.class));
        index++;
        params.add(index, SqlParam.create(object.getLightColor(), String.class));
        index++;
        params.add(index, SqlParam.create(object.getLightDiameter(), String.class));
        index++;
        params.add(index, SqlParam.create(object.getLightSourceMaterialNames(), String.class));
        index++;
        params.add(index, SqlParam.create(object.getStairCaseCutOutShape(), String.class));
        index++;
        params.add(index, SqlParam.create(object.getElevation(), Float.class));
        index++;
        params.add(index, SqlParam.create(object.getDropOnTopElevation(), Float.class));
        index++;
        params.add(index, SqlParam.create(object.getShelfElevationValue(), String.class));
        index++;
        params.add(index, SqlParam.create(object.getShelfBoxesValue(), String.class));
        index++;
        params.add(index, SqlParam.create(object.getModelRotationValue(), String.class));
        index++;
        params.add(index, SqlParam.create(object.getModelPresentTransformationJson(), String.class));
        index++;
        params.add(index, SqlParam.create(object.getModelPresentTransformationNamesJson(), String.class));
        index++;
        params.add(index, SqlParam.create(object.getResizable(), Boolean.class));
        index++;
        params.add(index, SqlParam.create(object.getDeformable(), Boolean.class));
        index++;
        params.add(index, SqlParam.create(object.getTexturable(), Boolean.class));
        index++;
        params.add(index, SqlParam.create(object.getWallCutOutOnBothSide(), Boolean.class));
        index++;
        params.add(index, SqlParam.create(object.getHiddenFromCloud(), Integer.class));
        index++;
        params.add(index, SqlParam.create(object.getProFurniture(), Boolean.class));
        index++;
        // Declares the order index as Integer here, while the category and subcategory lists
        // declare it as Long.
        params.add(index, SqlParam.create(object.getOrderIndex(), Integer.class));
        index++;
        params.add(index, SqlParam.create(object.getUserFurniture(), Boolean.class));
        index++;
        params.add(index, SqlParam.create(object.getModifiable(), Boolean.class));
        index++;
        params.add(index, SqlParam.create(object.getHorizontalRotatable(), Boolean.class));
        index++;
        // Leaves out the index increment after this last entry, because nothing follows it.
        params.add(index, SqlParam.create(object.getTimeMillis(), Long.class));
        return params;
    }

    /**
     * Fills three positions, empty, furniture id and tag id, giving one list per furniture-tag
     * link.
     */
    public static List<SqlParam> tagToFurnitureInsertParams(DatabaseFurnitureToTags object) {
        List<SqlParam> params = new ArrayList<>();
        params.add(0, SqlParam.empty());
        params.add(1, SqlParam.create(object.getFurnitureId(), String.class));
        params.add(2, SqlParam.create(object.getTagId(), String.class));
        return params;
    }

    /**
     * Fills nine positions, 0 to 8: empty, furniture id, brand id, getIrlDims, getIrlPhotoUrl,
     * store URL, product code, collection id, and the joined available dimensions.
     */
    public static List<SqlParam> brandToFurnitureInsertParams(DatabaseFurnitureToBrand object) {
        List<SqlParam> params = new ArrayList<>();
        params.add(0, SqlParam.empty());
        params.add(1, SqlParam.create(object.getFurnitureId(), String.class));
        params.add(2, SqlParam.create(object.getFurnitureBrandId(), String.class));
        params.add(3, SqlParam.create(object.getIrlDims(), String.class));
        params.add(4, SqlParam.create(object.getIrlPhotoUrl(), String.class));
        params.add(5, SqlParam.create(object.geturlOnStore(), String.class));
        params.add(6, SqlParam.create(object.getbrandProductCode(), String.class));
        params.add(7, SqlParam.create(object.getcollectionId(), String.class));
        // The available dimensions are stored as one string joined with ",". Null becomes "".
        params.add(8, SqlParam.create(flatStringList(object.getAvailableDims()), String.class));
        return params;
    }

    /**
     * Fills seven positions: empty, id, name, logo, website, updated time as String at 5, and
     * updated timestamp as Long at 6.
     */
    public static List<SqlParam> brandInsertParams(DatabaseBrand object) {
        List<SqlParam> params = new ArrayList<>();
        params.add(0, SqlParam.empty());
        params.add(1, SqlParam.create(object.getDbId(), String.class));
        params.add(2, SqlParam.create(object.getName(), String.class));
        params.add(3, SqlParam.create(object.getLogo(), String.class));
        params.add(4, SqlParam.create(object.getWebsite(), String.class));
        params.add(5, SqlParam.create(object.getUpdatedTime(), String.class));
        params.add(6, SqlParam.create(object.getUpdatedTimestamp(), Long.class));
        return params;
    }

}
