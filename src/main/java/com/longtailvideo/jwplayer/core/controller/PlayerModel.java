package com.longtailvideo.jwplayer.core.controller;

/**
 * The player model held by PlayerComponents; nothing here reads it.
 */
public final class PlayerModel {
}
