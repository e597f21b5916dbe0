/*
 * Stores and reads subcategory records over one JDBC connection that initDao opens. initDao also
 * creates the tables, indexes and trigger, so it must run first. insertAll converts a list of
 * CloudSubCategory into subcategory rows and name rows and writes each kind as one batch. query
 * builds SQL from the request's get-all and time flags and its type. It returns either a single
 * timestamp field or a list of subcategories parsed in the request language. SQLExceptions are
 * printed and swallowed.
 */
package com.sm.sweethome3d.furnituremanager.database.dao;

import com.sm.sweethome3d.furnituremanager.DatabaseUtility;
import com.sm.sweethome3d.furnituremanager.base.CatalogRepositoryQueryObserver;
import com.sm.sweethome3d.furnituremanager.base.DatabaseUtilityBase;
import com.sm.sweethome3d.furnituremanager.database.base.DaoInterface;
import com.sm.sweethome3d.furnituremanager.database.base.QueryResponse;
import com.sm.sweethome3d.furnituremanager.database.base.QueryToDatabase;
import com.sm.sweethome3d.furnituremanager.database.base.QueryToDbType;
import com.sm.sweethome3d.furnituremanager.database.models.DatabaseSubCategory;
import com.sm.sweethome3d.furnituremanager.database.models.DatabaseSubCategoryName;
import com.sm.sweethome3d.furnituremanager.database.sql.SubCategorySql;
import com.sm.sweethome3d.furnituremanager.network.models.CloudSubCategory;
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

public class SubCategoryDao implements DaoInterface {
    /**
     * Set only by initDao, and stays null if connecting fails; closeConnection checks for that
     * case.
     */
    Connection connection;
    /**
     * False, so query does not log its SQL.
     */
    private static final boolean LOG_SQL = false;
    @Override
    public void initDao(String url) {
        connection = null;
        try {
            connection = DriverManager.getConnection(url);
            // Table setup runs on every successful connect, and its boolean result is not checked.
            createTable();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void closeConnection() {
        try {
            if (connection == null) {
                return;
            }
            connection.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void insertAll(List records) {
        // Unlike the other DAOs here, one combined check rejects both empty and mixed-type lists
        // with a single log message, before any statement is prepared.
        if(records.isEmpty() || (!records.stream().allMatch(element -> element instanceof CloudSubCategory))){
            LogUtilityProvider.getInstance().logOffline("List of subcategories empty or not CloudSubCategory.class");
            return;
        }

        try (PreparedStatement pstmt = connection.prepareStatement(SubCategorySql.replaceSubCategoryCommand());
             PreparedStatement pstmtName = connection.prepareStatement(SubCategorySql.replaceSubcategoryNameCommand())) {

            // Keys are subcategory rows and values are the matching name rows.
            Map<DatabaseSubCategory,DatabaseSubCategoryName> map = DatabaseUtilityBase.getDbSubCategories(records);

            pstmt.closeOnCompletion();

            for (DatabaseSubCategory key : map.keySet()) {
                DatabaseUtility.setUpInsertCommand(key,pstmt);
                pstmt.addBatch();
            }
            // The subcategory batch runs before any name row is added. If it throws, no names are
            // written, and rows already executed are not undone here.
            pstmt.executeBatch();

            pstmtName.closeOnCompletion();

            for (DatabaseSubCategoryName name : map.values()) {
                DatabaseUtility.setUpInsertCommand(name,pstmtName);
                pstmtName.addBatch();
            }
            pstmtName.executeBatch();

        }catch(SQLException e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean createTable() {
        // Commands run in order; the first failure returns false and the later commands are
        // skipped.
        try (Statement stmt = connection.createStatement()) {
            stmt.closeOnCompletion();

            stmt.execute(SubCategorySql.createTableIfNotExists());
            stmt.execute(SubCategorySql.createIndexOnTime());

            stmt.execute(SubCategorySql.createTableNameIfNotExists());
            stmt.execute(SubCategorySql.createIndexOnNameTable());

            stmt.execute(SubCategorySql.createTriggerOnDelete());

        }catch(SQLException e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public QueryResponse<DatabaseSubCategory> query(QueryToDatabase inputData, CatalogRepositoryQueryObserver observer) {

        List<DatabaseSubCategory> categories = new ArrayList<>();

        try (Statement stmt = connection.createStatement()) {
            stmt.closeOnCompletion();
            String sql="";

            // Outside get-all, the time flag takes priority and ignores the type. Otherwise only
            // RECORDS_UPDATED_RECENTLY and SUBCATEGORY_ALL_FOR_CATEGORY get a WHERE fragment, and
            // every other type queries with an empty one.
            if(!inputData.isGetAll()){

                if(inputData.isQueringTime()) {
                    sql = SubCategorySql.queringTime();
                } else {
                    String whereClause = "";
                    if (inputData.type == QueryToDbType.RECORDS_UPDATED_RECENTLY) {
                        whereClause = SubCategorySql.whereClauseRecordUpdatedRecently(inputData);
                    }
                    if (inputData.type == QueryToDbType.SUBCATEGORY_ALL_FOR_CATEGORY) {
                        whereClause = SubCategorySql.whereClauseQueryAllSubcategory();
                    }

                    sql = SubCategorySql.querySubcategory(whereClause, inputData);
                }
            } else {
                // Get-all ignores the type when building SQL.
                sql = SubCategorySql.queryAllSubcategoryRecords();
            }
            if(LOG_SQL){
                LogUtilityProvider.getInstance().logOffline("Using sql -> " + sql);
            }
            ResultSet rs = stmt.executeQuery(sql);

            // The time branch reads LAST_UPDATED_ITEM as updated_at text and any other time query
            // as an updated_time long. With no row, the response is empty.
            if(inputData.isQueringTime()){
                QueryResponse<DatabaseSubCategory> response = QueryResponse.emptyResponse();
                if(rs.next()){
                    if(inputData.type == QueryToDbType.LAST_UPDATED_ITEM){
                        response = QueryResponse.singleFieldResponse(rs.getString("updated_at"));
                    } else {
                        response = QueryResponse.singleFieldResponse(rs.getLong("updated_time"));
                    }
                }
                stmt.close();
                return response;
            }

            while (rs.next()) {
                // Unlike the furniture query, the language is applied while parsing each row
                // rather than by choosing a column in SQL.
                categories.add(DatabaseUtility.parseSubCategory(rs,inputData.getLanguage()));
            }
        }catch(SQLException e){
            e.printStackTrace();
        }
        return QueryResponse.listResponse(categories);
    }

    @Override
    public void deleteRecords() {

    }

    @Override
    public void deleteSingleRecord(String id) {

    }
}
