/*
 * Declares an empty public class with no fields or methods.
 */
package com.tormelin.qianyizaixian.utils;

public class CheckApk {

}
