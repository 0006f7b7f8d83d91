/*
 * Stand-in for the Google AdMob ad SDK (com.google.ads): a plain local replacement that lets the
 * project's ad code run. It fetches nothing from any network and shows no real ads.
 */
package com.google.ads;

/**
 * One request for an ad.
 */
public class AdRequest {

    public enum ErrorCode {
        /** The request cannot be served as made, e.g. it names no ad size. */
        INVALID_REQUEST
    }
}
