package com.luck.picture.lib.rxbus2;

/**
 * Stand-in for PictureSelector 2.x's rxbus2 ThreadMode (not served here): the thread a
 * subscriber runs on. The app names only MAIN.
 */
public enum ThreadMode {
    MAIN
}
