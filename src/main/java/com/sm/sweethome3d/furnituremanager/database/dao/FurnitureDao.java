/*
 * Stores and reads furniture catalog records in a JDBC database over one connection that initDao
 * opens. initDao also builds the tables, indexes and trigger that the other methods use, so it
 * must run before any insert, query or delete. insertAll turns a list of CloudFurniture into
 * database rows and writes them in four batches: furniture, tag links, brand links and names.
 * query picks a WHERE fragment and an SQL builder from the request's type and flags, runs the SQL,
 * and returns either one field (a timestamp or a count) or a parsed furniture list. Every
 * SQLException is printed and swallowed, so callers get an empty or partial result instead of an
 * error.
 */
package com.sm.sweethome3d.furnituremanager.database.dao;

import com.sm.sweethome3d.furnituremanager.DatabaseUtility;
import com.sm.sweethome3d.furnituremanager.base.CatalogRepositoryQueryObserver;
import com.sm.sweethome3d.furnituremanager.base.DatabaseUtilityBase;
import com.sm.sweethome3d.furnituremanager.database.base.DaoInterface;
import com.sm.sweethome3d.furnituremanager.database.base.QueryResponse;
import com.sm.sweethome3d.furnituremanager.database.base.QueryToDatabase;
import com.sm.sweethome3d.furnituremanager.database.base.QueryToDbType;
import com.sm.sweethome3d.furnituremanager.database.models.DatabaseFurniture;
import com.sm.sweethome3d.furnituremanager.database.models.DatabaseFurnitureName;
import com.sm.sweethome3d.furnituremanager.database.models.DatabaseFurnitureToBrand;
import com.sm.sweethome3d.furnituremanager.database.models.DatabaseFurnitureToTags;
import com.sm.sweethome3d.furnituremanager.database.models.DatabaseTagName;
import com.sm.sweethome3d.furnituremanager.database.sql.FurnitureSql;
import com.sm.sweethome3d.furnituremanager.network.models.CloudFurniture;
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

public class FurnitureDao implements DaoInterface {
    /**
     * Shared by every method and set only by initDao. It stays null if the connection attempt
     * fails; closeConnection then returns early, and the other methods would dereference null.
     */
    Connection connection;
    /**
     * When true, query logs every SQL string through logOffline before executing it.
     */
    private static final boolean LOG_SQL = true;

