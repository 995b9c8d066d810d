package com.telbetia.android.resource;

/**
 * Real-name registration details of the user. Realname_registration only creates one and reads
 * nothing from it yet, so it has no fields.
 */
public class QueryRenameInfo {
}
