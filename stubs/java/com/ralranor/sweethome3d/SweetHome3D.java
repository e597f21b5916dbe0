// Stand-in for the host program's class SweetHome3D: its start (main), which starts this project,
// reads the furniture catalog, creates a home, syncs the catalog and shows one main window whose
// toolbar holds the host actions that reach this project. The project also loads images from its
// resources folder through SweetHome3D.class.
package com.ralranor.sweethome3d;

import com.ralranor.sweethome3d.io.DefaultFurnitureCatalog;
import com.ralranor.sweethome3d.model.CatalogPieceOfFurniture;
import com.ralranor.sweethome3d.model.FurnitureBrand;
import com.ralranor.sweethome3d.model.FurnitureCatalog;
import com.ralranor.sweethome3d.model.FurnitureCategory;
import com.ralranor.sweethome3d.model.FurnitureSubCategory;
import com.ralranor.sweethome3d.model.Home;
import com.ralranor.sweethome3d.model.HomePieceOfFurniture;
import com.ralranor.sweethome3d.model.Room;
import com.ralranor.sweethome3d.model.UserPreferences;
import com.ralranor.sweethome3d.model.Wall;
import com.ralranor.sweethome3d.swing.IconManager;
import com.ralranor.sweethome3d.swing.ModernToolBar;
import com.ralranor.sweethome3d.swing.ResourceAction;
import com.ralranor.sweethome3d.tools.OperatingSystem;
import com.ralranor.sweethome3d.tools.URLContent;
import com.ralranor.sweethome3d.viewcontroller.Controller;
import com.ralranor.sweethome3d.viewcontroller.HomeFurnitureController;
import com.ralranor.sweethome3d.viewcontroller.RoomController;
import com.ralranor.sweethome3d.viewcontroller.WallController;
import com.sm.sweethome3d.DesktopStarter;
import com.sm.sweethome3d.analytics.base.AnalyticsData;
import com.sm.sweethome3d.analytics.base.AnalyticsManager;
import com.sm.sweethome3d.dialogs.DialogManager;
import com.sm.sweethome3d.feature.ai_plan.AiPlanManager;
import com.sm.sweethome3d.furnituremanager.base.CatalogRepositoryInterface;
import com.sm.sweethome3d.furnituremanager.base.CatalogRepositoryProvider;
import com.sm.sweethome3d.furnituremanager.base.FurnitureManagerProvider;
import com.sm.sweethome3d.paywall.IntegratedOnBoarding;
import com.sm.sweethome3d.paywall.IntergratedPaywallView;
import com.sm.sweethome3d.paywall.models.PaywallTriggerEvent;
import com.sm.sweethome3d.pro.base.ProFeaturesCheckerResponse;
import com.sm.sweethome3d.pro.base.ProUtility;
import com.sm.sweethome3d.pro.base.StoreOperationData;
import com.sm.sweethome3d.pro.desktop.ProUtilityDesktop;
import com.sm.sweethome3d.pro.features.ProFeaturesChecker;
import com.sm.sweethome3d.pro.features.models.ProFeatureBlockingData;
import com.sm.sweethome3d.pro.ui.ProIconSizeEnum;
import com.sm.sweethome3d.pro.ui.ProUiUtility;
import com.sm.sweethome3d.review.base.ReviewUtility;
import com.sm.sweethome3d.swing.SliderUI;
import com.sm.sweethome3d.swing.themes.MacLight;
import com.sm.sweethome3d.utils.desktop.UiUtility;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.Action;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.tree.DefaultMutableTreeNode;

public class SweetHome3D {
    private static final String SAMPLE_LIBRARY = "stubs/furniture-library/sample.sh3f";

    private final UserPreferences preferences = new UserPreferences();
    private final DefaultFurnitureCatalog catalog = new DefaultFurnitureCatalog();
    private final Home home = new Home();
    private final JTextArea homeView = new JTextArea();
    private JFrame frame;
    private CatalogPieceOfFurniture selectedPiece;
    private boolean homeSaved;

