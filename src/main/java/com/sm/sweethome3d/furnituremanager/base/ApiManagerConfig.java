/*
 * Holds the endpoint, key and payment settings for the furniture service, filled either by Gson
 * through the @SerializedName keys or by fromMap. The getters build full URLs by joining a host
 * field and a path field with plain string concatenation. isNotValid checks that the core catalog
 * fields are non-empty before the settings are used.
 */
package com.sm.sweethome3d.furnituremanager.base;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class ApiManagerConfig {

    @SerializedName("domain")
    public String domain;

    @SerializedName("base")
    public String base;

    @SerializedName("key")
    public String key;

    @SerializedName("categories")
    public String categories;

    @SerializedName("subCategories")
    public String subCategories;

    @SerializedName("tags")
    public String tags;

    @SerializedName("brands")
    public String brands;

    @SerializedName("models")
    public String models;

    @SerializedName("categoryThumb")
    public String categoryThumb;

    @SerializedName("modelThumb")
    public String modelThumb;

    @SerializedName("modelModel")
    public String modelModel;

    @SerializedName("restoreUser")
    public String restoreUser;

    @SerializedName("bucketName")
    public String bucketName;

    /**
     * The JSON key differs from the field name here and on the other renamed fields, so the
     * serialized names, not the field names, must match the incoming document.
     */
    @SerializedName("accessKey")
    public String awsAccessKey;

    @SerializedName("secretKey")
    public String awsSecretKey;

    @SerializedName("stripeProduct")
    public String stripeProduct;

    @SerializedName("stripeSub")
    public String stripeSub;

    @SerializedName("stripePurchase")
    public String stripePurchase;

    @SerializedName("stripeRestore")
    public String stripeRestore;

    @SerializedName("stripeDomain")
    public String stripeDomain;

    @SerializedName("stripeT")
    public String stripeTokenUrl;

    @SerializedName("stripeManageT")
    public String stripeManagaSubTokenUrl;

    public String getApiKey(){
        return key;
    }

    /**
     * The two parts are joined with no separator, so any slash must already be in one of them:
     * domain "D" and base "/b" give "D/b". A null part shows up as the text "null".
     */
    public String getBaseUrl() {
        return domain + base;
    }

    public String getCategoriesUrl() {
        return domain + categories;
    }

    public String getSubCategoriesUrl() {
        return domain + subCategories;
    }

    public String getTagsUrl() {
        return domain + tags;
    }

    public String getBrandsUrl() {
        return domain + brands;
    }

    public String getModelsUrl() {
        return domain + models;
    }

    /**
     * This adds a trailing slash, so an id appended later becomes its own path segment: domain "D"
     * and categoryThumb "/t" give "D/t/".
     */
    public String getCategoryThumbUrl() {
        return domain + categoryThumb + "/";
    }

    public String getModelThumbUri() {
        return domain + modelThumb;
    }

    public String getSubCategoryThumbUrl() {
        return domain + categoryThumb + "/";
    }

    public String getModelDownloadUrl() {
        return domain + modelModel;
    }

    public String getRestoreUrl() {
        return domain + restoreUser;
    }

    public String getStripeProductUrl() {
        return stripeDomain + stripeProduct;
    }

    public String getStripeSubUrl() {
        return stripeDomain + stripeSub;
    }

    /**
     * Unlike the product and subscription URLs, this returns the stored value as is, with no
     * stripeDomain prefix.
     */
    public String getStripeRestoreUrl() {
        return stripeRestore;
    }

    public String getStripePurchaseUrl() {
        return stripePurchase;
    }

    public String getStripeToken() {
        return stripeTokenUrl;
    }

    /**
     * The check calls isEmpty directly, so a null in any checked field throws
     * NullPointerException. base, brands, the storage keys and the Stripe fields are not checked.
     */
    public boolean isNotValid() {
        return domain.isEmpty() || key.isEmpty() ||  categories.isEmpty() || subCategories.isEmpty() || tags.isEmpty() ||
                models.isEmpty() || categoryThumb.isEmpty() || modelThumb.isEmpty() || modelModel.isEmpty()
                || restoreUser.isEmpty();
    }

    /**
     * Only the eleven keys read here are set, and every other field keeps its default null. A
     * missing key gives null, and a value that is not a String throws ClassCastException at the
     * cast.
     */
    public static ApiManagerConfig fromMap(Map<String, Object> dataMap) {
        ApiManagerConfig apiManagerConfig = new ApiManagerConfig();
        apiManagerConfig.domain = (String) dataMap.get("domain");
        apiManagerConfig.base = (String) dataMap.get("base");
        apiManagerConfig.key = (String) dataMap.get("key");
        apiManagerConfig.categories = (String) dataMap.get("categories");
        apiManagerConfig.subCategories = (String) dataMap.get("subCategories");
        apiManagerConfig.tags = (String) dataMap.get("tags");
        apiManagerConfig.models = (String) dataMap.get("models");
        apiManagerConfig.categoryThumb = (String) dataMap.get("categoryThumb");
        apiManagerConfig.modelThumb = (String) dataMap.get("modelThumb");
        apiManagerConfig.modelModel = (String) dataMap.get("modelModel");
        apiManagerConfig.restoreUser = (String) dataMap.get("restoreUser");
        return apiManagerConfig;
    }

    public String getStripeTokenForManageSubs() {
        return stripeManagaSubTokenUrl;
    }
}
