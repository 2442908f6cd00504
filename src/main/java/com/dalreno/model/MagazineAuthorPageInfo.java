package com.dalreno.model;

/**
 * One article of an author: the same fields as a selected article.
 */
public class MagazineAuthorPageInfo extends MagazineSelectPageInfo {
}
