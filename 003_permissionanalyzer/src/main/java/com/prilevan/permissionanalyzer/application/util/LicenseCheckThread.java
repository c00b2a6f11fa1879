/*
 * Runs in its own thread and acts only when LicenseManager reports a valid license. It asks
 * license4j's LicenseValidator about the license's online availability, and a result of 0 deletes
 * the stored license file and resets LicenseManager. It then sends license use information.
 */
package com.prilevan.permissionanalyzer.application.util;

import com.license4j.LicenseValidator;

import java.io.IOException;

class LicenseCheckThread extends Thread {
  /**
   * Decoded at class load; entry 1 goes to the availability check, entry 0 to the use-info update.
   */
  private static final String[] validatorArgs = { decodeString(toXorChars("")), decodeString(toXorChars("")) };

  @Override
  public void run() {
    if(LicenseManager.isLicenseValid()) {
      // check the license's online status
      if(LicenseValidator.checkOnlineAvailability(validatorArgs[1], LicenseManager.loadLicense(), 5000) == 0) {
        // A failed delete is ignored, so the reset still happens.
        try { LicenseManager.deleteLicenseFile(); }
        catch(IOException io) { };
        LicenseManager.reset(true);
      }
      // Runs whatever the availability result was, and reloads the license after any reset.
      LicenseValidator.updateLicenseUseInfo(validatorArgs[0], LicenseManager.loadLicense(), 5000);
    }
  }

  private static char[] toXorChars(String toConvert)
  { char[] chars = toConvert.toCharArray(); if(chars.length == 1) chars[0] = (char)(chars[0] ^ 11); return chars; }
  /**
   * Same scheme as in LaunchOptions, with keys 4, 69, 39, 61 and 11 by position mod 5.
   */
  private static String decodeString(char[] encoded)
  { for(int x = 0, length = encoded.length; x < length; x++) {
      switch(x % 5) {
      case 0: encoded[x] = (char)(encoded[x] ^ 4); break;
      case 1: encoded[x] = (char)(encoded[x] ^ 69); break;
      case 2: encoded[x] = (char)(encoded[x] ^ 39); break;
      case 3: encoded[x] = (char)(encoded[x] ^ 61); break;
      default: encoded[x] = (char)(encoded[x] ^ 11); } }
      return (new String(encoded)).intern(); 
  }
}
