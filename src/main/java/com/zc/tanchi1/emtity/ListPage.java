package com.zc.tanchi1.emtity;

/**
 * Paging state of the address screens.
 */
public class ListPage {
}
