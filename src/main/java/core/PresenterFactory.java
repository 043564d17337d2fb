/*
 * Chooses a presenter by the item's runtime type only and keeps no state between calls, so callers
 * own each presenter returned.
 */
package core;

import app.filemodel.FileItem;
import app.filemodel.ItemBase;
import app.filemodel.UrlItem;
import fragment.BasePresenter;
import fragment.FileOpenFragment;
import fragment.HtmlViewerPresenter;

/**
 * Picks the presenter for an item OpenItemActivity has accepted: files (local and content) open
 * through FileOpenFragment, links through HtmlViewerPresenter.
 */
public class PresenterFactory {

    /**
     * Every call returns a new presenter. Any other item type, including null, yields null.
     */
    public static BasePresenter create(ItemBase item) {

        BasePresenter presenter = null;
        // LocalFileItem is a FileItem, since resolveFile returns it as one, so it also goes to
        // FileOpenFragment; FileItem is tested before UrlItem.
        if (item instanceof FileItem) {
            presenter = new FileOpenFragment();
        } else if (item instanceof UrlItem) {
            presenter = new HtmlViewerPresenter();
        }
        return presenter;
    }
}