    @Override
    public void initDao(String url) {
        // Cleared first so that a failed getConnection leaves the field null instead of pointing
        // at a connection from an earlier call.
        connection = null;
        try {
            connection = DriverManager.getConnection(url);
            // Schema setup runs on every successful connect. Its boolean result is ignored here,
            // so a failed setup still leaves the connection open for use.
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
        // An empty list is logged and skipped before any statement is prepared.
        if(records.isEmpty()){
            LogUtilityProvider.getInstance().logOffline("List of elements is empty");
            return;
        }
        // All four statements are prepared up front, and try-with-resources closes them on every
        // exit path, including the non-CloudFurniture branch that writes nothing.
        try (PreparedStatement pstmtTags = connection.prepareStatement(FurnitureSql.replaceFurnitureToTagsCommand());
             PreparedStatement pstmtBrand = connection.prepareStatement(FurnitureSql.replaceFurnitureToBrandCommand());
             PreparedStatement pstmtFurniture = connection.prepareStatement(FurnitureSql.replaceFurnitureCommand());
             PreparedStatement pstmtName = connection.prepareStatement(FurnitureSql.replaceFurnitureNameCommand())) {
            // The whole list must be CloudFurniture; a single element of another type rejects the
            // entire list and nothing is written.
            if(records.stream().allMatch(element -> element instanceof CloudFurniture)){

                // Each key is a furniture row and its value is the matching name row, so the
                // furniture and name batches hold one row per map entry.
                Map<DatabaseFurniture,DatabaseFurnitureName> map = DatabaseUtilityBase.getDbFurniture(records);

                pstmtTags.closeOnCompletion();
                pstmtBrand.closeOnCompletion();
                pstmtFurniture.closeOnCompletion();
                // Each furniture adds one row to the furniture batch, one tag-link row per entry
                // in getTags, and at most one brand row. For example, a piece with tags [a, b] and
                // a brand adds 1, 2 and 1 rows.
                for (DatabaseFurniture key : map.keySet()) {
                    //Insert Furniture
                    DatabaseUtility.setUpInsertCommand(key,pstmtFurniture);
                    pstmtFurniture.addBatch();

                    //set up tags
                    for (String tag : key.getTags()) {
                        // Each link row pairs the furniture's getDbId with one tag string.
                        DatabaseUtility.setUpInsertCommand(new DatabaseFurnitureToTags(key.getDbId(),tag),pstmtTags);
                        pstmtTags.addBatch();
                    }

                    //set up brands
                    if(key.hasBrand()){
                        // The brand row copies the brand fields straight from the furniture
                        // object; pieces where hasBrand is false get no brand row.
                        DatabaseUtility.setUpInsertCommand(new DatabaseFurnitureToBrand(key.getDbId(),key.getBrandID(),key.getBrandInfo(),key.getIrlPhoto(),key.getPurchaseUrl(),key.getBrandProductCode(),key.getCollectionID(),key.getAvailableDimens()),pstmtBrand);
                        pstmtBrand.addBatch();
                    }
                }
                // Execute all pstmt batches
                pstmtFurniture.executeBatch();
                pstmtTags.executeBatch();
                pstmtBrand.executeBatch();

                //Insert names of each furniture
                pstmtName.closeOnCompletion();
                // Name rows are batched only after the other three batches succeed, in the map's
                // value iteration order.
                for (DatabaseFurnitureName name : map.values()) {
                    DatabaseUtility.setUpInsertCommand(name,pstmtName);
                    pstmtName.addBatch();
                }
                pstmtName.executeBatch();
            } else {
                LogUtilityProvider.getInstance().log("List of elements not matching CloudFurniture");
            }
        } catch(SQLException e){
            e.printStackTrace();
        }

    }

    @Override
    public boolean createTable() {
        // One Statement runs every setup command in sequence. The first failure stops the rest and
        // returns false, and whatever already ran stays in place.
        try (Statement stmt = connection.createStatement()) {
            stmt.closeOnCompletion();

            //create tables
            stmt.execute(FurnitureSql.createTableIfNotExists());

            //create the name table, and indexes for furniture for using filter commands
            stmt.execute(FurnitureSql.createNameTableIfNotExists());

            stmt.execute(FurnitureSql.createIndexOnCategoryAndHiddenIfNotExists());
            stmt.execute(FurnitureSql.createIndexOnSubcategoryAndHiddenIfNotExists());

            stmt.execute(FurnitureSql.createIndexOnTimeIfNotExists());
            stmt.execute(FurnitureSql.createIndexOnTableNameIfNotExists());

            stmt.execute(FurnitureSql.createTableFurnitureToTagsIfNotExists());

            stmt.execute(FurnitureSql.createTriggerOnDelete());

            stmt.execute(FurnitureSql.createTableFurnitureToBrandsIfNotExists());

        }catch(SQLException e){
            e.printStackTrace();
            return false;
        }
        return true;
    }
    /**
     * Returns the matching furniture as a list, or a single field for time and count queries.
     */
    @Override
    public QueryResponse<DatabaseFurniture> query(QueryToDatabase inputData, CatalogRepositoryQueryObserver observer) {
        // Filled only on the list path. Time and count queries return before it is touched, and
        // after an SQLException it is returned as it stands, possibly empty or partly filled.
        List<DatabaseFurniture> furnitureList = new ArrayList<>();
        try (Statement stmt = connection.createStatement()) {
            stmt.closeOnCompletion();

            String whereClause = "";
            String query;
            String language = inputData.getLanguage();
            // The name and tag text columns are chosen for the request language and passed into
            // the SQL builders, so localization is decided in SQL rather than while parsing rows.
            String nameColumn = DatabaseFurnitureName.translationColumnCommand(language);
            String tagColumn = DatabaseTagName.translationColumnCommand(language);

            if(!inputData.isGetAll()){
                switch (inputData.getQueryType()) {
                    // Count queries and category browsing share the category WHERE fragment; for
                    // example, COUNT_FURNITURE_FOR_SUBCATEGORY also gets whereClauseByCategory
                    // here.
                    case COUNT_FURNITURE_FOR_CATEGORY, COUNT_FURNITURE_FOR_SUBCATEGORY, COUNT_FURNITURE_FOR_SEARCH_TERM, FURNITURE_BY_CATEGORY:
                        whereClause = FurnitureSql.whereClauseByCategory(inputData);
                        break;
                    // These types keep an empty WHERE fragment.
                    case LAST_UPDATED_ITEM, LAST_UPDATED_ITEM_TIMESTAMP, FURNITURE_BY_NAME:
                        break;
                    case FURNITURE_BY_SUBCATEGORY:
                        whereClause = FurnitureSql.whereClauseBySubcategory(inputData);
                        break;
                    case FURNITURE_BY_SEARCH_TERM:
                        whereClause = FurnitureSql.whereClauseBySearchTerm(inputData,tagColumn);
                        break;
                    // Both combined search types build the same fragment as a plain search, from
                    // inputData and the localized tag column.
                    case FURNITURE_BY_SEARCH_TERM_AND_CATEGORY:
                        whereClause = FurnitureSql.whereClauseBySearchTerm(inputData,tagColumn);
                        break;
                    case FURNITURE_BY_SEARCH_TERM_AND_SUBCATEGORY:
                        whereClause = FurnitureSql.whereClauseBySearchTerm(inputData,tagColumn);
                        break;
                    case RECORDS_UPDATED_RECENTLY:
                        whereClause = FurnitureSql.whereRecordsUpdatedRecently(inputData);
                        break;
                    case SINGLE_RECORD_QUERY:
                        whereClause = FurnitureSql.whereSingleRecordsQuery(inputData);
                        break;
                    default:
                        // Any type not listed returns an empty response before any SQL is built or
                        // run.
                        return QueryResponse.emptyResponse();
                }

                // Flags on inputData, not the switch, pick the builder, and the time flag wins
                // over the count flag. Only the plain furniture query receives whereClause;
                // queryFurnitureCount gets inputData instead. For example,
                // FURNITURE_BY_SUBCATEGORY with neither flag sends the subcategory fragment into
                // queryFurniture.
                if(inputData.isQueringTime()) {
                    query = FurnitureSql.queringTime(false);
                } else if(inputData.isQueringFurnitureCount()) {
                    query = FurnitureSql.queryFurnitureCount(nameColumn, tagColumn, inputData);
                } else {
                    query = FurnitureSql.queryFurniture(nameColumn,tagColumn,whereClause,inputData);
                }
                } else { //Get all
                // Get-all skips the switch entirely; the only type distinction is whether the type
                // is ALL_USER_DATA, passed as a boolean.
                query = FurnitureSql.allUserFurniture(nameColumn,tagColumn,(inputData.getQueryType() == QueryToDbType.ALL_USER_DATA));

            }
            if(LOG_SQL){
                LogUtilityProvider.getInstance().logOffline("Using sql -> " + query);
            }
            ResultSet rs = stmt.executeQuery(query);

            QueryResponse<DatabaseFurniture> response = QueryResponse.emptyResponse();

            // The same flags decide how the result set is read, so a get-all request with a time
            // or count flag is also read as a single field.
            if(inputData.isQueringTime()){
                if(rs.next()){
                    // LAST_UPDATED_ITEM reads updated_at as text, and other time queries read
                    // updated_time_mills as a long. With no row, the response stays empty.
                    if(inputData.type == QueryToDbType.LAST_UPDATED_ITEM){
                        response = QueryResponse.singleFieldResponse(rs.getString("updated_at"));
                    } else {
                        response = QueryResponse.singleFieldResponse(rs.getLong("updated_time_mills"));
                    }
                }
                // The try-with-resources block closes the statement again after this explicit
                // close; JDBC defines closing an already closed Statement as having no effect.
                stmt.close();
                return response;
            }
            if(inputData.isQueringFurnitureCount()){
                if(rs.next()){
                    // The count is read by the column label COUNT(*), so the count SQL must leave
                    // that aggregate without an alias.
                    response = QueryResponse.singleFieldResponse(rs.getInt("COUNT(*)"));
                    if(LOG_SQL){
                        LogUtilityProvider.getInstance().logOffline("QueryType: " + inputData.type + " result->" + response.getFieldResponse());
                    }
                }
                stmt.close();
                return response;
            }

            // Each row becomes one DatabaseFurniture through parseFurniture, in the order the SQL
            // returns them.
            while (rs.next()) {
                furnitureList.add(DatabaseUtility.parseFurniture(rs));
            }
        }catch(SQLException e){
            e.printStackTrace();
        }
        return QueryResponse.listResponse(furnitureList);
    }

    @Override
    public void deleteRecords() {
        try (Statement stmt = connection.createStatement()) {
            stmt.closeOnCompletion();

            // Removes records with a single FurnitureSql command; errors are printed and not
            // reported to the caller.
            stmt.execute(FurnitureSql.deleteRecords());
        }catch(SQLException e){
            e.printStackTrace();
        }
    }

    @Override
    public void deleteSingleRecord(String id) {
        try (Statement stmt = connection.createStatement()) {
            stmt.closeOnCompletion();

            // The id is passed to FurnitureSql.deleteSingleRecord, which builds the full statement
            // text; it runs on a plain Statement with no bound parameters.
            stmt.execute(FurnitureSql.deleteSingleRecord(id));
        }catch(SQLException e){
            e.printStackTrace();
        }
    }
}
