// Stand-in for the Facebook SDK's GraphResponse (the answer to a Graph request; carries nothing
// here, as the stand-in has no Graph service).
package com.facebook;

public class GraphResponse {

    GraphResponse() {
    }
}
