/*
 * Declares two callbacks, one for an ad click and one for an ad load.
 */
package com.jaldatec.common;

public interface AdListener {

    void onAdClick();
    void onAdLoad();
}
