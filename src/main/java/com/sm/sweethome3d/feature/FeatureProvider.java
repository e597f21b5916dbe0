/*
 * Empty class with no fields or methods beyond its implicit constructor.
 */
package com.sm.sweethome3d.feature;

public class FeatureProvider {
}
