package com.mivorio.dev722938.app833851.ads;

/**
 * Where on a screen an ad would be placed.
 */
public enum AdPlacement {
    CONTENT
}
