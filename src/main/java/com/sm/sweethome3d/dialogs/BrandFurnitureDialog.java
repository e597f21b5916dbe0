/*
 * Builds and shows a modal window for one catalog furniture piece, with the brand icon and product
 * photo on the left and, on the right, its name, size, optional formatted sizes, brand name, a
 * clickable brand website and two buttons. displayView creates a hidden frame that holds this root
 * pane, takes its sizes from computeFrameBounds, lays out the panels and then shows them in a
 * separate modal JDialog. The buy button logs an analytics event and opens the purchase address.
 * The place button runs the caller's callback unless the piece is blocked as a premium feature.
 */
package com.sm.sweethome3d.dialogs;

import com.ralranor.sweethome3d.model.CatalogPieceOfFurniture;
import com.ralranor.sweethome3d.swing.IconManager;
import com.ralranor.sweethome3d.swing.PhotoPanel;
import com.ralranor.sweethome3d.viewcontroller.ContentManager;
import com.sm.sweethome3d.analytics.base.AnalyticsData;
import com.sm.sweethome3d.analytics.base.AnalyticsManager;
import com.sm.sweethome3d.pro.base.ProUtility;
import com.sm.sweethome3d.pro.features.models.ProFeatureBlockingData;
import com.sm.sweethome3d.review.desktop.MyCallbackInterface;
import com.sm.sweethome3d.utils.base.SystemUtility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JSeparator;
import javax.swing.border.EmptyBorder;

@SuppressWarnings("serial")
public class BrandFurnitureDialog extends JRootPane {

	/**
	 * Rebuilt on each displayView call to hold this root pane; computeFrameBounds calls it, so it
	 * must be set first, and the shown code never makes it visible.
	 */
	private JFrame frame;
	/**
	 * The window that is actually shown; a new one is made on each call.
	 */
	private JDialog dialog;

	// --- PROFESSIONAL MINIMALIST PALETTE ---
	private static final Color COLOR_bg = Color.WHITE;
	private static final Color COLOR_text_primary = new Color(30, 30, 30);
	private static final Color COLOR_text_secondary = new Color(120, 120, 120);
	private static final Color COLOR_accent_blue = new Color(20, 90, 255); // Vibrant Blue
	private static final Color COLOR_brand_red = new Color(220, 60, 60);   // Soft Red
	private static final Color COLOR_line = new Color(230, 230, 230);

	private final Font fontTitle = new Font("SansSerif", Font.BOLD, 15);
	private final Font fontSubtitle = new Font("SansSerif", Font.PLAIN, 14);
	private final Font fontLabel = new Font("SansSerif", Font.PLAIN, 14);
	private final Font fontValue = new Font("SansSerif", Font.BOLD, 12);
	private final Font fontValueSmall = new Font("SansSerif", Font.BOLD, 11);

	static BufferedImage image;

