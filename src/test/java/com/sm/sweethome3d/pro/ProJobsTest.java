/*
 * Checks the pro gating of the desktop app against a free user. It covers which features are
 * blocked, how action labels, icons and borders mark pro features, the blocked-feature dialog's OK
 * and Cancel paths, store operations, the first-value rule for render sizes, deep-link dispatch
 * and the B2B level and counter rules. Every test starts the shared TestEnvironment and reads the
 * ProUtility singleton. Changes to shared state, such as preference keys and the
 * paywall-suppression flag, are undone in finally blocks so that later tests see the defaults.
 */
package com.sm.sweethome3d.pro;

import com.ralranor.sweethome3d.model.CatalogPieceOfFurniture;
import com.ralranor.sweethome3d.model.Home;
import com.ralranor.sweethome3d.model.HomePieceOfFurniture;
import com.ralranor.sweethome3d.model.Room;
import com.ralranor.sweethome3d.model.Wall;
import com.ralranor.sweethome3d.swing.ResourceAction;
import com.ralranor.sweethome3d.viewcontroller.Controller;
import com.ralranor.sweethome3d.viewcontroller.HomeFurnitureController;
import com.ralranor.sweethome3d.viewcontroller.RoomController;
import com.ralranor.sweethome3d.viewcontroller.WallController;
import com.sm.sweethome3d.TestEnvironment;
import com.sm.sweethome3d.analytics.base.AnalyticsData;
import com.sm.sweethome3d.analytics.base.AnalyticsManager;
import com.sm.sweethome3d.paywall.models.PaywallTriggerEvent;
import com.sm.sweethome3d.pro.base.DeepLinkType;
import com.sm.sweethome3d.pro.base.DeeplinksListener;
import com.sm.sweethome3d.pro.base.ProFeaturesCheckerResponse;
import com.sm.sweethome3d.pro.base.ProUtility;
import com.sm.sweethome3d.pro.base.StoreOperationData;
import com.sm.sweethome3d.pro.base.StoreOperationEnum;
import com.sm.sweethome3d.pro.base.UserSubLevel;
import com.sm.sweethome3d.pro.base.UserSubscription;
import com.sm.sweethome3d.pro.desktop.ProUtilityDesktop;
import com.sm.sweethome3d.pro.features.ProFeaturesChecker;
import com.sm.sweethome3d.pro.features.models.ProFeatureBlocking;
import com.sm.sweethome3d.pro.features.models.ProFeatureBlockingData;
import com.sm.sweethome3d.pro.ui.BlockedFeatureDialogArgs;
import com.sm.sweethome3d.pro.ui.BlockedFeatureOptionDialog;
import com.sm.sweethome3d.pro.ui.ProUiUtility;
import org.junit.jupiter.api.Test;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.prefs.Preferences;

