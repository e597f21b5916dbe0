/*
 * Stores and reads tag records over one JDBC connection that initDao opens. initDao also creates
 * the tag and tag-name tables, their indexes and a delete trigger, so it must run before other
 * calls. insertAll turns a list of CloudTag into tag rows and name rows and writes them as two
 * batches, tags first. query chooses SQL from the get-all flag and the type, can narrow get-all to
 * non-user tags, and returns a single timestamp field or a list of tags parsed in the request
 * language. deleteRecords removes records with one TagSql command, and SQLExceptions everywhere
 * are printed and swallowed.
 */
package com.sm.sweethome3d.furnituremanager.database.dao;

import com.sm.sweethome3d.furnituremanager.DatabaseUtility;
import com.sm.sweethome3d.furnituremanager.base.CatalogRepositoryQueryObserver;
import com.sm.sweethome3d.furnituremanager.base.DatabaseUtilityBase;
import com.sm.sweethome3d.furnituremanager.database.base.DaoInterface;
import com.sm.sweethome3d.furnituremanager.database.base.QueryResponse;
import com.sm.sweethome3d.furnituremanager.database.base.QueryToDatabase;
import com.sm.sweethome3d.furnituremanager.database.base.QueryToDbType;
import com.sm.sweethome3d.furnituremanager.database.models.DatabaseTag;
import com.sm.sweethome3d.furnituremanager.database.models.DatabaseTagName;
import com.sm.sweethome3d.furnituremanager.database.sql.TagSql;
import com.sm.sweethome3d.furnituremanager.network.models.CloudTag;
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

public class TagDao implements DaoInterface {
    /**
     * Set only by initDao, and stays null if connecting fails; closeConnection checks for that
     * case.
     */
    Connection connection;
    private static final boolean LOG_SQL = false;

    @Override
    public void initDao(String url) {
        connection = null;
        try {
            connection = DriverManager.getConnection(url);
            // Table setup runs on every successful connect, and its result is not checked.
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
        if(records.isEmpty()){
            LogUtilityProvider.getInstance().logOffline("List of elements is empty");
            return;
        }

        // Every element must be CloudTag; a single element of another type rejects the list and no
        // statement is prepared.
        if(records.stream().allMatch(element -> element instanceof CloudTag)){
            try (PreparedStatement pstm = connection.prepareStatement(TagSql.replaceTagCommand());
                 PreparedStatement pstmName = connection.prepareStatement(TagSql.replaceTagNameCommand())) {
                // Keys are tag rows and values are the matching name rows.
                Map<DatabaseTag,DatabaseTagName> map = DatabaseUtilityBase.getDbTags(records);

                //Insert tags
                pstm.closeOnCompletion();

                for (DatabaseTag key : map.keySet()) {
                    DatabaseUtility.setUpInsertCommand(key,pstm);
                    pstm.addBatch();
                }

                // The tag batch runs and its statement is closed before any name rows are batched.
                // try-with-resources closes it again on exit, which JDBC defines as having no
                // effect.
                pstm.executeBatch();
                pstm.close();

                //Insert titles(name)
                pstmName.closeOnCompletion();

                for (DatabaseTagName name : map.values()) {
                    DatabaseUtility.setUpInsertCommand(name,pstmName);
                    pstmName.addBatch();
                }
                pstmName.executeBatch();

            }catch(SQLException e){
                e.printStackTrace();
            }
        } else {
            LogUtilityProvider.getInstance().log("List of elements not matching CloudTag");
        }
    }

    @Override
    public boolean createTable() {
        try (Statement stmt = connection.createStatement()) {
            stmt.closeOnCompletion();

            // Commands run in order; the first failing command returns false and the rest are
            // skipped.
            stmt.execute(TagSql.createTableIfNotExists());
            stmt.execute(TagSql.createIndexOnUpdateIfNotExists());

            stmt.execute(TagSql.createNameTableIfNotExists());
            stmt.execute(TagSql.createIndexOnTagName());

            stmt.execute(TagSql.createTriggerOnDelete());

        }catch(SQLException e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public QueryResponse<DatabaseTag> query(QueryToDatabase inputData, CatalogRepositoryQueryObserver observer) {
        List<DatabaseTag> tags = new ArrayList<>();

        try (Statement stmt = connection.createStatement()) {
            stmt.closeOnCompletion();
            String sql;

            // Get-all uses the base query. For ALL_NON_USER_TAGS it appends the non-user WHERE
            // fragment directly to the end of that SQL string.
            if(inputData.isGetAll()){
                sql = TagSql.queringAll();
                if(inputData.getQueryType() == QueryToDbType.ALL_NON_USER_TAGS){
                    sql += TagSql.whereClauseForNonUserTags();
                }
            } else {
                // LAST_UPDATED_ITEM has its own query; every other type goes through queryTag with
                // the full request.
                if(inputData.type == QueryToDbType.LAST_UPDATED_ITEM) {
                    sql = TagSql.queryLastUpdatedItem();
                } else {
                    sql = TagSql.queryTag(inputData);
                }
            }

            ResultSet rs = stmt.executeQuery(sql);

            // The time flag, not the SQL choice above, decides how results are read.
            // LAST_UPDATED_ITEM yields updated_at and other time queries yield the
            // tag.updated_time column, both read as strings; with no row, the response is empty.
            if(inputData.isQueringTime()) {
                QueryResponse<DatabaseTag> response = QueryResponse.emptyResponse();
                if (rs.next()) {
                    if (inputData.type == QueryToDbType.LAST_UPDATED_ITEM) {
                        response = QueryResponse.singleFieldResponse(rs.getString("updated_at"));
                    } else {
                        response = QueryResponse.singleFieldResponse(rs.getString("tag.updated_time"));
                    }
                }
                stmt.close();
                return response;
            }

            while (rs.next()) {
                // Each row becomes one DatabaseTag, localized by the request language while
                // parsing.
                tags.add(DatabaseUtility.parseTag(rs, inputData.getLanguage()));
            }
        } catch(SQLException e){
            e.printStackTrace();
        }

        return QueryResponse.listResponse(tags);
    }


    @Override
    public void deleteRecords() {
        try (Statement stmt = connection.createStatement()) {
            stmt.closeOnCompletion();
            // Errors from the delete are printed and not reported to the caller.
            stmt.execute(TagSql.deleteRecords());

        }catch(SQLException e){
            e.printStackTrace();
        }
    }

    @Override
    public void deleteSingleRecord(String id) {

    }


}
