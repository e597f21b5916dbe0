/*
 * Holds a subcategory's per-language names and builds SQL fragments for subcategory_name. That
 * table has an id column plus one string column for each code in AVAILABLE_LANGS. The id and
 * translations come from a CloudSubCategory, so a row here shares its id with the matching
 * DatabaseSubCategory row. insertCommand and columnsForIndex are generated from AVAILABLE_LANGS,
 * while CREATE_COMMAND lists the 21 codes literally, so both must change together.
 */
package com.sm.sweethome3d.furnituremanager.database.models;

import com.sm.sweethome3d.furnituremanager.network.models.CloudSubCategory;

import java.util.List;

public class DatabaseSubCategoryName implements DatabaseModel {
    String id;
    List<LanguageTranslation> translations;

    public static final String TABLE_NAME = "subcategory_name";

    public DatabaseSubCategoryName(CloudSubCategory cloudSubCategory){
        id = cloudSubCategory.getId();
        translations = cloudSubCategory.getTranslations();
    }

    @Override
    public String getDbId() {
        return id;
    }

    public final static String ID_COLUMN = TABLE_NAME + ".id";

    /**
     * The order of this array fixes the column order in insertCommand and the order in which
     * values are bound after id.
     */
    public static String[] AVAILABLE_LANGS = {"bg","cs","de","el","en","es","fi","fr","hu","ja",
            "it", "nl", "pt", "pt_BR", "pl", "ru", "sv", "tr", "vi", "zh_TW", "zh_CN"};
    public static String CREATE_COMMAND = "(id string primary key," +
            "bg string," +
            "cs string," +
            "de string," +
            "el string," +
            "en string," +
            "es string," +
            "fi string," +
            "fr string," +
            "hu string," +
            "ja string," +
            "it string," +
            "nl string," +
            "pt string," +
            "pt_BR string," +
            "pl string," +
            "ru string," +
            "sv string," +
            "tr string," +
            "vi string," +
            "zh_TW string," +
            "zh_CN string)";
    /**
     * The result has 22 columns and 22 placeholders: "(id,bg,...,zh_CN) values(?,...,?);".
     */
    public static String insertCommand(){
        StringBuilder insertCommandBuilder = new StringBuilder();
        insertCommandBuilder.append("(id,");
        for(int i = 0; i < AVAILABLE_LANGS.length; i++){
            insertCommandBuilder.append(AVAILABLE_LANGS[i]);
            if(i != AVAILABLE_LANGS.length - 1){
                insertCommandBuilder.append(",");
            }
        }
        insertCommandBuilder.append(") values(?,");
        for(int i = 0; i < AVAILABLE_LANGS.length; i++){
            insertCommandBuilder.append("?");
            if(i != AVAILABLE_LANGS.length - 1){
                insertCommandBuilder.append(",");
            }
        }
        insertCommandBuilder.append(");");
        return insertCommandBuilder.toString();
    }

    /**
     * Returns only the language columns, for example "(bg,cs,...,zh_CN)"; id is left out.
     */
    public static String columnsForIndex(){
        StringBuilder builder = new StringBuilder();
        builder.append("(");
        for(int i = 0; i < AVAILABLE_LANGS.length; i++){
            builder.append(AVAILABLE_LANGS[i]);
            if(i != AVAILABLE_LANGS.length - 1){
                builder.append(",");
            }
        }
        builder.append(")");
        return builder.toString();
    }

    /**
     * Falls back from the requested code to "en" and then to "--". With entries for de and en,
     * "de" returns the de text and "sv" returns the English text. Matching is exact and
     * case-sensitive.
     */
    public String getTranslationFor(String languageCode){
        for(LanguageTranslation translation: translations){
            if(translation.langCode.equals(languageCode)){
                return translation.text;
            }
        }

        for(LanguageTranslation translation: translations){
            if(translation.langCode.equals("en")){
                return translation.text;
            }
        }

        return "--";
    }

    @Override
    public String getUpdatedTime() {
        return null;
    }

    @Override
    public String getModelPath() {
        return null;
    }

    @Override
    public String getIconPath() {
        return null;
    }
}
