package com.ixvofen.orun.ui.view;

/**
 * Marker type with no methods, registered through setOnLocationChangeListener.
 */
public interface CustomTrackView$OnLocationChangeListener {
}
