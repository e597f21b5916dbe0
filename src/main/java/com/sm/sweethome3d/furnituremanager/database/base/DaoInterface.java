/*
 * Defines the contract each table's data access object follows. In the implementations shown,
 * initDao opens the connection that every later call uses, and closeConnection ends it.
 */
package com.sm.sweethome3d.furnituremanager.database.base;

import com.sm.sweethome3d.furnituremanager.base.CatalogRepositoryQueryObserver;

import java.util.List;

public interface DaoInterface {

    void initDao(String databaseUrl);

    void closeConnection();

    void insertAll(List elements);

    boolean createTable ();

    QueryResponse query(QueryToDatabase queryToDatabase, CatalogRepositoryQueryObserver dbQueryCallBack);

    void deleteRecords();

    void deleteSingleRecord(String singleRecordId);
}
