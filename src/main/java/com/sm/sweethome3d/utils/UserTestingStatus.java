package com.sm.sweethome3d.utils;

/**
 * Mutable holder pairing a testing status with a paywall web view variant. It starts at STORE and
 * DEFAULT, the same fallbacks UserPrefUtility returns when nothing is stored. Its setters accept
 * null.
 */
public class UserTestingStatus {
     private UserTestStatus testingProStatus = UserTestStatus.STORE;
     private UserTestPaywallWebview testingWebview = UserTestPaywallWebview.DEFAULT;

     public UserTestStatus getTestingProStatus() {
          return testingProStatus;
     }

     public void setTestingProStatus(UserTestStatus testingProStatus) {
          this.testingProStatus = testingProStatus;
     }

     public UserTestPaywallWebview getTestingWebview() {
          return testingWebview;
     }

     public void setTestingWebview(UserTestPaywallWebview testingWebview) {
          this.testingWebview = testingWebview;
     }
}
