/*
 * Converts furniture and categories from user catalogs into cloud models that carry names and tags
 * in several languages. Callers first pick a source with setCatalogFamily or setCatalogUrl and
 * then register pieces with addFurniture, which stamps each piece with that source. Preference
 * pieces instead go through addCategoryAndFurnitureFromPrefs and
 * finalizeCategoryAndFurnitureFromPrefs. Category names are read per language by
 * getTranslationsForCategory, merged into categoriesTranslations by addCategoryTranslations, and
 * turned into CloudCategory objects by readCategories. readFurniture groups pieces by source,
 * loads one layered properties bundle per language, and builds CloudFurniture objects plus a
 * CloudTag list shared by all pieces. Per-bundle additional properties are cached in a static map
 * shared by all instances.
 */
package com.sm.sweethome3d.furnituremanager;

import com.ralranor.sweethome3d.model.CatalogPieceOfFurniture;
import com.ralranor.sweethome3d.model.FurnitureCategory;
import com.ralranor.sweethome3d.model.ObjectProperty;
import com.ralranor.sweethome3d.model.UserPreferences;
import com.sm.sweethome3d.furnituremanager.base.ImportedFurnitureProperties;
import com.sm.sweethome3d.furnituremanager.base.UserCatalogImportedInterface;
import com.sm.sweethome3d.furnituremanager.base.UserCatalogImporterResult;
import com.sm.sweethome3d.furnituremanager.base.UserCategoryLanguageTranslations;
import com.sm.sweethome3d.furnituremanager.base.UserFurnitureImportKey;
import com.sm.sweethome3d.furnituremanager.database.models.DatabaseCategoryName;
import com.sm.sweethome3d.furnituremanager.database.models.DatabaseFurnitureName;
import com.sm.sweethome3d.furnituremanager.database.models.LanguageTranslation;
import com.sm.sweethome3d.furnituremanager.database.models.MultiLanguageTranslation;
import com.sm.sweethome3d.furnituremanager.network.models.CloudCategory;
import com.sm.sweethome3d.furnituremanager.network.models.CloudFurniture;
import com.sm.sweethome3d.furnituremanager.network.models.CloudTag;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.WeakHashMap;

/**
 * Read user catalogs furniture and category
 */
public class UserCatalogImporter implements UserCatalogImportedInterface {

    /**
     * Language codes tried in order by getTranslationsForCategory. Each code is passed to the
     * bundle loaders and also becomes the langCode of the category name read with it. This list
     * holds 21 codes and includes "en".
     */
    public final static String[] CATEGORY_LANGUAGE_CODES = {
            "",
            "bg",
            "cs",
            "de",
            "el",
            "en",
            "en_US",
            "es",
            "fr",
            "hu",
            "it",
            "ja",
            "nl",
            "pl",
            "pt_BR",
            "pt",
            "ru",
            "sv",
            "vi",
            "zh_CN",
            "zh_TW",
    };

    /**
     * The same codes as CATEGORY_LANGUAGE_CODES except "en", giving 20 entries.
     */
    public static final String[] FURNITURE_LANGUAGE_CODES = {
            "",
            "bg",
            "cs",
            "de",
            "el",
            "en_US",
            "es",
            "fr",
            "hu",
            "it",
            "ja",
            "nl",
            "pl",
            "pt_BR",
            "pt",
            "ru",
            "sv",
            "vi",
            "zh_CN",
            "zh_TW",
    };

