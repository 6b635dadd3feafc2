package com.zc.tanchi1.common;

/**
 * Entry of the lookup lists of MainClass.
 */
public class KeyValuePair {
}
