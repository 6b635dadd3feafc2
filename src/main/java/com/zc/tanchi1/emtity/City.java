package com.zc.tanchi1.emtity;

/**
 * City entry of DataCenter's city list.
 */
public class City {
}
