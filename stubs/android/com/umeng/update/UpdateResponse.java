/*
 * Stand-in, written for this project, for an Umeng update answer; this stand-in never has one.
 */
package com.umeng.update;

public class UpdateResponse {
}
