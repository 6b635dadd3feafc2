package com.zc.tanchi1.common;

import java.io.Serializable;

/**
 * Data of myfriend.php, handed on to the friend list screen.
 */
public class FriendList implements Serializable {
}
