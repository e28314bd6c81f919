package com.torvero.liangouhunlian.db;

/**
 * A row of the friend table in the chat user database (see SealUserInfoManager).
 */
public class Friend {
}