    /**
     * Standard keys of a catalog properties file. Each key is written as prefix, '#', piece index.
     * getCatalogAdditionalProperties treats any prefix listed here as a standard property and
     * keeps it out of the additional-property map.
     */
    public enum PropertyKey {
        ID("id"),
        NAME("name"),
        DESCRIPTION("description"),
        INFORMATION("information"),
        LICENSE("license"),
        TAGS("tags"),
        CREATION_DATE("creationDate"),
        GRADE("grade"),
        CATEGORY("category"),
        ICON("icon"),
        ICON_DIGEST("iconDigest"),
        PLAN_ICON("planIcon"),
        PLAN_ICON_DIGEST("planIconDigest"),
        MODEL("model"),
        MODEL_SIZE("modelSize"),
        MODEL_DIGEST("modelDigest"),
        MULTI_PART_MODEL("multiPartModel"),
        WIDTH("width"),
        DEPTH("depth"),
        HEIGHT("height"),
        MOVABLE("movable"),
        DOOR_OR_WINDOW("doorOrWindow"),
        DOOR_OR_WINDOW_CUT_OUT_SHAPE("doorOrWindowCutOutShape"),
        DOOR_OR_WINDOW_WALL_THICKNESS("doorOrWindowWallThickness"),
        DOOR_OR_WINDOW_WALL_DISTANCE("doorOrWindowWallDistance"),
        DOOR_OR_WINDOW_WALL_CUT_OUT_ON_BOTH_SIDES("doorOrWindowWallCutOutOnBothSides"),
        DOOR_OR_WINDOW_WIDTH_DEPTH_DEFORMABLE("doorOrWindowWidthDepthDeformable"),
        DOOR_OR_WINDOW_SASH_X_AXIS("doorOrWindowSashXAxis"),
        DOOR_OR_WINDOW_SASH_Y_AXIS("doorOrWindowSashYAxis"),
        DOOR_OR_WINDOW_SASH_WIDTH("doorOrWindowSashWidth"),
        DOOR_OR_WINDOW_SASH_START_ANGLE("doorOrWindowSashStartAngle"),
        DOOR_OR_WINDOW_SASH_END_ANGLE("doorOrWindowSashEndAngle"),
        LIGHT_SOURCE_X("lightSourceX"),
        LIGHT_SOURCE_Y("lightSourceY"),
        LIGHT_SOURCE_Z("lightSourceZ"),
        LIGHT_SOURCE_COLOR("lightSourceColor"),
        LIGHT_SOURCE_DIAMETER("lightSourceDiameter"),
        LIGHT_SOURCE_MATERIAL_NAME("lightSourceMaterialName"),
        STAIRCASE_CUT_OUT_SHAPE("staircaseCutOutShape"),
        ELEVATION("elevation"),
        DROP_ON_TOP_ELEVATION("dropOnTopElevation"),
        SHELF_ELEVATIONS("shelfElevations"),
        SHELF_BOXES("shelfBoxes"),
        MODEL_ROTATION("modelRotation"),
        MODEL_FLAGS("modelFlags"),
        CREATOR("creator"),
        RESIZABLE("resizable"),
        DEFORMABLE("deformable"),
        TEXTURABLE("texturable"),
        HORIZONTALLY_ROTATABLE("horizontallyRotatable"),
        PRICE("price"),
        VALUE_ADDED_TAX_PERCENTAGE("valueAddedTaxPercentage"),
        CURRENCY("currency"),
        CATEGORY_NAME("categoryName"),
        CATEGORY_ICON("categoryIcon");

        private String keyPrefix;

        PropertyKey(String keyPrefix) {
            this.keyPrefix = keyPrefix;
        }

        /**
         * Builds the lookup key for one piece. For example, NAME.getKey(3) gives "name#3" and
         * CATEGORY_NAME.getKey(0) gives "categoryName#0".
         */
        private String getKey(int piecesOfFurnitureIndex) {
            return this.keyPrefix + '#' + piecesOfFurnitureIndex;
        }

        /**
         * Linear, case-sensitive search over all constants. An unknown prefix throws
         * IllegalArgumentException, which isDefaultProperty uses as its "not a standard key"
         * signal.
         */
        private static PropertyKey fromPrefix(String prefix) {
            for (PropertyKey propertyKey : values()) {
                if (propertyKey.keyPrefix.equals(prefix)) {
                    return propertyKey;
                }
            }
            throw new IllegalArgumentException("Unknow prefix " + prefix); //$NON-NLS-1$
        }
    }
    /**
     * Loaders that getResourceBundle searches for family properties files. For each file suffix,
     * the first loader that yields a parseable file wins, so adding loaders adds candidates after
     * this one.
     */
    private static final List<ClassLoader> CLASS_LOADER = Arrays.asList(new ClassLoader[]{UserPreferences.class.getClassLoader()});
    /**
     * Base file name of the properties files inside a plugin zip. getBundle uses it when a piece's
     * import key comes from a URL.
     */
    public static final String PLUGIN_FURNITURE_CATALOG_FAMILY = "PluginFurnitureCatalog";

    /**
     * Current source for addFurniture and for getTranslationsForCategory when that method gets a
     * null URL. Each setter clears the other field, so at most one of the two is non-null after
     * either setter runs.
     */
    private String furnitureCatalogFamily;
    private URL furnitureUrl;
    /**
     * Categories pending translation
     */
    private List<FurnitureCategory> toTranslateCategories;
    /**
     * Category translations kept across imports, with one entry per id after merging.
     * readCategories reads this list and may append to it, and addCategoryTranslations replaces
     * entries in it when better ones arrive.
     */
    private List<UserCategoryLanguageTranslations> categoriesTranslations;

    /**
     * Static cache keyed by the bundle object, shared by every importer. Each load creates new
     * bundle objects, so entries are reused only within one import group of readFurniture, and
     * the weak keys let an entry go with its bundle.
     */
    private static Map<ResourceBundle, Map<Integer, Map<String, ObjectProperty>>> furnitureAdditionalProperties = new WeakHashMap<>();

    /**
     * Starts with no source set and with empty pending and translation lists.
     */
    public UserCatalogImporter() {
        furnitureCatalogFamily = null;
        furnitureUrl = null;
        toTranslateCategories = new ArrayList<>();
        categoriesTranslations = new ArrayList<>();
    }

    /**
     * Keeps only the pieces whose category id equals currentCategoryId. It sets their subcategory
     * id in place, so the change is also visible through the input list. A null category id on any
     * input piece throws NullPointerException from equals.
     */
    @Override
    public List<CloudFurniture> getFurnitureForCategory(List<CloudFurniture> input, String currentCategoryId, String subCategoryId) {
        // Repair sub category
        List<CloudFurniture> currentCategoryFurniture = new ArrayList<>();
        for (CloudFurniture cloudFurniture : input) {
            if (cloudFurniture.getCategoryId().equals(currentCategoryId)) {
                cloudFurniture.setSubcategoryId(subCategoryId);
                currentCategoryFurniture.add(cloudFurniture);
            }
        }
        return currentCategoryFurniture;
    }

