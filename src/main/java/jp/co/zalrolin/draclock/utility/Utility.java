package jp.co.zalrolin.draclock.utility;

/**
 * Utility
 */
public final class Utility {
}
