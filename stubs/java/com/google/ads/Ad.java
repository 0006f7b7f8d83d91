/*
 * Stand-in for the Google AdMob ad SDK (com.google.ads): a plain local replacement that lets the
 * project's ad code run. It fetches nothing from any network and shows no real ads.
 */
package com.google.ads;

/**
 * Something that shows ads; the listener callbacks name the one they are about.
 */
public interface Ad {
}
