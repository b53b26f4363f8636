/*
 * Stand-in for the swipe library com.loopeer.itemtouchhelperextension, which no registry here
 * serves: only what this app calls, written for it.
 */
package com.loopeer.itemtouchhelperextension;

/**
 * A view holder whose row opens by a swipe to show its actions.
 */
public interface Extension {
    /** How far the row opens, in pixels. */
    float getActionWidth();
}
