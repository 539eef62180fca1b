package com.cyvolio.common.member;

/**
 * The user's high-speed channel capacity, handed to onHighSpeedCatched. The app reads none of it.
 */
public class XLHspeedCapacity {
}
