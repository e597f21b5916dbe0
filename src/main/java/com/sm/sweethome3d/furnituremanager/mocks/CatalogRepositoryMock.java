/*
 * Generates an in-memory furniture catalog and answers the repository's paged queries from it,
 * handing each result both to an optional observer and to the caller. setup fills allCategories
 * through initMocks and createTestPiece; each query method then gathers matching items, from
 * allCategories or from the category passed in, into a list and ends in getPage, which sorts,
 * slices and notifies. The getFurnitureCount overloads reuse the list and search queries with a
 * large limit and offset 0, wrapping the caller's observer so it receives a size instead of a
 * list. Results are computed on the calling thread, so the observer has already been called when a
 * query returns.
 */
package com.sm.sweethome3d.furnituremanager.mocks;

import com.ralranor.sweethome3d.model.CatalogPieceOfFurniture;
import com.ralranor.sweethome3d.model.FurnitureBrand;
import com.ralranor.sweethome3d.model.FurnitureCategory;
import com.ralranor.sweethome3d.model.FurnitureSubCategory;
import com.ralranor.sweethome3d.tools.URLContent;
import com.sm.sweethome3d.furnituremanager.base.CatalogRepositoryInterface;
import com.sm.sweethome3d.furnituremanager.base.CatalogRepositoryQueryObserver;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CatalogRepositoryMock implements CatalogRepositoryInterface {
    /**
     * Filled only by initMocks and never cleared, so calling setup twice appends a second set of
     * categories; getCategoriesByName also sorts this list in place through getPage.
     */
    private List<FurnitureCategory> allCategories = new ArrayList<>();

    /**
     * Setup catalog repository mock
     * @param categoriesCount number of categories to be generated
     * @param subcategoriesCount number of subcategories to be generated
     * @param furnitureCount number of furniture to be generated for each subcategory
     */
    public void setup(int categoriesCount, int subcategoriesCount, int furnitureCount) {
        // Any exception, such as a URL that cannot be built, is printed and swallowed; categories
        // finished before the failure stay in allCategories.
        try {
            initMocks(categoriesCount, subcategoriesCount, furnitureCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds categoriesCount categories, each with subcategoriesCount subcategories of
     * furnitureCount pieces, cycling through the fixed tables with modulo indexes. Example with
     * counts 2, 3, 2: category 1 is "Veicoli 1"; its subcategory 2 uses row 2 % 2 = 0, so it is
     * "Auto 2" with id "sub-cat-ID-1-2", and its pieces are "4x4 0" and "Concept sedan 1" with ids
     * "cat-ID-1/sub-cat-ID-1-2/0" and "cat-ID-1/sub-cat-ID-1-2/1". A zero count gives no
     * categories, empty categories or no pieces respectively.
     */
    private void initMocks(int categoriesCount, int subcategoriesCount, int furnitureCount) throws IOException {
        String[] mockCategoryNames = new String[]{"Veicoli"};
        URLContent[] mockCategoryThumbs = new URLContent[]{
                new URLContent(URI.create("webcatalog:///categories/63046616-093d-4af3-a783-9b8247751e83.png")
                        .toURL()) };
        String[] mockSubcategoryNames = new String[]{"Auto", "Moto"};
        URLContent[] mockSubcategoryThumbs = new URLContent[]{
                new URLContent(URI.create("webcatalog:///categories/LFQ1PotwvlI6f17W3odv.png").toURL()),
                new URLContent(URI.create("webcatalog:///categories/P24OqQXXrYt0znmUlrHJ.png").toURL())
        };
        // Rows line up with mockSubcategoryNames, and within a row the names, icons and models
        // share an index, so piece k gets a matching name, icon and model.
        String[][] mockFurnitureNames = new String[][]{
                {"4x4", "Concept sedan"},
                {"Scooter"}};
        URLContent[][] mockFurnitureIcons = new URLContent[][]{
                {
                        new URLContent(URI.create("webcatalog:///models/modeler-one/4x4.png")
                                .toURL()),
                        new URLContent(URI.create("webcatalog:///models/modeler-two/concept-sedan-01v1.png")
                                .toURL())

                },
                {new URLContent(URI.create("webcatalog:///models/modeler-one/scooter2.png")
                        .toURL())}
        };
        URLContent[][] mockFurnitureModels = new URLContent[][]{
                {
                        new URLContent(URI.create("jar:webcatalog:///models/modeler-one/4x4.zip!/4x4/4x4.obj")
                                .toURL()),
                        new URLContent(URI.create("jar:webcatalog:///models/modeler-two/concept-sedan-01v1.zip!/concept-sedan-01v1/concept-sedan-01v1.obj")
                                .toURL())

                },
                {new URLContent(URI.create("jar:webcatalog:///models/modeler-one/scooter2.zip!/scooter2/scooter2.obj")
                        .toURL())}
        };
        for (int i = 0; i < categoriesCount; i++) {
            // create category
            String name = mockCategoryNames[i % mockCategoryNames.length] + " " + i;
            String id = "cat-ID-" + i;
            FurnitureCategory c = new FurnitureCategory(id, name, mockCategoryThumbs[i % mockCategoryThumbs.length]);
            // add furniture (for each subcategory we add a fixed number of furniture)
            for (int j = 0; j < subcategoriesCount; j++) {
                // The same ix selects the subcategory name and the furniture row; the thumbnail
                // uses j modulo its own array, which gives the same index because both arrays hold
                // two entries.
                int ix = j % mockSubcategoryNames.length;
                String subName = mockSubcategoryNames[ix] + " " + j;
                String subId = "sub-cat-ID-" + i + "-" + j;
                FurnitureSubCategory subcategory = new FurnitureSubCategory(
                        subId, subName, mockSubcategoryThumbs[j % mockSubcategoryThumbs.length]);
                String[] fNames = mockFurnitureNames[ix];
                URLContent[] furnitureIcons = mockFurnitureIcons[ix];
                URLContent[] furnitureModels = mockFurnitureModels[ix];
                // create furniture piece for each subcategory
                for (int k = 0; k < furnitureCount; k++) {
                    // The id embeds both parent ids and k, so it differs for every piece
                    // generated. Row 1 has one entry, so k % 1 is always 0 and every piece of a
                    // "Moto" subcategory gets the same name stem, icon and model, differing only
                    // by the k suffix.
                    CatalogPieceOfFurniture f = createTestPiece(id + "/" + subId + "/" + k,
                            fNames[k % fNames.length] + " " + k,
                            furnitureIcons[k % furnitureIcons.length],
                            furnitureModels[k % furnitureModels.length],
                            k);
                    f.setSubCategory(subcategory);
                    c.add(f);
                }
            }
            // The category is added only after all its pieces, so a failure partway through a
            // category leaves that category out.
            allCategories.add(c);
        }
    }

    /**
     * Every attribute is fixed except id, name, icon, model and tags; i is the piece's index in
     * its subcategory, and tags follow its parity, so pieces 0, 2, 4 get tag3/tag4 and odd ones
     * get tag1/tag2.
     */
    private CatalogPieceOfFurniture createTestPiece(String id, String name, URLContent icon, URLContent model, int i) {
        String[] tags = new String[] {"tag1", "tag2"};
        if (i % 2 == 0) tags = new String[] {"tag3", "tag4"};
        String webIcon = "mock_web_icon_name";
        float width = 100;
        float depth = 10;
        float height = 80;
        float elevation = 0;
        boolean movable = true;
        String creator = "fake creator";
        boolean doorOrWindow = false;
        boolean resizable = true;
        boolean deformable = true;
        boolean texturable = true;
        float angle = 0;
        Long creationDate = 3456L;
        float[][] modelRotation = CatalogPieceOfFurniture.IDENTITY_ROTATION;
        CatalogPieceOfFurniture f = new CatalogPieceOfFurniture(id, name, "mock description",
                "mock information",
                "mock License", tags,
                0L,
                null,
                icon,
                null,
                model,
                width,
                depth,
                height,
                elevation,
                angle,
                movable,
                null,
                modelRotation,
                (doorOrWindow) ? 1 : 0,
                creationDate,
                creator,
                resizable,
                deformable,
                texturable,
                true,
                null, null, null, null, null);
        f.setWebIcon(webIcon);
        return f;
    }

    /**
     * Generic method to return only a slice of results of the data list properly ordered
     * @param data complete data list
     * @param limit maximum number of items to return
     * @param offset offset index to start the page from (0-based)
     * @return page with max size of "limit" items, starting from "offset" index
     */
    public <T> List<T> getPage(List<T> data, int limit, int offset, CatalogRepositoryQueryObserver<List<T>> observer) {
        // endingIndex clamps the slice to the list end: size 5, limit 2, offset 4 gives min(6, 5)
        // = 5 and a one-item page. A negative offset or limit makes subList throw.
        int endingIndex = Math.min(offset + limit, data.size());
        // When offset is at or past the end, including when data is empty, the observer gets an
        // immutable empty list, which is also returned.
        if (offset >= data.size()) {
            if (observer != null) observer.onComplete(Collections.emptyList());
            return Collections.emptyList();
        }
        // The raw cast lets any list be sorted in natural order, so elements must be Comparable or
        // a ClassCastException is thrown; the caller's list is sorted in place, and only when the
        // page is non-empty.
        Collections.sort((List) data);
        // The page is a copy, so a later sort of data does not invalidate a page already returned.
        List<T> page = new ArrayList<>(data.subList(offset, endingIndex));
        if (observer != null) observer.onComplete(page);
        return page;
    }

    @Override
    public List<FurnitureBrand> getBrandsByName(int limit, int offset, CatalogRepositoryQueryObserver<List<FurnitureBrand>> observer) {
        // The mock has no brands.
        return getPage(new ArrayList<>(), limit, offset, observer);
    }

    /**
     * Pages through allCategories itself, so the first call with a valid offset reorders the
     * stored categories.
     */
    @Override
    public List<FurnitureCategory> getCategoriesByName(int limit, int offset, CatalogRepositoryQueryObserver<List<FurnitureCategory>> observer) {
        return getPage(allCategories, limit, offset, observer);
    }

    /**
     * The subcategories are copied before paging so sorting leaves the category's own collection
     * in its order; category must be non-null.
     */
    @Override
    public List<FurnitureSubCategory> getSubcategoriesByName(FurnitureCategory category, int limit, int offset,
                                                             CatalogRepositoryQueryObserver<List<FurnitureSubCategory>> observer) {
        return getPage(new ArrayList<>(category.getSubcategories()), limit, offset, observer);
    }

    /**
     * Flattens the furniture of every category, in category order, into one list that getPage then
     * sorts across categories.
     */
    @Override
    public List<CatalogPieceOfFurniture> getFurnituresByName(int limit, int offset, CatalogRepositoryQueryObserver<List<CatalogPieceOfFurniture>> observer) {
        List<CatalogPieceOfFurniture> allFurniture = new ArrayList<>();
        for (FurnitureCategory category : allCategories) allFurniture.addAll(category.getFurniture());
        return getPage(allFurniture, limit, offset, observer);
    }

    /**
     * Matches stored categories by web ID rather than by reference; on a match the furniture of
     * the category argument is copied and the loop stops. If no stored category has that ID,
     * results stay empty and the observer gets an empty list.
     */
    @Override
    public List<CatalogPieceOfFurniture> getFurniture(FurnitureCategory category, int limit, int offset,
                                                      CatalogRepositoryQueryObserver<List<CatalogPieceOfFurniture>> observer) {
        List<CatalogPieceOfFurniture> results = new ArrayList<>();
        for (FurnitureCategory c : allCategories) {
            // search for specified category
            if (c.getWebId().equals(category.getWebId())) {
                // if found return remaining limit-offset results
                results.addAll(category.getFurniture());
                break;
            }
        }
        return getPage(results, limit, offset, observer);
    }

    /**
     * Scans each subcategory of each stored category for a matching web ID; the break ends only
     * the scan of the current category's subcategories, and each match adds the argument's
     * furniture.
     */
    @Override
    public List<CatalogPieceOfFurniture> getFurniture(FurnitureSubCategory category, int limit, int offset,
                                                      CatalogRepositoryQueryObserver<List<CatalogPieceOfFurniture>> observer) {
        List<CatalogPieceOfFurniture> results = new ArrayList<>();
        for (FurnitureCategory c : allCategories) {
            for (FurnitureSubCategory s: c.getSubcategories()) {
                // search for specified category
                if (s.getWebId().equals(category.getWebId())) {
                    // if found return remaining limit-offset results
                    results.addAll(category.getFurniture());
                    break;
                }
            }
        }
        return getPage(results, limit, offset, observer);
    }

    /**
     * Matches by case-insensitive substring on the piece name, comparing default-locale lowercase
     * forms: query "SED" matches "Concept sedan 1". Matches from all categories are then sorted by
     * getPage before slicing.
     */
    @Override
    public List<CatalogPieceOfFurniture> searchFurniture(String query, String languageForSearch, int limit, int offset,
                                                         CatalogRepositoryQueryObserver<List<CatalogPieceOfFurniture>> observer) {
        // query must be non-null. languageForSearch is not used for filtering.
        String searchQueryLow = query.toLowerCase();
        List<CatalogPieceOfFurniture> results = new ArrayList<>();
        for (int i = 0; i < allCategories.size(); i++) {
            FurnitureCategory c = allCategories.get(i);
            for (int j = 0; j < c.getFurnitureCount(); j++) {
                // simulate search by filtering
                CatalogPieceOfFurniture f = c.getPieceOfFurniture(j);
                if (f.getName().toLowerCase().contains(searchQueryLow)) results.add(f);
            }
        }
        return getPage(results, limit, offset, observer);
    }

    /**
     * Filters only the furniture of the category passed in, without checking that it is one of
     * allCategories.
     */
    @Override
    public List<CatalogPieceOfFurniture> searchFurniture(FurnitureCategory category, String query, String languageForSearch, int limit, int offset,
                                                         CatalogRepositoryQueryObserver<List<CatalogPieceOfFurniture>> observer) {
        String searchQueryLow = query.toLowerCase();
        List<CatalogPieceOfFurniture> results = new ArrayList<>();
        for (int j = 0; j < category.getFurnitureCount(); j++) {
            // simulate search by filtering
            CatalogPieceOfFurniture f = category.getPieceOfFurniture(j);
            if (f.getName().toLowerCase().contains(searchQueryLow)) results.add(f);
        }
        return getPage(results, limit, offset, observer);
    }

    /**
     * Filters only the furniture of the subcategory passed in, without looking it up in
     * allCategories.
     */
    @Override
    public List<CatalogPieceOfFurniture> searchFurniture(FurnitureSubCategory category, String query, String languageForSearch, int limit, int offset,
                                                         CatalogRepositoryQueryObserver<List<CatalogPieceOfFurniture>> observer) {
        String searchQueryLow = query.toLowerCase();
        List<CatalogPieceOfFurniture> results = new ArrayList<>();
        for (int j = 0; j < category.getFurnitureCount(); j++) {
            // simulate search by filtering
            CatalogPieceOfFurniture f = category.getPieceOfFurniture(j);
            if (f.getName().toLowerCase().contains(searchQueryLow)) results.add(f);
        }
        return getPage(results, limit, offset, observer);
    }

    /**
     * Counts by running getFurniture with offset 0; the wrapper turns the list into its size for
     * the observer, and the same list's size is returned, so both report one number.
     */
    @Override
    public int getFurnitureCount(FurnitureSubCategory category, CatalogRepositoryQueryObserver<Integer> observer) {
        // 99999 as the limit means counts are capped at 99999. When nothing matches, the observer
        // gets 0.
        return getFurniture(category, 99999, 0, new CatalogRepositoryQueryObserver<List<CatalogPieceOfFurniture>>() {
            // Errors are only forwarded; the query paths shown here call onComplete only.
            @Override
            public void onError(Exception e) {
                if (observer != null) observer.onError(e);
            }

            @Override
            public void onComplete(List<CatalogPieceOfFurniture> pieces) {
                // pieces is the page getPage built, so its size equals what this method returns.
                if (observer != null) observer.onComplete(pieces.size());
            }
        }).size();
    }

    @Override
    public int getFurnitureCount(String query, String languageForSearch, CatalogRepositoryQueryObserver<Integer> observer) {
        // The same 99999 cap applies here.
        return searchFurniture(query, languageForSearch, 99999, 0,
                new CatalogRepositoryQueryObserver<List<CatalogPieceOfFurniture>>() {
            @Override
            public void onError(Exception e) {
                if (observer != null) observer.onError(e);
            }

            @Override
            public void onComplete(List<CatalogPieceOfFurniture> pieces) {
                if (observer != null) observer.onComplete(pieces.size());
            }
        }).size();
    }

    /**
     * Gives the furniture count of the argument category when its web ID appears among the stored
     * categories, else 0.
     */
    @Override
    public int getFurnitureCount(FurnitureCategory category, CatalogRepositoryQueryObserver<Integer> observer) {
        return getFurniture(category, 99999, 0, new CatalogRepositoryQueryObserver<List<CatalogPieceOfFurniture>>() {
            @Override
            public void onError(Exception e) {
                if (observer != null) observer.onError(e);
            }

            @Override
            public void onComplete(List<CatalogPieceOfFurniture> pieces) {
                if (observer != null) observer.onComplete(pieces.size());
            }
        }).size();
    }

    /**
     * Counts case-insensitive name matches within the given category by delegating to the category
     * search with offset 0.
     */
    @Override
    public int getFurnitureCount(FurnitureCategory category, String query, String languageForSearch, CatalogRepositoryQueryObserver<Integer> observer) {
        return searchFurniture(category, query, languageForSearch, 99999, 0,
                new CatalogRepositoryQueryObserver<List<CatalogPieceOfFurniture>>() {
                    @Override
                    public void onError(Exception e) {
                        if (observer != null) observer.onError(e);
                    }

                    @Override
                    public void onComplete(List<CatalogPieceOfFurniture> pieces) {
                        if (observer != null) observer.onComplete(pieces.size());
                    }
                }).size();
    }

    /**
     * Counts case-insensitive name matches within the given subcategory by delegating to the
     * subcategory search with offset 0.
     */
    @Override
    public int getFurnitureCount(FurnitureSubCategory category, String query, String languageForSearch, CatalogRepositoryQueryObserver<Integer> observer) {
        return searchFurniture(category, query, languageForSearch, 99999, 0,
                new CatalogRepositoryQueryObserver<List<CatalogPieceOfFurniture>>() {
                    @Override
                    public void onError(Exception e) {
                        if (observer != null) observer.onError(e);
                    }

                    @Override
                    public void onComplete(List<CatalogPieceOfFurniture> pieces) {
                        if (observer != null) observer.onComplete(pieces.size());
                    }
                }).size();
    }

}
