/*
 * Gson-mapped availability entry holding its actions, an id and the order data whose price drives
 * the product's price display.
 */
package com.sm.sweethome3d.paywall.product.windows;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Availabilities {
    @SerializedName("Actions")
    List<String> action;
    @SerializedName("AvailabilityId")
    String id;
    @SerializedName("OrderManagementData")
    OrderManagementData orderManagementData;

    public String toString(){
        return "orderManagmentData: "+orderManagementData;
    }
}
