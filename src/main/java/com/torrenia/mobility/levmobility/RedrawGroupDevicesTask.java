/*
 * Runnable that reloads the places section's selection and then selects its home place. A failure
 * in either step is logged with the given prefix and does not propagate.
 */
package com.torrenia.mobility.levmobility;

public class RedrawGroupDevicesTask implements Runnable {
  public final PageFragment owner;
  public final String logPrefix;

  public RedrawGroupDevicesTask(PageFragment owner, String logPrefix) {
    this.owner = owner;
    this.logPrefix = logPrefix;
  }

  @Override
  public void run() {
    try {
      DialogFactory.PlacesSection places = owner.groupSections.placesSection;
      places.reloadSelection();
      places.selectPlace(places.homePlaceId);
    } catch (Exception ex) {
      owner.app.logError(logPrefix.concat("vroot.post.run requestRedrawGroupDevices: "), ex, null);
    }
  }
}
