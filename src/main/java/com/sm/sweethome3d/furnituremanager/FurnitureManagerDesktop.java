/*
 * Keeps a furniture catalog in step with a local SQLite database and a remote API. sync loads a
 * valid remote config, prepares the application folder, installs the bundled database snapshot
 * when needed, opens the DAOs, pulls records changed since the last stored update for each asset
 * type, then copies the incoming catalog and merges its user pieces into the database. Both
 * mergeCatalogs methods go through manageUserFurniture, which swaps each user category in the
 * catalog for its database-backed category. Cached files under webAssets are deleted whenever the
 * records that own them are replaced. The repository, folder and config fields are set only by
 * sync, so every other method needs sync to have run first.
 */
package com.sm.sweethome3d.furnituremanager;

import com.ralranor.sweethome3d.model.CatalogPieceOfFurniture;
import com.ralranor.sweethome3d.model.Content;
import com.ralranor.sweethome3d.model.FurnitureCatalog;
import com.ralranor.sweethome3d.model.FurnitureCategory;
import com.ralranor.sweethome3d.swing.PhotoPanel;
import com.ralranor.sweethome3d.tools.OperatingSystem;
import com.ralranor.sweethome3d.tools.URLContent;
import com.sm.sweethome3d.analytics.base.AnalyticsData;
import com.sm.sweethome3d.analytics.base.AnalyticsManager;
import com.sm.sweethome3d.dialogs.DialogManager;
import com.sm.sweethome3d.furnituremanager.base.ApiManagerConfig;
import com.sm.sweethome3d.furnituremanager.base.CatalogRepositoryDesktop;
import com.sm.sweethome3d.furnituremanager.base.CatalogRepositoryProvider;
import com.sm.sweethome3d.furnituremanager.base.DatabaseLinkedType;
import com.sm.sweethome3d.furnituremanager.base.FurnitureManagerInterface;
import com.sm.sweethome3d.furnituremanager.base.UserCatalogImportedProvider;
import com.sm.sweethome3d.furnituremanager.base.UserCatalogImporterResult;
import com.sm.sweethome3d.furnituremanager.base.UserFurnitureImportKey;
import com.sm.sweethome3d.furnituremanager.database.dao.BrandDao;
import com.sm.sweethome3d.furnituremanager.database.dao.CategoryDao;
import com.sm.sweethome3d.furnituremanager.database.dao.FurnitureDao;
import com.sm.sweethome3d.furnituremanager.database.dao.SubCategoryDao;
import com.sm.sweethome3d.furnituremanager.database.dao.TagDao;
import com.sm.sweethome3d.furnituremanager.database.models.DatabaseCategory;
import com.sm.sweethome3d.furnituremanager.database.models.DatabaseModel;
import com.sm.sweethome3d.furnituremanager.database.models.DatabaseSubCategory;
import com.sm.sweethome3d.furnituremanager.network.BrandsResponse;
import com.sm.sweethome3d.furnituremanager.network.CategoryResponse;
import com.sm.sweethome3d.furnituremanager.network.ModelResponse;
import com.sm.sweethome3d.furnituremanager.network.NetworkModel;
import com.sm.sweethome3d.furnituremanager.network.QueryType;
import com.sm.sweethome3d.furnituremanager.network.SubCategoryResponse;
import com.sm.sweethome3d.furnituremanager.network.TagsResponse;
import com.sm.sweethome3d.furnituremanager.network.models.CloudCategory;
import com.sm.sweethome3d.furnituremanager.network.models.CloudFurniture;
import com.sm.sweethome3d.furnituremanager.network.models.CloudSubCategory;
import com.sm.sweethome3d.remoteconfig.RemoteConfigUtility;
import com.sm.sweethome3d.remoteconfig.models.RemoteConfig;
import com.sm.sweethome3d.utils.UserPrefUtility;
import com.sm.sweethome3d.utils.base.LogUtilityProvider;
import com.sm.sweethome3d.utils.base.SystemUtility;
import com.sm.sweethome3d.utils.base.TestContants;
import com.sm.sweethome3d.utils.desktop.HttpUtility;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public class FurnitureManagerDesktop implements FurnitureManagerInterface {

    /**
     * Set to true after the first queryServerContent call, so later sync calls on the same
     * instance skip every server query. It is set even when the responses were empty.
     */
    boolean initApiCallsDone = false;
    /**
     * Empty until sync sets it. It always ends with a separator, so file names are appended
     * directly, as in getDefaultAppFolder()+"database.db".
     */
    String defaultAppFolder = "";

    /**
     * Stays null until sync finds a valid config. queryFromServer passes it to every endpoint
     * call.
     */
    ApiManagerConfig apiConfig = null;
    CatalogRepositoryDesktop furnitureRepository;
    /**
     * Rebuilt from every piece by the catalog-wide mergeCatalogs and appended to by the
     * single-piece merge. manageUserFurniture looks pieces up here by id to tell default-catalog
     * pieces from user pieces.
     */
    ArrayList<CatalogPieceOfFurniture> userFurniture = new ArrayList<>();
    /**
     * Holds the categories and pieces of the catalog as sync received them, before mergeCatalogs
     * deletes and re-adds categories.
     */
    FurnitureCatalog originalCatalog = null;

    @Override
    public void sync(FurnitureCatalog catalog, String currentLang){

        // The saved config is tried first, and the remote query runs only when it is missing or
        // invalid. If both fail, sync returns before any field is set.
        RemoteConfig config = UserPrefUtility.getSavedConfig();

        if(config == null || config.getApiManagerConfig() == null || config.getApiManagerConfig().isNotValid()){
            LogUtilityProvider.getInstance().log("Config is null/absent in furnitureManagerDesktop. Trying to fetch again..."+config);
            config = RemoteConfigUtility.queryRemoteConfig();
            if(config == null || config.getApiManagerConfig() == null || config.getApiManagerConfig().isNotValid()){
                LogUtilityProvider.getInstance().log("Config is not there in furnitureManagerDesktop. Nothing to do"+config);
               return;
            } else
                LogUtilityProvider.getInstance().log("Config is OK in furnitureManagerDesktop");
        }

        apiConfig = config.getApiManagerConfig();


        // The cast needs the provider to return the desktop repository. It sits outside the try
        // block, so a ClassCastException here leaves sync.
        furnitureRepository = (CatalogRepositoryDesktop) CatalogRepositoryProvider.getRepository();

        try {
            defaultAppFolder = OperatingSystem.getDefaultApplicationFolder().getAbsolutePath()+File.separator;

            File appFolder = new File(defaultAppFolder);
            if(!appFolder.exists()){
                appFolder.mkdirs();
            }

            // The order matters here. The snapshot step may replace database.db, the DAOs are then
            // opened on the resulting path, and only after that are the server queries made, so
            // their modified_after dates come from the data now on disk.
            initDatabase(insertSnapshotIfNeeded());
            queryServerContent();
            furnitureRepository.initLang(currentLang);
            furnitureRepository.initRemoteConfig(config);
            furnitureRepository.getBrandsByName(0,0,null);

            if(OperatingSystem.isMacOSX() ){
                DialogManager.getInstance().showSplashScreenWithLoading(false);
            }

            // The copy is filled before mergeCatalogs runs, because the merge removes each user
            // category from the catalog and re-adds its pieces under database categories.
            originalCatalog = new FurnitureCatalog();

            for(FurnitureCategory cat : catalog.getCategories()){
                for(CatalogPieceOfFurniture fur : cat.getFurniture()){
                    originalCatalog.add(cat,fur);
                }
            }
            // Passing true deletes every user-created database record first, so the user
            // categories and pieces are inserted again from the catalog as it is now.
            mergeCatalogs(catalog, true);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public FurnitureCategory mergeCatalogs(CatalogPieceOfFurniture pieceOfFurniture, boolean isDelete, FurnitureCategory category, FurnitureCatalog catalog) {

        if(isDelete){
            //delete from local db -> remove from model.getCategory() if last item
            CatalogPieceOfFurniture pieceOfFurnitureToBeDeleted = null;
            FurnitureCategory parentCategory  = null;

                LogUtilityProvider.getInstance().logOffline("Trying to delete user furniture: " + pieceOfFurniture.getId() + " name " + pieceOfFurniture.getName());
                for (FurnitureCategory catalogCategory : catalog.getCategories()) {
                    for (CatalogPieceOfFurniture foundPiece : catalogCategory.getFurniture()) {
                        // A user piece is matched when it is modifiable and has the deleted
                        // piece's name. The break leaves only the inner loop, so a match in a
                        // later category replaces an earlier one.
                        if (foundPiece.isModifiable() && foundPiece.getName().equals(pieceOfFurniture.getName())) {
                            LogUtilityProvider.getInstance().logOffline("Deleting user pieceOfFurniture: " + pieceOfFurniture.getId());
                            furnitureRepository.deletePieceOfFurniture(pieceOfFurniture);
                            pieceOfFurnitureToBeDeleted = foundPiece;
                            parentCategory = catalogCategory;
                            break;
                        }
                    }
                }

            LogUtilityProvider.getInstance().logOffline("Deleted piece had category, maybe in catalog or db ->: " + pieceOfFurniture.getCategory().getWebId());
                // The count is taken after the deletion above. For example, a user category whose
                // only piece was just deleted counts 0, so its database row is removed as well.
                if (furnitureRepository.getFurnitureCount(pieceOfFurniture.getCategory(), null) == 0) {
                    //delete category
                    furnitureRepository.deleteUserCategory(pieceOfFurniture.getCategory().getWebId());
                }
                //remove from get Catalog -> and readd piece to this fake category

                if(pieceOfFurnitureToBeDeleted!=null) {
                    try {
                        catalog.delete(pieceOfFurnitureToBeDeleted);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            if(parentCategory!=null) {
                parentCategory.add(pieceOfFurniture);
                catalog.delete(pieceOfFurniture);
            }
            return null;
        }

        LogUtilityProvider.getInstance().log("Creating/Updating user added pieceOfFurniture into Manager...");
        // Marks the piece with the user-import options before it is read into cloud furniture
        // below.
        pieceOfFurniture.setImportOptions(UserFurnitureImportKey.forPreferences());
        // This local list holds only the one piece. The userFurniture field is appended to
        // separately below.
        List<CatalogPieceOfFurniture> singlePieceList = List.of(pieceOfFurniture);

        // The map is keyed by the given category, so the lookup below uses that same object.
        Map<FurnitureCategory, CloudCategory> userCustomCategories = UserCatalogImportedProvider.getInstance().readCategories(List.of(category));

        CloudCategory newDbCategory = userCustomCategories.get(category);
        // The new category takes the id of the imported cloud category and keeps the name and icon
        // of the given one. Because the piece now has a category that differs from the map key,
        // manageUserFurniture falls back to the piece's own category web id when it looks for its
        // group.
        FurnitureCategory newFurnitureCategory = new FurnitureCategory(newDbCategory.getId(), category.getName(), category.getIcon());
        pieceOfFurniture.setCategory(newFurnitureCategory);
        this.userFurniture.add(pieceOfFurniture);
        LogUtilityProvider.getInstance().log("Inserting piece: " + pieceOfFurniture.getName() + " "+pieceOfFurniture.getCategory());
        // Passing the piece makes manageUserFurniture add it to the rebuilt database category,
        // even though it may not be among the catalog pieces it gathers.
        manageUserFurniture(userCustomCategories, UserCatalogImportedProvider.getInstance().readFurniture(singlePieceList), catalog, pieceOfFurniture);

        // manageUserFurniture re-sets the piece's category to the database category when one is
        // found and the piece is not from the default catalog. In that case the result is the
        // database category; otherwise it is the category created above.
        return pieceOfFurniture.getCategory();
    }

    @Override
    public void mergeCatalogs(FurnitureCatalog catalog, boolean isFirstStart) {
        LogUtilityProvider.getInstance().logOffline("Merge Catalogs launched...");
        if (isFirstStart) {
            furnitureRepository.deleteAllUserCreatedRecords();
        }

        final Date now = new Date();
        // The list is rebuilt from every piece in the catalog, default ones included.
        // manageUserFurniture relies on this to look up each piece's fromDefaultCatalog flag by
        // id.
        this.userFurniture.clear();
        for(FurnitureCategory category : catalog.getCategories()){
            LogUtilityProvider.getInstance().logOffline("Found local Category "+category.getName()+" with furniture#: "+category.getFurnitureCount() + " hasIcon? " +(category.getIcon()!=null));
            userFurniture.addAll(category.getFurniture());
        }

        manageUserFurniture(UserCatalogImportedProvider.getInstance().readCategories(catalog.getCategories()),
                   UserCatalogImportedProvider.getInstance().readFurniture(userFurniture), catalog, null);

        // Integer division by 1000 gives whole seconds, so a run of 2500 ms logs 2.
        LogUtilityProvider.getInstance().logOffline("Catalog merged in seconds: "+((new Date().getTime() - now.getTime()) / 1000));

    }

    /**
     * For each imported category, this finds or creates the database category and its "all"
     * subcategory, then inserts the category's user models. It then replaces the category in the
     * catalog with the database category holding the same pieces. When pieceOfFurniture is
     * non-null, it runs in single-piece mode.
     */
    private void manageUserFurniture(final Map<FurnitureCategory, CloudCategory> importedCategories,
                                     final UserCatalogImporterResult importedFurniture, FurnitureCatalog catalog,
                                     CatalogPieceOfFurniture pieceOfFurniture) {

            //group imported furniture by category and give each piece a unique user catalog id
            Map<String, List<CloudFurniture>> cloudFurnitureMap = new HashMap<>();
            int i = 0;
            for(CloudFurniture cloudFurniture : importedFurniture.getFurnitureList()) {
                List<CloudFurniture> furnitureList = cloudFurnitureMap.get(cloudFurniture.getCategoryId());
                if(furnitureList==null){
                    furnitureList = new ArrayList<>();
                }
                // Ids take the form <current millis>_<index>. The running index keeps them
                // distinct when several pieces are stamped within the same millisecond, as in
                // <millis>_0 and <millis>_1.
                cloudFurniture.updateIdForUserCatalog(new Date().getTime()+"_"+i);
                furnitureList.add(cloudFurniture);
                cloudFurnitureMap.put(cloudFurniture.getCategoryId(), furnitureList);
                i++;
            }

            // Tags from the whole import are inserted once, before the per-category loop.
            furnitureRepository.insertAssets(importedFurniture.getTagsList(), DatabaseLinkedType.TAG);

            // This one bundled icon is copied for every "all" subcategory created below, whether
            // the category is new or already existed.
            Content defaultSubCategoryIcon = new URLContent(PhotoPanel.class.getResource("resources/icons/web_all_subcat.png"));

            for (FurnitureCategory category : importedCategories.keySet()) {
                CloudCategory cloudCategory = importedCategories.get(category);
                DatabaseCategory existingCategory = furnitureRepository.findMatchingCategory(cloudCategory);
                LogUtilityProvider.getInstance().logOffline("####Found db category for categoryId: " + cloudCategory.getId() + " ; " + existingCategory);
                String dbCategoryId;
                String dbSubCategoryId;
                if (existingCategory != null) { //reuse existing category, create its "all" subcategory if missing
                    dbCategoryId = existingCategory.getDbId();
                    // An existing category may lack its "all" subcategory. One is built from the
                    // category and its icon is stored under webAssets/categories/<subcategory
                    // id>.png before the row is inserted.
                    DatabaseSubCategory subCategory = furnitureRepository.findSubCategoryAll(existingCategory);
                    if(subCategory == null){
                        CloudSubCategory cloudSubCategory = new CloudSubCategory(existingCategory);
                        dbSubCategoryId = cloudSubCategory.getId();
                        copyContentToDestination(defaultSubCategoryIcon, getDefaultAppFolder() + "webAssets/categories/" +
                                dbSubCategoryId + ".png");
                        furnitureRepository.insertAssets(List.of(cloudSubCategory), DatabaseLinkedType.SUBCATEGORY);
                    } else {
                        dbSubCategoryId = subCategory.getDbId();
                    }
                }
                else { //insert if doesn't exist in db, or save asset locations
                    LogUtilityProvider.getInstance().logOffline("Inserting new category into db: " + cloudCategory);
                    // The category is flagged as a local user category before it is inserted, so
                    // the stored row carries that flag.
                    cloudCategory.setAsLocalUserCategory();
                    furnitureRepository.insertAssets(List.of(cloudCategory), DatabaseLinkedType.CATEGORY);
                    // A category without an icon gets the bundled web category icon, so every
                    // inserted category has an icon file on disk.
                    Content catIcon = category.getIcon();
                    if(catIcon == null){
                        catIcon = new URLContent(PhotoPanel.class.getResource("resources/icons/webcategory_icon.png"));
                    }

                    //save catIcon
                    copyContentToDestination(catIcon, getDefaultAppFolder() + "webAssets/categories/" + cloudCategory.getId() + ".png");

                    dbCategoryId = cloudCategory.getId();
                    CloudSubCategory cloudSubCategory = new CloudSubCategory(cloudCategory);
                    LogUtilityProvider.getInstance().logOffline("Inserting new subcategory-all into db: " + cloudSubCategory );
                    furnitureRepository.insertAssets(List.of(cloudSubCategory), DatabaseLinkedType.SUBCATEGORY);
                    dbSubCategoryId = cloudSubCategory.getId();
                    //save subcategory icon
                    copyContentToDestination(defaultSubCategoryIcon, getDefaultAppFolder() + "webAssets/categories/" + dbSubCategoryId + ".png");

                }
                // Pieces were grouped by category id, so the group is found by this category's web
                // id.
                List<CloudFurniture> furnitures = cloudFurnitureMap.get(category.getWebId());

                // This fallback is used only in single-piece mode, where the piece was moved to a
                // new category whose web id may differ from the map key's.
                if(pieceOfFurniture!= null && furnitures == null){
                    furnitures = cloudFurnitureMap.get(pieceOfFurniture.getCategory().getWebId());
                    LogUtilityProvider.getInstance().logOffline("Importing single piece -> "+ pieceOfFurniture.getName()+" "
                    +pieceOfFurniture.getCategory().getWebId());
                }
                // A category whose pieces were all left out of the import has no group.
                if(furnitures == null){
                    furnitures = new ArrayList<>();
                }

                String rootLocation = new File(getDefaultAppFolder(), "webAssets").getPath();
                File userFolder = new File(rootLocation, "models/userCatalog");
                if(!userFolder.exists())
                    userFolder.mkdirs();

                // Default-catalog pieces are removed from the group here, so only user pieces are
                // stored as models. This changes the list held in cloudFurnitureMap.
                furnitures.removeIf(cloudFurniture -> cloudFurniture.isFromDefaultCatalog());

                for(CloudFurniture cloudFurniture : furnitures) {
                    cloudFurniture.setCategoryId(dbCategoryId);
                    cloudFurniture.setSubcategoryId(dbSubCategoryId);
                    cloudFurniture.updateIconAndModelUserFurniture();
                }
                furnitureRepository.insertAssets(furnitures, DatabaseLinkedType.MODEL);
                // The pieces are gathered before deleteCategory removes the category with its
                // furniture. The match uses FurnitureCategory.equals, and only the first match is
                // taken.
                List<CatalogPieceOfFurniture> tempUserFurnitures = new ArrayList<>();
                for(FurnitureCategory tempCategory : catalog.getCategories()){
                    if(tempCategory.equals(category)){
                        tempUserFurnitures.addAll(tempCategory.getFurniture());
                        break;
                    }
                }
                catalog.deleteCategory(category);
                // The category is read back from the database after insertion. If none is found,
                // the category stays deleted from the catalog and its gathered pieces are not
                // re-added.
                FurnitureCategory dbCategory = furnitureRepository.getCategoryById(dbCategoryId);
                if(dbCategory!=null){
                    if(pieceOfFurniture!=null){
                        tempUserFurnitures.add(pieceOfFurniture);
                    }
                    LogUtilityProvider.getInstance().log("Found dbCategory to replace "+category.getName()+" furnitures #:" +tempUserFurnitures.size() );
                    for(CatalogPieceOfFurniture piece : tempUserFurnitures){
                       //don't add pieces that come from the default catalog

                        boolean isDefault = false;
                        // A piece counts as default only when userFurniture holds an entry with
                        // the same non-null id whose fromDefaultCatalog is true. A piece that is
                        // not found is treated as a user piece.
                        for(CatalogPieceOfFurniture existingPiece : userFurniture){
                            if(existingPiece.getId()!= null && existingPiece.getId().equals(piece.getId())){
                                isDefault = existingPiece.fromDefaultCatalog();
                                break;
                            }
                        }

                        if(!isDefault) { //skip if is a default piece
                            piece.setCategory(dbCategory);
                            catalog.add(dbCategory, piece);
                        }
                    }
                }
            }
            // This clears the caller's map once every category has been processed.
            importedCategories.clear();

        LogUtilityProvider.getInstance().log("####Merge catalogs done...");
    }

    /**
     * Writes the content's stream to savePath, overwriting any existing file. A null content is
     * logged and skipped, and an IOException is printed rather than thrown, so callers continue
     * either way.
     */
    private void copyContentToDestination(Content content, String savePath){
        if(content == null){
            LogUtilityProvider.getInstance().logOffline("Content is null for path: " + savePath);
            return;
        }

    try {
        if(!new File(savePath).exists()) {
            new File(savePath).mkdirs();
            File newFile = new File(savePath);
            newFile.createNewFile();
        }

        LogUtilityProvider.getInstance().logOffline("Content "+content+" saved to: " + savePath);

        // try-with-resources closes the content stream even when the copy fails.
        try (InputStream in = content.openStream()) {
            Files.copy(in, Paths.get(savePath), StandardCopyOption.REPLACE_EXISTING);
        }
    } catch (IOException e){
        e.printStackTrace();
    }
    }

    /**
     * Decides whether to install the bundled database snapshot and returns the database path. The
     * snapshot is skipped only when the saved version equals FURNITURE_MANAGER_VERSION and
     * database.db exists. With no database, the contents of webAssets are wiped. With an older
     * database, the latest update timestamps per type are read first, and after the copy the
     * cached files of snapshot records newer than those timestamps are deleted.
     */
    private String insertSnapshotIfNeeded() {
        Path dbPath = Paths.get(getDefaultAppFolder()+"database.db");

        Long lastCategoryTimestamp = null,
                lastSubCategoryTimestamp = null,
                lastModelTimestamp = null;

        String importedVersion = UserPrefUtility.getLastImportedSnapshotVersion();

        if(importedVersion.equals(TestContants.FURNITURE_MANAGER_VERSION) && dbPath.toFile().exists()) { //skip snapshot import
            LogUtilityProvider.getInstance().log("No need to import db snapshot");
        } else {
            //delete all assets in webAssets
            if(!dbPath.toFile().exists()){
                if(new File(getDefaultAppFolder()+"webAssets").exists()) {
                    // Deepest first, so each folder is empty when it is deleted; webAssets stays.
                    Path webAssets = Paths.get(getDefaultAppFolder()+"webAssets");
                    try (Stream<Path> assets = Files.walk(webAssets)) {
                        assets.sorted(Comparator.reverseOrder()).filter(path -> !path.equals(webAssets))
                                .forEach(path -> path.toFile().delete());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {

                // Opens the old database so its latest category, subcategory and model timestamps
                // can be read before the file is overwritten.
                initDatabase(dbPath.toFile().getAbsolutePath());

                //remember the timestamps of the existing database
                lastCategoryTimestamp = furnitureRepository.getLastUpdatedTimestampForModel(DatabaseLinkedType.CATEGORY, null);
                lastSubCategoryTimestamp = furnitureRepository.getLastUpdatedTimestampForModel(DatabaseLinkedType.SUBCATEGORY, null);
                lastModelTimestamp = furnitureRepository.getLastUpdatedTimestampForModel(DatabaseLinkedType.MODEL, null);

                furnitureRepository.clearDatabaseReferences();
            }

            LogUtilityProvider.getInstance().logOffline("Importing DB snapshot");
            try {
                // The -shm and -wal files belong to the old database in WAL mode. They are removed
                // so they are not applied to the newly copied file.
                File file = new File(getDefaultAppFolder()+"database.db-shm");
                if(file.exists())
                    file.delete();

                file = new File(getDefaultAppFolder()+"database.db-wal");
                if(file.exists())
                    file.delete();

                try (InputStream in = FurnitureManagerDesktop.class.getResource("resources/furniture.db").openStream()) {
                    Files.copy(in, Paths.get(getDefaultAppFolder()+"database.db"), StandardCopyOption.REPLACE_EXISTING);
                }
                // The DAOs are reopened on the copied file so the queries below read the snapshot
                // rather than the old data.
                initDatabase(dbPath.toFile().getAbsolutePath());

                //delete assets of records updated after the remembered timestamps
                deleteAssetsForUpdatedRecords(DatabaseLinkedType.CATEGORY, lastCategoryTimestamp);
                deleteAssetsForUpdatedRecords(DatabaseLinkedType.SUBCATEGORY, lastSubCategoryTimestamp);
                deleteAssetsForUpdatedRecords(DatabaseLinkedType.MODEL, lastModelTimestamp);

                LogUtilityProvider.getInstance().log("Snapshot imported!");
                // Saved only after a good copy, so a failed import is tried again at the next start.
                UserPrefUtility.updateLastImportedSnapshotVersion(TestContants.FURNITURE_MANAGER_VERSION);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // References are cleared on every path. sync then reopens the DAOs on the returned path.
        furnitureRepository.clearDatabaseReferences();
        return dbPath.toFile().getAbsolutePath();
    }


    /**
     * On macOS, points the SQLite native library path at the architecture subfolder of
     * java.library.path. It then opens a short-lived connection to switch the file to WAL journal
     * mode, which SQLite keeps in the file. Finally it gives the repository five fresh DAOs that
     * all share the same JDBC URL.
     */
    private void initDatabase(String dbPath){
        try{
            if (System.getProperty("runningFromMacos") != null) {
                System.setProperty("org.sqlite.lib.path",
                        System.getProperty("java.library.path") + "/" + SystemUtility.getInstance().macOsArc());
            }
            try (Connection conn = DriverManager.getConnection("jdbc:sqlite:"+ dbPath);
                 Statement stmt = conn.createStatement()) {
                // execute returns true when the statement yields a result set, so the logged value
                // reports that and not the journal mode that results.
                boolean isWAL = stmt.execute( "PRAGMA journal_mode=WAL" );
                LogUtilityProvider.getInstance().logOffline("Db set to WAL?"+isWAL);
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        CategoryDao categoryDao = new CategoryDao();
        categoryDao.initDao("jdbc:sqlite:"+dbPath);

        SubCategoryDao subCategoryDao = new SubCategoryDao();
        subCategoryDao.initDao("jdbc:sqlite:"+dbPath);

        FurnitureDao furnitureDao = new FurnitureDao();
        furnitureDao.initDao("jdbc:sqlite:"+dbPath);

        TagDao tagDao = new TagDao();
        tagDao.initDao("jdbc:sqlite:"+dbPath);

        BrandDao brandDao = new BrandDao();
        brandDao.initDao("jdbc:sqlite:"+dbPath);

        furnitureRepository.initDaos(categoryDao, subCategoryDao, furnitureDao, tagDao, brandDao);
    }

    /**
     * Deletes the cached icon, 512 preview and model file of every record of this type updated
     * after the timestamp. It reads the records in pages of 5000 rows. For example, 12000 matches
     * are read at offsets 0, 5000 and 10000, and the third page of 2000 ends the loop. With
     * exactly 10000 matches, an extra empty page ends it.
     */
    private void deleteAssetsForUpdatedRecords(DatabaseLinkedType classType, Long lastUpdatedTimestamp) {
        if(lastUpdatedTimestamp == null) {
            LogUtilityProvider.getInstance().logOffline("No assets to delete for class "+classType);
            return;
        }
        boolean maybeFinished = false;
        int offset = 0;
        int chunkSize = 5000;
        while (!maybeFinished){
            List<DatabaseModel> updatedModels = furnitureRepository.getUpdatedAssetsAfter(classType,lastUpdatedTimestamp,chunkSize, offset);
            maybeFinished = updatedModels.size() < chunkSize;

            for(DatabaseModel model : updatedModels){
                File iconFile = webAssetFile(model.getIconPath());
                if(iconFile != null && iconFile.exists())
                 iconFile.delete();

                // The preview path is derived from the icon path by replacing "icon-128x128" with
                // "preview-512x512". A path without that text maps back to the icon already
                // handled.
                iconFile = webAssetFile(model.getIconPath().replaceAll("icon-128x128", "preview-512x512"));
                if(iconFile != null && iconFile.exists())
                    iconFile.delete();

                String modelPath = model.getModelPath();
                if(modelPath != null){
                    File modelFile = webAssetFile(modelPath);
                    if(modelFile != null && modelFile.exists())
                        modelFile.delete();
                }
            }
            // The offset counts rows, not pages.
            offset += chunkSize;
        }
    }

    /**
     * Resolves a path relative to webAssets and returns null when it normalizes to somewhere
     * outside that folder or cannot be parsed. For example, "../database.db" resolves to the app
     * folder's database.db and returns null. Callers skip null results, so only files under
     * webAssets are deleted.
     */
    private File webAssetFile(String relativePath) {
        File file = new File(getDefaultAppFolder()+"webAssets"+File.separator+relativePath);
        try {
            Path basePath = new File(getDefaultAppFolder()+"webAssets").toPath().toAbsolutePath().normalize();
            if (file.toPath().toAbsolutePath().normalize().startsWith(basePath)) {
                return file;
            }
        } catch (InvalidPathException e) {
            LogUtilityProvider.getInstance().logOffline("Invalid asset path: " + relativePath);
        }
        return null;
    }

    /**
     * Runs on freshly parsed server records before they are inserted. It removes the cached icon,
     * 512 preview and model file that each incoming record will replace.
     */
    private void deleteAssetsForUpdatedCloudRecords(List<? extends NetworkModel> updatedModels) {
            for(NetworkModel model : updatedModels){

                File iconFile = webAssetFile(model.getIconPath());
                if(iconFile != null && iconFile.exists())
                    iconFile.delete();

                iconFile = webAssetFile(model.getIconPath().replaceAll("icon-128x128", "preview-512x512"));
                if(iconFile != null && iconFile.exists())
                    iconFile.delete();
                LogUtilityProvider.getInstance().logOffline("Model icon512 path -> "+ iconFile);

                String modelPath = model.getModelPath();
                if(modelPath != null){
                    File modelFile = webAssetFile(modelPath);
                    if(modelFile != null && modelFile.exists())
                        modelFile.delete();
                }
            }
    }

    /**
     * Parses the response for the given type and stores the records. A null parse result stores
     * nothing. Tags and brands have no cached files, so only categories, subcategories and models
     * delete assets first.
     */
    private void insertAssetInDatabase(String response, QueryType queryType){

        switch (queryType){
            case CATEGORIES -> {
                CategoryResponse categoryResponse = CategoryResponse.parseJson(response);
                if(categoryResponse!=null) {
                    LogUtilityProvider.getInstance().logOffline("Saving categories #: "+categoryResponse.getCategories().size());

                    deleteAssetsForUpdatedCloudRecords(categoryResponse.getCategories());

                    furnitureRepository.insertAssets(categoryResponse.getCategories(), DatabaseLinkedType.CATEGORY);
                }
            }
            case SUBCATEGORIES -> {
                SubCategoryResponse subCategoryResponse = SubCategoryResponse.parseJson(response);

                if(subCategoryResponse!=null){
                    LogUtilityProvider.getInstance().log("Saving subcategories #: "+subCategoryResponse.getSubCategories().size());

                    deleteAssetsForUpdatedCloudRecords(subCategoryResponse.getSubCategories());

                    furnitureRepository.insertAssets(subCategoryResponse.getSubCategories(), DatabaseLinkedType.SUBCATEGORY);
                }
            }
            case TAGS -> {
                TagsResponse tagsResponse = TagsResponse.parseJson(response);

                if(tagsResponse!=null){
                    LogUtilityProvider.getInstance().log("Saving tags #: "+tagsResponse.getTags().size());

                    furnitureRepository.insertAssets(tagsResponse.getTags(), DatabaseLinkedType.TAG);
                }
            }
            case FURNITURES -> {
                ModelResponse modelResponse = ModelResponse.parseJson(response);

                if(modelResponse!=null){
                    LogUtilityProvider.getInstance().log("Saving models #: "+modelResponse.getModels().size());

                    deleteAssetsForUpdatedCloudRecords(modelResponse.getModels());

                    furnitureRepository.insertAssets(modelResponse.getModels(), DatabaseLinkedType.MODEL);
                }
            }
            case BRANDS -> {
                BrandsResponse brandsResponse = BrandsResponse.parseJson(response);

                if(brandsResponse!=null){
                    LogUtilityProvider.getInstance().log("Saving brands #: "+brandsResponse.getBrands().size());

                    furnitureRepository.insertAssets(brandsResponse.getBrands(), DatabaseLinkedType.BRAND);
                }
            }
        }
    }

    public String getDefaultAppFolder(){
        return defaultAppFolder;
    }



    /**
     * Queries each type once per instance, in the order categories, subcategories, tags, brands,
     * then furniture. The flag is set afterwards even when responses were empty.
     */
    private void queryServerContent() throws SQLException {

        if(!initApiCallsDone) {

            queryFromServer(QueryType.CATEGORIES);

            queryFromServer(QueryType.SUBCATEGORIES);

            queryFromServer(QueryType.TAGS);

            queryFromServer(QueryType.BRANDS);

            queryFromServer(QueryType.FURNITURES);
        }

        initApiCallsDone = true;
    }

    /**
     * Each query sends modified_after set to the latest update date stored for its type, so only
     * changed records are requested. Furniture queries also send visibility and version and log
     * their response time to analytics. An empty response shows the offline warning but is still
     * passed to insertAssetInDatabase.
     */
    private void queryFromServer(QueryType queryType) throws SQLException {
        LogUtilityProvider.getInstance().logOffline("Query to cloud -> "+ queryType);
        Long startTime = new Date().getTime();
        String response = "";
        String lastUpdatedDate = "";
         Map<String, String> params = new HashMap<>();

        switch (queryType) {
            case CATEGORIES -> {
                 lastUpdatedDate = furnitureRepository.getLastUpdatedDateForModel(DatabaseLinkedType.CATEGORY, null);
                LogUtilityProvider.getInstance().logOffline("Time for categories -> " + lastUpdatedDate);
                params = new HashMap<>();
                params.put("modified_after", lastUpdatedDate);
                response = HttpUtility.callEndpoint(apiConfig, apiConfig.getCategoriesUrl
                        (), params, null);
            }
            case SUBCATEGORIES -> {
                lastUpdatedDate = furnitureRepository.getLastUpdatedDateForModel(DatabaseLinkedType.SUBCATEGORY, null);
                LogUtilityProvider.getInstance().logOffline("Time for subcategories -> " + lastUpdatedDate);
                params = new HashMap<>();
                params.put("modified_after", lastUpdatedDate);
                response = HttpUtility.callEndpoint(apiConfig, apiConfig.getSubCategoriesUrl(), params, null);
            }
            case TAGS -> {
                lastUpdatedDate = furnitureRepository.getLastUpdatedDateForModel(DatabaseLinkedType.TAG, null);
                LogUtilityProvider.getInstance().logOffline("Time for tags -> " + lastUpdatedDate);
                params = new HashMap<>();
                params.put("modified_after", lastUpdatedDate);
                response = HttpUtility.callEndpoint(apiConfig, apiConfig.getTagsUrl(), params, null);
            }
            case FURNITURES -> {
                lastUpdatedDate = furnitureRepository.getLastUpdatedDateForModel(DatabaseLinkedType.MODEL, null);
                LogUtilityProvider.getInstance().logOffline("Time for furnitures -> " + lastUpdatedDate);
                params = new HashMap<>();
                params.put("visibility", TestContants.FURNITURE_MANAGER_ASSETS_VISIBILITY);
                params.put("version", TestContants.FURNITURE_MANAGER_ASSETS_VERSION);
                params.put("modified_after", lastUpdatedDate);
                response = HttpUtility.callEndpoint(apiConfig, apiConfig.getModelsUrl(), params, null);
                AnalyticsManager.tryToLogEvent(AnalyticsData.logApiResponseTime(apiConfig.getModelsUrl(), new Date().getTime() - startTime));
            }
            case BRANDS -> {
                lastUpdatedDate = furnitureRepository.getLastUpdatedDateForModel(DatabaseLinkedType.BRAND, null);
                LogUtilityProvider.getInstance().logOffline("Time for brands -> " + lastUpdatedDate);
                params = new HashMap<>();
                params.put("modified_after", lastUpdatedDate);
                response = HttpUtility.callEndpoint(apiConfig, apiConfig.getBrandsUrl(), params, null);
            }
        }
        if(response.isEmpty()){
            DialogManager.getInstance().willShowWarningOfflineDialog();
        }
        insertAssetInDatabase(response, queryType);
    }

    public ApiManagerConfig getApiConfig(){
        return  apiConfig;
    }

    @Override
    public void updateUserLanguage(String newLanguage){
        furnitureRepository.initLang(newLanguage);
        LogUtilityProvider.getInstance().logOffline("Updating language to: "+newLanguage);
    }

    public List<FurnitureCategory> getCachedCategories(){
        // Returns the repository's list itself rather than a copy.
        return furnitureRepository.cachedCategories;
    }

    @Override
    public String getCurrentLang(){
        return furnitureRepository.currentLang ;
    }

    @Override
    public FurnitureCatalog getOriginalCatalog() {
        return originalCatalog;
    }

    @Override
    public CatalogPieceOfFurniture getFurnitureFromId(String id) {
        return furnitureRepository.getCatalogFurniture(id);
    }
}
