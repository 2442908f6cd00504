package com.dalreno.model;

/**
 * Reply to releasing a talk: the talk's id, content and pictures, as a Status carries them.
 */
public class ReleaseSquareInfo extends Status {
}
