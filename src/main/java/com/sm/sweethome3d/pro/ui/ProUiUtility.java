/*
 * Marks subscription-gated features in the Swing UI with crown icons, titled borders, "(Pro)" name
 * prefixes and a blocked-feature dialog. Most entry points first ask the shared ProUtility
 * instance for a ProFeaturesCheckerResponse, then act only when its isBlocked() is true. The
 * response's requiringIconLevel() picks the professional or the plain crown artwork. Crown images
 * are loaded once per size and variant and kept in the single shared instance, so every caller
 * reuses the same scaled images.
 */
package com.sm.sweethome3d.pro.ui;

import com.ralranor.sweethome3d.swing.PhotoPanel;
import com.ralranor.sweethome3d.swing.ResourceAction;
import com.ralranor.sweethome3d.swing.SwingTools;
import com.ralranor.sweethome3d.tools.OperatingSystem;
import com.ralranor.sweethome3d.viewcontroller.Controller;
import com.sm.sweethome3d.paywall.models.PaywallTriggerEvent;
import com.sm.sweethome3d.pro.base.ProFeaturesCheckerResponse;
import com.sm.sweethome3d.pro.base.ProUtility;
import com.sm.sweethome3d.pro.base.UserSubLevel;
import com.sm.sweethome3d.pro.features.models.ProFeatureBlockingData;
import com.sm.sweethome3d.utils.base.CompleterCallback;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * Lazily created singleton that owns the crown image cache; the icon, border and action helpers
 * are instance methods, while concatenateIcons needs no instance.
 */
public class ProUiUtility {
	/**
	 * Plain crown cache for SMALL, filled on first request and scaled to the display resolution at
	 * that moment.
	 */
	private Image smallIcon;
	private Image mediumIcon;
	private Image bigIcon;
	
	/**
	 * Professional crown caches, filled the same way as the plain ones above; the big variant
	 * keeps the image's natural size.
	 */
	private Image smallProfIcon;
	private Image mediumProfIcon;
	private Image bigProfIcon;
	
	/**
	 * Created on the first getInstance call and never replaced, so the image caches live as long
	 * as the class.
	 */
	private static ProUiUtility instance = null;

	public static ProUiUtility getInstance() {
		// No locking: the instance is created by whichever caller first finds the field null.
		if (instance == null) {
			instance = new ProUiUtility();
		}
		return instance;
	}
	
	/**
	 * Base edge length in pixels before resolution scaling: SMALL gives 8, MEDIUM gives 12, and
	 * BIG or any other value falls through to 16.
	 */
	public int getProImageIconSize(ProIconSizeEnum sizeEnum) {
		return sizeEnum == ProIconSizeEnum.SMALL ? 8 : sizeEnum == ProIconSizeEnum.MEDIUM ? 12 : 16;
	}
	
	public ImageIcon getProImageIcon(ProIconSizeEnum sizeEnum, ProFeaturesCheckerResponse response) {
		// Picks the professional crown only when the response reports the PROFESSIONAL level;
		// every other level gets the plain crown.
		return getProImageIcon(sizeEnum, usingProfessionalIcon(response.requiringIconLevel()));
	}
	
	/**
	 * Returns a crown or null, so a caller can hide the crown once an active feature is no longer
	 * blocked.
	 */
	public ImageIcon getProImageIcon(ProIconSizeEnum sizeEnum, ProFeaturesCheckerResponse response, boolean proFeatureIsActive) {
		// A feature that is not active always shows the crown, whatever the blocking state.
		if (!proFeatureIsActive)
			return getProImageIcon(sizeEnum, usingProfessionalIcon(response.requiringIconLevel()));
		
		// For an active feature the crown appears only while it is still blocked; an unblocked
		// active feature gets null.
		return response.isBlocked() ? getProImageIcon(sizeEnum, usingProfessionalIcon(response.requiringIconLevel())) : null;
	}
	
