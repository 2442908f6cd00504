package com.dalreno.model;

/**
 * Splash screen data. It has no members the app reads.
 */
public class SplashInfo {
}