    /**
     * args is ignored here, whereas the host's main opens the home files named in its arguments.
     */
    public static void main(String[] args) throws IOException, ClassNotFoundException {
        // JavaFX 21 initializes its Node and NodeHelper classes from each other: a first JFXPanel
        // shown on the Swing thread while the JavaFX thread makes a WebView can deadlock in that
        // initialization. Initializing them here, on one thread, avoids it.
        Class.forName("javafx.scene.Node");
        DesktopStarter.start();
        if (ProFeaturesChecker.shouldUseNewUi()) {
            MacLight.setup();
            UIManager.put("useNewUI", true);
            UIManager.put("SliderUI", SliderUI.class.getName());
        }
        DialogManager.getInstance().showSplashScreenWindowForProStuff(SweetHome3D.class.getResource("resources/splashScreen.jpg"));
        new SweetHome3D().start();
    }

    /**
     * Reads the default catalog and the imported libraries, creates the home (one room and its
     * four walls), syncs the catalog, then shows the window.
     */
    private void start() throws IOException {
        this.catalog.readDefaultCatalog();
        File[] libraries = librariesFolder().listFiles((folder, name) -> name.endsWith(".sh3f"));
        for (File library : libraries != null ? libraries : new File[0]) {
            this.catalog.readLibrary(library.toURI().toURL());
        }
        log("Catalog read: " + describe(this.catalog));
        this.home.addRoom(new Room("Room"));
        float[][] corners = {{0, 0}, {400, 0}, {400, 300}, {0, 300}};
        for (int i = 0; i < corners.length; i++) {
            float[] end = corners[(i + 1) % corners.length];
            this.home.addWall(new Wall(corners[i][0], corners[i][1], end[0], end[1], 10, 250));
        }
        FurnitureManagerProvider.getInstance().sync(this.catalog, this.preferences.getLanguage());
        log("Catalog synced: " + describe(this.catalog));
        EventQueue.invokeLater(this::showFrame);
    }

