package com.longtailvideo.jwplayer.core.controller;

/**
 * Stand-in: the player model held by PlayerComponents; nothing here reads it.
 */
public final class PlayerModel {
}
