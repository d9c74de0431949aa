package com.longtailvideo.jwplayer.core;

/**
 * Stand-in: the player settings held by PlayerComponents; nothing here reads them.
 */
public final class PlayerSettings {
}
