/*
 * Holds a tag's per-language names and builds SQL fragments for tag_name, which has an id column
 * plus one string column for each code in AVAILABLE_LANGS. Unlike the other name holders, it takes
 * its translations as a separate argument and only the id from the CloudTag. That id matches the
 * one a DatabaseTag gets from the same tag. translationColumnCommand picks a column to read, and
 * getTranslationFor picks a text from memory. The other fragments are generated from
 * AVAILABLE_LANGS, while CREATE_COMMAND repeats the codes by hand.
 */
package com.sm.sweethome3d.furnituremanager.database.models;

import com.sm.sweethome3d.furnituremanager.network.models.CloudTag;

import java.util.List;

/**
 * Class for holding tag name information, used with database.
 */
public class DatabaseTagName implements DatabaseModel {
    String id;
    List<LanguageTranslation> languageTranslations;
    public static final String TABLE_NAME = "tag_name";
    public static final String ID_COLUMN = TABLE_NAME + ".id";

    public DatabaseTagName(CloudTag cloudTag, List<LanguageTranslation> translations){
        this.id = cloudTag.getId();
        this.languageTranslations = translations;
    }

    @Override
    public String getDbId() {
        return id;
    }

    /**
     * The array order sets the column order for insertCommand and columnsForIndex.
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
     * Produces "(id,bg,...,zh_CN) values(?,...,?);" with 22 placeholders. Bind id first, then the
     * values in AVAILABLE_LANGS order.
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
     * An unknown code such as "ko" yields "tag_name.en". Either branch returns a column that
     * CREATE_COMMAND defines.
     */
    public static String translationColumnCommand(String languageCode){
        for(String lang: AVAILABLE_LANGS){
            if(lang.equals(languageCode)){
                return TABLE_NAME + "." + lang;
            }
        }

        return TABLE_NAME + "." + "en";
    }

    /**
     * Returns the language columns only, without id.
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
     * Tries the exact code first, then "en", then the literal "--". For example, "ru" with only an
     * en entry returns the English text.
     */
    public String getTranslationFor(String languageCode){
        for(LanguageTranslation translation: this.languageTranslations){
            if(translation.langCode.equals(languageCode)){
                return translation.text;
            }
        }

        for(LanguageTranslation translation: languageTranslations){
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
