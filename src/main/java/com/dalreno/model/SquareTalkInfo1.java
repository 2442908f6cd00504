package com.dalreno.model;

/**
 * A talk of the second square list (type 1). Same fields as SquareTalkInfo.
 */
public class SquareTalkInfo1 extends SquareTalkInfo {
}
