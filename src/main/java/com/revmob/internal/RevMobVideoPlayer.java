/*
 * Declares a public class with no members of its own.
 */
package com.revmob.internal;

public class RevMobVideoPlayer {
}
