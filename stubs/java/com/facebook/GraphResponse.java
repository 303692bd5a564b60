package com.facebook;

/** Stand-in for the Facebook SDK's GraphResponse: the answer to a Graph request, whose JSON object the callback gets beside it. */
public final class GraphResponse {
    GraphResponse() {
    }
}
