/*
 * Accessors shared by the stored models: id, update date, model path, icon path.
 */
package com.sm.sweethome3d.furnituremanager.database.models;

/**
 * Basic model representation.
 */
public interface DatabaseModel {
    String getDbId();
    String getUpdatedTime();
    String getModelPath();
    String getIconPath();
}