	/**
	 * Builds a fresh ImageIcon around a cached crown image, loading and caching it on first use
	 * for this size and variant.
	 */
	public ImageIcon getProImageIcon(ProIconSizeEnum sizeEnum, boolean professionalIconRequired) {
		int resourceSize = getProImageIconSize(sizeEnum);
		// Scales the base size by the screen resolution and truncates to int, e.g. MEDIUM at scale
		// 1.5 gives 12 * 1.5 = 18 pixels and SMALL at 1.25 gives 10.
		resourceSize = (int) (resourceSize * SwingTools.getResolutionScale());
		Image sourceResource = null;
	
		if (sizeEnum == ProIconSizeEnum.SMALL) {
			if (professionalIconRequired) {
				if (smallProfIcon == null) {
					// The scaled size is fixed when the cache is first filled; a later change in
					// resolution scale does not resize an image already cached.
					smallProfIcon = new ImageIcon(PhotoPanel.class.getResource("resources/icons/crown_prof.png"))
							.getImage().getScaledInstance(resourceSize, resourceSize, java.awt.Image.SCALE_SMOOTH);
				}
				
				sourceResource = smallProfIcon;
			} else {
				if (smallIcon == null) {
					smallIcon = new ImageIcon(PhotoPanel.class.getResource("resources/icons/crown.png")).getImage()
							.getScaledInstance(resourceSize, resourceSize, java.awt.Image.SCALE_SMOOTH);
				}
				
				sourceResource = smallIcon;	
			}
		} else if (sizeEnum == ProIconSizeEnum.MEDIUM) {
			if (professionalIconRequired) {
				if (mediumProfIcon == null) {
					mediumProfIcon = new ImageIcon(PhotoPanel.class.getResource("resources/icons/crown_prof.png"))
							.getImage().getScaledInstance(resourceSize, resourceSize, java.awt.Image.SCALE_SMOOTH);
				}
				
				sourceResource = mediumProfIcon;
			} else {
				if (mediumIcon == null) {
					mediumIcon = new ImageIcon(PhotoPanel.class.getResource("resources/icons/crown.png")).getImage()
							.getScaledInstance(resourceSize, resourceSize, java.awt.Image.SCALE_SMOOTH);
				}
				
				sourceResource = mediumIcon;
			}
		} else {
			// BIG, and any size not matched above, loads the image unscaled, so resourceSize goes
			// unused on this path.
			if (professionalIconRequired) {
				if (bigProfIcon == null) {
					bigProfIcon = new ImageIcon(PhotoPanel.class.getResource("resources/icons/crown_prof.png")).getImage();
				}
				
				sourceResource = bigProfIcon;
			} else {
				if (bigIcon == null) {
					bigIcon = new ImageIcon(PhotoPanel.class.getResource("resources/icons/crown.png")).getImage();
				}
				
				sourceResource = bigIcon;
			}
		}
		
		// Each call wraps the shared cached Image in a new ImageIcon, so callers never share an
		// icon object.
		return new ImageIcon(sourceResource);
	}
	
	/**
	 * Combines two icons into one horizontal strip whose width is the sum of both widths and whose
	 * height is the taller of the two, e.g. 16x16 and 24x20 give 40x20.
	 */
	public static Icon concatenateIcons(final Icon iconA, final Icon iconB) {
	    return new Icon() {

	            // iconA is drawn at the origin and iconB right after it.
	            public void paintIcon(Component c, Graphics g, int x, int y) {
	                // iconB is offset by iconA's width so the two icons do not overlap.
	                iconB.paintIcon(c, g, x + iconA.getIconWidth(), y);
	                iconA.paintIcon(c, g, x, y);
	            }

	            public int getIconWidth() {
	                return iconA.getIconWidth() + iconB.getIconWidth();
	            }

	            public int getIconHeight() {
	                return Math.max(iconA.getIconHeight(), iconB.getIconHeight());
	            }
	    };
	}
	
	/**
	 * Builds a titled border whose title label carries the text and the big crown, with a 5 pixel
	 * gap between icon and text.
	 */
	private Border createTitledBorderWithIcon(String title, boolean professionalFeature) {
		Border proFeatureTitledBorder = SwingBorderWithTitleAndIcon.create(
			label -> {
			    label.setText(title);
			    label.setIcon(getProImageIcon(ProIconSizeEnum.BIG, professionalFeature));
			    label.setIconTextGap(5);
			},
			label -> {
			    label.setText("");
			}
		);
		
		// Adds inner padding that depends on the platform: 2 pixels left, bottom and right off Mac
		// OS X Leopard or later, or 10 pixels on top on those Mac versions under Java 1.7 or
		// later.
		if (!OperatingSystem.isMacOSXLeopardOrSuperior()) {
			Border emptyBorder = BorderFactory.createEmptyBorder(0, 2, 2, 2);
			proFeatureTitledBorder = BorderFactory.createCompoundBorder(proFeatureTitledBorder, emptyBorder);
		} else if (OperatingSystem.isJavaVersionGreaterOrEqual("1.7")) { 
			Border emptyBorder = BorderFactory.createEmptyBorder(10, 0, 0, 0);
			proFeatureTitledBorder = BorderFactory.createCompoundBorder(proFeatureTitledBorder, emptyBorder);
		}
		
		return proFeatureTitledBorder;			
	}
	
