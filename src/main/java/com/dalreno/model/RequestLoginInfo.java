package com.dalreno.model;

/**
 * Login request data. It has no members the app reads.
 */
public class RequestLoginInfo {
}
