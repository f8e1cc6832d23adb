package com.mivorio.dev722938.app833851;

/**
 * The screen behind a dashboard grid: it binds the cards and handles their taps.
 */
public interface ClickActionHost extends ItemClickListener {
    ItemBindingUtils getItemBindingUtils();
}