    private void showFrame() {
        ModernToolBar toolBar = new ModernToolBar();
        toolBar.addPanel("Catalog");
        toolBar.addToLastPanel(new JButton(action("Browse catalog", this::browseCatalog)));
        ResourceAction importLibrary = action("Import furniture library", this::importFurnitureLibrary);
        ProUiUtility.getInstance().changeIconForPremiumIfFeaturePro("IMPORT_FURNITURE_LIBRARY", importLibrary);
        ProUiUtility.getInstance().changeTextForPremiumIfFeaturePro("IMPORT_FURNITURE_LIBRARY", "Import furniture library", importLibrary);
        toolBar.addToLastPanel(new JButton(importLibrary));
        toolBar.addToLastPanel(new JButton(action("Add to catalog", this::addToCatalog)));
        toolBar.addToLastPanel(new JButton(action("Delete from catalog", this::deleteFromCatalog)));
        toolBar.addToLastPanel(new JButton(action("Brand piece", this::showBrandPiece)));
        toolBar.addSeparator();
        toolBar.addPanel("Modify");
        toolBar.addToLastPanel(new JButton(action("Furniture", this::modifyFurniture)));
        toolBar.addToLastPanel(new JButton(action("Rooms", this::modifyRooms)));
        toolBar.addToLastPanel(new JButton(action("Walls", this::modifyWalls)));
        toolBar.addSeparator();
        toolBar.addPanel("Home");
        toolBar.addToLastPanel(new JButton(action("AI plan", this::addAiPlan)));
        toolBar.addToLastPanel(new JButton(action("Save", this::save)));
        toolBar.addSeparator();
        toolBar.addPanel("Pro");
        toolBar.addToLastPanel(new JButton(action("Go Pro", () -> ProUtility.getInstance().showPaywall(PaywallTriggerEvent.AFTER_SPLASH))));
        toolBar.addToLastPanel(new JButton(action("Restore", this::restore)));
        toolBar.addToLastPanel(new JButton(action("Institutional login", () -> ProUtility.getInstance().showInstitutionalLogin())));
        toolBar.addSeparator();
        toolBar.addPanel("Help");
        toolBar.addToLastPanel(new JButton(action("Onboarding", () -> DialogManager.getInstance().showOnboarding())));
        toolBar.addToLastPanel(new JButton(action("Tutorial", () -> ProUtility.getInstance().showWebOnboardingDialog(this.preferences, true))));
        toolBar.addFiller();
        toolBar.addPanel("Developer");
        toolBar.addToLastPanel(new JButton(action("Test panel", () -> ProUtility.getInstance().launchSetTestDialog())));
        toolBar.addToLastPanel(new JToggleButton(action("Collapse toolbar", toolBar::toggleCollapsed)));

        this.frame = new JFrame("Home");
        this.frame.add(toolBar, BorderLayout.NORTH);
        this.homeView.setEditable(false);
        this.frame.add(new JScrollPane(this.homeView), BorderLayout.CENTER);
        // Closing this window exits at once, whereas the host asks whether to save modified homes
        // before it quits.
        this.frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        this.frame.setSize(1200, 500);
        this.frame.setLocationRelativeTo(null);
        this.frame.setVisible(true);
        refreshHome();

        ProUtilityDesktop proUtility = (ProUtilityDesktop) ProUtility.getInstance();
        // The paywall and onboarding that the project shows inside the home window (on Windows)
        // are panels laid over it.
        IntergratedPaywallView paywallView = new IntergratedPaywallView();
        IntegratedOnBoarding onboardingView = new IntegratedOnBoarding();
        proUtility.addShowingPaywallListener((showing, trigger) -> {
            shown("Paywall", showing, trigger);
            if (showing) {
                this.frame.setGlassPane(paywallView);
                paywallView.setVisible(true);
                paywallView.displayView(trigger, this.frame.getWidth(), this.frame.getHeight());
            } else {
                paywallView.hideView();
            }
        });
        proUtility.addShowingOnBoardingListener((showing, source) -> {
            shown("Onboarding", showing, source);
            if (showing) {
                this.frame.setGlassPane(onboardingView);
                onboardingView.setVisible(true);
                onboardingView.displayView(this.frame.getWidth(), this.frame.getHeight());
            } else {
                onboardingView.hideView(false);
            }
        });
        proUtility.addHomeToFrontListener(homeName -> shown("Home to front", false, homeName));
        // The links that macOS hands to the program (checkout closed, purchase done) go to the
        // open paywall.
        if (OperatingSystem.isMacOSX()) {
            Desktop.getDesktop().setOpenURIHandler(event -> proUtility.fireReceivedDeeplink(event.getURI().toString()));
        }
        DialogManager.getInstance().showOfflineWarningDialogIfNeeded();
    }

    private ResourceAction action(String name, Runnable run) {
        ResourceAction action = new ResourceAction() {
            @Override
            public void actionPerformed(ActionEvent ev) {
                log("Action: " + name);
                run.run();
            }
        };
        action.putValue(Action.NAME, name);
        action.putValue(Action.SHORT_DESCRIPTION, name);
        return action;
    }

    /**
     * Logs a view shown or hidden, and brings the home to front once it is hidden.
     */
    private void shown(String view, boolean showing, Object detail) {
        log(view + (showing ? " shown " : " hidden ") + detail);
        if (!showing) {
            UiUtility.bringToFront(this.frame);
        }
    }

