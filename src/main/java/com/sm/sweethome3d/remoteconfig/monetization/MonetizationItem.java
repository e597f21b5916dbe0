/*
 * Describes one paywall test: its variants, a default variant and whether to use it. Callers look
 * variants up by name, check a saved choice with savedValueIsValid or draw a new one with
 * getRandomWeighted, then fetch its products with getIdsFromTypeName.
 */
package com.sm.sweethome3d.remoteconfig.monetization;

import com.google.gson.annotations.SerializedName;
import com.sm.sweethome3d.utils.base.SystemUtility;

import java.util.ArrayList;
import java.util.List;

public class MonetizationItem {

    @SerializedName("testName")
    String testName;

    @SerializedName("useDefault")
    boolean useDefault;

    @SerializedName("defaultType")
    String defaultType;

    @SerializedName("activeTypes")
    List<MonetizationActiveType> typesList;

    /**
     * Exact, case-sensitive name match returning the first hit or null; typesList must be present.
     */
    public MonetizationActiveType activeType(String paywallVersion) {
        for (int i= 0; i< typesList.size(); i++){
            if (typesList.get(i).name.equals(paywallVersion)){
                return typesList.get(i);
            }
        }
        return null;
    }

    /**
     * True only when defaultType names an entry in typesList.
     */
    public boolean hasValidMonetizationTypes(){
        return activeType(defaultType) != null;
    }


    public String getTestName() {
        return testName;
    }

    public boolean usingDefaultValue() {
        return useDefault;
    }

    public String getDefaultType() {
        return defaultType;
    }

    public List<String> getTypesListNames() {
        List<String> typesString = new ArrayList<>();
        for (MonetizationActiveType type : typesList){
            typesString.add(type.name);
        }
        return typesString;
    }

    /**
     * Weights are summed in list order and the first entry whose running total reaches the draw
     * wins: weights 30, 50, 20 with a draw of 45 pass 30 and stop at 80, picking the second. A
     * draw above the total falls to the last entry; a first weight of -1 switches to an index
     * drawn with bound 2.
     */
    public String getRandomWeighted(String currentType) {
        if (typesList == null){
            return currentType;
        }
        if (typesList.get(0).probability == -1) {
            int type = SystemUtility.getInstance().generateRandomNumber(2);
            return typesList.get(type).name;
        }else {
            int cumulativePobabilities = 0;
            int random = SystemUtility.getInstance().generateRandomNumber(101);
            for (MonetizationActiveType type : typesList) {
                cumulativePobabilities += type.getProbability();
                if (random <= cumulativePobabilities) {
                    return type.name;
                }
            }
            return typesList.get(typesList.size() -1).name;
        }
    }

    /**
     * Empty list when no variant has this name.
     */
    public List<MonetizationPaywallProduct> getIdsFromTypeName(String type){
        for (MonetizationActiveType monetizationType : typesList){
            if (monetizationType.name.equals(type)){
                return monetizationType.getIds();
            }
        }
        return new ArrayList<>();
    }

    public boolean savedValueIsValid(String value) {
        for (MonetizationActiveType monetizationType : typesList){
            if (monetizationType.name.equals(value)){
                return true;
            }
        }
        return false;
    }
}
