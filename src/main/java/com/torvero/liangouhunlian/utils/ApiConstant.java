/*
 * Declares a class with no members or constants.
 */
package com.torvero.liangouhunlian.utils;

public class ApiConstant {
}
