/*
 * Record kinds that key the repository's DAO map and asset lookups.
 */
package com.sm.sweethome3d.furnituremanager.base;

public enum DatabaseLinkedType {
  CATEGORY,
  SUBCATEGORY,
  MODEL,
  TAG,
  BRAND
}
