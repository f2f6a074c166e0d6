/*
 * Stand-in for the phone maker's record of an app or activity leaving the front.
 */
package com.calvofen.app;

public class ColorAppExitInfo {
}