	/**
	 * Sets the crown-titled border only when the feature is blocked; otherwise the panel's
	 * existing border is left as it is.
	 */
	public void addBorderIfFeatureIsPro(JPanel panel, String title, ProFeatureBlockingData proFeatureBlockingData) {
		ProFeaturesCheckerResponse checkerResponse = ProUtility.getInstance().checkFeatureIsPremiumForUI(proFeatureBlockingData);
		if (checkerResponse.isBlocked())
			panel.setBorder(createTitledBorderWithIcon(title, usingProfessionalIcon(checkerResponse.requiringIconLevel())));
	}
	
	/**
	 * Only the PROFESSIONAL level selects the professional artwork; any other value, null
	 * included, gives false.
	 */
	private boolean usingProfessionalIcon(UserSubLevel level) {
	    return level == UserSubLevel.PROFESSIONAL;
	}
	
	public void manageVisibilityOfParentBasedOnPaywall(Component component) {
	}
	
	/**
	 * Opens the blocked-feature dialog as an OK/Cancel plain-message option dialog, with null for
	 * the two arguments after the message type. The blocking data, success callback, paywall
	 * trigger event and controller travel together in one BlockedFeatureDialogArgs.
	 */
	public void showOptionDialogForBlockedFeature(JComponent parentComponent, JComponent yesButtonComponent, String title, JComponent noButtonComponent, ProFeatureBlockingData proFeaturesBlockingData, PaywallTriggerEvent triggerEvent, Controller controller, CompleterCallback completerCallbackToRegisterOnSuccess) {
		BlockedFeatureOptionDialog.displayDialog(
			parentComponent, 
			yesButtonComponent, 
			title, 
			JOptionPane.OK_CANCEL_OPTION,
			JOptionPane.PLAIN_MESSAGE,
			null, 
			null,
			noButtonComponent,
			new BlockedFeatureDialogArgs(proFeaturesBlockingData, completerCallbackToRegisterOnSuccess, triggerEvent, controller));
	}
	