    /**
     * A dialog listing the web catalog's categories, subcategories and pieces, with a search field.
     */
    private void browseCatalog() {
        CatalogRepositoryInterface repository = CatalogRepositoryProvider.getRepository();
        // Each query takes the page size, then the offset.
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("Catalog");
        for (FurnitureCategory category : repository.getCategoriesByName(100, 0, null)) {
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(new CategoryNode(category, repository.getFurnitureCount(category, null)));
            for (FurnitureSubCategory subCategory : repository.getSubcategoriesByName(category, 100, 0, null)) {
                node.add(new DefaultMutableTreeNode(new CategoryNode(subCategory, repository.getFurnitureCount(subCategory, null))));
            }
            root.add(node);
        }
        JTree tree = new JTree(root);
        DefaultListModel<CatalogPieceOfFurniture> pieces = new DefaultListModel<>();
        JList<CatalogPieceOfFurniture> list = new JList<>(pieces);
        Map<CatalogPieceOfFurniture, Icon> icons = new HashMap<>();
        list.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> jList, Object value, int index, boolean selected, boolean focused) {
                CatalogPieceOfFurniture piece = (CatalogPieceOfFurniture) value;
                super.getListCellRendererComponent(jList, piece.getName() + (piece.getBrand() != null ? " - " + piece.getBrand().getName() : ""), index, selected, focused);
                setIcon(icons.computeIfAbsent(piece, SweetHome3D::pieceIcon));
                return this;
            }
        });
        tree.addTreeSelectionListener(ev -> {
            Object node = ((DefaultMutableTreeNode) ev.getPath().getLastPathComponent()).getUserObject();
            if (node instanceof CategoryNode) {
                FurnitureCategory category = ((CategoryNode) node).category;
                showPieces(pieces, category instanceof FurnitureSubCategory
                        ? repository.getFurniture((FurnitureSubCategory) category, 100, 0, null)
                        : repository.getFurniture(category, 100, 0, null));
            }
        });
        list.addListSelectionListener(ev -> this.selectedPiece = list.getSelectedValue());
        JTextField search = new JTextField();
        search.addActionListener(ev -> showPieces(pieces, repository.searchFurniture(search.getText(), this.preferences.getLanguage(), 100, 0, null)));
        JPanel south = new JPanel(new BorderLayout());
        south.add(new JLabel("Brands: " + repository.getBrandsByName(100, 0, null).stream()
                .map(FurnitureBrand::getName).collect(Collectors.joining(", "))), BorderLayout.CENTER);
        south.add(new JButton(action("Add to home", () -> addToHome(list.getSelectedValue()))), BorderLayout.EAST);

        JDialog dialog = new JDialog(this.frame, "Furniture catalog");
        dialog.add(search, BorderLayout.NORTH);
        dialog.add(new JScrollPane(tree), BorderLayout.WEST);
        dialog.add(new JScrollPane(list), BorderLayout.CENTER);
        dialog.add(south, BorderLayout.SOUTH);
        dialog.setSize(700, 450);
        dialog.setLocationRelativeTo(this.frame);
        dialog.setVisible(true);
    }

    private static class CategoryNode {
        private final FurnitureCategory category;
        private final int count;

        CategoryNode(FurnitureCategory category, int count) {
            this.category = category;
            this.count = count;
        }

        @Override
        public String toString() {
            return this.category.getName() + " (" + this.count + ")";
        }
    }

    private static void showPieces(DefaultListModel<CatalogPieceOfFurniture> model, List<CatalogPieceOfFurniture> pieces) {
        model.clear();
        model.addAll(pieces);
    }

    /**
     * The piece's icon, followed by a crown when the piece is blocked for the user.
     */
    private static Icon pieceIcon(CatalogPieceOfFurniture piece) {
        Icon icon = IconManager.getInstance().getIcon(piece.getIcon(), 32, 32, true, null);
        ProFeaturesCheckerResponse response = ProUtility.getInstance().checkFeatureIsPremiumForUI(ProFeatureBlockingData.checkPieceOfFurnitureIsPro(piece));
        return response.isBlocked()
                ? ProUiUtility.concatenateIcons(icon, ProUiUtility.getInstance().getProImageIcon(ProIconSizeEnum.MEDIUM, response))
                : icon;
    }

    /**
     * Adds the piece chosen in the catalog to the home, unless it is blocked for the user.
     */
    private void addToHome(CatalogPieceOfFurniture piece) {
        if (piece != null && !ProUtility.getInstance().userTappedOnFurniture(List.of(piece), this.homeSaved)) {
            placeInHome(piece);
        }
    }

    private void placeInHome(CatalogPieceOfFurniture piece) {
        HomePieceOfFurniture homePiece = new HomePieceOfFurniture(piece);
        this.home.addPieceOfFurniture(homePiece);
        AnalyticsManager.getInstance().manageData(AnalyticsData.furnitureAdded(homePiece));
        refreshHome();
    }

    /**
     * Shows the brand dialog of the piece selected in the catalog, or of the first brand piece.
     */
    private void showBrandPiece() {
        CatalogPieceOfFurniture piece = this.selectedPiece;
        if (piece == null || !piece.hasLinkedBrand()) {
            piece = CatalogRepositoryProvider.getRepository().getFurnituresByName(100, 0, null).stream()
                    .filter(CatalogPieceOfFurniture::hasLinkedBrand).findFirst().orElse(null);
        }
        if (piece == null) {
            log("No brand piece in the catalog");
            return;
        }
        CatalogPieceOfFurniture brandPiece = piece;
        DialogManager.getInstance().showBrandFurnitureDialog((json, storefront) -> placeInHome(brandPiece), null, brandPiece.getId(), true);
    }

    /**
     * Adds a piece the user made (a box) to the catalog, in the user's own category.
     */
    private void addToCatalog() {
        FurnitureCategory category = new FurnitureCategory("My furniture");
        CatalogPieceOfFurniture piece = new CatalogPieceOfFurniture("my.box", "My box", null, null, null, null, null, null,
                new URLContent(DefaultFurnitureCatalog.class.getResource("resources/blank.png")), null,
                new URLContent(DefaultFurnitureCatalog.class.getResource("resources/box.obj")), 50, 50, 50, 0, 1, true, null,
                CatalogPieceOfFurniture.IDENTITY_ROTATION, 0, 197L, "Me", true, true, true, true, null, null, null, null, null);
        piece.setIsModifiable(true);
        piece.setSubCategory(FurnitureSubCategory.emptyDefaultSubCategory(category));
        category = FurnitureManagerProvider.getInstance().mergeCatalogs(piece, false, category, this.catalog);
        log("Added to catalog in " + category.getName() + ": " + describe(this.catalog));
    }

    /**
     * Deletes the piece selected in the catalog, when the user made it.
     */
    private void deleteFromCatalog() {
        CatalogPieceOfFurniture piece = this.selectedPiece;
        if (piece == null || !piece.isModifiable()) {
            log("No piece added by the user selected in the catalog");
            return;
        }
        // As in the host's catalog tree, the piece sits in a subcategory of its category.
        piece.setSubCategory(FurnitureSubCategory.emptyDefaultSubCategory(piece.getCategory()));
        FurnitureManagerProvider.getInstance().mergeCatalogs(piece, true, piece.getCategory(), this.catalog);
        this.selectedPiece = null;
        log("Deleted from catalog: " + describe(this.catalog));
    }

    private void importFurnitureLibrary() {
        ProFeatureBlockingData blockingData = ProFeatureBlockingData.importFurnite(true);
        if (ProUtility.getInstance().checkFeatureIsPremium(blockingData).isBlocked()) {
            ProUtility.getInstance().showPaywall(blockingData.optionalPaywallTrigger);
            return;
        }
        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(new FileNameExtensionFilter("Furniture library", "sh3f"));
        chooser.setSelectedFile(new File(SAMPLE_LIBRARY).getAbsoluteFile());
        if (chooser.showOpenDialog(this.frame) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        try {
            // Imported libraries are kept in the libraries folder, read again at each start.
            File library = new File(librariesFolder(), chooser.getSelectedFile().getName());
            library.getParentFile().mkdirs();
            Files.copy(chooser.getSelectedFile().toPath(), library.toPath(), StandardCopyOption.REPLACE_EXISTING);
            DefaultFurnitureCatalog imported = new DefaultFurnitureCatalog();
            imported.readLibrary(library.toURI().toURL());
            FurnitureManagerProvider.getInstance().mergeCatalogs(imported, false);
            for (FurnitureCategory category : imported.getCategories()) {
                for (CatalogPieceOfFurniture piece : category.getFurniture()) {
                    this.catalog.add(category, piece);
                }
            }
            log("Library imported: " + describe(this.catalog));
        } catch (IOException ex) {
            // A failed import is only printed to standard error here, whereas the host shows the
            // user an error message.
            ex.printStackTrace();
        }
    }

    private void modifyFurniture() {
        List<HomePieceOfFurniture> furniture = this.home.getFurniture();
        modify("Modify furniture", furniture.subList(Math.max(0, furniture.size() - 1), furniture.size()),
                HomeFurnitureController::new, "Width", HomeFurnitureController::getWidth,
                (controller, text) -> controller.setWidth(toFloat(text)),
                ProFeatureBlockingData.editFurniture(), AnalyticsData.editFurnitureDialogAppear());
    }

    private void modifyRooms() {
        modify("Modify rooms", this.home.getRooms(), RoomController::new, "Name", RoomController::getName,
                RoomController::setName, ProFeatureBlockingData.editRoom(), AnalyticsData.editRoomsDialogAppear());
    }

    private void modifyWalls() {
        modify("Modify walls", this.home.getWalls(), WallController::new, "Thickness", WallController::getThickness,
                (controller, text) -> controller.setThickness(toFloat(text)),
                ProFeatureBlockingData.wallsDimentions(), AnalyticsData.editWallsDialogAppear());
    }

    /**
     * Selects <code>items</code> and edits one value of them in the blocked-feature dialog, through
     * a controller built on that selection.
     */
    private <C extends Controller> void modify(String title, List<?> items, Function<Home, C> newController,
                                               String field, Function<C, Object> value, BiConsumer<C, String> setValue,
                                               ProFeatureBlockingData blockingData, AnalyticsData appearEvent) {
        if (items.isEmpty()) {
            log(title + ": nothing to modify");
            return;
        }
        this.home.setSelectedItems(items);
        C controller = newController.apply(this.home);
        AnalyticsManager.getInstance().manageData(appearEvent);
        JTextField text = new JTextField(Objects.toString(value.apply(controller), ""), 10);
        text.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent ev) {
                setValue.accept(controller, text.getText());
            }

            public void removeUpdate(DocumentEvent ev) {
                setValue.accept(controller, text.getText());
            }

            public void changedUpdate(DocumentEvent ev) {
            }
        });
        JPanel panel = new JPanel();
        panel.add(new JLabel(field));
        panel.add(text);
        ProUiUtility.getInstance().addBorderIfFeatureIsPro(panel, title, blockingData);
        ProUiUtility.getInstance().showOptionDialogForBlockedFeature(this.frame.getRootPane(), panel, title, text,
                blockingData, blockingData.optionalPaywallTrigger, controller, message -> log(title + " done: " + field + " " + text.getText()));
    }

    private static Float toFloat(String text) {
        try {
            return Float.valueOf(text.trim());
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    private void addAiPlan() {
        AiPlanManager.initManager();
        AiPlanManager.addPlanToHome(this.home);
        refreshHome();
    }

    /**
     * Nothing is written here: the flag only lets later furniture checks know a save happened. The
     * host's save writes the home to a file.
     */
    private void save() {
        this.homeSaved = true;
        log("Home saved");
        ReviewUtility.getInstance().openAppReview(true, false);
    }

    private void restore() {
        if (ProUtility.getInstance().usingStripe()) {
            ProUtility.getInstance().restorePurchase();
        } else {
            ProUtility.getInstance().manageStore(StoreOperationData.restoreLicense(null, null));
        }
    }

    private void refreshHome() {
        this.homeView.setText("Walls: " + this.home.getWalls().size()
                + "\nRooms: " + this.home.getRooms().stream().map(Room::getName).collect(Collectors.joining(", "))
                + "\nFurniture: " + this.home.getFurniture().stream().map(HomePieceOfFurniture::getName).collect(Collectors.joining(", ")));
    }

    private static File librariesFolder() throws IOException {
        return new File(OperatingSystem.getDefaultApplicationFolder(), "furniture");
    }

    private static String describe(FurnitureCatalog catalog) {
        return catalog.getCategories().stream().map(category -> category.getName() + " (" + category.getFurnitureCount() + ")")
                .collect(Collectors.joining(", "));
    }

    private static void log(String message) {
        System.out.println("[host] " + message);
    }
}
