package com.dalreno.model;

/**
 * A talk the member joined. Same fields as SquareTalkInfo.
 */
public class MySquareTalkInfo extends SquareTalkInfo {
}
