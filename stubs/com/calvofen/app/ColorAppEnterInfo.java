/*
 * Stand-in for the phone maker's record of an app or activity coming to the front.
 */
package com.calvofen.app;

public class ColorAppEnterInfo {
}
