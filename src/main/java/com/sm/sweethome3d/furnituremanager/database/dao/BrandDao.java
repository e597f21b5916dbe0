/*
 * Keeps the brand table on a JDBC connection. initDao opens the connection and creates the schema,
 * and insertAll batch-writes CloudBrand objects converted to database rows. query turns a
 * QueryToDatabase into SQL and returns either parsed DatabaseBrand rows or a single timestamp
 * value. All methods share the one connection field, so initDao must succeed before the others are
 * called. SQL errors are printed and swallowed, so callers see an empty list or a silent no-op
 * rather than an exception.
 */
package com.sm.sweethome3d.furnituremanager.database.dao;

import com.sm.sweethome3d.furnituremanager.DatabaseUtility;
import com.sm.sweethome3d.furnituremanager.base.CatalogRepositoryQueryObserver;
import com.sm.sweethome3d.furnituremanager.base.DatabaseUtilityBase;
import com.sm.sweethome3d.furnituremanager.database.base.DaoInterface;
import com.sm.sweethome3d.furnituremanager.database.base.QueryResponse;
import com.sm.sweethome3d.furnituremanager.database.base.QueryToDatabase;
import com.sm.sweethome3d.furnituremanager.database.base.QueryToDbType;
import com.sm.sweethome3d.furnituremanager.database.models.DatabaseBrand;
import com.sm.sweethome3d.furnituremanager.database.sql.BrandSql;
import com.sm.sweethome3d.furnituremanager.network.models.CloudBrand;
import com.sm.sweethome3d.utils.base.LogUtilityProvider;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class BrandDao implements DaoInterface {

    Connection connection;

    @Override
    public void initDao(String databaseUrl) {
        // If getConnection throws, connection stays null and createTable is never reached.
        connection = null;
        try {
            connection = DriverManager.getConnection(databaseUrl);
            createTable();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void closeConnection() {
        try {

            // A null connection means initDao failed or never ran, so there is nothing to close.
            if (connection == null)
                return;

            connection.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void insertAll(List elements) {

        // An empty list, or a list with any element that is not a CloudBrand (including a null),
        // is logged and dropped whole, and nothing is written.
        if (elements.isEmpty()) {
            LogUtilityProvider.getInstance().logOffline("List of elements is empty");
            return;
        }

        //this has to be a list of CloudBrand
        if (!(elements.stream().allMatch(CloudBrand.class::isInstance))) {
            LogUtilityProvider.getInstance().logOffline("List of elements not matching CloudBrand");
            return;
        }

        try (PreparedStatement brandInsertStatement = connection.prepareStatement(BrandSql.replaceBrandCommand())) {
            brandInsertStatement.closeOnCompletion();

            // The allMatch check above is what lets this unchecked cast hold for every element.
            for (CloudBrand cloudBrand : (List<CloudBrand>) elements) {
                // Each brand is converted to a database row, bound to the statement's parameters
                // and queued. executeBatch then sends all the rows together.
                DatabaseUtility.setUpInsertCommand(DatabaseUtilityBase.getDbBrand(cloudBrand), brandInsertStatement);
                brandInsertStatement.addBatch();
            }

            brandInsertStatement.executeBatch();
            brandInsertStatement.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean createTable() {
        // Runs the table, index and trigger statements in order. The first failure skips the rest
        // and returns false.
        try (Statement setupStatement = connection.createStatement()) {
            setupStatement.closeOnCompletion();
            setupStatement.execute(BrandSql.createTableIfNotExists());
            setupStatement.execute(BrandSql.createIndexOnUpdateIfNotExists());
            setupStatement.execute(BrandSql.createTriggerOnDelete());
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public QueryResponse<DatabaseBrand> query(QueryToDatabase queryToDatabase, CatalogRepositoryQueryObserver dbQueryCallBack) {
        List<DatabaseBrand> brands = new ArrayList<>();

        try (Statement queryBrandStatement = connection.createStatement()) {
            queryBrandStatement.closeOnCompletion();

            String brandQuerySql = "";
            // Get-all is checked first, so its flag overrides any type. Otherwise only
            // LAST_UPDATED_ITEM gets its own SQL, and every other type,
            // LAST_UPDATED_ITEM_TIMESTAMP included, goes through queryBrand.
            if (!queryToDatabase.isGetAll()) {
                if (queryToDatabase.type == QueryToDbType.LAST_UPDATED_ITEM) {
                    brandQuerySql = BrandSql.queryLastUpdatedItem();
                } else {
                    brandQuerySql = BrandSql.queryBrand(queryToDatabase);
                }
            } else {
                //all brands
                brandQuerySql = BrandSql.queringAll();
            }

            LogUtilityProvider.getInstance().logOffline("Using sql -> " + brandQuerySql);
            ResultSet result = queryBrandStatement.executeQuery(brandQuerySql);

            // Time queries read just the first row, and with no rows the empty response is
            // returned. Closing the statement also closes this result set.
            if (queryToDatabase.isQueringTime()) {
                QueryResponse response = QueryResponse.emptyResponse();

                if (result.next()) {
                    if (queryToDatabase.type == QueryToDbType.LAST_UPDATED_ITEM) {
                        response = QueryResponse.singleFieldResponse(result.getString("updated_at"));
                    } else {
                        response = QueryResponse.singleFieldResponse(result.getString("brand.updated_time"));
                    }
                }
                queryBrandStatement.close();
                return response;
            }

            while (result.next()) {
                DatabaseBrand brand = DatabaseUtility.parseBrand(result);
                brands.add(brand);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        // After an SQLException, this returns whatever rows were parsed before it, possibly none.
        return QueryResponse.listResponse(brands);
    }

    @Override
    public void deleteRecords() {
    }

    @Override
    public void deleteSingleRecord(String singleRecordId) {
    }

}