    /**
     * For each category, looks for a translation entry whose id equals the category name. An entry
     * with no translations is filled in place, with the category's own name for every
     * DatabaseCategoryName.AVAILABLE_LANGS code. When no entry matches, a new filled entry is
     * appended to categoriesTranslations, so later calls reuse it instead of creating another.
     */
    @Override
    public Map<FurnitureCategory, CloudCategory> readCategories(List<FurnitureCategory> categories) {
        Map<FurnitureCategory, CloudCategory> cloudCategories = new HashMap<>();
        for (FurnitureCategory cat : categories) {
            boolean compatibleTranslationFound = false;
            Iterator<UserCategoryLanguageTranslations> iterator = categoriesTranslations.iterator();
            while (iterator.hasNext()) {
                UserCategoryLanguageTranslations translations = iterator.next();
                if (translations.getId().equals(cat.getName())) {
                    compatibleTranslationFound = true;
                    if (translations.hasNoTranslations()) {
                        for (String languageCode : DatabaseCategoryName.AVAILABLE_LANGS) {
                            translations.addTranslation(new LanguageTranslation(languageCode, cat.getName()));
                        }
                    }
                    cloudCategories.put(cat, new CloudCategory(translations));
                    // Only the first entry with a matching id is used.
                    break;
                }
            }
            if (!compatibleTranslationFound) {
                UserCategoryLanguageTranslations newTranslations = new UserCategoryLanguageTranslations(cat.getName(), new ArrayList<>());
                for (String languageCode : DatabaseCategoryName.AVAILABLE_LANGS) {
                    newTranslations.addTranslation(new LanguageTranslation(languageCode, cat.getName()));
                }
                categoriesTranslations.add(newTranslations);
                cloudCategories.put(cat, new CloudCategory(newTranslations));
            }
        }
        return cloudCategories;
    }

