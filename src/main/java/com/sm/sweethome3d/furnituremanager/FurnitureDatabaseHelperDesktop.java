package com.sm.sweethome3d.furnituremanager;

import com.ralranor.sweethome3d.model.Content;
import com.ralranor.sweethome3d.tools.URLContent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sm.sweethome3d.furnituremanager.base.FurnitureDatabaseHelperInterface;
import com.sm.sweethome3d.furnituremanager.database.models.LanguageTranslation;
import com.sm.sweethome3d.furnituremanager.network.BrandsResponse;
import com.sm.sweethome3d.furnituremanager.network.CategoryResponse;
import com.sm.sweethome3d.furnituremanager.network.ModelResponse;
import com.sm.sweethome3d.furnituremanager.network.SubCategoryResponse;
import com.sm.sweethome3d.furnituremanager.network.TagsResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FurnitureDatabaseHelperDesktop implements FurnitureDatabaseHelperInterface {

    @Override
    public Map<String, String> parseModelTransformations(String modelTransformations) {
        // The anonymous TypeToken subclass keeps the generic Map<String, String> type at run time,
        // which a plain class literal cannot do.
        return new Gson().fromJson(modelTransformations, new TypeToken<Map<String, String>>(){}.getType());
    }

    @Override
    public String encodeModelTransformations(Map<String, String> modelTransformations) {
        return new Gson().toJson(modelTransformations);
    }

    @Override
    public Map<String, Map<String, String>> parseModelTransformationNames(String modelTransformationNames) {
        return new Gson().fromJson(modelTransformationNames, new TypeToken<Map<String, Map<String, String>>>(){}.getType());
    }

    @Override
    public String encodeModelTransformationNames(Map<String, Map<String, String>> modelTransformationNames) {
        return new Gson().toJson(modelTransformationNames);
    }

    @Override
    public String encodeLanguageTranslations(List<LanguageTranslation> languageTranslations) {
        // A new list is built so the caller's translations stay unchanged; each copy keeps its
        // language code and gets the decoded text.
        List<LanguageTranslation> preProcessedList = new ArrayList<>();

        for (LanguageTranslation translation: languageTranslations) {
            String processed = escapeUtf8IfNeeded(translation.text);
            preProcessedList.add(new LanguageTranslation(translation.langCode, processed));
        }

        return new Gson().toJson(preProcessedList);
    }

    @Override
    public CategoryResponse parseCategoryResponse(String categoryResponse) {
        return new Gson().fromJson(categoryResponse, CategoryResponse.class);
    }

    @Override
    public Long decodeTimeFromTimestamp(String timestamp) {
        String parseString = timestamp;
        try {
            // Expects a trailing one-character suffix after the seconds. For
            // "yyyy-MM-ddTHH:mm:ss.123456Z" this gives "yyyy-MM-ddTHH:mm:ss" and preciseMill 123456.
            // Without a '.', only the last character is dropped and preciseMill stays 1000.
            int lastIndexOf = timestamp.lastIndexOf(".");
            int preciseMill = 1000;
            if (lastIndexOf != -1) {
                parseString = timestamp.substring(0, lastIndexOf);
                // The digits between the '.' and the final character are read as a plain integer,
                // so their count matters: a fraction written ".5Z" gives 5, not 500000. A
                // non-numeric fraction throws and ends in the catch.
                preciseMill = Integer.valueOf(timestamp.substring(lastIndexOf + 1, timestamp.length() - 1));
            } else {
                parseString = timestamp.substring(0, timestamp.length() - 1);
            }
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The trailing 'Z' marks UTC, whatever the machine's time zone.
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The 'T' between date and time is replaced by a space to fit the formatter's pattern.
            Date date = formatter.parse(parseString.replace("T", " "));
            // Microseconds: a parsed time of 5000 ms with fraction 123456 gives 5000 * 1000 + 123456.
            return date.getTime() * 1000 + preciseMill;
        } catch (Exception e) {
            // Any failure, including a null or empty timestamp, is logged with the input and the
            // partly cut string, and 0 is returned instead of throwing.
            System.err.println("Error with date -> " + timestamp + " parsing -> " + parseString);
            e.printStackTrace();
            return 0l;
        }
    }

    @Override
    public String getFormattedNowDate() {
        // Uses the machine's default time zone, while decodeTimeFromTimestamp parses in UTC.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(new Date());
    }

    @Override
    public String getUrlFromContentIfThere(Content content, String errorValue) {
        // A null content fails the instanceof test, so it also yields errorValue.
        if (content instanceof URLContent) {
            URLContent urlContent = (URLContent) content;
            return urlContent.getURL().toString();
        }

        return errorValue;
    }

    @Override
    public List<LanguageTranslation> parseLanguageTranslations(String languageTranslations) {
        return new Gson().fromJson(languageTranslations, new TypeToken<List<LanguageTranslation>>(){}.getType());
    }

    @Override
    public TagsResponse parseTagsResponse(String tagsResponse) {
        return new Gson().fromJson(tagsResponse, TagsResponse.class);
    }

    @Override
    public BrandsResponse parseBrandsResponse(String brandsResponse) {
        return new Gson().fromJson(brandsResponse, BrandsResponse.class);
    }

    @Override
    public ModelResponse parseModelResponse(String modelResponse) {
        return new Gson().fromJson(modelResponse, ModelResponse.class);
    }

    @Override
    public SubCategoryResponse parseSubCategoryResponse(String subCategoryResponse) {
        return new Gson().fromJson(subCategoryResponse, SubCategoryResponse.class);
    }

    // Replaces literal \\uXXXX escape sequences with the characters they encode
    @Override
    public String escapeUtf8IfNeeded(String text) {
        // Matches a backslash, 'u' and exactly four hex digits.
        Pattern pattern = Pattern.compile("\\\\u[0-9a-fA-F]{4}");
        Matcher matcher = pattern.matcher(text);
        StringBuilder decodedText = new StringBuilder();

        while (matcher.find()) {
            String hexString = matcher.group().substring(2);
            int unicode = Integer.parseInt(hexString, 16);
            // Each escape becomes a single char, so a character outside the basic plane must
            // arrive as two escapes that decode into its surrogate pair. quoteReplacement stops a
            // decoded backslash or '$' from being read as a group reference.
            matcher.appendReplacement(decodedText, Matcher.quoteReplacement(Character.toString((char) unicode)));
        }
        // Copies the text after the last match, or the whole text when nothing matched, so text
        // without escapes comes back unchanged.
        matcher.appendTail(decodedText);

        return decodedText.toString();
    }
}
