/*
 * Exposes only the current item; where it is kept is left to implementations.
 */
package context;

import app.filemodel.ItemBase;

/** Holds the item being opened; OpenItemActivity is the one the program hands on. */
public interface AppContext {

	ItemBase getItem();
}
