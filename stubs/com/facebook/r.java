package com.facebook;

/** Stand-in for the Facebook SDK's HTTP method enum for Graph requests. */
public enum r {
    GET, POST, DELETE
}