import javax.media.format.VideoFormat;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import static com.sm.sweethome3d.dialogs.WindowFinder.await;
import static com.sm.sweethome3d.dialogs.WindowFinder.awaitHidden;
import static com.sm.sweethome3d.dialogs.WindowFinder.click;
import static com.sm.sweethome3d.dialogs.WindowFinder.find;
import static com.sm.sweethome3d.dialogs.WindowFinder.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ProJobsTest {

    private static CatalogPieceOfFurniture piece(String id, boolean pro) {
        // The same id is passed as both leading string arguments. setIsPro afterwards sets the
        // flag that the gating checks read.
        CatalogPieceOfFurniture piece = new CatalogPieceOfFurniture(id, id, null, null, null, 50, 50, 50, 0, true,
                CatalogPieceOfFurniture.IDENTITY_ROTATION, null, true, null, null);
        piece.setIsPro(pro);
        return piece;
    }

    /**
     * The free user of the store stand-in under the local config's mid limits.
     */
    @Test
    void gatingMarksAndTheBlockedFeatureDialog() throws Exception {
        TestEnvironment.start();
        ProUtilityDesktop pro = (ProUtilityDesktop) ProUtility.getInstance();
        // Editing a room is blocked for this user, while importing furniture is free through the
        // UI check.
        assertTrue(pro.checkFeatureIsPremium(ProFeatureBlockingData.editRoom()).isBlocked());
        assertFalse(pro.checkFeatureIsPremiumForUI(ProFeatureBlockingData.importFurnite(true)).isBlocked());
        // A pro piece is refused (no paywall while the home is unsaved), a free one goes in.
        assertTrue(pro.userTappedOnFurniture(List.of(piece("sofa", false), piece("armchair", true)), false));
        assertFalse(pro.userTappedOnFurniture(List.of(piece("sofa", false)), false));

        // An action with an empty body; it only carries the NAME and SMALL_ICON values that the UI
        // helpers change.
        ResourceAction action = new ResourceAction() {
            public void actionPerformed(ActionEvent ev) {
            }
        };
        ProUiUtility.getInstance().changeTextForPremiumIfFeaturePro("CREATE_PHOTO", "Create photo", action);
        // The "(Pro) " prefix is put in front of the text passed in.
        assertEquals("(Pro) Create photo", action.getValue(Action.NAME));
        // Library import is free under mid limits, so its crown shows once it is blocked.
        ProUiUtility.getInstance().changeIconForPremiumIfFeaturePro("IMPORT_FURNITURE_LIBRARY", action);
        assertNull(action.getValue(Action.SMALL_ICON));
        // The blocked flag lives in preferences and outlasts the test, so the finally block clears
        // it again.
        ProFeaturesChecker.saveFeatureBlockedInPrefs(ProFeatureBlocking.IMPORT_FURNITURE, true);
        try {
            ProUiUtility.getInstance().changeIconForPremiumIfFeaturePro("IMPORT_FURNITURE_LIBRARY", action);
            assertNotNull(action.getValue(Action.SMALL_ICON));
        } finally {
            ProFeaturesChecker.saveFeatureBlockedInPrefs(ProFeatureBlocking.IMPORT_FURNITURE, false);
        }
        JPanel panel = new JPanel();
        // Marks the panel as pro by giving it a border titled "Rooms".
        ProUiUtility.getInstance().addBorderIfFeatureIsPro(panel, "Rooms", ProFeatureBlockingData.editRoom());
        assertNotNull(panel.getBorder());

        // The crown goes right of the piece icon.
        Icon icon = ProUiUtility.concatenateIcons(square(Color.RED), square(Color.BLUE));
        BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_RGB);
        icon.paintIcon(null, image.getGraphics(), 0, 0);
        // Each square is 10 pixels wide. Red at x=2 lies in the first icon and blue at x=12 in the
        // second, which proves the second icon is drawn to the right of the first.
        assertEquals(Color.RED.getRGB(), image.getRGB(2, 2));
        assertEquals(Color.BLUE.getRGB(), image.getRGB(12, 2));

        // The room dialog: OK on unchanged values applies the edit; OK on a change is blocked and
        // leaves the dialog open (its paywall is held back here); Cancel drops the edit.
        Home home = new Home();
        home.addRoom(new Room("Room"));
        home.setSelectedItems(home.getRooms());
        RoomController controller = new RoomController(home);
        List<String> done = new ArrayList<>();
        // Each call builds a new dialog on the same controller, on the Swing thread without
        // waiting, then returns its JOptionPane. done collects one entry per applied edit, so its
        // size counts the edits that went through.
        Callable<JOptionPane> open = () -> {
            SwingUtilities.invokeLater(() -> ProUiUtility.getInstance().showOptionDialogForBlockedFeature(null, new JPanel(), "Rooms",
                    new JTextField(), ProFeatureBlockingData.editRoom(), PaywallTriggerEvent.EDIT_ROOM, controller, done::add));
            return (JOptionPane) find(await(c -> c instanceof JOptionPane), c -> c instanceof JOptionPane);
        };
        JOptionPane pane = open.call();
        // Setting the pane's value on the Swing thread acts like pressing OK. The edit is
        // unchanged, so it is applied and done grows to 1.
        SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
        assertEquals(1, done.size());
        assertTrue(awaitHidden(SwingUtilities.getWindowAncestor(pane)));
        // Renaming the room makes the next OK a premium change.
        controller.setName("Kitchen");
        // preventPaywallToShow stays on only inside the try block, so other tests can still get
        // the paywall.
        pro.preventPaywallToShow(true);
        try {
            JOptionPane second = open.call();
            SwingUtilities.invokeAndWait(() -> second.setValue(JOptionPane.OK_OPTION));
            // The blocked OK leaves the dialog open and applies nothing.
            assertTrue(second.isShowing());
            SwingUtilities.invokeAndWait(() -> second.setValue(JOptionPane.CANCEL_OPTION));
            assertTrue(awaitHidden(SwingUtilities.getWindowAncestor(second)));
            // Still 1, because Cancel added no entry.
            assertEquals(1, done.size());
        } finally {
            pro.preventPaywallToShow(false);
        }
        // With its buttons given as labels, the first one applies the unchanged edit.
        SwingUtilities.invokeLater(() -> BlockedFeatureOptionDialog.displayDialog(null, new JPanel(), "Rooms", JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE, new Object[] {"Apply", "Cancel"}, "Apply", null,
                new BlockedFeatureDialogArgs(ProFeatureBlockingData.editRoom(), done::add, PaywallTriggerEvent.EDIT_ROOM, new RoomController(home))));
        Window labelled = await(text("Apply"));
        click(labelled, "Apply");
        // The labelled first button applied the edit, so done now holds two entries.
        assertEquals(2, done.size());
        assertTrue(awaitHidden(labelled));
    }

    private static Icon square(Color color) {
        // A 10 by 10 solid square, so pixel positions in the concatenated icon tell which square
        // drew them.
        BufferedImage image = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 10, 10);
        return new ImageIcon(image);
    }

    /**
     * The stand-in answers free, refuses a purchase and finds nothing to restore; the
     * Stripe-only operations do nothing off Stripe.
     */
    @Test
    void statusAndStoreOperationsThroughTheStandIn() throws Exception {
        TestEnvironment.start();
        ProUtilityDesktop pro = (ProUtilityDesktop) ProUtility.getInstance();
        // This user is free and not on Stripe, so the Stripe-only calls below do nothing.
        assertTrue(pro.userIsPro().isFree());
        assertFalse(pro.usingStripe());
        List<String> calls = new ArrayList<>();
        // GET_PRODUCTS passes its result to calls::add. The expected list shows this adds an empty
        // string first.
        pro.manageStore(new StoreOperationData(StoreOperationEnum.GET_PRODUCTS, null, calls::add, null));
        // A purchase with no product goes to the failure callback ("stopped"), never to "bought",
        // and logs the purchase-error event.
        pro.manageStore(StoreOperationData.purchaseProduct(null, m -> calls.add("bought"), m -> calls.add("stopped")));
        assertEquals(AnalyticsData.errorWhilePurchasing().getMessageName(), AnalyticsManager.getInstance().getLastEvent().getMessageName());
        // Restore goes to its second callback with NOTHING_TO_RESTORE and never calls "restored".
        pro.manageStore(StoreOperationData.restoreLicense(m -> calls.add("restored"), calls::add));
        // The order proves each callback ran once, in the order the operations were issued.
        assertEquals(List.of("", "stopped", "NOTHING_TO_RESTORE"), calls);
        pro.restorePurchase();
        pro.manageSubscription();
        // restorePurchase and manageSubscription left no paywall open.
        assertFalse(pro.isShowingPaywall());
        // Without a callback, the no-purchase message shows.
        pro.manageStore(StoreOperationData.restoreLicense(null, null));
        Window message = await(text("No previous purchase"));
        click(message, "OK");
        assertTrue(awaitHidden(message));
    }

    /**
     * The first render size and video format are kept; a different one is reported.
     */
    @Test
    void renderSizesKeepTheFirstValue() throws Exception {
        TestEnvironment.start();
        ProUtilityDesktop pro = (ProUtilityDesktop) ProUtility.getInstance();
        pro.setPhotoRenderingDimens(new Dimension(800, 600));
        // The second size is ignored, because only the first value set is kept.
        pro.setPhotoRenderingDimens(new Dimension(1920, 1080));
        assertEquals(new Dimension(800, 600), pro.getPhotoRenderingDimension());
        // The check methods return true only for a size different from the kept 800 by 600, so 800
        // and 600 are false and 1920 and 1080 are true.
        assertFalse(pro.checkPhotoRenderingWidth(800) || pro.checkPhotoRenderingHeight(600));
        assertTrue(pro.checkPhotoRenderingWidth(1920) && pro.checkPhotoRenderingHeight(1080));
        // A JMF VideoFormat with JPEG encoding, a 320 by 240 size, -1 for the maximum data length,
        // byte arrays as data and 25 frames per second.
        VideoFormat format = new VideoFormat(VideoFormat.JPEG, new Dimension(320, 240), -1, byte[].class, 25);
        pro.setVideoRenderingFormat(format);
        pro.setVideoRenderingFormat(new VideoFormat(VideoFormat.JPEG, new Dimension(1280, 720), -1, byte[].class, 25));
        // Compared with VideoFormat.equals, so the kept format must still be the 320 by 240 one.
        assertEquals(format, pro.getVideoRenderingFormat());
    }

    /**
     * A link the system hands over reaches the registered views, typed.
     */
    @Test
    void deepLinksReachTheRegisteredListeners() throws Exception {
        TestEnvironment.start();
        ProUtilityDesktop pro = (ProUtilityDesktop) ProUtility.getInstance();
        List<DeepLinkType> types = new ArrayList<>();
        // The listener keeps only the type of each link.
        DeeplinksListener listener = event -> types.add(event.getType());
        pro.addDeeplinkListener(listener);
        // The thankyoupage path maps to THANK_YOU whatever its query string, and checkout/exit
        // maps to CHECKOUT_CLOSE.
        pro.fireReceivedDeeplink("sweethome3dapp://thankyoupage/done?session=1");
        pro.fireReceivedDeeplink("sweethome3dapp://checkout/exit");
        pro.removeDeeplinkListener(listener);
        // This link arrives after removal and is not recorded, so the list holds exactly the two
        // earlier types.
        pro.fireReceivedDeeplink("sweethome3dapp://thankyoupage/done");
        assertEquals(List.of(DeepLinkType.THANK_YOU, DeepLinkType.CHECKOUT_CLOSE), types);
    }

    /**
     * B2B rules: the level a feature needs, and its per-period counter that restarts only when
     * the last use is older than the refresh window (phoRen: 3 uses for free users every 7 days).
     */
    @Test
    void b2bLevelDecisionAndCounterRefreshWindow() throws Exception {
        TestEnvironment.start();
        // A piece that is not pro but carries a brand id is still blocked for a free user and
        // shows the PERSONAL level. A personal subscription lets it through.
        ProFeaturesCheckerResponse brand = ProFeaturesChecker.check(ProFeatureBlockingData.checkPieceOfFurnitureIsPro(brandPiece()), UserSubscription.free(), true);
        assertTrue(brand.isBlocked());
        assertEquals(UserSubLevel.PERSONAL, brand.requiringIconLevel());
        assertFalse(ProFeaturesChecker.check(ProFeatureBlockingData.checkPieceOfFurnitureIsPro(brandPiece()), UserSubscription.personal(), true).isBlocked());
        // Even a personal subscription is blocked from high render resolution, which needs
        // PROFESSIONAL.
        ProFeaturesCheckerResponse highRes = ProFeaturesChecker.check(ProFeatureBlockingData.renderResolution(), UserSubscription.personal(), true);
        assertTrue(highRes.isBlocked());
        assertEquals(UserSubLevel.PROFESSIONAL, highRes.requiringIconLevel());

        // The counter's time and count are kept under the PHOTO_RENDER_time and
        // PHOTO_RENDER_counter keys in this package's preferences node. Both are removed
        // afterwards so runs do not affect each other.
        Preferences prefs = Preferences.userNodeForPackage(ProFeaturesChecker.class);
        // One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
        long day = 24L * 60 * 60 * 1000;
        try {
            // Last use 8 days ago: the 3 earlier uses no longer count.
            prefs.putLong("PHOTO_RENDER_time", System.currentTimeMillis() - 8 * day);
            ProFeaturesCheckerResponse old = ProFeaturesChecker.check(photoRender(3), UserSubscription.free(), true);
            assertFalse(old.isBlocked());
            // The window has passed, so the count restarts and this use is number 1.
            assertEquals(1, old.getCounter());
            // Last use yesterday: 3 uses this period block the fourth.
            prefs.putLong("PHOTO_RENDER_time", System.currentTimeMillis() - day);
            ProFeaturesCheckerResponse recent = ProFeaturesChecker.check(photoRender(3), UserSubscription.free(), true);
            assertTrue(recent.isBlocked());
            // Inside the window the 3 earlier uses stand, which reaches the limit and blocks the
            // use.
            assertEquals(3, recent.getCounter());
            // With only 2 earlier uses in the same window the limit is not reached, so the use is
            // allowed.
            assertFalse(ProFeaturesChecker.check(photoRender(2), UserSubscription.free(), true).isBlocked());
        } finally {
            prefs.remove("PHOTO_RENDER_time");
            prefs.remove("PHOTO_RENDER_counter");
        }
    }

    private static ProFeatureBlockingData photoRender(int counter) {
        // Asks for the counter to be updated and seeds it with the given number of earlier uses.
        ProFeatureBlockingData data = ProFeatureBlockingData.createPhotoRender();
        data.setUpdateCounter(true);
        data.setB2BCounter(counter);
        return data;
    }

    private static CatalogPieceOfFurniture brandPiece() {
        CatalogPieceOfFurniture piece = piece("table", false);
        // Only the first brand field is set; a non-pro piece with a brand is what the level test
        // relies on.
        piece.setBrandInfos("brand_oak", null, null, null, null, null, null);
        return piece;
    }

    /**
     * The blocked-feature dialog's re-check: values equal to the selection's are no change, for
     * furniture, a default room and walls; a changed value is one; the blocked confirm logs the
     * confirm event of its edit.
     */
    @Test
    void unchangedValuesOfTheBlockedFeatureDialog() throws Exception {
        TestEnvironment.start();
        Home home = new Home();
        // The home holds one piece, one room and two 10 thick, 250 high walls that meet at (400,
        // 0) in an L shape.
        home.addPieceOfFurniture(new HomePieceOfFurniture(piece("sofa", false)));
        home.addRoom(new Room("Room"));
        home.addWall(new Wall(0, 0, 400, 0, 10, 250));
        home.addWall(new Wall(400, 0, 400, 300, 10, 250));

        // The selection is set before each controller is built, so each controller edits that kind
        // of item.
        home.setSelectedItems(home.getFurniture());
        HomeFurnitureController furniture = new HomeFurnitureController(home);
        // extraCheckToExcludePremiumFeature returns false when the controller's values equal the
        // selection's, and true once one is changed.
        assertFalse(args(ProFeatureBlockingData.editFurniture(), furniture).extraCheckToExcludePremiumFeature());
        // A piece whose shininess is the model's own is compared without it.
        assertFalse(args(ProFeatureBlockingData.editFurniture(), new HomeFurnitureController(home) {
            @Override
            public FurnitureShininess getShininess() {
                return FurnitureShininess.DEFAULT;
            }
        }).extraCheckToExcludePremiumFeature());
        // Width 80 differs from the piece's 50, so the edit now counts as a change.
        furniture.setWidth(80f);
        assertTrue(args(ProFeatureBlockingData.editFurniture(), furniture).extraCheckToExcludePremiumFeature());

        home.setSelectedItems(home.getRooms());
        RoomController room = new RoomController(home);
        assertFalse(args(ProFeatureBlockingData.editRoom(), room).extraCheckToExcludePremiumFeature());
        room.setName("Kitchen");
        assertTrue(args(ProFeatureBlockingData.editRoom(), room).extraCheckToExcludePremiumFeature());

        home.setSelectedItems(home.getWalls());
        WallController walls = new WallController(home);
        assertFalse(args(ProFeatureBlockingData.wallsDimentions(), walls).extraCheckToExcludePremiumFeature());
        walls.setThickness(20f);
        assertTrue(args(ProFeatureBlockingData.wallsDimentions(), walls).extraCheckToExcludePremiumFeature());

        // Names are compared after removing "_lin", so the check holds with or without that part.
        // The false argument gives the confirm event.
        assertEquals("ce_confirm_modify_3dview", AnalyticsData.proFeatureBlocking(ProFeatureBlockingData.edit3DView(), false).getMessageName().replace("_lin", ""));
        assertEquals("ce_confirm_modify_rooms", AnalyticsData.proFeatureBlocking(ProFeatureBlockingData.editRoom(), false).getMessageName().replace("_lin", ""));
    }

    private static BlockedFeatureDialogArgs args(ProFeatureBlockingData data, Controller controller) {
        // The callback does nothing, and the paywall trigger is the one the blocking data carries.
        return new BlockedFeatureDialogArgs(data, message -> { }, data.optionalPaywallTrigger, controller);
    }
}
