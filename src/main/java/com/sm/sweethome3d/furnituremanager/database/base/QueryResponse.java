/*
 * Wraps what a DAO query returns: either a list of rows or one scalar value such as a timestamp.
 * The list constructor fills only the list, and the Object constructor fills only the field; the
 * static factories choose between them. Callers read getListResponse for row queries and
 * getFieldResponse for scalar ones, and the other getter then returns null. The exception is
 * emptyResponse, where both are set to non-null defaults.
 */
package com.sm.sweethome3d.furnituremanager.database.base;

import java.util.Collections;
import java.util.List;

/**
 * Represents response coming from database. Generic could be list of something or just single type (like integer)
 */
public class QueryResponse<T> {

    List<T> list;

    Object singleFieldResponse;

    /**
     * constructor for list response
     * @param list list of elements of type T
     */
    public QueryResponse(List<T> list) {
        // Leaves singleFieldResponse null. The list is stored as given, not copied.
        this.list = list;
    }

    /**
     * constructor for single field response
     * @param singleFieldResponse single field response
     */
    public QueryResponse(Object singleFieldResponse) {
        // Leaves list null, so getListResponse on a scalar response returns null.
        this.singleFieldResponse = singleFieldResponse;
    }

    /**
     * Constructor for empty parameters
     */
    public QueryResponse() {
        list = Collections.emptyList();
        singleFieldResponse = "";
    }

    /**
     * Static method to create list response
     * @param list list of elements of type T
     * @param <T> extends class
     * @return list response
     */
    public static <T> QueryResponse<T> listResponse (List<T> list) {
        return new QueryResponse<>(list);
    }

    /**
     * Static method to create single field response
     * @param singleFieldResponse single field response
     * @param <T> single field class
     * @return response single field
     */
    public static <T> QueryResponse<T> singleFieldResponse (Object singleFieldResponse) {
        // The argument's static type is Object, so this always picks the Object constructor, even
        // when a List is passed. That list then comes back only through getFieldResponse.
        return new QueryResponse<>(singleFieldResponse);
    }

    /**
     * Method to create single field response
     * @param singleFieldResponse single field response
     * @param <T> single field class
     * @return response for single field
     */
    public static <T> QueryResponse<T> singleFieldResponse (Long singleFieldResponse) {
        return new QueryResponse<>(singleFieldResponse);
    }

    /**
     * Returns list of result
     * @return returns list of result
     */
    public List<T> getListResponse() {
        return list;
    }

    /**
     * returns single field response
     * @return returns single field
     */
    public Object getFieldResponse() {
        return singleFieldResponse;
    }

    /**
     * Method to return empty result
     * @param <T> class
     * @return response
     */
    public static <T> QueryResponse<T> emptyResponse() {
        return new QueryResponse<>();
    }
}
