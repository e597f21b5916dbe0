/*
 * Holds one nullable list of strings for each of 21 language codes, serialized by Gson under keys
 * equal to those codes, which match the language columns of the category_name table. fromJson
 * walks a map keyed by code and passes only the first string of each non-empty list to
 * setTranslation. setTranslation wraps that string in a new one-element list and stores it in the
 * field named by the code. Unknown codes are dropped silently, so the result keeps at most one
 * string per language.
 */
package com.sm.sweethome3d.furnituremanager.database.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MultiLanguageTranslation {
    /**
     * Each field stays null until setTranslation assigns it, and Gson by default leaves null
     * fields out of its JSON output.
     */
    @SerializedName("bg")
    public List<String> bg;

    @SerializedName("cs")
    public List<String> cs;

    @SerializedName("de")
    public List<String> de;

    @SerializedName("el")
    public List<String> el;

    @SerializedName("en")
    public List<String> en;

    @SerializedName("es")
    public List<String> es;

    @SerializedName("fi")
    public List<String> fi;

    @SerializedName("fr")
    public List<String> fr;

    @SerializedName("hu")
    public List<String> hu;

    @SerializedName("ja")
    public List<String> ja;

    @SerializedName("it")
    public List<String> it;

    @SerializedName("nl")
    public List<String> nl;

    @SerializedName("pt")
    public List<String> pt;

    @SerializedName("pt_BR")
    public List<String> pt_BR;

    @SerializedName("pl")
    public List<String> pl;

    @SerializedName("ru")
    public List<String> ru;

    @SerializedName("sv")
    public List<String> sv;

    @SerializedName("tr")
    public List<String> tr;

    @SerializedName("vi")
    public List<String> vi;

    @SerializedName("zh_TW")
    public List<String> zh_TW;

    @SerializedName("zh_CN")
    public List<String> zh_CN;

    /**
     * Codes are matched with exact, case-sensitive equals, so "EN" or "pt-BR" change nothing and a
     * null code throws NullPointerException. A second call for the same code replaces the earlier
     * list instead of adding to it.
     */
    public void setTranslation(String langCode, String translation) {
        // A new list is built on every call, so no two fields ever share one list object.
        List<String> list = new ArrayList<>();
        list.add(translation);
        if (langCode.equals("bg")) {
            bg = list;
        } else if (langCode.equals("cs")) {
            cs = list;
        } else if (langCode.equals("de")) {
            de = list;
        } else if (langCode.equals("el")) {
            el = list;
        } else if (langCode.equals("en")) {
            en = list;
        } else if (langCode.equals("es")) {
            es = list;
        } else if (langCode.equals("fi")) {
            fi = list;
        } else if (langCode.equals("fr")) {
            fr = list;
        } else if (langCode.equals("hu")) {
            hu = list;
        } else if (langCode.equals("ja")) {
            ja = list;
        } else if (langCode.equals("it")) {
            it = list;
        } else if (langCode.equals("nl")) {
            nl = list;
        } else if (langCode.equals("pt")) {
            pt = list;
        } else if (langCode.equals("pt_BR")) {
            pt_BR = list;
        } else if (langCode.equals("pl")) {
            pl = list;
        } else if (langCode.equals("ru")) {
            ru = list;
        } else if (langCode.equals("sv")) {
            sv = list;
        } else if (langCode.equals("tr")) {
            tr = list;
        } else if (langCode.equals("vi")) {
            vi = list;
        } else if (langCode.equals("zh_TW")) {
            zh_TW = list;
        } else if (langCode.equals("zh_CN")) {
            zh_CN = list;
        }
    }

    /**
     * Example: {"en": ["Chair", "Seat"], "de": [], "xx": ["Foo"]} sets en to ["Chair"], leaves de
     * null because its list is empty, and drops xx because setTranslation knows no such code. A
     * null list value throws NullPointerException at isEmpty.
     */
    public static MultiLanguageTranslation fromJson(Map<String, List<String>> multiTranslations) {
        MultiLanguageTranslation translation = new MultiLanguageTranslation();
        for (Map.Entry<String, List<String>> entry : multiTranslations.entrySet()) {
            List<String> value = entry.getValue();
            // Without this check, get(0) would throw IndexOutOfBoundsException on an empty list.
            if (!value.isEmpty()) {
                translation.setTranslation(entry.getKey(), value.get(0));
            }
        }
        return translation;
    }
}
