package com.cyvolio.downloadlib.parameter;

/**
 * Parameter of an XLLoader native that the app never calls; it has no members.
 */
public class VipTaskParam {
}
