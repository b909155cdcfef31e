/*
 * Only prints; a phone vibrates.
 */
package com.samsung.util;

/**
 * Stand-in for the Samsung phone API's vibration motor. It prints what the phone would do instead
 * of running a motor.
 */
public class Vibration {
   public static void start(int duration, int strength) {
      System.out.println("Vibration: start for " + duration + " (strength " + strength + ")");
   }
}
