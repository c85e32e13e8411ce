package com.calvolia.priceminister.util;

/**
 * Interface permettant à une classe asynchrone d'appeler la main thread dans la
 * classe où celle ci est appelée
 */
public interface AsyncTaskComplete {
	/**
	 * Tasks pass either a String array or one response object, which may be null.
	 */
	public <T> void onAsyncTaskComplete(T... result);
}
