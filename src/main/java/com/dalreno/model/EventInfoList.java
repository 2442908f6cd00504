/*
 * Gives the WrapperList of EventInfo its own type name, adding no members.
 */
package com.dalreno.model;

public class EventInfoList extends WrapperList<EventInfo> {
}
