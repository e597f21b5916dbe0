/*
 * Shared view of the cloud models: the icon path, the model path and the kind of database record
 * each one links to.
 */
package com.sm.sweethome3d.furnituremanager.network;

import com.sm.sweethome3d.furnituremanager.base.DatabaseLinkedType;

public interface NetworkModel {
    String getIconPath();
    String getModelPath();
    DatabaseLinkedType getDatabaseLinkedType();
}
