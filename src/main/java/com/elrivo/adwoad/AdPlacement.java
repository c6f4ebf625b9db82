package com.elrivo.adwoad;

/**
 * Holds an ad and its settings.
 */
final class AdPlacement {
  /**
   * Plain holder. Its fields start null until they are assigned directly.
   */
  AdData adData;
  AdSettings bannerSettings;
  AdSettings interstitialSettings;
}