	/**
	 * Because the dialog is application modal, the final setVisible(true) blocks until the user
	 * closes it. addToHomeCallback runs with ("", false) only from the place button.
	 */
	public void displayView(MyCallbackInterface addToHomeCallback, final ContentManager controller, final CatalogPieceOfFurniture piece, boolean isDialogActionText) {
		// The instance initializer sets this object as the frame's root pane before
		// computeFrameBounds reaches this.frame.
		this.frame = new JFrame() {{ setRootPane(BrandFurnitureDialog.this); }};
		this.frame.setTitle("");
		frame.applyComponentOrientation(ComponentOrientation.getOrientation(Locale.getDefault()));

		// Example: a 1920x1080 screen with a 40 px bottom taskbar gives 1920x1040 usable, so dim
		// is 960x480; the height depends only on the width.
		Dimension dim = computeFrameBounds();
		this.frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		this.frame.setState(JFrame.NORMAL);

		// --- MAIN PANEL ---
		JPanel mainPnl = new JPanel();
		mainPnl.setLayout(new BorderLayout());
		mainPnl.setBackground(COLOR_bg);
		mainPnl.setBorder(new EmptyBorder(20, 30, 20, 30)); // Global padding

		// --- LAYOUT PROPORTIONS (50% / 50%) ---
		JPanel pnl = new JPanel(new GridLayout(1, 2));
		pnl.setBackground(COLOR_bg);

		// LEFT: IMAGES
		JPanel imgPnl = new JPanel(null);
		imgPnl.setBackground(COLOR_bg);

		// Brand icon top-left
		int brandIconSize = (int) (dim.getWidth() * 0.07);
		JLabel brandIconLabel = new JLabel();
		brandIconLabel.setIcon(IconManager.getInstance().getIcon(piece.getBrandIcon(), brandIconSize, brandIconSize, false, imgPnl));
		brandIconLabel.setBounds(0, 0, brandIconSize, brandIconSize);

		// Product image to the right of the brand icon
		JLabel imgViewLbl = new JLabel();
		// With 960x480: prodW = 432 and prodH = 336, so the photo label gets 432 - 67 = 365 px and
		// starts at x = 67, right after the brand icon.
		int prodW = (int) (dim.width * 0.45); // 45% of window width
		int prodH = (int) (dim.height * 0.7);
		imgViewLbl.setBounds(brandIconSize, 0, prodW - brandIconSize, prodH);
		imgViewLbl.setIcon(IconManager.getInstance().getIcon(piece.getProductPhotoOrIcon(), prodW - brandIconSize, prodH, false, imgPnl));

		imgPnl.add(brandIconLabel);
		imgPnl.add(imgViewLbl);
		// The null layout gives no preferred size, so the panel asks for the room of its images.
		imgPnl.setPreferredSize(new Dimension(prodW, prodH));

		// RIGHT: INFO FRAME
		JPanel infoPnl = new JPanel(new GridBagLayout());
		infoPnl.setBackground(COLOR_bg);
		infoPnl.setBorder(new EmptyBorder(20, 30, 20, 30));

		GridBagConstraints gbcInfo = new GridBagConstraints();
		gbcInfo.fill = GridBagConstraints.HORIZONTAL;
		gbcInfo.insets = new Insets(5, 0, 5, 0);

		// --- PRODUCT TITLE ---
		JLabel nameLbl = new JLabel(piece.getName());
		nameLbl.setFont(fontTitle);
		nameLbl.setForeground(COLOR_text_primary);
		// gbcInfo is reused for every row, so gridx, gridwidth 2, weightx 1 and fill stay in force
		// for later rows unless they are reset.
		gbcInfo.gridx = 0; gbcInfo.gridy = 1; gbcInfo.gridwidth = 2; gbcInfo.weightx = 1;
		infoPnl.add(nameLbl, gbcInfo);

		// --- DIMENSIONS ---
		JLabel dimLbl = new JLabel(piece.getWidth() + "x" + piece.getHeight() + "x" + piece.getDepth());
		dimLbl.setFont(fontSubtitle);
		dimLbl.setForeground(COLOR_text_secondary);
		// These insets carry over to the next add call; the separator row replaces them.
		gbcInfo.gridy = 2; gbcInfo.insets = new Insets(0, 0, 20, 0);
		infoPnl.add(dimLbl, gbcInfo);

		// --- FIRST SEPARATOR ---
		gbcInfo.gridy = 3; gbcInfo.insets = new Insets(10, 0, 10, 0);
		infoPnl.add(createSeparator(), gbcInfo);

		// --- LANGUAGE ---
		String languagePackageBasePath = DialogManager.class.getName();
		languagePackageBasePath = languagePackageBasePath.substring(0, languagePackageBasePath.lastIndexOf("."));
		ResourceBundle bundle = ResourceBundle.getBundle(languagePackageBasePath + ".package");

		// Rows 1 to 3 are fixed; from row 4 on, each post-increment takes the next free row. With
		// formatted sizes, rows 4 and 5 hold that row and its separator and the brand name lands
		// on 6; without them it lands on 4.
		int infoPnlYIndex = 4;
		// getFormattedProductDimens must not return null, or isEmpty throws NullPointerException.
		if (!piece.getFormattedProductDimens().isEmpty()) {
			System.out.println("Formatted dims->" + piece.getFormattedProductDimens());

			// --- DIM ROW  ---
			gbcInfo.gridy = infoPnlYIndex++;
			JPanel otherDimsPnl = new JPanel(new BorderLayout());
			otherDimsPnl.setBackground(COLOR_bg);

			JLabel otherDimsLabel = new JLabel();
			otherDimsLabel.setFont(fontLabel);
			otherDimsLabel.setText(bundle.getString("BrandFurnitureDialog.otherDims"));
			otherDimsLabel.setBorder(new EmptyBorder(0, 0, 0, 10));
			otherDimsLabel.setForeground(COLOR_text_secondary);
			otherDimsLabel.setHorizontalAlignment(JLabel.LEFT);
			otherDimsLabel.setVerticalAlignment(JLabel.TOP);
			JLabel otherDimValLbl = new JLabel();
			otherDimValLbl.setText(piece.getFormattedProductDimens());
			otherDimValLbl.setFont(fontValueSmall);
			otherDimValLbl.setForeground(COLOR_text_primary);
			otherDimValLbl.setHorizontalAlignment(JLabel.RIGHT);
			otherDimValLbl.setVerticalAlignment(JLabel.TOP);
			otherDimsPnl.add(otherDimsLabel, BorderLayout.WEST);
			otherDimsPnl.add(otherDimValLbl, BorderLayout.EAST);

			otherDimsPnl.setBorder(new EmptyBorder(10, 0, 0, 0));

			infoPnl.add(otherDimsPnl, gbcInfo);
			gbcInfo.gridy = infoPnlYIndex++;
			gbcInfo.insets = new Insets(10, 0, 10, 0);
			infoPnl.add(createSeparator(), gbcInfo);
		}

		// --- BRAND NAME ROW ---
		JPanel brandNamePnl = createDetailRow(bundle.getString("BrandFurnitureDialog.brandName"), piece.getBrand().getName(), false, null);
		gbcInfo.gridy = infoPnlYIndex++;
		infoPnl.add(brandNamePnl, gbcInfo);

		// --- SEPARATOR ---
		gbcInfo.gridy = infoPnlYIndex++;
		infoPnl.add(createSeparator(), gbcInfo);

		// --- BRAND WEBSITE ROW (CLICKABLE LINK) ---
		JPanel brandWebPnl = createDetailRow(bundle.getString("BrandFurnitureDialog.brandWebsite"), piece.getBrand().getWebsite(), true, piece);
		gbcInfo.gridy = infoPnlYIndex++;
		infoPnl.add(brandWebPnl, gbcInfo);

		// --- SPACER ---
		gbcInfo.gridy = infoPnlYIndex++;
		// Only this glue row has vertical weight, so it takes the spare height and pushes the
		// buttons to the bottom; weighty is reset to 0 below.
		gbcInfo.weighty = 1;
		infoPnl.add(Box.createGlue(), gbcInfo);

		// --- BUTTON PANEL ---
		JPanel btnPnl = new JPanel(new GridLayout(1, 2, 15, 0));
		btnPnl.setBackground(COLOR_bg);

		// Fix size of the buy icon to 24x24
		ImageIcon buyIcon = new ImageIcon(new ImageIcon(PhotoPanel.class.getResource("resources/icons/buy_icon.png"))
											.getImage().getScaledInstance(24, 24, Image.SCALE_SMOOTH)
		);
		try {
			BufferedImage img = ImageIO.read(PhotoPanel.class.getResource("resources/icons/buy_icon.png"));
			// Redraws the image into a 24x24 ARGB buffer with bicubic interpolation and
			// antialiasing, then replaces the fallback icon.
			BufferedImage scaled = new BufferedImage(24, 24, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2 = scaled.createGraphics();
			g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
			g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.drawImage(img, 0, 0, 24, 24, null);
			g2.dispose();
			buyIcon = new ImageIcon(scaled);
		} catch (IOException e) {
			e.printStackTrace();
		}

		RoundedButton buyBtn = new RoundedButton(bundle.getString("BrandFurnitureDialog.buyOnline"), buyIcon, Color.WHITE, COLOR_text_primary);
		// Stays null unless the UI premium check below reports the piece as blocked.
		ImageIcon crown = null;
		buyBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				AnalyticsManager.getInstance().manageData(AnalyticsData.prodcutDetailsClick(piece));
				SystemUtility.getInstance().openUrlInBrowser(piece.getPurchaseUrl());
			}
		});

		// This check only chooses the crown icon and colours; the click handler checks again with
		// checkFeatureIsPremium before it acts.
		if(ProUtility.getInstance().checkFeatureIsPremiumForUI(
				ProFeatureBlockingData.checkPieceOfFurnitureIsPro(piece)).isBlocked()) {
			crown = new ImageIcon(PhotoPanel.class.getResource("resources/icons/crown.png"));
		}

		// Not blocked: a blue fill with white text and no icon. Blocked: a white fill with blue
		// text and the crown, and the white fill also makes RoundedButton draw a grey outline.
		RoundedButton placeBtn = new RoundedButton(
				bundle.getString("BrandFurnitureDialog.placeIt"),
				crown,
				crown == null ? COLOR_accent_blue : Color.white,
				crown == null ? Color.WHITE : COLOR_accent_blue);
		placeBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The callback runs only when this check reports the piece as not blocked.
				if(!ProUtility.getInstance().checkFeatureIsPremium(
						ProFeatureBlockingData.checkPieceOfFurnitureIsPro(piece)).isBlocked()) {
					addToHomeCallback.invoke("", false);
				}
			}
		});

		btnPnl.add(buyBtn);
		btnPnl.add(placeBtn);
		// The button row goes last; fill BOTH stretches it across the row, and ipady 15 adds 15 px
		// to its height.
		gbcInfo.gridy = infoPnlYIndex++;
		gbcInfo.gridx  = 0;
		gbcInfo.weighty = 0.0;
		gbcInfo.fill = GridBagConstraints.BOTH;
		gbcInfo.ipady = 15;
		infoPnl.add(btnPnl, gbcInfo);

		pnl.add(imgPnl);
		pnl.add(infoPnl);

		mainPnl.add(pnl);

		// The first visible JFrame owns the dialog; if there is none, the focused window does. The
		// hidden frame built above is not visible, so it is never picked.
		Window owner = this.findMainWindow();
		if (owner == null) {
			owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
		}

		this.dialog = new JDialog(owner);
		this.dialog.setModal(true);
		this.dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// This later call sets application-wide modality.
		this.dialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		this.dialog.setSize(this.frame.getWidth(), this.frame.getHeight());
		Dimension screenSize = getToolkit().getScreenSize();

		this.dialog.setResizable(false);
		this.dialog.add(mainPnl);
		// A 1x1 transparent image replaces the default window icon.
		this.dialog.setIconImage(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB));
		// pack recomputes the size from the panels' preferred sizes, so the final size follows the
		// layout.
		this.dialog.pack();
		// Centres on the full screen size without insets: a 1000x520 dialog on a 1920x1080 screen
		// goes to (460, 280).
		this.dialog.setLocation((screenSize.width / 2) - (this.dialog.getWidth() / 2), (screenSize.height / 2) - (this.dialog.getHeight() / 2));
		this.dialog.setVisible(true);
	}

	/**
	 * Returns the first visible JFrame in Window.getWindows() order, or null if none is visible.
	 */
	private Window findMainWindow() {
		for (Window w : Window.getWindows()) {
			if (w instanceof JFrame && w.isVisible()) {
				return w;
			}
		}
		return null; // fallback: no main window available
	}

	/**
	 * Takes the screen size minus its insets, halves the width and halves that again for the
	 * height, so the result is always 2:1 and depends only on the usable width.
	 */
	private Dimension computeFrameBounds() {
		this.frame.setLocationByPlatform(true);

		Dimension bounds = getToolkit().getScreenSize();
		Insets screenInsets = getToolkit().getScreenInsets(getGraphicsConfiguration());
		bounds.width -= screenInsets.left + screenInsets.right;
		bounds.height -= screenInsets.top + screenInsets.bottom;

		int dialogW = bounds.width / 2;
		int dialogH = dialogW / 2;

		// Build the dialog dimension
		return new Dimension(dialogW, dialogH);
	}

	// --- HELPER: DETAIL ROW ---
	private JPanel createDetailRow(String label, String value, boolean isLink, CatalogPieceOfFurniture pieceForBrandWebsite) {
		JPanel p = new JPanel(new BorderLayout());
		p.setBackground(COLOR_bg);

		JLabel l1 = new JLabel(label);
		l1.setFont(fontLabel);
		l1.setForeground(COLOR_text_secondary);

		JLabel l2 = new JLabel(value);
		l2.setFont(fontValue);
		l2.setForeground(COLOR_text_primary);

		if (isLink) {
			// The HTML only changes the displayed text; the click handler still uses the unwrapped
			// value.
			l2.setText("<html><u>" + value + "</u></html>");
			l2.setCursor(new Cursor(Cursor.HAND_CURSOR));
			l2.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					if(pieceForBrandWebsite != null) {
						AnalyticsManager.getInstance().manageData(AnalyticsData.brandWebsiteClick(pieceForBrandWebsite));
					}
					SystemUtility.getInstance().openUrlInBrowser(value);
				}
			});
		}

		p.add(l1, BorderLayout.WEST);
		p.add(l2, BorderLayout.EAST);
		return p;
	}

	private JSeparator createSeparator() {
		JSeparator s = new JSeparator();
		s.setForeground(COLOR_line);
		s.setBackground(COLOR_line);
		return s;
	}

	// --- HELPER: ROUNDED BUTTONS ---
	static class RoundedButton extends JButton {
		private Color bgColor;
		private Color fgColor;

		public RoundedButton(String text, Icon icon, Color bg, Color fg) {
			super(text, icon);
			this.bgColor = bg;
			this.fgColor = fg;
			setContentAreaFilled(false);
			setFocusPainted(false);
			setBorderPainted(false);
			setOpaque(false);
			setForeground(fg);
			setFont(new Font("SansSerif", Font.BOLD, 12));
			setCursor(new Cursor(Cursor.HAND_CURSOR));
			setIconTextGap(10);
		}

		@Override
		protected void paintComponent(Graphics g) {
			// Paints on a copy, so the antialiasing hint and colour do not leak into g, which
			// super.paintComponent uses afterwards.
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			// Color.equals compares RGB and alpha, so any fully opaque pure white, including
			// Color.white, takes the outlined branch.
			if (bgColor.equals(Color.WHITE)) {
				g2.setColor(Color.LIGHT_GRAY);
				g2.draw(new RoundRectangle2D.Float(0, 0, getWidth()-1, getHeight()-1, 30, 30));
				g2.setColor(bgColor);
				g2.fill(new RoundRectangle2D.Float(1, 1, getWidth()-2, getHeight()-2, 30, 30));
			} else {
				g2.setColor(bgColor);
				g2.fill(new RoundRectangle2D.Float(0, 0, getWidth(), getHeight(), 30, 30));
			}

			g2.dispose();
			// Runs after the shape is drawn, so the icon and text paint over the rounded
			// background; the content area fill is off, so it does not cover it.
			super.paintComponent(g);
		}
	}
}
