/*
 * Callback for repository queries: onComplete receives the result, onError the failure.
 */
package com.sm.sweethome3d.furnituremanager.base;

public interface CatalogRepositoryQueryObserver<T> {
  void onComplete(T result);
  void onError(final Exception error);
}
