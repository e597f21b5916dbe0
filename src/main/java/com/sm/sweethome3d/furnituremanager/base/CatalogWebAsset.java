/*
 * Items with a web image name that accept icon content at a priority and supply a placeholder.
 */
package com.sm.sweethome3d.furnituremanager.base;

import com.ralranor.sweethome3d.model.Content;

public interface CatalogWebAsset {

  void updateIcon(Content content,int priority);

  WebAssetPlaceholder requestPlaceHolder();

  String getWebImageName();

}