	/**
	 * Maps each known action id to its blocking data and, only when that feature is blocked,
	 * replaces the action's small icon. An id matching no branch leaves the action untouched, and
	 * a null id throws NullPointerException from equals.
	 */
	public void changeIconForPremiumIfFeaturePro(String actionId, ResourceAction action) {
		if (actionId.equals("ADD_LEVEL")) {
			ProFeaturesCheckerResponse response = ProUtility.getInstance().checkFeatureIsPremiumForUI(ProFeatureBlockingData.addingLevel());
			// Blocked actions get the BIG crown, i.e. the unscaled crown image.
			if (response.isBlocked()) 
				action.putValue(ResourceAction.SMALL_ICON, ProUiUtility.getInstance().getProImageIcon(ProIconSizeEnum.BIG, usingProfessionalIcon(response.requiringIconLevel())));
		} else if (actionId.equals("ADD_LEVEL_AT_SAME_ELEVATION")) {
			ProFeaturesCheckerResponse response = ProUtility.getInstance().checkFeatureIsPremiumForUI(ProFeatureBlockingData.addingLevelSameHeight());
			if (response.isBlocked()) 
				action.putValue(ResourceAction.SMALL_ICON, ProUiUtility.getInstance().getProImageIcon(ProIconSizeEnum.BIG, usingProfessionalIcon(response.requiringIconLevel())));
		} else if (actionId.equals("IMPORT_FURNITURE")) {
			ProFeaturesCheckerResponse response = ProUtility.getInstance().checkFeatureIsPremiumForUI(ProFeatureBlockingData.importFurnite(false));
			if (response.isBlocked()) 
				action.putValue(ResourceAction.SMALL_ICON, ProUiUtility.getInstance().getProImageIcon(ProIconSizeEnum.BIG, usingProfessionalIcon(response.requiringIconLevel())));
		} else if (actionId.equals("IMPORT_FURNITURE_LIBRARY")) {
			ProFeaturesCheckerResponse response = ProUtility.getInstance().checkFeatureIsPremiumForUI(ProFeatureBlockingData.importFurnite(true));
			if (response.isBlocked()) 
				action.putValue(ResourceAction.SMALL_ICON, ProUiUtility.getInstance().getProImageIcon(ProIconSizeEnum.BIG, usingProfessionalIcon(response.requiringIconLevel())));
		} else if (actionId.equals("IMPORT_TEXTURE")) {
			ProFeaturesCheckerResponse response = ProUtility.getInstance().checkFeatureIsPremiumForUI(ProFeatureBlockingData.importTexture(false));
			if (response.isBlocked()) 
				action.putValue(ResourceAction.SMALL_ICON, ProUiUtility.getInstance().getProImageIcon(ProIconSizeEnum.BIG, usingProfessionalIcon(response.requiringIconLevel())));
		} else if (actionId.equals("IMPORT_TEXTURES_LIBRARY")) {
			ProFeaturesCheckerResponse response = ProUtility.getInstance().checkFeatureIsPremiumForUI(ProFeatureBlockingData.importTexture(true));
			if (response.isBlocked()) 
				action.putValue(ResourceAction.SMALL_ICON, ProUiUtility.getInstance().getProImageIcon(ProIconSizeEnum.BIG, usingProfessionalIcon(response.requiringIconLevel())));
		} else if (actionId.equals("MODIFY_3D_ATTRIBUTES")) {
			ProFeaturesCheckerResponse response = ProUtility.getInstance().checkFeatureIsPremiumForUI(ProFeatureBlockingData.edit3DView());
			if (response.isBlocked()) 
				action.putValue(ResourceAction.SMALL_ICON, ProUiUtility.getInstance().getProImageIcon(ProIconSizeEnum.BIG, usingProfessionalIcon(response.requiringIconLevel())));
		} else if (actionId.equals("CREATE_PHOTO")) {
			ProFeaturesCheckerResponse response = ProUtility.getInstance().checkFeatureIsPremiumForUI(ProFeatureBlockingData.createPhotoRender());
			// Photo and video actions keep a camera picture instead of a crown, choosing the
			// professional or plain camera image by the required level.
			if (response.isBlocked()) 
				action.putValue(ResourceAction.SMALL_ICON, new ImageIcon(PhotoPanel.class.getResource(usingProfessionalIcon(response.requiringIconLevel()) ? "resources/icons/cameraphotoprof.png" : "resources/icons/cameraphotopro.png")));
		} else if (actionId.equals("CREATE_VIDEO")) {
			ProFeaturesCheckerResponse response = ProUtility.getInstance().checkFeatureIsPremiumForUI(ProFeatureBlockingData.createVideoRender());
			if (response.isBlocked()) 
				action.putValue(ResourceAction.SMALL_ICON, new ImageIcon(PhotoPanel.class.getResource(usingProfessionalIcon(response.requiringIconLevel()) ? "resources/icons/cameravideoprof.png" : "resources/icons/cameravideopro.png")));
		} else if (actionId.equals("CREATE_LABELS")) {
			ProFeaturesCheckerResponse response = ProUtility.getInstance().checkFeatureIsPremiumForUI(ProFeatureBlockingData.addText());
			if (response.isBlocked()) 
				action.putValue(ResourceAction.SMALL_ICON, ProUiUtility.getInstance().getProImageIcon(ProIconSizeEnum.BIG, usingProfessionalIcon(response.requiringIconLevel())));
		} else if (actionId.equals("CREATE_DIMENSION_LINES")) {
			ProFeaturesCheckerResponse response = ProUtility.getInstance().checkFeatureIsPremiumForUI(ProFeatureBlockingData.createDimLine());
			if (response.isBlocked()) 
				action.putValue(ResourceAction.SMALL_ICON, ProUiUtility.getInstance().getProImageIcon(ProIconSizeEnum.BIG, usingProfessionalIcon(response.requiringIconLevel())));
		} else if (actionId.equals("CREATE_WALLS")) {
			ProFeaturesCheckerResponse response = ProUtility.getInstance().checkFeatureIsPremiumForUI(ProFeatureBlockingData.drawWall());
			if (response.isBlocked()) 
				action.putValue(ResourceAction.SMALL_ICON, ProUiUtility.getInstance().getProImageIcon(ProIconSizeEnum.BIG, usingProfessionalIcon(response.requiringIconLevel())));
		} else if (actionId.equals("CREATE_ROOMS")) {
			ProFeaturesCheckerResponse response = ProUtility.getInstance().checkFeatureIsPremiumForUI(ProFeatureBlockingData.drawRoom());
			if (response.isBlocked()) 
				action.putValue(ResourceAction.SMALL_ICON, ProUiUtility.getInstance().getProImageIcon(ProIconSizeEnum.BIG, usingProfessionalIcon(response.requiringIconLevel())));
		}
	}
	