    @Override
    public UserCatalogImporterResult readFurniture(List<CatalogPieceOfFurniture> toTranslateFurniture) {
        UserCatalogImporterResult result = new UserCatalogImporterResult();

        List<CloudFurniture> cloudFurnitures = new ArrayList<>();
        List<CloudTag> cloudTags = new ArrayList<>();

        // Groups pieces by their import key using HashMap lookup. Pieces from the same family or
        // URL then share one set of bundles, which is loaded once per group.
        Map<UserFurnitureImportKey, List<CatalogPieceOfFurniture>> userFurnitureImportSorted = new HashMap<>();
        for (CatalogPieceOfFurniture furniture : toTranslateFurniture) {
            List<CatalogPieceOfFurniture> list = userFurnitureImportSorted.get(furniture.getImportOptions());
            if (list == null) {
                list = new ArrayList<>();
            }
            list.add(furniture);
            // Putting the list back matters only when it was just created, since an existing list
            // was already changed in place.
            userFurnitureImportSorted.put(furniture.getImportOptions(), list);
        }

        for (Map.Entry<UserFurnitureImportKey, List<CatalogPieceOfFurniture>> userFurnitureImport : userFurnitureImportSorted.entrySet()) {
            // Maps each language code to its layered bundle for this group. The value stays null
            // when loading failed or when the key is neither a URL nor a family, as with
            // preference pieces.
            Map<String, ResourceBundle> furnitureBundles = new HashMap<>();
            List<String> availableLanguageCodes = new ArrayList<>();
            availableLanguageCodes.addAll(List.of(DatabaseFurnitureName.AVAILABLE_LANGS));
            availableLanguageCodes.add(0, "");
            for (String languageCode : DatabaseFurnitureName.AVAILABLE_LANGS) {
                ResourceBundle currentFamilyResourceBundle = null;
                // For URL keys, getBundle throws MissingResourceException when no variant opens.
                // It is not caught here and leaves readFurniture.
                if (userFurnitureImport.getKey().isFromUrl()) {
                    currentFamilyResourceBundle = getBundle(userFurnitureImport.getKey().getFurnitureUrl(), PLUGIN_FURNITURE_CATALOG_FAMILY, languageCode);
                } else if (userFurnitureImport.getKey().isFromFamily()) {
                    try {
                        currentFamilyResourceBundle = getResourceBundle(userFurnitureImport.getKey().getCatalogFamily(), languageCode);
                    } catch (IOException e) {
                        // A family bundle that cannot load leaves that language null, so no piece
                        // in the group gets a name or tags for it.
                        e.printStackTrace();
                    }
                }
                furnitureBundles.put(languageCode, currentFamilyResourceBundle);
            }
            for (CatalogPieceOfFurniture catalogPieceOfFurniture : userFurnitureImport.getValue()) {
                // Pieces without import options are skipped and never reach the result.
                if (catalogPieceOfFurniture.hasImportOptions()) {
                    ImportedFurnitureProperties importedFurnitureProperties = null;
                    List<LanguageTranslation> tmpLanguageTranslations = new ArrayList<>();
                    List<LanguageTranslation> tagsTranslations = new ArrayList<>();
                    Map<String, String> modelParts = new HashMap<>();
                    Map<String, Map<String, String>> partNameTranslations = new HashMap<>();
                    // A preference piece gets its current name for every language and the
                    // properties from forPrefsFurniture. It adds no tags, so tagsTranslations
                    // stays empty for it.
                    for (String languageCode : DatabaseFurnitureName.AVAILABLE_LANGS) {
                        if (catalogPieceOfFurniture.getImportOptions().isFromPrefs()) {
                            tmpLanguageTranslations.add(new LanguageTranslation(languageCode, catalogPieceOfFurniture.getName()));
                            importedFurnitureProperties = ImportedFurnitureProperties.forPrefsFurniture();
                        } else {
                            ResourceBundle currentFamilyResourceBundle = furnitureBundles.get(languageCode);
                            if (currentFamilyResourceBundle != null) {
                                // The piece's position in its catalog file selects the key suffix.
                                // A piece at index 3 reads "name#3" and "tags#3" from each bundle.
                                int indexInFile = catalogPieceOfFurniture.getIndexInFile();
                                // A missing name or tag list gives an empty text rather than
                                // skipping the language, so every loaded bundle adds one entry to
                                // each list.
                                String name = getOptionalString(currentFamilyResourceBundle, PropertyKey.NAME.getKey(indexInFile), "");
                                tmpLanguageTranslations.add(new LanguageTranslation(languageCode, name));
                                String tags = getOptionalString(currentFamilyResourceBundle, PropertyKey.TAGS.getKey(indexInFile), "");
                                tagsTranslations.add(new LanguageTranslation(languageCode, tags));
                                // Geometry and light properties are not localized, so they are
                                // read only from the bundle for "" or "en". If both codes appear
                                // in the language list, the one processed later replaces the
                                // object built from the earlier one.
                                if (languageCode.equals("") || languageCode.equals("en")) {
                                    String doorOrWindowCutOutShape = getOptionalString(currentFamilyResourceBundle, PropertyKey.DOOR_OR_WINDOW_CUT_OUT_SHAPE.getKey(indexInFile), null);
                                    // When a property is missing: wall thickness defaults to the
                                    // piece depth, wall distance to 0, and the
                                    // width/depth-deformable and both-sides cut-out flags to true.
                                    float doorOrWindowWallThickness = getOptionalFloat(currentFamilyResourceBundle, PropertyKey.DOOR_OR_WINDOW_WALL_THICKNESS.getKey(indexInFile), catalogPieceOfFurniture.getDepth());
                                    float doorOrWindowWallDistance = getOptionalFloat(currentFamilyResourceBundle, PropertyKey.DOOR_OR_WINDOW_WALL_DISTANCE.getKey(indexInFile), 0f);
                                    boolean doorOrWindowWidthDepthDeformable = getOptionalBoolean(currentFamilyResourceBundle, PropertyKey.DOOR_OR_WINDOW_WIDTH_DEPTH_DEFORMABLE.getKey(indexInFile), true);
                                    String doorOrWindowSashXAxis = getOptionalString(currentFamilyResourceBundle, PropertyKey.DOOR_OR_WINDOW_SASH_X_AXIS.getKey(indexInFile), null);
                                    String doorOrWindowSashYAxis = getOptionalString(currentFamilyResourceBundle, PropertyKey.DOOR_OR_WINDOW_SASH_Y_AXIS.getKey(indexInFile), null);
                                    String doorOrWindowSashWidth = getOptionalString(currentFamilyResourceBundle, PropertyKey.DOOR_OR_WINDOW_SASH_WIDTH.getKey(indexInFile), null);
                                    String doorOrWindowSashStartAngle = getOptionalString(currentFamilyResourceBundle, PropertyKey.DOOR_OR_WINDOW_SASH_START_ANGLE.getKey(indexInFile), null);
                                    String doorOrWindowSashEndAngle = getOptionalString(currentFamilyResourceBundle, PropertyKey.DOOR_OR_WINDOW_SASH_END_ANGLE.getKey(indexInFile), null);
                                    //Light source fields
                                    String lightSourceX = getOptionalString(currentFamilyResourceBundle, PropertyKey.LIGHT_SOURCE_X.getKey(indexInFile), null);
                                    String lightSourceY = getOptionalString(currentFamilyResourceBundle, PropertyKey.LIGHT_SOURCE_Y.getKey(indexInFile), null);
                                    String lightSourceZ = getOptionalString(currentFamilyResourceBundle, PropertyKey.LIGHT_SOURCE_Z.getKey(indexInFile), null);
                                    String lightSourceColor = getOptionalString(currentFamilyResourceBundle, PropertyKey.LIGHT_SOURCE_COLOR.getKey(indexInFile), null);
                                    String lightSourceDiameter = getOptionalString(currentFamilyResourceBundle, PropertyKey.LIGHT_SOURCE_DIAMETER.getKey(indexInFile), null);
                                    String lightSourceMaterialName = getOptionalString(currentFamilyResourceBundle, PropertyKey.LIGHT_SOURCE_MATERIAL_NAME.getKey(indexInFile), null);
                                    String shelfElevations = getOptionalString(currentFamilyResourceBundle, PropertyKey.SHELF_ELEVATIONS.getKey(indexInFile), null);
                                    String shelfBoxes = getOptionalString(currentFamilyResourceBundle, PropertyKey.SHELF_BOXES.getKey(indexInFile), null);
                                    String modelRotation = getOptionalString(currentFamilyResourceBundle, PropertyKey.MODEL_ROTATION.getKey(indexInFile), null);
                                    boolean wallCutOutOnBothSides = getOptionalBoolean(currentFamilyResourceBundle,
                                            PropertyKey.DOOR_OR_WINDOW_WALL_CUT_OUT_ON_BOTH_SIDES.getKey(indexInFile), true);
                                    importedFurnitureProperties = new ImportedFurnitureProperties(
                                            doorOrWindowCutOutShape,
                                            doorOrWindowWallThickness,
                                            doorOrWindowWallDistance,
                                            doorOrWindowWidthDepthDeformable,
                                            doorOrWindowSashXAxis,
                                            doorOrWindowSashYAxis,
                                            doorOrWindowSashWidth,
                                            doorOrWindowSashStartAngle,
                                            doorOrWindowSashEndAngle,
                                            lightSourceX,
                                            lightSourceY,
                                            lightSourceZ,
                                            lightSourceColor,
                                            lightSourceDiameter,
                                            lightSourceMaterialName,
                                            shelfElevations,
                                            shelfBoxes,
                                            modelRotation,
                                            wallCutOutOnBothSides);
                                }
                                // The parsed additional properties come from the per-bundle cache.
                                // They are keyed by piece index, and each inner map is keyed by
                                // the raw property key, including any ":type" suffix.
                                Map<Integer, Map<String, ObjectProperty>> furnitureProperties =
                                        getCatalogAdditionalProperties(currentFamilyResourceBundle);
                                Map<String, ObjectProperty> additionalPieceProperties = furnitureProperties.get(indexInFile);
                                if (additionalPieceProperties != null) {
                                    for (Map.Entry<String, ObjectProperty> prop : additionalPieceProperties.entrySet()) {
                                        // Properties typed CONTENT are skipped. Keys containing
                                        // "Name_" carry part names per language: the text after
                                        // the first underscore, up to '#', is the part name. For a
                                        // key such as "partName_handle#3", the part is "handle",
                                        // and the bundle value is stored under the current
                                        // language code.
                                        if (prop.getValue().getType() != ObjectProperty.Type.CONTENT) {
                                            if (prop.getKey().contains("Name_")) {
                                                int start = prop.getKey().indexOf("_");
                                                if (start != -1) {
                                                    String key = prop.getKey().substring(start + 1);
                                                    String partName = key.substring(0, key.indexOf("#"));
                                                    if (partNameTranslations.containsKey(partName)) {
                                                        partNameTranslations.get(partName).put(languageCode, currentFamilyResourceBundle.getString(prop.getKey()));
                                                    } else {
                                                        Map<String, String> first = new HashMap<>();
                                                        first.put(languageCode, currentFamilyResourceBundle.getString(prop.getKey()));
                                                        partNameTranslations.put(partName, first);
                                                    }
                                                }
                                            } else if (languageCode.equals("") || languageCode.equals("en")) {
                                                int start = prop.getKey().indexOf("_");
                                                if (start != -1) {
                                                    String key = prop.getKey().substring(start + 1);
                                                    String partName = key.substring(0, key.indexOf("#"));
                                                    modelParts.put(partName, currentFamilyResourceBundle.getString(prop.getKey()));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // A piece whose bundles all failed to load has no properties and no names, and
                    // is left out of the result.
                    if (importedFurnitureProperties != null) {
                        // Hands over the collected part values and per-language part names in one
                        // call, after every language has been read.
                        importedFurnitureProperties.setModelPresetTransformations(modelParts, partNameTranslations);
                    }
                    if (!tmpLanguageTranslations.isEmpty()) {
                        // The cloud piece takes its category and subcategory web ids from the
                        // catalog piece, along with its names, tags and imported properties. Icon
                        // and model content are then attached from the piece.
                        CloudFurniture cloudFurniture = new CloudFurniture(catalogPieceOfFurniture.getCategory().getWebId(),
                                catalogPieceOfFurniture.getSubCategory().getWebId(), tmpLanguageTranslations, tagsTranslations, catalogPieceOfFurniture, importedFurnitureProperties);
                        cloudFurniture.setUpLocalIconContent(catalogPieceOfFurniture.getIcon());
                        cloudFurniture.setUpLocalModelContent(catalogPieceOfFurniture.getModel(), catalogPieceOfFurniture.fromDefaultCatalog());
                        if (!tagsTranslations.isEmpty()) {
                            List<String> tmpTags = new ArrayList<>();
                            for (LanguageTranslation tag : tagsTranslations) {
                                // The English tag list is the first entry coded "" or "en". It is
                                // split on commas with no trimming, so "chair,wood" gives "chair"
                                // and "wood", while "chair, wood" gives "chair" and " wood".
                                if (tag.langCode.equals("") || tag.langCode.equals("en")) {
                                    // A piece without tags has an empty text, which gives no tag.
                                    if (!tag.text.isEmpty()) {
                                        tmpTags.addAll(Arrays.asList(tag.text.split(",")));
                                    }
                                    break;
                                }
                            }
                            // Each English tag becomes a tag id. cloudTags spans every group in
                            // this call, so a CloudTag is created only the first time its id is
                            // seen.
                            if (!tmpTags.isEmpty()) {
                                for (int tagIndex = 0; tagIndex < tmpTags.size(); tagIndex++) {
                                    String englishTag = tmpTags.get(tagIndex);
                                    boolean knowsTag = false;
                                    for (CloudTag cloudTag : cloudTags) {
                                        if (cloudTag.getId().equals(englishTag)) {
                                            knowsTag = true;
                                            break;
                                        }
                                    }
                                    if (!knowsTag) {
                                        MultiLanguageTranslation multiLanguageTranslation = new MultiLanguageTranslation();
                                        multiLanguageTranslation.setTranslation("en", englishTag);
                                        // Other languages are matched to the English tag by
                                        // position in their comma lists. With English "chair,wood"
                                        // and "fr" "chaise,bois", the tag "wood" gets "bois" for
                                        // "fr". A shorter list leaves that tag without a
                                        // translation in that language.
                                        for (LanguageTranslation tag : tagsTranslations) {
                                            if (tag.langCode.equals("") || tag.langCode.equals("en")) {
                                                continue;
                                            }
                                            String[] splitTag = tag.text.split(",");
                                            if (tagIndex < splitTag.length) {
                                                String newTag = splitTag[tagIndex];
                                                multiLanguageTranslation.setTranslation(tag.langCode, newTag);
                                            }
                                        }
                                        cloudTags.add(new CloudTag(englishTag, multiLanguageTranslation));
                                    }
                                    // The id list is copied, extended by one tag and set again on
                                    // each pass. A tag that appears twice in a piece's list is
                                    // therefore appended twice.
                                    List<String> newTags = new ArrayList<>();
                                    newTags.addAll(cloudFurniture.getTagsId());
                                    newTags.add(englishTag);
                                    cloudFurniture.setUpTagIds(newTags);
                                }
                            }
                        }
                        cloudFurnitures.add(cloudFurniture);
                    }
                }
            }
        }
        result.setUpFields(cloudFurnitures, cloudTags);
        return result;
    }

    /**
     * Returns the additional properties of the catalog of the given bundle.
     */
    private Map<Integer, Map<String, ObjectProperty>> getCatalogAdditionalProperties(ResourceBundle bundle) {
        Map<Integer, Map<String, ObjectProperty>> furnitureProperties = furnitureAdditionalProperties.get(bundle);
        if (furnitureProperties == null) {
            furnitureProperties = new HashMap<Integer, Map<String, ObjectProperty>>();
            furnitureAdditionalProperties.put(bundle, furnitureProperties);

            // Read bundle properties
            Enumeration<String> keys = bundle.getKeys();
            while (keys.hasMoreElements()) {
                String key = keys.nextElement();
                int pieceIndexSeparator = key.lastIndexOf('#');
                if (pieceIndexSeparator != -1
                        && pieceIndexSeparator + 1 < key.length()) {
                    try {
                        int pieceIndexEnd = key.indexOf(':', pieceIndexSeparator + 1);
                        int pieceIndex = Integer.parseInt(key.substring(pieceIndexSeparator + 1,
                                pieceIndexEnd != -1 ? pieceIndexEnd : key.length()).trim());
                        String propertyKeyPrefix = key.substring(0, pieceIndexSeparator);
                        if (!isDefaultProperty(propertyKeyPrefix)) {
                            Map<String, ObjectProperty> additionalPieceProperties = furnitureProperties.get(pieceIndex);
                            if (additionalPieceProperties == null) {
                                additionalPieceProperties = new HashMap<String, ObjectProperty>();
                                furnitureProperties.put(pieceIndex, additionalPieceProperties);
                            }
                            ObjectProperty.Type type = null;
                            // Because ':' is searched only after the '#', any found position is
                            // greater than zero. This test therefore just checks that a type
                            // suffix exists.
                            if (pieceIndexEnd > 0) {
                                try {
                                    type = ObjectProperty.Type.valueOf(key.substring(pieceIndexEnd + 1));
                                } catch (IllegalArgumentException ex) {
                                    // Unknown type, keep it untyped
                                }
                            }
                            // The property is stored under the full raw key, and the
                            // ObjectProperty keeps only the prefix. Its type is null when the
                            // suffix is absent or does not name a constant.
                            additionalPieceProperties.put(key, new ObjectProperty(propertyKeyPrefix, type));
                        }
                    } catch (NumberFormatException ex) {
                        // Ignore invalid numbers
                    }
                }
            }
        }
        return furnitureProperties;
    }

    /**
     * Standard keys are those whose prefix matches a PropertyKey, plus the prefix "ignored".
     * Neither kind ever enters the additional-property map.
     */
    private boolean isDefaultProperty(String propertyKeyPrefix) {
        try {
            PropertyKey.fromPrefix(propertyKeyPrefix);
            return true;
        } catch (IllegalArgumentException ex) {
            return "ignored".equals(propertyKeyPrefix);
        }
    }

    /**
     * Turns a missing key into IllegalArgumentException, which getTranslationsForCategory catches
     * for each category. When arguments are given, the text is used as a String.format pattern.
     */
    private String getLocalizedString(ResourceBundle resource, String key, Object... arguments) {
        try {
            String message = resource.getString(key);
            if (arguments.length > 0) {
                message = String.format(message, arguments);
            }
            return message;
        } catch (MissingResourceException ex) {
            throw new IllegalArgumentException("Unknown key " + key);
        }
    }

    /**
     * Converts dots in the family to slashes and loads up to three files in order: the base file,
     * then "_" plus the language, then "_" plus the language and the default locale's country.
     * With code "fr" and a default country of "US", it tries ".properties", "_fr.properties" and
     * "_fr_US.properties". Each loaded file gets the previous one as parent, so lookups fall back
     * to less specific files. A language with no file of its own still gets the base texts.
     */
    private ResourceBundle getResourceBundle(String catalogFamily, String languageCode) throws IOException {
        String packagePath = catalogFamily.replace('.', '/');

        ResourceBundle mainBundle = null;
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry();
        // A null code falls back to the default locale's language. The country always comes from
        // the default locale.
        if (languageCode != null) {
            language = languageCode;
        }
        for (String complement : new String[]{".properties", "_" + language + ".properties", "_" + language + "_" + country + ".properties"}) {
            for (ClassLoader loader : CLASS_LOADER) {
                InputStream catalogInputStream = loader.getResourceAsStream(packagePath + complement);
                if (catalogInputStream != null) {
                    try {
                        final ResourceBundle parent = mainBundle;
                        try {
                            mainBundle = new PropertyResourceBundle(catalogInputStream) {
                                {
                                    // Redefine parent
                                    setParent(parent);
                                }
                            };
                        } catch (IllegalArgumentException iae) {
                            iae.printStackTrace();
                            continue;
                        }
                        // Stops at the first loader that produced a bundle for this suffix.
                        break;
                    } finally {
                        catalogInputStream.close();
                    }
                }
            }
        }
        if (mainBundle == null) {
            // Thrown only when not even one of the three files could be loaded.
            throw new IOException("No available resource bundle for " + packagePath);
        }
        return mainBundle;
    }

    /**
     * Uses the same three-file layering as getResourceBundle, but reads the files as entries of a
     * zip through a URL such as "jar:<zip URI>!/PluginFurnitureCatalog_fr.properties". A missing
     * entry raises IOException, and that suffix is skipped. If none of the three entries loads,
     * MissingResourceException is thrown.
     */
    private ResourceBundle getBundle(URL zipUrl, String catalogFamily, String languageCode) {
        ResourceBundle mainBundle = null;
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry();
        if (languageCode != null) {
            language = languageCode;
        }
        for (String complement : new String[]{".properties", "_" + language + ".properties", "_" + language + "_" + country + ".properties"}) {
            try {
                URL subResource = new URL("jar:" + zipUrl.toURI() + "!/" + catalogFamily + complement);
                InputStream catalogInputStream = subResource.openStream();
                if (catalogInputStream != null) {
                    try {
                        final ResourceBundle parent = mainBundle;
                        try {
                            mainBundle = new PropertyResourceBundle(catalogInputStream) {
                                {
                                    // Redefine parent
                                    setParent(parent);
                                }
                            };
                        } catch (IllegalArgumentException iae) {
                            // A file that fails to parse is reported, and the bundle built so far
                            // is kept for the next suffix.
                            iae.printStackTrace();
                        }
                    } finally {
                        catalogInputStream.close();
                    }
                }
            } catch (IOException | URISyntaxException e) {
                // Missing variant, try the next one
            }
        }
        if (mainBundle != null) {
            return mainBundle;
        } else {
            throw new MissingResourceException("Can't find bundle for base name "
                    + catalogFamily, catalogFamily, "");
        }
    }

    @Override
    public List<UserCategoryLanguageTranslations> getTranslationsForCategory(URL furnitureUrl) {
        List<UserCategoryLanguageTranslations> languageTranslations = new ArrayList<>();
        for (FurnitureCategory category : toTranslateCategories) {
            languageTranslations.add(new UserCategoryLanguageTranslations(category.getName(), new ArrayList<>()));
        }

        for (String languageCode : CATEGORY_LANGUAGE_CODES) {
            try {
                ResourceBundle currentFamilyResourceBundle;
                if (furnitureUrl == null) {
                    currentFamilyResourceBundle = getResourceBundle(furnitureCatalogFamily, languageCode);
                } else {
                    currentFamilyResourceBundle = getBundle(furnitureUrl, PLUGIN_FURNITURE_CATALOG_FAMILY, languageCode);
                }
                for (FurnitureCategory category : toTranslateCategories) {
                    try {
                        String name = getLocalizedString(currentFamilyResourceBundle, PropertyKey.CATEGORY_NAME.getKey(category.getIndexInFile()));
                        LanguageTranslation languageTranslation = new LanguageTranslation(languageCode, name);
                        Iterator<UserCategoryLanguageTranslations> iterator = languageTranslations.iterator();
                        while (iterator.hasNext()) {
                            UserCategoryLanguageTranslations translations = iterator.next();
                            // Matches entries by category name. addCategory keeps names unique, so
                            // each name has only one entry to update.
                            if (translations.getId().equals(category.getName())) {
                                translations.addTranslation(languageTranslation);
                                break;
                            }
                        }
                    } catch (IllegalArgumentException e) {
                        // No translated name for this category
                    }
                }
            } catch (Exception e) {
                // No bundle for this language
            }
        }
        return languageTranslations;
    }

    @Override
    public void clearCategories() {
        toTranslateCategories.clear();
    }

    @Override
    public void addCategory(FurnitureCategory category) {
        boolean found = false;
        Iterator<FurnitureCategory> iterator = toTranslateCategories.iterator();
        while (iterator.hasNext()) {
            FurnitureCategory existingCategory = iterator.next();
            if (existingCategory.getName().equals(category.getName())) {
                found = true;
                break;
            }
        }
        if (!found) {
            toTranslateCategories.add(category);
        }
    }

    @Override
    public void addCategoryTranslations(List<UserCategoryLanguageTranslations> categories) {
        for (UserCategoryLanguageTranslations category : categories) {
            boolean found = false;
            Iterator<UserCategoryLanguageTranslations> iterator = categoriesTranslations.iterator();
            while (iterator.hasNext()) {
                UserCategoryLanguageTranslations existingCategory = iterator.next();
                if (category.getId().equals(existingCategory.getId())) {
                    found = true;
                    if (existingCategory.getTranslationsSize() < category.getTranslationsSize()) {
                        categoriesTranslations.remove(existingCategory);
                        categoriesTranslations.add(category);
                    }
                    break;
                }
            }
            if (!found) {
                categoriesTranslations.add(category);
            }
        }
    }

    @Override
    public void addCategoryAndFurnitureFromPrefs(FurnitureCategory furnitureCategory, CatalogPieceOfFurniture furniture, int index) {
        boolean found = false;
        Iterator<FurnitureCategory> iterator = toTranslateCategories.iterator();
        while (iterator.hasNext()) {
            FurnitureCategory category = iterator.next();
            if (category.getName().equals(furnitureCategory.getName())) {
                found = true;
                break;
            }
        }
        if (!found) {
            furnitureCategory.updateIndexInFile(index);
            toTranslateCategories.add(furnitureCategory);
        }
        furniture.updateIndexInFile(index);
        furniture.setImportOptions(UserFurnitureImportKey.forPreferences());
    }

    @Override
    public void finalizeCategoryAndFurnitureFromPrefs() {
        for (FurnitureCategory category : toTranslateCategories) {
            categoriesTranslations.add(new UserCategoryLanguageTranslations(category.getName(), new ArrayList<>()));
        }
    }

    @Override
    public void clearTmpLists() {
        clearCategories();
    }

    @Override
    public void setCatalogFamily(String furnitureCatalogFamily) {
        // Pieces registered from now on are stamped with this family. Clearing the URL makes the
        // family the one source addFurniture uses.
        this.furnitureCatalogFamily = furnitureCatalogFamily;
        furnitureUrl = null;
    }

    @Override
    public void setCatalogUrl(URL furnitureUrl) {
        // Pieces registered from now on are stamped with this URL, because addFurniture falls back
        // to it once the family is cleared.
        this.furnitureCatalogFamily = null;
        this.furnitureUrl = furnitureUrl;
    }

    @Override
    public void addFurniture(CatalogPieceOfFurniture pieceOfFurniture) {
        UserFurnitureImportKey key;
        if (furnitureCatalogFamily != null) {
            key = UserFurnitureImportKey.forCatalog(furnitureCatalogFamily);
        } else {
            key = UserFurnitureImportKey.forUrl(furnitureUrl);
        }
        pieceOfFurniture.setImportOptions(key);
    }

    /**
     * Only a missing key returns the default. A key that is present returns its text, even when
     * that text is empty.
     */
    private String getOptionalString(ResourceBundle resource, String key, String defaultValue) {
        try {
            return resource.getString(key);
        } catch (MissingResourceException ex) {
            return defaultValue;
        }
    }

    /**
     * Only a missing key returns the default. A present value is parsed with Float.parseFloat.
     */
    private static float getOptionalFloat(ResourceBundle resource,
                                          String key, float defaultValue) {
        try {
            return Float.parseFloat(resource.getString(key));
        } catch (MissingResourceException ex) {
            return defaultValue;
        }
    }

    /**
     * Boolean.parseBoolean returns true only for "true", ignoring case. Any other present text
     * gives false, not the default.
     */
    private boolean getOptionalBoolean(ResourceBundle resource,
                                       String key, boolean defaultValue) {
        try {
            return Boolean.parseBoolean(resource.getString(key));
        } catch (MissingResourceException ex) {
            return defaultValue;
        }
    }
}
