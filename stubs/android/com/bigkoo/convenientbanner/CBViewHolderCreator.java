/*
 * Replacement, written for this project, of part of the ConvenientBanner library, which no
 * registry serves: makes the holder of each banner page.
 */
package com.bigkoo.convenientbanner;

public interface CBViewHolderCreator<Holder> {
    Holder createHolder();
}
