/*
 * Keeps categories and their name records on one JDBC connection. initDao opens it and builds both
 * tables, their indexes and a delete trigger. insertAll writes CloudCategory input as category
 * rows and then name rows. query builds SQL from a QueryToDatabase and returns either parsed
 * categories or one timestamp, and the delete methods remove all rows or one row by id. SQL errors
 * are printed and swallowed, so failures surface only as empty results or missing writes.
 */
package com.sm.sweethome3d.furnituremanager.database.dao;

import com.sm.sweethome3d.furnituremanager.DatabaseUtility;
import com.sm.sweethome3d.furnituremanager.base.CatalogRepositoryQueryObserver;
import com.sm.sweethome3d.furnituremanager.base.DatabaseUtilityBase;
import com.sm.sweethome3d.furnituremanager.database.base.DaoInterface;
import com.sm.sweethome3d.furnituremanager.database.base.QueryResponse;
import com.sm.sweethome3d.furnituremanager.database.base.QueryToDatabase;
import com.sm.sweethome3d.furnituremanager.database.base.QueryToDbType;
import com.sm.sweethome3d.furnituremanager.database.models.DatabaseCategory;
import com.sm.sweethome3d.furnituremanager.database.models.DatabaseCategoryName;
import com.sm.sweethome3d.furnituremanager.database.sql.CategorySql;
import com.sm.sweethome3d.furnituremanager.network.models.CloudCategory;
import com.sm.sweethome3d.utils.base.LogUtilityProvider;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CategoryDao implements DaoInterface {

    Connection connection;

    private static final boolean LOG_SQL = false;

    @Override
    public void initDao(String databaseUrl) {
        // initDao must succeed before the other methods are used, because a failed connect leaves
        // connection null.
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

            if (connection == null)
                return;

            connection.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // CATEGORY
    @Override
    public void insertAll(List elements) {

        // An empty list, or any element that is not a CloudCategory (null included), rejects the
        // whole input with a log line.
        if (elements.isEmpty() || !(elements.stream().allMatch(CloudCategory.class::isInstance))) {
            LogUtilityProvider.getInstance().logOffline("List of categories empty or not CloudCategory.class");
            return;
        }

        // Both statements are prepared up front and closed together by try-with-resources.
        try (PreparedStatement categoryInsertStatement = connection.prepareStatement(CategorySql.replaceCategoryCommand());
             PreparedStatement categoryNameInsertStatement = connection.prepareStatement(CategorySql.replaceCategoryNameCommand())) {
            // each category mapped to its name record
            Map<DatabaseCategory, DatabaseCategoryName> categories = DatabaseUtilityBase.getDbCategories(elements);

            // getDbCategories yields a map from each category row to its name row. The keys are
            // written first as one batch, then the values.
            categoryInsertStatement.closeOnCompletion();

            for (DatabaseCategory category : categories.keySet()) {
                DatabaseUtility.setUpInsertCommand(category, categoryInsertStatement);
                categoryInsertStatement.addBatch();
            }

            // If this batch fails, the exception skips the name batch, so no name rows are written
            // for this call.
            categoryInsertStatement.executeBatch();

            // NAME
            categoryNameInsertStatement.closeOnCompletion();

            // values() comes from the same map, so each name row pairs with a category row just
            // written.
            for (DatabaseCategoryName name : categories.values()) {
                DatabaseUtility.setUpInsertCommand(name, categoryNameInsertStatement);
                categoryNameInsertStatement.addBatch();
            }

            categoryNameInsertStatement.executeBatch();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    //CATEGORY
    @Override
    public boolean createTable() {
        // Runs the category table, time index, name table, name index and delete trigger in that
        // order. The first failure stops the sequence and returns false.
        try (Statement setupStatement = connection.createStatement()) {
            setupStatement.closeOnCompletion();
            setupStatement.execute(CategorySql.createTableIfNotExists());
            setupStatement.execute(CategorySql.createIndexOnTimeIfNotExists());

            //NAME
            setupStatement.execute(CategorySql.createTableNameIfNotExists());
            setupStatement.execute(CategorySql.createIndexOnNameIfNotExists());
            setupStatement.execute(CategorySql.createTriggerOnDeleteIfNotExists());

            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public QueryResponse<DatabaseCategory> query(QueryToDatabase queryToDatabase, CatalogRepositoryQueryObserver dbQueryCallBack) {
        List<DatabaseCategory> cats = new ArrayList<>();

        try (Statement queryCategoryStatement = connection.createStatement()) {
            queryCategoryStatement.closeOnCompletion();

            String categoryQuerySql ="";

            // Get-all wins over type, and time queries use queringTime(false). Other types pick a
            // where clause by type, and a type with none, such as EMPTY from categoryByName, gets
            // no where clause.
            if (!queryToDatabase.isGetAll()) {

                if (queryToDatabase.isQueringTime()) {
                    categoryQuerySql = CategorySql.queringTime(false);
                } else {
                    String whereClause = "";

                    if (queryToDatabase.type == QueryToDbType.RECORDS_UPDATED_RECENTLY) {
                        whereClause = CategorySql.whereClauseForUpdatedRecently(queryToDatabase);
                    } else if (queryToDatabase.type == QueryToDbType.SINGLE_RECORD_QUERY_BY_NAME) {
                        whereClause = CategorySql.whereClauseSingleRecordByName(queryToDatabase);
                    } else if (queryToDatabase.type == QueryToDbType.SINGLE_RECORD_QUERY) {
                        whereClause = CategorySql.whereClauseSingleRecordById(queryToDatabase);
                    }

                    categoryQuerySql = CategorySql.queringCategories(queryToDatabase, whereClause);
                }
            } else  {
                categoryQuerySql = CategorySql.queryAllCategories();
            }

            ResultSet result = queryCategoryStatement.executeQuery(categoryQuerySql);

            // Scalar branch: only the first row is read, and when there is no row the empty
            // response comes back.
            if (queryToDatabase.isQueringTime()) {
                QueryResponse response = QueryResponse.emptyResponse();

                if (result.next()) {
                    if (queryToDatabase.type == QueryToDbType.LAST_UPDATED_ITEM) {
                        response = QueryResponse.singleFieldResponse(result.getString("updated_at"));
                    } else {
                        // The timestamp is boxed as a Long, so the Long overload of
                        // singleFieldResponse is chosen. A SQL NULL reads as 0.
                        response = QueryResponse.singleFieldResponse(Long.valueOf(result.getLong("updated_time")));
                    }
                }
                queryCategoryStatement.close();
                return response;
            }

            while (result.next()) {
                // Each row is parsed with the query's language.
                DatabaseCategory category = DatabaseUtility.parseCategory(result, queryToDatabase.getLanguage());
                cats.add(category);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Reached after the loop or after a swallowed SQLException, returning the rows collected
        // so far.
        return QueryResponse.listResponse(cats);
    }

    @Override
    public void deleteRecords() {
        try (Statement deleteStatement = connection.createStatement()) {
            deleteStatement.closeOnCompletion();
            deleteStatement.execute(CategorySql.deleteRecordsCommand());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deleteSingleRecord(String singleRecordId) {
        try (Statement deleteStatement = connection.createStatement()) {
            deleteStatement.closeOnCompletion();

            // Runs one delete built from the given id. SQL errors are printed and the call returns
            // normally.
            deleteStatement.execute(CategorySql.deleteSingleRecord(singleRecordId));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
