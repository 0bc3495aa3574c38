package wd.pkh.alhadi.utils;

/**
 * Implemented by the activity that hosts the fragments: each fragment asks it for the toolbar's
 * navigation icon it needs.
 */
public interface HideShowIconInterface {

    void showHamburgerIcon();

    void showBackIcon();
}
