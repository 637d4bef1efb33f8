package com.obvotec.house.activities;

import com.pelnolin.framework.activties.GuidesActivity;

/**
 * The app's guide pages; WelcomeActivity starts it with the "imgs" and "toPage" extras.
 */
public class LouGuideActivity extends GuidesActivity {
}
