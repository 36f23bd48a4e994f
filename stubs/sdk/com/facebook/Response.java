// Stand-in for the Facebook SDK 3.x: the answer to a Graph request.
package com.facebook;

public class Response {
}
