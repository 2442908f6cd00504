/*
 * Gives the WrapperList of NewsInfo its own type name, adding no members.
 */
package com.dalreno.model;

public class NewsInfoList extends WrapperList<NewsInfo> {
}
