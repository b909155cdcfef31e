/*
 * play and stop only print a line, where the phone sounds the clip.
 */
package com.samsung.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the Samsung phone API's sound clip, which plays on the phone's sound chip. It opens
 * the named clip like the phone does and prints what the phone would play instead of sounding it.
 */
public class AudioClip {
   private final String name;

   public AudioClip(int type, String name) throws IOException {
      InputStream in = AudioClip.class.getResourceAsStream(name);
      if (in == null) {
         throw new IOException("no clip " + name);
      }

      in.close();
      this.name = name;
   }

   public void play(int loop, int volume) {
      System.out.println("AudioClip: play " + this.name + " (loop " + loop + ", volume " + volume + ")");
   }

   public void stop() {
      System.out.println("AudioClip: stop " + this.name);
   }
}
