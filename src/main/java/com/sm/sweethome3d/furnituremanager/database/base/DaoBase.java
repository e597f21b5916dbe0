/*
 * Implements DaoInterface with methods that do nothing. createTable always reports false and query
 * always returns null.
 */
package com.sm.sweethome3d.furnituremanager.database.base;

import com.sm.sweethome3d.furnituremanager.base.CatalogRepositoryQueryObserver;

import java.util.List;

public class DaoBase implements DaoInterface {

    @Override
    public void initDao(String databaseUrl) {

    }

    @Override
    public void closeConnection() {

    }

    @Override
    public void insertAll(List elements) {

    }

    @Override
    public boolean createTable() {
        return false;
    }

    @Override
    public QueryResponse query(QueryToDatabase queryToDatabase, CatalogRepositoryQueryObserver dbQueryCallBack) {
        // Callers get null here rather than QueryResponse.emptyResponse(), so they need a null
        // check.
        return null;
    }

    @Override
    public void deleteRecords() {

    }

    @Override
    public void deleteSingleRecord(String singleRecordId) {

    }
}
