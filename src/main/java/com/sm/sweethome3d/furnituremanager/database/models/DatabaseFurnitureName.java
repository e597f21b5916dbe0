/*
 * Holds a furniture item's per-language names and builds SQL fragments for the furniture_name
 * table. That table has an id column plus one column for each code in AVAILABLE_LANGS, and the
 * translations come from a CloudFurniture. translationColumnCommand maps a language code to a
 * qualified column for reading one language, and getTranslationFor picks a name from the in-memory
 * list. insertCommand and columnsForIndex loop over AVAILABLE_LANGS, while CREATE_COMMAND repeats
 * the 21 codes by hand, so both must list the same codes in the same order.
 */
package com.sm.sweethome3d.furnituremanager.database.models;

import com.sm.sweethome3d.furnituremanager.network.models.CloudFurniture;

import java.util.List;

public class DatabaseFurnitureName implements DatabaseModel{
    public final static String TABLE_NAME = "furniture_name";
    public final static String ID_COLUMN = TABLE_NAME + ".id";

    String id;
    List<LanguageTranslation> translations;

    /**
     * Returns a qualified column only for a code in AVAILABLE_LANGS and falls back to English
     * otherwise. For example, "pt_BR" gives "furniture_name.pt_BR" and "ko" gives
     * "furniture_name.en", so only listed codes reach the returned string.
     */
    public static String translationColumnCommand(String languageCode){
        for(String lang: AVAILABLE_LANGS){
            if(lang.equals(languageCode)){
                return TABLE_NAME + "." + lang;
            }
        }

        return TABLE_NAME + "." + "en";
    }

    public DatabaseFurnitureName(CloudFurniture furniture){
        this.id = furniture.getId();
        this.translations = furniture.getTranslations();
    }

    @Override
    public String getDbId() {
        return this.id;
    }

    /**
     * The generated fragments read this array on each call, while CREATE_COMMAND was fixed when
     * the class loaded. Changing the array's contents therefore puts them out of step.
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
     * Produces the column list and the values clause with 22 placeholders: id first, then one for
     * each language in array order.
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
     * Tries the exact code first, then "en", then returns "--". For example, "ja" with only en and
     * fr entries returns the English text.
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
