package com.cyvolio.common.member;

/**
 * The user's offline-download capacity, handed to onLixianCatched. The app reads none of it.
 */
public class XLLixianCapacity {
}
