/*
 * Stand-in for Unity's player class: only the static current activity that the project's code reads.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
