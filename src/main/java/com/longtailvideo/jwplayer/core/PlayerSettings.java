package com.longtailvideo.jwplayer.core;

/**
 * The player settings held by PlayerComponents; nothing here reads them.
 */
public final class PlayerSettings {
}