	/**
	 * Prefixes the given tooltip with "(Pro) " and stores it as the action name when the mapped
	 * feature is blocked, e.g. tooltip "Add level" becomes "(Pro) Add level".
	 */
	public void changeTextForPremiumIfFeaturePro(String actionId, String tooltip, ResourceAction action) {		
		String proText = "(Pro) ";
		if (actionId.equals("ADD_LEVEL")) {
			ProFeaturesCheckerResponse response = ProUtility.getInstance().checkFeatureIsPremiumForUI(ProFeatureBlockingData.addingLevel());
			// The new name is built from the tooltip argument, not from the action's current name,
			// so calling this twice does not stack prefixes.
			if (response.isBlocked()) 
				action.putValue(ResourceAction.NAME, proText + tooltip);
		} else if (actionId.equals("ADD_LEVEL_AT_SAME_ELEVATION")) {
			ProFeaturesCheckerResponse response = ProUtility.getInstance().checkFeatureIsPremiumForUI(ProFeatureBlockingData.addingLevelSameHeight());
			if (response.isBlocked()) 
				action.putValue(ResourceAction.NAME, proText + tooltip);
		} else if (actionId.equals("IMPORT_FURNITURE")) {
			ProFeaturesCheckerResponse response = ProUtility.getInstance().checkFeatureIsPremiumForUI(ProFeatureBlockingData.importFurnite(false));
			if (response.isBlocked()) 
				action.putValue(ResourceAction.NAME, proText + tooltip);
		} else if (actionId.equals("IMPORT_FURNITURE_LIBRARY")) {
			ProFeaturesCheckerResponse response = ProUtility.getInstance().checkFeatureIsPremiumForUI(ProFeatureBlockingData.importFurnite(true));
			if (response.isBlocked()) 
				action.putValue(ResourceAction.NAME, proText + tooltip);
		} else if (actionId.equals("IMPORT_TEXTURE")) {
			ProFeaturesCheckerResponse response = ProUtility.getInstance().checkFeatureIsPremiumForUI(ProFeatureBlockingData.importTexture(false));
			if (response.isBlocked()) 
				action.putValue(ResourceAction.NAME, proText + tooltip);
		} else if (actionId.equals("IMPORT_TEXTURES_LIBRARY")) {
			ProFeaturesCheckerResponse response = ProUtility.getInstance().checkFeatureIsPremiumForUI(ProFeatureBlockingData.importTexture(true));
			if (response.isBlocked()) 
				action.putValue(ResourceAction.NAME, proText + tooltip);
		} else if (actionId.equals("MODIFY_3D_ATTRIBUTES")) {
			ProFeaturesCheckerResponse response = ProUtility.getInstance().checkFeatureIsPremiumForUI(ProFeatureBlockingData.edit3DView());
			if (response.isBlocked()) 
				action.putValue(ResourceAction.NAME, proText + tooltip);
		} else if (actionId.equals("CREATE_PHOTO")) {
			// Photo and video names are gated by the resolution blocking data, which is not the
			// data the icon method checks for the same ids.
			ProFeaturesCheckerResponse response = ProUtility.getInstance().checkFeatureIsPremiumForUI(ProFeatureBlockingData.renderResolution());
			if (response.isBlocked()) 
				action.putValue(ResourceAction.NAME, proText + tooltip);
		} else if (actionId.equals("CREATE_VIDEO")) {
			ProFeaturesCheckerResponse response = ProUtility.getInstance().checkFeatureIsPremiumForUI(ProFeatureBlockingData.renderVideoResolution());
			if (response.isBlocked()) 
				action.putValue(ResourceAction.NAME, proText + tooltip);
		}
	}
}
