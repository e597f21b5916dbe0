/*
 * Holds a category's per-language names and builds the SQL fragments for category_name. That table
 * has an id column plus one string column for each code in AVAILABLE_LANGS. The translations come
 * from a CloudCategory, and getTranslationFor picks one of them for display. insertCommand,
 * columnsForIndex and allColumnsSearch are generated by looping over AVAILABLE_LANGS.
 * CREATE_COMMAND spells the same 21 columns out by hand in the same order, so the two must be
 * changed together.
 */
package com.sm.sweethome3d.furnituremanager.database.models;

import com.sm.sweethome3d.furnituremanager.network.models.CloudCategory;

import java.util.List;

/**
 * Category name holder.
 */
public class DatabaseCategoryName implements DatabaseModel {

    String id;
    List<LanguageTranslation> name;

    public DatabaseCategoryName(CloudCategory category){
        this.id = category.getId();
        this.name = category.getTranslations();
    }

    @Override
    public String getDbId() {
        return id;
    }

    /**
     * Tries an exact match on the code first, then English, then returns "--". With translations
     * for en and de, asking for "fr" returns the English text. The comparison is case-sensitive,
     * so "pt_br" does not match "pt_BR".
     */
    public String getTranslationFor(String languageCode){
        for(LanguageTranslation translation: name){
            if(translation.langCode.equals(languageCode)){
                return translation.text;
            }
        }

        for(LanguageTranslation translation: name){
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

    public final static String[] AVAILABLE_LANGS = {"bg","cs","de","el","en","es","fi","fr","hu","ja",
    "it", "nl", "pt", "pt_BR", "pl", "ru", "sv", "tr", "vi", "zh_TW", "zh_CN"};

    public final static String TABLE_NAME ="category_name";
    public final static String CREATE_COMMAND = "(id string primary key," +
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

    public static final String COLUMN_ID = "category_name.id";

    /**
     * Yields "(id,bg,cs,...,zh_CN) values(?,?,...,?);" with 22 placeholders, one for id and one
     * for each language. The table name is not part of the string.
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
     * Gives "(bg,cs,...,zh_CN)", which holds the language columns only, without id.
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
     * Appends the term verbatim after each qualified column and joins the clauses with "or". With
     * "like ?" the result is "category_name.bg like ? or category_name.cs like ? ...
     * category_name.zh_CN like ? ", so 21 values must be bound.
     */
    public static String allColumnsSearch(String searchTerm){
        StringBuilder searchBuilder = new StringBuilder();
        for(int i = 0; i < AVAILABLE_LANGS.length; i++){
            searchBuilder.append(TABLE_NAME);
            searchBuilder.append("." + AVAILABLE_LANGS[i] + " " + searchTerm + " ");
            if(i != AVAILABLE_LANGS.length - 1){
                searchBuilder.append("or ");
            }
        }

        return searchBuilder.toString();
    }

}
