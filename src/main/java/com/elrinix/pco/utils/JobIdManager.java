package com.elrinix.pco.utils;

public class JobIdManager {

  // Packs objectType into the upper bits and objectId into the lower 15 bits.
  public static int getJobId(int objectType, int objectId) {
    // Only 1 to 32767 fit the 15 low bits without touching objectType.
    if (objectId <= 0 || objectId >= 32768) {
      String message = String.format("objectId %s must be between %s and %s",
          objectId, 0, 32768);
      throw new IllegalArgumentException(message);
    }
    // Type 2, id 5 gives 2*32768+5 = 65541.
    return (objectType << 15) + objectId;
  }
}
